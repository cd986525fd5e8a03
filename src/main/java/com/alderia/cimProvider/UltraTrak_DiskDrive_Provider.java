/*
 * Exposes the disk drives behind the RAID controllers as CIM instances and runs three maintenance
 * methods on them, all through native calls. initialize must run first: it starts the native RAID
 * API and the event manager thread, and it creates the disk wrapper that every later query uses.
 * enumInstances walks each adapter and each disk that adapter reports, packs both numbers into one
 * DeviceID (controller * 16 + disk), and SetPropertyValues splits that ID again to fill the
 * properties; getInstance does the same for the single DeviceID named in the object path.
 * invokeMethod checks the caller's username and password, decodes the DeviceID, picks the
 * operation by name and returns its native status as a SINT32. Creation, modification, deletion,
 * queries and the old enumInstances form do nothing or return null.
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
import org.ralraria.wbem.provider.InstanceProvider;
import org.ralraria.wbem.provider.MethodProvider;

// This provider is one instance of InstanceProvider
public class UltraTrak_DiskDrive_Provider
	implements InstanceProvider, MethodProvider
{


	// For JNI
	static {
		// Runs once, when the class is first loaded, so the native methods declared at the end of
		// this class can be linked; if the library cannot be found, class initialisation fails
		// with UnsatisfiedLinkError.
		System.loadLibrary("UltraTrakJNI");
	}


	// methodname
	public static final String OPERATION_WIPEOUTBOOTSECTOR_NAME	= "WipeoutBootSector";
	/**
	 * These names are matched case-insensitively, both in invokeMethod and in AuthenticateUser, so
	 * "wipeoutreservesector" selects the same branch.
	 */
	public static final String OPERATION_WIPEOUTRESERVESECTOR_NAME	= "WipeoutReserveSector";
	public static final String OPERATION_SETNOOFRETRY_NAME		= "SetNoOfRetry";

	// return error code
    public static final int reNotAuthenticated  = 99;
    public static final int reSOK  = 0;

	/**
	 * Created in initialize and null until then, so getInstance, enumInstances and invokeMethod
	 * depend on initialize having run.
	 */
	private UltraTrak_DiskDrive promiseDisk;


	/**
	 * Obtained from the event manager's static factory rather than constructed here.
	 */
	private UltraTrak_Event_Manager		manager;

	/**
	 * The handle the CIM object manager passes to initialize.
	 */
	private CIMOMHandle cimomHandle;

	int raidapiHandle;


	// CIMOMHandle is the Java CIM Object Manager API
	public void initialize(CIMOMHandle ch) throws CIMException {

		cimomHandle = ch;

		//Initailize the RAID API library
		raInitialize();

		// Thread for Events
		manager = UltraTrak_Event_Manager.getArrayEventManager();
		// The event thread is started before the disk wrapper exists.
		manager.StartThread(); // start thread

		// Instantiate an UltraTrak_DiskDrive object to access the
		// new RAID API wrapper
		promiseDisk = new UltraTrak_DiskDrive();
    }
	/**
	 * Calls raTerminate to undo raInitialize and does nothing else.
	 */
	public void cleanup() throws CIMException {

		// graceful termination

		//Undo the work of initialize
		raTerminate();
    }

	// Deleting disk instances is not supported
	public void deleteInstance(CIMObjectPath cop) throws CIMException {
	}

	// Creating disk instances is not supported
	public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance)
	throws CIMException
	{
		// Creation is not supported, so no object path is produced.
		return null;
	}

	// Modifying disk instances is not supported
	public void setInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
	}

	// Builds the disk instance named by the DeviceID key
	public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly)
	throws CIMException
	{
		// newInstance yields an instance that carries the class's properties, which
		// SetPropertyValues then fills in place.
		CIMInstance promiseDiskInstance = cimClass.newInstance();

		// Only the DeviceID key is used; if it is missing, the instance is returned with its
		// properties unfilled.
		Vector keyValues = cop.getKeys();

		for (int i = 0; i < keyValues.size(); i++)
		{
			CIMProperty propertyValue = (CIMProperty)keyValues.elementAt(i);
			if (propertyValue.getName().compareToIgnoreCase("DeviceID") == 0)
			{
				CIMValue value = propertyValue.getValue();

				// The key value is expected to be a String holding a decimal number; a non-numeric
				// string makes Integer.parseInt throw NumberFormatException.
				String stringIntegerValue = (String)value.getValue();

				Vector instanceProperties = promiseDiskInstance.getProperties();
				instanceProperties = SetPropertyValues(instanceProperties, Integer.parseInt(stringIntegerValue));
				promiseDiskInstance.setProperties(instanceProperties);
				// Stops at the first DeviceID key, so any later duplicate is ignored.
				break;
			}
		}

		return promiseDiskInstance;
	}



    // This is for Extrinsic Method
    public CIMValue invokeMethod(
      CIMObjectPath cop,       // where method is invoked on
      String methodName,       // e.g. WipeoutBootSector
      Vector inputArguments,   // each elem is of type CIMProperty
      Vector outputArguments)  // output params
	  throws CIMException
	{

        // This empty Vector is replaced by cop.getKeys() before it is ever read.
        Vector keyValues = new Vector();
        CIMValue returnCIMValue = null;

        // Get the DeviceID Key Value
        keyValues = cop.getKeys();

        // check validity of caller
        boolean returnValue;
        // Authentication runs before the DeviceID is decoded, so a refused caller gets 99 no
        // matter which disk or method was named.
        returnValue = AuthenticateUser(inputArguments, methodName);
        if (!returnValue)
        {
            int ireturnValue = reNotAuthenticated;  // wrong authentication code
		    CIMDataType dataType;
		    dataType = new CIMDataType(CIMDataType.SINT32);
		    // Failure codes and native results are both sent as SINT32, so callers read a single
		    // integer status.
		    returnCIMValue = new CIMValue(new Integer(ireturnValue),dataType);

            return returnCIMValue;
        }

        // If there is no DeviceID key, or no branch below matches the method name, returnCIMValue
        // stays null.
        for (int i = 0; i < keyValues.size(); i++)
        {

	        CIMProperty propertyValue = (CIMProperty)keyValues.elementAt(i);

	        if (propertyValue.getName().compareToIgnoreCase("DeviceID") == 0)
	        {

		        CIMValue propValue = propertyValue.getValue();

		        String stringIntegerValue = (String)propValue.getValue();

                String diskIDMapped = stringIntegerValue;

                int diskIDReal = 0;  // 0 to 15
                int controllerID = 0;

                // DeviceID encodes controllerID * 16 + disk id
                int diskControllerMapping = Integer.parseInt(diskIDMapped);

		        // Example: DeviceID 35 gives controllerID 35 / 16 = 2 and diskIDReal 35 % 16 = 3.
		        controllerID = diskControllerMapping / 16;
		        diskIDReal = diskControllerMapping % 16;

                if (methodName.compareToIgnoreCase(OPERATION_WIPEOUTBOOTSECTOR_NAME) == 0)
                {
                    int reportError= 0;
	                // input arguments
			        for(int j=0;j<inputArguments.size();j++)
	                {
			            CIMProperty propertyValues = (CIMProperty) inputArguments.elementAt(j);
	                    if (propertyValues.getName().compareToIgnoreCase("ReportError")==0)
	                    {
				                CIMValue cimvalue = propertyValues.getValue();

				                // The argument's string form is parsed as a byte, so it must lie
				                // in -128..127; anything else throws NumberFormatException.
				                Byte reportErrorByte = Byte.valueOf(cimvalue.toString());  // Treat cimvalue as a byte
				                reportError = reportErrorByte.intValue();
	                    }
	                }

            		int ireturnValue = -1;
	                // operation
		            ireturnValue = promiseDisk.raWipeoutBootSector(diskIDReal, (char)controllerID);
		            CIMDataType dataType;
		            dataType = new CIMDataType(CIMDataType.SINT32);
		            returnCIMValue = new CIMValue(new Integer(ireturnValue),dataType);
                }

                else if (methodName.compareToIgnoreCase(OPERATION_WIPEOUTRESERVESECTOR_NAME) == 0)
                {
                    int reportError= 0;
	                // input arguments
			        for(int j=0;j<inputArguments.size();j++)
	                {
			            CIMProperty propertyValues = (CIMProperty) inputArguments.elementAt(j);
	                    if (propertyValues.getName().compareToIgnoreCase("ReportError")==0)
	                    {
				                CIMValue cimvalue = propertyValues.getValue();

				                // Parsed in the same way as the ReportError argument of the
				                // boot-sector branch.
				                Byte reportErrorByte = Byte.valueOf(cimvalue.toString());  // Treat cimvalue as a byte
				                reportError = reportErrorByte.intValue();
	                    }
	                }

            		int ireturnValue = -1;
	                // operation
		            ireturnValue = promiseDisk.raWipeoutReserveSector(diskIDReal, (char)controllerID);
		            CIMDataType dataType;
		            dataType = new CIMDataType(CIMDataType.SINT32);
		            returnCIMValue = new CIMValue(new Integer(ireturnValue),dataType);
                }
                // call set no of retry method
                else if (methodName.compareToIgnoreCase(OPERATION_SETNOOFRETRY_NAME) == 0)
                {
                    // input arguments
			        for(int j=0;j<inputArguments.size();j++)
	                {
			            CIMProperty propertyValues = (CIMProperty) inputArguments.elementAt(j);
	                    // Each noOfRetry argument triggers its own native call, and the last one
	                    // sets the returned status.
	                    if (propertyValues.getName().compareToIgnoreCase("noOfRetry")==0)
	                    {
			                CIMValue cimValue = propertyValues.getValue();
			                // The value is read from its string form; a non-integer string throws
			                // NumberFormatException.
			                int noOfRetry = Integer.parseInt(cimValue.toString());

            		        int ireturnValue = -1;
	                        // operation
		                    ireturnValue = promiseDisk.raSetNumberOfRetry( diskIDReal, noOfRetry, (char)controllerID );
		                    CIMDataType dataType;
		                    dataType = new CIMDataType( CIMDataType.SINT32 );
		                    returnCIMValue = new CIMValue( new Integer( ireturnValue ),dataType );
                        }
	                }
                }
        	}

        }

        // Null when no DeviceID key was present, or when authentication is disabled and the method
        // name matches none of the three operations.
        return returnCIMValue;
    } // end of invoke Method

    // inputArgs should contain username and its password
    boolean AuthenticateUser(Vector inputArgs, String operation)
    {
        Integer rightType = null;

        if (PromiseProviderConfigure.USEAUTHENTICATE == false)
        {
            return true;  // authentication is disabled
        }

        // The two wipe-out methods and SetNoOfRetry need the maintain right. Any other name is
        // refused while authentication is enabled.
        if (operation.equalsIgnoreCase(OPERATION_WIPEOUTBOOTSECTOR_NAME) ||
			operation.equalsIgnoreCase(OPERATION_WIPEOUTRESERVESECTOR_NAME) ||
			operation.equalsIgnoreCase(OPERATION_SETNOOFRETRY_NAME))
        {
            rightType = PromiseProviderConfigure.RIGHT_MAINTAIN_ARRAY;
        }
        else
        {
        	// Only the rejected operation name is logged; no credentials are written.
        	PromiseProviderLog.log("AuthenticateUser: operation=" + operation);
        	return false;
        }
        // A missing username or password stays null and is passed to UserAuthorization as null.
        String username=null, password=null;
        CIMValue cimvalue = null;


        boolean returnValue=false;

        for(int j=0;j<inputArgs.size();j++)
	    {
	        CIMProperty propertyValues = (CIMProperty) inputArgs.elementAt(j);
	        // Names are matched case-insensitively, and a later duplicate argument overwrites an
	        // earlier one.
	        if (propertyValues.getName().compareToIgnoreCase("username") == 0)
	        {
				cimvalue = propertyValues.getValue();
				username = cimvalue.toString();

	        }
			else if (propertyValues.getName().compareToIgnoreCase("password") == 0)
			{
				cimvalue = propertyValues.getValue();
				password = cimvalue.toString();
			}
		}


    	// The caller must hold the right chosen above, so the three operations share a single
    	// permission level.
    	returnValue = PromiseProviderConfigure.UserAuthorization(username, password, rightType);

	    return returnValue;
	}



	// Queries are not supported
	public Vector execQuery(CIMObjectPath op, String queryStatement,
		int ql, CIMClass cimClass)
	throws CIMException
	{

		Vector enumInstancesV = null;

		// Queries return null rather than an empty Vector.
		return enumInstancesV;
	}

/**
 *  basic function for getting disk instances
 */
	public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly)
		throws CIMException
	{

		// For each controller card, enumerate its disks and
		// build one instance per disk

        // start sync process
        SuspendThread.setStatus(true);
        // The finally block clears the suspend status on every exit, including an exception thrown
        // by a native call.
        try {


	    // The SuspendThread status was set true just above; the finally below sets it back to
	    // false however the method ends.
	    UltraTrakRaidController ultraTrakController = new UltraTrakRaidController();
		// Controllers are numbered 0 to nAdapter - 1 in the loop below.
		int nAdapter = ultraTrakController.raGetNumberOfAdapters();

		Vector disksPerController = new Vector (nAdapter);
		// 100 is only the starting capacity; the Vector grows as needed.
		Vector enumDiskClasses = new Vector (100);
		CIMInstance instanceA=null;

		// For each Controller in System,enumerate the Disks attached to it.

		for(int controllerA=0;controllerA<nAdapter;controllerA++)
		{

			// Returns the IDs of the disks attached to this controller, which are combined with
			// the controller number below.
			int diskPerController[] = promiseDisk.raEnumerateAllDisksWrap(controllerA);

            // A controller giving a null disk list adds no instances.
            if (diskPerController == null) // interop with C++ code
            {
                // Skips this controller and moves on to the next one.
                continue;
            }

			// For each disk present , set property values via CIM Class Model
			for (int diskInfo = 0; diskInfo < diskPerController.length; diskInfo++)
			{

				instanceA = cimClass.newInstance();

				// Example: controller 1 with disk 5 gives DeviceID 21; the value can be split back
				// only while disk IDs stay within 0..15.
				int diskControllerInt = (controllerA * 16) + diskPerController[diskInfo];

				Vector classProperties = instanceA.getProperties();

           		classProperties = SetPropertyValues(classProperties, diskControllerInt);

	            instanceA.setProperties(classProperties);

		    	enumDiskClasses.addElement(instanceA);

        	}

		}

        // The return happens inside try, so the finally below still resets the status before the
        // caller receives the Vector.
        return enumDiskClasses;
        } finally {
        // end of sync
        SuspendThread.setStatus(false);
        }

	} // end of enumInstances



	// this is old method for enumInstances()
	public Vector enumInstances(CIMObjectPath cop, boolean deep,
		CIMClass cimClass)
	throws CIMException
	{
		// unsupported method, returns null
		return null;
    }

    /**
     * Fills the given properties in place and returns the same Vector; each property is matched by
     * case-insensitive name, and properties not named below keep their values. Each matched
     * property costs one native query against the decoded disk and controller.
     */
    private Vector SetPropertyValues(Vector propertyValues, int diskControllerMapping)
    {
	    int diskID = 0;  // 0 to 15
	    int controllerID = 0;

	    controllerID = diskControllerMapping / 16;
	    // Equivalent to diskControllerMapping % 16, so 21 gives controllerID 1 and diskID 5.
	    diskID = diskControllerMapping - (controllerID*16);  //  same diskId though controller id is different

        for (int i = 0; i < propertyValues.size(); i++)
        {
		    CIMProperty property = (CIMProperty)propertyValues.elementAt(i);
		    int pType = property.getType().getType();
		    if (property.getName().compareToIgnoreCase("DeviceID") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.UINT32);

				// DeviceID is written back as the combined value, not the raw disk number, so
				// getInstance and invokeMethod can decode it again.
				Integer integerValue = new Integer(diskControllerMapping);
				CIMValue value = new CIMValue(integerValue, dataType);
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("ChannelNumber") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.UINT32);
				int channelNumber = promiseDisk.raGetChannelNumber(diskID, (char)(controllerID));

				Integer integerValue = new Integer(channelNumber);
				CIMValue value = new CIMValue(integerValue, dataType);
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("AssignmentStatus") == 0)
		    {

                // The native result is narrowed to a byte, and only its low 8 bits reach the UINT8
                // value.
                int assignmentValue = (byte) promiseDisk.GetAssignmentStatus(diskID, controllerID);
				Byte integerValue = new Byte((byte)assignmentValue);
                CIMValue value = new CIMValue(integerValue,CIMDataType.getPredefinedType(CIMDataType.UINT8));
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("Status") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.SINT32);

				int functionalValue = promiseDisk.GetDiskFunctionalStatus(diskID, controllerID);

				Integer integerValue = new Integer(functionalValue);
				CIMValue value = new CIMValue(integerValue, dataType);

				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("MaintenanceActivity") == 0)
		    {

                int maintenanceValue = (byte) promiseDisk.GetDiskMaintenanceStatus(diskID, controllerID);
				Byte integerValue = new Byte((byte)maintenanceValue);
                CIMValue value = new CIMValue(integerValue,CIMDataType.getPredefinedType(CIMDataType.UINT8));
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("SMARTStatus") == 0)
		    {

                // The SMART result is narrowed to its low 8 bits in the same way as
                // AssignmentStatus.
                int smartValue = (byte) promiseDisk.GetSMARTStatus(diskID, controllerID);
				Byte integerValue = new Byte((byte)smartValue);
                CIMValue value = new CIMValue(integerValue,CIMDataType.getPredefinedType(CIMDataType.UINT8));
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("TotalCylinders") == 0)
           	{
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.UINT32);

				int cylinderValue = promiseDisk.GetCylinders(diskID, controllerID);

				Integer integerValue = new Integer(cylinderValue);
				CIMValue value = new CIMValue(integerValue, dataType);
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("TotalHeads") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.UINT32);

				int headValue = promiseDisk.GetHeads(diskID, controllerID);

				Integer integerValue = new Integer(headValue);
				CIMValue value = new CIMValue(integerValue, dataType);
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("TotalSectors") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.UINT32);

				int sectorValue = promiseDisk.GetSectors(diskID, controllerID);

				Integer integerValue = new Integer(sectorValue);
				CIMValue value = new CIMValue(integerValue, dataType);
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("LogicalBlockAddress") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.UINT64);

				// Read as a long and sent as UINT64, the only 64-bit property here.
				long logicalBlockAddressValue = promiseDisk.GetLogicalBlockAddress(diskID, controllerID);

				Long integerValue = new Long(logicalBlockAddressValue);
				CIMValue value = new CIMValue(integerValue, dataType);
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("CreationClassName") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.STRING);

				// A fixed class name, not taken from the CIMClass being filled.
				String creationNameValue = "PromiseControlled_DiskDrive";

				CIMValue value = new CIMValue(creationNameValue, dataType);
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("SystemCreationClassName") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.STRING);

				String systemName = PromiseProviderConfigure.HOSTNAME;
				String creationNameValue = "PromiseControlled_DiskDrive";

				// Produces the host name, a dot, then the fixed class name.
				systemName += ("." + creationNameValue);

				CIMValue value = new CIMValue(systemName, dataType);
				property.setValue(value);
		    }


		    if (property.getName().compareToIgnoreCase("SystemName") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.STRING);

				String systemName = PromiseProviderConfigure.HOSTNAME;

				CIMValue value = new CIMValue(systemName, dataType);
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("Name") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.STRING);

				String diskName = promiseDisk.raGetDiskName(diskID, (char)(controllerID));

				CIMValue value = new CIMValue(diskName, dataType);
				property.setValue(value);

				if(diskName.startsWith("No"))
				{
				    // Prints to standard output whenever the native disk name begins with "No".
				    System.out.println(" DiskName : " + diskName + " DiskID : "+ diskID);
				}
		    }

		    if (property.getName().compareToIgnoreCase("TimingMode") == 0)
		    {
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.STRING);

				String modeValue = promiseDisk.GetDiskTiming(diskID, controllerID);

				CIMValue value = new CIMValue(modeValue, dataType);
				property.setValue(value);
		    }

		    if (property.getName().compareToIgnoreCase("DiskSize") == 0)
			{
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.UINT32);

				// Sent as UINT32 in whatever unit the native call uses.
				int diskSize = promiseDisk.raGetDiskSize(diskID, (char)(controllerID));

				CIMValue value = new CIMValue(new Integer(diskSize),dataType);

				property.setValue(value);
			}

			if (property.getName().compareToIgnoreCase("DiskSerialNumber") == 0)
			{
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.STRING);


				String diskSerialNo = promiseDisk.raGetDiskSN(diskID, (char)(controllerID));


				CIMValue value = new CIMValue(diskSerialNo, dataType);
				property.setValue(value);
			}

			if (property.getName().compareToIgnoreCase("DiskFirmwareVersion") == 0)
			{
				CIMDataType dataType;
				dataType = new CIMDataType(CIMDataType.STRING);

				String diskFWVersion = promiseDisk.raGetDiskFMVer(diskID, (char)(controllerID));

				CIMValue value = new CIMValue(diskFWVersion, dataType);
				property.setValue(value);
			}

			if (property.getName().compareToIgnoreCase("NoOfRetry") == 0)
			{
			    // The -1 is overwritten by the native call at once.
			    int noOfRetry = -1;
				noOfRetry = promiseDisk.raGetNumberOfRetry(diskID,(char) controllerID);

				// The value is declared UINT8 while being held in an Integer.
				CIMValue value = new CIMValue( new Integer( noOfRetry ), CIMDataType.getPredefinedType(CIMDataType.UINT8));
				property.setValue(value);
			}

			if (property.getName().compareToIgnoreCase("DISK_IO_STATISTICS") == 0)
			{
			    Vector statisticValues = null;
			    // A null result from the native call becomes an empty UINT32 array rather than a
			    // null value.
			    int[] statistics = promiseDisk.raGetDisk_IO_Statastics( diskID, (char)controllerID);
			    if( statistics != null )
			    {
			        statisticValues = new Vector( statistics.length );
			        for( int j = 0 ; j < statistics.length ; j++ )
			        {
			            statisticValues.addElement( new Integer(statistics[j] ) );
			        }
			    }
			    else
			    {
			        statisticValues = new Vector( 0 );
			    }

				CIMValue value = new CIMValue( statisticValues, CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
				property.setValue(value);
			}

        } // end for all property values of one class

        return propertyValues;
}


	// Native RAID API library
    private native void raInitialize();
    private native void raTerminate();
}
