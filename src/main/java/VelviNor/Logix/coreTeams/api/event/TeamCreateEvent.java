/*
 * A cancellable Bukkit event that carries the TeamData of a team being created. HANDLERS is one
 * static list shared by every instance. Both getHandlers and the static getHandlerList return it,
 * because Bukkit needs both to register and call listeners.
 */
package VelviNor.Logix.coreTeams.api.event;

import VelviNor.Logix.coreTeams.TeamData;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class TeamCreateEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final TeamData team;
    /**
     * Stays false until a listener sets it. What cancelling changes is up to the code that fires
     * the event.
     */
    private boolean cancelled;

    public TeamCreateEvent(TeamData team) {
        this.team = team;
    }

    public TeamData getTeam() { return team; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
