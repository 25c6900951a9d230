// Stand-in for the PlaceholderAPI plug-in: keeps the expansions; console `papi <player> <text>`.
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import standin.HostExtension;
import standin.StandIn;

public class PlaceholderAPIPlugin extends JavaPlugin implements HostExtension {
    private static PlaceholderAPIPlugin instance;
    public final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public static PlaceholderAPIPlugin getInstance() { return instance; }

    @Override
    public void onEnable() { instance = this; }

    @Override
    public boolean console(String[] words) {
        // Answers `papi <player> <text>`, without the `parse` word that PlaceholderAPI's own
        // `/papi parse` command takes.
        if (!words[0].equals("papi") || words.length < 3) return false;
        Player player = Bukkit.getPlayerExact(words[1]);
        StandIn.print(player == null ? "[PlaceholderAPI] Unknown player " + words[1]
                : "[PlaceholderAPI] " + PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(words, 2, words.length))));
        return true;
    }
}
