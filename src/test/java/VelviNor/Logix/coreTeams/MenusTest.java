/*
 * Drives the plugin's inventory menus: commands open a menu, "inv" prints its slots as slot
 * number, material and text, and "click" presses a slot. The checks cover the player team menu
 * with invites, settings toggles, ping, leave and create; team icons and the config mode that
 * controls who may set them; and the paged admin team browser.
 */
package VelviNor.Logix.coreTeams;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MenusTest extends ServerTest {

    /** Sequential team IDs, Alice (op) and Bob online. */
    private void startWithPlayers() {
        start();
        run("/ta set genmode SEQUENTIAL", "join Alice op", "join Bob");
    }

    /** Clicks a slot, lets the menu redraw on the next tick and returns the click's output. */
    private String click(String player, int slot, String... expected) {
        String out = has("click " + player + " " + slot, expected);
        run("tick 1");
        return out;
    }

    @Test
    void j11PlayerMenu() throws IOException {
        startWithPlayers();
        run("as Bob team");
        // Without a team, the menu shows a shard header and a Create button, and no invite
        // buttons.
        String menu = has("inv Bob", "4 PRISMARINE_SHARD No Team", "20 EMERALD Create Team");
        assertFalse(menu.contains("Accept Invite"), menu);
        has("as Alice team create Reds", "Created team Reds (ID 1).");
        run("as Alice team invite Bob");
        run("as Bob team");
        has("inv Bob", "23 LIME_DYE Accept Invite | Invite from Reds", "24 BARRIER Deny Invite");
        // Accepting from the menu joins Bob to Reds and tells Alice.
        click("Bob", 23, "[Alice] ", "Bob joined the team.");
        has("inv Bob", "4 WHITE_BANNER Reds | ID: 1 | Leader: Alice | Members: 2/5 | Online: 2",
                "10 PLAYER_HEAD Alice | Leader | Online", "11 PLAYER_HEAD Bob | Member | Online",
                "36 PRISMARINE_SHARD Settings", "37 LIME_DYE Prefix: On", "38 GRAY_DYE Suffix: Off");
        // Clicking slot 9 marks the Members tab with the shard.
        click("Bob", 9);
        has("inv Bob", "9 PRISMARINE_SHARD Members");
        click("Bob", 37, "[Bob] ", "prefix is now hidden");
        has("inv Bob", "37 GRAY_DYE Prefix: Off");
        click("Bob", 40, "[Alice] ", "Bob pinged at");
        click("Bob", 44, "[Bob] ", "You left Reds.");
        has("inv Bob", "4 PRISMARINE_SHARD No Team");
        // Creating from the menu without a name uses the next sequential ID, 2, as the name.
        click("Bob", 20, "Created team 2 (ID 2).");
        has("inv Bob", "10 PLAYER_HEAD Bob | Leader | Online");
        run("/ta toggle ping");
        run("as Bob team");
        // With pings turned off, the menu leaves out the ping button.
        assertFalse(run("inv Bob").contains("Ping"));
        run("as Alice ta");
        // An op running /ta gets the team browser, whose compass title is shown in small caps.
        has("inv Alice", "49 COMPASS " + Style.toSmallCaps("Team Browser"));
    }

    @Test
    void j12TeamIcons() throws IOException {
        startWithPlayers();
        run("as Alice team create Reds");
        run("as Bob team create Blues");
        // In the default ADMIN_ONLY mode Bob, a leader but not an op, cannot set an icon, while
        // Alice can.
        has("as Bob team icon diamond", "[Bob] ", "cannot change");
        has("as Alice team icon emerald", "Team icon set to emerald.");
        Path config = folder.toPath().resolve("plugins/CoreTeams/config.yml");
        // Switching the mode to LEADER and reloading lets team leaders set icons.
        Files.writeString(config, Files.readString(config).replace("mode: ADMIN_ONLY", "mode: LEADER"));
        run("/ta reload");
        has("as Bob team icon diamond", "Team icon set to diamond.");
        run("as Bob team");
        has("inv Bob", "4 DIAMOND Blues");
        run("as Alice ta");
        // Blues appears before Reds even though Reds has the lower ID.
        has("inv Alice", "0 DIAMOND Blues", "1 EMERALD Reds");
        // Icons are saved to team-icons.yml as material names.
        assertTrue(Files.readString(folder.toPath().resolve("plugins/CoreTeams/team-icons.yml")).contains("DIAMOND"));
    }

    @Test
    void j13AdminMenu() throws IOException {
        startWithPlayers();
        // Zero-padded names make Team 01 to Team 50 sort as text, with IDs 1 to 50.
        for (int i = 1; i <= 50; i++) run("/ta createadmin Team " + (i < 10 ? "0" + i : i));
        run("/ta move Bob 1");
        run("as Alice ta");
        // A page holds 45 teams in slots 0 to 44, with Next in slot 53 and Back in 45, so 50 teams
        // make page one Team 01 to 45 and page two Team 46 to 50.
        String page = has("inv Alice", "0 WHITE_BANNER Team 01 | ID: 1 | Leader: Bob | Members: 1/5 | Online: 1 | Admin team: yes",
                "44 WHITE_BANNER Team 45", "53 ARROW Next ›");
        assertFalse(page.contains("Team 46") || page.contains("‹ Back"), page);
        click("Alice", 53);
        page = has("inv Alice", "0 WHITE_BANNER Team 46", "4 WHITE_BANNER Team 50", "45 ARROW ‹ Back");
        assertFalse(page.contains("Next") || page.contains("5 WHITE_BANNER"), page);
        click("Alice", 45);
        has("inv Alice", "0 WHITE_BANNER Team 01");
        // The search "team 4" matches only Team 40 to Team 49, ten teams, which fit on one page
        // with no Next button.
        run("as Alice ta gui team 4");
        page = has("inv Alice", "0 WHITE_BANNER Team 40", "9 WHITE_BANNER Team 49");
        assertFalse(page.contains("10 WHITE_BANNER") || page.contains("Next"), page);
        // Slot 49 clears the search and returns to the full first page.
        click("Alice", 49);
        has("inv Alice", "0 WHITE_BANNER Team 01", "53 ARROW Next");
        // Clicking a team opens its member heads, and Back returns to the browser's first page.
        click("Alice", 0);
        has("inv Alice", "0 PLAYER_HEAD Bob | Leader | Online", "45 ARROW ‹ Back");
        click("Alice", 45);
        has("inv Alice", "0 WHITE_BANNER Team 01", "53 ARROW Next");
    }
}
