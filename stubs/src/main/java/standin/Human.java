/*
 * Imitates an online Paper player whose permissions, game mode, open menu, experience and location
 * are plain fields that the console host sets directly, while messages and sounds are only printed
 * to the console.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

/** Stand-in host: an online player. */
final class Human implements Player {
    final Map<String, Boolean> permissions = new HashMap<>();
    private final UUID id;
    private final String name;
    private final boolean op;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Component listName;
    int totalExperience;
    Inventory openInventory;
    boolean online = true;

    Human(String name, boolean op, Location location) {
        this.id = StandIn.uuidOf(name);
        this.name = name;
        this.op = op;
        this.location = location;
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    @Override public boolean isOnline() { return online; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public Component displayName() { return Component.text(name); }
    @Override public Component playerListName() { return listName == null ? displayName() : listName; }
    @Override public void playerListName(Component name) { listName = name; }
    @Override public int getTotalExperience() { return totalExperience; }

    @Override
    public void sendMessage(Component message) {
        StandIn.print("[" + name + "] ", message);
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) {
            return set;
        }
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            String def = plugin.getDescription().getPermissionDefault(permission);
            if (def != null) {
                return switch (def.toLowerCase()) {
                    case "true" -> true;
                    case "false" -> false;
                    case "not op", "!op" -> !op;
                    default -> op;
                };
            }
        }
        return op;
    }

    /**
     * Paper fires a teleport event that plug-ins can cancel and may complete with false; here the
     * location is always replaced and the future always completes with true.
     */
    @Override
    public CompletableFuture<Boolean> teleportAsync(Location target) {
        location = target.clone();
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        StandIn.print("[" + name + "] (sound " + sound + ")");
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == gameMode) {
            return;
        }
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            gameMode = mode;
        }
    }

    @Override
    public boolean performCommand(String command) {
        return ((Host) Bukkit.getServer()).dispatch(this, command);
    }

    @Override
    public void openInventory(Inventory inventory) {
        InventoryOpenEvent event = new InventoryOpenEvent(this, inventory);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            openInventory = inventory;
        }
    }

    /**
     * On a real server closing fires an inventory close event; here the menu field is only
     * cleared.
     */
    @Override
    public void closeInventory() {
        openInventory = null;
    }
}
