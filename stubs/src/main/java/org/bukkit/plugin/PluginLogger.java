package org.bukkit.plugin;

import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;

/** Stand-in for the Paper API: a plug-in's logger, prefixing "[name] " and passing records to the server logger. */
public class PluginLogger extends Logger {
    private final String prefix;

    public PluginLogger(Plugin context) {
        super(context.getName(), null);
        // Ignores the description prefix that Bukkit prefers.
        prefix = "[" + context.getName() + "] ";
        setParent(Bukkit.getServer().getLogger());
    }

    @Override
    public void log(LogRecord record) {
        record.setMessage(prefix + record.getMessage());
        super.log(record);
    }
}
