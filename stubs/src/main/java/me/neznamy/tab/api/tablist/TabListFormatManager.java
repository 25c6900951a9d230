// Stand-in for TAB: tab-list prefix and suffix set through the API (null clears).
package me.neznamy.tab.api.tablist;

import me.neznamy.tab.api.TabPlayer;

public interface TabListFormatManager {
    void setPrefix(TabPlayer player, String prefix);
    void setSuffix(TabPlayer player, String suffix);
}
