/*
 * Checks Basic authorization and HTTPS at the raw HTTP level with CimXmlClient, each against a
 * server that ServerRunner forks into a temporary folder. The authorization test sends three
 * requests on one connection: one with no credentials, then one with valid credentials, then one
 * with a wrong password, and it expects 401, 200 and 401 in that order. The HTTPS test creates a
 * self-signed PKCS12 key store with keytool, starts the server with it as that JVM's key store,
 * trusts the same store on the client side, and makes one intrinsic call over TLS.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbemcmd.cimom.ServerProcess;

/**
 * Basic authentication against the passwords file, and HTTPS through JSSESocketProvider. The
 * socket provider and the authorization flag are JVM-wide, so each server runs in its own JVM,
 * in a temporary folder.
 */
public class TransportSecurityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void basicAuthorization() throws Exception {
        // The passwords file lives in the folder that becomes the forked server's working
        // directory.
        Files.write(new File(tmp.getRoot(), "passwords").toPath(), "cimuser:s3cret\n".getBytes());
        int port = ServerProcess.freePort();
        Process p = ServerRunner.fork(tmp.getRoot(), port, "auth");
        try (CimXmlClient c = new CimXmlClient(new Socket("127.0.0.1", port))) {
            // Headers and body apart: the refused body must not be read as the next request.
            byte[] b = CimXmlClient.request("EnumerateClassNames", "").getBytes(StandardCharsets.UTF_8);
            // The head is flushed on its own, so the server can decide to refuse before any body
            // bytes arrive.
            c.out.write(CimXmlClient.head("POST", b.length, "").getBytes(StandardCharsets.ISO_8859_1));
            c.out.flush();
            // The pause lets the server handle the head before the body is written, so the body
            // arrives as a separate write.
            Thread.sleep(200);
            // The body is still sent to complete the refused request; the server must skip these
            // bytes rather than parse them as the next request.
            c.out.write(b);
            c.read();
            assertEquals(401, c.status);
            assertTrue(c.headers.get("www-authenticate").startsWith("Basic"));
            // The realm must be a quoted value with no inner quotes; the header is passed as the
            // message, so a failure shows what the server sent.
            assertTrue(c.headers.get("www-authenticate"), c.headers.get("www-authenticate").matches("Basic realm=\"[^\"]*\""));

            // Basic credentials are the Base64 of "user:password"; the line ends in CRLF because
            // head appends extra as whole header lines.
            String auth = "Authorization: Basic " + Base64.getEncoder().encodeToString("cimuser:s3cret".getBytes()) + "\r\n";
            c.out.write((CimXmlClient.head("POST", b.length, auth)).getBytes(StandardCharsets.ISO_8859_1));
            c.out.write(b);
            c.read();
            assertEquals(200, c.status);
            // Getting 200 on the same socket shows that the refused body was skipped and the
            // connection stayed usable.
            assertTrue(c.body, c.body.contains("<IRETURNVALUE>"));

            String wrong = "Authorization: Basic " + Base64.getEncoder().encodeToString("cimuser:bad".getBytes()) + "\r\n";
            c.out.write((CimXmlClient.head("POST", b.length, wrong)).getBytes(StandardCharsets.ISO_8859_1));
            c.out.write(b);
            c.read();
            // A wrong password after a successful request is refused again, so credentials are
            // checked on each request, not once per connection.
            assertEquals(401, c.status);
        } finally {
            p.destroy();
        }
    }

    @Test
    public void httpsThroughJSSESocketProvider() throws Exception {
        File ks = new File(tmp.getRoot(), "server.p12");
        // Uses the running JDK's keytool to create a 2048-bit RSA key for CN=localhost in PKCS12
        // format, in the temporary folder.
        Process kt = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "cimom", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
            "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
            .redirectErrorStream(true).start();
        // Exit code 0 confirms that the key store exists before the server tries to load it.
        assertEquals(0, kt.waitFor());
        int port = ServerProcess.freePort();
        // In "https" mode ServerRunner selects JSSESocketProvider, and the two -D options give the
        // forked JVM the new key store.
        Process p = ServerRunner.fork(tmp.getRoot(), port, "https", "-Djavax.net.ssl.keyStore=" + ks.getPath(),
            "-Djavax.net.ssl.keyStorePassword=changeit");
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            // Trusting the server's own key store lets the client accept the self-signed
            // certificate without any certificate authority.
            trust.load(new FileInputStream(ks), "changeit".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key managers mean the client presents no certificate of its own.
            ctx.init(null, tmf.getTrustManagers(), null);
            // No endpoint identification algorithm is set on this socket, so the certificate's CN
            // is not compared with 127.0.0.1.
            SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", port);
            try (CimXmlClient c = new CimXmlClient(s)) {
                // CimXmlClient works on the TLS socket's streams exactly as it does on a plain
                // socket.
                String body = c.call("EnumerateClassNames", "");
                assertEquals(200, c.status);
                assertTrue(body, body.contains("<IMETHODRESPONSE NAME=\"EnumerateClassNames\">"));
            }
        } finally {
            p.destroy();
        }
    }
}
