// Stand-in for TAB: the API (players, tab-list and name-tag formats, event bus).
package me.neznamy.tab.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import me.neznamy.tab.api.event.EventBus;
import me.neznamy.tab.api.event.EventHandler;
import me.neznamy.tab.api.nametag.NameTagManager;
import me.neznamy.tab.api.tablist.TabListFormatManager;
import org.bukkit.Bukkit;

public class TabAPI implements EventBus {
    private static TabAPI instance;
    public final Format tabList = new Format(), nameTags = new Format();
    private final List<Map.Entry<Class<?>, EventHandler<?>>> handlers = new ArrayList<>();

    public TabAPI() { instance = this; }

    public static TabAPI getInstance() { return instance; }

    /**
     * Returns a player for any UUID that Bukkit reports as online. TAB itself returns null for a
     * player it has not loaded yet.
     */
    public TabPlayer getPlayer(UUID uuid) { return Bukkit.getPlayer(uuid) == null ? null : () -> uuid; }
    public TabListFormatManager getTabListFormatManager() { return tabList; }
    public NameTagManager getNameTagManager() { return nameTags; }
    public EventBus getEventBus() { return this; }

    @Override
    public <E> void register(Class<E> type, EventHandler<E> handler) { handlers.add(Map.entry(type, handler)); }

    @SuppressWarnings("unchecked")
    public void fire(Class<?> type, Object event) {
        for (Map.Entry<Class<?>, EventHandler<?>> handler : handlers) {
            if (handler.getKey() == type) ((EventHandler<Object>) handler.getValue()).handle(event);
        }
    }

    public static final class Format implements TabListFormatManager, NameTagManager {
        public final Map<UUID, String> prefix = new HashMap<>(), suffix = new HashMap<>();

        public void setPrefix(TabPlayer player, String value) { set(prefix, player, value); }
        public void setSuffix(TabPlayer player, String value) { set(suffix, player, value); }

        private static void set(Map<UUID, String> map, TabPlayer player, String value) {
            if (value == null) map.remove(player.getUniqueId()); else map.put(player.getUniqueId(), value);
        }

        public void clear() { prefix.clear(); suffix.clear(); }
        public String show(UUID id, String name) { return prefix.getOrDefault(id, "") + name + suffix.getOrDefault(id, ""); }
    }
}
