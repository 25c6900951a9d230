/*
 * Forwards both command execution and tab completion unchanged to the TeamAdminCommand it wraps,
 * so this command root behaves exactly like the admin command.
 */
package VelviNor.Logix.coreTeams;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamAdminRootCommand implements CommandExecutor, TabCompleter {
    private final TeamAdminCommand adminCommand;

    public TeamAdminRootCommand(CoreTeams plugin, TeamManager teamManager, TeamAdminCommand adminCommand) {
        this.adminCommand = adminCommand;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Sender, label and arguments are passed through as received.
        return adminCommand.onCommand(sender, command, label, args);
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        return adminCommand.onTabComplete(sender, command, label, args);
    }
}
