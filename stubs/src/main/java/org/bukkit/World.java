package org.bukkit;

/** Stand-in for the Paper API: a world, known by name. */
public final class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
