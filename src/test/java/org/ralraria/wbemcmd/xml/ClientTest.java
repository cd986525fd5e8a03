/*
 * Runs the library's CIMClient against live CIM servers on loopback, once for each HTTP output
 * class listed in CLIENTS. client() selects the output class through the JVM-wide
 * GlobalConfig.httpClient, so the setting must be made before each CIMClient is built. The
 * round-trip test uses the shared in-process server and adds the loop index to every class name,
 * because both passes write to the same repository. The authentication tests either fork a server
 * into a temporary folder that holds a passwords file or run a socket that answers each connection
 * with a 401, and they check the CIMException ID or message that each output class produces.
 */
package org.ralraria.wbemcmd.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMParameter;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.ServerProcess;

/**
 * CIMClient against a CIM server on loopback, through each HTTPOutput client.
 */
public class ClientTest {
	/**
	 * Fully qualified class names, set into GlobalConfig.httpClient; the index of an entry also
	 * serves as the class-name suffix for that pass.
	 */
	static final String[] CLIENTS = { "org.ralraria.wbemcmd.xml.HTTPOutputSimple",
		"org.ralraria.wbemcmd.xml.HTTPOutputHTTPClient" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static CIMClient client(String httpClient, int port, String user, String password) throws CIMException {
		GlobalConfig.httpClient = httpClient;
		return new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, "root"), user, password, 2);
	}

	static CIMValue str(String s) {
		return new CIMValue(s, CIMDataType.getPredefinedType(CIMDataType.STRING));
	}

	static CIMProperty prop(String name, CIMQualifier q) {
		CIMProperty p = new CIMProperty();
		p.setName(name);
		p.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
		if (q != null) p.addQualifier(q);
		return p;
	}

	static CIMQualifier qual(String name, CIMValue v) {
		CIMQualifier q = new CIMQualifier(name);
		q.setValue(v);
		return q;
	}

	/**
	 * Passes only when getInstance throws a CIMException whose ID equals id; a normal return
	 * reaches fail and stops the test.
	 */
	static void fails(String id, CIMClient c, CIMObjectPath op) {
		try {
			c.getInstance(op, false);
			fail("no error");
		} catch (CIMException e) {
			assertEquals(id, e.getID());
		}
	}

	@Test
	public void clientCallsRoundTrip() throws Exception {
		int port = ServerRunner.start();
		for (int n = 0; n < CLIENTS.length; n++) {
			CIMClient c = client(CLIENTS[n], port, null, null);
			String name = "CT_Item" + n;
			CIMClass cl = new CIMClass();
			cl.setName(name);
			cl.addProperty(prop("Id", qual("Key", new CIMValue(Boolean.TRUE,
				CIMDataType.getPredefinedType(CIMDataType.BOOLEAN)))));
			cl.addProperty(prop("Note", null));
			// The first create must succeed and an identical second one must be refused with
			// CIM_ERR_ALREADY_EXISTS.
			c.createClass(new CIMObjectPath(name), cl);
			try {
				c.createClass(new CIMObjectPath(name), cl);
				fail("created twice");
			} catch (CIMException e) {
				assertEquals("CIM_ERR_ALREADY_EXISTS", e.getID());
			}
			cl = c.getClass(new CIMObjectPath(name), false);
			// The class is read back from the server, and Note, which this class declares itself,
			// must report this class as its origin.
			assertEquals(name, cl.getProperty("Note").getOriginClass());

			CIMObjectPath op = new CIMObjectPath(name);
			// The path key has the same Id value as the instance, so get, set and delete all
			// address the instance created here.
			op.addKey("Id", str("one"));
			CIMInstance ci = cl.newInstance();
			ci.setProperty("Id", str("one"));
			ci.setProperty("Note", str("first"));
			c.createInstance(op, ci);
			assertEquals("first", c.getInstance(op, false).getProperty("Note").getValue().getValue());
			ci.setProperty("Note", str("second"));
			c.setInstance(op, ci);
			// The enumeration must be a SimpleEnum holding exactly one instance, and that instance
			// must carry the value written by setInstance, not the one it was created with.
			Enumeration e = c.enumInstances(new CIMObjectPath(name), true, false);
			assertTrue(e instanceof org.ralraria.wbemcmd.utils.SimpleEnum);
			assertEquals("second", ((CIMInstance) e.nextElement()).getProperty("Note").getValue().getValue());
			assertTrue(!e.hasMoreElements());
			c.deleteInstance(op);
			// After the delete, reading the same path must fail with CIM_ERR_NOT_FOUND.
			fails("CIM_ERR_NOT_FOUND", c, op);

			// A method of the Provider2 test class.
			CIMClass svc = new CIMClass();
			svc.setName("CT_Svc" + n);
			// The provider qualifier names the class whose answers the method calls below expect.
			svc.addQualifier(qual("provider", str("org.ralraria.wbemtests.Provider2")));
			CIMMethod m = new CIMMethod();
			m.setName("Ping");
			m.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
			svc.addMethod(m);
			// Calc(IN A, OUT B), which Provider2 answers without setting B.
			CIMMethod calc = new CIMMethod();
			calc.setName("Calc");
			calc.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
			// Pairs of parameter name and direction qualifier: A gets IN and B gets OUT, each set
			// to a boolean TRUE qualifier.
			String[] pn = { "A", "IN", "B", "OUT" };
			for (int k = 0; k < pn.length; k += 2) {
				CIMParameter cp = new CIMParameter(pn[k]);
				cp.setType(CIMDataType.getPredefinedType(CIMDataType.STRING));
				cp.addQualifier(qual(pn[k + 1], new CIMValue(Boolean.TRUE, CIMDataType.getPredefinedType(CIMDataType.BOOLEAN))));
				calc.addParameter(cp);
			}
			svc.addMethod(calc);
			c.createClass(new CIMObjectPath(svc.getName()), svc);
			String p2 = "this was returned from Provider2 for methods";
			// Ping, called with empty in and out vectors, must return the provider's fixed string.
			assertEquals(p2, c.invokeMethod(
				new CIMObjectPath(svc.getName()), "Ping", new Vector(), new Vector()).getValue());
			// Only the IN parameter sent, then B's value too; no out vector given.
			Vector in = new Vector();
			in.addElement(new CIMProperty("A", str("3")));
			// A null out vector is accepted, whether in holds only A or holds both A and B.
			assertEquals(p2, c.invokeMethod(new CIMObjectPath(svc.getName()), "Calc", in, null).getValue());
			in.addElement(new CIMProperty("B", str("x")));
			assertEquals(p2, c.invokeMethod(new CIMObjectPath(svc.getName()), "Calc", in, null).getValue());
		}
		XMLFeatures f = new XMLFeatures();
		// Feature discovery runs on its own HTTPOutputHTTPClient that is given the host and port
		// directly, with no CIMClient involved.
		HTTPOutputHTTPClient h = new HTTPOutputHTTPClient();
		h.setHostAndPort("127.0.0.1", port);
		f.getFeatures(h);
		assertEquals("loosely-validating", f.cimValidation);
		assertTrue(f.basicread && f.associationtraversal && !f.queryexecution);
	}

	/**
	 * Against a server that requires Basic authentication (in its own JVM, reading the passwords
	 * file of its folder): without credentials a call is refused, with them the 401 is answered.
	 */
	@Test
	public void unauthorizedThenRetriedWithCredentials() throws Exception {
		// The forked server runs with this folder as its working directory, where it reads this
		// passwords file.
		Files.write(new File(tmp.getRoot(), "passwords").toPath(), "cimuser:s3cret\n".getBytes());
		int port = ServerProcess.freePort();
		// fork returns only after ServerProcess.waitFor has run on the port, so the calls below
		// reach a server that is listening.
		Process p = ServerRunner.fork(tmp.getRoot(), port, "auth");
		try {
			CIMObjectPath op = new CIMObjectPath("CT_None");
			op.addKey("Id", str("x"));
			// With no credentials, HTTPOutputSimple turns the refusal into CIM_ERR_ACCESS_DENIED.
			fails("CIM_ERR_ACCESS_DENIED", client(CLIENTS[0], port, null, null), op);
			try {
				// HTTPOutputHTTPClient reports the same refusal in another way, through the
				// exception message checked below.
				client(CLIENTS[1], port, null, null).getInstance(op, false);
				fail("no error");
			} catch (CIMException e) {
				// The server's reason line is kept.
				assertEquals("CIM_ERR_FAILED: Unauthorized", e.getMessage());
			}
			for (int n = 0; n < CLIENTS.length; n++) {
				// With valid credentials both output classes get past authorization and reach the
				// repository, where CT_None does not exist, so CIM_ERR_NOT_FOUND shows the login
				// worked.
				fails("CIM_ERR_NOT_FOUND", client(CLIENTS[n], port, "cimuser", "s3cret"), op);
			}
		} finally {
			// The forked JVM is destroyed in finally, so it does not outlive a failed assertion.
			p.destroy();
		}
	}

	/** A 401 with a body, as many servers send it, is refused like one without. */
	@Test(timeout = 60000)
	public void unauthorizedWithBody() throws Exception {
		ServerSocket ss = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					// A single read takes whatever part of the request has arrived; the reply is
					// the same whatever the request contains.
					s.getInputStream().read(new byte[65536]);
					// Content-Length 12 matches the 12 bytes of "Unauthorized", so the client can
					// read the whole body.
					s.getOutputStream().write(
						"HTTP/1.1 401 Unauthorized\r\nContent-Length: 12\r\n\r\nUnauthorized".getBytes());
				}
			} catch (IOException e) {
			}
		});
		// As a daemon, the thread does not keep the JVM alive if it is still blocked in accept.
		t.setDaemon(true);
		t.start();
		try {
			CIMObjectPath op = new CIMObjectPath("CT_None");
			op.addKey("Id", str("x"));
			// Only HTTPOutputSimple is checked here: it must map a 401 that carries a body to
			// CIM_ERR_ACCESS_DENIED, as it does for one without a body.
			fails("CIM_ERR_ACCESS_DENIED", client(CLIENTS[0], ss.getLocalPort(), "cimuser", "bad"), op);
		} finally {
			ss.close();
		}
	}
}
