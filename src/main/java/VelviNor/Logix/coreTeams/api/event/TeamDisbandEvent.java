/*
 * A Bukkit event that carries the TeamData of a disbanded team. It does not implement Cancellable,
 * so listeners can observe the disband but cannot stop it.
 */
package VelviNor.Logix.coreTeams.api.event;

import VelviNor.Logix.coreTeams.TeamData;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class TeamDisbandEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final TeamData team;

    public TeamDisbandEvent(TeamData team) {
        this.team = team;
    }

    public TeamData getTeam() { return team; }

    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
