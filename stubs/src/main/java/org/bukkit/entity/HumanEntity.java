package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;

/** Stand-in for the Paper API: a human (the player). */
public interface HumanEntity extends LivingEntity, AnimalTamer {
    UUID getUniqueId();

    String getName();

    Location getLocation();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    void openInventory(Inventory inventory);

    void closeInventory();
}
