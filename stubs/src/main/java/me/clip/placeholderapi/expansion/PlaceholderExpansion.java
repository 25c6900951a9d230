// Stand-in for PlaceholderAPI: an expansion answers %identifier_params% once registered.
package me.clip.placeholderapi.expansion;

import java.util.Locale;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /**
     * Always returns true here; PlaceholderAPI's register can fail and return false.
     */
    public boolean register() {
        PlaceholderAPIPlugin.getInstance().expansions.put(getIdentifier().toLowerCase(Locale.ROOT), this);
        return true;
    }
}
