/*
 * Registers CoreTeamsVoicePlugin with Simple Voice Chat through its Bukkit service. It tries once
 * immediately; if the service is not yet available, it polls once per second on the global region
 * scheduler, or on the classic Bukkit scheduler when that API is missing. Polling stops as soon as
 * registration succeeds or the plugin is disabled. The static registered flag makes repeated calls
 * to register no-ops once registration has happened.
 */
package VelviNor.Logix.coreTeams;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VoiceHook {
    /**
     * Set only after registerPlugin returns normally, so a failed attempt leaves it false and
     * polling continues.
     */
    private static boolean registered = false;

    public static void register(CoreTeams plugin) {
        if (registered) return;

        // First try immediate registration
        if (attemptRegistration(plugin)) return;

        // Fallback: retry every second until registered or the plugin is disabled
        try {
            Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
                // Checked on each tick run, so the timer also stops after another path has
                // registered or once the plugin shuts down.
                if (registered || !plugin.isEnabled()) {
                    task.cancel();
                    return;
                }
                if (attemptRegistration(plugin)) {
                    plugin.getLogger().info("[CoreTeams-Voice] Delayed registration successful (v3.0 style).");
                    task.cancel();
                }
            }, 20L, 20L);
        } catch (NoSuchMethodError | NoClassDefFoundError e) {
            Bukkit.getScheduler().runTaskTimer(plugin, task -> {
                if (registered || !plugin.isEnabled()) {
                    task.cancel();
                    return;
                }
                if (attemptRegistration(plugin)) {
                    plugin.getLogger().info("[CoreTeams-Voice] Delayed registration successful (v3.0 style).");
                    task.cancel();
                }
            }, 20L, 20L);
        }
    }

    /**
     * Returns false both when no voice chat service is registered and when the voice chat classes
     * cannot be loaded, so a missing voice chat plugin only causes silent retries.
     */
    private static boolean attemptRegistration(CoreTeams plugin) {
        try {
            RegisteredServiceProvider<BukkitVoicechatService> rsp =
                    Bukkit.getServicesManager().getRegistration(BukkitVoicechatService.class);

            if (rsp != null) {
                BukkitVoicechatService service = rsp.getProvider();
                service.registerPlugin(new CoreTeamsVoicePlugin());
                registered = true;
                return true;
            }
        } catch (Exception | NoClassDefFoundError ignored) {
        }
        return false;
    }
}
