/*
 * Checks the files the plugin writes on first start and that team data survives restarts with both
 * storage back ends: SQLite by default, and YAML when database.use-sqlite is false. Restarts reuse
 * the same server folder through start(), so the second run reads what the first left behind.
 */
package VelviNor.Logix.coreTeams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class StartAndStorageTest extends ServerTest {
    /**
     * Offline-mode UUIDs, built the same way as for the players joined by name.
     */
    private static final UUID ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes());
    private static final UUID BOB = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes());

    @Test
    void startsWritesItsFilesAndAnswersCoreteams() {
        start();
        File data = new File(folder, "plugins/CoreTeams");
        assertTrue(new File(data, "config.yml").isFile() && new File(data, "team-colours.yml").isFile());
        assertTrue(new File(data, "teams.db").isFile());
        assertTrue(run("/coreteams").contains("Currently running v1.0.0"));
    }

    @Test
    void sqliteKeepsTeamsAndHistoryAcrossRestarts() {
        start();
        keepsTeamAcrossRestart();
        // SQLite also keeps a history log, and the colour change is stored in it with its team.
        assertTrue(run("/ta history Blue").contains("TEAM_COLOR team=Blue"));
    }

    @Test
    void yamlKeepsTeamsAcrossRestarts() throws Exception {
        new File(folder, "plugins/CoreTeams").mkdirs();
        // The config is written before the first start, so the plugin uses YAML from the outset.
        Files.writeString(new File(folder, "plugins/CoreTeams/config.yml").toPath(), "database:\n  use-sqlite: false\n");
        start();
        keepsTeamAcrossRestart();
        assertTrue(new File(folder, "plugins/CoreTeams/teams.yml").isFile());
        // YAML mode must not create the SQLite file.
        assertTrue(!new File(folder, "plugins/CoreTeams/teams.db").exists());
    }

    @Test
    void yamlKeepsATeamWhoseLeaderIdIsMalformed() throws Exception {
        new File(folder, "plugins/CoreTeams").mkdirs();
        Files.writeString(new File(folder, "plugins/CoreTeams/config.yml").toPath(), "database:\n  use-sqlite: false\n");
        // The leader field is not a UUID; after two starts Red must still load, with Bob, its only
        // listed member, as leader.
        Files.writeString(new File(folder, "plugins/CoreTeams/teams.yml").toPath(),
                "Red:\n  leader: not-a-uuid\n  members:\n  - " + BOB + "\n");
        start();
        start();
        assertEquals(BOB, plugin().getApi().getTeam("Red").getLeader());
    }

    private void keepsTeamAcrossRestart() {
        // Bob gets the ID Blue first and Alice is moved in afterwards, so Bob stays leader and the
        // members come back as Bob, then Alice.
        run("join Alice", "join Bob", "/ta setid Bob Blue", "/ta move Alice Blue", "/ta setmax 3 Blue", "/ta setcolor Blue blue");
        start();
        TeamData team = plugin().getApi().getTeam("Blue");
        assertEquals(BOB, team.getLeader());
        assertEquals(List.of(BOB, ALICE), List.copyOf(team.getMembers()));
        assertEquals(3, team.getMaxMembers());
        assertEquals("blue", team.getTeamColor());
        // Alice joins again and her prefix shows the colour loaded from storage.
        assertTrue(run("join Alice", "players").contains("<blue>[Blue] <white>Alice"));
    }
}
