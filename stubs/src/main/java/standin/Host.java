/*
 * One object serves as both Server and PluginManager. Unlike Paper, a plugin's commands enter the
 * command map when it is loaded rather than when it is enabled, both bare and prefixed with its
 * lower-cased name. Listeners of a disabled plugin also stay registered and are skipped by
 * callEvent instead of being removed.
 */
package standin;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** Stand-in host: the server (players, plug-ins and their commands, event handlers, schedulers, logging). */
final class Host implements Server, PluginManager {
    private static final Map<String, String> HOST_PLUGINS = Map.of(
            "PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin",
            "voicechat", "de.maxhenkel.voicechat.VoicechatStandIn",
            "TAB", "me.neznamy.tab.TabStandIn");

    private record Offline(UUID getUniqueId, String getName, boolean isOnline) implements OfflinePlayer {}

    private record Registered(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {}

    final Ticker ticker = new Ticker();
    final Map<UUID, Human> online = new LinkedHashMap<>();
    private final File folder;
    /**
     * Player names are stored as UUID-to-name properties in usercache.properties; a Paper server
     * keeps them in usercache.json.
     */
    private final Properties userCache = new Properties();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commandMap = new LinkedHashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final ServicesManager services = new ServicesManager();
    private final ScoreboardManager scoreboards = new ScoreboardManager();
    private final Logger logger = Logger.getAnonymousLogger();
    private final ConsoleCommandSender console = new Console();
    private static final World WORLD = new World("world");
    private int joins;

    Host(File folder) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel().intValue() < Level.INFO.intValue()) {
                    return;
                }
                StandIn.print("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    trace.toString().lines().forEach(StandIn::print);
                }
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        try (InputStream in = Files.newInputStream(userCacheFile().toPath())) {
            userCache.load(in);
        } catch (IOException ignored) {
            // no players seen yet
        }
    }

    private File file(String path) {
        return new File(folder.getPath().isEmpty() ? null : folder.getPath(), path);
    }

    private File userCacheFile() {
        return file("usercache.properties");
    }

    void loadHostPlugin(String name) throws ReflectiveOperationException {
        String main = HOST_PLUGINS.get(name);
        if (main == null) {
            throw new IllegalArgumentException("Unknown host plug-in " + name + "; known: " + HOST_PLUGINS.keySet());
        }
        String yaml = "name: " + name + "\nversion: 1.0\nmain: " + main + "\n";
        load(Class.forName(main), new PluginDescriptionFile(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8))));
    }

    void loadPlugin(File jar) throws Exception {
        ClassLoader loader;
        URL descriptor;
        if (jar == null) {
            loader = Thread.currentThread().getContextClassLoader();
            descriptor = loader.getResource("plugin.yml");
        } else {
            URLClassLoader jarLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
            loader = jarLoader;
            descriptor = jarLoader.findResource("plugin.yml");
        }
        if (descriptor == null) {
            throw new IllegalArgumentException("No plugin.yml in " + (jar == null ? "the class path" : jar));
        }
        PluginDescriptionFile description;
        try (InputStream in = descriptor.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        load(Class.forName(description.getMain(), true, loader), description);
    }

    private void load(Class<?> main, PluginDescriptionFile description) throws ReflectiveOperationException {
        JavaPlugin plugin = main.asSubclass(JavaPlugin.class).getConstructor().newInstance();
        plugin.init(description, file("plugins/" + description.getName()));
        plugins.put(description.getName(), plugin);
        String namespace = description.getName().toLowerCase(Locale.ROOT) + ":";
        plugin.getCommands().forEach((label, command) -> {
            commandMap.putIfAbsent(label, command);
            commandMap.put(namespace + label, command);
        });
    }

    void enableAll() {
        for (JavaPlugin plugin : plugins.values()) {
            plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable error) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName() + " (Is it up to date?)", error);
                disable(plugin);
            }
        }
        for (JavaPlugin plugin : plugins.values()) {
            if (plugin.isEnabled() && plugin instanceof HostExtension extension) {
                extension.serverStarted();
            }
        }
    }

    void disableAll() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins.values());
        Collections.reverse(reversed);
        reversed.forEach(this::disable);
    }

    private void disable(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        }
        try {
            plugin.setEnabled(false);
        } catch (Throwable error) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), error);
        }
    }

    boolean offer(String[] words) {
        for (JavaPlugin plugin : plugins.values()) {
            if (plugin.isEnabled() && plugin instanceof HostExtension extension && extension.console(words)) {
                return true;
            }
        }
        return false;
    }

    boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commandMap.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable error) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + command.getPlugin().getName(), error);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
        }
        return true;
    }

    List<String> complete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        String label = parts[0].toLowerCase(Locale.ROOT);
        if (parts.length == 1) {
            return commandMap.keySet().stream().filter(name -> !name.contains(":") && name.startsWith(label)).sorted().toList();
        }
        PluginCommand command = commandMap.get(label);
        return command == null ? List.of() : command.tabComplete(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
    }

    Human join(String name, boolean op) {
        Human player = new Human(name, op, new Location(WORLD, joins++ * 16 + 0.5, 64, 0.5));
        online.put(player.getUniqueId(), player);
        userCache.setProperty(player.getUniqueId().toString(), name);
        try (OutputStream out = Files.newOutputStream(userCacheFile().toPath())) {
            userCache.store(out, "names of players seen");
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not save the user cache", e);
        }
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    void quit(Human player) {
        callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.online = false;
        online.remove(player.getUniqueId());
    }

    @Override public String getName() { return "Paper"; }
    @Override public String getVersion() { return "stand-in (MC: 1.21)"; }
    @Override public boolean getOnlineMode() { return false; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    @Override public Player getPlayer(UUID id) { return online.get(id); }

    @Override
    public Player getPlayerExact(String name) {
        return online.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = online.get(id);
        return player != null ? player : new Offline(id, userCache.getProperty(id.toString()), false);
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return ticker; }
    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { return ticker; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboards; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Logger getLogger() { return logger; }

    /**
     * Sends to every online player and the console and counts them all; Paper only sends to
     * senders holding the bukkit.broadcast.user permission.
     */
    @Override
    public int broadcast(Component message) {
        online.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size() + 1;
    }

    /**
     * The title is ignored and the size is not checked; Paper requires a multiple of 9 from 9 to
     * 54.
     */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size);
    }

    /**
     * Accepts listeners from plugins that are not yet enabled; Bukkit throws
     * IllegalPluginAccessException for them.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new HashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Registered(plugin, listener, method, annotation.priority(), annotation.ignoreCancelled()));
            }
        }
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    @Override
    public void callEvent(Event event) {
        for (Registered handler : List.copyOf(handlers)) {
            if (!handler.plugin().isEnabled() || !handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException error) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), error.getCause());
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
    }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    private static final class Console implements ConsoleCommandSender {
        @Override public void sendMessage(Component message) { StandIn.print("[console] ", message); }
        @Override public void sendMessage(String message) { sendMessage(LegacyComponentSerializer.legacySection().deserialize(message)); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
    }
}
