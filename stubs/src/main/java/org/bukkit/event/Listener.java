package org.bukkit.event;

/** Stand-in for the Paper API: a class with event handlers. */
public interface Listener {
}
