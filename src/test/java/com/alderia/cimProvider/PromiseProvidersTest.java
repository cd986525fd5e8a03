/*
 * Starts one CIM server in its own JVM for the whole class, with its data in a temporary folder,
 * and drives the Promise providers through a shared CIMClient: enumerating and fetching instances,
 * invoking methods with name/value pairs, and reading the schedule file the server writes. All
 * tests share that server, so arrays, settings and schedule records carry from one test to the
 * next. Each test that changes arrays first calls idle() and deletes the arrays it creates.
 * Activity changes come from the server's own timers, so waitFor, seen and event poll rather than
 * read once.
 */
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
import org.ralraria.wbemcmd.cimom.ServerProcess;
import org.ralraria.wbemcmd.xml.CimXmlClient;

/**
 * The providers on the simulated controllers, through a CIM server started as the README starts
 * it, on the port its event threads post to (5988), and CIM-XML requests from a CIMClient.
 */
public class PromiseProvidersTest {
	/**
	 * One folder for the whole class: the server gets its root as promise.filepath, and
	 * scheduleFile reads ScheduledSynchronization.dat from that same root.
	 */
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Stays null if start throws, which is why tearDown checks it before destroying.
	 */
	static Process server;
	/**
	 * The client that the helpers without a client argument send through.
	 */
	static CIMClient cc;

	/** Starts CIMServer.main in its own JVM on 5988 with the schedule file in dir. */
	static Process start(File dir, String... settings) throws Exception {
		// Binding throws if another process holds 5988, so start fails here before it launches a
		// server that could not listen.
		new ServerSocket(5988).close(); // the port must be free
		List<String> options = new ArrayList<String>(Arrays.asList("-Dpromise.filepath=" + dir.getPath(),
			"-Dpromise.ipaddress=127.0.0.1", "-Dpromise.eventtimer=1500", "-Dpromise.progresstimer=300"));
		// Caller settings follow the defaults, which is how PromiseRightsTest adds the
		// authentication and repository options.
		options.addAll(Arrays.asList(settings));
		// one connection per request (PromiseEventsTest runs a server without the setting)
		Process p = ServerProcess.start(dir, null, "DISCONNECTAFTERTRANSFER=true", options);
		ServerProcess.waitFor(5988, p, new File(dir, "out.txt"));
		return p;
	}

	static CIMClient client() throws Exception {
		// Empty user name and password: where rights are checked, the credentials travel as method
		// arguments instead (see PromiseRightsTest).
		return new CIMClient(new CIMNameSpace("http://127.0.0.1:5988", "root"), "", "", 2);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once per class, so every test talks to the same server process.
		server = start(tmp.getRoot());
		cc = client();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (server != null) {
			server.destroy();
			// Waiting for the process to end lets it release 5988, so a later start, whose
			// ServerSocket check needs the port free, does not fail.
			server.waitFor();
		}
	}

	static List<CIMInstance> enumerate(String cls) throws Exception {
		List<CIMInstance> l = new ArrayList<CIMInstance>();
		// Copies the Enumeration into a list so callers can take its size and index it.
		for (Enumeration e = cc.enumInstances(new CIMObjectPath(cls), true, false); e.hasMoreElements(); )
			l.add((CIMInstance) e.nextElement());
		return l;
	}

	static CIMObjectPath path(String cls, String id) {
		CIMObjectPath p = new CIMObjectPath(cls);
		// Only DeviceID is keyed, as a string; for UltraTrak arrays it is the mapped id, so "16"
		// is array 0 of controller 1.
		p.addKey("DeviceID", new CIMValue(id, CIMDataType.getPredefinedType(CIMDataType.STRING)));
		return p;
	}

	static CIMInstance get(String cls, String id) throws Exception {
		return cc.getInstance(path(cls, id), false);
	}

	static String value(CIMInstance i, String name) {
		CIMProperty p = i.getProperty(name);
		// A missing property and a null value both give null, so callers compare with
		// "expected".equals(...) instead of calling methods on the result; list values come back
		// as their toString.
		return p == null || p.getValue() == null ? null : p.getValue().toString();
	}

	/** Calls the method with name, value pairs; an int[] goes as a sint32 list, all else as text. */
	static String call(CIMClient c, String cls, String id, String method, Object... args) throws Exception {
		// Argument names sit at even indexes and their values at the following odd ones, so an
		// odd-length args array throws ArrayIndexOutOfBoundsException.
		Vector in = new Vector();
		for (int i = 0; i < args.length; i += 2) {
			CIMValue v;
			// For example ("DiskID", new int[] {2, 3}) becomes a sint32 list [2, 3], while
			// ("RaidMode", 1) and ("InitializeEnabled", true) go as the strings "1" and "true".
			if (args[i + 1] instanceof int[]) {
				Vector l = new Vector();
				for (int x : (int[]) args[i + 1])
					l.addElement(Integer.valueOf(x));
				// Adding ARRAY_OFFSET to SINT32 selects the list form of the sint32 type.
				v = new CIMValue(l, CIMDataType.getPredefinedType(CIMDataType.SINT32 + CIMDataType.ARRAY_OFFSET));
			} else
				v = new CIMValue(String.valueOf(args[i + 1]), CIMDataType.getPredefinedType(CIMDataType.STRING));
			// A name that is not a String throws ClassCastException here.
			in.addElement(new CIMProperty((String) args[i], v));
		}
		// No output parameters are collected; the return value comes back as text such as "0",
		// "99" or "true", which the tests compare directly.
		return c.invokeMethod(path(cls, id), method, in, new Vector()).toString();
	}

	static String call(String cls, String id, String method, Object... args) throws Exception {
		return call(cc, cls, id, method, args);
	}

	/** Every instance of the class is fetched again by its DeviceID; returns the instances. */
	static List<CIMInstance> enumerateAndGet(String cls, int count) throws Exception {
		List<CIMInstance> l = enumerate(cls);
		// The class name is the assert message, so a failure names the class whose count is wrong.
		assertEquals(cls, count, l.size());
		for (CIMInstance i : l) {
			// Each enumerated instance is fetched again by its own DeviceID, which checks that the
			// get path finds what enumeration reports.
			CIMInstance g = get(cls, value(i, "DeviceID"));
			assertEquals(cls, value(i, "DeviceID"), value(g, "DeviceID"));
			// String concatenation turns a missing property into "null", so one assert covers
			// classes that have a Name and classes that have an ArrayName.
			assertEquals(cls, value(i, "Name") + value(i, "ArrayName"), value(g, "Name") + value(g, "ArrayName"));
		}
		return l;
	}

	static CIMInstance waitFor(String cls, String id, String name, String expected) throws Exception {
		// At most 202 reads with 100 ms pauses, about 20 s: the loop returns at i = 201 even
		// without a match.
		for (int i = 0; ; i++) {
			CIMInstance inst = get(cls, id);
			// Returning the last instance even on timeout lets the caller's assert show the value
			// actually read.
			if (expected.equals(value(inst, name)) || i > 200)
				return inst;
			Thread.sleep(100);
		}
	}

	/** Waits until every array of both controllers is idle, as each test leaves them. */
	static void idle() throws Exception {
		// Covers both array classes, because a busy array on either controller makes later methods
		// answer differently.
		for (String cls : new String[] { "Promise_SuperTrakArray", "Promise_UltraTrakArray" })
			for (CIMInstance a : enumerate(cls))
				assertEquals(cls, "0", value(waitFor(cls, value(a, "DeviceID"), "ActivityStatus", "0"), "ActivityStatus"));
	}

	/** Waits for the event instance to show at least the percent, reported (99) for the id if given. */
	static CIMInstance event(String cls, String id, int percent) throws Exception {
		// Polls up to 300 times, 100 ms apart, about 30 s.
		for (int i = 0; i < 300; i++) {
			List<CIMInstance> l = enumerate(cls);
			// Exactly one event instance must exist; when an id is given it must also report
			// ArrayEvent "99" for that DeviceID, since && binds tighter than || here.
			if (l.size() == 1 && (id == null || "99".equals(value(l.get(0), "ArrayEvent")) && id.equals(value(l.get(0), "DeviceID")))
				&& value(l.get(0), "PercentageComplete") != null && Integer.parseInt(value(l.get(0), "PercentageComplete")) >= percent)
				return l.get(0);
			Thread.sleep(100);
		}
		fail(cls + " never reported " + percent + "%");
		// Never reached, because fail throws; the compiler still needs a return.
		return null;
	}

	static String newArray(String cls, String name) throws Exception {
		for (CIMInstance a : enumerate(cls))
			if (name.equals(value(a, "ArrayName")))
				return value(a, "DeviceID");
		// Null when no array has the name, which is how tests confirm a deletion.
		return null;
	}

	static byte[] scheduleFile() throws Exception {
		File f = new File(tmp.getRoot(), "ScheduledSynchronization.dat");
		// A file that does not exist yet reads as zero bytes, so length comparisons work before
		// any schedule is stored.
		return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
	}

	@Test
	public void computerSubsystem() throws Exception {
		List<CIMInstance> l = enumerate("Promise_ComputerSubSystem");
		assertEquals(1, l.size());
		assertEquals("computer", value(l.get(0), "Name"));
		// The computer system is keyed by CreationClassName and Name, not DeviceID, so path()
		// cannot be used here.
		CIMObjectPath p = new CIMObjectPath("Promise_ComputerSubSystem");
		p.addKey("CreationClassName", new CIMValue("Promise_ComputerSubSystem", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		p.addKey("Name", new CIMValue("computer", CIMDataType.getPredefinedType(CIMDataType.STRING)));
		CIMInstance c = cc.getInstance(p, false);
		// Matches the -Dpromise.ipaddress value that start passes.
		assertEquals("127.0.0.1", value(c, "ipAddress"));
		// The server runs on the same machine, so its OperatingSystem starts with this JVM's
		// os.name.
		assertTrue(value(c, "OperatingSystem").startsWith(System.getProperty("os.name")));
	}

	@Test
	public void superTrakDevices() throws Exception {
		// The controller's arrayId is a list whose single entry matches the one SuperTrak array;
		// getValue().getValue() unwraps the CIMValue to that Vector.
		assertEquals(1, ((Vector) enumerateAndGet("Promise_SuperTrakController", 1).get(0).getProperty("arrayId").getValue().getValue()).size());
		enumerateAndGet("Promise_SuperTrakDiskDrive", 6);
		// the provider serves instances only: the server names them by their keys
		try (CimXmlClient c = new CimXmlClient(new Socket("127.0.0.1", 5988))) {
			String names = c.call("EnumerateInstanceNames", CimXmlClient.param("ClassName", "<CLASSNAME NAME=\"Promise_SuperTrakDiskDrive\"/>"));
			// Text follows every tag, so splitting on it gives one more piece than there are tags;
			// length - 1 counts the instance names, and the next line counts their DeviceID keys.
			assertEquals(names, 6, names.split("<INSTANCENAME CLASSNAME=\"Promise_SuperTrakDiskDrive\">").length - 1);
			assertEquals(names, 6, names.split("<KEYBINDING NAME=\"DeviceID\">").length - 1);
		}
		assertEquals("4200", value(enumerateAndGet("Promise_SuperSwapFan", 4).get(0), "FanRPM"));
		enumerateAndGet("Promise_SuperSwapEnclosure", 4);
		assertEquals("Array0", value(enumerateAndGet("Promise_SuperTrakArray", 1).get(0), "ArrayName"));
	}

	@Test
	public void ultraTrakDevices() throws Exception {
		enumerateAndGet("Promise_UltraTrakController", 2);
		// 23 disks across the two UltraTrak controllers.
		assertEquals(8 + 15, enumerate("Promise_UltraTrakDiskDrive").size());
		assertEquals("16", value(get("Promise_UltraTrakDiskDrive", "16"), "DeviceID"));
		enumerateAndGet("Promise_UltraTrakFan", 2 + 4);
		enumerateAndGet("Promise_UltraTrakEnclosure", 2);
		// the VTrak enclosure reads the SONOMA sensors
		assertEquals(4, ((Vector) get("Promise_UltraTrakEnclosure", "16").getProperty("fanRPMs").getValue().getValue()).size());
		List<CIMInstance> a = enumerateAndGet("Promise_UltraTrakArray", 2);
		assertEquals("Mirror0", value(get("Promise_UltraTrakArray", "16"), "ArrayName"));
		// lists the provider builds are sent as lists
		assertEquals(4, ((Vector) get("Promise_UltraTrakDiskDrive", "1").getProperty("DISK_IO_STATISTICS").getValue().getValue()).size());
	}

	@Test
	public void controllersCreateAndDeleteArrays() throws Exception {
		// Earlier tests may leave arrays initialising or synchronising, which would change the
		// codes the methods return.
		idle();
		// SuperTrak: a mirror with initialisation is busy, so it is not deleted until done
		assertEquals("0", call("Promise_SuperTrakController", "0", "CreateArray", "ArrayName", "New1", "RaidMode", 1,
			"DiskID", new int[] { 2, 3 }, "StripeSize", 64, "InitializeEnabled", true, "GBBoundaryEnabled", false));
		String st = newArray("Promise_SuperTrakArray", "New1");
		// Right after creation with initialisation, the array reads ActivityStatus 6, and
		// DeleteArray then answers 101.
		assertEquals("6", value(get("Promise_SuperTrakArray", st), "ActivityStatus"));
		assertEquals("101", call("Promise_SuperTrakController", "0", "DeleteArray", "ArrayID", st));
		// any array busy: the SuperTrak array methods answer 100
		assertEquals("100", call("Promise_SuperTrakArray", "0", "SynchronizeArray", "ReportError", 0));
		// UltraTrak: the same on controller 0 (its arrays are mapped ids ctrl*16+array)
		assertEquals("0", call("Promise_UltraTrakController", "0", "CreateArray", "ArrayName", "New2", "RaidMode", 1,
			"DiskID", new int[] { 4, 5 }, "StripeSize", 64, "InitializeEnabled", true, "GBBoundaryEnabled", false));
		String ut = newArray("Promise_UltraTrakArray", "New2");
		assertEquals("6", value(get("Promise_UltraTrakArray", ut), "ActivityStatus"));
		assertEquals("101", call("Promise_UltraTrakController", "0", "DeleteArray", "ArrayID", ut));
		// Waits for both new arrays to finish initialising before schedules are stored and the
		// arrays deleted.
		idle();
		// schedules stored for both; DeleteArray removes each from the file
		int records = scheduleFile().length;
		assertEquals("true", call("Promise_SuperTrakArray", st, "ScheduledSynchronization", "scheduleType", 3, "day", 1, "hour", 2, "minute", 30, "reportError", 0));
		assertEquals("true", call("Promise_UltraTrakArray", ut, "ScheduledSynchronization", "scheduleType", 4, "day", 3, "hour", 4, "minute", 5, "reportError", 1));
		// Two records of 15 bytes each add 30 bytes.
		assertEquals(records + 30, scheduleFile().length);
		assertEquals("0", call("Promise_SuperTrakController", "0", "DeleteArray", "ArrayID", st));
		// Deleting the SuperTrak array removes exactly its 15-byte record; deleting the UltraTrak
		// one then restores the baseline.
		assertEquals(records + 15, scheduleFile().length);
		assertEquals("0", call("Promise_UltraTrakController", "0", "DeleteArray", "ArrayID", ut));
		assertEquals(records, scheduleFile().length);
		// Null confirms both arrays are gone, leaving the controllers as other tests expect.
		assertNull(newArray("Promise_SuperTrakArray", "New1"));
		assertNull(newArray("Promise_UltraTrakArray", "New2"));
	}

	@Test
	public void settersChangeTheNextRead() throws Exception {
		idle();
		assertEquals("0", call("Promise_SuperTrakController", "0", "SetBuzzCtrlStatus", "enabled", false));
		// The setter returns "0", and the very next get shows the new value.
		assertEquals("false", value(get("Promise_SuperTrakController", "0"), "BuzzCtrlStatus"));
		assertEquals("0", call("Promise_SuperTrakArray", "0", "SetCacheWriteBackPolicy", "enabled", false));
		assertEquals("false", value(get("Promise_SuperTrakArray", "0"), "cacheWriteBackPolicy"));
		// priority 7 of kind 3 (synchronise)
		assertEquals("0", call("Promise_UltraTrakArray", "16", "SetRSCPriority", "priority", 7, "priorityType", 3));
		CIMInstance a = get("Promise_UltraTrakArray", "16");
		assertEquals("7", value(a, "synchronizePriority"));
		assertEquals("1", value(a, "rebuildPriority"));
		assertEquals("0", call("Promise_UltraTrakController", "1", "SetIPAddrOrMask", "IPAddrOrMask", new int[] { 0x0A000001, 0xFF000000 }));
		// 0x0A000001 is 167772161, and 0xFF000000 as a signed int is -16777216; the list comes
		// back in the order it was sent.
		assertEquals("[167772161, -16777216]", get("Promise_UltraTrakController", "1").getProperty("IPAddrOrMask").getValue().getValue().toString());
		assertEquals("0", call("Promise_UltraTrakDiskDrive", "17", "SetNoOfRetry", "noOfRetry", 9));
		assertEquals("9", value(get("Promise_UltraTrakDiskDrive", "17"), "NoOfRetry"));
	}

	@Test
	public void argumentChecks() throws Exception {
		idle();
		try {
			get("Promise_UltraTrakController", "5");
			fail();
		} catch (CIMException e) {
			assertTrue(e.toString(), e.toString().contains("INVALID_PARAMETER"));
		}
		// a stripe set cannot synchronise (14); expanding onto member disks fails with the native code
		assertEquals("0", call("Promise_SuperTrakController", "0", "CreateArray", "ArrayName", "Stripe", "RaidMode", 0,
			"DiskID", new int[] { 4, 5 }, "StripeSize", 64, "InitializeEnabled", false, "GBBoundaryEnabled", false));
		String st = newArray("Promise_SuperTrakArray", "Stripe");
		// A stripe set (RaidMode 0) answers 14 to SynchronizeArray, and ScheduledSynchronization
		// refuses it with "false".
		assertEquals("14", call("Promise_SuperTrakArray", st, "SynchronizeArray", "ReportError", 0));
		assertEquals("false", call("Promise_SuperTrakArray", st, "ScheduledSynchronization", "scheduleType", 1, "day", 1, "hour", 0, "minute", 5, "reportError", 0));
		// Deleting the stripe set leaves the controller as the other tests expect.
		assertEquals("0", call("Promise_SuperTrakController", "0", "DeleteArray", "ArrayID", st));
		assertEquals("1", call("Promise_UltraTrakArray", "0", "ArrayExpansion", "DiskID", new int[] { 16 + 1 }));
		// an invalid day is refused and nothing is stored
		assertEquals("false", call("Promise_UltraTrakArray", "16", "ScheduledSynchronization", "scheduleType", 4, "day", 9, "hour", 1, "minute", 1, "reportError", 0));
		// ScheduleType still reads 0, showing the refused day stored nothing.
		assertEquals("0", value(get("Promise_UltraTrakArray", "16"), "ScheduleType"));
	}

	/** Waits until the array reads the activity, at most 20 s. */
	static boolean seen(String cls, String id, String activity) throws Exception {
		// True only if waitFor saw the activity before giving up, since waitFor returns the last
		// instance either way.
		return activity.equals(value(waitFor(cls, id, "ActivityStatus", activity), "ActivityStatus"));
	}

	@Test
	public void standaloneSchedulerSynchronizesWhenDue() throws Exception {
		idle();
		// the scheduler of PromiseStandalone, in this JVM, on the file the server writes, short timers
		PromiseProviderConfigure.FILEPATH = PromiseProviderConfigure.LINUXFILEPATH = tmp.getRoot().getPath() + File.separator;
		PromiseProviderConfigure.SCHEDULEDSYNCHRONIZATIONTIMER = 500;
		PromiseProviderConfigure.SCHEDULEDSYNCHRONIZATIONDELAY = 100;
		// Must come before main starts the thread, because setDaemon throws on a live thread; as a
		// daemon it does not keep the JVM alive.
		PromiseStandalone.synchronizeThread.setDaemon(true);
		PromiseStandalone.main(new String[0]);
		// every 0 minutes: due at each check
		assertEquals("true", call("Promise_SuperTrakArray", "0", "ScheduledSynchronization", "scheduleType", 1, "day", 1, "hour", 0, "minute", 0, "reportError", 0));
		assertEquals("true", call("Promise_UltraTrakArray", "0", "ScheduledSynchronization", "scheduleType", 1, "day", 1, "hour", 0, "minute", 0, "reportError", 0));
		assertEquals("1", value(get("Promise_UltraTrakArray", "0"), "ScheduleType"));
		assertTrue(seen("Promise_SuperTrakArray", "0", "3"));
		assertTrue(seen("Promise_UltraTrakArray", "0", "3"));
		// type 0 never fires; the scheduler reloads the rewritten file
		assertEquals("true", call("Promise_SuperTrakArray", "0", "ScheduledSynchronization", "scheduleType", 0, "day", 1, "hour", 0, "minute", 0, "reportError", 0));
		assertEquals("true", call("Promise_UltraTrakArray", "0", "ScheduledSynchronization", "scheduleType", 0, "day", 1, "hour", 0, "minute", 0, "reportError", 0));
		// Gives the scheduler, on a 500 ms timer, time to reload the rewritten file before idle
		// waits for the running synchronisations to end.
		Thread.sleep(1500);
		idle();
	}
}
