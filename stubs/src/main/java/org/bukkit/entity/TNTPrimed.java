package org.bukkit.entity;

/** Stand-in for the Paper API: primed TNT. */
public interface TNTPrimed extends Entity {
    Entity getSource();
}
