package org.ralraria.wbemcmd.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.cimom.ServerProcess;

/**
 * Starts a CIM server as CIMServer.main does (createLocalServer, then HTTPInput.process()). As a
 * program it serves in its own JVM: arguments are the port, then "https" and/or "auth".
 */
public class ServerRunner {
    static int port;

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            if (a.equals("https")) GlobalConfig.SocketProvider = "org.ralraria.wbemcmd.xml.JSSESocketProvider";
            if (a.equals("auth")) {
                GlobalConfig.requireAuthorization = true;
                GlobalConfig.basicAuthModule = "org.ralraria.wbemcmd.xml.BasicAuthorization";
            }
        }
        setUp();
        new HTTPInput(Integer.parseInt(args[0])).process();
    }

    static void setUp() throws Exception {
        GlobalConfig.usePersistence = false;
        GlobalConfig.useThreads = true;
        GlobalConfig.useContentLength = true;
        GlobalConfig.disconnectAfterTransfer = false;
        CIMServer.createLocalServer(new CIMNameSpace("", "root"));
    }

    /** The in-process server of this JVM, started once; returns its port. */
    static synchronized int start() throws Exception {
        if (port == 0) {
            setUp();
            port = ServerProcess.freePort();
            Thread t = new Thread(() -> new HTTPInput(port).process());
            t.setDaemon(true);
            t.start();
            ServerProcess.waitFor(port, null, null);
        }
        return port;
    }

    /** This program in its own JVM in dir, with the JVM options props and its output in dir/server.log. */
    static Process fork(File dir, int port, String mode, String... props) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        for (String p : props) cmd.add(p);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(ServerRunner.class.getName());
        cmd.add("" + port);
        cmd.add(mode);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "server.log")).start();
        ServerProcess.waitFor(port, p, new File(dir, "server.log"));
        return p;
    }
}
