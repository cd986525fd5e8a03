/*
 * Exercises the static schedule store PromiseScheduledSynchronize: SetSchema validates a schedule
 * and writes the file, RemoveSchema deletes a record, the Get methods read single fields, and
 * CheckSynchronize reloads the file when another program has rewritten it. The store keeps static
 * state across tests, so setUp points it at a fresh folder and first removes the three ids the
 * tests use. The file holds 15-byte big-endian records.
 */
package com.alderia.cimProvider;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The schedule file written and read back by PromiseScheduledSynchronize, in a temporary folder. */
public class PromiseScheduledSynchronizeTest {
	/**
	 * A new folder for each test, unlike the class rule in PromiseProvidersTest.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File file;

	@Before
	public void setUp() {
		// Both path settings point at the temporary folder, so the store writes there whatever the
		// operating system.
		PromiseProviderConfigure.FILEPATH = PromiseProviderConfigure.LINUXFILEPATH = tmp.getRoot().getPath() + File.separator;
		file = new File(tmp.getRoot(), "ScheduledSynchronization.dat");
		// The store's state outlives a test, so each id used here is removed first.
		PromiseScheduledSynchronize.RemoveSchema(2, "0");
		PromiseScheduledSynchronize.RemoveSchema(1, "17");
		PromiseScheduledSynchronize.RemoveSchema(1, "33");
	}

	@Test
	public void fileRoundTrip() throws Exception {
		assertTrue(PromiseScheduledSynchronize.SetSchema(2, "0", PromiseScheduleSchemaTest.schema(4, 2, 3, 4)));
		assertTrue(PromiseScheduledSynchronize.SetSchema(1, "17", PromiseScheduleSchemaTest.schema(5, 28, 23, 59)));
		// big-endian records of 15 bytes, SuperTrak first
		assertEquals(30, file.length());
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// Layout: int kind, int DeviceID, byte type, byte day, short hour, short minute, byte
			// reportError, that is 4 + 4 + 1 + 1 + 2 + 2 + 1 = 15 bytes; the kind 2 record comes
			// first.
			assertEquals(2, in.readInt());
			assertEquals(0, in.readInt());
			assertEquals(4, in.readByte());
			assertEquals(2, in.readByte());
			assertEquals(3, in.readShort());
			assertEquals(4, in.readShort());
			assertEquals(0, in.readByte());
			assertEquals(1, in.readInt());
			assertEquals(17, in.readInt());
		}
		// another program rewrites the file: the scheduler loads it again and drops what is gone
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(1); out.writeInt(33);
			out.writeByte(3); out.writeByte(1); out.writeShort(6); out.writeShort(7); out.writeByte(2);
			// One extra byte after a full record.
			out.writeByte(9); // a trailing partial record is ignored
		}
		file.setLastModified(file.lastModified() - 5000);
		// The reload replaces the loaded schedules with the file's single record for kind 1, id
		// 33.
		new PromiseScheduledSynchronize().CheckSynchronize();
		assertEquals(3, PromiseScheduledSynchronize.GetScheduleType((byte) 1, 33));
		assertEquals(6, PromiseScheduledSynchronize.GetHour((byte) 1, 33));
		assertEquals(7, PromiseScheduledSynchronize.GetMinute((byte) 1, 33));
		assertEquals(2, PromiseScheduledSynchronize.GetReportError((byte) 1, 33));
		// Kind 2, id 0 is no longer in the file, so it reads type 0 and day 1.
		assertEquals(0, PromiseScheduledSynchronize.GetScheduleType((byte) 2, 0));
		assertEquals(1, PromiseScheduledSynchronize.GetDay((byte) 2, 0));
		PromiseScheduledSynchronize.RemoveSchema(1, "33");
		// Removing the only record leaves a zero-length file rather than deleting it.
		assertEquals(0, file.length());
	}

	@Test
	public void setSchemaRefusesInvalidSchedules() throws Exception {
		// Each row is refused: unknown type 6, weekly day 0 and 8, monthly day 29, daily hour 24,
		// monthly minute 60.
		int[][] bad = { { 6, 1, 0, 0 }, { 4, 0, 1, 1 }, { 4, 8, 1, 1 }, { 5, 29, 1, 1 }, { 3, 1, 24, 0 }, { 5, 1, 0, 60 } };
		for (int[] b : bad)
			assertFalse(PromiseScheduledSynchronize.SetSchema(2, "0", PromiseScheduleSchemaTest.schema(b[0], b[1], b[2], b[3])));
		PromiseScheduleSchema s = PromiseScheduleSchemaTest.schema(1, 1, 0, 5);
		s.reportError = 3;
		// A reportError of 3 is refused as well.
		assertFalse(PromiseScheduledSynchronize.SetSchema(2, "0", s));
		// No refused schedule wrote anything or stayed in memory.
		assertEquals(0, file.length());
		assertEquals(0, PromiseScheduledSynchronize.GetScheduleType((byte) 2, 0));
		// interval types take any hour and minute
		assertTrue(PromiseScheduledSynchronize.SetSchema(2, "0", PromiseScheduleSchemaTest.schema(2, 0, 99, 99)));
		assertEquals(15, file.length());
	}
}
