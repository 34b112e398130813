/*
 * Starts a Python stub HTTP server as a child process and points the JVM's http.proxyHost and
 * http.proxyPort properties at it, so clients that honour those properties send plain HTTP to the
 * stub. start learns the server's port from its first stdout line. stop clears the properties and
 * ends the process. Process, port and feedback file are static, so one server runs at a time and a
 * restart replaces them. data() reads the server's JSON file directly, so tests can compute
 * expected values without a request.
 */
package app.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Runs stubs/server/api_server.py for a test class and points the JVM proxy settings at it:
 * {@code @ClassRule public static final ApiServer SERVER = new ApiServer();} (arguments such as
 * "--set", "switches.forced_up=1" go to the server), or start()/stop() by hand.
 */
public final class ApiServer extends ExternalResource {
    /**
     * Relative paths, here and for the script, resolve against the working directory, which must
     * be the project root.
     */
    public static final String DATA = "stubs/server/data.json";
    private static Process process;
    public static int port;
    /** feedback.jsonl the server appends each feedback request to (one JSON line: time, title, artist). */
    public static File feedback;
    private final String[] args;

    public ApiServer(String... args) {
        this.args = args;
    }

    @Override
    protected void before() throws IOException {
        start(args);
    }

    @Override
    protected void after() {
        stop();
    }

    public static void start(String... extraArgs) throws IOException {
        // A fresh temporary directory on each start means a restart never reads feedback lines
        // from an earlier run.
        File dir = Files.createTempDirectory("api-server").toFile();
        feedback = new File(dir, "feedback.jsonl");
        // Port 0 lets the server choose its port, which it reports on its first output line.
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/server/api_server.py",
                "--port", "0", "--quiet", "--feedback-dir", dir.getPath()));
        command.addAll(Arrays.asList(extraArgs));
        // Server errors go straight to the test output, while stdout stays piped for the startup
        // line.
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // also ends the server when a test JVM exits without reaching stop()
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the server prints a line, or returns null if the process ends first.
        String line = out.readLine();
        if (line == null || !line.startsWith("listening on ")) {
            stop();
            throw new IOException("api_server.py did not start: " + line);
        }
        // The port is the text after the last colon; a line ending in ":50321" gives 50321.
        port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void stop() {
        // The properties are cleared even when no process exists, and a null process returns
        // early, so calling stop twice is harmless.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (process == null) return;
        process.destroy();
        try {
            // Waiting for the exit means a restart that follows does not overlap the old process.
            // An interrupt is re-flagged rather than swallowed.
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        process = null;
    }

    /** The data file the server answers from (channels, songs, artists, ranks, song_lists, ...). */
    public static JSONObject data() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8));
    }
}
