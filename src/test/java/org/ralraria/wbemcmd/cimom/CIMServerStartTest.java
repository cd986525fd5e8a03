/*
 * Starts CIMServer.main as a separate JVM through ServerProcess and talks to it over HTTP with
 * CIM-XML requests. start records the process so stop can kill it after each test, and call waits
 * for the port to answer before posting an intrinsic method call to the given namespace. The tests
 * check which MOF classes get loaded and with which provider qualifier, that a persistent
 * repository survives a restart, that the listen address is honoured, and that a bad MOF file
 * stops the start with its file and line.
 */
package org.ralraria.wbemcmd.cimom;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CIMServer.main run as the README starts it, in its own JVM, with the project's mofs/. */
public class CIMServerStartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Process server;

    @After public void stop() {
        if (server != null)
            server.destroy();
    }

    Process start(File dir, int port, String properties) throws Exception {
        // The given properties text is passed through, with no extra JVM arguments, and the port
        // goes in with -p.
        return server = ServerProcess.start(tmp.getRoot(), dir, properties, Collections.<String>emptyList(),
            "-p", String.valueOf(port));
    }

    String output() throws Exception {
        return ServerProcess.output(tmp.getRoot());
    }

    String enumerateClasses(int port, String ns) throws Exception {
        return call(port, ns, "EnumerateClasses", "<IPARAMVALUE NAME=\"DeepInheritance\"><VALUE>TRUE</VALUE></IPARAMVALUE>"
            + "<IPARAMVALUE NAME=\"LocalOnly\"><VALUE>FALSE</VALUE></IPARAMVALUE>"
            + "<IPARAMVALUE NAME=\"IncludeQualifiers\"><VALUE>TRUE</VALUE></IPARAMVALUE>");
    }

    String call(int port, String ns, String method, String params) throws Exception {
        // Each call first waits for the server to listen, so the first request does not race its
        // start.
        ServerProcess.waitFor(port, server, new File(tmp.getRoot(), "out.txt"));
        StringBuffer path = new StringBuffer();
        // Each namespace part becomes one NAMESPACE element, so root/LSI_HBA/LARA gives three.
        for (String part : ns.split("/"))
            path.append("<NAMESPACE NAME=\"" + part + "\"/>");
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
            + "<MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ><IMETHODCALL NAME=\"" + method + "\">"
            + "<LOCALNAMESPACEPATH>" + path + "</LOCALNAMESPACEPATH>" + params + "</IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/cimom").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        // These headers mark the body as a CIM method call naming the method and namespace, as CIM
        // over HTTP requires.
        c.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
        c.setRequestProperty("CIMOperation", "MethodCall");
        c.setRequestProperty("CIMMethod", method);
        c.setRequestProperty("CIMObject", ns);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // The reply is returned as text; an HTTP error status makes getInputStream throw instead.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The CLASS element of the class, which must carry the LsiProvider provider qualifier. */
    void assertProvided(String xml, String cls) {
        int at = xml.indexOf("<CLASS NAME=\"" + cls + "\"");
        assertTrue(cls + " missing: " + xml, at >= 0);
        // Searches only up to the class's own closing tag, so a qualifier on a later class cannot
        // satisfy the check.
        String c = xml.substring(at, xml.indexOf("</CLASS>", at));
        assertTrue(c, c.contains("<QUALIFIER NAME=\"provider\" TYPE=\"string\"><VALUE>com.lsilogic.provider.LsiProvider<"));
    }

    @Test public void addrBindsTheListenerToThatAddressOnly() throws Exception {
        int port = ServerProcess.freePort();
        server = ServerProcess.start(tmp.getRoot(), new File(System.getProperty("user.dir")), "",
            Collections.<String>emptyList(), "-p", String.valueOf(port), "-addr", "127.0.0.1");
        ServerProcess.waitFor(port, server, new File(tmp.getRoot(), "out.txt"));
        try {
            new Socket("127.0.0.2", port).close();
            fail("127.0.0.2 answered though -addr 127.0.0.1");
        } catch (ConnectException e) {
        }
    }

    @Test public void startsWithTheProjectsMofs() throws Exception {
        int port = ServerProcess.freePort();
        start(new File(System.getProperty("user.dir")), port, "");
        String xml = enumerateClasses(port, "root/LSI_HBA/LARA");
        // The server's output must report the port it started on.
        assertTrue(output(), output().contains("starting on port " + port));
        for (String cls : new String[] { "LSI_HBAController", "LSI_HBAPort", "LSI_HBADisk", "LSI_HBAControllerPort" })
            assertProvided(xml, cls);
    }

    @Test public void secondPersistentStartCompilesOverTheFirst() throws Exception {
        // Backslashes become slashes because the properties format treats a backslash as an
        // escape.
        String props = "USEPERSISTENCE=true\nPERSISTENCEDIR=" + tmp.getRoot().getPath().replace('\\', '/') + "/rep/";
        for (int run = 0; run < 2; run++) {
            int port = ServerProcess.freePort();
            start(new File(System.getProperty("user.dir")), port, props);
            assertProvided(enumerateClasses(port, "root/LSI_HBA/LARA"), "LSI_HBAController");
            // a name space made in the first run is there again in the second
            if (run == 0)
                call(port, "root", "CreateInstance", "<IPARAMVALUE NAME=\"NewInstance\"><INSTANCE CLASSNAME=\"__Namespace\">"
                    + "<PROPERTY NAME=\"Name\" TYPE=\"string\"><VALUE>kept</VALUE></PROPERTY></INSTANCE></IPARAMVALUE>");
            // The check runs in both runs; in the second it passes only if the first run's
            // namespace was saved.
            assertTrue(enumerateClasses(port, "root/kept").contains("<CLASS NAME=\"__Namespace\""));
            server.destroy();
            // Waiting for exit frees the port and the repository files before the second run uses
            // them.
            server.waitFor();
        }
        // The persistent store has written its classes folder under the given directory.
        assertTrue(new File(tmp.getRoot(), "rep/classes").isDirectory());
    }

    @Test public void intelSettingMakesCimv2() throws Exception {
        int port = ServerProcess.freePort();
        start(new File(System.getProperty("user.dir")), port, "LSIINTELSOLUTION=true");
        String xml = enumerateClasses(port, "root/cimv2");
        assertProvided(xml, "LSI_IntelRaidController");
        assertProvided(xml, "LSI_IntelDiskDrive");
        // With this setting the HBA classes are not loaded into cimv2.
        assertFalse(xml, xml.contains("LSI_HBAController"));
    }

    @Test public void malformedMofStopsTheStart() throws Exception {
        File dir = tmp.newFolder();
        new File(dir, "mofs").mkdir();
        Files.write(new File(dir, "mofs/LSI_Schema27.mof").toPath(), "// bad\nclass X { string };\n".getBytes());
        start(dir, ServerProcess.freePort(), "");
        // waitFor with a timeout is true only if the server exits within a minute, which shows the
        // bad MOF ends the start.
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        assertTrue(output(), output().contains("LSI_Schema27.mof:2:"));
        assertTrue(output(), output().contains("did not start"));
    }
}
