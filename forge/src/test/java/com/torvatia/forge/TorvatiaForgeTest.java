/*
 * Runs the Forge server main class in a separate JVM inside a temporary folder and sends it the
 * torvatia and stop commands on standard input. It then checks the merged output for the hook
 * report and the banner, and checks that the config file was written in that folder.
 */
package com.torvatia.forge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TorvatiaForgeTest {

    /** The dedicated server as {@code ./run.sh forge server} starts it, in a game of its own: the mod is built for Dist.DEDICATED_SERVER. */
    @Test
    void dedicatedServerLoadsTheModFromItsMetadata() throws Exception {
        Path dir = Files.createTempDirectory("forge");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Java agents of this JVM are passed on to the child.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent")).forEach(command::add);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "host.forge.ForgeServer"));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().write("torvatia\nstop\n".getBytes(StandardCharsets.UTF_8));
        // Closing standard input sends end of input once both commands are written.
        process.getOutputStream().close();
        // readAllBytes returns only at end of stream, so the whole output is read before the exit
        // check.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // The full output is the failure message, so a failed check shows everything the server
        // printed.
        assertTrue(out.contains("[Torvatia] Hooks applied: ") && out.contains(", none missing") && out.contains("=== Torvatia 1.0.0 ==="), out);
        assertTrue(Files.exists(dir.resolve("config/torvatia.json")));
    }
}
