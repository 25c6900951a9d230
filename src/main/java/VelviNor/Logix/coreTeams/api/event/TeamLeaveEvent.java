/*
 * A cancellable Bukkit event for a player leaving a team. It carries the TeamData and the leaving
 * Player, both fixed at construction. A listener can block the leave by calling
 * setCancelled(true). The static HANDLERS list is shared and returned by getHandlers and
 * getHandlerList.
 */
package VelviNor.Logix.coreTeams.api.event;

import VelviNor.Logix.coreTeams.TeamData;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class TeamLeaveEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final TeamData team;
    /**
     * Holds a Player object rather than a UUID, so the leaving player is the one supplied by
     * whoever fires the event.
     */
    private final Player player;
    private boolean cancelled;

    public TeamLeaveEvent(TeamData team, Player player) {
        this.team = team;
        this.player = player;
    }

    public TeamData getTeam() { return team; }
    public Player getPlayer() { return player; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
