package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** For the tests: free ports, and CIMServer.main in its own JVM as the README starts it. */
public class ServerProcess {

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Starts the server from dir (null: this JVM's folder) with settings plus SERVERDEBUGFILE in
     * folder/cim.properties and its output in folder/out.txt; options go to the JVM, args to the server.
     */
    public static Process start(File folder, File dir, String settings, List<String> options, String... args)
            throws IOException {
        File props = new File(folder, "cim.properties");
        Files.write(props.toPath(), (settings + "\nSERVERDEBUGFILE="
            + new File(folder, "cimom.log").getPath().replace('\\', '/') + "\n").getBytes());
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Djava.library.path=" + new File("target/native").getAbsolutePath(),
            "-Dorg.ralraria.wbem.cimom.properties=" + props.getPath()));
        cmd.addAll(options);
        cmd.add("org.ralraria.wbemcmd.cimom.CIMServer");
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(folder, "out.txt")).start();
    }

    public static String output(File folder) throws IOException {
        return new String(Files.readAllBytes(new File(folder, "out.txt").toPath()));
    }

    /**
     * Waits until the port takes connections; fails after 30 s, or as soon as the server p (if
     * given) has ended, with the output in log (if given).
     */
    public static void waitFor(int port, Process p, File log) throws Exception {
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                assertTrue("server did not start: " + (log == null ? "" : new String(Files.readAllBytes(log.toPath()))),
                    i < 300 && (p == null || p.isAlive()));
                Thread.sleep(100);
            }
        }
    }
}
