/*
 * Connects CoreTeams to the voice chat API. When the voice server starts, its API handle is given
 * to VoiceHandler. Each player who connects to voice chat is passed to TeamManager.joinTeam with
 * their team id and voice connection.
 */
package VelviNor.Logix.coreTeams;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.PlayerConnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CoreTeamsVoicePlugin implements VoicechatPlugin {

    @Override
    public String getPluginId() { return "coreteams"; }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, event -> VoiceHandler.setApi(event.getVoicechat()));
        registration.registerEvent(PlayerConnectedEvent.class, this::onConnect);
    }

    private void onConnect(PlayerConnectedEvent event) {
        VoicechatConnection connection = event.getConnection();
        Player player = Bukkit.getPlayer(connection.getPlayer().getUuid());
        TeamManager teamManager = JavaPlugin.getPlugin(CoreTeams.class).getTeamManager();
        // A connection whose player Bukkit does not report online is skipped, as is any player
        // without a team.
        String teamId = player == null ? null : teamManager.getTeamId(player);
        if (teamId != null) teamManager.joinTeam(player, teamId, connection);
    }
}
