package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Paper API: the parsed plugin.yml. */
public final class PluginDescriptionFile implements PluginMeta {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
    }

    /**
     * A missing key gives the text "null"; Bukkit rejects a plugin.yml lacking name, version or
     * main.
     */
    @Override public String getName() { return String.valueOf(yaml.get("name")); }
    @Override public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        ((Map<String, Object>) yaml.getOrDefault("commands", Map.of()))
                .forEach((name, value) -> commands.put(name, value instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of()));
        return commands;
    }

    public String getPermissionDefault(String permission) {
        Object permissions = yaml.get("permissions");
        Object entry = permissions instanceof Map<?, ?> map ? map.get(permission) : null;
        Object value = entry instanceof Map<?, ?> map ? map.get("default") : null;
        return value == null ? null : value.toString();
    }
}
