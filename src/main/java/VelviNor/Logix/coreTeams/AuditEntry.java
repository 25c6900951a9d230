/*
 * Holds one immutable audit record and answers case-insensitive substring searches over its text
 * fields. A null or blank query matches every entry.
 */
package VelviNor.Logix.coreTeams;

import java.time.Instant;
import java.util.Locale;
import java.util.stream.Stream;

public record AuditEntry(Instant timestamp, String actor, String action, String source, String teamId,
        String target, String beforeValue, String afterValue) {

    public boolean matches(String query) {
        if (query == null || query.isBlank()) {
            return true;
        }
        String needle = query.toLowerCase(Locale.ROOT);
        // The timestamp is not searched.
        return Stream.of(actor, action, source, teamId, target, beforeValue, afterValue)
                .anyMatch(value -> value.toLowerCase(Locale.ROOT).contains(needle));
    }
}
