/*
 * Exposes hardware RAID controllers as CIM instances and runs management operations on them by
 * calling a native library through a wrapper object. The static initializer loads the native
 * library, initialize() starts it and the event manager's thread, and cleanup() shuts the library
 * down. Instance reads go through SetPropertyValues, which fills each class property by name from
 * native getters for one controller number. invokeMethod first authorizes the caller against the
 * operation name, then reads the DeviceID key and dispatches by name to a native setter, returning
 * its integer status as a SINT32 value. Arrays, disks and enclosures are exposed with
 * controller-wide IDs equal to controllerID*16 plus the controller-local ID, and incoming IDs are
 * split back the same way.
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
import org.ralraria.wbem.cim.UnsignedInt8;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.MethodProvider;

/**
 * a provider for managing UltraTrakRaidController class
 */

public class UltraTrakRaidControllerProvider extends ExtensionProviderController
        implements MethodProvider {

    static {
        // Runs once when the class is loaded; if the native library cannot be found the JVM throws
        // UnsatisfiedLinkError and the provider class cannot be used at all, so every native
        // method below depends on this line.
        System.loadLibrary("UltraTrakJNI");
    }

    //Operation names
    public static final String OPERATION_CREATEARRAY_NAME                = "CreateArray"; 
    public static final String OPERATION_DELETEARRAY_NAME                = "DeleteArray";
    public static final String OPERATION_SETREBUILDPRIORITY_NAME         = "SetRebuildPriority";
    public static final String OPERATION_SETAUTOFLUSHFREQ_NAME           = "SetAutoFlushFreq";
    public static final String OPERATION_SETSMARTCHECKENABLE_NAME        = "SetSmartCheckEnable";
    public static final String OPERATION_SETHARDDISKWRITECACHE_NAME      = "SetHardDiskWriteCache";
    public static final String OPERATION_SETCACHEWRITEBACKPOLICY_NAME    = "SetCacheWriteBackPolicy";
    public static final String OPERATION_REBOOT_NAME                     = "Reboot";    
    public static final String OPERATION_SETBUZZCTRLSTATUS_NAME          = "SetBuzzCtrlStatus";
    public static final String OPERATION_SETGBBOUNDARYENABLED_NAME       = "SetGBBoundaryEnabled";
    public static final String OPERATION_SETCREATEARRAYINITIALIZEENABLED_NAME = "SetCreateArrayInitializeEnabled";
    public static final String OPERATION_SETCREATEARRAYOPTION_NAME       = "SetCreateArrayOption";
    public static final String OPERATION_SETCONTROLLER_NAME              = "SetControllerName";
    public static final String OPERATION_SETJBODAWARE_NAME               = "SetJBODAware";
    public static final String OPERATION_SETSCSITID_NAME                 = "SetSCSITIDs";
    public static final String OPERATION_SETIPADDRORMASK_NAME			= "SetIPAddrOrMask";
    public static final String OPERATION_SETSCSILUNFORSAFTE_NAME         = "SetSCSILUNforSAFTE";
    public static final String OPERATION_CREATEARRAYEX_NAME                = "CreateArrayEx";
    
    /**
     * Status value that native calls return on success; CreateArray, CreateArrayEx and DeleteArray
     * compare the native result against it to decide whether to log or to remove the scheduled
     * entry.
     */
    public static final int reSOK               = 0;
    /**
     * Status returned to the client as a SINT32 when AuthenticateUser refuses the call; no native
     * call is made in that case.
     */
    public static final int reNotAuthenticated  = 99;
	/**
	 * the event manager object;
	 */
	private UltraTrak_Event_Manager manager=null;
    /**
     * It required implementations
     * 
     */
    public void cleanup() throws CIMException {
    	// Shuts down the native library that initialize() started with raInitialize; the event
    	// manager thread started there is not touched here.
    	raTerminate();
    }

    /**
     * It required implementations
     * 
     * @param cop
     *            the reference to CIM class
     */
    public void deleteInstance(CIMObjectPath cop) throws CIMException {
    }

    /**
     * It required implementations
     * 
     * @param op
     *            the reference to CIM class
     * @param queryStatement
     *            the query statement
     * @param ql
     *            the id of statement language to use
     * @param cimClass
     *            the reference to CIM class
     */
    public Vector execQuery(CIMObjectPath op, String queryStatement, int ql,
            CIMClass cimClass) throws CIMException {
        // Queries are not answered by this provider; callers receive null rather than an empty
        // vector.
        return null;
    }

    /**
     * initializing the DLL
     * 
     * @param ch
     *            the cimomhanlder
     */
    public void initialize(CIMOMHandle ch) throws CIMException {
        // initialize dll
    	raInitialize();
		// raInitialize must run before this so the native library is ready when the event manager
		// thread starts polling; the manager object is obtained from a shared accessor rather than
		// built here.
		manager=UltraTrak_Event_Manager.getArrayEventManager();
		// Starts the event manager's background thread; cleanup() does not stop it, so its
		// lifetime is left to the manager itself.
		manager.StartThread();
    }
    
    /**
     * It required implementations
     * 
     * @param cop
     *            the reference to CIM class
     * @param cimInstance
     *            the instance to create
     */
    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance)
            throws CIMException {
        // Instances cannot be created through this provider; the caller receives null.
        return null;
    }

    /**
     * It required implementations
     * 
     * @param cop
     *            the reference to CIM class
     * @param cimInstance
     *            the instance to set
     */
    public void setInstance(CIMObjectPath cop, CIMInstance cimInstance)
            throws CIMException {
    }

    /**
     * It required implementations
     * 
     * @param cop
     *            the reference to CIM class
     * @param cimClass
     *            the reference to CIM class
     * @param lo
     *            the component value
     * @return CIMInstance
     */
    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass,
            boolean lo) throws CIMException {
        CIMValue value = null;

        // Starts from a fresh instance of the requested class so every property not matched in
        // SetPropertyValues keeps the class default.
        CIMInstance ultraTrakControllerInstance = cimClass.newInstance();

        Vector keyValues = cop.getKeys();

        // Scans the object path keys for the controller number; if no deviceId key is present the
        // loop ends without filling anything and the blank class instance is returned.
        for (int i = 0; i < keyValues.size(); i++) {
            CIMProperty propertyValue = (CIMProperty) keyValues.elementAt(i);
            // Key names are matched case-insensitively, so "DeviceID" and "deviceId" both select
            // this key.
            if (propertyValue.getName().compareToIgnoreCase("deviceId") != 0)
                continue;

            value = propertyValue.getValue();
            // The key value is expected to hold a String; any other type makes this cast throw
            // ClassCastException, and non-numeric text makes parseInt throw NumberFormatException.
            String stringIntegerValue = (String) value.getValue();
            int requestedControllerID = Integer.parseInt(stringIntegerValue);
            // Rejects negative IDs and IDs at or above the current adapter count with
            // CIM_ERR_INVALID_PARAMETER before any native getter is called with that number.
            if (!isValidControllerID(requestedControllerID)) {
                throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER);
            }
            Vector instanceProperties = ultraTrakControllerInstance.getProperties();
            // SetPropertyValues mutates and returns the same property vector, which is then
            // written back to the instance.
            instanceProperties = SetPropertyValues(instanceProperties,
                    requestedControllerID);
            ultraTrakControllerInstance.setProperties(instanceProperties);
            // Only the first deviceId key is used; any later keys are ignored.
            break;
        }
        return ultraTrakControllerInstance;
    }

    /**
     * It required implementations
     * 
     * @param cop
     *            the reference to CIM class
     * @param deep
     *            the deep param
     * @param cimClass
     *            the reference to CIM class
     * @param lo
     *            the component value
     * @return Vector
     */
    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass,
            boolean lo) throws CIMException {
        // Sets a shared status flag for the whole enumeration; the finally block clears it even if
        // a native call or instance creation throws.
        SuspendThread.setStatus(true);
        try {
        
        UltraTrakRaidController ultraTrakController = new UltraTrakRaidController();
        
        // Controllers are numbered 0 to count-1, which matches the range isValidControllerID
        // accepts; a count of zero yields an empty vector.
        int raidControllerTotal = ultraTrakController.raGetNumberOfAdapters();

        Vector enumRaidControllerClasses = new Vector(raidControllerTotal);

        // Each loop index is used directly as the controller number, so instance DeviceID values
        // are 0, 1, 2 and so on in adapter order.
        for (int i = 0; i < raidControllerTotal; i++) {
            CIMInstance RaidControllerInstance = cimClass.newInstance();
            Vector classProperties = SetPropertyValues(RaidControllerInstance.getProperties(), i);
            RaidControllerInstance.setProperties(classProperties);

            enumRaidControllerClasses.addElement(RaidControllerInstance);
        }
        return enumRaidControllerClasses;
        } finally {
        // Clearing the flag here guarantees it is reset on both the normal return and any
        // exception path.
        SuspendThread.setStatus(false);
        }
    }

    /**
     * It required implementations
     * 
     * @param cop
     *            the reference to CIM class
     * @param deep
     *            the deep param
     * @param cimClass
     *            the reference to CIM class
     * @return Vector
     */
    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass)
            throws CIMException {
        // The three-argument variant is not served; callers get null and must use the
        // four-argument enumInstances to obtain instances.
        return null;
    }

    /**
     * obtaining a single UltraTrakController instance data   
     * 
	 * @param PropertyValues
     *            Vector to store instance values
	 * @param controllerID
     *            the controllerID parameter
     * @return Vector
     */
    private Vector SetPropertyValues(Vector PropertyValues, int controllerID) {
        CIMDataType type;
        CIMValue value;

        // One wrapper is shared by all properties of this controller; each matched property
        // triggers its own native call, so the cost grows with the number of matched properties.
        UltraTrakRaidController ultraTrakRaidController = new UltraTrakRaidController();

        // Walks every property of the class; each branch below matches one name
        // case-insensitively, stores a value and continues, and a property that matches no branch
        // keeps whatever value it already had.
        for (int i = 0; i < PropertyValues.size(); i++) {
            CIMProperty property = (CIMProperty) PropertyValues.elementAt(i);
            type = property.getType();

            // DeviceID is not read from hardware; it is set to the controller number passed in, as
            // a UINT32.
            if (property.getName().compareToIgnoreCase("DeviceID") == 0) {
                type = new CIMDataType(CIMDataType.UINT32);
                Integer IDNumber = new Integer(controllerID);
                value = new CIMValue(IDNumber, type);
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("ControllerName") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                // The native getters take the controller number as a char, so the int is narrowed
                // to 16 bits; numbers from isValidControllerID are small non-negative values that
                // survive the cast unchanged.
                String controllerName = ultraTrakRaidController.raGetControllerName((char)controllerID);
                value = new CIMValue(controllerName, type);
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("memoryType") == 0) {
                String memoryType = "SDRAM";
                type = new CIMDataType(CIMDataType.STRING);
                // The native result replaces the initial text, so the property holds whatever
                // string the library reports.
                memoryType = ultraTrakRaidController.raGetMemoryType((char)controllerID);
                value = new CIMValue(memoryType, type);
                property.setValue(value);
                continue;
            }  
            
            if (property.getName().compareToIgnoreCase("MemorySize") == 0) {
                type = new CIMDataType(CIMDataType.UINT64);
                // The memory size is carried as a Java long and stored as UINT64.
                long memorySizeValue = ultraTrakRaidController.raGetMemorySize((char)controllerID);
                Long MemValue = new Long(memorySizeValue);
                value = new CIMValue(MemValue, type);
                property.setValue(value);
                continue;
            }              
            
            if (property.getName().compareToIgnoreCase("CreationClassName") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                // Fixed class-name text; the same literal is reused when building
                // SystemCreationClassName below, so both must change together.
                String creationNameValue = "Promise_UltraTrakController";
                value = new CIMValue(creationNameValue, type);
                property.setValue(value);
                continue;
            }			

            if (property.getName().compareToIgnoreCase("SystemCreationClassName") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                String systemName = PromiseProviderConfigure.HOSTNAME;
                String creationNameValue = "Promise_UltraTrakController";
                // Produces the configured host name, a dot, then the class-name text;
                // String.valueOf turns a null host name into the text "null" instead of throwing.
                systemName = String.valueOf(systemName).concat(".".concat(creationNameValue));
                value = new CIMValue(systemName, type);
                property.setValue(value);
                continue;
            }          

            if (property.getName().compareToIgnoreCase("SystemName") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                // Taken from the provider configuration, not from the controller, so every
                // controller instance reports the same SystemName.
                String systemName = PromiseProviderConfigure.HOSTNAME;
                value = new CIMValue(systemName, type);
                property.setValue(value);
                continue;
            }      
            
            // This and the following eight branches follow one pattern for the IDE, RAID and SCSI
            // firmware: version and date come back as strings, memory size as an int stored as
            // UINT32.
            if (property.getName().compareToIgnoreCase("IDEFirmwareVersion") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                String firmwarebuf = ultraTrakRaidController.raGetIDEDriver((char)controllerID);
                value = new CIMValue(firmwarebuf, type);
                property.setValue(value);
                continue;
            }  
            
            if (property.getName().compareToIgnoreCase("IDEFirmwareDate") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                String firmwarebuf = ultraTrakRaidController.raGetIDEDriverDate((char)controllerID);
                value = new CIMValue(firmwarebuf, type);
                property.setValue(value);
                continue;
            }

            if (property.getName().compareToIgnoreCase("IDEFirmwareMemorySize") == 0) {
                type = new CIMDataType(CIMDataType.UINT32);
                int fmwrmemsize = ultraTrakRaidController.raGetIDEDriverMemorySize((char)controllerID);
                value = new CIMValue(new Integer(fmwrmemsize), type);
                property.setValue(value);
                continue;
            }          
            
            if (property.getName().compareToIgnoreCase("RaidFirmwareVersion") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                String firmwarebuf = ultraTrakRaidController.raGetRaidDriver((char)controllerID);
                value = new CIMValue(firmwarebuf, type);
                property.setValue(value);
                continue;
            }  
            
            if (property.getName().compareToIgnoreCase("RaidFirmwareDate") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                String firmwarebuf = ultraTrakRaidController.raGetRaidDriverDate((char)controllerID);
                value = new CIMValue(firmwarebuf, type);
                property.setValue(value);
                continue;
            }

            if (property.getName().compareToIgnoreCase("RaidFirmwareMemorySize") == 0) {
                type = new CIMDataType(CIMDataType.UINT32);
                int fmwrmemsize = ultraTrakRaidController.raGetRaidDriverMemorySize((char)controllerID);
                value = new CIMValue(new Integer(fmwrmemsize), type);
                property.setValue(value);
                continue;
            }              
            
            if (property.getName().compareToIgnoreCase("SCSIFirmwareVersion") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                String firmwarebuf = ultraTrakRaidController.raGetSCSIDriver((char)controllerID);
                value = new CIMValue(firmwarebuf, type);
                property.setValue(value);
                continue;
            }  
            
            if (property.getName().compareToIgnoreCase("SCSIFirmwareDate") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                String firmwarebuf = ultraTrakRaidController.raGetSCSIDriverDate((char)controllerID);
                value = new CIMValue(firmwarebuf, type);
                property.setValue(value);
                continue;
            }

            if (property.getName().compareToIgnoreCase("SCSIFirmwareMemorySize") == 0) {
                type = new CIMDataType(CIMDataType.UINT32);
                int fmwrmemsize = ultraTrakRaidController.raGetSCSIDriverMemorySize((char)controllerID);
                value = new CIMValue(new Integer(fmwrmemsize), type);
                property.setValue(value);
                continue;
            }          

            if (property.getName().compareToIgnoreCase("HardwareVersion") == 0) {
                type = new CIMDataType(CIMDataType.UINT8);
                // The native hardware type is narrowed to short and wrapped as an unsigned 8-bit
                // CIM value.
                short hardwareVersion = (short)ultraTrakRaidController.raGetHardwareType((char)controllerID);            
                value = new CIMValue(new UnsignedInt8(hardwareVersion), type);
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("MaxNumberControlled") == 0) {
                type = new CIMDataType(CIMDataType.UINT32);
               
                // The native per-adapter channel count is reported as MaxNumberControlled.
                int channelTotal = ultraTrakRaidController.raGetChannelsPerAdapter((char)controllerID);            
                value = new CIMValue(new Integer(channelTotal), type);
                property.setValue(value);
                continue;
            }
            if (property.getName().compareToIgnoreCase("arrayId") == 0) {

                Vector arraysInController=null;
                // Native returns controller-local array IDs, or null, which is turned into an
                // empty UINT32 array rather than leaving the property unset.
                int arrayId[] = ultraTrakRaidController.raGetTotalArraysWrap(controllerID);
                if (arrayId != null) {
                    arraysInController = new Vector(arrayId.length);
                    for (int j = 0; j < arrayId.length; j++) {
                        // Builds the controller-wide ID: for controller 2 and local array 3 the
                        // value is 2*16+3 = 35; DeleteArray splits it back with /16 and %16.
                        int arrayControllerInt=controllerID*16+arrayId[j];
                        arraysInController.addElement(new Integer(arrayControllerInt));
                    }
                } else
                    arraysInController = new Vector(0);
                
                
                value = new CIMValue(arraysInController,
                        CIMDataType
                                .getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            }

            if (property.getName().compareToIgnoreCase("diskId") == 0) {
                Vector disksInController=null;
                // Disk IDs use the same controller*16+local scheme as arrays, so the IDs received
                // by CreateArray can be reduced with %16.
                int diskId[] = ultraTrakRaidController.raGetTotalDisksWrap(controllerID);

                if (diskId != null) {
                    disksInController = new Vector(diskId.length);
                    for (int j = 0; j < diskId.length; j++) {
                    	int diskControllerInt=controllerID*16+diskId[j];
                        disksInController.addElement(new Integer(diskControllerInt));
                    }
                } else
                    disksInController = new Vector(0);
                
                value = new CIMValue(disksInController,
                        CIMDataType
                                .getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("enclosureId") == 0) {
            	Vector enclosureInController=null;
                // Enclosure IDs are also made controller-wide with the controller*16+local
                // formula, and a null native result becomes an empty array.
                int enclosureId[] = ultraTrakRaidController.raGetTotalEnclosuresWrap(controllerID);
                if (enclosureId != null) {
                    enclosureInController = new Vector(enclosureId.length);
                    for (int j = 0; j < enclosureId.length; j++) {
                    	int enclosureControllerInt=controllerID*16+enclosureId[j];
                        enclosureInController.addElement(new Integer(enclosureControllerInt));
                    }
                } else
                    enclosureInController = new Vector(0);

                value = new CIMValue(enclosureInController,
                        CIMDataType
                                .getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("rebuildPriority") == 0) {
                // This and the following boolean branches wrap each native getter result with
                // Boolean.valueOf and store it as a CIM BOOLEAN.
                value = new CIMValue(Boolean.valueOf(
                        ultraTrakRaidController.raGetRebuildPriority((char)controllerID)), 
                        CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("autoFlushFreq") == 0) {
                // The native flush frequency is a byte stored as UINT8.
                value = new CIMValue(Byte.valueOf(
                		ultraTrakRaidController.raGetAutoFlushFreq((char)controllerID)), 
                        CIMDataType.getPredefinedType(CIMDataType.UINT8));
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("smartCheckEnable") == 0) {
                value = new CIMValue(Boolean.valueOf(
                        ultraTrakRaidController.raGetSmartCheckEnable((char)controllerID)), 
                        CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("hardDiskWriteCache") == 0) {
                value = new CIMValue(Boolean.valueOf(
                        ultraTrakRaidController.raGetHardDiskWriteCache((char)controllerID)), 
                        CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
                property.setValue(value);
                continue;
            }
            
           if (property.getName().compareToIgnoreCase("cacheWriteBackPolicy") == 0) {
                value = new CIMValue(Boolean.valueOf(
                        ultraTrakRaidController.raGetCacheWriteBackPolicy((char)controllerID)), 
                        CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
                property.setValue(value);
                continue;
            }
           
            if (property.getName().compareToIgnoreCase("BuzzCtrlStatus") == 0) {
                value = new CIMValue(Boolean.valueOf(
                        ultraTrakRaidController.raGetBuzzCtrlStatus((char)controllerID)), 
                        CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
                property.setValue(value);
                continue;
            }                 
            
            if (property.getName().compareToIgnoreCase("GBBoundaryEnabled") == 0) {
                value = new CIMValue(Boolean.valueOf(
                        ultraTrakRaidController.raGetGBBoundaryEnabled((char)controllerID)), 
                        CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
                property.setValue(value);
                continue;
            }                 
            
            if (property.getName().compareToIgnoreCase("CreateArrayInitializeEnabled") == 0) {
                value = new CIMValue(Boolean.valueOf(
                        ultraTrakRaidController.raGetCreateArrayInitializeEnabled((char)controllerID)),
                        CIMDataType.getPredefinedType(CIMDataType.BOOLEAN));
                property.setValue(value);
                continue;
            }                 
            
            if (property.getName().compareToIgnoreCase("controllerSerialNumber") == 0) {
                String serialNumber = "";
                type = new CIMDataType(CIMDataType.STRING);
                // The native serial-number string replaces the empty initial value.
                serialNumber = ultraTrakRaidController.raGetControllerSerialNumber((char)controllerID);
                value = new CIMValue(serialNumber, type);
                property.setValue(value);
                continue;
            }                 
            
            if (property.getName().compareToIgnoreCase("productName") == 0) {
                type = new CIMDataType(CIMDataType.STRING);
                // Unlike the other getters, the product name call takes the controller number as
                // an int, not a char.
                String productName = ultraTrakRaidController.getProductName(controllerID);
                value = new CIMValue(productName, type);
                property.setValue(value);
                continue;
            }      
            
            if (property.getName().compareToIgnoreCase("JBODAware") == 0) {
                int anyNumber=0;
                type = new CIMDataType(CIMDataType.BOOLEAN);
                // The JBOD awareness flag is read through the channel hot-swap policy with a fixed
                // first argument of 0.
                boolean policy = ultraTrakRaidController.raGetChannelHotSwapPolicy(anyNumber,(char)controllerID);
                value = new CIMValue(new Boolean(policy), type);
                property.setValue(value);
                continue;
            }      
            
            if (property.getName().compareToIgnoreCase("SCH0_TID") == 0) {
            	char SCSIChannel=0;
                type = new CIMDataType(CIMDataType.UINT32_ARRAY);
                // Reads target IDs for SCSI channel 0 and stores the raw int array as UINT32_ARRAY
                // without converting it to a Vector, unlike most array properties here.
                int[] ScsiTID=ultraTrakRaidController.raGetSCSITIDforSCSIChannel(SCSIChannel,(char)controllerID);
                value = new CIMValue(ScsiTID, type);
                property.setValue(value);
                continue;
            }  
            
            if (property.getName().compareToIgnoreCase("SCH1_TID") == 0) {
            	char SCSIChannel=1;
                type = new CIMDataType(CIMDataType.UINT32_ARRAY);
                int[] ScsiTID=ultraTrakRaidController.raGetSCSITIDforSCSIChannel(SCSIChannel,(char)controllerID);
                value = new CIMValue(ScsiTID, type);
                property.setValue(value);
                continue;
            }

            if (property.getName().compareToIgnoreCase("SCH0_TIDs") == 0) {
            	int SCSIChannel=0;
                Vector SCH0_TIDs = null;
                // Free target IDs on channel 0; the int channel variable is cast to char for the
                // native call, and a null result becomes an empty array.
                int[] SCSITIDs = ultraTrakRaidController.raEnumerateFreeSCSITargetIDs((char)SCSIChannel,(char)controllerID);
                
                if (SCSITIDs != null) {
                	SCH0_TIDs = new Vector(SCSITIDs.length);
                    for (int j = 0; j < SCSITIDs.length; j++)
                    	SCH0_TIDs.addElement(new Integer(SCSITIDs[j]));
                } else
                	SCH0_TIDs = new Vector(0);
                
                value = new CIMValue(SCH0_TIDs,
                        CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            } 
            
            if (property.getName().compareToIgnoreCase("SCH1_TIDs") == 0) {
            	char SCSIChannel=1;
                Vector SCH1_TIDs = null;
                // Same as the channel 0 branch but for channel 1.
                int[] SCSITIDs = ultraTrakRaidController.raEnumerateFreeSCSITargetIDs(SCSIChannel,(char)controllerID);
                
                if (SCSITIDs != null) {
                	SCH1_TIDs = new Vector(SCSITIDs.length);
                    for (int j = 0; j < SCSITIDs.length; j++)
                    	SCH1_TIDs.addElement(new Integer(SCSITIDs[j]));
                } else
                	SCH1_TIDs = new Vector(0);
                
                value = new CIMValue(SCH1_TIDs,
                        CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            } 
            
            if (property.getName().compareToIgnoreCase("SCH0_TIDs_LUNs") == 0) {
            	char SCSIChannel=0;
                Vector SCH0_TIDs_LUNs = null;
                // Free LUNs for channel 0 are copied element by element into the result vector,
                // with null turned into an empty array.
                int[] SCSI_TIDs_LUNs = ultraTrakRaidController.raEnumerateFreeSCSILUNs(SCSIChannel,(char)controllerID);
                
                if (SCSI_TIDs_LUNs != null) {
                	SCH0_TIDs_LUNs = new Vector(SCSI_TIDs_LUNs.length);
                    for (int j = 0; j < SCSI_TIDs_LUNs.length; j++)
                    	SCH0_TIDs_LUNs.addElement(new Integer(SCSI_TIDs_LUNs[j]));
                } else
                	SCH0_TIDs_LUNs = new Vector(0);
                
                value = new CIMValue(SCH0_TIDs_LUNs,
                        CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            } 
            
            if (property.getName().compareToIgnoreCase("SCH1_TIDs_LUNs") == 0) {
            	char SCSIChannel=1;
                Vector SCH1_TIDs_LUNs = null;
                // Same as the channel 0 LUN branch but for channel 1.
                int[] SCSI_TIDs_LUNs = ultraTrakRaidController.raEnumerateFreeSCSILUNs(SCSIChannel,(char)controllerID);
                
                if (SCSI_TIDs_LUNs != null) {
                	SCH1_TIDs_LUNs = new Vector(SCSI_TIDs_LUNs.length);
                    for (int j = 0; j < SCSI_TIDs_LUNs.length; j++)
                    	SCH1_TIDs_LUNs.addElement(new Integer(SCSI_TIDs_LUNs[j]));
                } else
                	SCH1_TIDs_LUNs = new Vector(0);
                
                value = new CIMValue(SCH1_TIDs_LUNs,
                        CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            } 

            if (property.getName().compareToIgnoreCase("LUN_TID_CH_SAFTE") == 0) {
            	Vector LUN_TID_CHs=null;
            	int SAFTE_ID=0xFF;
            	UltraTrak_Array ultraTrakArray=new UltraTrak_Array();
            	// Uses an array wrapper rather than the controller wrapper, passing the fixed ID
            	// 0xFF together with the controller number.
            	int[] LUN_TID_CH=ultraTrakArray.raGetSCSILUNforArray(SAFTE_ID,(char)controllerID);
                if (LUN_TID_CH != null) {
                	LUN_TID_CHs = new Vector(LUN_TID_CH.length);
                    for (int j = 0; j < LUN_TID_CH.length; j++)
                    	LUN_TID_CHs.addElement(new Integer(LUN_TID_CH[j]));
                } else
                	LUN_TID_CHs = new Vector(0);
                
                value = new CIMValue(LUN_TID_CHs,CIMDataType.getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            } 
            
           if (property.getName().compareToIgnoreCase("dedicatedSpareDisks") == 0) {
                Vector spareDisks=null;
                // Spare disk IDs are copied unchanged, without the controller*16 offset applied to
                // the arrayId and diskId lists.
                int[] dedicatedSpareDisks = ultraTrakRaidController.raEnumerateDedicatedSpareDisks((char)controllerID);
                if (dedicatedSpareDisks != null) {
                	spareDisks = new Vector(dedicatedSpareDisks.length);
                    for (int j = 0; j < dedicatedSpareDisks.length; j++)
                    	spareDisks.addElement(new Integer(dedicatedSpareDisks[j]));
                } else
                	spareDisks = new Vector(0);
                
                 value = new CIMValue(spareDisks, CIMDataType
                        .getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            }
           
            if (property.getName().compareToIgnoreCase("IPAddrOrMask") == 0) {
                Vector addrOrMaskValues=null;
                // Address or mask values are copied as returned by the native getter into a UINT32
                // array.
                int[] addrOrMask = ultraTrakRaidController.raGetIPAddrOrMask((char)controllerID);
                if (addrOrMask != null) {
                	addrOrMaskValues = new Vector(addrOrMask.length);
                    for (int j = 0; j < addrOrMask.length; j++)
                    	addrOrMaskValues.addElement(new Integer(addrOrMask[j]));
                } else
                	addrOrMaskValues = new Vector(0);
                
                 value = new CIMValue(addrOrMaskValues, CIMDataType
                        .getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            } 
            
            if (property.getName().compareToIgnoreCase("SCSI_IO_STATISTICS_SCH0") == 0) {
            	int SCSIChannel=0;
                Vector statisticValues=null;
                // I/O statistics for SCSI channel 0 are copied into a UINT32 array; the channel 1
                // branch below does the same with channel 1.
                int[] statistics = ultraTrakRaidController.raGetSCSI_IO_Statastics(SCSIChannel,(char)controllerID);

                if (statistics != null) {
                	statisticValues = new Vector(statistics.length);
                    for (int j = 0; j < statistics.length; j++)
                    	statisticValues.addElement(new Integer(statistics[j]));
                } else
                	statisticValues = new Vector(0);
                
                 value = new CIMValue(statisticValues, CIMDataType
                        .getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("SCSI_IO_STATISTICS_SCH1") == 0) {
            	int SCSIChannel=1;
                Vector statisticValues=null;
                int[] statistics = ultraTrakRaidController.raGetSCSI_IO_Statastics(SCSIChannel,(char)controllerID);

                if (statistics != null) {
                	statisticValues = new Vector(statistics.length);
                    for (int j = 0; j < statistics.length; j++)
                    	statisticValues.addElement(new Integer(statistics[j]));
                } else
                	statisticValues = new Vector(0);
                
                 value = new CIMValue(statisticValues, CIMDataType
                        .getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            }
            
            if (property.getName().compareToIgnoreCase("arraySparediskMapping") == 0) {
                Vector mappingValues=null;
                // Each native entry packs a local array ID in the high 16 bits and a local disk ID
                // in the low 16 bits; both halves are made controller-wide before storing.
                int[] mappings = ultraTrakRaidController.raGetArrayDiskSpareMapping((char)controllerID);
                if (mappings != null) {
                	mappingValues = new Vector(mappings.length);
                    for (int j = 0; j < mappings.length; j++){
                    	// Worked example for controller 1: raw 0x00020003 gives disk 3 and array
                    	// 2, which become 19 and 18, so the stored value is (18<<16)|19 =
                    	// 0x00120013.
                    	int realDiskID=mappings[j]&0xffff;
                    	int realArrayID=mappings[j]>>16;
                    	// Prints the raw entry and, two lines down, the remapped entry in base 2
                    	// to standard output for each mapping.
                    	System.out.println(Integer.toString(mappings[j],2));
                    	// remap array id (high half) and disk id (low half) to controller-wide ids
                    	mappings[j]=((realArrayID+(controllerID)*16)<<16)|(realDiskID+(controllerID)*16);
                    	System.out.println(Integer.toString(mappings[j],2));
                    	
                    	mappingValues.addElement(new Integer(mappings[j]));
                    }
                } else
                	mappingValues = new Vector(0);
                
                 value = new CIMValue(mappingValues, CIMDataType
                        .getPredefinedType(CIMDataType.UINT32_ARRAY));
                property.setValue(value);
                continue;
            }
        }

        // The same vector object that was passed in is returned, with matched properties updated
        // in place.
        return PropertyValues;
    }

    /**
     * invoking a class method 
     * 
     * @param cop
     *            the reference to CIM class
     * @param name
     *            the name of method
     * @param in
     *            parameters for tasks
     * @param out
     *            parameters for value
     * @return CIMValue
     */
    public CIMValue invokeMethod(CIMObjectPath cop, String name, Vector in,
            Vector out) throws CIMException {
    	// One wrapper serves whichever operation is dispatched below.
    	UltraTrakRaidController ultraTrakRaidController=new UltraTrakRaidController();

        boolean returnBoolValue = false;
        int ireturnValue = 0;
        CIMValue value = null;
        CIMValue returnCIMValue = null;
        Vector keyValues = new Vector();
        keyValues = cop.getKeys();
        // Authorization is checked before anything else, using credentials taken from the input
        // parameters.
        boolean returnVal=AuthenticateUser(in, name);
        if(!returnVal){
        	// A refused call returns 99 as SINT32 and does not read the object path keys or reach
        	// any native code.
        	ireturnValue = reNotAuthenticated; 
        	
            CIMDataType type = new CIMDataType(CIMDataType.SINT32);
            returnCIMValue = new CIMValue(new Integer(ireturnValue), type);        
            
            return returnCIMValue;
        }

		String arrayName = null;
		int raidMode = 0;
		int[] diskID = null;
		int stripeSize = 0;
		boolean gbBoundaryEnabled=true;
		boolean initializeEnabled=true;
		int controllerID=0;
		int createArrayOption=0;
        // Only the DeviceID key drives dispatch; if it is absent, no operation runs and null is
        // returned.
        for (int i = 0; i < keyValues.size(); i++) {
    
                    
            CIMProperty propertyValue = (CIMProperty) keyValues.elementAt(i);
                      
            
            if (propertyValue.getName().compareToIgnoreCase("DeviceID") == 0) {
                // Get value of property
                value = propertyValue.getValue();
                
                String stringIntegerValue = (String) value.getValue();
                // Parses the key through CIMValue.toString, so the value's text must be a plain
                // decimal integer or parseInt throws NumberFormatException.
                controllerID=Integer.parseInt(value.toString());
                // Out-of-range controller numbers are rejected with CIM_ERR_INVALID_PARAMETER
                // before any setter runs.
                if (!isValidControllerID(controllerID)) {
                    throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER);
                }
                
                //////////////////////////////////////////////////////////////////
                // SetCreateArrayOption
                //////////////////////////////////////////////////////////////////
                if (name.compareToIgnoreCase("SetCreateArrayOption") == 0) {
    		            		
                	// Matches the same text as OPERATION_SETCREATEARRAYOPTION_NAME; the native
                	// setter runs once per "option" parameter, and the last call's status is
                	// returned.
                	for (int j = 0; j < in.size(); j++) {
                		CIMProperty propertyValues = (CIMProperty) in
                                .elementAt(j);
                		
                		if (propertyValues.getName().compareToIgnoreCase("option") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				int option = Integer.parseInt(cimValue.toString());
            				// The native option setter receives 0 as its first argument.
            				int anyNumber=0;
            				ireturnValue =ultraTrakRaidController.raSetCreateArrayOption(anyNumber,option,(char)controllerID);
            				
            				CIMDataType type = new CIMDataType(CIMDataType.SINT32);
            				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
            	
            			}
            		}
            	}
                
                //////////////////////////////////////////////////////////////////
                // CreateArray
                //////////////////////////////////////////////////////////////////
                if (name.compareToIgnoreCase(OPERATION_CREATEARRAY_NAME) == 0) {
    		            		
                	// Collects creation parameters in any order; if a name repeats, the last
                	// occurrence wins.
                	for (int j = 0; j < in.size(); j++) {
                		CIMProperty propertyValues = (CIMProperty) in
                                .elementAt(j);
                		
                		if (propertyValues.getName().compareToIgnoreCase("ArrayName") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
                            arrayName=cimValue.toString();
            			}
            			else if (propertyValues.getName().compareToIgnoreCase("RaidMode") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				// Byte.parseByte accepts only -128 to 127, so larger RAID mode text
            				// throws NumberFormatException.
            				raidMode = Byte.parseByte(cimValue.toString());
            			}
            			else if (propertyValues.getName().compareToIgnoreCase("DiskID") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				Vector integerVector = (Vector)cimValue.getValue();
                			
            				// Sized exactly to the incoming list; if DiskID is never supplied,
            				// diskID stays null and is passed that way to the native call.
            				diskID = new int[integerVector.size()];
                            for (int k = 0; k < integerVector.size(); k++) {
                            	String strValue=(integerVector.elementAt(k)).toString();
                            	
                            	// Incoming disk IDs are controller-wide, so %16 recovers the local
                            	// ID: 35 becomes 3; the controller part is dropped and the
                            	// DeviceID key decides the controller.
                            	String realId=(new Integer(Integer.parseInt(strValue)%16)).toString();
                            	diskID[k]=Integer.parseInt(realId);
                            }   
            			}
            			else if  (propertyValues.getName().compareToIgnoreCase("StripeSize") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
                            stripeSize=Integer.parseInt(cimValue.toString());
            			}  
            			
            			else if  (propertyValues.getName().compareToIgnoreCase("InitializeEnabled") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				initializeEnabled=Boolean.valueOf(cimValue.toString()).booleanValue();
            			}  
            			else if  (propertyValues.getName().compareToIgnoreCase("GBBoundaryEnabled") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				gbBoundaryEnabled=Boolean.valueOf(cimValue.toString()).booleanValue();
            			}
            		}

                	
            		// Missing ArrayName, RaidMode or StripeSize parameters reach the native call
            		// as null, 0 and 0 respectively.
            		ireturnValue =ultraTrakRaidController.raCreateArray(arrayName,raidMode,diskID,stripeSize,(char)controllerID);
            		// Non-zero native results are logged with their value; the client still
            		// receives the same status.
            		if(ireturnValue!=reSOK){
            			PromiseProviderLog.log("UltraAPI.raCreateArray returns ".concat(String.valueOf(ireturnValue)));
            		}
            		
            		CIMDataType type = new CIMDataType(CIMDataType.SINT32);
            		returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
            	
            	// Leaves the key loop, so no later key can trigger a second creation.
            	break;
            	}
                
                //////////////////////////////////////////////////////////////////
                // CreateArrayEx
                //////////////////////////////////////////////////////////////////
                if (name.compareToIgnoreCase(OPERATION_CREATEARRAYEX_NAME) == 0) {
    		            		
                	// Same parameter handling as CreateArray plus createArrayOption, which
                	// defaults to 0 when absent.
                	for (int j = 0; j < in.size(); j++) {
                		CIMProperty propertyValues = (CIMProperty) in
                                .elementAt(j);
                		
                		if (propertyValues.getName().compareToIgnoreCase("ArrayName") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
                            arrayName=cimValue.toString();
            			}else if (propertyValues.getName().compareToIgnoreCase("RaidMode") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				raidMode = Byte.parseByte(cimValue.toString());
            			}else if (propertyValues.getName().compareToIgnoreCase("DiskID") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				Vector integerVector = (Vector)cimValue.getValue();
                			
            				diskID = new int[integerVector.size()];
                            for (int k = 0; k < integerVector.size(); k++) {
                            	String strValue=(integerVector.elementAt(k)).toString();
                            	
                            	String realId=(new Integer(Integer.parseInt(strValue)%16)).toString();
                            	diskID[k]=Integer.parseInt(realId);
                            }   
            			}else if  (propertyValues.getName().compareToIgnoreCase("StripeSize") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
                            stripeSize=Integer.parseInt(cimValue.toString());
            			}else if  (propertyValues.getName().compareToIgnoreCase("createArrayOption") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
                            createArrayOption=Integer.parseInt(cimValue.toString());
            			}
                	
                	}
            		// The option is applied before the array is created; its status is overwritten
            		// by the next line, so only the creation result reaches the client.
            		ireturnValue =ultraTrakRaidController.raSetCreateArrayOption(0,createArrayOption,(char)controllerID);
            		
            		ireturnValue =ultraTrakRaidController.raCreateArray(arrayName,raidMode,diskID,stripeSize,(char)controllerID);
            		if(ireturnValue!=reSOK){
            			PromiseProviderLog.log("UltraAPI.raCreateArray returns ".concat(String.valueOf(ireturnValue)));
            		}
            		
            		CIMDataType type = new CIMDataType(CIMDataType.SINT32);
            		returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
            	
            	// Leaves the key loop after creation, like CreateArray.
            	break;
            	}
                
                //////////////////////////////////////////////////////////////////
                // DeleteArray
                //////////////////////////////////////////////////////////////////
                else if (name.compareToIgnoreCase(OPERATION_DELETEARRAY_NAME) == 0) {
                	// Starts the else-if chain that handles every remaining operation; this branch
                	// works from the ArrayID parameter rather than from the DeviceID key.
                	int arrayID=0;
                	UltraTrak_Array arrayObj;
                	for (int j = 0; j < in.size(); j++) {
                		CIMProperty propertyValues = (CIMProperty) in
                                .elementAt(j);
                		
                		if (propertyValues.getName().compareToIgnoreCase("ArrayID") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				
            				int arrayIDMapping=Integer.parseInt(cimValue.toString());
            				// The controller part of the ID must be a valid controller; negative
            				// IDs are rejected first so the division below cannot produce a
            				// misleading controller number.
            				if (arrayIDMapping < 0 || !isValidControllerID(arrayIDMapping/16)) {
            					throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER);
            				}
            				// Splits the controller-wide ID: 35 gives local array 3 on controller
            				// 2, and controllerID is overwritten with that controller.
            				arrayID=arrayIDMapping%16;
            				controllerID=arrayIDMapping/16;
            				arrayObj=new UltraTrak_Array();
            				// an array busy with a background activity is not deleted
            				if (arrayObj.CheckLongTurnOperation(arrayID,controllerID))
            					ireturnValue = 101;
            				else
            				ireturnValue =ultraTrakRaidController.raDeleteArray(arrayID,(char)controllerID);	                		
            				if(ireturnValue==reSOK){
            					// After a successful delete, removes the scheduled-synchronization
            					// entry stored under the controller-wide ID text, with 1 as its
            					// first argument.
            					PromiseScheduledSynchronize.RemoveSchema(1, String.valueOf(arrayIDMapping));
            				}
            			}
            		}
            		
            		// If no ArrayID parameter was given, ireturnValue keeps its initial 0, equal
            		// to reSOK.
            		CIMDataType type = new CIMDataType(CIMDataType.SINT32);
            		returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
            	
            	
                	} 
                else if (name.compareToIgnoreCase(OPERATION_SETREBUILDPRIORITY_NAME) == 0) {
                	    		            		
                	// Each boolean setter below follows one pattern: find the "enabled" parameter,
                	// call the native setter, and return its status; if the parameter is missing,
                	// null is returned.
                	for (int j = 0; j < in.size(); j++) {
                		CIMProperty propertyValues = (CIMProperty) in
                                .elementAt(j);
                		
                		if (propertyValues.getName().compareToIgnoreCase("enabled") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				// Boolean.valueOf yields true only for the text "true" in any case;
            				// anything else, including null text, gives false.
            				boolean enabled=Boolean.valueOf(cimValue.toString()).booleanValue();
            				ireturnValue =ultraTrakRaidController.raSetRebuildPriority(enabled,(char)controllerID);
            				
            				CIMDataType type = new CIMDataType(CIMDataType.SINT32);
            				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
            	
            			}
            		}
            	
                	
                	}
                else if (name.compareToIgnoreCase(OPERATION_SETAUTOFLUSHFREQ_NAME) == 0) {
                	for (int j = 0; j < in.size(); j++) {
                		CIMProperty propertyValues = (CIMProperty) in
                                .elementAt(j);
                		
                		if (propertyValues.getName().compareToIgnoreCase("second") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				// The flush interval must fit a signed byte, -128 to 127, or
            				// Byte.parseByte throws NumberFormatException.
            				byte second=Byte.parseByte(cimValue.toString());
            				ireturnValue =ultraTrakRaidController.raSetAutoFlushFreq(second,(char)controllerID);
            				CIMDataType type = new CIMDataType(CIMDataType.SINT32);
            				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
            			}
            		}	                		
                	}
                    else if (name.compareToIgnoreCase(OPERATION_SETSMARTCHECKENABLE_NAME) == 0) {
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("enabled") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				boolean enabled=Boolean.valueOf(cimValue.toString()).booleanValue();
                				ireturnValue =ultraTrakRaidController.raSetSmartCheckEnable(enabled,(char)controllerID);
    	    		            		
                    			CIMDataType type = new CIMDataType(CIMDataType.SINT32);
                				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
                			}
                		}        		
                    	}
                	else if (name.compareToIgnoreCase(OPERATION_SETHARDDISKWRITECACHE_NAME) == 0) {
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("enabled") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				boolean enabled=Boolean.valueOf(cimValue.toString()).booleanValue();
                				ireturnValue =ultraTrakRaidController.raSetHardDiskWriteCache(enabled,(char)controllerID);
                				
                				CIMDataType type = new CIMDataType(CIMDataType.SINT32);
                				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
                			}
                		}               	
                	}
                	else if (name.compareToIgnoreCase(OPERATION_SETCACHEWRITEBACKPOLICY_NAME) == 0) {
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("enabled") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				boolean enabled=Boolean.valueOf(cimValue.toString()).booleanValue();
                				ireturnValue =ultraTrakRaidController.raSetCacheWriteBackPolicy(enabled,(char)controllerID);
                				
                				CIMDataType type = new CIMDataType(CIMDataType.SINT32);
                				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
                			}
                		}      	
                	}     
                	else if (name.compareToIgnoreCase(OPERATION_REBOOT_NAME) == 0) {
                    	// Reboot takes no input parameters and calls the native reboot for the
                    	// controller from the DeviceID key.
                    	ireturnValue =ultraTrakRaidController.raReboot((char)controllerID);
            	    		            		
                		CIMDataType type = new CIMDataType(CIMDataType.SINT32);
        				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);    
                	}
                   	else if (name.compareToIgnoreCase(OPERATION_SETBUZZCTRLSTATUS_NAME) == 0) {
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("enabled") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				boolean enabled=Boolean.valueOf(cimValue.toString()).booleanValue();
                				ireturnValue =ultraTrakRaidController.raSetBuzzCtrlStatus(enabled,(char)controllerID);

                				CIMDataType type = new CIMDataType(CIMDataType.SINT32);
                				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
                				
                			}
                		}     	
                	} 
                	else if (name.compareToIgnoreCase(OPERATION_SETGBBOUNDARYENABLED_NAME) == 0) {
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("enabled") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				boolean enabled=Boolean.valueOf(cimValue.toString()).booleanValue();
                				ireturnValue =ultraTrakRaidController.raSetGBBoundaryEnabled(enabled,(char)controllerID);

                				CIMDataType type = new CIMDataType(CIMDataType.SINT32);
                				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
                				
                			}
                		}         
                	}
                	else if (name.compareToIgnoreCase(OPERATION_SETCREATEARRAYINITIALIZEENABLED_NAME) == 0) {
                    	
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("enabled") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				boolean enabled=Boolean.valueOf(cimValue.toString()).booleanValue();
                				ireturnValue =ultraTrakRaidController.raSetCreateArrayInitializeEnabled(enabled,(char)controllerID);

                				CIMDataType type = new CIMDataType(CIMDataType.SINT32);
                				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
                				
                			}
                		}  
                	}
                	else if (name.compareToIgnoreCase(OPERATION_SETCONTROLLER_NAME) == 0) {
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("controllerName") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				
                				String controllerName=cimValue.toString();
                				ireturnValue=0;
                				// The new name text is passed unchanged to the native setter; no
                				// length or character check is made here.
                				ireturnValue =ultraTrakRaidController.raSetControllerName(controllerName,(char)controllerID);
    	    		            		
                    			CIMDataType type = new CIMDataType(CIMDataType.SINT32);
                				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);                          
                			}
                		}     
                	}
                	else if (name.compareToIgnoreCase(OPERATION_SETJBODAWARE_NAME) == 0) {
                    	int anyNumber=0;
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("JBODPolicy") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				// The policy is parsed as an int and passed with a fixed first
                				// argument of 0, mirroring how the JBODAware property is read.
                				int policy=Integer.valueOf(cimValue.toString()).intValue();
                				ireturnValue =ultraTrakRaidController.raSetChannelHotSwapPolicy(anyNumber,policy,(char)controllerID);
    	    		            		
                    			CIMDataType type = new CIMDataType(CIMDataType.SINT32);
                				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);
                			}
                		}     	
                	}
                	else if (name.compareToIgnoreCase(OPERATION_SETSCSITID_NAME) == 0) {
                    	// When no SCSIChannel parameter is given, -1 cast to char becomes 65535 at
                    	// the native call.
                    	int SCSIChannel=-1;
                    	
                    	int[] targetIDs = null;
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("SCSIChannel") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				SCSIChannel=Integer.parseInt(cimValue.toString());
                				
                			}
                    		// Checked independently of SCSIChannel, so the two parameters can
                    		// arrive in either order; a missing TIDs parameter leaves targetIDs
                    		// null.
                    		if( propertyValues.getName().compareToIgnoreCase("TIDs") == 0) {
            				CIMValue cimValue = propertyValues.getValue();
            				
            				Vector integerVector = (Vector)cimValue.getValue();
                			// One extra slot is reserved for the terminator, so three IDs give a
                			// four-element array.
                			targetIDs = new int[integerVector.size()+1];
                            for (int k = 0; k < integerVector.size(); k++) {
                            	String strValue=(integerVector.elementAt(k)).toString();
                            	targetIDs[k] = Integer.parseInt(strValue);
                            }
                            // terminator entry
                            targetIDs[integerVector.size()]=255;                            
                            
            		} 
                		}     	
                    	
						// Runs once after all parameters are scanned, even if neither was
						// supplied.
						ireturnValue =ultraTrakRaidController.raSetSCSITIDforSCSIChannel((char)SCSIChannel,targetIDs,(char)controllerID);
	    		            		
            			CIMDataType type = new CIMDataType(CIMDataType.SINT32);
        				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);  
                		
                	}
                	else if (name.compareToIgnoreCase(OPERATION_SETIPADDRORMASK_NAME) == 0) {
                    	int[] addrOrMask = null;
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("IPAddrOrMask") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				
                				
            				Vector integerVector = (Vector)cimValue.getValue();
            				// The native setter runs inside the loop, once per IPAddrOrMask
            				// parameter, and the last status is returned.
            				addrOrMask= new int[integerVector.size()];
                            for (int k = 0; k < integerVector.size(); k++) {
                            	String strValue=(integerVector.elementAt(k)).toString();
                            	
                            	addrOrMask[k] = Integer.parseInt(strValue);
                            }   
						ireturnValue =ultraTrakRaidController.raSetIPAddrOrMask(addrOrMask,(char)controllerID);
	    		            		
            			CIMDataType type = new CIMDataType(CIMDataType.SINT32);
        				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);  
                		}                          
                		}     	
                	}
                	else if (name.compareToIgnoreCase(OPERATION_SETSCSILUNFORSAFTE_NAME) == 0) {
                    	int[] scsiMap = null;
                    	for (int j = 0; j < in.size(); j++) {
                    		CIMProperty propertyValues = (CIMProperty) in
                                    .elementAt(j);
                    		
                    		if (propertyValues.getName().compareToIgnoreCase("SCSIMAP") == 0) {
                				CIMValue cimValue = propertyValues.getValue();
                				
                				
            				Vector integerVector = (Vector)cimValue.getValue();
            				// Sized one larger than the list so the terminator fits after the
            				// supplied values, as with SetSCSITIDs.
            				scsiMap= new int[integerVector.size()+1];
                            for (int k = 0; k < integerVector.size(); k++) {
                            	String strValue=(integerVector.elementAt(k)).toString();
                            	
                            	scsiMap[k] = Integer.parseInt(strValue);
                            }   
            			// terminator entry
            			scsiMap[integerVector.size()]=255;     

            			// Called once per SCSIMAP parameter; with none present, nothing is sent
            			// and null is returned.
            			ireturnValue =ultraTrakRaidController.raSetSCSILUNforSAFTE(scsiMap,(char)controllerID);
	    		            		
            			CIMDataType type = new CIMDataType(CIMDataType.SINT32);
        				returnCIMValue = new CIMValue(new Integer(ireturnValue),type);  
                		}                          
                		}     	
                	}
            }            	
            
        		
        }
        
        // Null when the DeviceID key was absent, the operation name matched no branch, or a
        // required parameter was missing.
        return returnCIMValue;
    }
    
    private boolean isValidControllerID(int id) {
        // Queries the native adapter count on every call through a new wrapper, so the valid range
        // follows the current hardware: with two adapters, only 0 and 1 pass.
        return id >= 0 && id < new UltraTrakRaidController().raGetNumberOfAdapters();
    }

    /**
     * Returns whether the caller may run the named operation, taking credentials from the method's
     * input parameters.
     */
    boolean AuthenticateUser(Vector inputArgs, String operation){
        // With authentication turned off in configuration every operation name passes, including
        // ones invokeMethod does not handle.
        if(!PromiseProviderConfigure.USEAUTHENTICATE){
        	return true;
        }
        Integer rightType=null;
    	// CreateArray, CreateArrayEx and Reboot need the create-array right, the Set operations
    	// need the maintain right and DeleteArray needs the delete right.
    	if(operation.equalsIgnoreCase(OPERATION_CREATEARRAY_NAME) || operation.equalsIgnoreCase(OPERATION_CREATEARRAYEX_NAME) ||
    			operation.equalsIgnoreCase(OPERATION_REBOOT_NAME))
    		rightType=PromiseProviderConfigure.RIGHT_CREATE_ARRAY;
    	else if(operation.equalsIgnoreCase(OPERATION_SETREBUILDPRIORITY_NAME) ||
    			operation.equalsIgnoreCase(OPERATION_SETAUTOFLUSHFREQ_NAME) ||
    			operation.equalsIgnoreCase(OPERATION_SETHARDDISKWRITECACHE_NAME) ||
    			operation.equalsIgnoreCase(OPERATION_SETCACHEWRITEBACKPOLICY_NAME)||
    			operation.equalsIgnoreCase(OPERATION_SETSMARTCHECKENABLE_NAME)    ||           
                operation.equalsIgnoreCase(OPERATION_SETBUZZCTRLSTATUS_NAME)      ||             
                operation.equalsIgnoreCase(OPERATION_SETGBBOUNDARYENABLED_NAME)   ||
                operation.equalsIgnoreCase(OPERATION_SETCREATEARRAYINITIALIZEENABLED_NAME) ||
                operation.equalsIgnoreCase(OPERATION_SETCREATEARRAYOPTION_NAME)   ||
                operation.equalsIgnoreCase(OPERATION_SETCONTROLLER_NAME)          ||
                operation.equalsIgnoreCase(OPERATION_SETJBODAWARE_NAME)           ||
                operation.equalsIgnoreCase(OPERATION_SETSCSITID_NAME)             ||
                operation.equalsIgnoreCase(OPERATION_SETIPADDRORMASK_NAME)        ||
                operation.equalsIgnoreCase(OPERATION_SETSCSILUNFORSAFTE_NAME))
    		rightType=PromiseProviderConfigure.RIGHT_MAINTAIN_ARRAY;  
    	else if(operation.equalsIgnoreCase(OPERATION_DELETEARRAY_NAME))
    		rightType=PromiseProviderConfigure.RIGHT_DELETE_ARRAY;  
    	else{
    		// Any other name is logged and refused, so invokeMethod answers an unlisted operation
    		// with 99 while authentication is on.
    		PromiseProviderLog.log("AuthenticateUser: operation=".concat(String
                    .valueOf(operation)));
    		return false;
    	}
    	
    	String username=null;
    	String password=null;
    	CIMValue cimvalue=null;
    	boolean returnValue=false;
    	// Credentials are matched case-insensitively by parameter name; if one is absent, null is
    	// passed to the authorization check.
    	for (int j = 0; j < inputArgs.size(); j++) {
    		CIMProperty propertyValues = (CIMProperty) inputArgs
                    .elementAt(j);
    		
    		if (propertyValues.getName().compareToIgnoreCase("username") == 0) {
				cimvalue= propertyValues.getValue();
				
				username=cimvalue.toString();
			}
    		else if (propertyValues.getName().compareToIgnoreCase("password") == 0) {
				cimvalue= propertyValues.getValue();
				
				password=cimvalue.toString();
			}
		}
    	
    	// The decision rests entirely on the configuration's authorization check for this user,
    	// password and required right.
    	returnValue=PromiseProviderConfigure.UserAuthorization(username, password, rightType);
		return returnValue;
    }
    
	/**
	 * Implemented in the native library loaded by the static initializer; raInitialize and
	 * raTerminate bracket the provider's lifetime through initialize and cleanup.
	 */
	public native void raInitialize();
	/**
	 * Declared static, unlike its neighbours, so it can be called without a provider instance.
	 */
	public static native int raConnect();
	public native void raTerminate();
}
