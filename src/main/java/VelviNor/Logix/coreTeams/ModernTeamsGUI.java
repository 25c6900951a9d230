/*
 * Draws the player-facing team menu and routes clicks from both it and AdminGUI's menus. Each
 * clickable item carries an action string in its persistent data under ACTION. onClick reads that
 * string back and sends player-menu actions as /team subcommands and admin-menu actions to
 * AdminGUI.handleClick, then redraws on a later tick. Menus are recognized by their
 * InventoryHolder type, so only inventories created with Menu or AdminGUI.Menu holders are
 * intercepted. The static item helpers are shared with AdminGUI.
 */
package VelviNor.Logix.coreTeams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ModernTeamsGUI implements Listener {
    /**
     * Persistent data key holding each item's action; onClick ignores items that lack it, and NOOP
     * marks display-only items.
     */
    static final NamespacedKey ACTION = new NamespacedKey("coreteams", "gui_action_v4");

    private final CoreTeams plugin;
    private final TeamManager teamManager;
    private final TeamIconService iconService;

    public ModernTeamsGUI(CoreTeams plugin, TeamManager teamManager, TeamIconService iconService) {
        this.plugin = plugin;
        this.teamManager = teamManager;
        this.iconService = iconService;
    }

    /**
     * The layout depends on membership. Without a team it offers creation and any pending invite.
     * With one it shows the team card, member heads, toggles, ping and leave.
     */
    public void open(Player player) {
        Menu menu = new Menu();
        Inventory inventory = Bukkit.createInventory(menu, 54, Component.text("Teams"));
        menu.inventory = inventory;
        String teamId = teamManager.getTeamId(player);

        if (teamId == null) {
            inventory.setItem(4, header("No Team"));
            // Defaults to true when creation-enabled is absent, the same default TeamCommand uses.
            if (plugin.getConfig().getBoolean("creation-enabled", true)) {
                inventory.setItem(20, item(Material.EMERALD, Component.text("Create Team", NamedTextColor.GREEN), "CREATE",
                        List.of(Component.text("Start a new team", NamedTextColor.GRAY))));
            }
            // Accept and Deny appear only while an invite is pending.
            String inviteId = teamManager.getInviteTeamId(player);
            if (inviteId != null) {
                Component from = Component.text("Invite from " + teamManager.getTeamDisplayName(inviteId), NamedTextColor.GRAY);
                inventory.setItem(23, item(Material.LIME_DYE, Component.text("Accept Invite", NamedTextColor.GREEN), "ACCEPT", List.of(from)));
                inventory.setItem(24, item(Material.BARRIER, Component.text("Deny Invite", NamedTextColor.RED), "DENY", List.of(from)));
            }
        } else {
            inventory.setItem(4, teamItem(iconService, teamManager, teamId, "NOOP"));
            inventory.setItem(9, header("Members"));
            // Member heads fill slots 10–35, so at most 26 are shown.
            int slot = 10;
            for (UUID member : teamManager.getMemberUUIDs(teamId)) {
                if (slot > 35) {
                    break;
                }
                inventory.setItem(slot++, head(teamManager, teamId, member));
            }
            inventory.setItem(36, header("Settings"));
            // PREFIX and SUFFIX become /team prefix and /team suffix with no argument, which
            // toggles the setting.
            inventory.setItem(37, toggle("Prefix", "PREFIX", teamManager.isPrefixEnabled(player)));
            inventory.setItem(38, toggle("Suffix", "SUFFIX", teamManager.isSuffixEnabled(player)));
            if (plugin.getConfig().getBoolean("ping-enabled", true)) {
                inventory.setItem(40, item(Material.COMPASS, Component.text("Ping Location", NamedTextColor.WHITE), "PING",
                        List.of(Component.text("Send your coordinates to your team", NamedTextColor.GRAY))));
            }
            inventory.setItem(44, item(Material.OAK_DOOR, Component.text("Leave Team", NamedTextColor.RED), "LEAVE",
                    List.of(Component.text("Click to leave " + teamManager.getTeamDisplayName(teamId), NamedTextColor.GRAY))));
        }
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // Inventories with any other holder are left alone.
        if (!(holder instanceof Menu) && !(holder instanceof AdminGUI.Menu)) {
            return;
        }
        // Every click in these menus is cancelled, including clicks in the player's own inventory,
        // so items can neither be taken out nor moved in.
        event.setCancelled(true);
        ItemStack item = event.getCurrentItem();
        // Only clicks on items with meta inside the menu itself continue past this point.
        if (!(event.getWhoClicked() instanceof Player player) || event.getClickedInventory() != event.getInventory()
                || item == null || !item.hasItemMeta()) {
            return;
        }
        String action = item.getItemMeta().getPersistentDataContainer().get(ACTION, PersistentDataType.STRING);
        // Headers, member heads and the player-menu team card all use NOOP.
        if (action == null || action.equals("NOOP")) {
            return;
        }
        if (holder instanceof AdminGUI.Menu menu) {
            // Admin actions open a new inventory, so they run one tick later.
            runLater(plugin, () -> AdminGUI.handleClick(player, menu, action, plugin, teamManager));
            return;
        }
        // Player-menu actions run as commands, e.g. LEAVE becomes team leave, so the menu and the
        // command share one set of checks. The menu is redrawn a tick later to show the result.
        player.performCommand("team " + action.toLowerCase(Locale.ROOT));
        runLater(plugin, () -> open(player));
    }

    /**
     * Lime dye and On when enabled, gray dye and Off otherwise.
     */
    private ItemStack toggle(String name, String action, boolean enabled) {
        return item(enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                Component.text(name + ": " + (enabled ? "On" : "Off"), enabled ? NamedTextColor.GREEN : NamedTextColor.RED),
                action, List.of(Component.text("Click to toggle", NamedTextColor.GRAY)));
    }

    private static ItemStack header(String name) {
        return item(Material.PAPER, Component.text(name, NamedTextColor.WHITE), "NOOP", null);
    }

    /**
     * Sets the display name, lore and action tag on a fresh item; a null lore gives the item no
     * lore lines.
     */
    static ItemStack item(Material material, Component name, String action, List<Component> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        meta.lore(lore);
        meta.getPersistentDataContainer().set(ACTION, PersistentDataType.STRING, action);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Gray key followed by a white value, e.g. Members: 3/5.
     */
    static Component line(String key, Object value) {
        return Component.text(key + ": ", NamedTextColor.GRAY).append(Component.text(String.valueOf(value), NamedTextColor.WHITE));
    }

    static ItemStack teamItem(TeamIconService icons, TeamManager teamManager, String teamId, String action, Component... extra) {
        // A cap of 0 shows as ∞ in the member line, e.g. 3/∞.
        int cap = teamManager.getEffectiveTeamCap(teamId);
        List<Component> lore = new ArrayList<>(List.of(
                line("ID", teamId),
                line("Leader", teamManager.getLeaderName(teamId)),
                line("Members", teamManager.getTotalMemberCount(teamId) + "/" + (cap == 0 ? "∞" : cap)),
                line("Online", teamManager.getOnlineMemberCount(teamId))));
        // Extra lines, such as AdminGUI's admin flag, follow the four standard ones.
        lore.addAll(List.of(extra));
        // The team name keeps its own color; white applies only where it has none.
        return item(icons.getIcon(teamId), teamManager.getTeamDisplayComponent(teamId).colorIfAbsent(NamedTextColor.WHITE), action, lore);
    }

    static ItemStack head(TeamManager teamManager, String teamId, UUID uuid) {
        OfflinePlayer member = Bukkit.getOfflinePlayer(uuid);
        // Players whose name the server does not know are shown by the first eight characters of
        // their UUID.
        String name = member.getName() == null ? uuid.toString().substring(0, 8) : member.getName();
        return item(Material.PLAYER_HEAD, Component.text(name, NamedTextColor.WHITE), "NOOP", List.of(
                uuid.equals(teamManager.getTeamLeader(teamId))
                        ? Component.text("Leader", NamedTextColor.GOLD) : Component.text("Member", NamedTextColor.GRAY),
                member.isOnline() ? Component.text("Online", NamedTextColor.GREEN) : Component.text("Offline", NamedTextColor.RED)));
    }

    // Inventories must not be opened inside a click event, so menus redraw on the next tick
    static void runLater(CoreTeams plugin, Runnable runnable) {
        // The global region scheduler is tried first; on servers without it the method or class is
        // missing, and the classic scheduler runs the task one tick later instead.
        try {
            Bukkit.getGlobalRegionScheduler().runDelayed(plugin, task -> runnable.run(), 1L);
        } catch (NoSuchMethodError | NoClassDefFoundError e) {
            Bukkit.getScheduler().runTaskLater(plugin, runnable, 1L);
        }
    }

    /**
     * Holder that marks the player menu; open sets its inventory right after creating it.
     */
    static final class Menu implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
