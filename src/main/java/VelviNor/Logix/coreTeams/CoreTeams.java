/*
 * Plugin entry point that builds and wires the team system at enable and tears it down at disable.
 * onEnable runs a fixed sequence: load and migrate config, apply styles, load colour gradients,
 * start audit logging and metrics, hook the voice plugin if it is present, load teams, build the
 * icon service, GUI and API, then register listeners and commands. Delayed follow-ups go through
 * runLater, which picks whichever scheduler the server provides. An asynchronous update check
 * compares the running version with the newest one published on Modrinth. Getters expose the
 * shared services, which stay null until their step in onEnable has run.
 */
package VelviNor.Logix.coreTeams;

import VelviNor.Logix.coreTeams.api.CoreTeamsAPI;
import org.bstats.bukkit.Metrics;
import org.json.JSONArray;
import org.json.JSONObject;

import dev.norvetix.metrics.bukkit.NorvetixMetrics;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class CoreTeams extends JavaPlugin {
    private TeamManager teamManager;
    private AuditLogger auditLogger;
    private CoreTeamsAPI api;
    private TeamIconService teamIconService;
    private ModernTeamsGUI modernTeamsGUI;
    private FileConfiguration colorConfig;
    private File colorFile;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists, so migration below always has a file
        // to read.
        saveDefaultConfig();
        // Must run before Style.configure so styles read the migrated keys.
        migrateConfig();
        Style.configure(getConfig());
        createColorConfig();

        Bukkit.getConsoleSender().sendMessage(MiniMessage.miniMessage().deserialize(
                "\n<" + Style.HEX_PRIMARY + ">CoreTeams</" + Style.HEX_PRIMARY + "> <" + Style.HEX_MUTED + ">v" + getPluginMeta().getVersion() + "</" + Style.HEX_MUTED + ">\n"
                        + "<" + Style.HEX_MUTED + ">Team management by <" + Style.HEX_TITLE + ">Northwind Labs</" + Style.HEX_TITLE + "></" + Style.HEX_MUTED + ">\n"));

        // getAuditLogger() returns null until this line runs.
        this.auditLogger = new AuditLogger(getDataFolder());
        // bStats plugin id
        new Metrics(this, 0);
        // The analytics wrapper is guarded with Throwable, so a missing class or a startup error
        // only logs a warning and enabling continues.
        try {
            new NorvetixMetrics(this, 1000);
        } catch (Throwable error) {
            getLogger().warning("Norvetix Analytics was unavailable: " + error.getMessage());
        }
        // The hook is attempted only when the voice chat plugin is enabled; linkage errors from
        // its API are caught like any other failure.
        if (getServer().getPluginManager().isPluginEnabled("voicechat")) {
            try {
                VoiceHook.register(this);
            } catch (Throwable error) {
                getLogger().warning("Failed to initialize Simple Voice Chat integration: " + error.getMessage());
            }
        }

        teamManager = new TeamManager(this);
        // Teams are loaded before the GUI, API, listeners and commands that receive the manager
        // are built.
        teamManager.loadTeams();
        teamIconService = new TeamIconService(this);
        modernTeamsGUI = new ModernTeamsGUI(this, teamManager, teamIconService);
        api = new CoreTeamsAPI(teamManager);
        TabHook.registerReloadListener(teamManager);
        TabHook.autoConfigureTabSorting();

        getServer().getPluginManager().registerEvents(modernTeamsGUI, this);
        getServer().getPluginManager().registerEvents(new MenuThemeListener(), this);
        getServer().getPluginManager().registerEvents(new TeamListener(this, teamManager), this);

        TeamCommand teamCommand = new TeamCommand(this, teamManager);
        TeamRootCommand teamRootCommand = new TeamRootCommand(this, teamManager, teamCommand);
        TeamAdminCommand adminCommand = new TeamAdminCommand(this, teamManager);
        TeamAdminRootCommand adminRootCommand = new TeamAdminRootCommand(this, teamManager, adminCommand);
        TeamChatCommand chatCommand = new TeamChatCommand(this, teamManager);

        // The root commands act as both executor and tab completer; /coreteams passes null and
        // keeps the server's default completion.
        registerCommand("team", teamRootCommand, teamRootCommand);
        registerCommand("teamadmin", adminRootCommand, adminRootCommand);
        registerCommand("tc", chatCommand, chatCommand);
        registerCommand("coreteams", new CoreTeamsCommand(this), null);

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Expansion registration waits one tick rather than running inside onEnable.
            runLater(() -> new CoreTeamsExpansion(this, teamManager).register(), 1L);
        }
        // Voice groups are repaired 40 ticks after enable.
        runLater(teamManager::repairVoiceGroups, 40L);
        // Refreshes tab display for players already online, e.g. when the plugin is enabled while
        // players are on the server.
        Bukkit.getOnlinePlayers().forEach(teamManager::updateTab);

        checkVersion();
        getLogger().info("CoreTeams enabled.");
    }

    @Override
    public void reloadConfig() {
        // Re-applies styles after each reload so message colours follow the new config.
        super.reloadConfig();
        Style.configure(getConfig());
    }

    @Override
    public void onDisable() {
        // Null checks cover an enable that failed before these fields were set.
        if (teamManager != null) {
            teamManager.shutdown();
        }
        if (auditLogger != null) {
            auditLogger.shutdown();
        }
    }

    private void registerCommand(String name, CommandExecutor executor, TabCompleter completer) {
        PluginCommand command = getCommand(name);
        // getCommand returns null when the name is not declared in plugin.yml; the command is
        // skipped with a severe log instead of failing.
        if (command == null) {
            getLogger().severe("Command '" + name + "' is missing from plugin.yml");
            return;
        }
        command.setExecutor(executor);
        if (completer != null) {
            command.setTabCompleter(completer);
        }
    }

    private void migrateConfig() {
        // Legacy keys are copied only when the new nested key is unset; e.g. pvp-enabled: false
        // becomes friendly-fire.enabled: false.
        if (!getConfig().isSet("friendly-fire.enabled") && getConfig().isSet("pvp-enabled")) {
            getConfig().set("friendly-fire.enabled", getConfig().getBoolean("pvp-enabled", true));
        }
        if (!getConfig().isSet("friendly-fire.multiplier") && getConfig().isSet("friendly-fire-multiplier")) {
            getConfig().set("friendly-fire.multiplier", getConfig().getDouble("friendly-fire-multiplier", 1.0));
        }
        if (!getConfig().isSet("team-icons.mode")) {
            getConfig().set("team-icons.mode", "ADMIN_ONLY");
        }
        // Legacy keys are removed unconditionally and the file is saved, so on later starts the
        // copy branches find nothing to move.
        getConfig().set("pvp-enabled", null);
        getConfig().set("friendly-fire-multiplier", null);
        saveConfig();
    }

    private void createColorConfig() {
        this.colorFile = new File(getDataFolder(), "team-colours.yml");
        // Copies the bundled colour file only when absent, so user edits survive restarts.
        if (!colorFile.exists()) {
            colorFile.getParentFile().mkdirs();
            saveResource("team-colours.yml", false);
        }
        this.colorConfig = YamlConfiguration.loadConfiguration(colorFile);
        GradientUtils.loadGradients(colorConfig.getStringList("gradients"));
    }

    /**
     * Needs createColorConfig to have run first, since it sets colorFile.
     */
    public void reloadColorConfig() {
        this.colorConfig = YamlConfiguration.loadConfiguration(colorFile);
        GradientUtils.loadGradients(colorConfig.getStringList("gradients"));
    }

    private void runLater(Runnable runnable, long ticks) {
        try {
            // Tries the global region scheduler first; on servers without that API the missing
            // method or class error falls back to the classic scheduler with the same delay.
            Bukkit.getGlobalRegionScheduler().runDelayed(this, task -> runnable.run(), ticks);
        } catch (NoSuchMethodError | NoClassDefFoundError error) {
            Bukkit.getScheduler().runTaskLater(this, runnable, ticks);
        }
    }

    private void checkVersion() {
        String currentVersion = getPluginMeta().getVersion();
        // Runs off the main thread; a non-200 status or an empty list ends the check silently, and
        // any exception is logged only at fine level.
        CompletableFuture.runAsync(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create("https://api.modrinth.com/v2/project/core-teams/version"))
                        .header("User-Agent", "CoreTeams/" + currentVersion)
                        .build();
                HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    return;
                }
                JSONArray versions = new JSONArray(response.body());
                if (versions.length() == 0) {
                    return;
                }
                // The first array element is taken as the latest release; a missing version_number
                // falls back to the current version, so no update is reported.
                JSONObject latest = versions.getJSONObject(0);
                String latestVersion = latest.optString("version_number", currentVersion);
                if (isNewer(latestVersion, currentVersion)) {
                    getLogger().info("Update available: " + currentVersion + " -> " + latestVersion + " (https://modrinth.com/plugin/core-teams)");
                }
            } catch (Exception error) {
                getLogger().fine("Update check failed: " + error.getMessage());
            }
        });
    }

    /**
     * Compares segments split on dots and dashes from left to right, padding the shorter side with
     * zeros; e.g. 1.10.0 vs 1.9 gives 10 > 9, so true, and 2.0-beta vs 2.0 compares beta as 0, so
     * all segments tie and the result is false.
     */
    private boolean isNewer(String left, String right) {
        String[] leftParts = left.split("[.-]");
        String[] rightParts = right.split("[.-]");
        int length = Math.max(leftParts.length, rightParts.length);
        for (int i = 0; i < length; i++) {
            int leftValue = numericPart(i < leftParts.length ? leftParts[i] : "0");
            int rightValue = numericPart(i < rightParts.length ? rightParts[i] : "0");
            if (leftValue != rightValue) {
                return leftValue > rightValue;
            }
        }
        return false;
    }

    /**
     * Keeps only the digits, so rc2 gives 2 and beta gives 0; a digit run too large for an int
     * also gives 0.
     */
    private int numericPart(String value) {
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    public TeamManager getTeamManager() { return teamManager; }
    public AuditLogger getAuditLogger() { return auditLogger; }
    public CoreTeamsAPI getApi() { return api; }
    public TeamIconService getTeamIconService() { return teamIconService; }
    public ModernTeamsGUI getModernTeamsGUI() { return modernTeamsGUI; }
}
