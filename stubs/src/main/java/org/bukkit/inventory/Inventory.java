package org.bukkit.inventory;

import org.bukkit.Material;

/** Stand-in for the Paper API: a chest-like inventory; getItem returns the stored stack itself. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size) {
        this.holder = holder;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) {
        // Stores the stack itself; Bukkit copies.
        items[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }
}
