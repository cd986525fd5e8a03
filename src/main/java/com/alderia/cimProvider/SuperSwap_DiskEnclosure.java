package com.alderia.cimProvider;

class SuperSwap_DiskEnclosure
{

public SuperSwap_DiskEnclosure()
{
	return;	
} /* public SuperSwap_DiskEnclosure() */


/**
 * Returns the native enclosure code unchanged, with no range check.
 */
public int GetEnclosureType( int diskID)
{
	int enclosureValue;
	String enclosureString = null;
	
	enclosureValue = 0;
	enclosureValue = raGetEnclosureType(diskID);
	return  enclosureValue;	
	
} /* public int GetEnclosureType( int diskID) */


/**
 * Codes 0..4 map to fixed text; any other code gets the unknown-type text.
 */
public String GetEnclosureTypeString(int diskId)
{
	int enclosureValue;
	String enclosureString = null;
	
	enclosureValue = 0;
	
/* Get the value from the native library */
	enclosureValue = raGetEnclosureType(diskId);
	
/* check the value and set the string appropriately */
	switch (enclosureValue)
	{

		case 0:
			enclosureString = "Enclosure not present";
			break;

	case 1:
			enclosureString = "No enclosure drive present";
			break;

	case 2:
			enclosureString = "FastSwap enclosure";
			break;

	case 3:
			enclosureString = "SuperSwap";
			break;

	case 4:
			enclosureString = "UltraTrak enclosure";
			break;

		default:
			enclosureString = "Unknown enclosure type present";
	}

	return enclosureString;	
	
} /* public String GetEnclosureTypeString(int diskId) */

/**
 * Calls to these natives throw UnsatisfiedLinkError unless a loaded native library supplies them.
 */
public native int raGetEnclosureType( int diskID);


public native int raGetFiveVolts (int enclosureId);
public native int raGetTwelveVolts (int enclosureId);

public native float raGetTemperature (int enclosureId);	

public native int raGetTotalFans();	
public native int raGetFanSpeed (int enclosureId);

/**
 * Calls nothing native. The result holds only enclosureId itself, never real disk IDs.
 */
public int[] raGetDisksWrap (int enclosureId)
{
	int retvalue[];

/* Just initialize the array with at least one enclosure id */
	retvalue = new int[1];
	retvalue[0] = enclosureId;
	return retvalue;

} /* public int[] raGetDisksWrap (int enclosureId) */

/**
 * Like raGetDisksWrap, this returns a one-element array holding enclosureId, not fan data.
 */
public int[] raGetFansWrap (int enclosureId)
{
	int retvalue[];
	
/* Just initialize the array with at least one enclosure id */
	retvalue = new int[1];
	retvalue[0] = enclosureId;
	return retvalue;	
	
} /* public int[] raGetFansWrap (int enclosureId) */

public native int[] raGetAllEnclosures ();


/**
 * Passes the native array through unchanged, with no null or length check.
 */
public int[] raGetAllEnclosuresWrap ()
{
/* Wraper function to just call the native function */
	return raGetAllEnclosures(); 
}
	
 /* raGetAllEnclosuresWrap () */


	
} /* class SuperSwap_DiskEnclosure */
