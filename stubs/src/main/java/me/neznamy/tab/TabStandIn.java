// Stand-in for the TAB plug-in: console `tab <player>` shows what the API set, `tab reload` reloads (fires TabLoadEvent).
package me.neznamy.tab;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import me.neznamy.tab.api.TabAPI;
import me.neznamy.tab.api.event.plugin.TabLoadEvent;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import standin.HostExtension;
import standin.StandIn;

public class TabStandIn extends JavaPlugin implements HostExtension {
    private TabAPI api;

    @Override
    public void onEnable() {
        api = new TabAPI();
        File config = new File(getDataFolder(), "config.yml");
        if (config.exists()) return;
        try {
            getDataFolder().mkdirs();
            // Written only when config.yml is missing, and far shorter than TAB's default: just
            // team sorting by group order, then by %player% alphabetically.
            Files.writeString(config.toPath(), "scoreboard-teams:\n  enabled: true\n  sorting-types:\n"
                    + "    - \"GROUPS:owner,admin,mod,helper,builder,vip,default\"\n    - \"PLACEHOLDER_A_TO_Z:%player%\"\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean console(String[] words) {
        if (!words[0].equals("tab") || words.length != 2) return false;
        if (words[1].equals("reload")) {
            api.tabList.clear();
            api.nameTags.clear();
            StandIn.print("[TAB] Reloaded");
            api.fire(TabLoadEvent.class, new TabLoadEvent() {});
            return true;
        }
        Player player = Bukkit.getPlayerExact(words[1]);
        if (player == null) return false;
        StandIn.print("[TAB] tab-list: " + api.tabList.show(player.getUniqueId(), player.getName())
                + " | name-tag: " + api.nameTags.show(player.getUniqueId(), player.getName()));
        return true;
    }
}
