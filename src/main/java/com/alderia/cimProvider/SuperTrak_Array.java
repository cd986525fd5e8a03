package com.alderia.cimProvider;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;

/**
 * Array related implementation 
 */
class SuperTrak_Array 
{

	/**
	 * The library is loaded once when this class is initialized, and the native methods below
	 * cannot work before that.
	 */
	static
	{	
		System.loadLibrary("SuperTrakJNI");
	}

	// State of the array operation whose percentage complete
	// is tracked by run()
	private static int              m_arrayId  = -1;
	/**
	 * These fields are static, so every instance and thread shares one tracked operation. An
	 * m_arrayId of -1 means none is tracked.
	 */
	private static int              m_percentComplete   = 0;
	private static int              m_operation   = 0;
	private static String           m_description  = null;
	
	// Kinds of change passed to NotifyCimomOfChange
	private static int NOTIFYCIMOMPERCENTCHANGE = 1;
	private static int NOTIFYCIMOMARRAYSTATUS = 2;
	
	/**
	 * Returns an string describing the operation 
	 */
	private String GetStringOperation(int operation) 
	{
		// Codes 1 and 2 both read "Rebuilding". Codes outside 1 to 6 give an empty description.
		switch(operation)
		{
			case 1:
				return "Rebuilding";
			case 2:
				return "Rebuilding";
			case 3:
				return "Synchronization";
			case 4:
				return "Expansion";				
			case 5:
				return "Conversion";	
			case 6:
				return "Initialization";	
		}
		return "";
	}	

	/** 
	 * Finds the first array doing a long turn
	 * operation, or -1 if there is none
	 */
	private int FindLongTurnOperation()
	{
	 	// Enumerate the arrays and find one that is
	 	// busy with an operation
	 	int[] arrayIds = raEnumerateAllArraysWrap();
	 	if (arrayIds == null)
	 	{
	 		return -1;	
	 	}
	
 		// Only the first busy array in enumeration order is tracked. Other busy arrays are only
 		// looked at after it stops.
 		for(int count = 0 ; count < arrayIds.length ; count++)
 		{
 			// Check the activity status of the array id
 			if (CheckLongTurnOperation( arrayIds[count]))
 			{
 				return arrayIds[count];	
 			}
 		}
		
		return -1;		
	}
	
	/** 
	 * Determine if given array is doing
	 * an long turn operation
	 */
	private boolean CheckLongTurnOperation(int arrayId)
	{
		boolean ret = false;
		
		// Activity status 1 to 6 are the long turn operations
		int activityStatus = raGetActivityStatus(arrayId);
		// These are the same codes 1 to 6 that GetStringOperation names. Any other value counts as
		// idle.
		if (    activityStatus == 1 ||
				activityStatus == 2 ||
				activityStatus == 3 ||
				activityStatus == 6 ||
				activityStatus == 4 ||
				activityStatus == 5)
		{
			ret = true;
		}
		
		return ret;		
	}
	
	/** 
	 * Notifies the cimom when the percent complete changes.
	 */
	private void NotifyCimomPercentChange()
	{
		NotifyCimomOfChange(NOTIFYCIMOMPERCENTCHANGE);
	}	
	
	/** 
	 * Notifies the cimom when an array has changed.
	 */
	private void NotifyCimomArrayStatus()
	{
		NotifyCimomOfChange(NOTIFYCIMOMARRAYSTATUS);
	}
	
	/**
	 * Is called by this class to notify the master cimom of the change
	 * by writing the array event instance with the current operation
	 * and percentage complete.
	 * @param changeType  defines how the change occured, i.e percentage change 
	 */
	private void NotifyCimomOfChange(int changeType) 
	{
		CIMClient cc         = null;
		try
		{
			// Create a client 
			int       proto      = 2;
			String    hostName   = null;
			String    nameSpace  = "root";
			int       portNo     = 5988;
			String    username   = "";
			String    password   = "";
			hostName = PromiseProviderConfigure.IPADDRESS;
			
			// Construct a namespace object from the URL and namespace
			String attachName = "http://" + hostName +  ":" + portNo;			
			CIMNameSpace clientNameSpace = new CIMNameSpace(attachName, nameSpace);
			cc = new CIMClient(clientNameSpace, username, password, proto);
			
			// Get the name of the Event
			String eventName = "Promise_SuperTrakArrayEvent";
			
			// The class is fetched before the instance, so a missing class aborts the call before
			// anything is written.
			CIMClass eventClass = cc.getClass(new CIMObjectPath(eventName),false);
			
			// Creates the object path of the event instance
			CIMObjectPath path = new CIMObjectPath(eventName);
	    	// Same class and key 0 as the array events written by SuperTrakRunnableThread, so
	    	// progress reports and array events overwrite each other's values.
	    	path.addKey("EventKeyType",new CIMValue(new Byte((byte)0),
	    			CIMDataType.getPredefinedType(CIMDataType.UINT8)));		
	    	
	    	// Event type 99 is sent with the percentage complete
			byte eventType     = 99;
			Byte eventTypeKey  = new Byte(eventType);	
			
			// Gets the event instance, creating it if it does not exist
			CIMInstance inst = null;
			try 
			{
				inst = cc.getInstance(path,false);
			}
			catch(Exception e)
			{
				// Exceptions from creating the instance are not caught here. They reach the outer
				// handler and are only logged.
				CIMInstance  newInstance = null;
				newInstance = eventClass.newInstance();
				newInstance.setProperty("EventKeyType",
						new CIMValue(new Byte((byte)0),
								CIMDataType.getPredefinedType(CIMDataType.UINT8)));
				cc.createInstance(path,newInstance);
				
				inst = cc.getInstance(path,false);
			}
			
			if (inst != null)
			{
				inst.setProperty("ArrayEvent",
					new CIMValue(eventTypeKey, CIMDataType.getPredefinedType(CIMDataType.UINT8)));			
				inst.setProperty("DeviceID",
					new CIMValue(Integer.toString(m_arrayId))); 			
				inst.setProperty("HostName",
					new CIMValue(hostName)); 			
				inst.setProperty("Description",
					new CIMValue(m_description));
					
				// Percentage complete	
				eventTypeKey  = new Byte((byte) m_percentComplete);
				// The percentage is stored as a byte; the values 0 to 100 pass through unchanged.
				inst.setProperty("PercentageComplete",
					new CIMValue(eventTypeKey, 
							CIMDataType.getPredefinedType(CIMDataType.UINT8)));			
				
				cc.setInstance(path,inst);
			}
		}
		catch(Exception e) {
			PromiseProviderLog.log("EventCreator Exception:"+e.toString());	
		}
		finally {
			if (cc != null) cc.close();
		}
	}

	public SuperTrak_Array()
	{

	}
	
	/**
	 *	Returns the functional status of an array as a string 
	 */
	public String GetFunctionalStatus(int arrayID)
	{
		String statusBuf = null;
		int arrayStatus = raGetFunctionalStatus(arrayID);
		switch (arrayStatus)
		{
			// -1 and any value not listed both give "Unknown".
			case -1:
				statusBuf = "Unknown";
				break;
			
			case 0:
				statusBuf = "OK";
				break;
				
			case 1:
				statusBuf = "Critical";
				break;
			
			case 2:
				statusBuf = "Offline";
				break;					
			
			default:
				statusBuf = "Unknown";
		}
		return statusBuf;
	}
	
	/**
	 *	Returns the raid mode of an array as a string 
	 */
	public String GetRaidMode(int arrayID)
	{
		String modeBuf = null;
		int arrayMode = raGetRaidMode(arrayID);
		switch (arrayMode)
		{
			// -1 and any value not listed both give "Unknown".
			case -1:
				modeBuf = "Unknown";
				break;
			
			case 0:
				modeBuf = "Striping";
				break;
				
			case 1:
				modeBuf = "Mirroring";
				break;
			
			case 2:
				modeBuf = "Stripe Mirroring";
				break;			

			case 3:
				modeBuf = "Span";
				break;
				
			case 4:
				modeBuf = "Parity-Dedicated";
				break;
			
			case 5:
				modeBuf = "Parity-Distributed";
				break;
				
			case 6:
				modeBuf = "Stripe RAID 3";
				break;
				
			case 7:
				modeBuf = "Stripe RAID 5";
				break;
					
			default:
				modeBuf = "Unknown";
		}
		return modeBuf;		
	}	
	
	public native void raInitialize();
	public native void raTerminate();
	public native int[] raEnumerateAllArrays();
	public native int[] raEnumerateDisksInArray(int iArrayID);
	public native int raArrayExpansion(int iArrayID, int[] pdIdList);
	public native int raArrayConversion(int iArrayID, int[] pdIdList, int iNewMode);
	public native int raArraySynchronize(int iArrayID,int iMode);	
	public native int raArrayRebuild( int iArrayID, int iPdID, int iMode );
	public native String raGetArrayName(int iArrayID);
	public native int raGetActivityStatus(int iArrayID);
	public native int raGetFunctionalStatus(int iArrayID);
	public native int raGetPercentComplete(int iArrayID);
	public native int raGetStripeBlockSize(int iArrayID);
	public native long raGetArraySize(int iArrayID);
	public native int raGetRaidMode(int iArrayID);
	public native boolean raGetCacheWriteBackPolicy(int iArrayID);
	public native int raSetCacheWriteBackPolicy(int iArrayID, boolean bEnableWB);
	public native boolean raGetSeqRandomAccessDetection(int iArrayID);
	public native int raSetSeqRandomAccessDetection(int iArrayID, boolean bEnableSR);	
	
	/** 
	 * This method runs as a seperate thread and checks if there 
	 * is any operations being done on the arrays
	 */
	public void run()
	{
		while (true)
		{
			// Reset on every pass, but only read after being reloaded from m_percentComplete
			// below.
			int lastPercentComplete = 0;
			
			// Find current operation goin
			if (m_arrayId < 0)
			{
				// There currently is no operation going on, so 
				// check if one is occurring
				m_arrayId = FindLongTurnOperation();
				
				// There is an operation going on, so reset variables
				// to begin count for it
				if (m_arrayId>=0)
				{
					// Starting from 0 makes the first nonzero reading count as a change, so it is
					// reported.
					m_percentComplete = 0;
					// The operation and its description are read once and kept until this array
					// stops.
					m_operation = raGetActivityStatus(m_arrayId);
					m_description = GetStringOperation(m_operation);
				}
			}
			
			// If there is an operation going on,
			// check percent complete
			if (m_arrayId>=0)
			{
				lastPercentComplete = m_percentComplete;
				m_percentComplete = raGetPercentComplete(m_arrayId);
				
				// a drop to 0 from above 95 percent is reported
				// as a completed operation
				if ( (lastPercentComplete > 95) && (m_percentComplete == 0) )
				{
					// This test comes before the activity check, because once the status leaves 1
					// to 6 the next branch would reset with no final report. For example, a
					// reading of 97 followed by 0 sends 100 once.
					m_percentComplete = 100;
					NotifyCimomPercentChange();
					m_arrayId = -1;
					m_percentComplete = 0;
				}

				// Check to see if the operation has finished
				else if (!CheckLongTurnOperation(m_arrayId) )
				{
					// No final report is sent here, so the last percentage written stays until
					// another write replaces it.
					m_arrayId = -1;
					m_percentComplete = 0;
				}
				
				// Notify cimom of change if changed
				else if ( (lastPercentComplete != m_percentComplete) && (m_percentComplete != 0) )
				{
					// Only nonzero changes are sent; a repeated value or a reading of 0 sends
					// nothing.
					NotifyCimomPercentChange();
				}				
			}
			
			// Delay before the next check
			try 
			{
				// Interruption is logged and the loop carries on, so interrupting this thread does
				// not stop it.
				Thread.sleep (PromiseProviderConfigure.GETPERCENTAGECOMPLETETIMER);
			} 
			catch (InterruptedException se) 
			{
				PromiseProviderLog.log("SuperTrak::run "+se.toString());
			}
		}
	}
	
	public int[] raEnumerateAllArraysWrap()
	{
		return raEnumerateAllArrays();
	}
	public int[] raEnumerateDisksInArrayWrap(int arrayID)
	{
		return raEnumerateDisksInArray(arrayID);
	}
}
