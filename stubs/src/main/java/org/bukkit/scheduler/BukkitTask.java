package org.bukkit.scheduler;

/** Stand-in for the Paper API: a scheduled task. */
public interface BukkitTask {
    void cancel();
}
