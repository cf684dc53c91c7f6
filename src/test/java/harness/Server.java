/*
 * Runs the stub server as a child JVM and learns its port from its own output. A daemon thread
 * reads the merged stdout and stderr, echoes each line and appends it to a shared buffer. It
 * releases a latch at the first matching line, or when the output ends. start() waits up to sixty
 * seconds on that latch. close() asks the process to stop, then forces it.
 */
package harness;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The community server stand-in, `java stubs/CommunityServer.java 0`, in a child JVM on a free local port.
 * start() returns once the server has printed its line "... listening on 127.0.0.1:<port>"; close() ends it.
 */
public final class Server implements AutoCloseable {
    private static final Pattern LISTENING = Pattern.compile("listening on .*:(\\d+)");

    private final Process process;
    private final StringBuffer output = new StringBuffer();
    /**
     * Written by the reader thread and read by the caller, so it is volatile; zero means no
     * listening line has been seen yet.
     */
    private volatile int port;

    private Server() throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The argument 0 has the server bind a port chosen by the OS.
        process = new ProcessBuilder(java, "stubs/CommunityServer.java", "0").directory(Emulator.BASEDIR)
                .redirectErrorStream(true).start();
    }

    public static Server start() {
        Server s = null;
        try {
            s = new Server();
            if (s.awaitListening(60)) return s;
        } catch (IOException | InterruptedException e) {
            if (s != null) s.close();
            throw new AssertionError("community server did not start", e);
        }
        // This is reached on a timeout, an early end of output or a dead process; the buffer then
        // holds everything printed.
        s.close();
        throw new AssertionError("community server did not print its listening line:\n" + s.output);
    }

    private boolean awaitListening(int seconds) throws InterruptedException {
        CountDownLatch listening = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
                for (String line; (line = r.readLine()) != null; ) {
                    System.out.println("[server] " + line);
                    output.append(line).append('\n');
                    Matcher m = LISTENING.matcher(line);
                    // The zero check keeps only the first match.
                    if (port == 0 && m.find()) {
                        port = Integer.parseInt(m.group(1));
                        listening.countDown();
                    }
                }
            } catch (IOException e) {
                // the process ended
            }
            // Releasing on end of output too lets a crashed server fail at once rather than after
            // the full wait.
            listening.countDown();
        }, "server-output");
        reader.setDaemon(true);
        reader.start();
        // A nonzero port separates a real match from the release at end of output.
        return listening.await(seconds, TimeUnit.SECONDS) && port != 0 && process.isAlive();
    }

    public int port() {
        return port;
    }

    /** Base URL for the client: give it as the app property SDK-Server (or the system property sdk.server). */
    public String base() {
        return "http://127.0.0.1:" + port + "/sdk/";
    }

    /** Everything the server has printed so far. */
    public String output() {
        return output.toString();
    }

    public void close() {
        process.destroy();
        try {
            if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
        }
    }
}
