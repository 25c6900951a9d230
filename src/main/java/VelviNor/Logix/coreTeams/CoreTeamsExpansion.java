/*
 * Resolves PlaceholderAPI placeholders under the "coreteams" identifier by looking up the
 * requesting player's team id and team data through TeamManager and turning them into strings. The
 * "sort" key works even for players without a team and builds an ordering key. Every other key
 * returns an empty string when the player has no team or the team has no data, and null for an
 * unknown key. The color and prefix keys hand off to private helpers that produce MiniMessage tags
 * or section-coded legacy text.
 */
package VelviNor.Logix.coreTeams;

import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class CoreTeamsExpansion extends PlaceholderExpansion {

    private final CoreTeams plugin;
    private final TeamManager teamManager;

    public CoreTeamsExpansion(CoreTeams plugin, TeamManager teamManager) {
        this.plugin = plugin;
        this.teamManager = teamManager;
    }

    @Override @NotNull public String getIdentifier() { return "coreteams"; }
    @Override @NotNull public String getAuthor() { return "Northwind Labs"; }
    @Override @NotNull public String getVersion() { return plugin.getPluginMeta().getVersion(); }
    /**
     * Returning true keeps this expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) return "";
        UUID uuid = player.getUniqueId(); String id = teamManager.getTeamId(uuid);

        // Builds a key that sorts as text: admin teams ("00_") before others ("01_"), then by team
        // id, then the leader ("_0") before members ("_1"); for example an admin team "7" and its
        // leader give "00_000007_0". Players without a team get "99_no_team", which sorts after
        // both prefixes.
        if (params.equalsIgnoreCase("sort")) {
            if (id == null) return "99_no_team";
            TeamData data = teamManager.getTeamData(id);
            boolean isAdmin = data != null && data.isAdmin();
            boolean isLeader = uuid.equals(teamManager.getTeamLeader(id));
            String idSort = id;
            // Zero-padding makes numeric ids compare by value, so "7" becomes "000007" and sorts
            // before "12" ("000012"); a non-numeric id is used unchanged.
            try { idSort = String.format("%06d", Integer.parseInt(id)); } catch (NumberFormatException ignored) {}
            return (isAdmin ? "00_" : "01_") + idSort + (isLeader ? "_0" : "_1");
        }

        if (id == null) return "";
        TeamData data = teamManager.getTeamData(id); if (data == null) return "";

        return switch (params.toLowerCase(Locale.ROOT)) {
            case "id", "team_id" -> id;
            case "team", "name", "display_name" -> data.getDisplayName();
            case "leader" -> teamManager.getLeaderName(id);
            case "leader_uuid" -> data.getLeader() == null ? "" : data.getLeader().toString();
            case "is_leader" -> String.valueOf(uuid.equals(data.getLeader()));
            case "members", "team_size", "total", "total_members" -> String.valueOf(teamManager.getTotalMemberCount(id));
            case "online", "online_members" -> String.valueOf(teamManager.getOnlineMemberCount(id));
            // A cap of 0 means the team has no member limit.
            case "max", "max_members", "cap" -> {
                int cap = teamManager.getEffectiveTeamCap(id);
                yield cap == 0 ? "unlimited" : String.valueOf(cap);
            }
            case "max_override" -> String.valueOf(data.getMaxMembers());
            case "is_admin", "admin_team" -> String.valueOf(data.isAdmin());
            case "color" -> color(data, id);
            case "prefix" -> legacyPrefix(id);
            case "prefix_modern" -> modernPrefix(id);
            // Null lets PlaceholderAPI treat the key as unrecognised.
            default -> null;
        };
    }

    /**
     * Admin teams always get the fixed red gradient. Otherwise a set team colour becomes a hex tag
     * such as "<#ff0000>" when parseColor accepts it, or is passed through raw when it does not.
     * With no colour set, the team's seed chooses a gradient, so each team keeps the same one.
     */
    private String color(TeamData data, String id) {
        if (data.isAdmin()) return "<gradient:#FF0000:#AA0000>";
        if (data.getTeamColor() != null && !data.getTeamColor().isBlank()) {
            TextColor parsed = teamManager.parseColor(data.getTeamColor());
            return parsed == null ? data.getTeamColor() : "<" + parsed.asHexString() + ">";
        }
        return GradientUtils.generateGradientTag(teamManager.getTeamSeed(id));
    }

    private String legacyPrefix(String id) {
        Component prefix = teamManager.getTeamPrefix(id);
        String value = LegacyComponentSerializer.legacySection().serialize(prefix);
        // Ends the prefix with the legacy reset code so its colours do not carry into the text
        // that follows; no second reset is added when one is already there.
        return value.endsWith("§r") ? value : value + "§r";
    }

    private String modernPrefix(String id) {
        String value = MiniMessage.miniMessage().serialize(teamManager.getTeamPrefix(id));
        return value.endsWith("<reset>") ? value : value + "<reset>";
    }
}
