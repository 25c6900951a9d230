/*
 * Keeps teams and their member lists in a SQLite file through a Hikari pool that holds at most one
 * connection. The constructor creates the parent directory, opens the pool and runs migrate, which
 * creates the tables and adds any team columns an older file lacks, so the other methods can
 * assume the schema exists. loadTeams reads every team row into a map keyed by id, then attaches
 * members in the order they were stored. saveTeams and deleteTeam each run as one transaction,
 * while the remaining writes commit one statement at a time, and every SQLException is rethrown as
 * IllegalStateException.
 */
package VelviNor.Logix.coreTeams;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** File-backed SQLite storage for team persistence. */
public class SQLiteStorage implements Storage {

    /**
     * Written into coreteams_meta on each startup; nothing in this class reads it back, so
     * migration is driven by the column checks, not by this number.
     */
    private static final int SCHEMA_VERSION = 2;
    private final HikariDataSource dataSource;

    public SQLiteStorage(File databaseFile) {
        File parent = databaseFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }

        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:sqlite:" + databaseFile.getAbsolutePath());
        config.setPoolName("CoreTeamsPool");
        // With a single connection, every call waits up to the 10 second timeout for the one in
        // use, so a method that already holds it must not ask the pool for another.
        config.setMaximumPoolSize(1);
        config.setConnectionTimeout(10_000);
        config.setAutoCommit(true);
        dataSource = new HikariDataSource(config);
        // Runs before the constructor returns, so a schema failure aborts construction with
        // IllegalStateException.
        migrate();
    }

    private void migrate() {
        try (Connection conn = dataSource.getConnection();
             Statement stmt = conn.createStatement()) {
            // SQLite applies foreign_keys per connection, so the cascade on team_members only
            // works where this was set; deleteTeam and clearAll delete member rows explicitly
            // instead of relying on it.
            stmt.execute("PRAGMA foreign_keys = ON");
            stmt.execute("PRAGMA journal_mode = WAL");
            stmt.execute("CREATE TABLE IF NOT EXISTS coreteams_meta (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
            stmt.execute("CREATE TABLE IF NOT EXISTS teams (" +
                    "id TEXT PRIMARY KEY," +
                    "display_name TEXT NOT NULL," +
                    "leader TEXT," +
                    "seed BIGINT NOT NULL," +
                    "is_admin INTEGER NOT NULL DEFAULT 0," +
                    "voice_group_id TEXT," +
                    "max_members INTEGER NOT NULL DEFAULT -1," +
                    "team_color TEXT)");
            // joined_order is an AUTOINCREMENT alias of rowid, so loadTeams can sort by rowid to
            // get join order, and the UNIQUE pair lets addMember silently skip a repeat.
            stmt.execute("CREATE TABLE IF NOT EXISTS team_members (" +
                    "team_id TEXT NOT NULL," +
                    "player_uuid TEXT NOT NULL," +
                    "joined_order INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "UNIQUE(team_id, player_uuid)," +
                    "FOREIGN KEY(team_id) REFERENCES teams(id) ON DELETE CASCADE)");
            stmt.execute("CREATE INDEX IF NOT EXISTS idx_team_members_team ON team_members(team_id)");

            // Brings files made by an older layout up to date; on a fresh file the CREATE
            // statements already include these columns and each call does nothing.
            ensureColumn(stmt, "teams", "display_name", "TEXT");
            ensureColumn(stmt, "teams", "voice_group_id", "TEXT");
            // SQLite only adds a NOT NULL column when it has a non-null default, which the -1
            // supplies.
            ensureColumn(stmt, "teams", "max_members", "INTEGER NOT NULL DEFAULT -1");
            ensureColumn(stmt, "teams", "team_color", "TEXT");

            // The upsert keeps exactly one schema_version row however often startup runs.
            try (PreparedStatement upsert = conn.prepareStatement(
                    "INSERT INTO coreteams_meta(key, value) VALUES('schema_version', ?) " +
                            "ON CONFLICT(key) DO UPDATE SET value = excluded.value")) {
                upsert.setString(1, String.valueOf(SCHEMA_VERSION));
                upsert.executeUpdate();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to initialize CoreTeams SQLite storage", e);
        }
    }

    private void ensureColumn(Statement stmt, String table, String column, String definition) throws SQLException {
        boolean exists = false;
        try (ResultSet rs = stmt.executeQuery("PRAGMA table_info(" + table + ")")) {
            while (rs.next()) {
                if (column.equalsIgnoreCase(rs.getString("name"))) {
                    exists = true;
                    break;
                }
            }
        }
        if (!exists) {
            stmt.execute("ALTER TABLE " + table + " ADD COLUMN " + column + " " + definition);
        }
    }

    @Override
    public Map<String, TeamData> loadTeams() {
        Map<String, TeamData> teams = new HashMap<>();
        try (Connection conn = dataSource.getConnection()) {
            // All teams are built before any member is read so each member row can find its team
            // in the map.
            try (PreparedStatement stmt = conn.prepareStatement("SELECT * FROM teams");
                 ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String id = rs.getString("id");
                    UUID leader = Storage.parseUuid(rs.getString("leader"));
                    TeamData data = new TeamData(id, leader, rs.getLong("seed"));
                    // A null or blank display name falls back to the id, so a team with id red and
                    // an empty name loads as red.
                    data.setDisplayName(defaultIfBlank(rs.getString("display_name"), id));
                    data.setAdmin(rs.getBoolean("is_admin"));
                    data.setVoiceGroupId(Storage.parseUuid(rs.getString("voice_group_id")));
                    data.setMaxMembers(rs.getInt("max_members"));
                    data.setTeamColor(rs.getString("team_color"));
                    teams.put(id, data);
                }
            }

            // Rows whose team is not in the map or whose UUID does not parse are skipped without
            // error.
            try (PreparedStatement stmt = conn.prepareStatement(
                    "SELECT team_id, player_uuid FROM team_members ORDER BY rowid ASC");
                 ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    TeamData team = teams.get(rs.getString("team_id"));
                    UUID member = Storage.parseUuid(rs.getString("player_uuid"));
                    if (team != null && member != null) {
                        team.addMember(member);
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to load CoreTeams data", e);
        }
        return teams;
    }

    @Override
    public void saveTeams(Map<String, TeamData> teams) {
        try (Connection conn = dataSource.getConnection()) {
            // All upserts share one transaction, so either every team is written or none is; the
            // same connection is passed down because the pool has no second one to give.
            conn.setAutoCommit(false);
            try {
                // Only team rows are upserted: team_members is never written and teams missing
                // from the map are not deleted, so those changes need addMember, removeMember or
                // deleteTeam.
                for (TeamData data : teams.values()) {
                    saveTeam(conn, data);
                }
                conn.commit();
            } catch (SQLException e) {
                conn.rollback();
                throw e;
            } finally {
                // Restores auto-commit so later single-statement calls on this connection commit
                // immediately.
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to save CoreTeams data", e);
        }
    }

    @Override
    public void saveTeam(TeamData data) {
        try (Connection conn = dataSource.getConnection()) {
            saveTeam(conn, data);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to save team " + data.getId(), e);
        }
    }

    private void saveTeam(Connection conn, TeamData data) throws SQLException {
        // ON CONFLICT updates the existing row in place rather than deleting it, so the
        // team_members cascade never fires and members survive a save.
        String sql = "INSERT INTO teams (id, display_name, leader, seed, is_admin, voice_group_id, max_members, team_color) VALUES (?, ?, ?, ?, ?, ?, ?, ?) " +
                "ON CONFLICT(id) DO UPDATE SET display_name=excluded.display_name, leader=excluded.leader, " +
                "seed=excluded.seed, is_admin=excluded.is_admin, voice_group_id=excluded.voice_group_id, " +
                "max_members=excluded.max_members, team_color=excluded.team_color";
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, data.getId());
            stmt.setString(2, data.getDisplayName());
            // A null UUID is stored as SQL NULL, which parseUuid turns back into null on load.
            stmt.setString(3, uuidString(data.getLeader()));
            stmt.setLong(4, data.getGradientSeed());
            stmt.setBoolean(5, data.isAdmin());
            stmt.setString(6, uuidString(data.getVoiceGroupId()));
            stmt.setInt(7, data.getMaxMembers());
            stmt.setString(8, data.getTeamColor());
            stmt.executeUpdate();
        }
    }

    @Override
    public void addMember(String teamId, UUID playerUuid) {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "INSERT OR IGNORE INTO team_members(team_id, player_uuid) VALUES (?, ?)")) {
            stmt.setString(1, teamId);
            stmt.setString(2, playerUuid.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to add team member", e);
        }
    }

    @Override
    public void removeMember(String teamId, UUID playerUuid) {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement stmt = conn.prepareStatement(
                     "DELETE FROM team_members WHERE team_id = ? AND player_uuid = ?")) {
            stmt.setString(1, teamId);
            stmt.setString(2, playerUuid.toString());
            // Removing a player who is not a member changes no rows and raises no error.
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to remove team member", e);
        }
    }

    @Override
    public void deleteTeam(String id) {
        try (Connection conn = dataSource.getConnection()) {
            conn.setAutoCommit(false);
            // Members are deleted before the team inside one transaction, so a failure rolls back
            // both.
            try (PreparedStatement members = conn.prepareStatement("DELETE FROM team_members WHERE team_id = ?");
                 PreparedStatement team = conn.prepareStatement("DELETE FROM teams WHERE id = ?")) {
                members.setString(1, id);
                members.executeUpdate();
                team.setString(1, id);
                team.executeUpdate();
                conn.commit();
            } catch (SQLException e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to delete team " + id, e);
        }
    }

    @Override
    public void clearAll() {
        try (Connection conn = dataSource.getConnection();
             Statement stmt = conn.createStatement()) {
            // Runs in auto-commit, so each DELETE commits on its own.
            stmt.executeUpdate("DELETE FROM team_members");
            stmt.executeUpdate("DELETE FROM teams");
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to clear CoreTeams storage", e);
        }
    }

    @Override
    public void shutdown() {
        // The isClosed check makes repeated shutdown calls harmless.
        if (!dataSource.isClosed()) {
            dataSource.close();
        }
    }

    private String uuidString(UUID uuid) {
        return uuid == null ? null : uuid.toString();
    }

    private String defaultIfBlank(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }
}
