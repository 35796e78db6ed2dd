/*
 * Makes sure something answers on local port 80 before a test needs the market stub, starting the
 * server source in a child JVM only when nothing does.
 */
package com.cyvolio.appmarket;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;

/** Starts stubs/server/MarketServer.java once for the test JVM (its host names map here through stubs/hosts). */
public final class TestServers {
    private static Process server;

    public static synchronized void start() throws Exception {
        // The synchronized method and the server check mean repeated calls in one JVM start at
        // most one process.
        if (server != null || answers()) {
            return;
        }
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "stubs/server/MarketServer.java", "target/server")
                .redirectErrorStream(true).start();
        // Kills the child when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.contains("market server ready")) {
                // Keeps reading the child's output after the ready line so its pipe never fills
                // and stalls the server.
                Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
                drain.setDaemon(true);
                drain.start();
                return;
            }
        }
        // Reached when the child's output ends before the ready line appears.
        throw new IllegalStateException("market server did not start");
    }

    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
