/*
 * Exposes the RAID arrays of every controller as CIM instances and runs array operations on them
 * through a native library that is loaded when the class loads. Each array is addressed by a
 * mapped ID, controller * 16 + array ID. enumInstances builds this ID, SetPropertyValues splits it
 * back to fill each property, and getInstance and invokeMethod parse it from the DeviceID key.
 * initialize must run before the query and method calls, because it creates the shared
 * m_ultraTrakArray wrapper they all call through. invokeMethod first checks the caller's rights
 * with AuthenticateUser, then range-checks the mapped ID with isMappedIDInRange, then dispatches
 * on the method name.
 */
package com.alderia.cimProvider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.MethodProvider;

/**
 * UltraTrak Array Provider
 * 
 */
public class UltraTrak_Array_Provider extends UltraTrakInstanceExtensionProvider
		implements MethodProvider {

	// Constants for Methods
	public static final String OPERATION_REBUILDARRAY_NAME = "RebuildArrayDisk";

	/**
	 * Operation names are compared case-insensitively with the requested method name in both
	 * invokeMethod and AuthenticateUser, so a new name needs a branch in each before it can be
	 * called.
	 */
	public static final String OPERATION_SYNCHRONIZEARRAY_NAME = "SynchronizeArray";

	public static final String OPERATION_ARRAYCONVERSION_NAME = "ArrayConversion";

	public static final String OPERATION_ARRAYEXPANSION_NAME = "ArrayExpansion";

	public static final String OPERATION_SCHEDULEDSYNCHRONIZATION_NAME = "ScheduledSynchronization";

	public static final String OPERATION_STOPARRAYSYNCHRONIZE_NAME = "StopArraySynchronize";

	public static final String OPERATION_SETRSCPRIORITY_NAME = "SetRSCPriority";

	/**
	 * invokeMethod reads the value for this setter from an argument named priority, not from an
	 * argument named after the option.
	 */
	public static final String OPERATION_SETAUTOREBUILD_NAME = "SetAutoRebuild";

	public static final String OPERATION_SETHOTSPAREPOLICY_NAME = "SetHotSparePolicy";

	public static final String OPERATION_SETAUTOFLUSHFREQ_NAME = "SetAutoFlushFreq";

	public static final String OPERATION_SETSMARTCHECKENABLE_NAME = "SetSmartCheckEnable";

	public static final String OPERATION_SETHARDDISKWRITECACHE_NAME = "SetHardDiskWriteCache";

	public static final String OPERATION_SETCACHEWRITEBACKPOLICY_NAME = "SetCacheWriteBackPolicy";

	/**
	 * Callers pass the map as the SCSIMAP argument; invokeMethod adds one extra terminating slot
	 * before handing it to the library.
	 */
	public static final String OPERATION_SETSCSILUNFORARRAY_NAME = "SetSCSILUNforArray";

	/**
	 * Obtained from UltraTrak_Event_Manager.getArrayEventManager in initialize, which also starts
	 * its thread; no other method here reads it.
	 */
	private UltraTrak_Event_Manager manager;

	/**
	 * Shared wrapper created in initialize. getInstance, enumInstances, SetPropertyValues and
	 * invokeMethod all call through it, so they throw NullPointerException if initialize has not
	 * run.
	 */
	private UltraTrak_Array m_ultraTrakArray;

	/**
	 * invokeMethod returns this as a SINT32 value, instead of throwing, when AuthenticateUser
	 * refuses the call.
	 */
	public static final int reNotAuthenticated = 99;

	// Return code
	public static final int reSOK = 0;

	// parameter value
	public static final int PRIORITY_REBUILD = 0;

	/**
	 * Together with PRIORITY_REBUILD and PRIORITY_SYNCHRONIZE, this selects which priority
	 * raGetRebuildSynchronizeConversionPriority reports when filling rebuildPriority,
	 * convertPriority and synchronizePriority.
	 */
	public static final int PRIORITY_MIGRATE = 1;

	public static final int PRIORITY_INIT = 2;

	public static final int PRIORITY_SYNCHRONIZE = 3;

	// native wrapper to the Array functions
	public static native void raInitialize();

	/**
	 * Instance-level counterpart of raInitialize, called from cleanup.
	 */
	public native void raTerminate();

	// load the jni library, initialize the ultraTrak library and start the
	// percentage thread
	static {
		// Runs once when the class is loaded, so the native library is loaded and initialized
		// before any instance exists; if loading fails, the class cannot be initialized at all.
		System.loadLibrary("UltraTrakJNI");
		// Initialize the ultratrak library
		UltraTrak_Array_Provider.raInitialize();
		
		// The thread is started here, not in initialize, so one thread exists per class load
		// rather than per provider instance.
		UltraTrak_Array_Thread percentThread = new UltraTrak_Array_Thread();
		percentThread.start();

	}

	/**
	 * Cleanup method; terminates the ultraTrak library.
	 * 
	 */
	public void cleanup() throws CIMException {
		// Releases the native library state that raInitialize set up in the static block.
		this.raTerminate();
	}

	/**
	 * Method is not supported.
	 * 
	 */
	public void deleteInstance(CIMObjectPath path) throws CIMException {
	}

	/**
	 * Method is not supported.
	 */
	public Vector execQuery(CIMObjectPath path, String query, int qlType,
			CIMClass requestedClass) throws CIMException {
		// Queries return null rather than an empty Vector, so callers must handle null.
		return null;
	}

	/**
	 * Initializer method; creates the array wrapper and starts the array
	 * event manager thread.
	 * 
	 */
	public void initialize(CIMOMHandle ch) throws CIMException {
		Vector allPropertyValues = new Vector();
		// The wrapper must exist before getInstance, enumInstances or invokeMethod is called.
		m_ultraTrakArray = new UltraTrak_Array();
		manager = UltraTrak_Event_Manager.getArrayEventManager();		
		// Each call to initialize starts the array event manager's thread.
		manager.StartThread();
	}

	/**
	 * Method not supported
	 * 
	 */
	public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci)
			throws CIMException {
		// No instance is created, and the caller gets null instead of a new path.
		return null;
	}

	/**
	 * Method is not supported (Write operation).
	 */
	public void setInstance(CIMObjectPath path, CIMInstance ci)
			throws CIMException {
	}

	/**
	 * Get one promiseArray based on the ObjectName.
	 * 
	 * @param path
	 *            Contains the property keys and value {DeviceID:0x??}
	 * @param targetClass
	 *            Class used to create the instance.
	 * @param propertyOnly
	 *            Ignored.
	 * @return A CIMInstance corresponding to the object path.
	 */
	public CIMInstance getInstance(CIMObjectPath path, CIMClass targetClass,
			boolean propertyOnly) throws CIMException {
		CIMInstance thisInstance;
		int arrayIDMapped;
		int[] arrayIDVector = null;
		int arrayIDReal = 0;
		int controllerID = 0;

		arrayIDVector = m_ultraTrakArray.raEnumerateAllArrays((char) controllerID);

		// A fresh instance of targetClass. If no usable DeviceID key is found, it is returned with
		// its properties as newInstance created them.
		thisInstance = targetClass.newInstance();

		// Only the first DeviceID key is used; the loop breaks after it whether or not the ID is
		// in range.
		Vector keyValues = path.getKeys();
		for (int i = 0; i < keyValues.size(); i++) {
			CIMProperty propertyValues = (CIMProperty) keyValues.elementAt(i);
			// retrieve the value
			if (propertyValues.getName().compareToIgnoreCase("DeviceID") == 0) {
				CIMValue value = propertyValues.getValue();
				// The key value must be a String holding a decimal number: another type throws
				// ClassCastException, and non-digits throw NumberFormatException from parseInt.
				String stringIntegerValue = (String) value.getValue();

				// Populate the properties of the instances
				Vector properties = thisInstance.getProperties();
				arrayIDMapped = Integer.parseInt(stringIntegerValue);
				// Rejects negative IDs and IDs whose controller part is not below the adapter
				// count, e.g. 40 / 16 = 2 fails with two adapters; the array part is not checked
				// here.
				if (!isMappedIDInRange(arrayIDMapped)) {
					break;
				}
				// arrayIDReal is always 0 here; SetPropertyValues takes both the controller and
				// the array from the mapped ID alone.
				properties = this.SetPropertyValues(properties, arrayIDReal,
						arrayIDMapped);
				thisInstance.setProperties(properties);
				break;
			}

		}

		return thisInstance;

	}

	/**
	 * Enumerate the arrays of all controllers.
	 * 
	 * @param path
	 *            Contains the property keys and value {DeviceID:0x??}
	 * @param deep
	 *            Ignored.
	 * @param targetClass
	 *            Class used to create the instances.
	 * @param propertyOnly
	 *            Ignored.
	 * @return An Instance for each array on the system.
	 */
	public Vector enumInstances(CIMObjectPath path, boolean deep,
			CIMClass targetClass, boolean propertyOnly) throws CIMException {
		// The status is set to true while controllers are queried and reset to false however the
		// method ends.
		SuspendThread.setStatus(true);
		// The try/finally resets the status to false even when a native call or newInstance
		// throws.
		try {
		int controllerID;
		int arrayIDReal = 0;

		UltraTrakRaidController adapter = new UltraTrakRaidController();
		CIMInstance instance = null;
		// Controllers are numbered 0 to raidControllerTotal - 1. A count of 0 skips the loop and
		// returns an empty Vector, not null.
		int raidControllerTotal = adapter.raGetNumberOfAdapters();

		// Array ids
		Vector arrayVector = new Vector(raidControllerTotal);

		Vector properties;
		Vector allPropertyValues = new Vector(100);

		// enumarate the logic unit array ID
		for (controllerID = 0; controllerID < raidControllerTotal; controllerID++) {
			int[] arrayIDvector = null;
			// The array IDs returned are local to this controller, so IDs repeat across
			// controllers until they are mapped below.
			arrayIDvector = this.m_ultraTrakArray
					.raEnumerateAllArraysWrap(controllerID);

			// A controller giving a null array list adds no instances.
			if (arrayIDvector == null) {
				continue;
			}

			// create CIMInstance list.
			for (int i = 0; i < arrayIDvector.length; i++) {
				instance = targetClass.newInstance();
				// Example: controller 2, array 3 gives 2 * 16 + 3 = 35, which SetPropertyValues
				// splits back as 35 / 16 = 2 and 35 % 16 = 3. The split round-trips only while
				// array IDs stay below 16.
				int arrayControllerInt = controllerID * 16 + arrayIDvector[i];
				Vector instanceProperties = instance.getProperties();

				// Populate the properties of the instances
				properties = this.SetPropertyValues(instanceProperties,
						arrayIDReal, arrayControllerInt);

				instance.setProperties(properties);
				// Instances are appended in controller order, then in the order the library lists
				// each controller's arrays.
				allPropertyValues.addElement(instance);

			}
		}
		return allPropertyValues;
		} finally {
			SuspendThread.setStatus(false);
		}

	}

	/**
	 * Method is not supported.
	 */
	public Vector enumInstances(CIMObjectPath path, boolean deep,
			CIMClass targetClass) throws CIMException {
		// This three-argument overload returns null instead of delegating to the four-argument
		// version.
		return null;
	}

	/**
	 * Called in either enumInstances or getInstance call. For each property of
	 * the CIMClass ("PromiseUltraTrakArray"), get the value from the
	 * corresponding method and and save it into the 'CIMValue' object.
	 * 
	 * @param data
	 *            Intially containing the list of the CIMProperty.
	 * @param arrayIDReal
	 *            Ignored.
	 * @param arrayIDMapped
	 *            Mapped ID used to address this Ultra Array (controller * 16 +
	 *            array ID). This ID will be unique in the system.
	 * @return the list of CIMProperty with their values set.
	 */
	private Vector SetPropertyValues(Vector data, int arrayIDReal,
			int arrayIDMapped) {
		CIMProperty property;
		CIMValue value;
		CIMDataType dt;
		String stringNameValue = null;
		int controllerID = 0;
		int arrayID = 0;

		// Integer division and remainder undo the controller * 16 + array encoding; a mapped ID of
		// 18 gives controller 1, array 2.
		controllerID = arrayIDMapped / 16;

		arrayID = arrayIDMapped % 16;

		/*
		 * Go through the properties of the instance(all the properties) and set
		 * them, one at a time.
		 */
		for (int i = 0; i < data.size(); i++) {
			// get the current property.
			property = (CIMProperty) data.elementAt(i);
			dt = property.getType();

			// Names are compared case-insensitively. A property that matches none of the names
			// below keeps the value it already had.
			if (property.getName().compareToIgnoreCase("DeviceID") == 0) {
				// DeviceID is published as a UINT32 holding the mapped ID, so it is unique across
				// controllers and not just within one.
				dt = new CIMDataType(CIMDataType.UINT32);
				// set mapped value unique in the system.
				Integer integerValue = new Integer(arrayIDMapped);
				value = new CIMValue(integerValue, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("DiskID") == 0) {

				Vector diskInArray = null;
				// Disk IDs from the library are local to the controller and are remapped the same
				// way as arrays: disk 5 on controller 2 becomes 2 * 16 + 5 = 37.
				int[] diskIDVector = m_ultraTrakArray
						.raEnumerateDisksInArrayWrap(arrayID, controllerID);

				if (diskIDVector != null) {
					diskInArray = new Vector(diskIDVector.length);
					for (int j = 0; j < diskIDVector.length; j++) {
						int diskControllerInt = (controllerID) * 16
								+ diskIDVector[j];

						diskInArray.addElement(new Integer(diskControllerInt));
					}
				} else {
					// A null disk list becomes an empty UINT32 array rather than a null value.
					diskInArray = new Vector(0);
				}
				value = new CIMValue(diskInArray, CIMDataType
						.getPredefinedType(CIMDataType.UINT32_ARRAY));
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("Status") == 0) {
				// Status and ActivityStatus pass the library's codes through unchanged as SINT32;
				// they are not interpreted here.
				dt = new CIMDataType(CIMDataType.SINT32);
				int statusValue = m_ultraTrakArray.raGetFunctionalStatus(
						arrayID, (char) controllerID);
				Integer statusVal = new Integer(statusValue);
				value = new CIMValue(statusVal, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("ActivityStatus") == 0) {
				dt = CIMDataType.getPredefinedType(CIMDataType.SINT32);
				int statusValue = m_ultraTrakArray.raGetActivityStatus(arrayID,
						(char) controllerID);
				Integer statusVal = new Integer(statusValue);
				value = new CIMValue(statusVal, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase(
					"PercentageComplete") == 0) {
				// The percentage is published as UINT8, so the library value is expected to fit in
				// one unsigned byte.
				dt = CIMDataType.getPredefinedType(CIMDataType.UINT8);
				int statusValue = m_ultraTrakArray.raGetPercentComplete(
						arrayID, (char) controllerID);
				Integer statusVal = new Integer(statusValue);
				value = new CIMValue(statusVal, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("StripeBlockSize") == 0) {
				dt = new CIMDataType(CIMDataType.UINT32);
				int stripeBlockSize = m_ultraTrakArray.raGetStripeBlockSize(
						arrayID, (char) controllerID);
				Integer integerValue = new Integer(stripeBlockSize);
				value = new CIMValue(integerValue, dt);
				property.setValue(value);
			} else if (property.getName()
					.compareToIgnoreCase("CreationClassName") == 0) {
				dt = new CIMDataType(CIMDataType.STRING);
				// CreationClassName is the same fixed string for every array.
				stringNameValue = "Promise_UltraTrakArray";
				value = new CIMValue(stringNameValue, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase(
					"SystemCreationClassName") == 0) {
				dt = new CIMDataType(CIMDataType.STRING);
				// SystemCreationClassName joins the configured host name and that fixed class name
				// with a dot.
				String systemName = PromiseProviderConfigure.HOSTNAME;
				stringNameValue = "Promise_UltraTrakArray";
				systemName += "." + stringNameValue;

				value = new CIMValue(systemName, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("SystemName") == 0) {
				dt = new CIMDataType(CIMDataType.STRING);
				String systemName = PromiseProviderConfigure.HOSTNAME;
				value = new CIMValue(systemName, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("ArraySize") == 0) {
				// ArraySize is read as a long and published as UINT64.
				dt = new CIMDataType(CIMDataType.UINT64);
				long arraySize = m_ultraTrakArray.raGetArraySize(arrayID,
						(char) controllerID);
				Long longValue = new Long(arraySize);
				value = new CIMValue(longValue, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("ArrayName") == 0) {
				dt = new CIMDataType(CIMDataType.STRING);
				String arrayName = "";
				String arrayRaidMode = "";
				arrayRaidMode = m_ultraTrakArray.GetRaidMode(arrayID,
						controllerID);
				// For JBOD the library's array name is not read, and the literal JBOD is used
				// instead. If GetRaidMode returned null, equals would throw NullPointerException
				// here.
				if (arrayRaidMode.equals("JBOD")) {
					arrayName = "JBOD";
				} else {
					arrayName = m_ultraTrakArray.raGetArrayName(arrayID,
							(char) controllerID);
				}

				value = new CIMValue(arrayName, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("RaidMode") == 0) {
				dt = new CIMDataType(CIMDataType.STRING);
				String arrayRaidMode = "";
				arrayRaidMode = m_ultraTrakArray.GetRaidMode(arrayID,
						controllerID);
				value = new CIMValue(arrayRaidMode, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase(
					"AutoRebuildOption") == 0) {
				dt = new CIMDataType(CIMDataType.UINT32);
				// The initial values here and in the next two branches are always overwritten by
				// the library call before use.
				int autoRebuild = 1;
				autoRebuild = m_ultraTrakArray.raGetAutoRebuild(arrayID,
						(char) controllerID);
				Integer integerValue = new Integer(autoRebuild);
				value = new CIMValue(integerValue, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("HotSparePolicy") == 0) {
				dt = new CIMDataType(CIMDataType.UINT32);
				int hotSparePolicy = 1;
				hotSparePolicy = m_ultraTrakArray.raGetHotSparePolicy(arrayID,
						(char) controllerID);
				Integer integerValue = new Integer(hotSparePolicy);
				value = new CIMValue(integerValue, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase(
					"HotSpareChannelID") == 0) {
				dt = new CIMDataType(CIMDataType.UINT32);
				int hotSpareChannelID = 7;
				hotSpareChannelID = m_ultraTrakArray.raGetHotSpareChannelID(arrayID,
						(char) controllerID);
				Integer integerValue = new Integer(hotSpareChannelID);
				value = new CIMValue(integerValue, dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("ScheduleType") == 0) {
				dt = CIMDataType.getPredefinedType(CIMDataType.UINT8);
				// The schedule fields are looked up by the mapped ID, not the split array ID, with
				// the same leading 1 that invokeMethod passes to SetSchema, so reads and writes
				// hit the same schedule entry.
				byte scheduleType = PromiseScheduledSynchronize.GetScheduleType(
						(byte) 1, arrayIDMapped);
				Byte byteValue = new Byte(scheduleType);
				value = new CIMValue(byteValue, dt);
				property.setValue(value);

			} else if (property.getName().compareToIgnoreCase("Day") == 0) {
				dt = CIMDataType.getPredefinedType(CIMDataType.UINT8);
				byte day = PromiseScheduledSynchronize.GetDay(
						(byte) 1, arrayIDMapped);
				Byte byteValue = new Byte(day);
				value = new CIMValue(byteValue, dt);
				property.setValue(value);

			} else if (property.getName().compareToIgnoreCase("Hour") == 0) {
				// Hour and Minute are published as UINT16, and Day and ScheduleType as UINT8,
				// matching the short and byte values the schedule getters return.
				dt = CIMDataType.getPredefinedType(CIMDataType.UINT16);
				short hour = PromiseScheduledSynchronize.GetHour(
						(byte) 1, arrayIDMapped);
				Short shortValue = new Short(hour);
				value = new CIMValue(shortValue, dt);
				property.setValue(value);

			} else if (property.getName().compareToIgnoreCase("Minute") == 0) {
				dt = CIMDataType.getPredefinedType(CIMDataType.UINT16);
				short minute = PromiseScheduledSynchronize.GetMinute(
						(byte) 1, arrayIDMapped);
				Short shortValue = new Short(minute);
				value = new CIMValue(shortValue, dt);
				property.setValue(value);

			} else if (property.getName().compareToIgnoreCase(
					"smartCheckEnable") == 0) {
				dt = new CIMDataType(CIMDataType.BOOLEAN);
				boolean flag;
				flag = m_ultraTrakArray.raGetSmartCheckEnable(arrayID,
						(char) controllerID);
				value = new CIMValue(new Boolean(flag), dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("autoFlushFreq") == 0) {
				// The library's return is boxed in a Byte and published as UINT8 without a
				// separate type variable.
				value = new CIMValue(new Byte(m_ultraTrakArray
						.raGetAutoFlushFreq(arrayID, (char) controllerID)),
						CIMDataType.getPredefinedType(CIMDataType.UINT8));
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase(
					"hardDiskWriteCache") == 0) {
				dt = new CIMDataType(CIMDataType.BOOLEAN);
				boolean flag;
				flag = m_ultraTrakArray.raGetHardDiskWriteCache(arrayID,
						(char) controllerID);
				value = new CIMValue(new Boolean(flag), dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase(
					"cacheWriteBackPolicy") == 0) {
				dt = new CIMDataType(CIMDataType.BOOLEAN);
				boolean flag;
				flag = m_ultraTrakArray.raGetCacheWriteBackPolicy(arrayID,
						(char) controllerID);
				value = new CIMValue(new Boolean(flag), dt);
				property.setValue(value);
			} else if (property.getName()
					.compareToIgnoreCase("rebuildPriority") == 0) {
				dt = new CIMDataType(CIMDataType.UINT8);
				byte priority;
				// The priority is narrowed to a byte, so a library value of 200 would become -56
				// in the Byte before it is published as UINT8.
				priority = (byte) m_ultraTrakArray
						.raGetRebuildSynchronizeConversionPriority(arrayID,
								PRIORITY_REBUILD, (char) controllerID);
				value = new CIMValue(new Byte(priority), dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase(
					"convertPriority") == 0) {
				dt = new CIMDataType(CIMDataType.UINT8);
				byte priority;
				priority = (byte) m_ultraTrakArray
						.raGetRebuildSynchronizeConversionPriority(arrayID,
								PRIORITY_MIGRATE, (char) controllerID);
				value = new CIMValue(new Byte(priority), dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase(
					"synchronizePriority") == 0) {
				dt = new CIMDataType(CIMDataType.UINT8);
				byte priority;
				priority = (byte) m_ultraTrakArray
						.raGetRebuildSynchronizeConversionPriority(arrayID,
								PRIORITY_SYNCHRONIZE, (char) controllerID);
				value = new CIMValue(new Byte(priority), dt);
				property.setValue(value);
			} else if (property.getName().compareToIgnoreCase("LUN_TID_CH") == 0) {

				Vector LUN_TID_CHs = null;
				// Unlike DiskID, the LUN/target/channel integers are published unchanged, with no
				// controller remapping; a null result becomes an empty array.
				int[] LUN_TID_CH = this.m_ultraTrakArray
						.raGetSCSILUNforArray(arrayID, (char) controllerID);
				if (LUN_TID_CH != null) {
					LUN_TID_CHs = new Vector(LUN_TID_CH.length);
					for (int j = 0; j < LUN_TID_CH.length; j++) {
						LUN_TID_CHs.addElement(new Integer(LUN_TID_CH[j]));
					}
				} else {
					LUN_TID_CHs = new Vector(0);
				}

				value = new CIMValue(LUN_TID_CHs, CIMDataType
						.getPredefinedType(CIMDataType.UINT32_ARRAY));
				property.setValue(value);

			}
		}

		// The same Vector that was passed in is returned, with its CIMProperty objects updated by
		// setValue; callers still pass it to setProperties.
		return data;
	}

	/**
	 * Checks whether any array of the given controller is busy.
	 * 
	 * @ return TRUE if this controller is busy
	 */
	public static boolean isControllerBusy(int controllerId) {
		// check each array of the controller
		int activityStatus = 0;
		// Because the method is static, it creates its own wrapper instead of using
		// m_ultraTrakArray, so it does not depend on initialize.
		UltraTrak_Array arrayObj = new UltraTrak_Array();
		int[] arrayVector;
		arrayVector = arrayObj.raEnumerateAllArraysWrap(controllerId);
		// Writes the controller and array count to standard output on every call.
		System.out.println("Array Provider :controllerId" + controllerId
				+ " Array Length :"
				+ (arrayVector == null ? 0 : arrayVector.length)
				+ " Array Ids:" + arrayVector);
		if (arrayVector != null) {
			for (int i = 0; i < arrayVector.length; i++)// for each array
			{
				activityStatus = arrayObj.raGetActivityStatus(arrayVector[i],
						(char) controllerId);

				// Any activity status from 1 to 7 counts as busy, and the first busy array returns
				// true without checking the rest. A null or empty array list falls through to
				// false.
				if ((activityStatus == 1)
						|| (activityStatus == 2)
						|| (activityStatus == 3)
						|| (activityStatus == 4)
						|| (activityStatus == 5)
						|| (activityStatus == 6)
						|| (activityStatus == 7)) // this
				// array
				// is
				// busy
				{

					return true;
				}
			}
		}

		return false; // all the arrays are not busy
	}

	/**
	 * Invokes an operation on a promiseArray based on the ObjectName.
	 * Returns 99 if the user is not authenticated.
	 * 
	 * @param path
	 *            Contains the property keys and value {DeviceID:0x??}
	 * @param methodName
	 *            Name of the operation to invoke
	 * @param inputArgs
	 *            Arguments of the operation (e.g. mapped disk IDs).
	 * @param outputArgs
	 *            Ignored.
	 * @return the return code of the operation.
	 */
	public CIMValue invokeMethod(CIMObjectPath path, String methodName,
			Vector inputArgs, Vector outputArgs) throws CIMException {
		CIMValue returnCIMValue = null;
		CIMValue cimvalue = null;
		int diskIDPromise = 0;
		int arrayIDMapped;
		int arrayIDPromise = 0;
		int controllerID = 0;
		Vector keyValues = new Vector();
		CIMProperty propertyValue;

		//
		// Retrieve the ID of the array which method is being requested
		// Contained in the CIMobject Path (targetPath)

		keyValues = path.getKeys();

		// Authentication is checked before DeviceID is read, so a refused call returns 99 without
		// touching any array. When authentication is on, AuthenticateUser refuses every method
		// the caller holds no right for.
		boolean returnValue = AuthenticateUser(inputArgs, methodName);
		// Refusal is reported as a SINT32 value of reNotAuthenticated rather than as a
		// CIMException.
		if (returnValue == false) {
			int ireturnValue = reNotAuthenticated;
			returnCIMValue = new CIMValue(new Integer(ireturnValue),
					new CIMDataType(CIMDataType.SINT32));
			return returnCIMValue;
		}

		// Only the first DeviceID key drives the call. If there is none, or its ID is out of
		// range, no branch runs and null is returned.
		for (int i = 0; i < keyValues.size(); i++) {
			propertyValue = (CIMProperty) keyValues.elementAt(i);
			// retrieve the value
			if (propertyValue.getName().compareToIgnoreCase("DeviceID") == 0) {
				CIMValue propValue = propertyValue.getValue();
				String stringIntegerValue = (String) propValue.getValue();

				// Same parsing rules as in getInstance: a non-numeric DeviceID throws
				// NumberFormatException.
				arrayIDMapped = Integer.parseInt(stringIntegerValue);

				if (!isMappedIDInRange(arrayIDMapped)) {
					break;
				}

				// With a mapped ID of 35, the operations below address array 3 on controller 2.
				controllerID = arrayIDMapped / 16;

				arrayIDPromise = arrayIDMapped % 16;

				// to call the OPERATION_REBUILDARRAY_NAME
				if (methodName.compareToIgnoreCase(OPERATION_REBUILDARRAY_NAME) == 0) {
					int diskIDMapped_Real = 0;
					int diskIDPromise_Real = 0;
					int reportError = 0;

					// If diskID appears more than once, the last one wins; if it is absent, disk 0
					// is used. The % 16 drops the controller part (disk 37 becomes local disk 5),
					// and the controller comes from the array's ID instead.
					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"diskID") == 0) {
							cimvalue = propertyValue.getValue();
							// diskID is read through toString, so any CIM type that prints as a
							// decimal integer works.
							String diskIDString = cimvalue.toString();
							diskIDMapped_Real = Integer.parseInt(diskIDString);
							diskIDPromise_Real = diskIDMapped_Real % 16;
							diskIDPromise = diskIDPromise_Real;
						}
						if (propertyValue.getName().compareToIgnoreCase(
								"ReportError") == 0) {
							cimvalue = propertyValue.getValue();

							// ReportError must parse as a byte (-128 to 127); a value such as 300
							// makes the Byte constructor throw NumberFormatException.
							Byte reportErrorByte = new Byte(cimvalue.toString());
							reportError = reportErrorByte.intValue();
						}
					}

					// operate
					int ireturnValue = this.m_ultraTrakArray.raArrayRebuild(
							arrayIDPromise, diskIDPromise, reportError,
							(char) controllerID);
					// Success and failure both return the library's code as a SINT32; the early
					// return only skips the remaining checks.
					if (ireturnValue != reSOK) {
						returnCIMValue = new CIMValue(new Integer(ireturnValue),
								new CIMDataType(CIMDataType.SINT32));
						return returnCIMValue;
					}

					returnCIMValue = new CIMValue(new Integer(ireturnValue),
							new CIMDataType(CIMDataType.SINT32));

				}
				//
				// Synchronize the array
				if (methodName.compareToIgnoreCase(OPERATION_SYNCHRONIZEARRAY_NAME) == 0) {
					UltraTrak_Array arrayObject = new UltraTrak_Array();
					// The RAID mode is read through a new wrapper and checked with
					// checkCanSynchronize before any native synchronize call is made.
					int arrayMode = arrayObject.raGetRaidMode(arrayIDPromise,
							(char) controllerID);
					int ireturnValue;
					// A mode that fails the check yields code 14 and leaves the array untouched.
					if (!PromiseProviderConfigure
							.checkCanSynchronize(arrayMode)) {
						// this raid mode cannot be synchronized
						ireturnValue = 14;
					} else {

						int reportError = 0;
						for (int j = 0; j < inputArgs.size(); j++) {
							propertyValue = (CIMProperty) inputArgs
									.elementAt(j);

							if (propertyValue.getName().compareToIgnoreCase(
									"ReportError") == 0) {
								cimvalue = propertyValue.getValue();
								Byte reportErrorByte = new Byte(cimvalue.toString());
								reportError = reportErrorByte.intValue();
							}
						}
						// operate
						ireturnValue = this.m_ultraTrakArray
								.raArraySynchronize(arrayIDPromise,
										reportError, (char) controllerID);

					}
					returnCIMValue = new CIMValue(new Integer(ireturnValue),
							new CIMDataType(CIMDataType.SINT32));
				} else if (methodName
						.compareToIgnoreCase(OPERATION_ARRAYCONVERSION_NAME) == 0) {
					int[] diskID = null;
					int raidMode = 0;

					// Each DiskID entry is reduced with % 16, e.g. [33, 34] becomes [1, 2]. If
					// DiskID is absent, diskID stays null and null is passed to the library.
					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"DiskID") == 0) {
							CIMValue cimValue = propertyValue.getValue();
							Vector integerVector = (Vector) cimValue.getValue();
							diskID = new int[integerVector.size()];
							int diskIDPromise_Real = 0;
							for (int k = 0; k < integerVector.size(); k++) {
								String strValue = integerVector.elementAt(k)
										.toString();

								int diskIDMapped = Integer.parseInt(strValue);

								diskIDPromise_Real = diskIDMapped % 16;

								diskID[k] = diskIDPromise_Real;

							}

						}
						if (propertyValue.getName().compareToIgnoreCase(
								"RaidMode") == 0) {
							CIMValue cimValue = propertyValue.getValue();

							// RaidMode is parsed as a byte, so it must lie between -128 and 127.
							raidMode = Byte.parseByte(cimValue.toString());

						}
					}

					int ireturnValue = this.m_ultraTrakArray
							.raArrayConversion(arrayIDPromise, diskID,
									raidMode, (char) controllerID);
					if (ireturnValue != reSOK) {
						returnCIMValue = new CIMValue(new Integer(ireturnValue),
								new CIMDataType(CIMDataType.SINT32));
						return returnCIMValue;
					}

					returnCIMValue = new CIMValue(new Integer(ireturnValue),
							new CIMDataType(CIMDataType.SINT32));

				}
				// A new if chain starts here, separate from the one above; the method names all
				// differ, so only one branch across all the chains runs per call.
				if (methodName
						.compareToIgnoreCase(OPERATION_ARRAYEXPANSION_NAME) == 0) {
					int[] diskID = null;
					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"DiskID") == 0) {
							CIMValue cimValue = propertyValue.getValue();
							Vector integerVector = (Vector) cimValue.getValue();
							diskID = new int[integerVector.size()];
							int diskIDPromise_Real = 0;
							for (int k = 0; k < integerVector.size(); k++) {
								String strValue = integerVector.elementAt(k)
										.toString();
								// Expansion disks are reduced with % 16 in the same way as
								// conversion disks, so the controller part of each mapped disk ID
								// is dropped.
								diskIDPromise_Real = Integer.parseInt(strValue);
								diskIDPromise_Real = diskIDPromise_Real % 16;

								diskID[k] = diskIDPromise_Real;

							}
						}

					}

					// operates the method
					int ireturnValue = this.m_ultraTrakArray
							.raArrayExpansion(arrayIDPromise, diskID,
									(char) controllerID);
					if (ireturnValue != reSOK) {
						returnCIMValue = new CIMValue(new Integer(ireturnValue),
								new CIMDataType(CIMDataType.SINT32));

						return returnCIMValue;
					}

					returnCIMValue = new CIMValue(new Integer(ireturnValue),
							new CIMDataType(CIMDataType.SINT32));

				} else if (methodName
						.compareToIgnoreCase(OPERATION_STOPARRAYSYNCHRONIZE_NAME) == 0) {
					// operates the method
					int ireturnValue = this.m_ultraTrakArray
							.raStopArraySync(arrayIDPromise,
									(char) controllerID);

					// As with rebuild, the library's code is returned as a SINT32 whether or not
					// it equals reSOK.
					if (ireturnValue != reSOK) {
						returnCIMValue = new CIMValue(new Integer(ireturnValue),
								new CIMDataType(CIMDataType.SINT32));

						return returnCIMValue;
					}

					returnCIMValue = new CIMValue(new Integer(ireturnValue),
							new CIMDataType(CIMDataType.SINT32));

				}
				// to call SetRebuildSynchronizeConversionPriority
				else if (methodName
						.compareToIgnoreCase(OPERATION_SETRSCPRIORITY_NAME) == 0) {
					// priority and priorityType default to 0 when absent and are passed through
					// without any remapping.
					int priority = 0;
					int priorityType = 0;

					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"priority") == 0) {

							CIMValue cimValue = propertyValue.getValue();
							// The value is parsed from its string form, so its CIM type does not
							// matter as long as it prints as a decimal integer.
							priority = Integer.parseInt(cimValue.toString());

						}
						if (propertyValue.getName().compareToIgnoreCase(
								"priorityType") == 0) {

							CIMValue cimValue = propertyValue.getValue();
							priorityType = Integer
									.parseInt(cimValue.toString());

						}
					}
					// Operate the method
					int ireturnValue = -1;
					ireturnValue = this.m_ultraTrakArray
							.raSetRebuildSynchronizeConversionPriority(
									arrayIDPromise, priority, priorityType,
									(char) controllerID);

					returnCIMValue = new CIMValue(new Integer(ireturnValue),
							new CIMDataType(CIMDataType.SINT32));

				}
				// to call set AutoRebuild method
				else if (methodName
						.compareToIgnoreCase(OPERATION_SETAUTOREBUILD_NAME) == 0) {

					// The setting comes from the argument named priority. The library is called
					// once for each matching argument, and if none is present the result stays
					// null.
					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"priority") == 0) {

							CIMValue cimValue = propertyValue.getValue();
							int priority = Integer.parseInt(cimValue.toString());
							boolean flag = true;

							int ireturnValue = -1;
							ireturnValue = this.m_ultraTrakArray
									.raSetAutoRebuild(arrayIDPromise, priority,
											(char) controllerID);

							returnCIMValue = new CIMValue(new Integer(
									ireturnValue), new CIMDataType(CIMDataType.SINT32));

						}
					}

				}
				// to call SetHotSparePolicy method
				else if (methodName
						.compareToIgnoreCase(OPERATION_SETHOTSPAREPOLICY_NAME) == 0) {
					int policy = -1;
					// policy and channelID default to -1 when absent. channelID is reduced with %
					// 16, so 18 becomes 2.
					int channelIDPromise_Real = -1;
					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"policy") == 0) {
							CIMValue cimValue = propertyValue.getValue();
							policy = Integer.parseInt(cimValue.toString());
						}
						if (propertyValue.getName().compareToIgnoreCase(
								"channelID") == 0) {
							CIMValue cimValue = propertyValue.getValue();

							String channelIDPromiseString_Real = new Integer(
									Integer.parseInt(cimValue.toString()) % 16)
									.toString();
							channelIDPromise_Real = Integer
									.parseInt(channelIDPromiseString_Real);

						}
					}

					int ireturnValue = -1;
					ireturnValue = this.m_ultraTrakArray.raSetHotSparePolicy(
							arrayIDPromise, policy, channelIDPromise_Real,
							(char) controllerID);

					returnCIMValue = new CIMValue(new Integer(ireturnValue),
							new CIMDataType(CIMDataType.SINT32));

				}

				// to call SetAutoFlushFreq method
				if (methodName
						.compareToIgnoreCase(OPERATION_SETAUTOFLUSHFREQ_NAME) == 0) {

					// Each setter from here on calls the library only when its named argument is
					// present; otherwise returnCIMValue stays null.
					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"second") == 0) {
							CIMValue cimValue = propertyValue.getValue();
							// second must parse as a byte, so values outside -128 to 127 throw
							// NumberFormatException.
							byte second = Byte.parseByte(cimValue.toString());
							int ireturnValue = this.m_ultraTrakArray
									.raSetAutoFlushFreq(arrayIDPromise, second,
											(char) controllerID);
							returnCIMValue = new CIMValue(new Integer(
									ireturnValue), new CIMDataType(CIMDataType.SINT32));

						}
					}
				} // to call SetSmartCheckEnable method
				else if (methodName
						.compareToIgnoreCase(OPERATION_SETSMARTCHECKENABLE_NAME) == 0) {

					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"enabled") == 0) {

							CIMValue cimValue = propertyValue.getValue();
							// Boolean.valueOf gives true only for the string true, in any letter
							// case; any other value, such as 1, gives false.
							boolean enabled = Boolean.valueOf(
									cimValue.toString()).booleanValue();
							int ireturnValue = this.m_ultraTrakArray
									.raSetSmartCheckEnable(arrayIDPromise,
											enabled, (char) controllerID);
							returnCIMValue = new CIMValue(new Integer(
									ireturnValue), new CIMDataType(CIMDataType.SINT32));

						}
					}

				} // to call SetHardDiskWriteCache

				else if (methodName
						.compareToIgnoreCase(OPERATION_SETHARDDISKWRITECACHE_NAME) == 0) {

					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"enabled") == 0) {
							CIMValue cimValue = propertyValue.getValue();
							boolean enabled = Boolean.valueOf(
									cimValue.toString()).booleanValue();
							int ireturnValue = this.m_ultraTrakArray
									.raSetHardDiskWriteCache(arrayIDPromise,
											enabled, (char) controllerID);
							returnCIMValue = new CIMValue(new Integer(
									ireturnValue), new CIMDataType(CIMDataType.SINT32));

						}
					}

				} // to call SetCacheWriteBackPolicy
				else if (methodName
						.compareToIgnoreCase(OPERATION_SETCACHEWRITEBACKPOLICY_NAME) == 0) {

					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"enabled") == 0) {
							CIMValue cimValue = propertyValue.getValue();
							boolean enabled = Boolean.valueOf(
									cimValue.toString()).booleanValue();
							int ireturnValue = this.m_ultraTrakArray
									.raSetCacheWriteBackPolicy(arrayIDPromise,
											enabled, (char) controllerID);
							returnCIMValue = new CIMValue(new Integer(
									ireturnValue), new CIMDataType(CIMDataType.SINT32));

						}
					}

				}

				if (methodName
						.compareToIgnoreCase(OPERATION_SETSCSILUNFORARRAY_NAME) == 0) {

					int[] scsiMap = null;
					for (int j = 0; j < inputArgs.size(); j++) {
						propertyValue = (CIMProperty) inputArgs.elementAt(j);
						if (propertyValue.getName().compareToIgnoreCase(
								"SCSIMAP") == 0) {
							CIMValue cimValue = propertyValue.getValue();
							Vector integerVector = (Vector) cimValue.getValue();
							int vSize = integerVector.size();
							// The map is one slot longer than the input, e.g. [0, 1, 2] becomes a
							// four-element array whose last slot holds the terminator.
							scsiMap = new int[vSize + 1];

							for (int k = 0; k < integerVector.size(); k++) {
								String strValue = integerVector.elementAt(k)
										.toString();
								// Entries are copied unchanged; no % 16 remapping is applied to
								// the SCSI map.
								scsiMap[k] = Integer.parseInt(strValue);
							}

							// terminate the map
							scsiMap[vSize] = 255;

							int ireturnValue = this.m_ultraTrakArray
									.raSetSCSILUNforArray(arrayIDPromise,
											scsiMap, (char) controllerID);
							returnCIMValue = new CIMValue(new Integer(
									ireturnValue), new CIMDataType(CIMDataType.SINT32));

						}
					}

				} // to call ScheduledSynchronization
				else if (methodName
						.compareToIgnoreCase(OPERATION_SCHEDULEDSYNCHRONIZATION_NAME) == 0) {
					// This branch returns a Boolean rather than a SINT32 code. It is false when
					// the RAID mode cannot be synchronized or when SetSchema reports failure.
					boolean bRet = false;
					UltraTrak_Array arrayObject = new UltraTrak_Array();
					int arrayMode = arrayObject.raGetRaidMode(arrayIDPromise,
							(char) controllerID);

					if (PromiseProviderConfigure
							.checkCanSynchronize(arrayMode)) {
						// Schema fields whose argument is absent or has a null value keep the
						// defaults of a fresh PromiseScheduleSchema.
						PromiseScheduleSchema schema = new PromiseScheduleSchema();
						String parameterName = "";
						for (int j = 0; j < inputArgs.size(); j++) {
							propertyValue = (CIMProperty) inputArgs
									.elementAt(j);
							// Argument names are compared case-insensitively, and names that match
							// none of the schedule fields are ignored.
							parameterName = propertyValue.getName();
							if (parameterName
									.equalsIgnoreCase("scheduleType")) {
								cimvalue = propertyValue.getValue();
								if (cimvalue != null) {
									schema.scheduleType = Byte
											.valueOf(cimvalue.toString())
											.byteValue();
								}
							} else if (parameterName.equalsIgnoreCase("day")) {
								cimvalue = propertyValue.getValue();
								if (cimvalue != null) {
									schema.day = Byte.valueOf(cimvalue
											.toString()).byteValue();
								}
							} else if (parameterName.equalsIgnoreCase("hour")) {
								cimvalue = propertyValue.getValue();
								if (cimvalue != null) {
									schema.hour = Short.valueOf(
											cimvalue.toString()).shortValue();
								}
							} else if (parameterName
									.equalsIgnoreCase("minute")) {
								cimvalue = propertyValue.getValue();
								if (cimvalue != null) {
									schema.minute = Short.valueOf(
											cimvalue.toString()).shortValue();
								}
							} else if (parameterName
									.equalsIgnoreCase("reportError")) {
								cimvalue = propertyValue.getValue();
								if (cimvalue != null) {
									schema.reportError = Byte.valueOf(
											cimvalue.toString()).byteValue();
								}
							}
						}
						// The schedule is keyed by the decimal mapped ID, with the same leading 1,
						// as the GetScheduleType, GetDay, GetHour and GetMinute reads use.
						bRet = PromiseScheduledSynchronize.SetSchema(1,
								String.valueOf(arrayIDMapped), schema);

					}

					returnCIMValue = new CIMValue(new Boolean(bRet),
							CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));

				}
			}
		}

		// Null when no DeviceID key was found, the ID was out of range, the method name matched no
		// branch, or a setter's argument was absent.
		return returnCIMValue;
	}

	/**
	 * Checks that a mapped ID (controller * 16 + array ID) addresses an
	 * existing controller.
	 */
	private static boolean isMappedIDInRange(int mappedID) {
		// Negative IDs are rejected before the library is asked for the adapter count.
		if (mappedID < 0) {
			return false;
		}
		UltraTrakRaidController adapter = new UltraTrakRaidController();
		// Only the controller part is checked: with 2 adapters, 31 passes (31 / 16 = 1) and 32
		// fails (32 / 16 = 2). The array part, 0 to 15, is not checked against existing arrays.
		return (mappedID / 16) < adapter.raGetNumberOfAdapters();
	}

	/**
	 * Returns true for every call when USEAUTHENTICATE is off. Otherwise rebuild, synchronize, its
	 * schedule and stop and the setters (maintain right) and conversion and expansion (create
	 * right) are checked against the user's rights. Any other method is logged and refused.
	 */
	boolean AuthenticateUser(Vector inputArgs, String methodName) {
		Integer rightType = null;

		if (PromiseProviderConfigure.USEAUTHENTICATE == false) {
			return true;
		}

		if (methodName.equalsIgnoreCase(OPERATION_REBUILDARRAY_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SYNCHRONIZEARRAY_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SCHEDULEDSYNCHRONIZATION_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_STOPARRAYSYNCHRONIZE_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SETRSCPRIORITY_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SETAUTOREBUILD_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SETHOTSPAREPOLICY_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SETAUTOFLUSHFREQ_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SETSMARTCHECKENABLE_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SETHARDDISKWRITECACHE_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SETCACHEWRITEBACKPOLICY_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_SETSCSILUNFORARRAY_NAME)) {
			rightType = PromiseProviderConfigure.RIGHT_MAINTAIN_ARRAY;
		} else if (methodName.equalsIgnoreCase(OPERATION_ARRAYCONVERSION_NAME)
				|| methodName.equalsIgnoreCase(OPERATION_ARRAYEXPANSION_NAME)) {
			rightType = PromiseProviderConfigure.RIGHT_CREATE_ARRAY;
		} else {
			// Any name not in either list is refused before the credentials are read.
			PromiseProviderLog.log("AuthenticateUser: operation="
					+ methodName);
			return false;
		}

		String username = null;
		String password = null;

		CIMValue cimvalue = null;

		boolean returnValue = false;

		CIMProperty propertyValues = null;

		// Credentials come from the same inputArgs as the operation's parameters. A repeated name
		// keeps its last value, and a missing username or password stays null and is passed on as
		// null.
		for (int j = 0; j < inputArgs.size(); j++) {
			propertyValues = (CIMProperty) inputArgs.elementAt(j);

			if (propertyValues.getName().compareToIgnoreCase("username") == 0) {
				cimvalue = propertyValues.getValue();
				username = cimvalue.toString();
			} else if (propertyValues.getName().compareToIgnoreCase("password") == 0) {
				cimvalue = propertyValues.getValue();
				password = cimvalue.toString();
			}
		}

		// The result is whatever UserAuthorization returns for these credentials and the right
		// selected above.
		returnValue = PromiseProviderConfigure.UserAuthorization(username,
				password, rightType);

		return returnValue;
	}

}
