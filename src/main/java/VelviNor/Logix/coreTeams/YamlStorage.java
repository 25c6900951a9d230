/*
 * Stores team records in one YAML file through Bukkit's configuration API, with each team as a
 * top-level section keyed by its id. The file is read once at construction into a shared in-memory
 * config. Each mutating method edits that config and then rewrites the whole file before
 * returning. Synchronizing on the instance keeps these methods from editing the config at the same
 * time. loadTeams rebuilds TeamData objects from the sections and skips any section that throws
 * while it is read.
 */
package VelviNor.Logix.coreTeams;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class YamlStorage implements Storage {
    private final File teamsFile;
    private final FileConfiguration teamsConfig;

    public YamlStorage(File teamsFile) {
        this.teamsFile = teamsFile;
        this.teamsConfig = YamlConfiguration.loadConfiguration(teamsFile);
    }

    @Override
    public synchronized Map<String, TeamData> loadTeams() {
        Map<String, TeamData> loadedTeams = new HashMap<>();
        for (String teamId : teamsConfig.getKeys(false)) {
            try {
                UUID leader = Storage.parseUuid(teamsConfig.getString(teamId + ".leader"));
                // A missing seed falls back to the id's hashCode, so a team without one still gets
                // the same seed on every load.
                TeamData team = new TeamData(teamId, leader, teamsConfig.getLong(teamId + ".seed", teamId.hashCode()));
                team.setDisplayName(teamsConfig.getString(teamId + ".display-name", teamId));
                team.setAdmin(teamsConfig.getBoolean(teamId + ".admin", false));
                // A missing max-members key yields -1.
                team.setMaxMembers(teamsConfig.getInt(teamId + ".max-members", -1));
                team.setTeamColor(teamsConfig.getString(teamId + ".team-color"));

                team.setVoiceGroupId(Storage.parseUuid(teamsConfig.getString(teamId + ".voice-group-id")));

                // Each bad member string is dropped alone, so one invalid UUID does not cost the
                // whole team.
                for (String member : teamsConfig.getStringList(teamId + ".members")) {
                    try {
                        team.addMember(UUID.fromString(member));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                // This is reached only if nothing above threw; otherwise the team is left out with
                // no trace.
                loadedTeams.put(teamId, team);
            } catch (RuntimeException ignored) {
                // One malformed YAML entry should not prevent the rest of the roster from loading.
            }
        }
        return loadedTeams;
    }

    @Override
    public synchronized void saveTeams(Map<String, TeamData> teams) {
        // Every existing top-level key is cleared first, so teams absent from the map also vanish
        // from the file, making this a full replacement.
        teamsConfig.getKeys(false).forEach(key -> teamsConfig.set(key, null));
        teams.values().forEach(this::saveTeamData);
        saveFile();
    }

    @Override
    public synchronized void saveTeam(TeamData team) {
        // Only this team's keys are overwritten, and other sections stay as they are.
        saveTeamData(team);
        saveFile();
    }

    @Override
    public synchronized void addMember(String teamId, UUID playerId) {
        // A missing list reads as empty, and an id that is already present leads to no write at
        // all.
        List<String> members = teamsConfig.getStringList(teamId + ".members");
        String playerIdString = playerId.toString();
        if (!members.contains(playerIdString)) {
            members.add(playerIdString);
            teamsConfig.set(teamId + ".members", members);
            saveFile();
        }
    }

    @Override
    public synchronized void removeMember(String teamId, UUID playerId) {
        List<String> members = teamsConfig.getStringList(teamId + ".members");
        // The file is rewritten only when the id was actually in the list.
        if (members.remove(playerId.toString())) {
            teamsConfig.set(teamId + ".members", members);
            saveFile();
        }
    }

    @Override
    public synchronized void deleteTeam(String id) {
        // Setting the section to null removes the team with all its keys.
        teamsConfig.set(id, null);
        saveFile();
    }

    @Override
    public synchronized void clearAll() {
        teamsConfig.getKeys(false).forEach(key -> teamsConfig.set(key, null));
        saveFile();
    }

    @Override
    public void shutdown() {
        // YAML writes are flushed at the end of each mutation operation.
    }

    private void saveTeamData(TeamData team) {
        String key = team.getId();
        teamsConfig.set(key + ".display-name", team.getDisplayName());
        // A null leader is written as null, which removes the key, so a later load reads no leader
        // string.
        teamsConfig.set(key + ".leader", team.getLeader() == null ? null : team.getLeader().toString());
        teamsConfig.set(key + ".seed", team.getGradientSeed());
        teamsConfig.set(key + ".admin", team.isAdmin());
        teamsConfig.set(key + ".max-members", team.getMaxMembers());
        teamsConfig.set(key + ".team-color", team.getTeamColor());
        teamsConfig.set(key + ".voice-group-id", team.getVoiceGroupId() == null ? null : team.getVoiceGroupId().toString());
        teamsConfig.set(key + ".members", team.getMembers().stream().map(UUID::toString).collect(Collectors.toList()));
    }

    /**
     * Missing parent folders are created before writing. An IOException becomes an unchecked
     * exception for the caller, while the in-memory change made before it remains.
     */
    private void saveFile() {
        try {
            File parent = teamsFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            teamsConfig.save(teamsFile);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to save CoreTeams YAML storage", e);
        }
    }
}
