/*
 * Applies team rules to Bukkit player events: it refreshes tab display on join and game-mode
 * change, and restores stored team membership on join. It scales or cancels damage between
 * teammates, including indirect damage traced back to a player, and lets other plugins adjust it
 * through TeamFriendlyFireEvent. When enabled in config, it removes a player from their team on
 * death. It also wraps the chat renderer to add the team component around the sender's name. All
 * team state is read from and written through the shared TeamManager, and config flags are read on
 * every event, so config changes apply without re-registering.
 */
package VelviNor.Logix.coreTeams;

import VelviNor.Logix.coreTeams.api.event.TeamEliminateEvent;
import VelviNor.Logix.coreTeams.api.event.TeamFriendlyFireEvent;

import io.papermc.paper.chat.ChatRenderer;
import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class TeamListener implements Listener {
    private final CoreTeams plugin;
    private final TeamManager teamManager;

    public TeamListener(CoreTeams plugin, TeamManager teamManager) {
        this.plugin = plugin;
        this.teamManager = teamManager;
    }

    /**
     * Membership outlives the session: a player who still has a team at login gets joinTeam re-run
     * with the stored id, after the tab refresh.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        teamManager.updateTab(p);

        if (teamManager.hasTeam(p)) {
            String id = teamManager.getTeamId(p);
            teamManager.joinTeam(p, id);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
    }

    /**
     * The update is delayed one tick because this event fires before the new game mode is applied,
     * so an immediate refresh would show the old mode.
     */
    @EventHandler
    public void onGamemodeChange(PlayerGameModeChangeEvent e) {
        runLater(() -> teamManager.updateTab(e.getPlayer()), 1L);
    }

    /**
     * HIGH priority with ignoreCancelled means hits already cancelled by earlier listeners are
     * never scaled, and later listeners see the adjusted damage.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFriendlyFire(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }

        // Self-damage, such as a player's own arrow or TNT, resolves to the victim and is left
        // untouched.
        Player attacker = resolveResponsiblePlayer(event.getDamager());
        if (attacker == null || attacker.getUniqueId().equals(victim.getUniqueId())) {
            return;
        }
        if (!teamManager.hasTeam(attacker) || !teamManager.hasTeam(victim)) {
            return;
        }

        String attackerTeam = teamManager.getTeamId(attacker);
        String victimTeam = teamManager.getTeamId(victim);
        if (!attackerTeam.equals(victimTeam)) {
            return;
        }

        // With friendly fire disabled every teammate hit is cancelled outright and no
        // TeamFriendlyFireEvent is fired.
        if (!plugin.getConfig().getBoolean("friendly-fire.enabled", true)) {
            event.setCancelled(true);
            return;
        }

        // Friendly-fire multiplier: 1.0 keeps the original damage, lower values reduce
        // it and values above 1.0 amplify it. Negative values are clamped to 0.
        double configuredMultiplier = plugin.getConfig().getDouble("friendly-fire.multiplier", 1.0D);
        double multiplier = Math.max(0.0D, configuredMultiplier);
        // Example: 6.0 damage with a multiplier of 0.5 offers 3.0 to listeners; if a listener
        // cancels or reports zero or less, the whole hit is cancelled rather than dealing zero
        // damage.
        double modifiedDamage = event.getDamage() * multiplier;
        TeamFriendlyFireEvent friendlyFireEvent = new TeamFriendlyFireEvent(
                teamManager.getTeamData(attackerTeam), attacker, victim, modifiedDamage);
        Bukkit.getPluginManager().callEvent(friendlyFireEvent);
        if (friendlyFireEvent.isCancelled() || friendlyFireEvent.getDamage() <= 0.0D) {
            event.setCancelled(true);
            return;
        }
        event.setDamage(friendlyFireEvent.getDamage());
    }

    /**
     * Maps the damaging entity to the player credited with it: direct hits, projectile shooters,
     * TNT igniters, tamed-pet owners, evoker-fang owners and lingering-cloud sources. Anything
     * else, such as a skeleton's arrow or dispenser TNT, yields null and is not treated as
     * friendly fire.
     */
    private Player resolveResponsiblePlayer(Entity damager) {
        if (damager instanceof Player player) {
            return player;
        }
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player player) {
            return player;
        }
        if (damager instanceof TNTPrimed primedTnt
                && primedTnt.getSource() instanceof Player player) {
            return player;
        }
        if (damager instanceof Tameable tameable
                && tameable.getOwner() instanceof Player player) {
            return player;
        }
        if (damager instanceof EvokerFangs fangs
                && fangs.getOwner() instanceof Player player) {
            return player;
        }
        if (damager instanceof AreaEffectCloud cloud
                && cloud.getSource() instanceof Player player) {
            return player;
        }
        return null;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        // Death elimination is off unless enabled in config.
        if (!plugin.getConfig().getBoolean("death-elimination", false)) return;
        Player p = e.getEntity();
        String teamId = teamManager.getTeamId(p);
        if (teamId == null) return;

        TeamData team = teamManager.getTeamData(teamId);
        // The display name is read before removal because the team data may no longer exist
        // afterwards.
        String teamName = teamManager.getTeamDisplayName(teamId);

        // The event is fired before removeMember, so listeners still see the player as a member of
        // the team.
        Bukkit.getPluginManager().callEvent(new TeamEliminateEvent(team, p));
        teamManager.removeMember(p.getUniqueId(), "ELIMINATION", "SYSTEM");

        if (plugin.getConfig().getBoolean("elimination-messages", true)) {
            Bukkit.broadcast(Style.error("ELIMINATION", p.getName() + " has been eliminated!"));
            // A null lookup after removal means the team was deleted along with its last member,
            // which triggers the annihilation broadcast.
            if (teamManager.getTeamData(teamId) == null) {
                Bukkit.broadcast(Style.error("ELIMINATION", "Team <" + Style.HEX_ACCENT + ">" + teamName + "</" + Style.HEX_ACCENT + "> has been annihilated!"));
            }
        }

        p.sendMessage(Style.error("ELIMINATION", "You died and were removed from your team."));
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncChatEvent e) {
        Player p = e.getPlayer();
        if (!teamManager.hasTeam(p)) return;

        String id = teamManager.getTeamId(p);
        Component prefix = teamManager.getTeamPrefix(id);
        // Both flags are read once here, before the renderer is installed; the lambda runs once
        // per viewer and reuses these captured values.
        boolean prefixEnabled = teamManager.isPrefixEnabled(p);
        boolean suffixEnabled = teamManager.isSuffixEnabled(p);

        // With both options off the renderer is left unchanged, so chat keeps its normal format.
        if (!prefixEnabled && !suffixEnabled) return;

        ChatRenderer originalRenderer = e.renderer();
        e.renderer((source, sourceDisplayName, message, viewer) -> {
            Component finalName = sourceDisplayName;

            if (prefixEnabled) {
                finalName = prefix.append(Component.space()).append(finalName);
            }
            // The suffix reuses the same team component, placed after the name.
            if (suffixEnabled) {
                finalName = finalName.append(Component.space()).append(prefix);
            }

            return renderSafely(originalRenderer, source, finalName, message, viewer);
        });
    }

    /**
     * Delegates to the original renderer so other chat formats keep their layout.
     * If that renderer throws or returns null, a plain "name: message" format is used
     * instead of dropping the message.
     */
    private Component renderSafely(ChatRenderer originalRenderer, Player source,
            Component teamDisplayName, Component message, Audience viewer) {
        try {
            Component rendered = originalRenderer.render(source, teamDisplayName, message, viewer);
            if (rendered != null) return rendered;
        } catch (RuntimeException | LinkageError ignored) {
            // Fall through to the plain format below.
        }

        return teamDisplayName
                .append(Component.text(": ").color(NamedTextColor.WHITE))
                .append(message);
    }

    /**
     * If the server lacks the global region scheduler API, the call fails with a linkage error and
     * the classic Bukkit scheduler runs the task with the same tick delay instead.
     */
    private void runLater(Runnable task, long delay) {
        try {
            Bukkit.getGlobalRegionScheduler().runDelayed(plugin, t -> task.run(), delay);
        } catch (NoSuchMethodError | NoClassDefFoundError ignored) {
            Bukkit.getScheduler().runTaskLater(plugin, task, delay);
        }
    }
}
