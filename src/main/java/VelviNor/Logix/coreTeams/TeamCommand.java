/*
 * Handles /team and its subcommands for players, plus info and list for any sender, and completes
 * the first two arguments. onCommand picks a handler by the lower-cased first argument. Each
 * handler checks its preconditions in order and stops at the first failure after sending a Style
 * error. ownTeam and ledTeam send their own error and return null, so callers just return on null.
 * Successful changes are announced to online members, and some are recorded through the audit
 * logger. Player-supplied text goes through escape before reaching Style messages, so typed
 * MiniMessage tags are shown literally.
 */
package VelviNor.Logix.coreTeams;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamCommand implements CommandExecutor, TabCompleter {
    private static final String PREFIX = "TEAMS";

    private final CoreTeams plugin;
    private final TeamManager teamManager;

    public TeamCommand(CoreTeams plugin, TeamManager teamManager) {
        this.plugin = plugin;
        this.teamManager = teamManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // No arguments means help; the match ignores case, so /team CREATE also works.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("info")) {
            handleInfo(sender, args);
        } else if (sub.equals("list")) {
            sendList(sender);
        } else if (!(sender instanceof Player player)) {
            // A console running bare /team or /team help gets only the help; any other subcommand
            // also gets the Players only error first.
            if (!sub.equals("help")) sender.sendMessage(Style.error(PREFIX, "Players only."));
            sendHelp(sender);
        } else {
            switch (sub) {
                case "create" -> handleCreate(player, args);
                case "invite" -> handleInvite(player, args);
                case "accept" -> handleAccept(player);
                case "deny" -> handleDeny(player);
                case "join" -> handleJoin(player, args);
                case "leave" -> handleLeave(player);
                case "kick" -> handleKick(player, args);
                case "leader" -> handleLeader(player, args);
                case "name" -> handleName(player, args);
                case "prefix" -> handleVisual(player, args, true);
                case "suffix" -> handleVisual(player, args, false);
                case "ping" -> handlePing(player);
                case "icon" -> handleIcon(player, args);
                // Unknown subcommands, and help itself, show the help text.
                default -> sendHelp(player);
            }
        }
        return true;
    }

    /**
     * Checks run in order: existing membership, the creation-enabled switch, the custom-name
     * switch, then name uniqueness. With no name the last two are skipped and the new id doubles
     * as the display name.
     */
    private void handleCreate(Player player, String[] args) {
        if (teamManager.hasTeam(player)) {
            player.sendMessage(Style.error(PREFIX, "You are already in a team. Leave it first."));
            return;
        }
        if (!plugin.getConfig().getBoolean("creation-enabled", true)) {
            player.sendMessage(Style.error(PREFIX, "Team creation is disabled."));
            return;
        }
        // Everything after create, joined with spaces: /team create Red Team gives "Red Team".
        String name = joinArgs(args, 1);
        if (!name.isEmpty() && !plugin.getConfig().getBoolean("allow-custom-names", true)) {
            player.sendMessage(Style.error(PREFIX, "Custom team names are disabled. Use /team create"));
            return;
        }
        // resolveTeamId serves as the uniqueness test, so any name that already resolves to a team
        // is refused.
        if (!name.isEmpty() && teamManager.resolveTeamId(name) != null) {
            player.sendMessage(Style.error(PREFIX, "A team with that name already exists."));
            return;
        }
        String id = teamManager.generateNewId();
        // A null id from generateNewId and a false from createTeam both lead to the same failure
        // message.
        if (id == null || !teamManager.createTeam(id, name.isEmpty() ? id : name, player, false)) {
            player.sendMessage(Style.error(PREFIX, "Could not create the team."));
            return;
        }
        player.sendMessage(Style.success(PREFIX, "Created team " + escape(teamManager.getTeamDisplayName(id)) + " (ID " + id + ")."));
    }

    /**
     * Only the leader may invite. The target must be online under that exact name, have no team,
     * and pass canJoin for this team.
     */
    private void handleInvite(Player player, String[] args) {
        String id = ledTeam(player);
        if (id == null) {
            return;
        }
        if (args.length < 2) {
            player.sendMessage(Style.error(PREFIX, "Usage: /team invite <player>"));
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            player.sendMessage(Style.error(PREFIX, "Player not found."));
            return;
        }
        if (teamManager.hasTeam(target)) {
            player.sendMessage(Style.error(PREFIX, target.getName() + " is already in a team."));
            return;
        }
        if (!teamManager.canJoin(id, target.getUniqueId())) {
            player.sendMessage(Style.error(PREFIX, "Your team is full."));
            return;
        }
        teamManager.invitePlayer(player, target, id);
        audit(player, "TEAM_INVITE", id, target.getName());
        // Used only in the message; values below 1 are shown as 1, so a configured 0 reads as 1
        // second.
        int seconds = Math.max(1, plugin.getConfig().getInt("invite-expiration-seconds", 60));
        player.sendMessage(Style.success(PREFIX, "Invited " + target.getName() + "."));
        target.sendMessage(Style.info(PREFIX, player.getName() + " invited you to " + escape(teamManager.getTeamDisplayName(id))
                + ". It expires in " + seconds + " seconds."));
        // Clickable buttons that run /team accept and /team deny for the target, colored with
        // Style's hex constants.
        Component accept = MiniMessage.miniMessage().deserialize("<" + Style.HEX_SUCCESS + "><bold>[ACCEPT]</bold>")
                .clickEvent(ClickEvent.runCommand("/team accept"))
                .hoverEvent(HoverEvent.showText(Component.text("Join the team")));
        Component deny = MiniMessage.miniMessage().deserialize("<" + Style.HEX_ERROR + "><bold>[DENY]</bold>")
                .clickEvent(ClickEvent.runCommand("/team deny"))
                .hoverEvent(HoverEvent.showText(Component.text("Decline the invite")));
        // Sent as one message so the two buttons sit side by side, separated by a space.
        target.sendMessage(Component.empty().append(accept).append(Component.space()).append(deny));
    }

    /**
     * The pending invite is checked before membership, so players with no invite get that message
     * first.
     */
    private void handleAccept(Player player) {
        String id = teamManager.getInviteTeamId(player);
        if (id == null) {
            player.sendMessage(Style.error(PREFIX, "You have no pending invite."));
            return;
        }
        if (teamManager.hasTeam(player)) {
            player.sendMessage(Style.error(PREFIX, "You are already in a team. Leave it first."));
            return;
        }
        // The invite is confirmed before joining; if joinTeam then fails, the player gets the
        // team-full error and nothing is announced.
        teamManager.confirmInvite(player);
        if (!teamManager.joinTeam(player, id)) {
            player.sendMessage(Style.error(PREFIX, "Could not join: the team is full."));
            return;
        }
        announce(id, player.getName() + " joined the team.");
    }

    private void handleDeny(Player player) {
        String id = teamManager.getInviteTeamId(player);
        if (id == null) {
            player.sendMessage(Style.error(PREFIX, "You have no pending invite."));
            return;
        }
        // Removes the invite; the leader is told only while online.
        teamManager.removeInvite(player);
        player.sendMessage(Style.info(PREFIX, "Invite declined."));
        UUID leader = teamManager.getTeamLeader(id);
        Player online = leader == null ? null : Bukkit.getPlayer(leader);
        if (online != null) online.sendMessage(Style.info(PREFIX, player.getName() + " declined your invite."));
    }

    private void handleJoin(Player player, String[] args) {
        // open-joining defaults to false, so this path stays off unless configured.
        if (!plugin.getConfig().getBoolean("open-joining", false)) {
            player.sendMessage(Style.error(PREFIX, "Open joining is disabled. Ask a leader for an invite."));
            return;
        }
        if (teamManager.hasTeam(player)) {
            player.sendMessage(Style.error(PREFIX, "You are already in a team. Leave it first."));
            return;
        }
        if (args.length < 2) {
            player.sendMessage(Style.error(PREFIX, "Usage: /team join <team>"));
            return;
        }
        // The team name may contain spaces; all remaining arguments form it.
        String id = teamManager.resolveTeamId(joinArgs(args, 1));
        if (id == null) {
            player.sendMessage(Style.error(PREFIX, "Team not found."));
            return;
        }
        if (!teamManager.joinTeam(player, id)) {
            player.sendMessage(Style.error(PREFIX, "Could not join: that team is full."));
            return;
        }
        announce(id, player.getName() + " joined the team.");
    }

    private void handleLeave(Player player) {
        String id = ownTeam(player);
        if (id == null) {
            return;
        }
        // Read before leaving so the confirmation can still name the team after the player is
        // removed.
        String name = teamManager.getTeamDisplayName(id);
        if (!teamManager.leaveTeam(player)) {
            player.sendMessage(Style.error(PREFIX, "You could not leave the team."));
            return;
        }
        player.sendMessage(Style.success(PREFIX, "You left " + escape(name) + "."));
        // The remaining members are told, along with the current leader's name, only while
        // getTeamData still returns data for the team.
        if (teamManager.getTeamData(id) != null) {
            announce(id, player.getName() + " left the team. Leader: " + teamManager.getLeaderName(id) + ".");
        }
    }

    /**
     * Leader-only; the target is found among members by name, and the leader cannot kick
     * themselves.
     */
    private void handleKick(Player player, String[] args) {
        String id = ledTeam(player);
        if (id == null) {
            return;
        }
        UUID target = member(player, id, args, "Usage: /team kick <member>");
        if (target == null) {
            return;
        }
        if (target.equals(player.getUniqueId())) {
            player.sendMessage(Style.error(PREFIX, "You cannot kick yourself. Use /team leave"));
            return;
        }
        // The name is looked up before removeMember runs.
        String name = name(target);
        teamManager.removeMember(target, "COMMAND", player.getName());
        announce(id, name + " was kicked by " + player.getName() + ".");
        Player online = Bukkit.getPlayer(target);
        // The kicked player, if online, is told directly.
        if (online != null) online.sendMessage(Style.error(PREFIX, "You were kicked from " + escape(teamManager.getTeamDisplayName(id)) + "."));
    }

    private void handleLeader(Player player, String[] args) {
        String id = ledTeam(player);
        if (id == null) {
            return;
        }
        UUID target = member(player, id, args, "Usage: /team leader <member>");
        if (target == null) {
            return;
        }
        // Choosing yourself is refused without calling setTeamLeader; both cases share one
        // message.
        if (target.equals(player.getUniqueId()) || !teamManager.setTeamLeader(id, target)) {
            player.sendMessage(Style.error(PREFIX, "Leadership was not changed."));
            return;
        }
        // The audit entry records the new leader's name.
        audit(player, "LEADER_CHANGE", id, name(target));
        announce(id, name(target) + " is now the team leader.");
    }

    private void handleName(Player player, String[] args) {
        String id = ledTeam(player);
        if (id == null) {
            return;
        }
        if (!plugin.getConfig().getBoolean("allow-custom-names", true)) {
            player.sendMessage(Style.error(PREFIX, "Custom team names are disabled."));
            return;
        }
        String name = joinArgs(args, 1);
        if (name.isEmpty()) {
            player.sendMessage(Style.error(PREFIX, "Usage: /team name <display name...>"));
            return;
        }
        // A name that already resolves to this same team is accepted, so setting the current name
        // again does not fail.
        String existing = teamManager.resolveTeamId(name);
        if (existing != null && !existing.equals(id)) {
            player.sendMessage(Style.error(PREFIX, "A team with that name already exists."));
            return;
        }
        teamManager.setTeamDisplayName(id, name);
        audit(player, "TEAM_DISPLAY_NAME", id, name);
        announce(id, "Team name changed to " + escape(name) + ".");
    }

    /**
     * With an argument, any team can be looked up by name. Without one, a player sees their own
     * team and the console gets usage.
     */
    private void handleInfo(CommandSender sender, String[] args) {
        String id;
        if (args.length >= 2) {
            id = teamManager.resolveTeamId(joinArgs(args, 1));
        } else if (sender instanceof Player player) {
            id = ownTeam(player);
            if (id == null) {
                return;
            }
        } else {
            sender.sendMessage(Style.error(PREFIX, "Usage: /team info <team>"));
            return;
        }
        // Reached with null only when the name lookup failed, because the own-team path has
        // already returned on null.
        if (id == null) {
            sender.sendMessage(Style.error(PREFIX, "Team not found."));
            return;
        }
        int cap = teamManager.getEffectiveTeamCap(id);
        sender.sendMessage(Style.heading("Team Info"));
        sender.sendMessage(Style.info("NAME", escape(teamManager.getTeamDisplayName(id))));
        sender.sendMessage(Style.info("ID", escape(id)));
        sender.sendMessage(Style.info("LEADER", teamManager.getLeaderName(id)));
        // A cap of 0 prints as Unlimited, e.g. 3/Unlimited, otherwise e.g. 3/5.
        sender.sendMessage(Style.info("MEMBERS", teamManager.getTotalMemberCount(id) + "/" + (cap == 0 ? "Unlimited" : cap)));
        for (UUID uuid : teamManager.getMemberUUIDs(id)) {
            boolean online = Bukkit.getPlayer(uuid) != null;
            // Online here means Bukkit.getPlayer finds the player on this server.
            sender.sendMessage(Style.info("MEMBER", name(uuid) + (online ? " <green>online" : " <gray>offline")));
        }
    }

    private void sendList(CommandSender sender) {
        List<String> ids = teamManager.getActiveTeamsSorted();
        // The heading shows the count, so with no teams it reads Teams 0 and a note follows.
        sender.sendMessage(Style.heading("Teams " + ids.size()));
        if (ids.isEmpty()) {
            sender.sendMessage(Style.info(PREFIX, "There are no teams yet."));
        }
        for (String id : ids) {
            int cap = teamManager.getEffectiveTeamCap(id);
            sender.sendMessage(Style.info(PREFIX, escape(teamManager.getTeamDisplayName(id)) + " <gray>(ID " + escape(id) + ") • "
                    + teamManager.getTotalMemberCount(id) + "/" + (cap == 0 ? "Unlimited" : cap) + " members • "
                    + teamManager.getOnlineMemberCount(id) + " online"));
        }
    }

    /**
     * Shared by prefix and suffix; the server-wide switch is checked before the player's own
     * setting.
     */
    private void handleVisual(Player player, String[] args, boolean prefix) {
        String kind = prefix ? "prefix" : "suffix";
        if (!(prefix ? teamManager.isGlobalPrefixEnabled() : teamManager.isGlobalSuffixEnabled())) {
            player.sendMessage(Style.error(PREFIX, "Team " + kind + "es are turned off on this server."));
            return;
        }
        boolean current = prefix ? teamManager.isPrefixEnabled(player) : teamManager.isSuffixEnabled(player);
        // No argument toggles, so a shown prefix becomes hidden. on and off set the value
        // outright, ignoring case; anything else prints usage and changes nothing.
        boolean enabled = !current;
        if (args.length >= 2) {
            if (args[1].equalsIgnoreCase("on")) {
                enabled = true;
            } else if (args[1].equalsIgnoreCase("off")) {
                enabled = false;
            } else {
                player.sendMessage(Style.error(PREFIX, "Usage: /team " + kind + " [on|off]"));
                return;
            }
        }
        if (prefix) {
            teamManager.setPrefixEnabled(player, enabled);
        } else {
            teamManager.setSuffixEnabled(player, enabled);
        }
        player.sendMessage(Style.success(PREFIX, "Your team " + kind + " is now " + (enabled ? "shown" : "hidden") + "."));
    }

    private void handlePing(Player player) {
        if (!plugin.getConfig().getBoolean("ping-enabled", true)) {
            player.sendMessage(Style.error(PREFIX, "Team pings are disabled."));
            return;
        }
        String id = ownTeam(player);
        if (id == null) {
            return;
        }
        Location at = player.getLocation();
        // Block coordinates and world name, e.g. 120, 64, -35 in world.
        String where = at.getBlockX() + ", " + at.getBlockY() + ", " + at.getBlockZ() + " in " + at.getWorld().getName();
        int count = 0;
        for (Player member : teamManager.getOnlineMembers(id)) {
            // The sender is skipped, so count covers teammates only.
            if (member.equals(player)) {
                continue;
            }
            member.sendMessage(Style.info("PING", player.getName() + " pinged at " + where + "."));
            member.playSound(member.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.5f);
            count++;
        }
        // Pluralized: 0 teammates, 1 teammate, 2 teammates.
        player.sendMessage(Style.success("PING", "Sent your location to " + count + " teammate" + (count == 1 ? "" : "s") + "."));
    }

    /**
     * Any member may call this; TeamIconService.canEdit decides who may change the icon.
     */
    private void handleIcon(Player player, String[] args) {
        String id = ownTeam(player);
        if (id == null) {
            return;
        }
        if (!plugin.getTeamIconService().canEdit(player, id)) {
            player.sendMessage(Style.error(PREFIX, "You cannot change this team's icon."));
            return;
        }
        if (args.length < 2) {
            player.sendMessage(Style.error(PREFIX, "Usage: /team icon <material>"));
            return;
        }
        // Names like diamond_sword are accepted; AIR is refused along with unknown names.
        Material material = Material.matchMaterial(args[1]);
        if (material == null || material == Material.AIR) {
            player.sendMessage(Style.error(PREFIX, "Unknown material: " + escape(args[1])));
            return;
        }
        plugin.getTeamIconService().setIcon(id, material);
        audit(player, "TEAM_ICON", id, material.name());
        player.sendMessage(Style.success(PREFIX, "Team icon set to " + material.name().toLowerCase(Locale.ROOT) + "."));
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Style.heading("CoreTeams"));
        sender.sendMessage(Style.info(PREFIX, "/team • open the team menu"));
        sender.sendMessage(Style.info(PREFIX, "/team create [name] • start a team"));
        sender.sendMessage(Style.info(PREFIX, "/team invite <player> • accept • deny • join <team> • leave"));
        sender.sendMessage(Style.info("LEADER", "/team kick <member> • leader <member> • name <name> • icon <material>"));
        sender.sendMessage(Style.info(PREFIX, "/team info [team] • list • prefix [on|off] • suffix [on|off] • ping"));
        sender.sendMessage(Style.info("CHAT", "/tc <message> • team chat"));
    }

    /**
     * Sends the not-in-a-team error itself, so callers only need to return on null.
     */
    private String ownTeam(Player player) {
        String id = teamManager.getTeamId(player);
        if (id == null) {
            player.sendMessage(Style.error(PREFIX, "You are not in a team."));
        }
        return id;
    }

    /**
     * Returns null for teamless players and for members who are not the leader, each with its own
     * error.
     */
    private String ledTeam(Player player) {
        String id = ownTeam(player);
        if (id != null && !player.getUniqueId().equals(teamManager.getTeamLeader(id))) {
            player.sendMessage(Style.leaderError(teamManager.getLeaderName(id)));
            return null;
        }
        return id;
    }

    /**
     * Finds a member by comparing the given name, ignoring case, with each member's name. A member
     * without a known name is matched by the first eight UUID characters that name falls back to.
     */
    private UUID member(Player player, String id, String[] args, String usage) {
        if (args.length < 2) {
            player.sendMessage(Style.error(PREFIX, usage));
            return null;
        }
        for (UUID uuid : teamManager.getMemberUUIDs(id)) {
            if (args[1].equalsIgnoreCase(name(uuid))) {
                return uuid;
            }
        }
        player.sendMessage(Style.error(PREFIX, escape(args[1]) + " is not in your team."));
        return null;
    }

    /**
     * Only online members are told.
     */
    private void announce(String id, String message) {
        for (Player member : teamManager.getOnlineMembers(id)) {
            member.sendMessage(Style.info(PREFIX, message));
        }
    }

    /**
     * Each entry is tagged with source COMMAND, an empty before value and the target as the after
     * value.
     */
    private void audit(Player player, String action, String teamId, String target) {
        plugin.getAuditLogger().log(player.getName(), action, "COMMAND", teamId, target, "", target);
    }

    /**
     * Falls back to the first eight characters of the UUID when the server has no name stored.
     */
    private String name(UUID uuid) {
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return name == null ? uuid.toString().substring(0, 8) : name;
    }

    /**
     * Returns an empty string when no arguments follow start, which callers treat as no name
     * given.
     */
    private String joinArgs(String[] args, int start) {
        if (start >= args.length) {
            return "";
        }
        return String.join(" ", Arrays.copyOfRange(args, start, args.length)).trim();
    }

    private String escape(String value) {
        // A null value becomes an empty string before escaping.
        return MiniMessage.miniMessage().escapeTags(value == null ? "" : value);
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        // The last argument, lower-cased, is the prefix each suggestion must start with.
        String input = args[args.length - 1].toLowerCase(Locale.ROOT);
        if (args.length == 1) {
            return filter(List.of("create", "invite", "accept", "deny", "join", "leave", "kick", "leader", "name", "info",
                    "list", "prefix", "suffix", "ping", "icon", "help"), input);
        }
        // Only the subcommand and its first argument get suggestions.
        if (args.length != 2) {
            return Collections.emptyList();
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        // Console senders have no team, so kick and leader suggest nothing for them.
        String own = sender instanceof Player player ? teamManager.getTeamId(player) : null;
        return switch (sub) {
            // Invite suggests only online players who have no team.
            case "invite" -> filter(Bukkit.getOnlinePlayers().stream()
                    .filter(p -> !teamManager.hasTeam(p)).map(Player::getName).toList(), input);
            case "kick", "leader" -> own == null ? Collections.emptyList()
                    : filter(teamManager.getMemberUUIDs(own).stream().map(this::name).toList(), input);
            // Team lookups use TeamManager's own suggestions, which do not pass through filter.
            case "join", "info" -> teamManager.suggestTeams(input);
            case "prefix", "suffix" -> filter(List.of("on", "off"), input);
            // Every material except AIR, lower-cased, in line with what handleIcon accepts.
            case "icon" -> filter(Stream.of(Material.values()).filter(m -> m != Material.AIR)
                    .map(m -> m.name().toLowerCase(Locale.ROOT)).toList(), input);
            default -> Collections.emptyList();
        };
    }

    /**
     * Case-insensitive prefix match; the caller has already lower-cased input.
     */
    private List<String> filter(List<String> values, String input) {
        return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(input)).toList();
    }
}
