/*
 * Implements /tc for players in a team. The chat line is built from the team prefix, the sender's
 * name and the joined arguments, and goes to every online teammate. Chat spies outside that team
 * get a copy tagged [SPY]. Non-players, teamless players and empty messages get an error instead.
 */
package VelviNor.Logix.coreTeams;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamChatCommand implements CommandExecutor, TabCompleter {
    private final TeamManager teamManager;

    public TeamChatCommand(CoreTeams plugin, TeamManager teamManager) {
        this.teamManager = teamManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Style.error("CHAT", "Players only."));
            return true;
        }
        String id = teamManager.getTeamId(player);
        if (id == null) {
            player.sendMessage(Style.error("CHAT", "You are not in a team."));
            return true;
        }
        if (args.length == 0) {
            player.sendMessage(Style.error("CHAT", "Usage: /tc <message>"));
            return true;
        }
        // Arguments are joined with single spaces: /tc meet at spawn gives "meet at spawn".
        Component line = teamManager.getTeamPrefix(id)
                .append(Component.text(" " + player.getName(), Style.COLOR_ACCENT))
                .append(Component.text(": " + String.join(" ", args), NamedTextColor.WHITE));
        for (Player member : teamManager.getOnlineMembers(id)) {
            member.sendMessage(line);
        }
        Component spied = Component.text("[SPY] ", NamedTextColor.GRAY).append(line);
        for (UUID uuid : teamManager.getChatSpies()) {
            Player spy = Bukkit.getPlayer(uuid);
            // Spies in this team already got the plain line, so they are skipped to avoid a
            // duplicate; spy UUIDs not online resolve to null and are skipped too.
            if (spy != null && !id.equals(teamManager.getTeamId(spy))) {
                spy.sendMessage(spied);
            }
        }
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        // No suggestions, since the message is free text.
        return Collections.emptyList();
    }
}
