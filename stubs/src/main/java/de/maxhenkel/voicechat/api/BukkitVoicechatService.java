// Stand-in for Simple Voice Chat: the Bukkit service plug-ins register with.
package de.maxhenkel.voicechat.api;

public interface BukkitVoicechatService {
    void registerPlugin(VoicechatPlugin plugin);
}
