package VelviNor.Logix.coreTeams;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

// SKELETON: to be written under its own issue
public class ModernTeamsGUI implements Listener {
    public ModernTeamsGUI(CoreTeams plugin, TeamManager teamManager, TeamIconService iconService) {
    }

    public void open(Player player) {
    }
}
