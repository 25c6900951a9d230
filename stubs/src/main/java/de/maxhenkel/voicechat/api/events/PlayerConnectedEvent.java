// Stand-in for Simple Voice Chat: fired when a player's voice client connects.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public interface PlayerConnectedEvent {
    VoicechatConnection getConnection();
}
