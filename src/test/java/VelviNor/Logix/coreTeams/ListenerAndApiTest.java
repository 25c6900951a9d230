/*
 * Covers the plugin's event listeners and public API on a server where Alice and Bob share team
 * Red and Carol is in Blue. Tests send damage, deaths, chat and game-mode changes as console lines
 * and check the printed result. listen() registers a recorder that appends each API event's class
 * name to fired and cancels any event whose class is in cancelled. A test must call listen()
 * before the action whose events it checks, and it may change cancelled at any time after that.
 */
package VelviNor.Logix.coreTeams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import VelviNor.Logix.coreTeams.api.event.TeamCreateEvent;
import VelviNor.Logix.coreTeams.api.event.TeamDisbandEvent;
import VelviNor.Logix.coreTeams.api.event.TeamEliminateEvent;
import VelviNor.Logix.coreTeams.api.event.TeamFriendlyFireEvent;
import VelviNor.Logix.coreTeams.api.event.TeamJoinEvent;
import VelviNor.Logix.coreTeams.api.event.TeamLeaderChangeEvent;
import VelviNor.Logix.coreTeams.api.event.TeamLeaveEvent;
import VelviNor.Logix.coreTeams.api.event.TeamMergeEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ListenerAndApiTest extends ServerTest {
    /**
     * Offline-mode UUID built the same way as for the joined Bob, so API lookups find his team.
     */
    private static final UUID BOB = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes());
    /**
     * Simple class names in the order the events fired; JUnit makes a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<String> fired = new ArrayList<>();
    /**
     * record reads this set on every event, so a test can add to it or clear it after listen().
     */
    private final Set<Class<?>> cancelled = new HashSet<>();

    @BeforeEach
    void startWithTeams() {
        start();
        // Setting the same ID on Alice and then on Bob puts both in Red.
        run("join Alice op", "join Bob", "join Carol", "/ta setid Alice Red", "/ta setid Bob Red", "/ta setid Carol Blue");
    }

    @Test
    void friendlyFireIsScaledOrCancelledForEverySource() {
        // By default, friendly fire passes full damage between teammates.
        assertTrue(run("damage Alice Bob 4").contains("damage 4.0"));
        // At 50 percent, 4 damage becomes 2 for a direct hit and for every listed indirect source,
        // so each of those sources counts as Alice's damage.
        run("/ta ff 50");
        for (String source : List.of("", " arrow", " tnt", " wolf", " fangs", " cloud")) {
            assertTrue(run("damage Alice Bob 4" + source).contains("damage 2.0"), source);
        }
        assertTrue(run("/ta ff abc").contains("Invalid percentage."));
        run("/ta friendlyfire off");
        // With friendly fire off, the hit between Red teammates is cancelled, but Alice can still
        // hurt Carol in Blue.
        assertTrue(run("damage Alice Bob 4 arrow").contains("cancelled"));
        assertTrue(run("damage Alice Carol 4 arrow").contains("damage 4.0"));
        assertTrue(run("/ta friendlyfire maybe").contains("Usage: /ta friendlyfire <on|off>"));

        run("/ta friendlyfire on");
        // Cancelling TeamFriendlyFireEvent cancels the hit even while friendly fire is on.
        listen();
        cancelled.add(TeamFriendlyFireEvent.class);
        assertTrue(run("damage Alice Bob 4").contains("cancelled"));
    }

    @Test
    void togglesPersistAndDeathEliminates() {
        // Each toggle flips a config boolean; start() then restarts in the same folder, so the
        // checks read values loaded back from disk.
        for (String toggle : List.of("creation", "ping", "custom", "open", "voice", "elimination", "elimmsgs")) {
            assertTrue(run("/ta toggle " + toggle).contains(" is now "), toggle);
        }
        assertTrue(run("/ta toggle bogus").contains("Unknown toggle."));
        start();
        assertFalse(plugin().getConfig().getBoolean("creation-enabled"));
        assertTrue(plugin().getConfig().getBoolean("open-joining"));
        assertFalse(plugin().getConfig().getBoolean("elimination-messages"));

        // elimmsgs was turned off above, so toggling it again turns the messages back on.
        run("join Alice", "join Bob", "/ta toggle elimmsgs");
        listen();
        // The line carries Bob's name, showing the message reached the remaining teammate.
        assertTrue(run("die Alice").contains("[Bob] ᴇʟɪᴍɪɴᴀᴛɪᴏɴ × Alice has been eliminated!"));
        // Bob is the last member of Red, so his death also disbands the team and fires
        // TeamDisbandEvent.
        String last = run("die Bob");
        assertTrue(last.contains("Team Red has been annihilated!") && last.contains("You died and were removed"));
        assertNull(plugin().getTeamManager().getTeamData("Red"));
        assertTrue(fired.contains("TeamEliminateEvent") && fired.contains("TeamDisbandEvent"));
    }

    @Test
    void chatAndTabListShowTheTeam() {
        assertTrue(run("chat Bob hi").contains("[Carol] <[Red] Bob> hi"));
        assertTrue(run("chat Carol yo").contains("[Alice] <[Blue] Carol> yo"));
        // Each row of the players output ends with a name made of ct_ plus the team ID.
        assertTrue(run("players").contains("ct_Red\n"));
        run("/ta setcolor Red red");
        // Hiding the prefix applies to Bob only; turning on the global suffix then adds [Red]
        // after his name.
        plugin().getTeamManager().setPrefixEnabled(Bukkit.getPlayerExact("Bob"), false);
        assertTrue(run("chat Bob hi").contains("[Alice] <Bob> hi"));
        plugin().getTeamManager().setGlobalSuffixEnabled(true);
        assertTrue(run("chat Bob hi").contains("[Alice] <Bob [Red]> hi"));
        assertTrue(run("players").contains("Alice | <red>[Red] <white>Alice</white> <red>[Red] |"));

        // A spectator's row loses the team prefix and is struck through; after one tick back in
        // survival the prefix returns.
        run("gamemode Alice spectator", "tick 1");
        assertTrue(run("players").contains("Alice | <strikethrough>Alice |"));
        run("gamemode Alice survival", "tick 1");
        assertTrue(run("players").contains("Alice | <red>[Red]"));
        assertTrue(run("quit Alice", "players").contains("Bob | <white>Bob <red>[Red] | world 16 64 0 | SURVIVAL | ct_Red"));
    }

    @Test
    void apiEventsFireAndCancel() {
        listen();
        // The API reads team membership directly, without going through commands.
        assertEquals("Red", plugin().getApi().getTeamId(BOB));
        assertEquals(2, plugin().getApi().getMembers("Red").size());
        // Every listed event is cancelled, so each action below must fail and leave Bob in Red.
        cancelled.addAll(List.of(TeamCreateEvent.class, TeamJoinEvent.class, TeamLeaveEvent.class,
                TeamMergeEvent.class, TeamLeaderChangeEvent.class));
        assertTrue(run("/ta createadmin Nope").contains("Could not create the team."));
        assertTrue(run("/ta move Carol Red").contains("Move failed"));
        assertTrue(run("/ta merge Red Blue").contains("Merge failed"));
        assertFalse(plugin().getTeamManager().leaveTeam(Bukkit.getPlayerExact("Bob")));
        assertFalse(plugin().getTeamManager().setTeamLeader("Red", BOB));
        assertEquals("Red", plugin().getApi().getTeamId(BOB));
        // Exactly one event is expected per attempted action, in this order, so a cancelled create
        // stops before any join event.
        assertEquals(List.of("TeamCreateEvent", "TeamJoinEvent", "TeamMergeEvent", "TeamLeaveEvent",
                "TeamLeaderChangeEvent"), fired);

        cancelled.clear();
        // With nothing cancelled, merging Blue's one member into Red makes 3.
        run("/ta merge Red Blue");
        assertEquals(3, plugin().getApi().getMembers("Red").size());
    }

    private void listen() {
        // Registered with the plugin as owner; each handler only passes its event to record.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler public void on(TeamCreateEvent e) { record(e); }
            @EventHandler public void on(TeamJoinEvent e) { record(e); }
            @EventHandler public void on(TeamLeaveEvent e) { record(e); }
            @EventHandler public void on(TeamMergeEvent e) { record(e); }
            @EventHandler public void on(TeamLeaderChangeEvent e) { record(e); }
            @EventHandler public void on(TeamFriendlyFireEvent e) { record(e); }
            @EventHandler public void on(TeamDisbandEvent e) { record(e); }
            @EventHandler public void on(TeamEliminateEvent e) { record(e); }
        }, plugin());
    }

    private void record(Event event) {
        fired.add(event.getClass().getSimpleName());
        // The pattern check keeps setCancelled to cancellable events, and the exact-class lookup
        // means a subclass of a listed event is not cancelled.
        if (event instanceof Cancellable cancellable && cancelled.contains(event.getClass())) {
            cancellable.setCancelled(true);
        }
    }
}
