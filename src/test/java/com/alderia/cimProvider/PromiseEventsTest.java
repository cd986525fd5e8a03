package com.alderia.cimProvider;

import static com.alderia.cimProvider.PromiseProvidersTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbemcmd.cimom.ServerProcess;

/**
 * Progress of rebuild and synchronise reported by the event threads as Promise_*Event instances,
 * on a server of its own (started as PromiseProvidersTest starts it).
 */
public class PromiseEventsTest {
	@BeforeClass
	public static void setUp() throws Exception {
		tmp.create();
		PromiseProvidersTest.setUp();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		PromiseProvidersTest.tearDown();
		tmp.delete();
	}

	@Test
	public void rebuildAndSynchronizeReportProgressUntilDone() throws Exception {
		idle();
		// (each read of an array advances its simulated progress, so the test reads none meanwhile)
		// (the event and progress threads overwrite one shared event instance, so only the
		// UltraTrak poller, which does both in turn, is sure to leave its 100% report readable)
		assertEquals("0", call("Promise_SuperTrakArray", "0", "SynchronizeArray", "ReportError", 0));
		event("Promise_SuperTrakArrayEvent", "0", 20);
		idle();
		// the UltraTrak completion event keeps the 100% that the progress report wrote before it
		assertEquals("0", call("Promise_UltraTrakArray", "16", "RebuildArrayDisk", "diskID", 17, "ReportError", 0));
		event("Promise_UltraTrakArrayEvent", "16", 20);
		CIMInstance e = event("Promise_UltraTrakArrayEvent", null, 100);
		assertEquals("1", value(e, "ControllerID"));
		idle();
		// the UltraTrak RAID 5 synchronises too, and its stop answers the native code when idle
		assertEquals("0", call("Promise_UltraTrakArray", "0", "SynchronizeArray", "ReportError", 0));
		assertEquals("0", call("Promise_UltraTrakArray", "0", "StopArraySynchronize"));
		assertEquals("1", call("Promise_UltraTrakArray", "0", "StopArraySynchronize"));
	}

	@Test
	public void sameArrayIdOnBothControllersReportsItsOwnProgress() throws Exception {
		idle();
		// array 0 of each controller (mapped 0 and 16) synchronises at the same pace
		assertEquals("0", call("Promise_UltraTrakArray", "0", "SynchronizeArray", "ReportError", 0));
		assertEquals("0", call("Promise_UltraTrakArray", "16", "SynchronizeArray", "ReportError", 0));
		boolean seen = false;
		for (int i = 0; i < 150 && !seen; i++, Thread.sleep(100)) {
			List<CIMInstance> l = enumerate("Promise_UltraTrakArrayEvent");
			seen = l.size() == 1 && "99".equals(value(l.get(0), "ArrayEvent")) && "16".equals(value(l.get(0), "DeviceID"))
				&& !"100".equals(value(l.get(0), "PercentageComplete"));
		}
		assertTrue("no progress below 100% reported for array 16", seen);
		idle();
	}

	@Test
	public void eventWritersCloseTheirConnections() throws Exception {
		// without DISCONNECTAFTERTRANSFER each connection holds one of the server's 10 threads until
		// its client closes it, so twelve SuperTrak and twelve UltraTrak events are all written only
		// if each is closed
		server.destroy();
		server.waitFor();
		File dir = tmp.newFolder();
		server = ServerProcess.start(dir, null, "", Arrays.asList("-Dpromise.filepath=" + dir.getPath(),
			"-Dpromise.ipaddress=127.0.0.1", "-Dpromise.eventtimer=5000"));
		try {
			ServerProcess.waitFor(5988, server, null);
			cc.close();
			for (int i = 0; i < 6; i++) {
				assertEquals("0", call("Promise_SuperTrakController", "0", "CreateArray", "ArrayName", "E" + i, "RaidMode", 0,
					"DiskID", new int[] { 4, 5 }, "StripeSize", 64, "InitializeEnabled", false, "GBBoundaryEnabled", false));
				assertEquals("0", call("Promise_SuperTrakController", "0", "DeleteArray", "ArrayID", newArray("Promise_SuperTrakArray", "E" + i)));
				assertEquals("0", call("Promise_UltraTrakController", "0", "CreateArray", "ArrayName", "U" + i, "RaidMode", 0,
					"DiskID", new int[] { 4, 5 }, "StripeSize", 64, "InitializeEnabled", false, "GBBoundaryEnabled", false));
				assertEquals("0", call("Promise_UltraTrakController", "0", "DeleteArray", "ArrayID", newArray("Promise_UltraTrakArray", "U" + i)));
			}
			cc.close();
			int written = 0;
			for (int i = 0; i < 150 && written < 24; i++, Thread.sleep(100))
				written = ServerProcess.output(dir).split("TrakArrayEvent after modification").length - 1;
			assertEquals(24, written);
		} finally {
			server.destroy();
			server.waitFor();
			server = start(tmp.getRoot());
			cc.close();
		}
	}
}
