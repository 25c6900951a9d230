package VelviNor.Logix.coreTeams;

import org.bukkit.entity.Player;

// SKELETON: to be written under its own issue
public final class AdminGUI {
    public static void open(Player player, CoreTeams plugin, TeamManager teamManager) {
        open(player, plugin, teamManager, 0, "");
    }

    public static void open(Player player, CoreTeams plugin, TeamManager teamManager, int page, String query) {
    }
}
