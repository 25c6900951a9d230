package org.bukkit.command;

import java.util.List;

/** Stand-in for the Paper API: completes a command's arguments. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
