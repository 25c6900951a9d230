package org.bukkit.entity;

/** Stand-in for the Paper API: something that can tame animals. */
public interface AnimalTamer {
}
