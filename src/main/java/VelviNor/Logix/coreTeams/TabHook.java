/*
 * Bridges team prefixes and suffixes into the TAB plugin's tab list and name tags, and keeps TAB's
 * config sorting players by the %coreteams_sort% placeholder. updatePlayer converts Adventure
 * components into legacy strings with '&' codes and hex colors, because the TAB calls here take
 * strings. resetPlayer passes nulls to both. After TAB loads, the registered listener runs
 * updateTab again for every online player, so team formatting is restored.
 */
package VelviNor.Logix.coreTeams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.neznamy.tab.api.TabAPI;
import me.neznamy.tab.api.TabPlayer;
import me.neznamy.tab.api.event.plugin.TabLoadEvent;
import me.neznamy.tab.api.nametag.NameTagManager;
import me.neznamy.tab.api.tablist.TabListFormatManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** TAB integration; every call does nothing while TAB is not installed, and TAB classes load only when it is. */
public final class TabHook {
    /**
     * Rule kept at the front of scoreboard-teams.sorting-types.
     */
    private static final String SORTING = "PLACEHOLDER_A_TO_Z:%coreteams_sort%";

    private TabHook() {}

    private static Plugin tab() { return Bukkit.getPluginManager().getPlugin("TAB"); }

    public static void registerReloadListener(TeamManager teamManager) {
        if (tab() == null) return;
        TabAPI.getInstance().getEventBus().register(TabLoadEvent.class,
                event -> Bukkit.getOnlinePlayers().forEach(teamManager::updateTab));
    }

    public static void autoConfigureTabSorting() {
        Plugin tab = tab();
        File file = tab == null ? null : new File(tab.getDataFolder(), "config.yml");
        if (file == null || !file.isFile()) return;
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        List<String> types = new ArrayList<>(config.getStringList("scoreboard-teams.sorting-types"));
        // When the rule is already first, nothing is written, so later starts leave the file
        // untouched.
        if (!types.isEmpty() && types.get(0).equals(SORTING)) return;
        // Removing the rule before inserting it prevents a duplicate: [A, SORTING] becomes
        // [SORTING, A].
        types.remove(SORTING);
        types.add(0, SORTING);
        config.set("scoreboard-teams.sorting-types", types);
        try {
            config.save(file);
            Bukkit.getLogger().info("[CoreTeams] Added " + SORTING + " to TAB's sorting types.");
        } catch (IOException error) {
            Bukkit.getLogger().warning("[CoreTeams] Could not update TAB's config.yml: " + error.getMessage());
        }
    }

    public static void updatePlayer(Player player, Component prefix, Component suffix) {
        if (tab() != null) apply(player, legacy(prefix), legacy(suffix));
    }

    public static void resetPlayer(Player player) {
        if (tab() != null) apply(player, null, null);
    }

    private static String legacy(Component component) {
        // A null component stays null, which apply hands to TAB as-is.
        return component == null ? null
                : LegacyComponentSerializer.builder().character('&').hexColors().build().serialize(component);
    }

    private static void apply(Player player, String prefix, String suffix) {
        TabAPI api = TabAPI.getInstance();
        TabPlayer tabPlayer = api.getPlayer(player.getUniqueId());
        // Players TAB does not know about are skipped.
        if (tabPlayer == null) return;
        TabListFormatManager tabList = api.getTabListFormatManager();
        // Each manager is checked separately, so one being null does not stop the other from being
        // updated.
        if (tabList != null) {
            tabList.setPrefix(tabPlayer, prefix);
            tabList.setSuffix(tabPlayer, suffix);
        }
        NameTagManager nameTags = api.getNameTagManager();
        if (nameTags != null) {
            nameTags.setPrefix(tabPlayer, prefix);
            nameTags.setSuffix(tabPlayer, suffix);
        }
    }
}
