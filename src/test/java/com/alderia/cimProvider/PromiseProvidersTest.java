package com.alderia.cimProvider;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;

/**
 * The providers on the simulated controllers, through a CIM server started as the README starts
 * it, on the port its event threads post to (5988), and CIM-XML requests from a CIMClient.
 */
public class PromiseProvidersTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	static Process server;
	static CIMClient cc;

	/** Starts CIMServer.main in its own JVM on 5988 with the schedule file in dir. */
	static Process start(File dir, String... settings) throws Exception {
		new ServerSocket(5988).close(); // the port must be free
		File props = new File(dir, "cim.properties");
		Files.write(props.toPath(), ("SERVERDEBUGFILE=" + new File(dir, "cimom.log").getPath() + "\n").getBytes());
		List<String> cmd = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"),
			"-Djava.library.path=" + new File("target/native").getAbsolutePath(),
			"-Dorg.ralraria.wbem.cimom.properties=" + props.getPath(),
			"-Dpromise.filepath=" + dir.getPath(), "-Dpromise.ipaddress=127.0.0.1", "-Dpromise.polltimer=300"));
		cmd.addAll(Arrays.asList(settings));
		cmd.add("org.ralraria.wbemcmd.cimom.CIMServer");
		File out = new File(dir, "server.out");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", 5988)) {
				break;
			} catch (java.io.IOException e) {
				assertTrue("server did not start: " + new String(Files.readAllBytes(out.toPath())), i < 300 && p.isAlive());
				Thread.sleep(100);
			}
		}
		return p;
	}

	static CIMClient client() throws Exception {
		return new CIMClient(new CIMNameSpace("http://127.0.0.1:5988", "root"), "", "", 2);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		server = start(tmp.getRoot());
		cc = client();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
	}

	static List<CIMInstance> enumerate(String cls) throws Exception {
		List<CIMInstance> l = new ArrayList<CIMInstance>();
		for (Enumeration e = cc.enumInstances(new CIMObjectPath(cls), true, false); e.hasMoreElements(); )
			l.add((CIMInstance) e.nextElement());
		return l;
	}

	static CIMObjectPath path(String cls, String id) {
		CIMObjectPath p = new CIMObjectPath(cls);
		p.addKey("DeviceID", new CIMValue(id, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		return p;
	}

	static CIMInstance get(String cls, String id) throws Exception {
		return cc.getInstance(path(cls, id), false);
	}

	static String value(CIMInstance i, String name) {
		CIMProperty p = i.getProperty(name);
		return p == null || p.getValue() == null ? null : p.getValue().toString();
	}

	/** Calls the method with name, value pairs; an int[] goes as a sint32 list, all else as text. */
	static String call(CIMClient c, String cls, String id, String method, Object... args) throws Exception {
		Vector in = new Vector();
		for (int i = 0; i < args.length; i += 2) {
			CIMValue v;
			if (args[i + 1] instanceof int[]) {
				Vector l = new Vector();
				for (int x : (int[]) args[i + 1])
					l.addElement(Integer.valueOf(x));
				v = new CIMValue(l, CIMDataType.getPredefinedType(CIMDataType.SINT32 + CIMDataType.ARRAY_OFFSET));
			} else
				v = new CIMValue(String.valueOf(args[i + 1]), CIMDataType.getPredefinedType(CIMDataType.STRING));
			in.addElement(new CIMProperty((String) args[i], v));
		}
		return c.invokeMethod(path(cls, id), method, in, new Vector()).toString();
	}

	static String call(String cls, String id, String method, Object... args) throws Exception {
		return call(cc, cls, id, method, args);
	}

	/** Every instance of the class is fetched again by its DeviceID; returns the instances. */
	static List<CIMInstance> enumerateAndGet(String cls, int count) throws Exception {
		List<CIMInstance> l = enumerate(cls);
		assertEquals(cls, count, l.size());
		for (CIMInstance i : l) {
			CIMInstance g = get(cls, value(i, "DeviceID"));
			assertEquals(cls, value(i, "DeviceID"), value(g, "DeviceID"));
			assertEquals(cls, value(i, "Name") + value(i, "ArrayName"), value(g, "Name") + value(g, "ArrayName"));
		}
		return l;
	}

	static CIMInstance waitFor(String cls, String id, String name, String expected) throws Exception {
		for (int i = 0; ; i++) {
			CIMInstance inst = get(cls, id);
			if (expected.equals(value(inst, name)) || i > 200)
				return inst;
			Thread.sleep(100);
		}
	}

	@Test
	public void computerSubsystem() throws Exception {
		List<CIMInstance> l = enumerate("Promise_ComputerSubSystem");
		assertEquals(1, l.size());
		assertEquals("computer", value(l.get(0), "Name"));
		assertEquals("127.0.0.1", value(l.get(0), "ipAddress"));
		assertTrue(value(l.get(0), "OperatingSystem").startsWith(System.getProperty("os.name")));
	}

	@Test
	public void superTrakDevices() throws Exception {
		assertEquals("1", value(enumerateAndGet("Promise_SuperTrakController", 1).get(0), "ArrayId").replaceAll("\\D", "").length() + "");
		enumerateAndGet("Promise_SuperTrakDiskDrive", 6);
		assertEquals("4200", value(enumerateAndGet("Promise_SuperSwapFan", 4).get(0), "FanRPM"));
		enumerateAndGet("Promise_SuperSwapEnclosure", 4);
		CIMInstance a = enumerateAndGet("Promise_SuperTrakArray", 1).get(0);
		assertEquals("Array0", value(a, "ArrayName"));
	}

	@Test
	public void ultraTrakDevices() throws Exception {
		enumerateAndGet("Promise_UltraTrakController", 2);
		assertEquals(8 + 15, enumerate("Promise_UltraTrakDiskDrive").size());
		get("Promise_UltraTrakDiskDrive", "16");
		enumerateAndGet("Promise_UltraTrakFan", 2 + 4);
		List<CIMInstance> e = enumerateAndGet("Promise_UltraTrakEnclosure", 2);
		assertNotNull(value(get("Promise_UltraTrakEnclosure", "16"), "fanRPMs"));
		List<CIMInstance> a = enumerateAndGet("Promise_UltraTrakArray", 2);
		assertEquals("16", value(a.get(1), "DeviceID"));
		// the disk I/O statistics and IP address are lists
		assertTrue(get("Promise_UltraTrakDiskDrive", "1").getProperty("DISK_IO_STATISTICS").getValue().getValue() instanceof Vector);
		assertTrue(get("Promise_UltraTrakController", "0").getProperty("IPAddrOrMask").getValue().getValue() instanceof Vector);
	}
}
