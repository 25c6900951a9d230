package org.bukkit.inventory;

/** Stand-in for the Paper API: owns an inventory (menus use their own holder class). */
public interface InventoryHolder {
    Inventory getInventory();
}
