package VelviNor.Logix.coreTeams;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

import standin.StandIn;

/** Starts the plug-in on the stand-in host as the start line does, in a fresh server folder per test. */
abstract class ServerTest {
    protected File folder;
    protected StandIn server;

    @BeforeEach
    void cleanFolder(TestInfo info) throws IOException {
        // One folder per class and method, so tests never share data or config.
        folder = new File("target/servers/" + getClass().getSimpleName() + "-" + info.getTestMethod().orElseThrow().getName());
        if (folder.exists()) {
            try (var paths = Files.walk(folder.toPath())) {
                // Deletes in reverse order so each directory is already empty when it is removed.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    protected void start(String... hostPlugins) {
        // Tests call start again to check what survives a restart, so the old server is stopped
        // first.
        if (server != null) server.stop();
        server = StandIn.start(folder, null, hostPlugins);
    }

    /** Runs console lines; returns everything they printed, one line each. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            server.run(line).forEach(printed -> out.append(printed).append('\n'));
        }
        return out.toString();
    }

    /** Runs one console line and checks that its output holds every expected text. */
    protected String has(String line, String... expected) {
        String out = run(line);
        for (String text : expected) assertTrue(out.contains(text), line + " should print " + text + ":\n" + out);
        return out;
    }

    protected CoreTeams plugin() {
        // Looked up on every call because each start loads a new plugin instance.
        return JavaPlugin.getPlugin(CoreTeams.class);
    }
}
