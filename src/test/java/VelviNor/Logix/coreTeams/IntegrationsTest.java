/*
 * Starts the plugin alongside PlaceholderAPI, the voice chat plugin and TAB, then checks through
 * console lines that teams appear as voice groups, placeholder values and tab-list prefixes. A
 * last test runs the same commands without those plugins and checks that nothing prints a warning
 * or an exception. Every test calls startAll or start itself, so each one begins from a fresh
 * server.
 */
package VelviNor.Logix.coreTeams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** PlaceholderAPI, TAB and Simple Voice Chat. The voice test runs first: VoiceHook registers with the first voice chat of the JVM only. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IntegrationsTest extends ServerTest {
    /**
     * Captures the group UUID and the comma-separated member list of the Reds group from the
     * "voice groups" output.
     */
    private static final Pattern GROUP = Pattern.compile("Team-Reds ([0-9a-f-]{36}): (.*)");

    private void startAll() {
        start("PlaceholderAPI", "voicechat", "TAB");
        run("join Alice op", "join Bob", "tick 2");
    }

    /**
     * Asserts the group count and returns a matcher already moved to the first Reds group, so
     * callers read group(1) for its ID and group(2) for its members.
     */
    private Matcher group(String expectedCount) {
        String out = run("voice groups");
        assertTrue(out.contains(expectedCount + " group(s)"), out);
        Matcher matcher = GROUP.matcher(out);
        assertTrue(matcher.find(), out);
        return matcher;
    }

    @Test @Order(1)
    void voiceGroupsFollowTheTeam() {
        startAll();
        run("as Alice team create Reds", "/ta move Bob Reds");
        // The group exists once the team has members, but it lists nobody until they connect to
        // voice chat.
        assertEquals("", group("1").group(2));
        run("voice connect Alice", "voice connect Bob");
        assertEquals("Alice, Bob", group("1").group(2));
        // Bob leaving the team also drops him from the voice group.
        run("as Bob team leave");
        String first = group("1").group(1);
        assertEquals("Alice", group("1").group(2));

        // Clearing the stored voice ID replaces the group with one under a new UUID that still
        // holds Alice.
        run("/ta voiceid Reds clear");
        Matcher renewed = Pattern.compile("Team-Reds ([0-9a-f-]{36}): Alice").matcher(run("voice groups"));
        assertTrue(renewed.find());
        assertNotEquals(first, renewed.group(1));
        // Deleting the team removes its voice group.
        run("/ta delete Reds");
        assertFalse(run("voice groups").contains(renewed.group(1)));
    }

    @Test @Order(2)
    void placeholdersGiveTheTeamValues() {
        startAll();
        run("as Alice team create Reds");
        String line = "papi %s %%coreteams_team%%|%%coreteams_members%%|%%coreteams_leader%%|%%coreteams_sort%%|%%coreteams_prefix%%";
        String alice = run(String.format(line, "Alice")).strip();
        // The sort value of a team player is 01_ plus six digits plus _0, while a teamless player
        // gets 99_no_team, so under A-to-Z sorting team players come first.
        assertTrue(alice.matches("\\[PlaceholderAPI] Reds\\|1\\|Alice\\|01_\\d{6}_0\\|.*§r"), alice);
        // Colour codes are stripped before looking for the plain "[Reds]" prefix.
        assertTrue(alice.replaceAll("§.", "").contains("[Reds]"), alice);
        // Bob has no team, so every value apart from the sort key is empty.
        assertEquals("[PlaceholderAPI] |||99_no_team|", run(String.format(line, "Bob")).strip());
    }

    @Test @Order(3)
    void tabShowsPrefixesAndSortsByTeam() throws Exception {
        startAll();
        run("as Alice team create Reds");
        // Removes & colour codes, including the &#rrggbb hex form, so only the visible text is
        // compared.
        String tab = run("tab Alice").replaceAll("&(#\\p{XDigit}{6}|.)", "");
        assertTrue(tab.contains("tab-list: [Reds] Alice | name-tag: [Reds] Alice"), tab);
        run("as Alice team leave");
        assertEquals("[TAB] tab-list: Alice | name-tag: Alice", run("tab Alice").strip());
        run("as Alice team create Reds");
        // The prefix must also survive a TAB reload.
        String reload = run("tab reload", "tab Alice").replaceAll("&(#\\p{XDigit}{6}|.)", "");
        assertTrue(reload.contains("tab-list: [Reds] Alice"), reload);

        File config = new File(folder, "plugins/TAB/config.yml");
        String text = Files.readString(config.toPath());
        // The plugin adds a sorting rule on %coreteams_sort% ahead of GROUPS to TAB's config.
        assertTrue(text.matches("(?s).*sorting-types:\\s+- PLACEHOLDER_A_TO_Z:%coreteams_sort%\\s+- GROUPS.*"), text);
        // After a restart the file must be unchanged and keep its old modification time, so a
        // config that already has the rule is not rewritten.
        config.setLastModified(1000);
        start("PlaceholderAPI", "voicechat", "TAB");
        assertEquals(text, Files.readString(config.toPath()));
        assertEquals(1000, config.lastModified());
    }

    @Test @Order(4)
    void sameCommandsWorkWithoutTheHostPlugins() {
        // With no arguments, start() loads none of the other plugins, so every integration command
        // must do nothing harmful.
        start();
        String out = run("join Alice op", "as Alice team create Reds", "tick 40", "papi Alice %coreteams_team%", "tab Alice",
                "voice connect Alice", "voice groups", "tab reload", "/ta voiceid Reds clear", "as Alice team leave");
        assertTrue(out.contains("Reds") && !out.contains("WARNING") && !out.contains("SEVERE") && !out.contains("Exception"), out);
        // TAB's folder is never created when TAB is not loaded.
        assertFalse(new File(folder, "plugins/TAB").exists());
    }
}
