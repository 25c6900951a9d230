package org.bukkit.entity;

import java.util.concurrent.CompletableFuture;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** Stand-in for the Paper API: an online player. */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    CompletableFuture<Boolean> teleportAsync(Location location);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void playerListName(Component name);

    Component playerListName();

    Component displayName();

    int getTotalExperience();

    boolean performCommand(String command);
}
