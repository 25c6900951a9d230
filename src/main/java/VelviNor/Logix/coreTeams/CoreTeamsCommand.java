/*
 * Handles /coreteams by sending any sender a styled block with the plugin version and support
 * details. If the sender is a player, it also plays a chime at their location.
 */
package VelviNor.Logix.coreTeams;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class CoreTeamsCommand implements CommandExecutor {

    private final CoreTeams plugin;

    public CoreTeamsCommand(CoreTeams plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        String version = plugin.getPluginMeta().getVersion();
        
        sender.sendMessage("");
        sender.sendMessage(Style.heading("CoreTeams Info"));
        sender.sendMessage(Style.info("VERSION", "Currently running v<" + Style.HEX_ACCENT + ">" + version));
        sender.sendMessage(Style.info("SUPPORT", "Need help? Join our Discord:"));
        sender.sendMessage(Style.info("DISCORD", "<" + Style.HEX_ACCENT + "><underlined>discord.example/invite"));
        sender.sendMessage("");
        
        // Console and other non-player senders get the text only.
        if (sender instanceof Player p) p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1.0f, 1.5f);
        // Always returns true, so the server never shows the usage message, even when arguments
        // are given.
        return true;
    }
}
