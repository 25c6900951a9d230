/*
 * Holds one Metrics built from the given plugin and service id with the platform string "bukkit",
 * and passes shutdown through to it.
 */
package dev.norvetix.metrics.bukkit;

import dev.norvetix.metrics.Metrics;

public final class NorvetixMetrics {
    private final Metrics metrics;

    public NorvetixMetrics(Object plugin, int serviceId) {
        metrics = new Metrics(plugin, serviceId, "bukkit");
    }

    public void shutdown() {
        metrics.shutdown();
    }
}
