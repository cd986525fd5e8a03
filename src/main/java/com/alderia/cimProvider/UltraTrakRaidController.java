/*
 * Declares native calls, most taking the controller number as a char, plus Java wrappers that
 * accept an int controller number and a method that maps the hardware type to a product name. The
 * wrappers only narrow the int and pass the native result back unchanged. Native methods link to
 * whatever library the JVM has loaded, and calling one before a matching library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.alderia.cimProvider;

class UltraTrakRaidController 
{

	//Array Manipulation functions
	public native int raCreateArray(String name, int level, int[] disks, int stripeSize, char controllerID);
	
	public native int raDeleteArray(int array_ID, char controllerID);

	//returns the number of RAID adapters
	public native int raGetNumberOfAdapters();

	
	
	/**
	 * The constructor sets no state and the class has no fields, so getProductName can make its
	 * own instance for a native call.
	 */
	public UltraTrakRaidController(){

	} //Constructor

	
    public native int raGetChannelsPerAdapter(char controllerID);

    
	public native long raGetMemorySize(char controllerID);

	public native String raGetIDEDriver(char controllerID);

	public native String raGetIDEDriverDate(char controllerID);

	public native int raGetIDEDriverMemorySize(char controllerID);

	public native String raGetRaidDriver(char controllerID);

	public native String raGetRaidDriverDate(char controllerID);

	public native int raGetRaidDriverMemorySize(char controllerID);

	public native String raGetSCSIDriver(char controllerID);

	public native String raGetSCSIDriverDate(char controllerID);

	public native int raGetSCSIDriverMemorySize(char controllerID);
	
	public native void raSCSIBusScan();
	public native void raSetCurASPIDev(char controllerID);
	/**
	 * Unlike most natives here, raGetCurASPIDev takes no controller argument and returns a byte.
	 */
	public native byte raGetCurASPIDev();
	
	//******************************* Task Set **************************************	
	public native boolean raGetRebuildPriority(char controllerID);
	public native byte raGetAutoFlushFreq(char controllerID);
	public native boolean raGetSmartCheckEnable(char controllerID);
	public native boolean raGetHardDiskWriteCache(char controllerID);
	public native boolean raGetCacheWriteBackPolicy(char controllerID);
	
	/**
	 * Setters return an int from native code, while the matching getters return the setting itself
	 * as boolean or byte.
	 */
	public native int raSetRebuildPriority(boolean flag,char controllerID);
	
	
	public native int raSetAutoFlushFreq(byte flag,char controllerID);
	public native int raSetSmartCheckEnable(boolean flag,char controllerID);
	public native int raSetHardDiskWriteCache(boolean flag,char controllerID);
	public native int raSetCacheWriteBackPolicy(boolean flag,char controllerID);

	public native int raGetHardwareType(char controllerID);

	public native int raReboot(char controllerID);

	public native boolean raGetBuzzCtrlStatus(char controllerID);
	public native boolean raGetGBBoundaryEnabled(char controllerID);
	public native boolean raGetCreateArrayInitializeEnabled(char controllerID);

	public native int raSetBuzzCtrlStatus(boolean flag, char controllerID);
	public native int raSetGBBoundaryEnabled(boolean flag, char controllerID);
	public native int raSetCreateArrayInitializeEnabled(boolean flag, char controllerID);

	/**
	 * These three return int arrays whose length and contents come entirely from native code; the
	 * Wrap methods below pass them through.
	 */
	public native int[] raGetTotalDisks(char controllerID);

	public native int[] raGetTotalEnclosures(char controllerID);

	public native int[] raGetTotalArrays(char controllerID);
	
	/**
	 * A static final long initialized with a literal, so it is a compile-time constant copied into
	 * the code that reads it.
	 */
	public static final long REBOOTWAITTIME = 240000 ;  //esperar 4 minutos (240 segundos)
	
	
// **************Master WRAPPERS**************

	//Get All Disks
	public int[] raGetTotalDisksWrap(int controllerID){
		// Casting to char keeps the low 16 bits as an unsigned value: 1 stays 1, 65537 becomes 1
		// and -1 becomes 65535.
		int [] disks = null;
		disks = raGetTotalDisks( (char)controllerID); //cast int to char per function request
		return disks;
	}//end raGetTotalDisksWrap

	//Get All Enclosures
	public int[] raGetTotalEnclosuresWrap(int controllerID){
		// Same narrowing and pass-through as raGetTotalDisksWrap.
		int [] enclosures = null;
		enclosures = raGetTotalEnclosures( (char)controllerID); //cast int to char per function request
		return enclosures;
	}//end raGetTotalEnclosuresWrap

	/**
	 * Same narrowing and pass-through as raGetTotalDisksWrap.
	 */
	public int[] raGetTotalArraysWrap(int controllerID){
		int [] arrays = null;
		arrays = raGetTotalArrays( (char)controllerID); //cast int to char per function request
		return arrays;
	}//end raGetTotalArraysWrap method

	//maps the controller's hardware type to a product name
	public String getProductName(int controllerID){
	   // A separate controller object makes the native call here instead of this instance.
	   UltraTrakRaidController raidControllerClass = new UltraTrakRaidController();
           
       //get the hardware id so it can be used
	   short hardwareVersion = (short)raidControllerClass.raGetHardwareType((char)controllerID);
	   // The int hardware type is first narrowed to short, keeping its low 16 bits, so 0x10007
	   // becomes 0x07 and maps to RM8000.
	   switch(hardwareVersion)
           {
               case 0x04:
                   return "UltraTrak SX4000"; 
               case 0x05:
                   return "UltraTrak SX8000"; 
               case 0x06:
                   return "UltraTrak RM4000"; 
               case 0x07:
                   return "UltraTrak RM8000"; 
               case 0x08:
                   return "UltraTrak RM15000"; 
               case 0x09:
                   return "VTrak 15100"; 
               case 0x0A:
                   return "VTrak 15200"; 
               // Every value outside 0x04 to 0x0A, negatives included, falls back to the
               // unknown-product string.
               default:
                   return "Promise Product UnKnown"; 
           }
	}

public native String raGetControllerName(char controllerID);

public native int raSetControllerName(String name, char controllerID);

public native int raSetCreateArrayOption(int index1, int index2, char controllerID);

public native String raGetControllerSerialNumber(char controllerID);

public native int raSetChannelHotSwapPolicy(int channelNumber, int policy, char controllerID);

public native boolean raGetChannelHotSwapPolicy(int channelNumber, char controllerID);

/**
 * The SCSI calls take channel or target numbers as char, the same 0 to 65535 range as
 * controllerID.
 */
public native int[] raEnumerateFreeSCSITargetIDs(char SCSIChannel, char controllerID);

public native int[] raGetSCSITIDforSCSIChannel(char SCSIChannel, char controllerID);

/**
 * Takes an int array named as a mask, like raSetIPAddrOrMask and raSetSCSILUNforSAFTE below; its
 * layout is set by the native side.
 */
public native int raSetSCSITIDforSCSIChannel(char SCSIChannel, int[] targetIDmask, char controllerID);

public native int[] raEnumerateFreeSCSILUNs(char SCSITargetID, char controllerID);

public native int[] raEnumerateFreeDisks(char controllerID);

public native int[] raEnumerateDedicatedSpareDisks(char controllerID);

public native String raGetMemoryType(char controllerID);

public native int[] raGetIPAddrOrMask(char controllerID);

public native int[] raGetSCSI_IO_Statastics(int diskID, char controllerID);

public native int raSetIPAddrOrMask(int[] mask, char controllerID);

public native int raSetSCSILUNforSAFTE(int[] mask, char controllerID);

/**
 * Unlike the other natives, this one is keyed by an array number rather than a controller number.
 */
public native int[] raGetArrayDiskSpareMapping(char arrayID);

}
