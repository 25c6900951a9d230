/*
 * Runs the team admin command and its tab completion. onCommand checks a base permission, then
 * lowercases the first argument and sends it to one handler per subcommand. Most handlers check a
 * narrower permission through has, check their arguments, call TeamManager or change and save the
 * plugin config, and then write an audit entry. Autoteam works in two steps. A plan is built from
 * eligible online players and stored per sender in previews. A later "apply" removes that plan,
 * checks it again and creates the teams, disbanding any teams it created if a step fails.
 * onTabComplete suggests values by argument position.
 */
package VelviNor.Logix.coreTeams;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves both command execution and tab completion. The previews map is its only
 * mutable state and lasts as long as the instance.
 */
public class TeamAdminCommand implements CommandExecutor, TabCompleter {
    // How long an autoteam preview can still be applied
    private static final long PREVIEW_TTL_MS = 120000L;
    /**
     * Shows only the time of day, in the system default zone. History lines carry no date, so
     * entries from different days can look alike.
     */
    private static final DateTimeFormatter HISTORY_TIME = DateTimeFormatter.ofPattern("HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private final CoreTeams plugin;
    private final TeamManager teamManager;
    /**
     * Keyed by previewKey: a player's UUID string, or "CONSOLE" for every non-player sender.
     * Putting a new plan replaces the sender's earlier one.
     */
    private final Map<String, AutoTeamPreview> previews = new HashMap<>();

    public TeamAdminCommand(CoreTeams plugin, TeamManager teamManager) {
        this.plugin = plugin;
        this.teamManager = teamManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // has also accepts the coreteams.admin node and sends the missing-permission message
        // itself. Returning true keeps Bukkit from printing the usage text as well.
        if (!has(sender, "coreteams.admin.use")) {
            return true;
        }

        // With no subcommand, players get the GUI and other senders get the list for an empty
        // query.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                AdminGUI.open(player, plugin, teamManager);
            } else {
                sendTeamList(sender, "");
            }
            return true;
        }

        // Locale.ROOT keeps lowercasing stable whatever the server's default locale is, so
        // subcommand matching does not depend on it.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "gui" -> handleGui(sender, args);
            case "list", "teams" -> sendTeamList(sender, joinArgs(args, 1));
            case "friendlyfire", "pvp" -> handleFriendlyFire(sender, args);
            case "ff" -> handleFriendlyFireMultiplier(sender, args);
            case "createadmin" -> handleCreateAdmin(sender, args);
            // Only "setid" passes true, which lets handleMove create a team that does not resolve.
            // "move" and "join" accept existing teams only.
            case "move", "join", "setid" -> handleMove(sender, args, sub.equals("setid"));
            case "kick", "remove" -> handleKick(sender, args);
            case "delete" -> handleDelete(sender, args);
            case "autoteam" -> handleAutoTeam(sender, args);
            case "toggle" -> handleToggle(sender, args);
            case "reset" -> handleReset(sender, args);
            case "setmax", "setcap", "max" -> handleSetMax(sender, args);
            case "reload" -> handleReload(sender);
            case "tp" -> handleTeleport(sender, args);
            case "bring" -> handleBring(sender, args);
            case "broadcast" -> handleBroadcast(sender, args);
            case "seed" -> handleSeed(sender, args);
            case "voiceid" -> handleVoiceId(sender, args);
            case "admin" -> handleAdminTeam(sender, args);
            case "setcolor" -> handleSetColor(sender, args);
            case "spy" -> handleSpy(sender);
            case "rename" -> handleRenameId(sender, args);
            case "displayname", "name" -> handleDisplayName(sender, args);
            case "merge" -> handleMerge(sender, args);
            case "history", "audit" -> handleHistory(sender, args);
            case "set" -> handleSet(sender, args);
            // Any unknown subcommand shows the help text rather than an error.
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Needs no permission beyond coreteams.admin.use. The remaining arguments are joined into the
     * text passed as the GUI query.
     */
    private void handleGui(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Style.error("ADMIN", "Players only."));
            return;
        }
        String query = joinArgs(args, 1);
        AdminGUI.open(player, plugin, teamManager, 0, query);
    }

    /**
     * Prints one line per matching ID. The display name and ID go through escapeTags, so a team
     * name containing MiniMessage tags shows literally instead of changing the formatting.
     */
    private void sendTeamList(CommandSender sender, String query) {
        List<String> ids = teamManager.searchTeams(query);
        sender.sendMessage(Style.heading("Teams " + ids.size()));
        if (ids.isEmpty()) {
            sender.sendMessage(Style.info("ADMIN", "No teams matched."));
            return;
        }
        for (String id : ids) {
            sender.sendMessage(MiniMessage.miniMessage().deserialize(
                    "<" + Style.HEX_ACCENT + ">" + MiniMessage.miniMessage().escapeTags(teamManager.getTeamDisplayName(id))
                            + " <gray>(ID <white>" + MiniMessage.miniMessage().escapeTags(id)
                            + "<gray>) • <white>" + teamManager.getTotalMemberCount(id)
                            + "<gray> members • <white>" + teamManager.getOnlineMemberCount(id) + "<gray> online"));
        }
    }

    /**
     * With no value it only reports the current state, reading true when the key is absent. Values
     * are accepted through isTrue and isFalse, so "yes", "enable" or "OFF" all work.
     */
    private void handleFriendlyFire(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Style.info("ADMIN", "Friendly fire is "
                    + (plugin.getConfig().getBoolean("friendly-fire.enabled", true) ? "enabled" : "disabled") + "."));
            return;
        }
        boolean enabled;
        if (isTrue(args[1])) {
            enabled = true;
        } else if (isFalse(args[1])) {
            enabled = false;
        } else {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta friendlyfire <on|off>"));
            return;
        }
        // The old value is read before the set so the audit entry can record the change. The
        // result is then announced with Bukkit.broadcast rather than only to the sender.
        boolean before = plugin.getConfig().getBoolean("friendly-fire.enabled", true);
        plugin.getConfig().set("friendly-fire.enabled", enabled);
        plugin.saveConfig();
        audit(sender, "FRIENDLY_FIRE", "COMMAND", "", "enabled", String.valueOf(before), String.valueOf(enabled));
        Bukkit.broadcast(Style.info("COMBAT", "Team friendly fire is now " + (enabled ? "<green>enabled" : "<red>disabled") + "."));
    }

    /**
     * The argument is a percentage clamped to 0..100 and stored as a fraction. For example, "150"
     * becomes 100 and is stored as 1.0, "-5" becomes 0.0, and "37.5" is stored as 0.375 but shown
     * as 37% because of the int cast.
     */
    private void handleFriendlyFireMultiplier(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta ff <0-100>"));
            return;
        }
        try {
            double percent = Math.max(0, Math.min(100, Double.parseDouble(args[1])));
            double before = plugin.getConfig().getDouble("friendly-fire.multiplier", 1.0D);
            plugin.getConfig().set("friendly-fire.multiplier", percent / 100.0D);
            plugin.saveConfig();
            audit(sender, "FRIENDLY_FIRE_MULTIPLIER", "COMMAND", "", "damage", String.valueOf(before), String.valueOf(percent / 100.0D));
            sender.sendMessage(Style.success("ADMIN", "Friendly-fire damage set to " + (int) percent + "%"));
        } catch (NumberFormatException error) {
            sender.sendMessage(Style.error("ADMIN", "Invalid percentage."));
        }
    }

    /**
     * The whole remaining text becomes the team name. A null ID from generateNewId and a false
     * from createTeam end in the same error, and neither is audited.
     */
    private void handleCreateAdmin(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.create")) {
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta createadmin <name...>"));
            return;
        }
        String id = teamManager.generateNewId();
        String name = joinArgs(args, 1);
        if (id == null || !teamManager.createTeam(id, name, null, true)) {
            sender.sendMessage(Style.error("ADMIN", "Could not create the team."));
            return;
        }
        audit(sender, "TEAM_CREATE_ADMIN", "COMMAND", id, name, "", name);
        sender.sendMessage(Style.success("ADMIN", "Created admin team " + name + " (ID " + id + ")."));
    }

    /**
     * The target must be online under the exact name. The team is resolved from all text after the
     * name, but a team created for setid takes only args[2] as its ID. So "/ta setid Bob red team"
     * resolves "red team" and, if that is missing, creates a team with the ID "red".
     */
    private void handleMove(CommandSender sender, String[] args, boolean createMissing) {
        if (!has(sender, "coreteams.admin.move")) {
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta move <player> <team>"));
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(Style.error("ADMIN", "Player not found."));
            return;
        }
        String id = teamManager.resolveTeamId(joinArgs(args, 2));
        if (id == null && createMissing) {
            id = args[2];
            if (!teamManager.createTeam(id)) {
                sender.sendMessage(Style.error("ADMIN", "Could not create Team " + id + "."));
                return;
            }
        }
        if (id == null) {
            sender.sendMessage(Style.error("ADMIN", "Team not found."));
            return;
        }
        // Read before joinTeam so the audit entry holds the player's previous team.
        String before = teamManager.getTeamId(target);
        // A team created above for setid is kept even when this join returns false. The failure is
        // reported without an audit entry.
        if (!teamManager.joinTeam(target, id)) {
            sender.sendMessage(Style.error("ADMIN", "Move failed: destination is full or an API event blocked it. The player's old team was left unchanged."));
            return;
        }
        audit(sender, "PLAYER_MOVE", "COMMAND", id, target.getName(), before, id);
        sender.sendMessage(Style.success("ADMIN", "Moved " + target.getName() + " to " + teamManager.getTeamDisplayName(id) + "."));
    }

    /**
     * Uses the same move permission as handleMove. The target must be online and in a team.
     */
    private void handleKick(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.move")) {
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta kick <player>"));
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null || !teamManager.hasTeam(target)) {
            sender.sendMessage(Style.error("ADMIN", "That online player is not in a team."));
            return;
        }
        // The team ID is read before removeMember so the audit entry can still name the team the
        // player left.
        String id = teamManager.getTeamId(target);
        teamManager.removeMember(target.getUniqueId(), "COMMAND", actor(sender));
        audit(sender, "PLAYER_KICK", "COMMAND", id, target.getName(), id, "");
        sender.sendMessage(Style.success("ADMIN", "Removed " + target.getName() + " from their team."));
    }

    /**
     * requireTeam has already messaged the sender when it returns null, so this handler only
     * returns.
     */
    private void handleDelete(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.delete")) {
            return;
        }
        String id = requireTeam(sender, args, 1, "Usage: /ta delete <team>");
        if (id == null) {
            return;
        }
        // The display name is captured before disbanding, so the message and audit entry still
        // have it once the team is gone.
        String name = teamManager.getTeamDisplayName(id);
        teamManager.disbandTeam(id);
        audit(sender, "TEAM_DELETE", "COMMAND", id, name, name, "");
        sender.sendMessage(Style.success("ADMIN", "Deleted " + name + "."));
    }

    private void handleAutoTeam(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.autoteam")) {
            return;
        }
        // "apply" is checked before the size is parsed, so it is never treated as a team size.
        String key = previewKey(sender);
        if (args.length >= 2 && args[1].equalsIgnoreCase("apply")) {
            // The plan is removed even when it is too old, so a stale plan cannot be applied by a
            // later click. With the > test, a plan applied at exactly 120000 ms still passes and
            // one at 120001 ms does not.
            AutoTeamPreview preview = previews.remove(key);
            if (preview == null || System.currentTimeMillis() - preview.createdAt > PREVIEW_TTL_MS) {
                sender.sendMessage(Style.error("AUTOTEAM", "No current preview. Create one first."));
                return;
            }
            applyAutoTeam(sender, preview);
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Style.error("AUTOTEAM", "Usage: /ta autoteam <size> [random|balanced|snake|captains]"));
            sender.sendMessage(Style.info("AUTOTEAM", "Plans are previewed first. Apply with /ta autoteam apply."));
            return;
        }

        int size;
        try {
            size = Integer.parseInt(args[1]);
        } catch (NumberFormatException error) {
            sender.sendMessage(Style.error("AUTOTEAM", "Team size must be a number."));
            return;
        }
        // Sizes below 1 are rejected here, so buildPreview never divides by zero when working out
        // the team count.
        if (size < 1) {
            sender.sendMessage(Style.error("AUTOTEAM", "Team size must be at least 1."));
            return;
        }
        AutoMode mode;
        try {
            // valueOf runs on the uppercased text, so "Snake" or "snake" both match. Any other
            // name throws IllegalArgumentException, which is reported as a bad mode.
            mode = args.length >= 3 ? AutoMode.valueOf(args[2].toUpperCase(Locale.ROOT)) : AutoMode.RANDOM;
        } catch (IllegalArgumentException error) {
            sender.sendMessage(Style.error("AUTOTEAM", "Mode must be random, balanced, snake or captains."));
            return;
        }

        // A player is left out if they hold coreteams.autoteam.skip, or are in spectator mode
        // while autoteam.exclude-spectators is on, or already have a team while
        // autoteam.preserve-existing is on. Both switches default to true when unset.
        List<Player> eligible = Bukkit.getOnlinePlayers().stream()
                .filter(p -> !p.hasPermission("coreteams.autoteam.skip"))
                .filter(p -> !plugin.getConfig().getBoolean("autoteam.exclude-spectators", true)
                        || p.getGameMode() != GameMode.SPECTATOR)
                .filter(p -> !plugin.getConfig().getBoolean("autoteam.preserve-existing", true) || !teamManager.hasTeam(p))
                .collect(Collectors.toCollection(ArrayList::new));
        if (eligible.isEmpty()) {
            sender.sendMessage(Style.error("AUTOTEAM", "No eligible online players."));
            return;
        }

        AutoTeamPreview preview;
        // buildPreview throws IllegalStateException for captains-mode problems, and that
        // exception's message is shown to the sender as is.
        try {
            preview = buildPreview(size, mode, eligible);
        } catch (IllegalStateException error) {
            sender.sendMessage(Style.error("AUTOTEAM", error.getMessage()));
            return;
        }
        // The plan is stored before it is shown, so the [APPLY] button in the preview finds it
        // under this sender's key.
        previews.put(key, preview);
        showPreview(sender, preview);
        audit(sender, "AUTOTEAM_PREVIEW", "COMMAND", "", mode.name(), "", preview.groups.size() + " teams");
    }

    /**
     * Works on a copy so the eligible list is not reordered. teamCount is ceil(players / size):
     * for example, 10 players at size 3 give 4 groups with room for 12. That capacity is never
     * below the player count, so every non-captains mode has a group with room for each player.
     */
    private AutoTeamPreview buildPreview(int size, AutoMode mode, List<Player> players) {
        List<Player> working = new ArrayList<>(players);
        int teamCount = Math.max(1, (int) Math.ceil(players.size() / (double) size));
        List<List<UUID>> groups = new ArrayList<>();
        for (int i = 0; i < teamCount; i++) {
            groups.add(new ArrayList<>());
        }

        switch (mode) {
            case RANDOM -> {
                // After shuffling, round robin fills 10 players into 4 groups of size 3 as 3, 3,
                // 2, 2.
                Collections.shuffle(working, ThreadLocalRandom.current());
                distributeRoundRobin(working, groups, size);
            }
            // Players are sorted by rating, highest first. Each goes to the group with room and
            // the lowest running total, and ties keep the lower index. With ratings 9, 7, 5, 3,
            // two groups and size 2, the result is {9, 3} and {7, 5}, both totalling 12.
            case BALANCED -> {
                working.sort(Comparator.comparingDouble(this::rating).reversed());
                double[] totals = new double[teamCount];
                for (Player player : working) {
                    int best = 0;
                    for (int i = 1; i < teamCount; i++) {
                        // A group with room replaces best when best is full or this group's total
                        // is lower. This lets the search move past a full group 0.
                        if (groups.get(i).size() < size
                                && (groups.get(best).size() >= size || totals[i] < totals[best])) {
                            best = i;
                        }
                    }
                    groups.get(best).add(player.getUniqueId());
                    totals[best] += rating(player);
                }
            }
            // This is a snake draft. Picks go to groups 0, 1, 2, 2, 1, 0, 0, 1... because reaching
            // either end clamps the index and reverses direction, so an end group gets two picks
            // in a row. The while loop skips full groups and ends because some group always has
            // room.
            case SNAKE -> {
                working.sort(Comparator.comparingDouble(this::rating).reversed());
                int index = 0;
                int direction = 1;
                for (Player player : working) {
                    while (groups.get(index).size() >= size) {
                        index += direction;
                        if (index >= teamCount) {
                            index = teamCount - 1;
                            direction = -1;
                        } else if (index < 0) {
                            index = 0;
                            direction = 1;
                        }
                    }
                    groups.get(index).add(player.getUniqueId());
                    // With one group the index just stays at 0.
                    if (teamCount > 1) {
                        index += direction;
                        if (index >= teamCount) {
                            index = teamCount - 1;
                            direction = -1;
                        } else if (index < 0) {
                            index = 0;
                            direction = 1;
                        }
                    }
                }
            }
            // Each eligible player holding coreteams.autoteam.captain starts their own group. So
            // the number of captains, not teamCount, sets the number of teams, and the groups
            // built above are discarded.
            case CAPTAINS -> {
                List<Player> captains = working.stream()
                        .filter(p -> p.hasPermission("coreteams.autoteam.captain"))
                        .toList();
                if (captains.isEmpty()) {
                    throw new IllegalStateException("Captains mode needs players with coreteams.autoteam.captain.");
                }
                // Captains count toward their group's size. For example, 2 captains at size 4
                // allow up to 8 eligible players, and a 9th causes this error. Passing this check
                // is also what lets distributeSnake find room for every remaining player.
                if (working.size() > captains.size() * size) {
                    throw new IllegalStateException("There are not enough captains for that team size.");
                }
                groups.clear();
                for (Player captain : captains) {
                    List<UUID> group = new ArrayList<>();
                    group.add(captain.getUniqueId());
                    groups.add(group);
                }
                // Captains are excluded by object identity in the list. The rest are ordered
                // highest rating first before the snake.
                List<Player> remaining = working.stream()
                        .filter(p -> !captains.contains(p))
                        .sorted(Comparator.comparingDouble(this::rating).reversed())
                        .collect(Collectors.toCollection(ArrayList::new));
                distributeSnake(remaining, groups, size);
            }
        }
        // Empty groups are dropped so no team is created without members. BALANCED can leave a
        // group empty when ratings are negative, because a fresh group's total of 0 is then not
        // the lowest.
        groups.removeIf(List::isEmpty);
        // The creation time is stamped here, and handleAutoTeam's age check measures from it.
        return new AutoTeamPreview(size, mode, groups, System.currentTimeMillis());
    }

    /**
     * Moves through the groups in order and skips full ones. attempts caps the skipping at one
     * full lap per player. If every group were full, the player would still be added to the group
     * at index.
     */
    private void distributeRoundRobin(List<Player> players, List<List<UUID>> groups, int size) {
        int index = 0;
        for (Player player : players) {
            int attempts = 0;
            while (groups.get(index).size() >= size && attempts++ < groups.size()) {
                index = (index + 1) % groups.size();
            }
            groups.get(index).add(player.getUniqueId());
            index = (index + 1) % groups.size();
        }
    }

    /**
     * Uses the same end-clamping snake order as the SNAKE case, sized by groups.size(). In
     * captains mode each group already holds its captain, so size limits the captain plus the
     * players added here.
     */
    private void distributeSnake(List<Player> players, List<List<UUID>> groups, int size) {
        int index = 0;
        int direction = 1;
        for (Player player : players) {
            while (groups.get(index).size() >= size) {
                index += direction;
                if (index >= groups.size()) {
                    index = groups.size() - 1;
                    direction = -1;
                } else if (index < 0) {
                    index = 0;
                    direction = 1;
                }
            }
            groups.get(index).add(player.getUniqueId());
            if (groups.size() > 1) {
                index += direction;
                if (index >= groups.size()) {
                    index = groups.size() - 1;
                    direction = -1;
                } else if (index < 0) {
                    index = 0;
                    direction = 1;
                }
            }
        }
    }

    /**
     * Comparators call this method, so it runs many times per sort, and BALANCED calls it again
     * when adding to the totals. When PlaceholderAPI is loaded and a placeholder is configured,
     * the resolved text is parsed with commas removed, so "1,250" reads as 1250.
     */
    private double rating(Player player) {
        String placeholder = plugin.getConfig().getString("autoteam.balance-placeholder", "").trim();
        if (!placeholder.isBlank() && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                String value = PlaceholderAPI.setPlaceholders(player, placeholder).replace(",", "").trim();
                return Double.parseDouble(value);
            } catch (RuntimeException ignored) {
            }
        }
        return player.getTotalExperience();
    }

    /**
     * Lists each group's current player names. A player who is now offline is shown as the first 8
     * characters of their UUID.
     */
    private void showPreview(CommandSender sender, AutoTeamPreview preview) {
        sender.sendMessage(Style.heading("AutoTeam Preview • " + preview.mode.name().toLowerCase(Locale.ROOT)));
        for (int i = 0; i < preview.groups.size(); i++) {
            String names = preview.groups.get(i).stream().map(uuid -> {
                Player player = Bukkit.getPlayer(uuid);
                return player == null ? uuid.toString().substring(0, 8) : player.getName();
            }).collect(Collectors.joining(", "));
            sender.sendMessage(Style.info("TEAM " + (i + 1), names));
        }
        // The button runs the same "/ta autoteam apply" path, so it only works while this sender's
        // plan is still stored and within the TTL.
        Component apply = MiniMessage.miniMessage().deserialize(
                                "<" + Style.HEX_SUCCESS + "><bold>[APPLY THIS PLAN]</bold>")
                .clickEvent(ClickEvent.runCommand("/ta autoteam apply"))
                .hoverEvent(HoverEvent.showText(Component.text("Apply this exact preview")));
        sender.sendMessage(apply);
    }

    /**
     * First pass: every planned player is checked before anything changes. One offline player, or
     * one who gained a team while preserve-existing is on, cancels the whole plan. The
     * preserve-existing value is read now, not at preview time.
     */
    private void applyAutoTeam(CommandSender sender, AutoTeamPreview preview) {
        for (List<UUID> group : preview.groups) {
            for (UUID uuid : group) {
                Player player = Bukkit.getPlayer(uuid);
                if (player == null || !player.isOnline()) {
                    sender.sendMessage(Style.error("AUTOTEAM", "Preview expired because a planned player went offline. Nothing was changed."));
                    return;
                }
                if (plugin.getConfig().getBoolean("autoteam.preserve-existing", true) && teamManager.hasTeam(player)) {
                    sender.sendMessage(Style.error("AUTOTEAM", player.getName() + " joined a team since the preview. Nothing was changed."));
                    return;
                }
            }
        }

        // Second pass: creates one team per group and fills it. Any RuntimeException in this block
        // sends control to the rollback.
        List<String> created = new ArrayList<>();
        try {
            for (List<UUID> group : preview.groups) {
                String id = teamManager.generateNewId();
                if (id == null || !teamManager.createTeam(id)) {
                    throw new IllegalStateException("Could not allocate a new team ID.");
                }
                // The ID is recorded as soon as createTeam succeeds, so a team whose member join
                // fails is still disbanded by the rollback.
                created.add(id);
                // Each new team's cap is set to the planned size, so the plan's group sizes also
                // become the teams' limits.
                teamManager.setTeamCap(id, preview.size);
                for (UUID uuid : group) {
                    Player player = Bukkit.getPlayer(uuid);
                    if (player == null || !teamManager.joinTeam(player, id)) {
                        throw new IllegalStateException("A player move was blocked while applying the plan.");
                    }
                }
            }
        } catch (RuntimeException error) {
            // Disbands the teams in the order they were created.
            created.forEach(teamManager::disbandTeam);
            sender.sendMessage(Style.error("AUTOTEAM", error.getMessage() + " Created teams were rolled back."));
            return;
        }

        audit(sender, "AUTOTEAM_APPLY", "COMMAND", "", preview.mode.name(), "", created.size() + " teams");
        Bukkit.broadcast(Style.info("GAME", "Teams were assigned using " + preview.mode.name().toLowerCase(Locale.ROOT) + " mode."));
        sender.sendMessage(Style.success("AUTOTEAM", "Created " + created.size() + " teams."));
    }

    /**
     * Maps each alias to a config key and flips its current boolean. A key with no stored or
     * default value reads as false, so the first toggle turns it on.
     */
    private void handleToggle(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta toggle <creation|ping|custom|open|voice|elimination|elimmsgs>"));
            return;
        }
        String key = switch (args[1].toLowerCase(Locale.ROOT)) {
            case "creation" -> "creation-enabled";
            case "ping" -> "ping-enabled";
            case "custom", "names", "customnames" -> "allow-custom-names";
            case "open", "openjoin", "openjoining" -> "open-joining";
            case "voice", "autovoice" -> "voice.auto-create";
            case "elimination", "elim", "deathremove" -> "death-elimination";
            case "elimmsgs", "elimmsg", "eliminationmessages" -> "elimination-messages";
            default -> null;
        };
        if (key == null) {
            sender.sendMessage(Style.error("ADMIN", "Unknown toggle."));
            return;
        }
        boolean before = plugin.getConfig().getBoolean(key);
        plugin.getConfig().set(key, !before);
        plugin.saveConfig();
        audit(sender, "SETTING_TOGGLE", "COMMAND", "", key, String.valueOf(before), String.valueOf(!before));
        sender.sendMessage(Style.success("ADMIN", key + " is now " + (!before ? "enabled" : "disabled") + "."));
    }

    /**
     * Only the literal word "confirm", in any case, lets the reset run. The team count is taken
     * before resetTeams so the audit entry records how many were removed.
     */
    private void handleReset(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.reset")) {
            return;
        }
        if (args.length < 2 || !args[1].equalsIgnoreCase("confirm")) {
            sender.sendMessage(Style.error("RESET", "This deletes every team. Use /ta reset confirm to continue."));
            return;
        }
        int count = teamManager.getActiveTeams().size();
        teamManager.resetTeams();
        audit(sender, "TEAMS_RESET", "COMMAND", "", "all teams", String.valueOf(count), "0");
        Bukkit.broadcast(Style.error("RESET", "All teams were reset by an administrator."));
    }

    /**
     * Values below -1 are clamped, so "-7" becomes -1. Given a team, the value goes to that team's
     * cap and the message shows the effective cap resolved by TeamManager. With no team, it sets
     * the global max-team-members value.
     */
    private void handleSetMax(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta setmax <-1|0|limit> [team]"));
            sender.sendMessage(Style.info("ADMIN", "-1 = inherit global, 0 = unlimited, >0 = cap."));
            return;
        }
        try {
            int limit = Math.max(-1, Integer.parseInt(args[1]));
            if (args.length >= 3) {
                String id = teamManager.resolveTeamId(joinArgs(args, 2));
                if (id == null) {
                    sender.sendMessage(Style.error("ADMIN", "Team not found."));
                    return;
                }
                teamManager.setTeamCap(id, limit);
                audit(sender, "TEAM_CAP", "COMMAND", id, teamManager.getTeamDisplayName(id), "", String.valueOf(limit));
                sender.sendMessage(Style.success("ADMIN", "Team cap updated. Effective cap: "
                        + formatCap(teamManager.getEffectiveTeamCap(id))));
                return;
            }
            // The global cap accepts only 0 (unlimited) or a positive number, because -1 would
            // inherit from itself.
            if (limit < 0) {
                sender.sendMessage(Style.error("ADMIN", "The global cap cannot inherit itself. Use 0 for unlimited or a positive number."));
                return;
            }
            int before = plugin.getConfig().getInt("max-team-members", 5);
            plugin.getConfig().set("max-team-members", limit);
            plugin.saveConfig();
            audit(sender, "GLOBAL_TEAM_CAP", "COMMAND", "", "max-team-members", String.valueOf(before), String.valueOf(limit));
            sender.sendMessage(Style.success("ADMIN", "Global cap set to " + formatCap(limit) + "."));
        } catch (NumberFormatException error) {
            sender.sendMessage(Style.error("ADMIN", "Invalid number."));
        }
    }

    /**
     * The config is reloaded before colours, team data and voice-group repair, so those later
     * calls run after the new settings are in place.
     */
    private void handleReload(CommandSender sender) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        plugin.reloadConfig();
        plugin.reloadColorConfig();
        teamManager.loadTeams();
        teamManager.repairVoiceGroups();
        audit(sender, "RELOAD", "COMMAND", "", "config and teams", "", "reloaded");
        sender.sendMessage(Style.success("ADMIN", "Configuration, colours and team data reloaded."));
    }

    /**
     * The permission is checked before the players-only check, so console senders without the
     * permission see the permission error. Teleports to the leader's current location.
     */
    private void handleTeleport(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.teleport")) {
            return;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Style.error("ADMIN", "Players only."));
            return;
        }
        String id = requireTeam(sender, args, 1, "Usage: /ta tp <team>");
        if (id == null) {
            return;
        }
        UUID leader = teamManager.getTeamLeader(id);
        Player online = leader == null ? null : Bukkit.getPlayer(leader);
        if (online == null) {
            sender.sendMessage(Style.error("ADMIN", "The team leader is offline."));
            return;
        }
        // teleportAsync returns without waiting. No success message is sent.
        player.teleportAsync(online.getLocation());
    }

    /**
     * Moves every online member of the team to the sender.
     */
    private void handleBring(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.teleport")) {
            return;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Style.error("ADMIN", "Players only."));
            return;
        }
        String id = requireTeam(sender, args, 1, "Usage: /ta bring <team>");
        if (id == null) {
            return;
        }
        int count = 0;
        for (Player member : teamManager.getOnlineMembers(id)) {
            member.teleportAsync(player.getLocation());
            // count is the number of teleport requests made, not confirmed arrivals, because
            // teleportAsync finishes later.
            count++;
        }
        audit(sender, "TEAM_BRING", "COMMAND", id, teamManager.getTeamDisplayName(id), "", String.valueOf(count));
        sender.sendMessage(Style.success("ADMIN", "Brought " + count + " online members."));
    }

    private void handleBroadcast(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.broadcast")) {
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta broadcast <message>"));
            return;
        }
        String message = joinArgs(args, 1);
        // Component.text keeps the message as plain text, so MiniMessage tags typed by the admin
        // are shown, not parsed.
        teamManager.broadcastToAll(Component.text("[TEAM ADMIN] " + message));
        audit(sender, "BROADCAST", "COMMAND", "", "global", "", message);
    }

    /**
     * The team is resolved from args[1] alone, so multi-word team names do not match here. Success
     * is audited but not messaged to the sender.
     */
    private void handleSeed(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta seed <team> <seed>"));
            return;
        }
        String id = teamManager.resolveTeamId(args[1]);
        if (id == null) {
            sender.sendMessage(Style.error("ADMIN", "Team not found."));
            return;
        }
        try {
            long seed = Long.parseLong(args[2]);
            teamManager.setTeamSeed(id, seed);
            audit(sender, "TEAM_SEED", "COMMAND", id, teamManager.getTeamDisplayName(id), "", String.valueOf(seed));
        } catch (NumberFormatException error) {
            sender.sendMessage(Style.error("ADMIN", "Invalid seed."));
        }
    }

    private void handleVoiceId(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta voiceid <team> [uuid|clear]"));
            return;
        }
        String id = teamManager.resolveTeamId(args[1]);
        if (id == null) {
            sender.sendMessage(Style.error("ADMIN", "Team not found."));
            return;
        }
        // A missing third argument or "clear" gives null, which is passed on to clear the ID.
        // UUID.fromString throws IllegalArgumentException for malformed text.
        try {
            UUID uuid = args.length >= 3 && !args[2].equalsIgnoreCase("clear") ? UUID.fromString(args[2]) : null;
            teamManager.setVoiceGroupId(id, uuid);
            teamManager.repairVoiceGroups();
            // When cleared, String.valueOf writes "null" as the audit entry's after value.
            audit(sender, "VOICE_GROUP_ID", "COMMAND", id, teamManager.getTeamDisplayName(id), "", String.valueOf(uuid));
        } catch (IllegalArgumentException error) {
            sender.sendMessage(Style.error("ADMIN", "Invalid UUID."));
        }
    }

    private void handleAdminTeam(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta admin <team> <true|false>"));
            return;
        }
        String id = teamManager.resolveTeamId(args[1]);
        if (id == null) {
            sender.sendMessage(Style.error("ADMIN", "Team not found."));
            return;
        }
        // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "on" set the flag
        // to false.
        boolean value = Boolean.parseBoolean(args[2]);
        teamManager.setTeamAdmin(id, value);
        audit(sender, "TEAM_ADMIN_FLAG", "COMMAND", id, teamManager.getTeamDisplayName(id), "", String.valueOf(value));
    }

    private void handleSetColor(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta setcolor <team> <color|MiniMessage>"));
            return;
        }
        String id = teamManager.resolveTeamId(args[1]);
        if (id == null) {
            sender.sendMessage(Style.error("ADMIN", "Team not found."));
            return;
        }
        // Everything after the team is joined and passed as given, so MiniMessage text spanning
        // several words stays whole.
        String color = joinArgs(args, 2);
        teamManager.setTeamColor(id, color);
        audit(sender, "TEAM_COLOR", "COMMAND", id, teamManager.getTeamDisplayName(id), "", color);
        sender.sendMessage(Style.success("ADMIN", "Team colour updated."));
    }

    private void handleSpy(CommandSender sender) {
        if (!has(sender, "coreteams.admin.spy")) {
            return;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Style.error("ADMIN", "Players only."));
            return;
        }
        // toggleSpy returns the new state, and that value is reported and audited.
        boolean enabled = teamManager.toggleSpy(player);
        audit(sender, "CHAT_SPY", "COMMAND", "", player.getName(), "", String.valueOf(enabled));
        player.sendMessage(Style.info("ADMIN", "Team-chat spy " + (enabled ? "enabled" : "disabled") + "."));
    }

    private void handleRenameId(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.rename")) {
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta rename <team> <new-id>"));
            return;
        }
        String oldId = teamManager.resolveTeamId(args[1]);
        String newId = args[2];
        if (oldId == null) {
            sender.sendMessage(Style.error("ADMIN", "Team not found."));
            return;
        }
        // A new ID needs 1 to 13 letters, digits, underscores or hyphens. For example,
        // "red_team-2" passes and the 14-character "abcdefghijklmn" fails. The + in the pattern
        // rejects an empty ID.
        if (newId.length() > 13 || !newId.matches("^[A-Za-z0-9_-]+$")) {
            sender.sendMessage(Style.error("ADMIN", "IDs may use 1-13 letters, numbers, _ or -."));
            return;
        }
        if (!teamManager.renameTeam(oldId, newId)) {
            sender.sendMessage(Style.error("ADMIN", "Rename failed; the new ID may already exist."));
            return;
        }
        // The audit entry is filed under the new ID, with the old ID as the before value.
        audit(sender, "TEAM_RENAME_ID", "COMMAND", newId, teamManager.getTeamDisplayName(newId), oldId, newId);
        sender.sendMessage(Style.success("ADMIN", "Team ID changed from " + oldId + " to " + newId + "."));
    }

    private void handleDisplayName(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.rename")) {
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta displayname <team> <name...>"));
            return;
        }
        String id = teamManager.resolveTeamId(args[1]);
        if (id == null) {
            sender.sendMessage(Style.error("ADMIN", "Team not found."));
            return;
        }
        // The old name is read first so the audit entry records the change.
        String before = teamManager.getTeamDisplayName(id);
        String name = joinArgs(args, 2);
        teamManager.setTeamDisplayName(id, name);
        audit(sender, "TEAM_DISPLAY_NAME", "COMMAND", id, name, before, name);
        sender.sendMessage(Style.success("ADMIN", "Team display name changed to " + name + "."));
    }

    /**
     * Argument order matters: the destination comes first and the source second, and each is a
     * single word.
     */
    private void handleMerge(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.merge")) {
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta merge <destination> <source>"));
            return;
        }
        String destination = teamManager.resolveTeamId(args[1]);
        String source = teamManager.resolveTeamId(args[2]);
        if (destination == null || source == null) {
            sender.sendMessage(Style.error("ADMIN", "One or both teams were not found."));
            return;
        }
        // A false from mergeTeams is reported without an audit entry.
        if (!teamManager.mergeTeams(destination, source)) {
            sender.sendMessage(Style.error("ADMIN", "Merge failed. Check the destination cap or API event cancellation."));
            return;
        }
        audit(sender, "TEAM_MERGE", "COMMAND", destination, teamManager.getTeamDisplayName(destination), source, destination);
        sender.sendMessage(Style.success("ADMIN", "Merged " + source + " into " + destination + "."));
    }

    private void handleHistory(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.history")) {
            return;
        }
        // The query may be empty. It is passed to the audit logger with 20.
        String query = joinArgs(args, 1);
        List<AuditEntry> entries = plugin.getAuditLogger().query(query, 20);
        sender.sendMessage(Style.heading("Audit History"));
        if (entries.isEmpty()) {
            sender.sendMessage(Style.info("AUDIT", "No matching history."));
            return;
        }
        for (AuditEntry entry : entries) {
            // Every field goes through escape, so logged names containing MiniMessage tags cannot
            // restyle the line. Blank team, target and after values are left out of the line.
            String line = "<gray>" + HISTORY_TIME.format(entry.timestamp())
                    + " <white>" + escape(entry.actor())
                    + " <dark_gray>• <" + Style.HEX_ACCENT + ">" + escape(entry.action())
                    + (entry.teamId().isBlank() ? "" : " <gray>team=<white>" + escape(entry.teamId()))
                    + (entry.target().isBlank() ? "" : " <gray>target=<white>" + escape(entry.target()))
                    + (entry.afterValue().isBlank() ? "" : " <gray>→ <white>" + escape(entry.afterValue()));
            sender.sendMessage(MiniMessage.miniMessage().deserialize(line));
        }
    }

    /**
     * These two settings are saved but not audited, unlike the other config changes.
     */
    private void handleSet(CommandSender sender, String[] args) {
        if (!has(sender, "coreteams.admin.settings")) {
            return;
        }
        if (args.length < 3) {
            sender.sendMessage(Style.error("ADMIN", "Usage: /ta set <digits|genmode> <value>"));
            return;
        }
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "digits" -> {
                try {
                    // The digit count is clamped to 1..6, so "9" is stored as 6 and "0" as 1.
                    int value = Math.max(1, Math.min(6, Integer.parseInt(args[2])));
                    plugin.getConfig().set("visuals.id-minimum-digits", value);
                    plugin.saveConfig();
                    sender.sendMessage(Style.success("ADMIN", "Minimum ID digits set to " + value + "."));
                } catch (NumberFormatException error) {
                    sender.sendMessage(Style.error("ADMIN", "Invalid number."));
                }
            }
            case "genmode" -> {
                // The mode is matched without regard to case and stored in upper case.
                String mode = args[2].toUpperCase(Locale.ROOT);
                if (!mode.equals("RANDOM") && !mode.equals("SEQUENTIAL")) {
                    sender.sendMessage(Style.error("ADMIN", "Mode must be RANDOM or SEQUENTIAL."));
                    return;
                }
                plugin.getConfig().set("generation-mode", mode);
                plugin.saveConfig();
                sender.sendMessage(Style.success("ADMIN", "Generation mode set to " + mode + "."));
            }
            default -> sender.sendMessage(Style.error("ADMIN", "Unknown setting."));
        }
    }

    /**
     * Lists only the main subcommands. Aliases and several handlers are not shown.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Style.heading("CoreTeams Admin"));
        sender.sendMessage(Style.info("GUI", "/ta gui [team name] • browse/search teams"));
        sender.sendMessage(Style.info("TEAMS", "/ta list [query] • names, IDs and counts"));
        sender.sendMessage(Style.info("MOVE", "/ta move <player> <team> • atomic move"));
        sender.sendMessage(Style.info("AUTO", "/ta autoteam <size> [mode] • preview, then /ta autoteam apply"));
        sender.sendMessage(Style.info("HISTORY", "/ta history [team/player] • recent audit trail"));
        sender.sendMessage(Style.info("SETTINGS", "/ta friendlyfire, ff, toggle, setmax, setcolor, displayname"));
        sender.sendMessage(Style.info("TOOLS", "/ta tp, bring, merge, delete, reset, reload, spy"));
    }

    /**
     * Joins all arguments from start so multi-word team names resolve. In both failure cases the
     * sender has already been messaged and null is returned.
     */
    private String requireTeam(CommandSender sender, String[] args, int start, String usage) {
        if (args.length <= start) {
            sender.sendMessage(Style.error("ADMIN", usage));
            return null;
        }
        String id = teamManager.resolveTeamId(joinArgs(args, start));
        if (id == null) {
            sender.sendMessage(Style.error("ADMIN", "Team not found."));
        }
        return id;
    }

    private boolean has(CommandSender sender, String permission) {
        // Either the master coreteams.admin node or the specific node is enough.
        if (!sender.hasPermission("coreteams.admin") && !sender.hasPermission(permission)) {
            sender.sendMessage(Style.error("ADMIN", "Missing permission: " + permission));
            return false;
        }
        return true;
    }

    private void audit(CommandSender sender, String action, String source, String teamId, String target, String before, String after) {
        plugin.getAuditLogger().log(actor(sender), action, source, teamId, target, before, after);
    }

    private String actor(CommandSender sender) {
        // Every non-player sender, such as the console or a command block, is recorded as
        // "CONSOLE".
        return sender instanceof Player player ? player.getName() : "CONSOLE";
    }

    private String previewKey(CommandSender sender) {
        // Players are keyed by UUID. All non-player senders share the "CONSOLE" key, so they
        // replace each other's plans.
        return sender instanceof Player player ? player.getUniqueId().toString() : "CONSOLE";
    }

    /**
     * Returns "" when start is past the end, which lets optional text arguments be read without a
     * length check.
     */
    private String joinArgs(String[] args, int start) {
        if (start >= args.length) {
            return "";
        }
        return String.join(" ", Arrays.copyOfRange(args, start, args.length)).trim();
    }

    private String formatCap(int value) {
        // Only 0 is spelled out as "Unlimited". A -1 inherit value prints as "-1".
        return value == 0 ? "Unlimited" : String.valueOf(value);
    }

    /**
     * Matching ignores case, so "ON" and "Yes" both count.
     */
    private boolean isTrue(String value) {
        return Stream.of("on", "true", "enable", "enabled", "yes").anyMatch(value::equalsIgnoreCase);
    }

    private boolean isFalse(String value) {
        return Stream.of("off", "false", "disable", "disabled", "no").anyMatch(value::equalsIgnoreCase);
    }

    /**
     * Maps null to "" before escaping, so missing audit fields print as nothing.
     */
    private String escape(String value) {
        return MiniMessage.miniMessage().escapeTags(value == null ? "" : value);
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        // Checks the same two nodes as has does for the base use permission, but silently returns
        // no suggestions.
        if (!sender.hasPermission("coreteams.admin") && !sender.hasPermission("coreteams.admin.use")) {
            return Collections.emptyList();
        }

        // The last argument is the text being typed. It is lowercased once here, and each filter
        // compares against it as a prefix.
        String input = args[args.length - 1].toLowerCase(Locale.ROOT);
        if (args.length == 1) {
            // Top-level suggestions leave out aliases such as teams, pvp, join, remove and audit,
            // although onCommand accepts them.
            return Stream.of("gui", "list", "friendlyfire", "ff", "createadmin", "move", "setid", "kick", "delete",
                            "autoteam", "toggle", "reset", "setmax", "reload", "tp", "bring", "broadcast", "seed",
                            "voiceid", "admin", "setcolor", "spy", "rename", "displayname", "merge", "history", "set")
                    .filter(value -> value.startsWith(input)).toList();
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 2) {
            if (sub.equals("friendlyfire")) return filter(List.of("on", "off"), input);
            if (sub.equals("ff")) return filter(List.of("0", "25", "50", "75", "100"), input);
            if (sub.equals("toggle")) return filter(List.of("creation", "ping", "custom", "open", "voice", "elimination", "elimmsgs"), input);
            if (sub.equals("reset")) return filter(List.of("confirm"), input);
            if (sub.equals("autoteam")) return filter(List.of("2", "3", "4", "5", "apply"), input);
            // Player names are prefix-matched without regard to case.
            if (sub.equals("move") || sub.equals("setid") || sub.equals("kick")) {
                return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                        .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(input)).toList();
            }
            if (Stream.of("delete", "tp", "bring", "seed", "voiceid", "admin", "setcolor", "rename", "displayname", "merge")
                    .anyMatch(sub::equals)) return teamManager.suggestTeams(input);
            if (sub.equals("set")) return filter(List.of("digits", "genmode"), input);
        }
        if (args.length == 3) {
            if (sub.equals("autoteam")) return filter(List.of("random", "balanced", "snake", "captains"), input);
            if (sub.equals("move") || sub.equals("setid") || sub.equals("merge")) return teamManager.suggestTeams(input);
            if (sub.equals("admin")) return filter(List.of("true", "false"), input);
            // filter lowercases each value, so typing "ra" still offers "RANDOM".
            if (sub.equals("set") && args[1].equalsIgnoreCase("genmode")) return filter(List.of("RANDOM", "SEQUENTIAL"), input);
        }
        return Collections.emptyList();
    }

    /**
     * A case-insensitive prefix match, because input is already lowercased by the caller.
     */
    private List<String> filter(List<String> values, String input) {
        return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(input)).toList();
    }

    /**
     * handleAutoTeam matches these names with valueOf on uppercased input, and messages show them
     * in lower case.
     */
    private enum AutoMode { RANDOM, BALANCED, SNAKE, CAPTAINS }

    /**
     * Holds one autoteam plan. Groups store UUIDs rather than Player objects, so applyAutoTeam can
     * look each player up again and notice anyone who left. size becomes each created team's cap,
     * and createdAt drives the TTL check.
     */
    private static final class AutoTeamPreview {
        private final int size;
        private final AutoMode mode;
        private final List<List<UUID>> groups;
        private final long createdAt;

        private AutoTeamPreview(int size, AutoMode mode, List<List<UUID>> groups, long createdAt) {
            this.size = size;
            this.mode = mode;
            this.groups = groups;
            this.createdAt = createdAt;
        }
    }
}
