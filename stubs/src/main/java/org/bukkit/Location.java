package org.bukkit;

/** Stand-in for the Paper API: a position in a world. */
public final class Location implements Cloneable {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    /**
     * No yaw or pitch and no setters here, unlike Bukkit's mutable Location.
     */
    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }
}
