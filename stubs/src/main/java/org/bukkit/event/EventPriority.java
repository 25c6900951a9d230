package org.bukkit.event;

/** Stand-in for the Paper API: handler order, lowest first. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
