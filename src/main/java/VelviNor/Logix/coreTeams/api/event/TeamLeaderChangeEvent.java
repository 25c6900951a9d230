/*
 * A cancellable Bukkit event for a leadership handover in a team. It records the TeamData and the
 * previous and new leader UUIDs, all fixed at construction. Listeners can inspect the pair and
 * veto the change through setCancelled. The static HANDLERS list is returned by both getHandlers
 * and getHandlerList.
 */
package VelviNor.Logix.coreTeams.api.event;

import VelviNor.Logix.coreTeams.TeamData;

import java.util.UUID;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class TeamLeaderChangeEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final TeamData team;
    /**
     * Both leader fields are final, so listeners can block the change but cannot redirect it to a
     * different player.
     */
    private final UUID previousLeader;
    private final UUID newLeader;
    private boolean cancelled;

    public TeamLeaderChangeEvent(TeamData team, UUID previousLeader, UUID newLeader) {
        this.team = team;
        this.previousLeader = previousLeader;
        this.newLeader = newLeader;
    }

    public TeamData getTeam() { return team; }
    public UUID getPreviousLeader() { return previousLeader; }
    public UUID getNewLeader() { return newLeader; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
