package io.papermc.paper.plugin.configuration;

/** Stand-in for the Paper API: a plug-in's name and version from plugin.yml. */
public interface PluginMeta {
    String getName();

    String getVersion();
}
