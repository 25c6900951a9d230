// Stand-in for Simple Voice Chat: a player's voice connection.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    Group getGroup();
    void setGroup(Group group);
    ServerPlayer getPlayer();
}
