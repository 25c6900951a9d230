/*
 * Builds a paged, read-only chest menu of teams for administrators, plus a member view for one
 * team. Both views use Menu holders that remember the page, the search query and the selected
 * team. open fills slots 0–44 with team items and puts navigation buttons in the bottom row. Their
 * action strings reach handleClick through ModernTeamsGUI's click listener, one tick later.
 * Picking a team opens openTeam with the same page and query, so Back returns to the list where
 * the admin left it.
 */
package VelviNor.Logix.coreTeams;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class AdminGUI {
    /**
     * Team or member items per page fill slots 0–44; the sixth row, slots 45–53, holds the
     * navigation buttons.
     */
    private static final int PAGE_SIZE = 45;

    private AdminGUI() {}

    public static void open(Player player, CoreTeams plugin, TeamManager teamManager) {
        open(player, plugin, teamManager, 0, "");
    }

    public static void open(Player player, CoreTeams plugin, TeamManager teamManager, int page, String query) {
        List<String> ids = teamManager.searchTeams(query);
        // Ceiling division with a floor of one page: 100 teams gives (100 + 44) / 45 = 3 pages,
        // and no matches still gives 1, so the title reads Teams 1/1.
        int pages = Math.max(1, (ids.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps stale or out-of-range requests: a Next after teams vanished lands on the last
        // page instead of an empty one, and negative pages become 0.
        page = Math.max(0, Math.min(page, pages - 1));

        // The holder must exist before createInventory, which takes it; the inventory is attached
        // afterward so getInventory can return it.
        Menu menu = new Menu(page, query, null);
        menu.inventory = Bukkit.createInventory(menu, 54, Component.text("Teams " + (page + 1) + "/" + pages));
        // Stops at whichever ends first, the page size or the list; page index 2 of 100 teams
        // fills slots 0–9 with entries 90–99.
        for (int i = 0; i < PAGE_SIZE && page * PAGE_SIZE + i < ids.size(); i++) {
            String id = ids.get(page * PAGE_SIZE + i);
            menu.inventory.setItem(i, ModernTeamsGUI.teamItem(plugin.getTeamIconService(), teamManager, id, "TEAM:" + id,
                    ModernTeamsGUI.line("Admin team", teamManager.isTeamAdmin(id) ? "yes" : "no")));
        }
        if (page > 0) {
            menu.inventory.setItem(45, button(Material.ARROW, "Back", NamedTextColor.GRAY, "BACK"));
        }
        menu.inventory.setItem(49, button(Material.COMPASS, "All Teams", NamedTextColor.WHITE, "A_HOME"));
        if (page < pages - 1) {
            menu.inventory.setItem(53, button(Material.ARROW, "Next", NamedTextColor.WHITE, "NEXT"));
        }
        player.openInventory(menu.inventory);
    }

    static void handleClick(Player player, Menu menu, String action, CoreTeams plugin, TeamManager teamManager) {
        switch (action) {
            case "A_HOME" -> open(player, plugin, teamManager, 0, "");
            case "NEXT" -> open(player, plugin, teamManager, menu.page + 1, menu.query);
            // A non-null teamId means the team view, so Back reopens the same list page; from the
            // list it goes one page earlier.
            case "BACK" -> open(player, plugin, teamManager, menu.teamId == null ? menu.page - 1 : menu.page, menu.query);
            default -> {
                if (action.startsWith("TEAM:")) {
                    // Drops the five-character TEAM: marker to leave the team id.
                    openTeam(player, teamManager, menu, action.substring(5));
                }
            }
        }
    }

    private static void openTeam(Player player, TeamManager teamManager, Menu from, String teamId) {
        // Carries the list page and query forward so BACK can restore them.
        Menu menu = new Menu(from.page, from.query, teamId);
        menu.inventory = Bukkit.createInventory(menu, 54, teamManager.getTeamDisplayComponent(teamId));
        int slot = 0;
        for (UUID member : teamManager.getMemberUUIDs(teamId)) {
            // At most 45 member heads are shown.
            if (slot == PAGE_SIZE) {
                break;
            }
            menu.inventory.setItem(slot++, ModernTeamsGUI.head(teamManager, teamId, member));
        }
        menu.inventory.setItem(45, button(Material.ARROW, "Back", NamedTextColor.GRAY, "BACK"));
        player.openInventory(menu.inventory);
    }

    private static ItemStack button(Material material, String name, NamedTextColor color, String action) {
        return ModernTeamsGUI.item(material, Component.text(name, color), action, null);
    }

    static final class Menu implements InventoryHolder {
        private final int page;
        private final String query;
        private final String teamId;
        private Inventory inventory;

        private Menu(int page, String query, String teamId) {
            this.page = page;
            this.query = query;
            this.teamId = teamId;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
