/*
 * Wraps the Simple Voice Chat server API behind static helpers for creating, looking up, joining,
 * leaving and removing voice groups. The API handle is set externally through setApi and stored in
 * a volatile field. Each helper copies it into a local first, so a concurrent setApi(null) cannot
 * clear it mid-call. While no API is set, every helper returns false or null, or does nothing.
 * Groups are passed in and out as Object or UUID.
 */
package VelviNor.Logix.coreTeams;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class VoiceHandler {
    private static volatile VoicechatServerApi api;

    private VoiceHandler() {}

    public static void setApi(VoicechatServerApi apiInstance) {
        api = apiInstance;
        if (apiInstance != null) {
            Bukkit.getLogger().info("[CoreTeams-Voice] Simple Voice Chat API ready.");
        }
    }

    public static boolean isAvailable() { return api != null; }

    public static boolean groupExists(UUID groupId) {
        VoicechatServerApi current = api;
        return current != null && groupId != null && current.getGroup(groupId) != null;
    }

    /** Creates a persistent open group and returns it, or null if the API is unavailable. */
    public static Object createGroup(String name, String password) {
        VoicechatServerApi current = api;
        if (current == null) return null;
        return current.groupBuilder()
                .setName(name)
                .setPassword(password)
                .setType(Group.Type.OPEN)
                .setPersistent(true)
                .build();
    }

    /** Returns the Simple Voice Chat group UUID, or null if the object is not a group. */
    public static UUID getGroupId(Object groupObj) {
        return groupObj instanceof Group g ? g.getId() : null;
    }

    /**
     * An already held Group instance is preferred; otherwise the group is looked up by groupId.
     * This returns false when neither resolves, when the player has no voice connection, or when
     * setGroup throws, and logs a warning only in that last case.
     */
    public static boolean addPlayerToGroup(Player player, Object existingGroup, UUID groupId) {
        VoicechatServerApi current = api;
        if (current == null) return false;

        Group group = existingGroup instanceof Group g
                ? g
                : groupId == null ? null : current.getGroup(groupId);
        if (group == null) return false;

        VoicechatConnection connection = current.getConnectionOf(player.getUniqueId());
        if (connection == null) return false;

        try {
            connection.setGroup(group);
            return true;
        } catch (RuntimeException e) {
            Bukkit.getLogger().warning("[CoreTeams-Voice] Failed to join " + player.getName()
                    + " to voice group: " + e.getMessage());
            return false;
        }
    }

    /**
     * Setting the group to null takes the player out of whatever group they are in; failures are
     * swallowed because there is nothing to report to the caller.
     */
    public static void removePlayerFromGroup(Player player) {
        VoicechatServerApi current = api;
        if (current == null) return;
        VoicechatConnection connection = current.getConnectionOf(player.getUniqueId());
        if (connection != null) {
            try {
                connection.setGroup(null);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public static void removeGroup(UUID groupId) {
        VoicechatServerApi current = api;
        // A null id is ignored, and removal errors are logged rather than passed on to the caller.
        if (current == null || groupId == null) return;
        try {
            current.removeGroup(groupId);
        } catch (RuntimeException e) {
            Bukkit.getLogger().warning("[CoreTeams-Voice] Failed to remove voice group "
                    + groupId + ": " + e.getMessage());
        }
    }
}
