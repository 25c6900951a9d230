/*
 * Exercises the player /team command and /tc team chat. The tests cover creation rules, invites
 * and their expiry, open joining and caps, leaving and leader handover, kicks and renames, info
 * and list output, prefix and suffix, pings, chat spy and tab completion. has() requires every
 * listed text, including recipient markers such as "[Bob] " that show who received a line.
 */
package VelviNor.Logix.coreTeams;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class TeamCommandTest extends ServerTest {

    /** Sequential IDs, Reds (ID 1) led by Alice (op), and the given players online. */
    private void startWith(String... players) {
        start();
        run("/ta set genmode SEQUENTIAL", "join Alice op");
        for (String player : players) run("join " + player);
        has("as Alice team create Reds", "[Alice] ", "Created team Reds (ID 1).");
    }

    @Test
    void j2Create() {
        startWith("Bob", "Carol");
        // A player can be in only one team, and team names must be unique.
        has("as Alice team create Blues", "[Alice] ", "already in a team");
        has("as Bob team create Reds", "[Bob] ", "already exists");
        has("/ta toggle custom", "allow-custom-names is now disabled");
        // With custom names off, a name is refused, and create without a name uses the sequential
        // ID, 2.
        has("as Bob team create Blues", "[Bob] ", "Custom team names are disabled");
        has("as Bob team create", "Created team 2 (ID 2).");
        has("/ta toggle creation", "creation-enabled is now disabled");
        has("as Carol team create", "[Carol] ", "Team creation is disabled.");
        // The console can still list teams after creation is turned off.
        has("/team list", "ᴛᴇᴀᴍs 2", "Reds (ID 1)", "2 (ID 2)");
    }

    @Test
    void j3InviteAcceptDenyExpiry() {
        startWith("Bob", "Carol");
        // The invite reaches Bob with ACCEPT and DENY text.
        has("as Alice team invite Bob", "[Alice] ", "Invited Bob.", "[Bob] ", "Alice invited you to Reds", "[Bob] [ACCEPT] [DENY]");
        has("as Bob team accept", "[Alice] ", "Bob joined the team.");
        // Only the leader may invite, and the refusal names the leader.
        has("as Bob team invite Carol", "[Bob] ", "Only Alice can perform this action.");
        has("as Alice team invite Bob", "Bob is already in a team.");
        has("as Carol team accept", "[Carol] ", "You have no pending invite.");
        run("as Alice team invite Carol");
        // Denying removes the invite, so a later accept finds nothing.
        has("as Carol team deny", "[Carol] ", "Invite declined.", "[Alice] ", "Carol declined your invite.");
        has("as Carol team accept", "You have no pending invite.");
        run("as Alice team invite Carol");
        // The invite expires after more than 1100 ticks but within 1300: nothing at 1100, then
        // both players are told within the next 200.
        assertFalse(run("tick 1100").contains("expired"));
        has("tick 200", "[Carol] ", "Your team invite expired.", "[Alice] ", "Your invite to Carol expired.");
        has("as Carol team accept", "You have no pending invite.");
    }

    @Test
    void j4JoinOpenAndFull() {
        startWith("Bob", "Carol");
        // Open joining is off by default; it is then turned on with Reds capped at 2.
        has("as Bob team join Reds", "[Bob] ", "Open joining is disabled");
        run("/ta toggle open");
        run("/ta setmax 2 Reds");
        // Joining by "reds" works, so the name match ignores case.
        has("as Bob team join reds", "[Alice] ", "Bob joined the team.");
        has("as Carol team join Reds", "[Carol] ", "that team is full");
        // A full team also blocks invites.
        has("as Alice team invite Carol", "[Alice] ", "Your team is full.");
        has("as Carol team join Nobody", "Team not found.");
    }

    @Test
    void j5LeavePromotesAndDisbands() {
        startWith("Bob");
        run("/ta toggle open");
        run("as Bob team join Reds");
        // When the leader leaves, leadership passes to the remaining member, Bob.
        has("as Alice team leave", "[Alice] ", "You left Reds.", "[Bob] ", "Alice left the team. Leader: Bob.");
        has("as Alice team leave", "You are not in a team.");
        has("as Bob team info", "ʟᴇᴀᴅᴇʀ • Bob", "1/5");
        // The last member leaving removes the team, so the list is empty.
        has("as Bob team leave", "You left Reds.");
        has("/team list", "ᴛᴇᴀᴍs 0", "There are no teams yet.");
    }

    @Test
    void j6KickLeaderName() {
        startWith("Bob", "Carol");
        run("/ta toggle open");
        run("as Bob team join Reds");
        run("as Carol team join Reds");
        // Kicking yourself is refused.
        has("as Alice team kick Alice", "You cannot kick yourself.");
        has("as Bob team kick Carol", "[Bob] ", "Only Alice can perform this action.");
        has("as Alice team kick Carol", "[Carol] ", "You were kicked from Reds.", "[Bob] ", "Carol was kicked by Alice.");
        has("as Alice team kick Carol", "Carol is not in your team.");
        // Alice hands leadership to Bob, and after that only Bob can rename the team.
        has("as Alice team leader Bob", "[Alice] ", "Bob is now the team leader.");
        has("as Alice team name Blues", "Only Bob can perform this action.");
        // Team names may contain spaces.
        has("as Bob team name Blue Jays", "[Alice] ", "Team name changed to Blue Jays.");
        has("as Alice team info", "ɴᴀᴍᴇ • Blue Jays", "ʟᴇᴀᴅᴇʀ • Bob");
        run("/ta toggle custom");
        has("as Bob team name Greens", "Custom team names are disabled.");
    }

    @Test
    void j7InfoList() {
        startWith("Bob");
        run("/ta toggle open");
        run("as Bob team join Reds");
        run("quit Bob");
        // Offline members count toward the total, and each member is listed with their online
        // status.
        has("as Alice team info", "ɪᴅ • 1", "ʟᴇᴀᴅᴇʀ • Alice", "2/5", "Alice online", "Bob offline");
        run("/ta setmax 0 Reds");
        // A team cap of 0 reads as Unlimited in both info and list.
        has("/team info Reds", "[console] ", "2/Unlimited");
        has("/team list", "ᴛᴇᴀᴍs 1", "Reds (ID 1) • 2/Unlimited members • 1 online");
        has("/team info Nobody", "Team not found.");
    }

    @Test
    void j8PrefixSuffix() {
        startWith();
        has("players", ">s</", "<white>Alice | world");
        // The prefix is shown by default; "prefix" with no argument switches it, hiding it from
        // both the player list and chat.
        has("as Alice team prefix", "Your team prefix is now hidden.");
        has("players", "Alice | <white>Alice | world");
        assertFalse(run("chat Alice hi").contains("[Reds]"));
        has("as Alice team prefix on", "Your team prefix is now shown.");
        has("chat Alice hi", "[Reds] Alice");
        // Suffixes are off server-wide, so turning on a personal suffix is refused.
        has("as Alice team suffix on", "Team suffixes are turned off on this server.");
        has("as Alice team prefix maybe", "Usage: /team prefix [on|off]");
    }

    @Test
    void j9Ping() {
        startWith("Bob", "Carol");
        run("/ta toggle open");
        run("as Bob team join Reds");
        // The ping reaches only teammates: Bob gets the location and a sound, while Carol, who is
        // not in Reds, gets nothing.
        String out = has("as Alice team ping", "[Bob] ", "Alice pinged at ", "[Bob] (sound BLOCK_NOTE_BLOCK_PLING)",
                "Sent your location to 1 teammate.");
        assertFalse(out.contains("[Carol]"));
        run("/ta toggle ping");
        has("as Alice team ping", "Team pings are disabled.");
    }

    @Test
    void j10TeamChatAndSpy() {
        startWith("Bob", "Carol", "Dave");
        run("/ta toggle open");
        run("as Bob team join Reds");
        // tc needs a team, a message and a player sender.
        has("as Carol tc hi", "[Carol] ", "You are not in a team.");
        has("as Alice tc", "Usage: /tc <message>");
        has("/tc hi", "Players only.");
        run("perm Carol coreteams.admin true");
        // Spy lets Carol, who has coreteams.admin but is not in Reds, read its chat, while Dave
        // sees nothing.
        has("as Carol ta spy", "Team-chat spy enabled.");
        String out = has("as Alice tc hello team", "[Alice] [Reds] Alice: hello team", "[Bob] [Reds] Alice: hello team",
                "[Carol] [SPY] [Reds] Alice: hello team");
        assertFalse(out.contains("[Dave]"));
    }

    @Test
    void j28TabCompletion() {
        startWith("Bob");
        // Subcommands complete in a fixed order and are filtered by the typed prefix.
        has("complete Alice team ", "create, invite, accept, deny, join, leave, kick, leader, name, info, list, prefix, suffix, ping, icon, help");
        has("complete Alice team in", "invite, info");
        has("complete Alice team invite ", "Bob");
        has("complete Bob team join r", "Reds");
        // Kick completes with team members only: Bob is online but not in Reds, so only Alice is
        // offered.
        has("complete Alice team kick ", "Alice");
        has("complete Alice team suffix o", "on, off");
        // Icon completion offers material names that start with the typed text.
        has("complete Alice team icon diam", "diamond, diamond_sword");
        // /team from the console with no arguments prints help, since only players get the menu.
        has("/team", "[console] ", "/team create [name]");
    }
}
