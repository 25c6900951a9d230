package org.bukkit;

/** Stand-in for the Paper API: a namespaced key. */
public record NamespacedKey(String namespace, String key) {
    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
