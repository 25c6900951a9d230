package org.bukkit.entity;

/** Stand-in for the Paper API: a tameable animal such as a wolf. */
public interface Tameable extends Entity {
    AnimalTamer getOwner();
}
