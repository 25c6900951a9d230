package org.bukkit.event;

/** Stand-in for the Paper API: an event. */
public abstract class Event {
    public abstract HandlerList getHandlers();
}
