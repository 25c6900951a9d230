package org.bukkit.entity;

/** Stand-in for the Paper API: an entity in a world. */
public interface Entity {
}
