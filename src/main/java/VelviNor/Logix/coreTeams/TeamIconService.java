/*
 * Maps team ids to banner-style icon materials stored in team-icons.yml under the plugin's data
 * folder, and decides who may change a team's icon. The YAML is loaded once in the constructor and
 * kept in memory. getIcon reads from that copy, and setIcon writes to it and then saves the whole
 * file.
 */
package VelviNor.Logix.coreTeams;

import java.io.File;
import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class TeamIconService {
    private static final Material DEFAULT_ICON = Material.WHITE_BANNER;

    private final CoreTeams plugin;
    private final File file;
    /**
     * Loaded once. Edits made to the file on disk afterwards are not seen until a new service is
     * built.
     */
    private final YamlConfiguration icons;

    public TeamIconService(CoreTeams plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "team-icons.yml");
        this.icons = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Looks up "icons.<teamId>" and resolves it with Material.matchMaterial, which accepts names
     * such as "diamond". A missing key or an unknown name falls back to WHITE_BANNER.
     */
    public Material getIcon(String teamId) {
        String name = icons.getString("icons." + teamId);
        Material material = name == null ? null : Material.matchMaterial(name);
        return material == null ? DEFAULT_ICON : material;
    }

    /**
     * The in-memory value changes even when saving fails. An IOException is only logged, so the
     * icon may be lost on restart.
     */
    public void setIcon(String teamId, Material material) {
        icons.set("icons." + teamId, material.name());
        try {
            icons.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save team-icons.yml: " + e.getMessage());
        }
    }

    /**
     * Holders of coreteams.admin may always edit. Anyone else may edit only when config
     * team-icons.mode is "LEADER" (in any letter case; the default is ADMIN_ONLY) and they are
     * that team's leader according to TeamManager.
     */
    public boolean canEdit(Player player, String teamId) {
        if (player.hasPermission("coreteams.admin")) {
            return true;
        }
        return "LEADER".equalsIgnoreCase(plugin.getConfig().getString("team-icons.mode", "ADMIN_ONLY"))
                && player.getUniqueId().equals(plugin.getTeamManager().getTeamLeader(teamId));
    }
}
