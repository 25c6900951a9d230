/*
 * A cancellable Bukkit event for merging one team into another. source is the team being folded in
 * and target is the team that receives it, and both are fixed at construction. A listener can stop
 * the merge through setCancelled. The static HANDLERS list is returned by getHandlers and
 * getHandlerList.
 */
package VelviNor.Logix.coreTeams.api.event;

import VelviNor.Logix.coreTeams.TeamData;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class TeamMergeEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * The order matters: the constructor takes target first and source second.
     */
    private final TeamData target;
    private final TeamData source;
    private boolean cancelled;

    public TeamMergeEvent(TeamData target, TeamData source) {
        this.target = target;
        this.source = source;
    }

    public TeamData getTarget() { return target; }
    public TeamData getSource() { return source; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
