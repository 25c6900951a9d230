package org.bukkit.command;

/** Stand-in for the Paper API: the server console. */
public interface ConsoleCommandSender extends CommandSender {
}
