package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/** Stand-in for the Paper API: a lingering potion cloud. */
public interface AreaEffectCloud extends Entity {
    ProjectileSource getSource();
}
