/*
 * Runs the plug-in inside an imitated server driven by console text: main reads standard input on
 * a daemon thread and, at about 50 ms a tick, executes at most one queued line before advancing
 * the ticker. Each line goes to a player action, a server action, an offer to the host, or else to
 * command dispatch. run captures printed output for one line, and stop disables the plug-ins once.
 */
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scoreboard.Team;

/** Stand-in host: starts a Paper-like server around the plug-in; ticks 20 times a second, one console line per tick. */
public final class StandIn {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    private static List<String> capture;
    private final Host host;
    private boolean stopped;

    private StandIn(Host host) {
        this.host = host;
    }

    public static void main(String[] args) throws InterruptedException {
        StandIn server = start(new File(""), new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); !server.stopped; next += 50_000_000L) {
            String line = lines.poll();
            if (line != null) {
                server.execute(line);
            }
            server.host.ticker.tick();
            TimeUnit.NANOSECONDS.sleep(next + 50_000_000L - System.nanoTime());
        }
        System.exit(0);
    }

    public static StandIn start(File serverFolder, File pluginJar, String... hostPlugins) {
        serverFolder.mkdirs();
        Host host = new Host(serverFolder);
        Bukkit.setServer(host);
        try {
            for (String name : hostPlugins) {
                host.loadHostPlugin(name);
            }
            host.loadPlugin(pluginJar);
        } catch (Exception e) {
            Bukkit.setServer(null);
            throw new IllegalStateException("Could not load the plug-ins", e);
        }
        host.enableAll();
        return new StandIn(host);
    }

    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        synchronized (StandIn.class) {
            capture = out;
        }
        try {
            execute(line);
        } finally {
            synchronized (StandIn.class) {
                capture = null;
            }
        }
        return out;
    }

    public void stop() {
        if (!stopped) {
            stopped = true;
            host.disableAll();
            Bukkit.setServer(null);
        }
    }

    public static synchronized void print(String line) {
        System.out.println(line);
        if (capture != null) {
            capture.add(line);
        }
    }

    static void print(String prefix, Component message) {
        for (String line : PLAIN.serialize(message).split("\n", -1)) {
            print(prefix + line);
        }
    }

    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                host.dispatch(host.getConsoleSender(), line.substring(1));
            } else if (!words[0].isEmpty() && !playerLine(line, words) && !serverLine(line, words) && !host.offer(words)) {
                host.dispatch(host.getConsoleSender(), line.trim());
            }
        } catch (RuntimeException error) {
            host.getLogger().log(Level.SEVERE, "Console line failed: " + line, error);
        }
    }

    private boolean serverLine(String line, String[] words) {
        switch (words[0]) {
            case "join" -> {
                if (Bukkit.getPlayerExact(words[1]) != null) {
                    print(words[1] + " is already online");
                } else {
                    host.join(words[1], words.length > 2 && words[2].equals("op"));
                }
            }
            case "players" -> host.online.values().forEach(player -> {
                Location at = player.getLocation();
                Team team = Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(player.getName());
                print(player.getName() + " | " + MiniMessage.miniMessage().serialize(player.playerListName()) + " | "
                        + at.getWorld().getName() + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + " | "
                        + player.getGameMode() + " | " + (team == null ? "-" : team.getName()));
            });
            case "complete" -> {
                CommandSender sender = words[1].equalsIgnoreCase("console") ? host.getConsoleSender() : player(words[1]);
                print(sender == null ? "No player " + words[1] + " online"
                        : String.join(", ", host.complete(sender, rest(line, 2).replaceFirst("^/", ""))));
            }
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    host.ticker.tick();
                }
            }
            case "stop" -> stop();
            default -> {
                return false;
            }
        }
        return true;
    }

    private boolean playerLine(String line, String[] words) {
        if (!List.of("as", "quit", "chat", "damage", "die", "gamemode", "perm", "xp", "inv", "click").contains(words[0])) {
            return false;
        }
        Human player = player(words[1]);
        Inventory menu = player == null ? null : player.openInventory;
        if (player == null || menu == null && words[0].matches("inv|click")) {
            print(player == null ? "No player " + words[1] + " online" : player.getName() + " has no open menu");
            return true;
        }
        switch (words[0]) {
            case "as" -> player.performCommand(rest(line, 2).replaceFirst("^/", ""));
            case "quit" -> host.quit(player);
            case "chat" -> chat(player, rest(line, 2));
            case "damage" -> damage(player, words);
            case "die" -> Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(player));
            case "gamemode" -> player.setGameMode(GameMode.valueOf(words[2].toUpperCase(Locale.ROOT)));
            case "perm" -> player.permissions.put(words[2], Boolean.parseBoolean(words[3]));
            case "xp" -> player.totalExperience = Integer.parseInt(words[2]);
            case "inv" -> inventory(menu);
            default -> click(player, menu, Integer.parseInt(words[2]));
        }
        return true;
    }

    private Human player(String name) {
        return (Human) Bukkit.getPlayerExact(name);
    }

    private static String rest(String line, int words) {
        return line.replaceFirst("^\\s*(\\S+\\s+){0," + words + "}", "");
    }

    /**
     * Paper fires this event off the main thread and sends the result only to the event's viewers;
     * here it fires on the calling thread and the rendered message goes to every online player.
     */
    private void chat(Human player, String message) {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(message));
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            for (Human viewer : List.copyOf(host.online.values())) {
                viewer.sendMessage(event.renderer().render(player, player.displayName(), event.message(), viewer));
            }
        }
    }

    private void damage(Human attacker, String[] words) {
        Human victim = player(words[2]);
        if (victim == null) {
            print("No player " + words[2] + " online");
            return;
        }
        Entity damager = switch (words.length > 4 ? words[4] : "") {
            case "arrow" -> (Projectile) () -> attacker;
            case "tnt" -> (TNTPrimed) () -> attacker;
            case "wolf" -> (Tameable) () -> attacker;
            case "fangs" -> (EvokerFangs) () -> attacker;
            case "cloud" -> (AreaEffectCloud) () -> attacker;
            default -> attacker;
        };
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim, Double.parseDouble(words[3]));
        Bukkit.getPluginManager().callEvent(event);
        print(event.isCancelled() ? "cancelled" : "damage " + event.getDamage());
    }

    private void inventory(Inventory menu) {
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                StringBuilder text = new StringBuilder(slot + " " + item.getType() + " "
                        + (meta.displayName() == null ? "" : PLAIN.serialize(meta.displayName())));
                if (meta.lore() != null) {
                    meta.lore().forEach(lore -> text.append(" | ").append(PLAIN.serialize(lore)));
                }
                print(text.toString());
            }
        }
    }

    /**
     * A real click does not remove the item by itself. Here, unless the event is cancelled, the
     * slot is simply emptied when it lies inside the menu.
     */
    private void click(Human player, Inventory menu, int slot) {
        InventoryClickEvent event = new InventoryClickEvent(player, menu, slot);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled() && slot < menu.getSize()) {
            menu.setItem(slot, null);
        }
    }
}
