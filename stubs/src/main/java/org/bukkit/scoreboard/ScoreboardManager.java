package org.bukkit.scoreboard;

/** Stand-in for the Paper API: holds the main scoreboard. */
public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return main;
    }
}
