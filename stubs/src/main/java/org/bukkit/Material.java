package org.bukkit;

import java.util.Locale;

/** Stand-in for the Paper API: the item types CoreTeams and its menus use. */
public enum Material {
    AIR, PAPER, PRISMARINE_SHARD, PLAYER_HEAD, WHITE_BANNER, RED_BANNER, BLUE_BANNER, GREEN_BANNER,
    LIME_DYE, GRAY_DYE, COMPASS, BARRIER, ARROW, EMERALD, BOOK, NAME_TAG, OAK_DOOR, DIAMOND, DIAMOND_SWORD,
    IRON_SWORD, SHIELD, NETHER_STAR, BEACON, GOLDEN_APPLE;

    public static Material matchMaterial(String name) {
        // Hyphens become underscores here; Bukkit drops them with other non-word characters.
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
