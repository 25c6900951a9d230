package org.bukkit.plugin;

/** Stand-in for the Paper API: service provider priority. */
public enum ServicePriority { Lowest, Low, Normal, High, Highest }
