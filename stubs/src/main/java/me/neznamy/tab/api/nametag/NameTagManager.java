// Stand-in for TAB: name-tag prefix and suffix set through the API (null clears).
package me.neznamy.tab.api.nametag;

import me.neznamy.tab.api.TabPlayer;

public interface NameTagManager {
    void setPrefix(TabPlayer player, String prefix);
    void setSuffix(TabPlayer player, String suffix);
}
