/*
 * Restyles the team plugin's menu items each time one of its inventories opens, so that every menu
 * follows the palette currently held in Style. The holder's class name decides whether the
 * inventory is handled. Each stack is then changed in place: some home buttons are removed, a few
 * navigation labels are renamed, plain paper section markers become prismarine shards, known
 * colors in names and lore are remapped through a fixed table, and attribute, enchant and
 * unbreakable tooltips are hidden. Colors are looked up in Style on every open, so the values in
 * effect after the latest Style.configure call are the ones used.
 */
package VelviNor.Logix.coreTeams;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class MenuThemeListener implements Listener {

    /**
     * Key under which menu items store their action code as a string; it is read here to identify
     * the home, browser and section items.
     */
    private static final NamespacedKey ACTION = new NamespacedKey("coreteams", "gui_action_v4");
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    /**
     * MONITOR priority runs this after other handlers, and ignoreCancelled skips opens that were
     * already cancelled, so only menus that really open get restyled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent e) {
        Inventory inventory = e.getInventory();
        InventoryHolder holder = inventory.getHolder();
        if (!isCoreTeamsMenu(holder)) {
            return;
        }

        // Walks every slot by index so that items can be cleared or changed where they sit; empty
        // slots and stacks without meta are passed over.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || !item.hasItemMeta()) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            String action = meta.getPersistentDataContainer().get(ACTION, PersistentDataType.STRING);
            // A missing display name becomes an empty string, so the name checks below simply fail
            // instead of throwing. Serializing to plain text drops all styling, so "Team Home"
            // matches whatever colors it was built with.
            String plainName = meta.displayName() == null ? "" : PLAIN.serialize(meta.displayName());

            // The player home button is dropped only when it sits in slot 49 and carries the
            // P_HOME action.
            if (slot == 49 && "P_HOME".equals(action)) {
                inventory.setItem(slot, null);
                continue;
            }

            // Any item whose name reads "Team Home" is removed, whatever its slot or action.
            if (plainName.equalsIgnoreCase("Team Home")) {
                inventory.setItem(slot, null);
                continue;
            }

            // These renames run before the section and recolor steps, so the new names pass
            // through them in the same way as any other name.
            if (slot == 49 && "A_HOME".equals(action)) {
                meta.displayName(Component.text(Style.toSmallCaps("Team Browser")).color(Style.COLOR_PRIMARY));
            } else if (plainName.equalsIgnoreCase("Back")) {
                meta.displayName(Component.text("‹ Back").color(Style.COLOR_MUTED));
            } else if (plainName.equalsIgnoreCase("Next")) {
                meta.displayName(Component.text("Next ›").color(Style.COLOR_PRIMARY));
            }

            // An item counts as a section header only if all three conditions hold: it is paper,
            // its action is NOOP, and it has no lore. Paper with lore or with any other action is
            // styled like an ordinary item.
            boolean section = item.getType() == Material.PAPER
                    && "NOOP".equals(action)
                    && (meta.lore() == null || meta.lore().isEmpty());

            if (section) {
                item.setType(Material.PRISMARINE_SHARD);
                if (meta.displayName() != null) {
                    // The header name is rebuilt from its plain text in the primary color, which
                    // discards the original colors, decorations and child components.
                    meta.displayName(Component.text(PLAIN.serialize(meta.displayName())).color(Style.COLOR_PRIMARY));
                }
            } else if (meta.displayName() != null) {
                meta.displayName(recolor(meta.displayName()));
            }

            // Components cannot be changed in place, so each lore line is recolored into a new
            // list that then replaces the old lore.
            if (meta.lore() != null) {
                List<Component> lore = new ArrayList<>();
                for (Component line : meta.lore()) {
                    lore.add(recolor(line));
                }
                meta.lore(lore);
            }

            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_UNBREAKABLE);
            // The meta is only a working copy until it is written back to the stack here; without
            // this step none of the changes above would apply.
            item.setItemMeta(meta);
        }
    }

    /**
     * Matches only class names that start with the outer class name followed by "$", which means
     * nested, inner or anonymous classes of ModernTeamsGUI or AdminGUI. Inventories with no holder
     * are rejected.
     */
    private boolean isCoreTeamsMenu(InventoryHolder holder) {
        if (holder == null) {
            return false;
        }
        String name = holder.getClass().getName();
        return name.startsWith("VelviNor.Logix.coreTeams.ModernTeamsGUI$")
                || name.startsWith("VelviNor.Logix.coreTeams.AdminGUI$");
    }

    /**
     * Recolors a component and then, recursively, all of its children. A component with no color
     * of its own is left uncolored, so it still inherits its parent's color.
     */
    private Component recolor(Component input) {
        TextColor replacement = mapped(input.style().color());
        Component output = replacement == null ? input : input.style(input.style().color(replacement));
        if (!output.children().isEmpty()) {
            output = output.children(output.children().stream().map(this::recolor).toList());
        }
        return output;
    }

    /**
     * Compares only the RGB value, so a named color and a hex color with the same value map the
     * same way. Each group also lists the palette's default values. For example, text already
     * drawn in 0xECF3F7 moves to a newly configured title color. A color that matches no group is
     * returned unchanged.
     */
    private TextColor mapped(TextColor current) {
        if (current == null) {
            return null;
        }
        int value = current.value();

        if (value == NamedTextColor.WHITE.value() || value == 0xF1F5F9 || value == 0xECF3F7) {
            return Style.COLOR_TITLE;
        }
        if (value == NamedTextColor.GRAY.value() || value == 0x94A3B8 || value == 0x718392) {
            return Style.COLOR_MUTED;
        }
        if (value == NamedTextColor.DARK_GRAY.value() || value == 0x475569 || value == 0x3F4C58) {
            // The separator and text roles have no TextColor field, so their hex strings are
            // parsed again on each call.
            return TextColor.fromHexString(Style.HEX_SEP);
        }
        if (value == NamedTextColor.GREEN.value() || value == 0x88D49E || value == 0x79C49A) {
            return Style.COLOR_SUCCESS;
        }
        if (value == NamedTextColor.RED.value() || value == 0xFF8080 || value == 0xE37F83) {
            return Style.COLOR_ERROR;
        }
        if (value == NamedTextColor.YELLOW.value() || value == NamedTextColor.GOLD.value() || value == 0xF5D061 || value == 0xD8B96A) {
            return Style.COLOR_GOLD;
        }
        if (value == 0xE2E8F0 || value == 0xC8D4DE) {
            return TextColor.fromHexString(Style.HEX_TEXT);
        }
        if (value == 0x9AAEBD) {
            return Style.COLOR_ACCENT;
        }
        if (value == 0x7EA6C4) {
            return Style.COLOR_PRIMARY;
        }
        return current;
    }
}
