package org.bukkit;

/** Stand-in for the Paper API: game modes. */
public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
