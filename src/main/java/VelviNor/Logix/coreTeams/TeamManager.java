/*
 * Keeps every team, its members and pending invites in memory on the server thread, and mirrors
 * each change to a storage backend, to the player list and main scoreboard, to voice groups and to
 * an audit log. Mutating methods follow one pattern: look the team up in activeTeams, fire a
 * Bukkit event that may cancel the change, update the in-memory maps, queue a copied snapshot to
 * the single storage thread, then refresh scoreboard entries and tab names of the affected
 * players. activeTeams and playerTeams form a two-way index that every join, leave, merge, rename
 * and disband updates together. Storage writes run in submission order, so loadTeams and shutdown
 * wait for queued writes before reading or closing the backend.
 */
package VelviNor.Logix.coreTeams;

import VelviNor.Logix.coreTeams.api.event.TeamCreateEvent;
import VelviNor.Logix.coreTeams.api.event.TeamDisbandEvent;
import VelviNor.Logix.coreTeams.api.event.TeamJoinEvent;
import VelviNor.Logix.coreTeams.api.event.TeamLeaderChangeEvent;
import VelviNor.Logix.coreTeams.api.event.TeamLeaveEvent;
import VelviNor.Logix.coreTeams.api.event.TeamMergeEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class TeamManager {
    /**
     * Owning plugin; supplies the config, data folder, logger and audit logger.
     */
    private final CoreTeams plugin;
    /**
     * Teams keyed by their ID; the primary record every lookup in this class starts from.
     */
    private final Map<String, TeamData> activeTeams = new HashMap<>();
    /**
     * Reverse index from player UUID to the ID of the one team that player belongs to; kept in
     * step with each team's member set.
     */
    private final Map<UUID, String> playerTeams = new HashMap<>();
    /**
     * At most one open invite per player, mapping the invited player to the team ID; a newer
     * invite overwrites the older one.
     */
    private final Map<UUID, String> pendingInvites = new HashMap<>();
    /**
     * Expiry time in epoch milliseconds for each entry of pendingInvites; always added and removed
     * together with it.
     */
    private final Map<UUID, Long> inviteExpiries = new HashMap<>();
    /**
     * UUIDs of players toggled into chat spying; only held in memory.
     */
    private final Set<UUID> chatSpies = new HashSet<>();
    /**
     * Source for RANDOM ID generation in generateNewId.
     */
    private final Random random = new Random();

    /**
     * Single worker that runs all storage calls one after another, so writes reach the backend in
     * the order they were queued.
     */
    private final ExecutorService storageExecutor;
    /**
     * Backend chosen once by initStorage from the config.
     */
    private Storage storage;

    public TeamManager(CoreTeams plugin) {
        this.plugin = plugin;
        // The thread is a daemon so a stuck storage call cannot keep the JVM alive; shutdown still
        // waits up to eight seconds for queued work.
        this.storageExecutor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "CoreTeams-Storage");
            thread.setDaemon(true);
            return thread;
        });
        initStorage();
    }

    /**
     * The database.use-sqlite flag picks the backend and defaults to true, giving teams.db in the
     * data folder; false selects teams.yml instead.
     */
    private void initStorage() {
        if (plugin.getConfig().getBoolean("database.use-sqlite", true)) {
            storage = new SQLiteStorage(new File(plugin.getDataFolder(), "teams.db"));
        } else {
            storage = new YamlStorage(new File(plugin.getDataFolder(), "teams.yml"));
        }
    }

    /**
     * Returns a copy, so callers may change the set without touching the team map.
     */
    public Set<String> getActiveTeams() {
        return new HashSet<>(activeTeams.keySet());
    }

    /**
     * Orders by display name ignoring case, with the ID as tie-breaker; two teams both shown as
     * "Red" come out in ID order, for example "2" before "5".
     */
    public List<String> getActiveTeamsSorted() {
        return activeTeams.values().stream()
                .sorted(Comparator
                        .comparing(TeamData::getDisplayName, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(TeamData::getId, String.CASE_INSENSITIVE_ORDER))
                .map(TeamData::getId)
                .toList();
    }

    /** The sorted IDs of the teams whose ID or display name contains the query; a blank query matches all. */
    public List<String> searchTeams(String query) {
        // The query is lowercased once with the root locale and every candidate is lowercased the
        // same way, so the match ignores case.
        String needle = query.toLowerCase(Locale.ROOT);
        return getActiveTeamsSorted().stream()
                .filter(id -> needle.isBlank()
                        || id.toLowerCase(Locale.ROOT).contains(needle)
                        || getTeamDisplayName(id).toLowerCase(Locale.ROOT).contains(needle))
                .toList();
    }

    /** Tab-completion values for teams: the display name, or the ID when the name has spaces. */
    public List<String> suggestTeams(String input) {
        List<String> result = new ArrayList<>();
        for (String id : getActiveTeamsSorted()) {
            String name = getTeamDisplayName(id);
            String value = name.contains(" ") ? id : name;
            // Only the candidate is lowercased, so input must already be lowercase to match a
            // value containing letters; with "wo", a team named "Wolves" matches and one named
            // "Blue Wolves" is offered by its ID if that ID starts with "wo".
            if (value.toLowerCase(Locale.ROOT).startsWith(input)) {
                result.add(value);
            }
        }
        return result;
    }

    public TeamData getTeamData(String teamId) {
        return activeTeams.get(teamId);
    }

    /**
     * Invites for an unknown team are ignored silently; otherwise the target's previous invite, if
     * any, is replaced.
     */
    public void invitePlayer(Player inviter, Player target, String teamId) {
        if (!activeTeams.containsKey(teamId)) return;
        // The configured lifetime is clamped to at least one second; a value of 0 or below becomes
        // 1.
        int seconds = Math.max(1, plugin.getConfig().getInt("invite-expiration-seconds", 60));
        // The expiry is captured in the task below and identifies this particular invite.
        long expiry = System.currentTimeMillis() + (seconds * 1000L);
        pendingInvites.put(target.getUniqueId(), teamId);
        inviteExpiries.put(target.getUniqueId(), expiry);

        UUID targetId = target.getUniqueId();
        UUID inviterId = inviter.getUniqueId();
        String targetName = target.getName();
        // Runs once the delay elapses and clears the invite only if it is still the same one.
        Runnable expire = () -> {
            Long currentExpiry = inviteExpiries.get(targetId);
            // If the player got a newer invite, its expiry differs from the captured one, or the
            // entry is already gone, so this stale task does nothing.
            if (currentExpiry == null || currentExpiry != expiry) return;
            removeInvite(targetId);
            Player expiredTarget = Bukkit.getPlayer(targetId);
            if (expiredTarget != null) {
                expiredTarget.sendMessage(Style.error("TEAMS", "Your team invite expired."));
            }
            Player sender = Bukkit.getPlayer(inviterId);
            if (sender != null) {
                sender.sendMessage(Style.info("TEAMS", "Your invite to " + targetName + " expired."));
            }
        };

        // Delay is in ticks at 20 per second, so the default 60 seconds becomes 1200 ticks; the
        // global region scheduler is tried first.
        try {
            Bukkit.getGlobalRegionScheduler().runDelayed(plugin, task -> expire.run(), seconds * 20L);
        } catch (NoSuchMethodError | NoClassDefFoundError e) {
            // On servers whose API lacks the global region scheduler, the call throws one of these
            // linkage errors and the classic Bukkit scheduler runs the same task.
            Bukkit.getScheduler().runTaskLater(plugin, expire, seconds * 20L);
        }
    }

    /**
     * Checks lazily: an invite whose team no longer exists or whose expiry has passed is removed
     * here and reported as absent, even if the scheduled expiry task has not run yet.
     */
    public boolean hasInvite(Player player) {
        UUID uuid = player.getUniqueId();
        String teamId = pendingInvites.get(uuid);
        if (teamId == null) return false;
        // A missing expiry defaults to 0, so it always counts as expired.
        if (!activeTeams.containsKey(teamId) || System.currentTimeMillis() > inviteExpiries.getOrDefault(uuid, 0L)) {
            removeInvite(uuid);
            return false;
        }
        return true;
    }

    /**
     * Goes through hasInvite first, so an expired invite yields null rather than a stale team ID.
     */
    public String getInviteTeamId(Player player) {
        return hasInvite(player) ? pendingInvites.get(player.getUniqueId()) : null;
    }

    /**
     * Only clears the invite; joining the team is done separately through joinTeam.
     */
    public void confirmInvite(Player player) {
        removeInvite(player.getUniqueId());
    }

    public void removeInvite(Player player) {
        removeInvite(player.getUniqueId());
    }

    public void removeInvite(UUID uuid) {
        pendingInvites.remove(uuid);
        inviteExpiries.remove(uuid);
    }

    /**
     * Reloads all teams from storage, replacing whatever is in memory, then rebuilds the player
     * index and refreshes every online player's tab name.
     */
    public void loadTeams() {
        // Waits for writes still queued on the storage thread so the load sees them instead of
        // older data.
        flushStorage();
        Map<String, TeamData> loaded = storage.loadTeams();
        activeTeams.clear();
        activeTeams.putAll(loaded);
        playerTeams.clear();
        // If a UUID were listed in two teams, the team iterated last would win in playerTeams.
        for (TeamData data : activeTeams.values()) {
            for (UUID member : data.getMembers()) {
                playerTeams.put(member, data.getId());
            }
            // Each loaded team gets a leader who is actually a member, or no leader if it has no
            // members.
            repairLeader(data);
        }
        for (Player online : Bukkit.getOnlinePlayers()) {
            updateTab(online);
        }
    }

    /**
     * Saves all teams in one batch on the storage thread.
     */
    public void saveTeams() {
        Map<String, TeamData> snapshot = new HashMap<>();
        // Copies are taken here on the calling thread, so later edits to live TeamData objects
        // cannot change what the storage thread writes.
        activeTeams.forEach((id, data) -> snapshot.put(id, copyTeam(data)));
        submitStorage(() -> storage.saveTeams(snapshot));
    }

    public boolean createTeam(String teamId) {
        return createTeam(teamId, teamId, null, false);
    }

    public boolean createTeam(String teamId, Player leader, boolean admin) {
        return createTeam(teamId, teamId, leader, admin);
    }

    /**
     * Returns false for a null or blank ID, an ID already in use, or a cancelled TeamCreateEvent;
     * nothing is stored or registered in those cases.
     */
    public boolean createTeam(String teamId, String displayName, Player leader, boolean admin) {
        if (teamId == null || teamId.isBlank() || activeTeams.containsKey(teamId)) return false;

        // The creation time in nanoseconds becomes the gradient seed used for the team's default
        // prefix colors.
        TeamData data = new TeamData(teamId, leader == null ? null : leader.getUniqueId(), System.nanoTime());
        data.setDisplayName(displayName == null || displayName.isBlank() ? teamId : displayName);
        data.setAdmin(admin);
        // A cap of -1 means the team follows the configured max-team-members value; see
        // getEffectiveTeamCap.
        data.setMaxMembers(-1);
        if (leader != null) data.addMember(leader.getUniqueId());

        // Listeners see the fully built team, including its leader as a member, before it becomes
        // visible in activeTeams.
        TeamCreateEvent event = new TeamCreateEvent(data);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;

        // The voice group is created before the team is stored, so the saved snapshot already
        // carries its voice group ID.
        if (plugin.getConfig().getBoolean("voice.auto-create", true)) {
            createVoiceGroup(data);
        }

        activeTeams.put(teamId, data);
        if (leader != null) playerTeams.put(leader.getUniqueId(), teamId);
        // The team row is saved before the leader's membership row within one queued task.
        submitStorage(() -> {
            storage.saveTeam(copyTeam(data));
            if (leader != null) storage.addMember(teamId, leader.getUniqueId());
        });
        syncScoreboardTeam(teamId);
        if (leader != null) {
            attachVoice(leader, data, null);
            updateTab(leader);
        }
        audit(leader == null ? "SYSTEM" : leader.getName(), "TEAM_CREATE", "TEAM", teamId, data.getDisplayName(), "", data.getDisplayName());
        return true;
    }

    public boolean joinTeam(Player player, String teamId) {
        return joinTeam(player, teamId, null);
    }

    /**
     * voiceConnection is passed through to the voice handler unchanged and may be null.
     */
    public boolean joinTeam(Player player, String teamId, Object voiceConnection) {
        TeamData data = activeTeams.get(teamId);
        if (data == null) return false;
        String previousId = playerTeams.get(player.getUniqueId());
        // Rejoining one's own team sends no events and changes no data; it only reattaches voice
        // and refreshes the tab name.
        if (teamId.equals(previousId)) {
            attachVoice(player, data, voiceConnection);
            updateTab(player);
            return true;
        }
        // Checked before any event, so a full team rejects the player without notifying listeners.
        if (!canJoin(data, player.getUniqueId())) return false;

        // Both the join event and, when switching teams, the leave event must pass before any
        // state changes; a cancelled leave aborts the whole join.
        TeamJoinEvent joinEvent = new TeamJoinEvent(data, player);
        Bukkit.getPluginManager().callEvent(joinEvent);
        if (joinEvent.isCancelled()) return false;
        TeamData previousData = previousId == null ? null : activeTeams.get(previousId);
        if (previousData != null) {
            TeamLeaveEvent leaveEvent = new TeamLeaveEvent(previousData, player);
            Bukkit.getPluginManager().callEvent(leaveEvent);
            if (leaveEvent.isCancelled()) return false;
        }

        // Leaving the previous team may disband it when this player was its last member.
        if (previousData != null) removeMemberInternal(previousData, player.getUniqueId(), true);
        data.addMember(player.getUniqueId());
        playerTeams.put(player.getUniqueId(), teamId);
        // A team left without a leader, such as one created with no leader, takes the first player
        // who joins as leader.
        if (data.getLeader() == null) data.setLeader(player.getUniqueId());
        // Snapshot taken after the membership change so storage receives the new member list.
        TeamData snapshot = copyTeam(data);
        submitStorage(() -> {
            storage.addMember(teamId, player.getUniqueId());
            storage.saveTeam(snapshot);
        });
        attachVoice(player, data, voiceConnection);
        syncScoreboardTeam(teamId);
        updateTab(player);
        audit(player.getName(), "TEAM_JOIN", "TEAM", teamId, player.getName(), previousId, teamId);
        return true;
    }

    /**
     * Returns false when the player has no team or a listener cancels the TeamLeaveEvent.
     */
    public boolean leaveTeam(Player player) {
        String teamId = playerTeams.get(player.getUniqueId());
        TeamData data = teamId == null ? null : activeTeams.get(teamId);
        if (data == null) return false;
        TeamLeaveEvent event = new TeamLeaveEvent(data, player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        removeMemberInternal(data, player.getUniqueId(), true);
        VoiceHandler.removePlayerFromGroup(player);
        updateTab(player);
        audit(player.getName(), "TEAM_LEAVE", "TEAM", teamId, player.getName(), teamId, "");
        return true;
    }

    /**
     * Removes a player who may be offline; no event is fired, and source and actor only go to the
     * audit entry.
     */
    public boolean removeMember(UUID uuid, String source, String actor) {
        String teamId = playerTeams.get(uuid);
        TeamData data = teamId == null ? null : activeTeams.get(teamId);
        if (data == null) return false;
        removeMemberInternal(data, uuid, true);
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            VoiceHandler.removePlayerFromGroup(player);
            updateTab(player);
        }
        audit(actor, "TEAM_REMOVE_MEMBER", source, teamId, playerName(uuid), teamId, "");
        return true;
    }

    /**
     * Shared removal step for leave, kick and team switching; with disbandEmpty set, removing the
     * last member disbands the team instead of saving it.
     */
    private void removeMemberInternal(TeamData data, UUID uuid, boolean disbandEmpty) {
        String teamId = data.getId();
        // Decided before removal, because the leader check is against the member being removed.
        boolean leaving = uuid.equals(data.getLeader());
        data.removeMember(uuid);
        // The two-argument remove only drops the mapping if it still points at this team, so a
        // player already mapped to another team keeps that entry.
        playerTeams.remove(uuid, teamId);
        submitStorage(() -> storage.removeMember(teamId, uuid));

        // Disbanding returns early, so no leader promotion or save happens for an emptied team.
        if (data.getMemberCount() == 0 && disbandEmpty) {
            disbandTeam(teamId);
            return;
        }
        // The departing leader is replaced by the first remaining member; the
        // TeamLeaderChangeEvent is fired and the new leader is set afterwards.
        if (leaving) {
            UUID replacement = data.getFirstMemberExcluding(uuid);
            UUID previous = data.getLeader();
            TeamLeaderChangeEvent event = new TeamLeaderChangeEvent(data, previous, replacement);
            Bukkit.getPluginManager().callEvent(event);
            data.setLeader(replacement);
            audit("SYSTEM", "LEADER_AUTO_PROMOTE", "TEAM", teamId, playerName(replacement), playerName(previous), playerName(replacement));
        }
        // Saved after promotion so storage sees the new leader as well as the new member list.
        TeamData snapshot = copyTeam(data);
        submitStorage(() -> storage.saveTeam(snapshot));
        syncScoreboardTeam(teamId);
        updateAllMembers(teamId);
    }

    public boolean canJoin(String teamId, UUID uuid) {
        TeamData data = activeTeams.get(teamId);
        return data != null && canJoin(data, uuid);
    }

    /**
     * Existing members always pass, so a team over its cap still lets its own members rejoin.
     */
    private boolean canJoin(TeamData data, UUID uuid) {
        if (data.hasMember(uuid)) return true;
        int cap = getEffectiveTeamCap(data.getId());
        // A cap of 0 means the team has no member limit.
        return cap == 0 || data.getMemberCount() < cap;
    }

    /**
     * Returns -1 for an unknown team; otherwise a cap that is never negative.
     */
    public int getEffectiveTeamCap(String teamId) {
        TeamData data = activeTeams.get(teamId);
        if (data == null) return -1;
        int cap = data.getMaxMembers();
        // A stored -1 falls back to the config value, default 5; any other negative value clamps
        // to 0, which canJoin treats as unlimited, so a stored -3 means no limit.
        return cap == -1 ? Math.max(0, plugin.getConfig().getInt("max-team-members", 5)) : Math.max(0, cap);
    }

    /**
     * Returns a copy in the team's member order, or an immutable empty set for an unknown team.
     */
    public Set<UUID> getMemberUUIDs(String teamId) {
        TeamData data = activeTeams.get(teamId);
        return data == null ? Set.of() : new LinkedHashSet<>(data.getMembers());
    }

    /**
     * Keeps only members who resolve to an online Player, in member order; the result is built
     * fresh on each call.
     */
    public Set<Player> getOnlineMembers(String teamId) {
        TeamData data = activeTeams.get(teamId);
        if (data == null) return Set.of();
        return data.getMembers().stream()
                .map(Bukkit::getPlayer)
                .filter(Objects::nonNull)
                .filter(OfflinePlayer::isOnline)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public Set<Player> getTeamMembers(String teamId) {
        return getOnlineMembers(teamId);
    }

    public int getTotalMemberCount(String teamId) {
        TeamData data = activeTeams.get(teamId);
        return data == null ? 0 : data.getMemberCount();
    }

    public int getOnlineMemberCount(String teamId) {
        return getOnlineMembers(teamId).size();
    }

    public boolean hasTeam(Player player) {
        return playerTeams.containsKey(player.getUniqueId());
    }

    public boolean hasTeam(UUID uuid) {
        return playerTeams.containsKey(uuid);
    }

    public String getTeamId(Player player) {
        return playerTeams.get(player.getUniqueId());
    }

    public String getTeamId(UUID uuid) {
        return playerTeams.get(uuid);
    }

    /**
     * Removing the team from activeTeams first makes a second call for the same ID return at the
     * null check.
     */
    public void disbandTeam(String teamId) {
        TeamData data = activeTeams.remove(teamId);
        if (data == null) return;
        // The disband event is only a notification here; the team is already gone from the map
        // when it fires.
        Bukkit.getPluginManager().callEvent(new TeamDisbandEvent(data));
        if (data.getVoiceGroupId() != null) VoiceHandler.removeGroup(data.getVoiceGroupId());
        // Iterates over a copy of the members because updateTab and the voice handler run inside
        // the loop.
        for (UUID member : new ArrayList<>(data.getMembers())) {
            playerTeams.remove(member, teamId);
            Player player = Bukkit.getPlayer(member);
            if (player != null) {
                VoiceHandler.removePlayerFromGroup(player);
                updateTab(player);
            }
        }
        // Invites that point at the disbanded team are dropped along with their expiry entries, so
        // nobody can accept them later.
        pendingInvites.entrySet().removeIf(entry -> {
            if (teamId.equals(entry.getValue())) {
                inviteExpiries.remove(entry.getKey());
                return true;
            }
            return false;
        });
        removeScoreboardTeam(teamId);
        submitStorage(() -> storage.deleteTeam(teamId));
        audit("SYSTEM", "TEAM_DISBAND", "TEAM", teamId, data.getDisplayName(), data.getDisplayName(), "");
    }

    /**
     * Removes every team at once; each team's voice group, disband event and scoreboard team is
     * handled before the maps are cleared.
     */
    public void resetTeams() {
        // Copies are taken first so the events receive team data that the clears below leave
        // intact.
        List<TeamData> previous = activeTeams.values().stream().map(this::copyTeam).toList();
        for (TeamData data : previous) {
            if (data.getVoiceGroupId() != null) VoiceHandler.removeGroup(data.getVoiceGroupId());
            Bukkit.getPluginManager().callEvent(new TeamDisbandEvent(data));
            removeScoreboardTeam(data.getId());
        }
        activeTeams.clear();
        playerTeams.clear();
        pendingInvites.clear();
        inviteExpiries.clear();
        for (Player player : Bukkit.getOnlinePlayers()) {
            VoiceHandler.removePlayerFromGroup(player);
            updateTab(player);
        }
        // The backend is wiped on the storage thread after any writes queued before it.
        submitStorage(storage::clearAll);
        audit("SYSTEM", "TEAMS_RESET", "ADMIN", "", "all teams", String.valueOf(previous.size()), "0");
    }

    /**
     * Returns null when no free ID is found within the search limits.
     */
    public String generateNewId() {
        String mode = plugin.getConfig().getString("generation-mode", "RANDOM").toUpperCase(Locale.ROOT);
        int minimumDigits = Math.max(1, plugin.getConfig().getInt("visuals.id-minimum-digits", 1));
        // Zero-pads to the configured minimum width; with visuals.id-minimum-digits at 3, the
        // number 7 becomes "007".
        String format = "%0" + minimumDigits + "d";
        if ("SEQUENTIAL".equals(mode)) {
            // SEQUENTIAL mode returns the lowest free number from 1 to 9999, so with "1" and "2"
            // taken it returns "3".
            for (int i = 1; i <= 9999; i++) {
                String id = String.format(format, i);
                if (!activeTeams.containsKey(id)) return id;
            }
            return null;
        }
        // RANDOM mode draws from 1 to 999 and gives up after 3000 draws, so it can return null
        // while some numbers are still free.
        for (int attempt = 0; attempt < 3000; attempt++) {
            String id = String.format(format, random.nextInt(999) + 1);
            if (!activeTeams.containsKey(id)) return id;
        }
        return null;
    }

    /**
     * Builds the bracketed tag shown before or after player names; an unknown team yields an empty
     * component.
     */
    public Component getTeamPrefix(String teamId) {
        TeamData data = activeTeams.get(teamId);
        if (data == null) return Component.empty();
        String id = serializeTeamDisplayName(teamId);
        String raw;
        // A custom team color takes precedence over both the admin gradient and the seed gradient.
        if (data.getTeamColor() != null && !data.getTeamColor().isBlank()) {
            String color = data.getTeamColor().trim();
            // A plain color such as "red" or "#ff8800" colors the whole "[name]" component
            // directly, with no MiniMessage parsing.
            TextColor textColor = parseColor(color);
            if (textColor != null) {
                return Component.text("[").append(getTeamDisplayComponent(teamId)).append(Component.text("]")).color(textColor);
            }
            // Otherwise the color is treated as MiniMessage; a %id% placeholder puts the name
            // inside the template exactly where the user placed it.
            if (color.contains("%id%")) {
                raw = color.replace("%id%", id) + "<reset>";
            } else if (color.toLowerCase(Locale.ROOT).contains("<gradient")) {
                raw = color + "[" + id + "]</gradient><reset>";
            } else {
                raw = color + "[" + id + "]<reset>";
            }
        } else if (data.isAdmin()) {
            // Admin teams with no custom color use the shared admin gradient.
            raw = GradientUtils.getAdminGradient("[" + id + "]") + "<reset>";
        } else {
            // All other teams get a gradient derived from their seed, so each keeps a stable color
            // until the seed changes.
            raw = GradientUtils.generateGradientTag(data.getGradientSeed()) + "[" + id + "]</gradient><reset>";
        }
        try {
            return MiniMessage.miniMessage().deserialize(raw);
        } catch (RuntimeException ignored) {
            return Component.text("[").append(Component.text(getTeamDisplayName(teamId))).append(Component.text("]"));
        }
    }

    /**
     * Resolves a user-typed team reference: exact ID first, then an ID ignoring case, then a
     * display name compared as plain text ignoring case.
     */
    public String resolveTeamId(String input) {
        if (input == null || input.isBlank()) return null;
        if (activeTeams.containsKey(input)) return input;
        // Markup is stripped before comparing, so typing "Wolves" finds a team whose display name
        // is "<red>Wolves".
        String normalizedInput = normalizeTeamName(input);
        for (TeamData data : activeTeams.values()) {
            if (data.getId().equalsIgnoreCase(input)
                    || normalizeTeamName(data.getDisplayName()).equalsIgnoreCase(normalizedInput)) {
                return data.getId();
            }
        }
        return null;
    }

    public String getTeamDisplayName(String teamId) {
        TeamData data = activeTeams.get(teamId);
        return data == null ? teamId : data.getDisplayName();
    }

    /**
     * Blank or null names are ignored, so a team always keeps a non-empty display name.
     */
    public void setTeamDisplayName(String teamId, String displayName) {
        TeamData data = activeTeams.get(teamId);
        if (data == null || displayName == null || displayName.isBlank()) return;
        String previous = data.getDisplayName();
        data.setDisplayName(displayName);
        saveTeamAsync(data);
        updateAllMembers(teamId);
        audit("SYSTEM", "TEAM_DISPLAY_NAME", "TEAM", teamId, displayName, previous, displayName);
    }

    /**
     * Display names may contain MiniMessage markup; text that fails to parse is shown literally.
     */
    public Component getTeamDisplayComponent(String teamId) {
        String displayName = getTeamDisplayName(teamId);
        try {
            return MiniMessage.miniMessage().deserialize(displayName);
        } catch (RuntimeException ignored) {
            return Component.text(displayName);
        }
    }

    /**
     * Round-trips the display name through MiniMessage so it can be embedded inside the prefix
     * markup built in getTeamPrefix.
     */
    public String serializeTeamDisplayName(String teamId) {
        try {
            return MiniMessage.miniMessage().serialize(getTeamDisplayComponent(teamId));
        } catch (RuntimeException ignored) {
            return getTeamDisplayName(teamId);
        }
    }

    /**
     * Accepts hex with or without "#", in three- or six-digit form, or a named color ignoring
     * case, underscores and hyphens; returns null otherwise.
     */
    public TextColor parseColor(String input) {
        if (input == null || input.isBlank()) return null;
        String color = input.trim().toLowerCase(Locale.ROOT);
        // The "#" is only added for the hex checks; named-color matching below uses the text
        // without it.
        String hex = color.startsWith("#") ? color : "#" + color;
        // Three-digit shorthand doubles each digit, so "f0a" becomes "#ff00aa".
        if (hex.matches("#[0-9a-f]{3}")) {
            char r = hex.charAt(1);
            char g = hex.charAt(2);
            char b = hex.charAt(3);
            hex = "#" + r + r + g + g + b + b;
        }
        if (hex.matches("#[0-9a-f]{6}")) return TextColor.fromHexString(hex);

        // Hyphens and underscores are removed from the input and underscores from each name, so
        // "dark-blue" and "Dark_Blue" both match the color whose name is dark_blue.
        String normalized = color.replace("_", "").replace("-", "");
        for (NamedTextColor namedColor : NamedTextColor.NAMES.values()) {
            if (namedColor.toString().toLowerCase(Locale.ROOT).replace("_", "").equals(normalized)) {
                return namedColor;
            }
        }
        return null;
    }

    /**
     * Converts MiniMessage markup to trimmed plain text; blank or null input gives an empty
     * string, and unparsable text is only trimmed.
     */
    private String normalizeTeamName(String value) {
        if (value == null || value.isBlank()) return "";
        try {
            return PlainTextComponentSerializer.plainText()
                    .serialize(MiniMessage.miniMessage().deserialize(value))
                    .trim();
        } catch (RuntimeException ignored) {
            return value.trim();
        }
    }

    public long getTeamSeed(String teamId) {
        TeamData data = activeTeams.get(teamId);
        return data == null ? 0L : data.getGradientSeed();
    }

    public UUID getTeamLeader(String teamId) {
        TeamData data = activeTeams.get(teamId);
        return data == null ? null : data.getLeader();
    }

    public String getLeaderName(String teamId) {
        return playerName(getTeamLeader(teamId));
    }

    /**
     * Only a current member can be made leader; naming the existing leader returns true without
     * firing an event.
     */
    public boolean setTeamLeader(String teamId, UUID newLeader) {
        TeamData data = activeTeams.get(teamId);
        if (data == null || newLeader == null || !data.hasMember(newLeader)) return false;
        UUID previous = data.getLeader();
        if (newLeader.equals(previous)) return true;
        TeamLeaderChangeEvent event = new TeamLeaderChangeEvent(data, previous, newLeader);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        data.setLeader(newLeader);
        saveTeamAsync(data);
        updateAllMembers(teamId);
        audit("SYSTEM", "LEADER_CHANGE", "TEAM", teamId, playerName(newLeader), playerName(previous), playerName(newLeader));
        return true;
    }

    /**
     * The cap is stored as given; -1 defers to the config and 0 means unlimited, as interpreted by
     * getEffectiveTeamCap.
     */
    public void setTeamCap(String teamId, int cap) {
        TeamData data = activeTeams.get(teamId);
        if (data == null) return;
        int previous = data.getMaxMembers();
        data.setMaxMembers(cap);
        saveTeamAsync(data);
        audit("SYSTEM", "TEAM_CAP", "TEAM", teamId, data.getDisplayName(), String.valueOf(previous), String.valueOf(data.getMaxMembers()));
    }

    public void setTeamSeed(String teamId, long seed) {
        TeamData data = activeTeams.get(teamId);
        if (data == null) return;
        data.setSeed(seed);
        saveTeamAsync(data);
        updateAllMembers(teamId);
    }

    public void setTeamColor(String teamId, String color) {
        TeamData data = activeTeams.get(teamId);
        if (data == null) return;
        String previous = data.getTeamColor();
        data.setTeamColor(color);
        saveTeamAsync(data);
        updateAllMembers(teamId);
        audit("SYSTEM", "TEAM_COLOR", "TEAM", teamId, data.getDisplayName(), previous, color);
    }

    public void setVoiceGroupId(String teamId, UUID uuid) {
        TeamData data = activeTeams.get(teamId);
        if (data == null) return;
        data.setVoiceGroupId(uuid);
        saveTeamAsync(data);
    }

    public boolean isTeamAdmin(String teamId) {
        TeamData data = activeTeams.get(teamId);
        return data != null && data.isAdmin();
    }

    public boolean isTeamAdmin(Player player) {
        return isTeamAdmin(getTeamId(player));
    }

    public void setTeamAdmin(String teamId, boolean admin) {
        TeamData data = activeTeams.get(teamId);
        if (data == null) return;
        data.setAdmin(admin);
        saveTeamAsync(data);
        updateAllMembers(teamId);
    }

    public void updateAllMembers(String teamId) {
        for (Player player : getOnlineMembers(teamId)) updateTab(player);
    }

    public void broadcastToAll(Component message) {
        for (Player player : Bukkit.getOnlinePlayers()) player.sendMessage(message);
    }

    /**
     * When visuals.prefix-enabled is unset, visuals.prefix-mode decides, defaulting to true.
     */
    public boolean isGlobalPrefixEnabled() {
        return plugin.getConfig().getBoolean("visuals.prefix-enabled", plugin.getConfig().getBoolean("visuals.prefix-mode", true));
    }

    /**
     * When visuals.suffix-enabled is unset it defaults to the inverse of visuals.prefix-mode, so
     * with no settings the prefix shows and the suffix does not.
     */
    public boolean isGlobalSuffixEnabled() {
        return plugin.getConfig().getBoolean("visuals.suffix-enabled", !plugin.getConfig().getBoolean("visuals.prefix-mode", true));
    }

    /**
     * Per-player opt-outs are UUID strings kept in config lists, checked only when the global
     * switch is on.
     */
    public boolean isPrefixEnabled(Player player) {
        return isGlobalPrefixEnabled() && !plugin.getConfig().getStringList("disabled-prefixes").contains(player.getUniqueId().toString());
    }

    public boolean isSuffixEnabled(Player player) {
        return isGlobalSuffixEnabled() && !plugin.getConfig().getStringList("disabled-suffixes").contains(player.getUniqueId().toString());
    }

    public void setPrefixEnabled(Player player, boolean enabled) {
        setPlayerVisualToggle("disabled-prefixes", player, enabled);
    }

    public void setSuffixEnabled(Player player, boolean enabled) {
        setPlayerVisualToggle("disabled-suffixes", player, enabled);
    }

    /**
     * enabled removes the UUID from the opt-out list; disabled adds it once, so repeated toggles
     * leave no duplicates.
     */
    private void setPlayerVisualToggle(String key, Player player, boolean enabled) {
        List<String> disabled = new ArrayList<>(plugin.getConfig().getStringList(key));
        String uuid = player.getUniqueId().toString();
        if (enabled) {
            disabled.remove(uuid);
        } else {
            if (!disabled.contains(uuid)) disabled.add(uuid);
        }
        // The config file is written on every toggle so the choice survives restarts.
        plugin.getConfig().set(key, disabled);
        plugin.saveConfig();
        updateTab(player);
    }

    public void setGlobalPrefixEnabled(boolean enabled) {
        plugin.getConfig().set("visuals.prefix-enabled", enabled);
        plugin.saveConfig();
        Bukkit.getOnlinePlayers().forEach(this::updateTab);
    }

    public void setGlobalSuffixEnabled(boolean enabled) {
        plugin.getConfig().set("visuals.suffix-enabled", enabled);
        plugin.saveConfig();
        Bukkit.getOnlinePlayers().forEach(this::updateTab);
    }

    /**
     * Recomputes one player's list name and scoreboard membership from their current team and
     * visual settings.
     */
    public void updateTab(Player player) {
        // Spectators are shown struck through with no team tag, whether or not they have a team.
        if (player.getGameMode() == GameMode.SPECTATOR) {
            player.playerListName(Component.text(player.getName()).decorate(TextDecoration.STRIKETHROUGH));
            TabHook.resetPlayer(player);
            return;
        }
        // Players without a team lose any custom list name and leave whichever ct_ scoreboard team
        // they were on.
        if (!hasTeam(player)) {
            player.playerListName(null);
            TabHook.resetPlayer(player);
            removePlayerFromCoreScoreboardTeam(player);
            return;
        }
        String teamId = getTeamId(player);
        syncScoreboardTeam(teamId);
        Component teamPrefix = getTeamPrefix(teamId);
        // The same tag serves as prefix or suffix with a space on the inner side; with only the
        // prefix on, the result reads "[Wolves] Steve".
        Component prefix = isPrefixEnabled(player) ? teamPrefix.append(Component.space()) : null;
        Component suffix = isSuffixEnabled(player) ? Component.space().append(teamPrefix) : null;
        // When the TAB plugin is installed it owns the list display, so the vanilla list name is
        // cleared and the tag is handed to TabHook.
        if (Bukkit.getPluginManager().getPlugin("TAB") != null) {
            player.playerListName(null);
            TabHook.updatePlayer(player, prefix, suffix);
            return;
        }
        // Without TAB, the name is white between the optional prefix and suffix.
        Component playerName = Component.text(player.getName()).color(NamedTextColor.WHITE);
        if (prefix != null) playerName = prefix.append(playerName);
        if (suffix != null) playerName = playerName.append(suffix);
        player.playerListName(playerName);
    }

    public Set<UUID> getChatSpies() {
        return Set.copyOf(chatSpies);
    }

    public boolean isSpying(Player player) {
        return chatSpies.contains(player.getUniqueId());
    }

    /**
     * Returns the new state: true when the player was just added, false when an existing entry was
     * removed.
     */
    public boolean toggleSpy(Player player) {
        if (chatSpies.add(player.getUniqueId())) return true;
        chatSpies.remove(player.getUniqueId());
        return false;
    }

    /**
     * Moves a team to a new ID by building a new TeamData with the same settings and members;
     * fails if the new ID is blank or taken.
     */
    public boolean renameTeam(String oldId, String newId) {
        TeamData old = activeTeams.get(oldId);
        if (old == null || newId == null || newId.isBlank() || activeTeams.containsKey(newId)) return false;
        TeamData replacement = new TeamData(newId, old.getLeader(), old.getGradientSeed());
        // A display name that simply mirrored the old ID follows the rename, so team "3" shown as
        // "3" becomes "7" shown as "7", while a custom name is kept.
        replacement.setDisplayName(old.getDisplayName().equals(oldId) ? newId : old.getDisplayName());
        replacement.setAdmin(old.isAdmin());
        replacement.setMaxMembers(old.getMaxMembers());
        replacement.setTeamColor(old.getTeamColor());
        replacement.setVoiceGroupId(old.getVoiceGroupId());
        // Members are copied in their existing order, so the first-member rule for leader
        // promotion stays the same.
        old.getMembers().forEach(replacement::addMember);
        activeTeams.remove(oldId);
        activeTeams.put(newId, replacement);
        // Open invites are repointed to the new ID so they remain acceptable.
        pendingInvites.replaceAll((invitee, teamId) -> oldId.equals(teamId) ? newId : teamId);
        for (UUID member : replacement.getMembers()) playerTeams.put(member, newId);
        removeScoreboardTeam(oldId);
        syncScoreboardTeam(newId);
        TeamData snapshot = copyTeam(replacement);
        // The old row is deleted before the new one is saved, and membership rows are re-added
        // under the new ID, all in one queued task.
        submitStorage(() -> {
            storage.deleteTeam(oldId);
            storage.saveTeam(snapshot);
            for (UUID member : snapshot.getMembers()) storage.addMember(newId, member);
        });
        updateAllMembers(newId);
        audit("SYSTEM", "TEAM_RENAME_ID", "ADMIN", newId, replacement.getDisplayName(), oldId, newId);
        return true;
    }

    /**
     * Moves every member of the source team into the target and deletes the source; no disband or
     * join events are fired for it.
     */
    public boolean mergeTeams(String targetId, String sourceId) {
        TeamData target = activeTeams.get(targetId);
        TeamData source = activeTeams.get(sourceId);
        if (target == null || source == null || targetId.equals(sourceId)) return false;
        int cap = getEffectiveTeamCap(targetId);
        // A positive cap must hold the combined size: with a cap of 5, merging 3 members into 3 is
        // rejected as 6 exceeds 5, while cap 0 allows any size.
        if (cap > 0 && target.getMemberCount() + source.getMemberCount() > cap) return false;
        TeamMergeEvent event = new TeamMergeEvent(target, source);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;

        // The member list is copied because source is changed inside the loop and the same list is
        // reused for the storage task.
        List<UUID> moving = new ArrayList<>(source.getMembers());
        for (UUID uuid : moving) {
            source.removeMember(uuid);
            target.addMember(uuid);
            playerTeams.put(uuid, targetId);
            Player online = Bukkit.getPlayer(uuid);
            if (online != null) attachVoice(online, target, null);
        }
        // The target keeps its leader; only a leaderless target takes its first member.
        if (target.getLeader() == null && !target.getMembers().isEmpty()) {
            target.setLeader(target.getMembers().iterator().next());
        }
        // The source is dropped from the map only after all members are moved and mapped to the
        // target.
        activeTeams.remove(sourceId);
        pendingInvites.replaceAll((invitee, teamId) -> sourceId.equals(teamId) ? targetId : teamId);
        if (source.getVoiceGroupId() != null) VoiceHandler.removeGroup(source.getVoiceGroupId());
        removeScoreboardTeam(sourceId);
        syncScoreboardTeam(targetId);
        TeamData snapshot = copyTeam(target);
        // The source is deleted in storage before the target snapshot and the moved memberships
        // are written.
        submitStorage(() -> {
            storage.deleteTeam(sourceId);
            storage.saveTeam(snapshot);
            for (UUID uuid : moving) storage.addMember(targetId, uuid);
        });
        updateAllMembers(targetId);
        audit("SYSTEM", "TEAM_MERGE", "ADMIN", targetId, source.getDisplayName(), sourceId, targetId);
        return true;
    }

    /**
     * Makes sure each team has a live voice group and that its online members are in it; does
     * nothing when voice is off or unavailable.
     */
    public void repairVoiceGroups() {
        if (!plugin.getConfig().getBoolean("voice.auto-create", true) || !VoiceHandler.isAvailable()) return;
        for (TeamData data : activeTeams.values()) {
            if (data.getVoiceGroupId() == null || !VoiceHandler.groupExists(data.getVoiceGroupId())) {
                createVoiceGroup(data);
                saveTeamAsync(data);
            }
            for (Player member : getOnlineMembers(data.getId())) attachVoice(member, data, null);
        }
    }

    /**
     * The group is named "Team-" plus the plain-text display name, or the ID if that is blank,
     * with a random 16-hex-character string as second argument.
     */
    private void createVoiceGroup(TeamData data) {
        if (!VoiceHandler.isAvailable()) return;
        String displayName = normalizeTeamName(data.getDisplayName());
        if (displayName.isBlank()) displayName = data.getId();
        Object group = VoiceHandler.createGroup("Team-" + displayName, UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        UUID id = VoiceHandler.getGroupId(group);
        if (id != null) data.setVoiceGroupId(id);
    }

    /**
     * Recreates a missing or stale voice group before adding the player, saving the new group ID
     * when one is created.
     */
    private void attachVoice(Player player, TeamData data, Object connection) {
        if (!plugin.getConfig().getBoolean("voice.auto-create", true) || !VoiceHandler.isAvailable()) return;
        // Both a missing ID and an ID the voice handler no longer knows lead to a new group.
        if (data.getVoiceGroupId() == null || !VoiceHandler.groupExists(data.getVoiceGroupId())) {
            createVoiceGroup(data);
            saveTeamAsync(data);
        }
        if (data.getVoiceGroupId() != null) VoiceHandler.addPlayerToGroup(player, connection, data.getVoiceGroupId());
    }

    /**
     * Keeps the leader only if still a member; otherwise picks the first member, or null for an
     * empty team, and saves the change.
     */
    private void repairLeader(TeamData data) {
        UUID leader = data.getLeader();
        if (leader != null && data.hasMember(leader)) return;
        UUID replacement = data.getMembers().isEmpty() ? null : data.getMembers().iterator().next();
        data.setLeader(replacement);
        saveTeamAsync(data);
    }

    /**
     * Returns null when no scoreboard manager is available, which every scoreboard helper below
     * treats as nothing to do.
     */
    private Scoreboard mainScoreboard() {
        return Bukkit.getScoreboardManager() == null ? null : Bukkit.getScoreboardManager().getMainScoreboard();
    }

    /**
     * Scoreboard team names are limited to 16 characters here and always start with ct_.
     */
    private String scoreboardName(String teamId) {
        // Characters other than letters, digits, underscore and hyphen become underscores, so "red
        // team" becomes "ct_red_team".
        String safe = teamId.replaceAll("[^A-Za-z0-9_-]", "_");
        String value = "ct_" + safe;
        if (value.length() <= 16) return value;
        // Long ids are shortened to 16 characters and kept distinct with a hash suffix.
        String hash = Integer.toUnsignedString(teamId.hashCode(), 36);
        // The ID's hash in base 36 is cut to at most 5 characters to leave room for the ID itself.
        if (hash.length() > 5) hash = hash.substring(0, 5);
        // With a 5-character hash, 7 characters of the ID remain: 3 for "ct_", 7, 1 for "_" and 5
        // make exactly 16.
        int available = Math.max(1, 16 - 4 - hash.length());
        return "ct_" + safe.substring(0, Math.min(available, safe.length())) + "_" + hash;
    }

    /**
     * Prefix and suffix are cleared on every lookup because the visible tag comes from the list
     * name or TabHook, not the scoreboard team.
     */
    private Team getOrCreateScoreboardTeam(String teamId) {
        Scoreboard scoreboard = mainScoreboard();
        if (scoreboard == null) return null;
        String name = scoreboardName(teamId);
        Team team = scoreboard.getTeam(name);
        if (team == null) team = scoreboard.registerNewTeam(name);
        team.prefix(Component.empty());
        team.suffix(Component.empty());
        return team;
    }

    /**
     * Rebuilds the entry list from scratch so it holds exactly the team's online members by name;
     * offline members drop out.
     */
    private void syncScoreboardTeam(String teamId) {
        Team team = getOrCreateScoreboardTeam(teamId);
        if (team == null) return;
        // Iterates over a copy because removing entries changes the team's own entry set.
        for (String entry : new HashSet<>(team.getEntries())) team.removeEntry(entry);
        for (Player player : getOnlineMembers(teamId)) team.addEntry(player.getName());
    }

    /**
     * Unregistering by the derived name also clears all entries on that scoreboard team.
     */
    private void removeScoreboardTeam(String teamId) {
        Scoreboard scoreboard = mainScoreboard();
        if (scoreboard == null) return;
        Team team = scoreboard.getTeam(scoreboardName(teamId));
        if (team != null) team.unregister();
    }

    private void removePlayerFromCoreScoreboardTeam(Player player) {
        Scoreboard scoreboard = mainScoreboard();
        if (scoreboard == null) return;
        Team team = scoreboard.getEntryTeam(player.getName());
        // Only ct_ teams are touched, so scoreboard teams from other plugins keep their entries.
        if (team != null && team.getName().startsWith("ct_")) team.removeEntry(player.getName());
    }

    /**
     * Queues a save of a copy taken now, so the written state matches this moment even if the live
     * object changes before the write runs.
     */
    private void saveTeamAsync(TeamData data) {
        TeamData snapshot = copyTeam(data);
        submitStorage(() -> storage.saveTeam(snapshot));
    }

    /**
     * Builds a separate TeamData with the same settings and member order for use on the storage
     * thread.
     */
    private TeamData copyTeam(TeamData source) {
        TeamData copy = new TeamData(source.getId(), source.getLeader(), source.getGradientSeed());
        copy.setDisplayName(source.getDisplayName());
        copy.setAdmin(source.isAdmin());
        copy.setMaxMembers(source.getMaxMembers());
        copy.setVoiceGroupId(source.getVoiceGroupId());
        copy.setTeamColor(source.getTeamColor());
        source.getMembers().forEach(copy::addMember);
        return copy;
    }

    /**
     * Any runtime failure of a storage task is logged as severe and dropped; it never reaches the
     * caller, and later tasks still run.
     */
    private void submitStorage(Runnable task) {
        storageExecutor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                plugin.getLogger().severe("Storage operation failed: " + e.getMessage());
            }
        });
    }

    /**
     * Because the executor has a single thread, completion of this empty task means every task
     * queued before it has finished.
     */
    private void flushStorage() {
        try {
            // Waits at most five seconds; a timeout, interruption or failure only logs a warning
            // and the caller carries on.
            storageExecutor.submit(() -> {
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            plugin.getLogger().warning("Timed out waiting for queued storage operations.");
        }
    }

    /**
     * Prefers the online name, then the cached offline name, then the first 8 characters of the
     * UUID; null gives "Unknown".
     */
    private String playerName(UUID uuid) {
        if (uuid == null) return "Unknown";
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) return online.getName();
        OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
        String name = offline.getName();
        return name == null ? uuid.toString().substring(0, 8) : name;
    }

    /**
     * Logging is skipped when the plugin has no audit logger.
     */
    private void audit(String actor, String action, String reason, String team, String target, String oldValue, String newValue) {
        if (plugin.getAuditLogger() != null) {
            plugin.getAuditLogger().log(actor, action, reason, team, target, oldValue, newValue);
        }
    }

    /**
     * Queues a final full save behind pending writes, then stops the executor and closes the
     * backend.
     */
    public void shutdown() {
        Map<String, TeamData> snapshot = new HashMap<>();
        activeTeams.forEach((id, data) -> snapshot.put(id, copyTeam(data)));
        submitStorage(() -> storage.saveTeams(snapshot));
        storageExecutor.shutdown();
        try {
            // Allows up to eight seconds for queued writes, then interrupts any still running.
            if (!storageExecutor.awaitTermination(8, TimeUnit.SECONDS)) {
                storageExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            storageExecutor.shutdownNow();
        }
        // Closed only after the executor has stopped or been forced to, so no queued task should
        // still be using the backend.
        storage.shutdown();
    }
}
