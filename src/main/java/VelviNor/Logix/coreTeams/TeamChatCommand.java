package VelviNor.Logix.coreTeams;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

// SKELETON: to be written under its own issue
public class TeamChatCommand implements CommandExecutor, TabCompleter {
    public TeamChatCommand(CoreTeams plugin, TeamManager teamManager) {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
