/*
 * Each method passes straight through to TeamManager with no checks or caching. Results, including
 * whatever is returned for unknown players or team ids, are exactly those of TeamManager.
 */
package VelviNor.Logix.coreTeams.api;

import VelviNor.Logix.coreTeams.TeamData;
import VelviNor.Logix.coreTeams.TeamManager;

import java.util.Set;
import java.util.UUID;

/** Read-only lookups for other plug-ins. */
public class CoreTeamsAPI {
    private final TeamManager teamManager;

    public CoreTeamsAPI(TeamManager teamManager) {
        this.teamManager = teamManager;
    }

    public String getTeamId(UUID player) {
        return teamManager.getTeamId(player);
    }

    public TeamData getTeam(String teamId) {
        return teamManager.getTeamData(teamId);
    }

    public Set<UUID> getMembers(String teamId) {
        return teamManager.getMemberUUIDs(teamId);
    }
}
