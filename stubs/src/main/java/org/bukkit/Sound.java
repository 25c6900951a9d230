package org.bukkit;

/** Stand-in for the Paper API: the sounds CoreTeams plays. */
public enum Sound { BLOCK_NOTE_BLOCK_CHIME, BLOCK_NOTE_BLOCK_PLING, ENTITY_EXPERIENCE_ORB_PICKUP, UI_BUTTON_CLICK }
