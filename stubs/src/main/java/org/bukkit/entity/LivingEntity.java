package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/** Stand-in for the Paper API: a living entity. */
public interface LivingEntity extends Entity, ProjectileSource {
}
