// Stand-in for the Simple Voice Chat plug-in: groups, connections and events; console `voice connect <player>`, `voice groups`.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import standin.HostExtension;
import standin.StandIn;

public class VoicechatStandIn extends JavaPlugin implements HostExtension, BukkitVoicechatService, EventRegistration, VoicechatServerApi {
    private final List<Map.Entry<Class<?>, Consumer<?>>> handlers = new ArrayList<>();
    private final Map<UUID, Group> groups = new LinkedHashMap<>();
    private final Map<UUID, Connection> connections = new LinkedHashMap<>();

    @Override
    public void onEnable() {
        Bukkit.getServicesManager().register(BukkitVoicechatService.class, this, this, ServicePriority.Normal);
    }

    @Override
    public void registerPlugin(VoicechatPlugin plugin) {
        plugin.initialize(this);
        plugin.registerEvents(this);
    }

    @Override
    public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        handlers.add(Map.entry(eventClass, onEvent));
    }

    @SuppressWarnings("unchecked")
    private void fire(Class<?> type, Object event) {
        for (Map.Entry<Class<?>, Consumer<?>> handler : handlers) {
            if (handler.getKey() == type) ((Consumer<Object>) handler.getValue()).accept(event);
        }
    }

    @Override
    public void serverStarted() {
        fire(VoicechatServerStartedEvent.class, (VoicechatServerStartedEvent) () -> this);
    }

    @Override
    public Group.Builder groupBuilder() { return new VoiceGroup(); }

    @Override
    public Group getGroup(UUID groupId) { return groups.get(groupId); }

    @Override
    public boolean removeGroup(UUID groupId) {
        Group removed = groups.remove(groupId);
        connections.values().forEach(connection -> { if (connection.group == removed) connection.group = null; });
        return removed != null;
    }

    @Override
    public VoicechatConnection getConnectionOf(UUID playerUuid) { return connections.get(playerUuid); }

    @Override
    public boolean console(String[] words) {
        if (!words[0].equals("voice") || words.length < 2) return false;
        if (words[1].equals("groups")) {
            StandIn.print("[voicechat] " + groups.size() + " group(s)");
            groups.values().forEach(group -> StandIn.print("[voicechat] " + group.getName() + " " + group.getId() + ": "
                    + connections.values().stream().filter(c -> c.group == group).map(c -> c.name).collect(Collectors.joining(", "))));
            return true;
        }
        Player player = words[1].equals("connect") && words.length > 2 ? Bukkit.getPlayerExact(words[2]) : null;
        if (player == null) return false;
        Connection connection = new Connection(player.getUniqueId(), player.getName());
        connections.put(player.getUniqueId(), connection);
        StandIn.print("[voicechat] " + player.getName() + " connected");
        fire(PlayerConnectedEvent.class, (PlayerConnectedEvent) () -> connection);
        return true;
    }

    private final class VoiceGroup implements Group, Group.Builder {
        private final UUID id = UUID.randomUUID();
        private String name;
        private boolean persistent;

        public UUID getId() { return id; }
        public String getName() { return name; }
        public Group.Builder setName(String name) { this.name = name; return this; }
        /**
         * The password and type are dropped here. In Simple Voice Chat, the builder applies both
         * to the group it builds.
         */
        public Group.Builder setPassword(String password) { return this; }
        public Group.Builder setType(Group.Type type) { return this; }
        public Group.Builder setPersistent(boolean persistent) { this.persistent = persistent; return this; }

        public Group build() {
            if (persistent) groups.put(id, this);
            return this;
        }
    }

    private final class Connection implements VoicechatConnection {
        private final UUID uuid;
        private final String name;
        private Group group;

        Connection(UUID uuid, String name) { this.uuid = uuid; this.name = name; }

        public Group getGroup() { return group; }
        public ServerPlayer getPlayer() { return () -> uuid; }

        public void setGroup(Group group) {
            if (group != null) groups.putIfAbsent(group.getId(), group);
            this.group = group;
        }
    }
}
