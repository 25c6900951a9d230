/*
 * Routes the root team command to a shared TeamCommand for both execution and tab completion, with
 * one special case. With no arguments, a player gets the modern teams menu opened, while any other
 * sender, such as the console, gets the "help" subcommand instead. Every call with arguments, and
 * every completion request, is passed through unchanged.
 */
package VelviNor.Logix.coreTeams;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamRootCommand implements CommandExecutor, TabCompleter {
    private final CoreTeams plugin;
    private final TeamCommand teamCommand;

    public TeamRootCommand(CoreTeams plugin, TeamManager teamManager, TeamCommand teamCommand) {
        this.plugin = plugin;
        this.teamCommand = teamCommand;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (args.length == 0) {
            // Only a Player can have an inventory menu opened, so every other sender falls through
            // to the help text.
            if (sender instanceof Player player) {
                plugin.getModernTeamsGUI().open(player);
                return true;
            }
            // Returns whatever TeamCommand returns, so that boolean still decides whether Bukkit
            // prints the command's usage message.
            return teamCommand.onCommand(sender, command, label, new String[] {"help"});
        }
        return teamCommand.onCommand(sender, command, label, args);
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        return teamCommand.onTabComplete(sender, command, label, args);
    }
}
