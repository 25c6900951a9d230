package org.bukkit.persistence;

/** Stand-in for the Paper API: a value type for persistent data. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<>() {};
}
