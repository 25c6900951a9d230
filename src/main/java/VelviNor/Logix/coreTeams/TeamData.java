/*
 * Holds the state of one team: a fixed id, an insertion-ordered member set, a leader, a gradient
 * seed, a display name, an admin flag, a member cap, a colour and a voice group id. The leader is
 * kept in its own field, apart from the member set, so nothing in this class keeps the leader
 * inside that set or the member count under maxMembers. Callers read and change the state through
 * plain getters and setters, and the member helpers act straight on the set.
 */
package VelviNor.Logix.coreTeams;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class TeamData {
    private final String id;
    /**
     * A LinkedHashSet keeps members in the order they were added, and getFirstMemberExcluding
     * relies on that order. Adding a UUID that is already present does nothing.
     */
    private final Set<UUID> members = new LinkedHashSet<>();
    private UUID leader;
    private long gradientSeed;
    private String displayName;
    private boolean admin;
    /**
     * Starts at -1. This class never checks it against getMemberCount, so any limit is up to the
     * callers.
     */
    private int maxMembers = -1;
    private String teamColor;
    private UUID voiceGroupId;

    public TeamData(String id, UUID leader, long gradientSeed) {
        this.id = id;
        this.leader = leader;
        this.gradientSeed = gradientSeed;
        // The display name starts equal to the id until setDisplayName replaces it.
        this.displayName = id;
    }

    public String getId() { return id; }
    public UUID getLeader() { return leader; }
    public void setLeader(UUID leader) { this.leader = leader; }
    public long getGradientSeed() { return gradientSeed; }
    public void setSeed(long seed) { this.gradientSeed = seed; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public int getMaxMembers() { return maxMembers; }
    public void setMaxMembers(int maxMembers) { this.maxMembers = maxMembers; }
    public String getTeamColor() { return teamColor; }
    public void setTeamColor(String teamColor) { this.teamColor = teamColor; }
    public UUID getVoiceGroupId() { return voiceGroupId; }
    public void setVoiceGroupId(UUID voiceGroupId) { this.voiceGroupId = voiceGroupId; }

    /**
     * Returns the live set itself, so changes a caller makes to it change this team's members.
     */
    public Set<UUID> getMembers() { return members; }
    public void addMember(UUID uuid) { members.add(uuid); }
    public void removeMember(UUID uuid) { members.remove(uuid); }
    public boolean hasMember(UUID uuid) { return members.contains(uuid); }
    public int getMemberCount() { return members.size(); }

    /**
     * Picks the earliest-added member that is not equal to excluded, or null if there is none.
     * With members [A, B] and excluded A it returns B, and with members [A] and excluded A it
     * returns null.
     */
    public UUID getFirstMemberExcluding(UUID excluded) {
        return members.stream().filter(member -> !member.equals(excluded)).findFirst().orElse(null);
    }
}
