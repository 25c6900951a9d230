package VelviNor.Logix.coreTeams;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

// SKELETON: to be written under its own issue
public final class TabHook {
    public static void registerReloadListener(TeamManager teamManager) {
    }

    public static void autoConfigureTabSorting() {
    }

    public static void updatePlayer(Player player, Component prefix, Component suffix) {
    }

    public static void resetPlayer(Player player) {
    }
}
