package VelviNor.Logix.coreTeams;

import java.util.Map;
import java.util.UUID;

/**
 * Implementations in this package report storage failures as IllegalStateException.
 */
public interface Storage {
    Map<String, TeamData> loadTeams();
    void saveTeams(Map<String, TeamData> teams);
    void saveTeam(TeamData team);
    void addMember(String teamId, UUID playerUuid);
    void removeMember(String teamId, UUID playerUuid);
    void deleteTeam(String teamId);
    void clearAll();
    void shutdown();

    /** The UUID in a stored value, or null when it is blank or malformed. */
    static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
