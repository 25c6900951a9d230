package org.bukkit.event;

/** Stand-in for the Paper API: the handler list an event type declares (the plug-in manager keeps the handlers). */
public class HandlerList {
}
