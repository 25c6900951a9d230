// Stand-in for Simple Voice Chat: the API handed to plug-ins.
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
