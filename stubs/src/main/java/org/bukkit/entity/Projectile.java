package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/** Stand-in for the Paper API: a projectile such as an arrow. */
public interface Projectile extends Entity {
    ProjectileSource getShooter();
}
