// Stand-in for TAB: a player TAB has loaded.
package me.neznamy.tab.api;

import java.util.UUID;

public interface TabPlayer {
    UUID getUniqueId();
}
