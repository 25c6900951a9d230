/*
 * Records team audit events in two places: a bounded in-memory history, and the file audit.jsonl
 * in the data folder, with one JSON object per line. log() puts each entry at the front of a
 * shared deque under its lock, then hands the file write to one background thread, so the caller
 * never waits on disk and appends keep call order. query() reads only the in-memory deque, newest
 * first. The constructor reloads the tail of the file into memory. shutdown() gives queued writes
 * a few seconds to finish.
 */
package VelviNor.Logix.coreTeams;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class AuditLogger {
    /**
     * Caps both the entries held in memory and the lines reloaded from the file at startup; older
     * entries stay on disk only.
     */
    private static final int MEMORY_LIMIT = 1000;

    private final File file;
    /**
     * Newest entry is at the front; log(), query() and the constructor's reload are the only
     * users, and the first two lock on the deque itself.
     */
    private final Deque<AuditEntry> recent = new ArrayDeque<>();
    /**
     * One thread keeps file appends in submission order; as a daemon it does not hold the JVM open
     * if writes are still queued.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CoreTeams-Audit");
        thread.setDaemon(true);
        return thread;
    });

    public AuditLogger(File dataFolder) {
        // The mkdirs result is ignored; if the folder cannot be created, the reload finds no file
        // and appends fail silently.
        dataFolder.mkdirs();
        this.file = new File(dataFolder, "audit.jsonl");
        restoreRecentEntries();
    }

    public void log(String actor, String action, String source, String teamId, String target, String before, String after) {
        // Nulls become empty strings, so stored entries and JSON fields never hold null.
        AuditEntry entry = new AuditEntry(Instant.now(), clean(actor), clean(action), clean(source),
                clean(teamId), clean(target), clean(before), clean(after));
        synchronized (recent) {
            recent.addFirst(entry);
            // Drops from the back, which holds the oldest entry; e.g. logging the 1001st entry
            // evicts the first one logged.
            while (recent.size() > MEMORY_LIMIT) {
                recent.removeLast();
            }
        }
        // The write is queued after the memory update and outside the lock; if it fails, the entry
        // can still be queried until restart.
        writer.execute(() -> append(entry));
    }

    public List<AuditEntry> query(String query, int limit) {
        // Clamps the limit to 1..100; e.g. 0 or -5 gives 1 and 500 gives 100.
        int safeLimit = Math.max(1, Math.min(limit, 100));
        List<AuditEntry> result = new ArrayList<>();
        synchronized (recent) {
            for (AuditEntry entry : recent) {
                if (!entry.matches(query)) {
                    continue;
                }
                result.add(entry);
                if (result.size() >= safeLimit) {
                    break;
                }
            }
        }
        return result;
    }

    public void shutdown() {
        writer.shutdown();
        try {
            // Queued appends get up to five seconds; after that, writes not yet run are abandoned.
            if (!writer.awaitTermination(5, TimeUnit.SECONDS)) {
                writer.shutdownNow();
            }
        } catch (InterruptedException error) {
            Thread.currentThread().interrupt();
            writer.shutdownNow();
        }
    }

    private void restoreRecentEntries() {
        if (!file.isFile()) {
            return;
        }
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // Only the last MEMORY_LIMIT lines are parsed; e.g. a 1500-line file starts at index
            // 500.
            int start = Math.max(0, lines.size() - MEMORY_LIMIT);
            for (int i = start; i < lines.size(); i++) {
                AuditEntry entry = parse(lines.get(i));
                if (entry != null) {
                    // Lines run from oldest to newest and each goes to the front, so the newest
                    // ends up first, the same order log() keeps.
                    recent.addFirst(entry);
                }
            }
        } catch (IOException ignored) {
            // An unreadable file leaves the in-memory history empty.
        }
    }

    private AuditEntry parse(String line) {
        if (line == null || line.isBlank()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(line);
            // Missing fields become empty strings and a missing timestamp becomes the epoch;
            // malformed JSON or an unparsable timestamp throws, and the line is skipped.
            return new AuditEntry(
                    Instant.parse(json.optString("timestamp", Instant.EPOCH.toString())),
                    json.optString("actor", ""),
                    json.optString("action", ""),
                    json.optString("source", ""),
                    json.optString("team", ""),
                    json.optString("target", ""),
                    json.optString("before", ""),
                    json.optString("after", "")
            );
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private void append(AuditEntry entry) {
        JSONObject json = new JSONObject();
        json.put("timestamp", entry.timestamp().toString());
        json.put("actor", entry.actor());
        json.put("action", entry.action());
        json.put("source", entry.source());
        json.put("team", entry.teamId());
        json.put("target", entry.target());
        json.put("before", entry.beforeValue());
        json.put("after", entry.afterValue());

        try {
            // CREATE plus APPEND makes the file on the first write and adds each line to its end.
            Files.writeString(file.toPath(), json + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // Write failures are ignored; the entry stays in memory only.
        }
    }

    private String clean(String value) {
        return value == null ? "" : value;
    }
}
