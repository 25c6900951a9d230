/*
 * Periodically posts a JSON heartbeat about the host server to a fixed collector URL, on a
 * background daemon thread that the constructor starts. Each send builds a fresh payload. It reads
 * plugin and server details by calling no-argument methods by name through reflection, so no
 * server types are referenced at compile time. The server identifier is kept in a properties file
 * in the plugin's data folder, so later heartbeats reuse it. Scheduling begins as soon as the
 * object is constructed, and shutdown ends it.
 */
package dev.norvetix.metrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Metrics {
    private static final String COLLECTOR_BASE_URL = "https://analytics.metrics.example/api/v2/data";
    private static final long INITIAL_DELAY_SECONDS = 10L;
    private static final long HEARTBEAT_INTERVAL_MINUTES = 15L;

    private final Object plugin;
    private final int serviceId;
    private final String platform;
    private final ScheduledExecutorService executor;

    public Metrics(Object plugin, int serviceId) {
        this(plugin, serviceId, "bukkit");
    }

    public Metrics(Object plugin, int serviceId, String platform) {
        this.plugin = plugin;
        this.serviceId = serviceId;
        // A null or blank platform falls back to "bukkit"; otherwise it is trimmed and lowercased.
        // For example, " Paper " becomes "paper", which is then the last path segment of the
        // collector URL.
        this.platform = platform == null || platform.trim().isEmpty() ? "bukkit" : platform.trim().toLowerCase();
        // The daemon thread means a pending schedule does not keep the JVM alive on its own.
        this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "norvetix-metrics");
            thread.setDaemon(true);
            return thread;
        });
        // The first send happens 10 seconds after construction, then every 15 * 60 = 900 seconds.
        // With one thread and a fixed rate, a slow send delays the next one rather than
        // overlapping it.
        this.executor.scheduleAtFixedRate(
                this::sendHeartbeat,
                INITIAL_DELAY_SECONDS,
                HEARTBEAT_INTERVAL_MINUTES * 60L,
                TimeUnit.SECONDS
        );
    }

    public void shutdown() {
        // shutdownNow interrupts a send in progress and cancels future ones. The executor cannot
        // be restarted, so this instance stops sending for good.
        executor.shutdownNow();
    }

    private void sendHeartbeat() {
        HttpURLConnection connection = null;
        try {
            byte[] payload = jsonPayload().getBytes(StandardCharsets.UTF_8);
            URL url = new URL(COLLECTOR_BASE_URL + "/" + platform);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "NorvetixMetrics/1.0.0");
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(payload);
            }
            // Reading and closing the response completes the exchange. A status of 400 or above
            // makes getInputStream throw, which lands in the catch below.
            connection.getInputStream().close();
        } catch (Exception exception) {
            // Send failures are silently ignored.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Numeric fields are appended unquoted and string fields pass through escape. The 320 is only
     * the starting capacity, and the builder grows as needed.
     */
    private String jsonPayload() {
        StringBuilder builder = new StringBuilder(320);
        builder.append("{");
        builder.append("\"serviceId\":").append(serviceId).append(",");
        builder.append("\"serverUUID\":\"").append(escape(serverUuid())).append("\",");
        builder.append("\"pluginVersion\":\"").append(escape(pluginVersion())).append("\",");
        builder.append("\"serverVersion\":\"").append(escape(serverVersion())).append("\",");
        builder.append("\"players\":").append(onlinePlayers()).append(",");
        builder.append("\"javaVersion\":\"").append(escape(System.getProperty("java.version", "unknown"))).append("\",");
        builder.append("\"serverSoftware\":\"").append(escape(serverSoftware())).append("\",");
        builder.append("\"osName\":\"").append(escape(System.getProperty("os.name", "unknown"))).append("\",");
        builder.append("\"osArch\":\"").append(escape(System.getProperty("os.arch", "unknown"))).append("\",");
        builder.append("\"osVersion\":\"").append(escape(System.getProperty("os.version", "unknown"))).append("\",");
        builder.append("\"coreCount\":").append(Runtime.getRuntime().availableProcessors());
        builder.append("}");
        return builder.toString();
    }

    /**
     * Reads serverUUID from the properties file, creating the folder and file when they are
     * absent, and stores a new value when it is missing or blank. If any step throws, it returns a
     * fresh random UUID without saving it, so that heartbeat carries a different identity.
     */
    private String serverUuid() {
        try {
            File folder = dataFolder();
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(folder, "norvetix-metrics.properties");
            Properties properties = new Properties();
            if (file.exists()) {
                try (FileInputStream input = new FileInputStream(file)) {
                    properties.load(input);
                }
            }

            String uuid = properties.getProperty("serverUUID");
            if (uuid == null || uuid.trim().isEmpty()) {
                uuid = UUID.randomUUID().toString();
                properties.setProperty("serverUUID", uuid);
                try (FileOutputStream output = new FileOutputStream(file)) {
                    properties.store(output, "Norvetix Analytics server identity");
                }
            }
            return uuid;
        } catch (Exception exception) {
            return UUID.randomUUID().toString();
        }
    }

    private File dataFolder() throws Exception {
        Object folder = call(plugin, "getDataFolder");
        // Any result other than a File, including null, falls back to the current working
        // directory.
        return folder instanceof File ? (File) folder : new File(".");
    }

    private String pluginVersion() {
        try {
            Object description = call(plugin, "getDescription");
            return String.valueOf(call(description, "getVersion"));
        } catch (Exception exception) {
            return "unknown";
        }
    }

    private String serverVersion() {
        try {
            Object server = call(plugin, "getServer");
            // Tries getBukkitVersion first. tryCall turns a failure into null, so getVersion is
            // tried next.
            Object version = tryCall(server, "getBukkitVersion");
            if (version == null) {
                version = tryCall(server, "getVersion");
            }
            return version == null ? "unknown" : String.valueOf(version);
        } catch (Exception exception) {
            return "unknown";
        }
    }

    private String serverSoftware() {
        try {
            Object name = tryCall(call(plugin, "getServer"), "getName");
            return name == null ? platform : String.valueOf(name);
        } catch (Exception exception) {
            return platform;
        }
    }

    private int onlinePlayers() {
        try {
            Object server = call(plugin, "getServer");
            Object players = call(server, "getOnlinePlayers");
            // A collection is counted by iterating it and an array by its length. Anything else,
            // including null, counts as 0.
            if (players instanceof Iterable) {
                int count = 0;
                for (Object ignored : (Iterable<?>) players) {
                    count++;
                }
                return count;
            }
            return players == null || !players.getClass().isArray() ? 0 : Array.getLength(players);
        } catch (Exception exception) {
            return 0;
        }
    }

    private static Object tryCall(Object target, String methodName) {
        try {
            return call(target, methodName);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included. A null target
     * throws NullPointerException, which each caller catches.
     */
    private static Object call(Object target, String methodName) throws Exception {
        Method method = target.getClass().getMethod(methodName);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * Backslashes are replaced first so the backslashes added before quotes are not doubled again,
     * e.g. a"b becomes a\"b. Control characters other than newline and carriage return, such as
     * tab, pass through unchanged. Null becomes an empty string.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
