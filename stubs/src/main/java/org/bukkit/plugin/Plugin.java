/*
 * Declares only some of the methods of Paper's Plugin interface, which has more.
 */
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in for the Paper API: a loaded plug-in. */
public interface Plugin {
    String getName();

    File getDataFolder();

    Logger getLogger();

    Server getServer();

    PluginDescriptionFile getDescription();

    PluginMeta getPluginMeta();

    FileConfiguration getConfig();

    void saveConfig();

    void saveResource(String resourcePath, boolean replace);

    boolean isEnabled();
}
