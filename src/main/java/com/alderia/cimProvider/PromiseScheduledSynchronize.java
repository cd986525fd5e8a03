/*
 * Keeps per-array synchronization schedules in static tables keyed by the array ID as a decimal
 * string, with one schema table and one last-run calendar table for each of product types 2 and 1,
 * and mirrors the schemas to a binary file. SetSchema validates and stores a schedule and
 * RemoveSchema drops one; both rewrite the whole file, and the Get* accessors return defaults when
 * no schedule exists. CheckSynchronize, called from a polling thread, reloads the tables whenever
 * the file's modification time changes and asks PromiseScheduleSchema whether each array is due.
 * For a due array, Synchronize connects to the local CIM agent and invokes SynchronizeArray,
 * retrying while the result is 100. The table methods are static synchronized, so they share the
 * class lock.
 */
package com.alderia.cimProvider;

import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt32;
import org.ralraria.wbem.cim.UnsignedInt8;
import org.ralraria.wbem.client.CIMClient;

public class PromiseScheduledSynchronize {

	/**
	 * Modification time of the schedule file at the last reload in CheckSynchronize; it starts at
	 * 0, so the first check reloads whenever File.lastModified reports a nonzero time.
	 */
	private static long lastModifiedTime = 0;
	/**
	 * Schedules for product type 2, keyed by array ID as a decimal string; the file stores the ID
	 * as an int, so keys must parse with Integer.parseInt.
	 */
	private static Hashtable stSchema = new Hashtable();
	private static Hashtable utSchema = new Hashtable();
	/**
	 * Last-run calendars paired with the schema tables under the same keys; CheckSynchronize skips
	 * an array whose calendar is missing.
	 */
	private static Hashtable stLastCalendar = new Hashtable();
	private static Hashtable utLastCalendar = new Hashtable();

	/* Constructor */
	public PromiseScheduledSynchronize() {
		// Fills the static tables from the file; the tables are shared by every instance.
		GetScheduleFromFile();
	}

	/**
	 * Returns the stored schema object itself, so a caller that changes its fields changes the
	 * live schedule; null for a null ID, an unknown ID or a product type other than 2 or 1.
	 */
	public static synchronized PromiseScheduleSchema GetOneSchema(int productType, String arrayID) {

		if (arrayID == null) {
			return null;
		}

		/* SuperTrak */
		if (productType == 2) {
			return (PromiseScheduleSchema) stSchema.get(arrayID);
		} else if (productType == 1) {
			/* UltraTrak */
			return (PromiseScheduleSchema) utSchema.get(arrayID);
		}

		/* Nither case */
		return null;
	}

	/**
	 * Replaces any schema already stored under the ID and ignores a null ID or another product
	 * type; the file is not rewritten here.
	 */
	public static synchronized void AddOneSchema(int productType, String arrayID, PromiseScheduleSchema schema) {

		if (arrayID == null) {
			return;
		}

		/* SuperTrak */
		if (productType == 2) {
			stSchema.put(arrayID, schema);
		} else if (productType == 1) {
			/* UltraTrak */
			utSchema.put(arrayID, schema);
		} else {
			/* Nither case */
			return;
		}
	}

	/**
	 * Validates aSchedule, copies its fields into the stored schema (creating a schema and a fresh
	 * calendar on first use), recomputes the last-run calendar and rewrites the file. Returns
	 * false with nothing changed when a check fails; aSchedule must not be null.
	 */
	public static synchronized boolean SetSchema(int productType, String arrayID, PromiseScheduleSchema aSchedule) {
		// Only schedule types 0 to 5 are accepted.
		if ((aSchedule.scheduleType != 0) &&
				(aSchedule.scheduleType != 1) &&
				(aSchedule.scheduleType != 2) &&
				(aSchedule.scheduleType != 3) &&
				(aSchedule.scheduleType != 4) &&
				(aSchedule.scheduleType != 5)) {
			return false;
		}

		// Type 4 keeps day as 1 to 7; for example, day 8 is rejected.
		if (aSchedule.scheduleType == 4) {
			if ((aSchedule.day < 1) || (aSchedule.day > 7)) {
				return false;
			}
		}

		// Type 5 keeps day as 1 to 28, so a schedule with day 31 returns false.
		if (aSchedule.scheduleType == 5) {
			if ((aSchedule.day < 1) || (aSchedule.day > 28)) {
				return false;
			}
		}

		// Hour and minute are checked only for types 3 to 5; for types 0 to 2 any values are
		// stored as given.
		if ((aSchedule.scheduleType == 3)
			|| (aSchedule.scheduleType == 4) 
			|| (aSchedule.scheduleType == 5)) {
			if ((aSchedule.hour < 0) || (aSchedule.hour > 23) 
				|| (aSchedule.minute < 0) || (aSchedule.minute > 59)) {
				return false;
			}
		}

		// reportError must be 0, 1 or 2.
		if ((aSchedule.reportError != 2)
			&& (aSchedule.reportError != 1)
			&& (aSchedule.reportError != 0)) {
			return false;
		}

		PromiseScheduleSchema schema = GetOneSchema(productType, arrayID);
		Calendar calendar = GetOneCalendar(productType, arrayID);

		// On first use the schema and a new calendar set to the current time are added together,
		// so the two tables stay paired.
		if (schema == null) {
		  schema = new PromiseScheduleSchema();
		  AddOneSchema(productType, arrayID, schema);

		  calendar = new GregorianCalendar();
		  AddOneCalendar(productType, arrayID, calendar);
		}

		// Fields are copied into the existing object rather than replacing it, so references
		// already taken from GetOneSchema see the new values.
		schema.scheduleType = aSchedule.scheduleType;
		schema.day = aSchedule.day;
		schema.hour = aSchedule.hour;
		schema.minute = aSchedule.minute;
		schema.reportError = aSchedule.reportError;

		// The calendar passed is the stored object, so the recomputed last-run time is what
		// CheckSynchronize sees next.
		PromiseScheduleSchema.CalculateDefaultLastCalendar(schema, calendar);

		// Rewriting the file changes its modification time, so the next CheckSynchronize reloads
		// from it.
		StoreScheduleToFile();

		return true;
	}

	/**
	 * Drops both the schema and its calendar, then rewrites the file even when nothing matched or
	 * the product type is neither 2 nor 1.
	 */
	public static synchronized void RemoveSchema(int productType, String arrayID) {
		/* SuperTrak */
		if (productType == 2) {
			stSchema.remove(arrayID);
			stLastCalendar.remove(arrayID);
		} else if (productType == 1) {
			/* UltraTrak */
			utSchema.remove(arrayID);
			utLastCalendar.remove(arrayID);
		}

		StoreScheduleToFile();
	}

	/**
	 * Returns the live calendar object; null for a null ID, an unknown ID or a product type other
	 * than 2 or 1.
	 */
	public static synchronized Calendar GetOneCalendar(int productType, String arrayID) {
		if (arrayID == null) {
			return null;
		}

		/* SuperTrak */
		if (productType == 2) {
			return (Calendar) stLastCalendar.get(arrayID);
		} else if (productType == 1) {
			/* UltraTrak */
			return (Calendar) utLastCalendar.get(arrayID);
		}

		/* Nither case */
		return null;
	}

	/**
	 * Same rules as AddOneSchema: replaces any existing calendar and ignores a null ID or another
	 * product type.
	 */
	public static synchronized void AddOneCalendar(int productType, String arrayID, Calendar calendar) {
		if (arrayID == null) {
			return;
		}

		/* SuperTrak */
		if (productType == 2) {
			stLastCalendar.put(arrayID, calendar);
		} else if (productType == 1) {
			/* UltraTrak */
			utLastCalendar.put(arrayID, calendar);
		} else {
		  /* Nither case */
			return;
	  	}
	}

	/**
	 * The int array number becomes the decimal-string key the file loader uses, so array 3 looks
	 * up "3"; with no schedule the type is 0.
	 */
	public static synchronized byte GetScheduleType(byte productType, int array) {
		String arrayID = String.valueOf(array);

		PromiseScheduleSchema schedule = GetOneSchema(productType, arrayID);
		if (schedule != null) {
			return schedule.scheduleType;
		} else {
			return 0;
		}
	}

	/**
	 * With no schedule the day defaults to 1, the smallest value SetSchema accepts for types 4 and
	 * 5.
	 */
	public static synchronized byte GetDay(byte productType, int array) {
		String arrayID = String.valueOf(array);

		PromiseScheduleSchema schedule = GetOneSchema(productType, arrayID);
		if (schedule != null) {
			return schedule.day;
		} else {
			return 1;
		}
	}

	/**
	 * Hour defaults to 0 without a schedule, as do minute and reportError in the two accessors
	 * below.
	 */
	public static synchronized short GetHour(byte productType, int array) {
		String arrayID = String.valueOf(array);

		PromiseScheduleSchema schedule = GetOneSchema(productType, arrayID);
		if (schedule != null) {
			return schedule.hour;
		} else {
			return 0;
		}
	}

	public static synchronized short GetMinute(byte productType, int array) {
		String arrayID = String.valueOf(array);

		PromiseScheduleSchema schedule = GetOneSchema(productType, arrayID);
		if (schedule != null) {
			return schedule.minute;
		} else {
			return 0;
		}
	}

	public static synchronized byte GetReportError(byte productType, int array) {
		String arrayID = String.valueOf(array);

		PromiseScheduleSchema schedule = GetOneSchema(productType, arrayID);
		if (schedule != null) {
			return schedule.reportError;
		} else {
			return 0;
		}
	}

	/**
	 * The schedule file: Linux uses PromiseProviderConfigure.LINUXFILEPATH; every other OS name
	 * FILEPATH.
	 */
	private static String ScheduleFile() {
		String OSname = System.getProperty("os.name");
		return (OSname.equalsIgnoreCase("Linux") ? PromiseProviderConfigure.LINUXFILEPATH
				: PromiseProviderConfigure.FILEPATH) + "ScheduledSynchronization.dat";
	}

	/**
	 * Reads whole records: two ints for product type and array ID, then the schema fields in the
	 * order StoreScheduleToFile writes them. Each record gets a fresh calendar. A missing or short
	 * file only prints the exception message and keeps the records read before the failure.
	 */
	private static synchronized void GetScheduleFromFile() {

		/* Open file */
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(ScheduleFile(), "r");

			// Integer division drops a trailing partial record: if SizeOf() plus the 8 bytes of
			// the two ints came to 15, a 32-byte file would give 2 records and ignore the last 2
			// bytes.
			int itemNum = (int) (file.length() / (PromiseScheduleSchema.SizeOf() + 4 + 4));
			PromiseScheduleSchema newOne = null;
			Calendar newCalendar = null;
			int productType = 0;
			int arrayID = 0;

			for (int i = 0; i < itemNum; i++) {
				productType = file.readInt();
				arrayID = file.readInt();
				newOne = new PromiseScheduleSchema();
				newCalendar = new GregorianCalendar();

				newOne.scheduleType = file.readByte();
				newOne.day = file.readByte();
				newOne.hour = file.readShort();
				newOne.minute = file.readShort();
				newOne.reportError = file.readByte();

				// Entries are added without clearing the tables, which is why CheckSynchronize
				// clears them before calling this.
				AddOneSchema(productType, String.valueOf(arrayID), newOne);
				AddOneCalendar(productType, String.valueOf(arrayID), newCalendar);

				PromiseScheduleSchema.CalculateDefaultLastCalendar(newOne, newCalendar);

				PromiseProviderLog.log("Schema(productType=" + productType + ",arrayID=" + arrayID + "):"
							+ newOne);
			}
		}catch (Exception ex) {

			System.out.println(ex.getMessage());
		} finally {
			/* Close file */
			try {
				if (file != null) {
					file.close();
				}

			} catch(Exception ex1) {

				System.out.println(ex1.getMessage());
			}
		}
	}

	/**
	 * Rewrites the file from both schema tables: all product type 2 records first, then type 1,
	 * each in Hashtable enumeration order. An exception is printed and the file is still closed.
	 */
	private static synchronized void StoreScheduleToFile() {

		/* Open file */
		RandomAccessFile file = null;

		PromiseProviderLog.log("StoreScheduleToFile: superTrak=" + stSchema);
		PromiseProviderLog.log("StoreScheduleToFile: ultraTrak=" + utSchema);

		try {

			file = new RandomAccessFile(ScheduleFile(), "rw");

			/* Drop records left over from a previous, longer list */
			file.setLength(0);

			Enumeration enumeration = null;
			String arrayID = null;
			PromiseScheduleSchema schema = null;

			enumeration = stSchema.keys();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
				  arrayID = (String) enumeration.nextElement();
				  schema = (PromiseScheduleSchema) stSchema.get(arrayID);

				  file.writeInt(2);
				  // The string key goes back to an int, the form GetScheduleFromFile reads and
				  // turns back into a key with String.valueOf.
				  file.writeInt(Integer.parseInt(arrayID));

				  // Field order and widths must match the reads in GetScheduleFromFile, or every
				  // later record is misread.
				  file.writeByte(schema.scheduleType);
				  file.writeByte(schema.day);
				  file.writeShort(schema.hour);
				  file.writeShort(schema.minute);
				  file.writeByte(schema.reportError);
				}
			}

			enumeration = utSchema.keys();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					arrayID = (String) enumeration.nextElement();
					schema = (PromiseScheduleSchema) utSchema.get(arrayID);

					file.writeInt(1);
					file.writeInt(Integer.parseInt(arrayID));

					file.writeByte(schema.scheduleType);
					file.writeByte(schema.day);
					file.writeShort(schema.hour);
					file.writeShort(schema.minute);
					file.writeByte(schema.reportError);
				}
			}
		}catch (Exception ex) {

			System.out.println("Exception Occured at StoreScheduleToFile :" + ex.toString());
		} finally {
			/* Close file */
			try {
				if (file != null) {
					file.close();
				}
			} catch(Exception ex) {

			}
		}
	}

	/**
	 * Not synchronized, and it blocks while Synchronize runs. Each call can take at least
	 * SCHEDULEDSYNCHRONIZATIONDELAY per array that is due.
	 */
	public void CheckSynchronize() {
		// The CIMOM rewrites the file on each change: reload it then, dropping removed schedules.
		long modified = new java.io.File(ScheduleFile()).lastModified();
		// Any change of the timestamp triggers a reload, including removal of the file, where
		// lastModified returns 0 and the reload leaves the tables empty.
		if (modified != lastModifiedTime) {
			lastModifiedTime = modified;
			// Clearing first lets schedules removed from the file disappear; it also drops the
			// last-run calendars, which the reload creates again.
			stSchema.clear(); utSchema.clear(); stLastCalendar.clear(); utLastCalendar.clear();
			GetScheduleFromFile();
		}
		Enumeration enumeration = stSchema.keys();
		if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				String arrayID = (String) enumeration.nextElement();
				PromiseScheduleSchema schedule = (PromiseScheduleSchema) stSchema.get(arrayID);
				Calendar calendar = GetOneCalendar(2, arrayID);

				// A missing entry is only logged and skipped, so one bad key does not stop the
				// pass over the other arrays.
				if ((schedule == null) || (calendar == null)) {
					PromiseProviderLog.log("Why the schedule or calendar is null of " + arrayID);
					continue;
				}

				// The schema check alone decides whether to call Synchronize, and Synchronize's
				// result is ignored.
				if (PromiseScheduleSchema.CheckSynchronize(schedule, calendar)) {
					Synchronize(2, arrayID, schedule);
				}
			}
		}

		// Same pass for product type 1, whose keys are mapped IDs that Synchronize splits into
		// controller and array.
		enumeration = utSchema.keys();
		if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				String arrayIDMapped = (String) enumeration.nextElement();
				PromiseScheduleSchema schedule = (PromiseScheduleSchema) utSchema.get(arrayIDMapped);
				Calendar calendar = GetOneCalendar(1, arrayIDMapped);

				if ((schedule == null) || (calendar == null)) {
					PromiseProviderLog.log("Why the schedule or calendar is null of " + arrayIDMapped);
					continue;
				}

				if (PromiseScheduleSchema.CheckSynchronize(schedule, calendar)) {
					Synchronize(1, arrayIDMapped, schedule);
				}
			}
		}
	}

	/**
	 * Connects to the local agent on port 5988 in namespace root and asks the native array class
	 * for the RAID mode. If the mode allows synchronization, it calls invokeSynchronizeArray until
	 * the result is not 100, the result is null or the retry limit is passed. Returns false only
	 * when connecting fails or a step throws; a skipped or unfinished synchronization still
	 * returns true.
	 */
	private static boolean Synchronize(int productType, String arrayIDMapped, PromiseScheduleSchema schedule) {
		/* Get connection */
		CIMClient 		cc = null;
		CIMNameSpace 	nameSpace = null;
		String 			hostName = "localhost";
	
		String attachName = "http://" + hostName + ":" + 
							5988;

		nameSpace = new CIMNameSpace(attachName, "root");

		/* Credentials for the local agent */
		String userName = "SCHEDULED_SYNC_USER_PLACEHOLDER";
		String password = "SCHEDULED_SYNC_PASSWORD_PLACEHOLDER";

		byte reportError = schedule.reportError;
	
		/* Connect to agent */
		try{
			cc = new CIMClient(nameSpace, userName, password, 2);
		} catch (Exception e) {
			PromiseProviderLog.log(e.toString());
			return false;
		}
	
		if(cc == null) {
			return false;
		}
	
		/* Invoke SynchronizeArray method */
		String arrayMOFName = null;
		CIMObjectPath path = null;
		Enumeration enumeration = null;

		if (productType == 2) {
			try {
				arrayMOFName = "Promise_SuperTrakArray";
				boolean finished = false;
				// retryNum counts calls: with a limit of 3 and every result 100, calls run at 1, 2
				// and 3, with a sleep after the first two, then 4 exceeds the limit and the loop
				// ends.
				short retryNum = 1;

				SuperTrak_Array arrayObject = new SuperTrak_Array();
				// For this product type the whole ID is the array number given to the native mode
				// query.
				int arrayMode = arrayObject.raGetRaidMode(Integer.parseInt(arrayIDMapped));
				if (PromiseProviderConfigure.checkCanSynchronize(arrayMode)) {
					do {
						CIMValue ret = invokeSynchronizeArray(cc, 
															   arrayMOFName, 
															   userName, password,
															   arrayIDMapped, 
															   reportError);

						if (ret != null) {
						     String strRet = ret.toString();
						     // A result that is not an integer string throws, is logged and makes
						     // the method return false.
						     int intRet = Integer.parseInt(strRet);

						     // Any result other than 100 ends the loop, whatever it reports.
						     if (intRet != 100) {
						      finished = true;
						     } else {
						      retryNum++;

						      if (retryNum > PromiseProviderConfigure.AUTOSYNCHRONIZATIONRETRYNUMBER) {
						        finished = true;
						      } else {
						        try {
						          Thread.sleep(PromiseProviderConfigure.SCHEDULEDSYNCHRONIZATIONTIMER);
						        } catch(Exception e) {}
						      }
						     }
						} else {
						     finished = true;
						}
					  } while (finished == false);
				}
			} catch (Exception e) {
				PromiseProviderLog.log(e.toString());
				return false;
			}
		}
		if(productType == 1) {
			try {
				// The mapped ID packs controller and array: 35 gives controller 2 (35 / 16) and
				// array 3 (35 % 16).
				int controllerID = Integer.parseInt(arrayIDMapped) / 16;
				int arrayIDReal = Integer.parseInt(arrayIDMapped) % 16;

				arrayMOFName = "Promise_UltraTrakArray";
				UltraTrak_Array arrayObject = new UltraTrak_Array();
				int arrayMode = arrayObject.raGetRaidMode(arrayIDReal, (char)controllerID);
				if (PromiseProviderConfigure.checkCanSynchronize(arrayMode)) {
					boolean finished = false;
					short retryNum = 1;

					do {
				        // The agent still receives the full mapped ID, not the split values.
				        CIMValue ret = invokeSynchronizeArray(cc, 
				        									   arrayMOFName,
				        									   userName, password, 
				        									   new Integer(arrayIDMapped).toString(), 
				        									   reportError);

				        if (ret != null) {
				         String strRet = ret.toString();
				         int intRet = Integer.parseInt(strRet);

				         if (intRet != 100) {
				        	 finished = true;
				         } else {
				        	 retryNum++;

				        	 if (retryNum > PromiseProviderConfigure.AUTOSYNCHRONIZATIONRETRYNUMBER) {
				        		 finished = true;
				        	 } else {
				        		 try {
				        			 Thread.sleep(PromiseProviderConfigure.SCHEDULEDSYNCHRONIZATIONTIMER);
				        		 	} catch (Exception e) {}
				         	 	}
				         	}
				        } else {
				        	finished = true;
				        }
					} while (finished == false);
				}
			} catch(Exception e) {
				PromiseProviderLog.log(e.toString());

				return false;
			}
		}
		return true;
	}

	/**
	 * Returns 100 without contacting the agent when the product type 2 controller is busy; only
	 * controller 0 is checked. Otherwise it waits SCHEDULEDSYNCHRONIZATIONDELAY before the call. Returns null if the
	 * call throws.
	 */
	private static CIMValue invokeSynchronizeArray(CIMClient cc, String arrayMOFName, String userNameIn, String passwordIn, String arrayIDMapped, byte reportErrorIn) {
		// check if a device is busy
		boolean isBusy = false;
		int controllerID = Integer.parseInt(arrayIDMapped) / 16;
		int arrayIDReal = Integer.parseInt(arrayIDMapped) % 16;

		if (arrayMOFName.equalsIgnoreCase("Promise_UltraTrakArray")) {
			isBusy = false;
		} else if (arrayMOFName.equalsIgnoreCase("Promise_SuperTrakArray")) {
			isBusy = SuperTrak_Array_Provider.isControllerBusy(0);
		} 
		if (isBusy) {
			return new CIMValue(new Integer(100), CIMDataType.getPredefinedType(CIMDataType.SINT32));
		}

		try {
			// The delay comes before every call that is not answered as busy, retries included; an
			// interrupt is logged and the call still goes ahead.
			Thread.sleep(PromiseProviderConfigure.SCHEDULEDSYNCHRONIZATIONDELAY);
		} catch (Exception e) {
			PromiseProviderLog.log("Scheduled Synchronization: waiting has been interrupted." + e.toString());
		}

		/* Set CIMObjectPath of method */
		CIMObjectPath methodPath = new CIMObjectPath(arrayMOFName);

		/* Set target array ID */
		UnsignedInt32 deviceID = new UnsignedInt32(arrayIDMapped);
		// DeviceID carries the full mapped ID, not the split controller and array values, as the
		// string key the array classes declare and the providers cast to String.
		methodPath.addKey("DeviceID", new CIMValue(deviceID.toString(), CIMDataType.getPredefinedType(CIMDataType.STRING)));

		/* Set key of parent class */
		String hostName = "localhost";
		
		// The parent keys name the local host; SystemCreationClassName joins host and class name,
		// e.g. "localhost.Promise_SuperTrakArray".
		methodPath.addKey("SystemCreationClassName", new CIMValue(hostName + "." + arrayMOFName));
		methodPath.addKey("SystemName", new CIMValue(hostName));
		methodPath.addKey("CreationClassName", new CIMValue(arrayMOFName));

		/* Set parameters of method */
		Vector inParams = new Vector();
		// Passed to receive output parameters; its contents are not read afterwards.
		Vector outParams = new Vector();

		/* Set username in cimvalue */
		CIMValue userNameValue = new CIMValue(userNameIn, CIMDataType.getPredefinedType(CIMDataType.STRING));
		CIMProperty userNameProperty = new CIMProperty("username", userNameValue);
		inParams.addElement(userNameProperty);

		/* Set password in cimvalue */
		CIMValue passwordValue = new CIMValue(passwordIn, CIMDataType.getPredefinedType(CIMDataType.STRING));
		CIMProperty passwordProperty = new CIMProperty("password", passwordValue);
		inParams.addElement(passwordProperty);

		/* Set report error in cimvalue */
		UnsignedInt8 reportError = new UnsignedInt8(reportErrorIn);
		// ReportError travels as uint8, built from the schedule's reportError byte, which
		// SetSchema limits to 0 to 2.
		CIMValue reportErrorValue = new CIMValue(reportError, CIMDataType.getPredefinedType(CIMDataType.UINT8));
		CIMProperty reportErrorProperty = new CIMProperty("ReportError", reportErrorValue);
		inParams.addElement(reportErrorProperty);

		/* Invoke SynchronizeArray method */
		CIMValue returnValue = null;
		try{
			// A thrown exception is logged and leaves returnValue null, which Synchronize treats
			// as finished.
			returnValue = cc.invokeMethod(methodPath, "SynchronizeArray", inParams, outParams);
		} catch (Exception e) {
			PromiseProviderLog.log(e.toString());
		}
		// The client is closed after every call, whether or not invokeMethod succeeded.
		cc.close();

		return returnValue;
	}
}
