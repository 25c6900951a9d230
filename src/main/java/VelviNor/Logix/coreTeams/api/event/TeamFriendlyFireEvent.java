/*
 * A cancellable Bukkit event for one player damaging another on the same team. It carries the
 * TeamData, both players and a damage amount. Team, attacker and victim are fixed at construction.
 * Damage and the cancelled flag are the only values listeners can change. The static HANDLERS list
 * serves both getHandlers and getHandlerList.
 */
package VelviNor.Logix.coreTeams.api.event;

import VelviNor.Logix.coreTeams.TeamData;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class TeamFriendlyFireEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final TeamData team;
    private final Player attacker;
    private final Player victim;
    /**
     * Not final, so listeners can replace the amount given to the constructor.
     */
    private double damage;
    private boolean cancelled;

    public TeamFriendlyFireEvent(TeamData team, Player attacker, Player victim, double damage) {
        this.team = team;
        this.attacker = attacker;
        this.victim = victim;
        this.damage = damage;
    }

    public TeamData getTeam() { return team; }
    public Player getAttacker() { return attacker; }
    public Player getVictim() { return victim; }
    public double getDamage() { return damage; }
    /**
     * Takes any double with no range check, so zero or negative values are stored as given.
     */
    public void setDamage(double damage) { this.damage = damage; }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    @Override public @NotNull HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
