package org.bukkit.entity;

/** Stand-in for the Paper API: evoker fangs. */
public interface EvokerFangs extends Entity {
    LivingEntity getOwner();
}
