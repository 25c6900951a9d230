// Stand-in for Simple Voice Chat: the server side (groups and connections).
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    Group.Builder groupBuilder();
    Group getGroup(UUID groupId);
    boolean removeGroup(UUID groupId);
    VoicechatConnection getConnectionOf(UUID playerUuid);
}
