package org.bukkit.inventory;

/** Stand-in for the Paper API: item tooltip flags. */
public enum ItemFlag { HIDE_ATTRIBUTES, HIDE_ENCHANTS, HIDE_UNBREAKABLE }
