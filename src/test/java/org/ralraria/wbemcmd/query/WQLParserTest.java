/*
 * Runs WQL through WQLParser and CIMClient against an HTTPInput server, which startServer launches
 * once on a daemon thread on a free port. Each test builds a fresh namespace and its Q_Item
 * instances through a new CIMServer object. The client then reaches the same data over HTTP, so
 * the tests rely on the two servers sharing what they store. Results are compared as sorted Id
 * strings, and stored() re-reads the live instances to check what INSERT, UPDATE and DELETE left
 * behind.
 */
package org.ralraria.wbemcmd.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.cimom.ServerProcess;
import org.ralraria.wbemcmd.xml.HTTPInput;

/**
 * WQL through WQLParser and CIMClient against a CIM server in this JVM, over HTTP on loopback.
 * Each test gets its own name space holding Q_Item (key Id) with three instances:
 * 1 "disk a" Size 5 Ok true Ratio 1.5; 2 "b" -3 false -2.5; 3 "c" 12 (Ok null) 1500.
 */
public class WQLParserTest {

	static int port;
	static int count = 0;
	CIMClient cc;

	@BeforeClass
	public static void startServer() throws Exception {
		// The CIMException is ignored because root may already exist in this JVM.
		try {
			CIMServer.createLocalServer(new CIMNameSpace("", "root"));
		} catch (CIMException e) {
			// root exists: another test of this JVM made it
		}
		port = ServerProcess.freePort();
		serve(port);
	}

	static void serve(int p) throws Exception {
		// A daemon thread, so it does not keep the JVM alive; serve returns only after waitFor on
		// the port, given no process and no file.
		Thread t = new Thread(() -> new HTTPInput(p).process());
		t.setDaemon(true);
		t.start();
		ServerProcess.waitFor(p, null, null);
	}

	/**
	 * Only a key property gets a Key qualifier, set to true.
	 */
	static CIMProperty prop(String name, int type, boolean key) {
		CIMProperty p = new CIMProperty();
		p.setName(name);
		p.setType(new CIMDataType(type));
		if (key) {
			CIMQualifier q = new CIMQualifier("Key");
			q.setValue(new CIMValue(Boolean.TRUE));
			p.addQualifier(q);
		}
		return p;
	}

	/** The class with its properties (the first one the key) and the instances, each given as values. */
	static void make(CIMServer server, String ns, String className, CIMProperty[] props, Object[][] rows)
			throws Exception {
		// A null in a row leaves that property unset, which is how row 3 gets an Ok that IS NULL.
		// The path key is taken from column 0 without a type, so the first property must be the
		// key and never null.
		CIMClass c = new CIMClass();
		c.setName(className);
		for (int i = 0; i < props.length; i++)
			c.addProperty(props[i]);
		server.createClass(new CIMObjectPath(className, ns), c);
		for (int r = 0; r < rows.length; r++) {
			CIMInstance ci = c.newInstance();
			CIMObjectPath op = new CIMObjectPath(className, ns);
			for (int i = 0; i < props.length; i++)
				if (rows[r][i] != null)
					ci.setProperty(props[i].getName(), new CIMValue(rows[r][i], props[i].getType()));
			op.addKey(props[0].getName(), new CIMValue(rows[r][0]));
			server.createInstance(op, ci);
		}
	}

	@Before
	public void setUp() throws Exception {
		// count only grows, so each test gets a namespace of its own.
		String ns = "wqltest" + (count++);
		CIMServer server = new CIMServer();
		server.createNameSpace(new CIMNameSpace("", ns));
		make(server, ns, "Q_Item", new CIMProperty[] { prop("Id", CIMDataType.STRING, true),
			prop("Name", CIMDataType.STRING, false), prop("Size", CIMDataType.SINT32, false),
			prop("Ok", CIMDataType.BOOLEAN, false), prop("Ratio", CIMDataType.REAL64, false) },
			new Object[][] { { "1", "disk a", Long.valueOf(5), Boolean.TRUE, Double.valueOf(1.5) },
				{ "2", "b", Long.valueOf(-3), Boolean.FALSE, Double.valueOf(-2.5) },
				{ "3", "c", Long.valueOf(12), null, Double.valueOf(1500) } });
		cc = new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, ns), "cimuser", "pw", 2);
	}

	Vector run(String wql, int level) throws ParseException {
		return new WQLParser(null, wql, level, cc).parse();
	}

	/** The sorted Ids of the instances a statement returns. */
	String ids(String wql) throws ParseException {
		// Always uses level 2, which permits DELETE, UPDATE and INSERT.
		return ids(run(wql, 2));
	}

	static String ids(Vector v) {
		String[] a = new String[v.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = ((CIMInstance) v.elementAt(i)).getProperty("Id").getValue().toString();
		// Ids are strings, so they sort lexically; with Ids 1 to 4 this matches numeric order.
		Arrays.sort(a);
		return String.join(",", a);
	}

	String stored() throws Exception {
		Vector v = new Vector();
		// Reads through the client, so the result reflects what the server now holds, not what
		// parse returned.
		for (Enumeration e = cc.enumInstances(new CIMObjectPath("Q_Item"), true, false); e.hasMoreElements();)
			v.addElement(e.nextElement());
		return ids(v);
	}

	CIMInstance get(String id) throws Exception {
		CIMObjectPath op = new CIMObjectPath("Q_Item");
		op.addKey("Id", new CIMValue(id));
		return cc.getInstance(op, false);
	}

	@Test
	public void selectProjectsAndResolvesAliases() throws Exception {
		assertEquals("1,2,3", ids("SELECT * FROM Q_Item"));
		Vector v = run("SELECT Name, Size FROM Q_Item", 2);
		assertEquals("1,2,3", ids(v));
		CIMInstance ci = (CIMInstance) v.elementAt(0);
		// Name and Size plus the key Id make three properties, and Ratio is dropped.
		assertEquals(3, ci.getProperties().size());
		assertNull(ci.getProperty("Ratio"));
		// Aliases are usable in WHERE: n = "b" and s < 0 both hold only for row 2.
		assertEquals("2", ids("SELECT Name AS n, Size AS s FROM Q_Item WHERE n = \"b\" AND s < 0"));
	}

	@Test
	public void whereRules() throws Exception {
		// A literal may stand on either side. Row 3 has Ok null, so IS NOT TRUE matches only row
		// 2. NOT (Size > 0 AND Ratio < 2) is false only for row 1 (5 > 0 and 1.5 < 2), and 1.5e3
		// equals row 3's 1500.
		String[][] cases = {
			{ "Size > 0", "1,3" },
			{ "5 = Size", "1" },
			{ "0 > Size", "2" },
			{ "5 <= Size", "1,3" },
			{ "5 <> Size", "2,3" },
			{ "Name < \"c\"", "2" },
			{ "Name = \"disk a\"", "1" },
			{ "Size > 0 AND Name <> \"c\"", "1" },
			{ "Size >= 0 AND Size <= 12 AND Name <> \"c\"", "1" },
			{ "Size < 0 OR Name = \"c\"", "2,3" },
			{ "Name = \"b\" OR Size <> 5", "2,3" },
			{ "NOT Size > 0", "2" },
			{ "NOT (Size > 0 AND Ratio < 2)", "2,3" },
			{ "(Name = \"b\" OR Name = \"c\") AND Size >= 12", "3" },
			{ "Size = -3", "2" },
			{ "Ratio = -2.5", "2" },
			{ "Ratio = 1.5e3", "3" },
			{ "Ratio > +1.5", "3" },
			{ "Ok IS TRUE", "1" },
			{ "Ok IS FALSE", "2" },
			{ "Ok IS NOT TRUE", "2" },
			{ "Ok IS NULL", "3" },
			{ "Ok IS NOT NULL", "1,2" },
			{ "NOT Ok IS NULL", "1,2" },
			{ "Name = \"b\" OR Ok IS NULL", "2,3" },
			{ "Name = \"c\" OR Ok IS NOT NULL", "1,2,3" },
			{ "__CLASS = \"Q_Item\"", "1,2,3" } };
		for (int i = 0; i < cases.length; i++)
			assertEquals(cases[i][0], cases[i][1], ids("SELECT * FROM Q_Item WHERE " + cases[i][0]));
	}

	@Test
	public void insertCreatesOne() throws Exception {
		// The returned Vector holds the created instance, so its Id is 4.
		assertEquals("4", ids(run("INSERT INTO Q_Item (Id, Name, Size) VALUES (\"4\", \"new one\", 7)", 2)));
		assertEquals("1,2,3,4", stored());
		assertEquals("new one", get("4").getProperty("Name").getValue().toString());
	}

	@Test
	public void updateChangesMatchesAndProtectsKeys() throws Exception {
		// Row 1 (Size 5) matches; row 2 fails Size >= 0 and row 3 fails Name <> "c", so only row 1
		// changes.
		run("UPDATE Q_Item SET Name = \"z\", Size = 7 WHERE Size >= 0 AND Size <= 12 AND Name <> \"c\"", 2);
		assertEquals("z", get("1").getProperty("Name").getValue().toString());
		assertEquals("7", get("1").getProperty("Size").getValue().toString());
		assertEquals("c", get("3").getProperty("Name").getValue().toString());
		try {
			// Setting the key Id raises ParseException, and stored() shows no instance was added
			// or removed.
			run("UPDATE Q_Item SET Id = \"9\" WHERE Name = \"b\"", 2);
			fail();
		} catch (ParseException e) {
			assertTrue(e.getID(), e.getID().startsWith("you cannot change the keyvalue"));
		}
		assertEquals("1,2,3", stored());
	}

	@Test
	public void deleteRemovesMatches() throws Exception {
		// Rows 2 and 3 match by Name, and no Size exceeds 100, so only row 1 remains.
		run("DELETE FROM Q_Item WHERE Name = \"b\" OR Name = \"c\" OR Size > 100", 2);
		assertEquals("1", stored());
	}

	@Test
	public void levelOneAndMalformedStatementsThrow() throws Exception {
		// At level 1 every one of these statements is refused as an unsupported keyword before
		// anything changes.
		String[] bad = { "DELETE FROM Q_Item", "UPDATE Q_Item SET Name = \"x\"",
			"INSERT INTO Q_Item (Id) VALUES (\"5\")" };
		for (int i = 0; i < bad.length; i++)
			fails(bad[i], 1, "the query starts with an unsupported keyword");
		fails("SELEC * FROM Q_Item", 2, "the query starts with an unsupported keyword: SELEC");
		fails("SELECT * FROM Q_Item WHERE (Size > 0", 2, "there is not the same value of open and close brackets");
		fails("SELECT * FROM Q_Item WHERE Size > 0 AND", 2, "malformed query error: AND");
		fails("UPDATE Q_Item SET Name = x", 2, "there must be a value: x");
		fails("UPDATE Q_Item SET Name WHERE Size > 0", 2, "there must be an equalsign");
		// A token manager built for level 2 and then set to level 1 must still give DELETE token
		// type 100.
		WQLParserTokenManager mgr = new WQLParserTokenManager(2);
		mgr.setLevel(1);
		assertEquals(100, mgr.checkExp("DELETE").getTokenType());
		// No failing statement changed the data.
		assertEquals("1,2,3", stored());
	}

	void fails(String wql, int level, String id) {
		try {
			run(wql, level);
			fail(wql);
		} catch (ParseException e) {
			assertTrue(wql + ": " + e.getID(), e.getID().startsWith(id));
		}
	}

	/**
	 * Start as its README command runs it: cimom.example mapped to this machine by conf/hosts, a
	 * server on port 1302 holding CIM_ManagedElement instances in root.
	 */
	@Test
	public void startPrintsTheResult() throws Exception {
		// Opening and at once closing a ServerSocket probes whether port 1302 is free; if it is
		// taken, Assume skips the test instead of failing it.
		try (ServerSocket s = new ServerSocket(1302)) {
		} catch (java.io.IOException e) {
			Assume.assumeTrue("port 1302 is taken", false);
		}
		serve(1302);
		// This writes into root, which startServer ensured exists; beta is left without a Caption.
		make(new CIMServer(), "root", "CIM_ManagedElement", new CIMProperty[] { prop("Name", CIMDataType.STRING, true),
			prop("Caption", CIMDataType.STRING, false) }, new Object[][] { { "alpha", "A" }, { "beta", null } });
		// The child JVM runs Start with this JVM's class path; conf/hosts is a relative path,
		// resolved against the working directory the child inherits.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djdk.net.hosts.file=conf/hosts", "-cp", System.getProperty("java.class.path"),
			"org.ralraria.wbemcmd.query.Start").redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// All output is read before waitFor, so the child never blocks on a full pipe.
		try (InputStream in = p.getInputStream()) {
			in.transferTo(out);
		}
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String text = out.toString();
		assertEquals(text, 0, p.exitValue());
		// If the output lacks "the result is:", indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		String result = text.substring(text.indexOf("the result is:"));
		assertTrue(text, result.contains("alpha") && result.contains("beta"));
	}
}
