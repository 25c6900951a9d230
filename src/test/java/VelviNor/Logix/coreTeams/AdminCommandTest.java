/*
 * Drives the /ta admin command through console lines on a fresh server where Alice (op), Bob and
 * Carol have joined, then checks both the printed output and TeamManager state. Each test covers
 * one group of subcommands: team editing and colours, caps and ID generation, autoteam preview and
 * apply, teleport, broadcast, reset and reload, and argument completion. Output checks use
 * contains, so a message only has to include the quoted text.
 */
package VelviNor.Logix.coreTeams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminCommandTest extends ServerTest {

    @BeforeEach
    void startWithPlayers() {
        start();
        run("join Alice op", "join Bob", "join Carol");
    }

    @Test
    void listMoveMergeRenameAndColours() {
        assertTrue(run("/ta createadmin Staff Team").contains("Created admin team Staff Team"));
        // Gives teamless Bob and Carol one-member teams with the IDs Blue and Green, which the
        // list and merge steps below rely on.
        run("/ta setid Bob Blue", "/ta setid Carol Green");
        assertTrue(run("/ta move Bob Nowhere").contains("Team not found."));
        // The filter "blu" finds Blue despite the different case and leaves Green out.
        String list = run("/ta list blu");
        assertTrue(list.contains("Blue (ID Blue) • 1 members • 1 online") && !list.contains("Green"));

        // With Blue capped at 1, merging in Green's one member would make 2, so the merge must
        // fail.
        run("/ta setmax 1 Blue");
        assertTrue(run("/ta merge Blue Green").contains("Merge failed"));
        // A cap of -1 makes Blue inherit the cap, 5 here, so the 1 + 1 members of the merge fit.
        run("/ta setmax -1 Blue");
        assertEquals(5, plugin().getTeamManager().getEffectiveTeamCap("Blue"));
        assertTrue(run("/ta merge Blue Green").contains("Merged Green into Blue."));
        assertEquals(2, plugin().getTeamManager().getTotalMemberCount("Blue"));

        // The "!" breaks the ID rule, so the rename is refused.
        assertTrue(run("/ta rename Blue bad!id").contains("IDs may use 1-13 letters"));
        run("/ta rename Blue Navy", "/ta displayname Navy The Navy", "/ta setcolor Navy #ff0000");
        assertTrue(run("players").contains("Bob | <#ff0000>[The Navy] <white>Bob"));
        run("/ta setcolor Navy red");
        assertTrue(run("players").contains("Bob | <red>[The Navy]"));
        run("/ta setcolor Navy <gradient:#ff0000:#00ff00>");
        // A gradient is spread per character: the prefix's "[" gets the start colour #ff0000 and
        // the next character "T" the following step, #e31c00.
        assertTrue(run("players").contains("<#ff0000>[</#ff0000><#e31c00>T"));

        // Carol is looked up by her offline-mode UUID, which is built from "OfflinePlayer:" plus
        // her name.
        run("/ta kick Carol", "/ta admin Navy true", "/ta seed Navy 42");
        assertFalse(plugin().getTeamManager().hasTeam(java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Carol".getBytes())));
        assertTrue(plugin().getTeamManager().isTeamAdmin("Navy"));
        assertEquals(42L, plugin().getTeamManager().getTeamSeed("Navy"));
        run("/ta delete Navy");
        assertFalse(run("/ta list").contains("Navy"));
    }

    @Test
    void capsDigitsGenmodeHelpAndPermission() {
        // Without a team argument, setmax sets the global cap, which has nothing to inherit from.
        assertTrue(run("/ta setmax -1").contains("cannot inherit itself"));
        // Blue's setmax 0 then reports an effective cap of Unlimited, so 0 means no limit here,
        // not a cap of zero members.
        run("/ta setmax 0", "/ta setid Bob Blue", "/ta setmax 2 Blue");
        assertTrue(run("/ta setmax 0 Blue").contains("Effective cap: Unlimited"));
        // Three digits in sequential mode make generated IDs zero-padded counters, so the first
        // admin team is 001 and the next 002.
        run("/ta set digits 3", "/ta set genmode sequential");
        assertTrue(run("/ta createadmin One").contains("(ID 001)"));
        assertTrue(run("/ta createadmin Two").contains("(ID 002)"));
        // An unknown subcommand prints the usage list, which is checked by one of its lines.
        assertTrue(run("/ta nonsense").contains("/ta move <player> <team>"));
        // Bob is not an op and lacks coreteams.admin.use, so even the list is refused.
        assertTrue(run("as Bob ta list").contains("Missing permission: coreteams.admin.use"));
    }

    @Test
    void autoteamPreviewsThenApplies() {
        // Alice keeps her starting XP, so the ranking is Bob 100, Carol 50, Dave 10, then Alice.
        run("join Dave", "xp Bob 100", "xp Carol 50", "xp Dave 10");
        assertTrue(run("/ta autoteam 0").contains("at least 1"));
        // The number is players per team, so four players at size 2 make two pairs: the top player
        // Bob goes with the lowest, Alice, and Carol with Dave. This is only a preview, and
        // nothing changes until apply.
        String preview = run("/ta autoteam 2 balanced");
        assertTrue(preview.contains("Bob, Alice") && preview.contains("Carol, Dave"));
        assertTrue(run("/ta autoteam 2 snake").contains("Bob, Alice"));
        // Captains mode refuses while no player holds the captain permission.
        assertTrue(run("/ta autoteam 2 captains").contains("needs players with coreteams.autoteam.captain"));

        // Bob and Carol become captains, Alice gets the skip permission and Dave turns spectator,
        // and the preview leaves both Alice and Dave out.
        run("perm Bob coreteams.autoteam.captain true", "perm Carol coreteams.autoteam.captain true",
                "perm Alice coreteams.autoteam.skip true", "gamemode Dave spectator");
        String captains = run("/ta autoteam 2 captains");
        assertTrue(captains.contains("Bob") && captains.contains("Carol") && !captains.contains("Alice") && !captains.contains("Dave"));
        // Carol going offline after the preview makes apply refuse, so the plan is checked against
        // the players online at apply time.
        run("quit Carol");
        assertTrue(run("/ta autoteam apply").contains("went offline. Nothing was changed."));
        assertTrue(plugin().getTeamManager().getActiveTeams().isEmpty());

        // Alice is still skipped and Dave is still a spectator, so two eligible players at size 2
        // give one team, whose cap is set to the team size, 2.
        run("join Carol", "/ta autoteam 2 random");
        assertTrue(run("/ta autoteam apply").contains("Created 1 teams."));
        String id = plugin().getTeamManager().getActiveTeams().iterator().next();
        assertEquals(2, plugin().getTeamManager().getTotalMemberCount(id));
        assertEquals(2, plugin().getTeamManager().getTeamData(id).getMaxMembers());
    }

    @Test
    void teleportBringBroadcastResetAndReload() {
        run("/ta setid Bob Blue");
        // tp puts Alice at the position of Blue's online member Bob; bring then moves Blue's
        // online members to Carol's position.
        run("as Alice ta tp Blue");
        assertTrue(run("players").contains("Alice | Alice | world 16 64 0"));
        assertTrue(run("perm Carol coreteams.admin true", "as Carol ta bring Blue").contains("Brought 1 online members."));
        assertTrue(run("players").contains("<white>Bob | world 32 64 0"));
        // Every recipient's line starts with their name in brackets, and Carol's copy shows the
        // broadcast tagged as TEAM ADMIN.
        assertTrue(run("/ta broadcast Hello all").contains("[Carol] [TEAM ADMIN] Hello all"));

        // Without confirm, reset only warns, so Bob must still have a team until the confirmed
        // reset.
        assertTrue(run("/ta reset").contains("Use /ta reset confirm"));
        assertTrue(plugin().getTeamManager().hasTeam(java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes())));
        run("/ta reset confirm");
        assertTrue(plugin().getTeamManager().getActiveTeams().isEmpty());

        // Setting 9 only in memory and then reloading reads the file back, so the saved value 5
        // returns.
        plugin().getConfig().set("max-team-members", 9);
        assertTrue(run("/ta reload").contains("reloaded"));
        assertEquals(5, plugin().getConfig().getInt("max-team-members"));
    }

    @Test
    void completesAdminArguments() {
        run("/ta setid Bob Blue");
        // Completions keep the subcommands' own order rather than sorting them: setid comes before
        // seed and set.
        assertEquals("setid, setmax, seed, setcolor, set", run("complete console ta se").trim());
        assertEquals("Alice, Bob, Carol", run("complete console ta move ").trim());
        assertEquals("Blue", run("complete console ta merge B").trim());
        // Bob has no admin permission, so he gets no completions at all.
        assertEquals("", run("complete Bob ta ").trim());
    }
}
