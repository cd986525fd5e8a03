/*
 * Runs an endless polling loop that moves RAID controller events and array progress into a CIM
 * object manager. Each pass sleeps for the configured interval, skips all work while the suspend
 * flag is set, and then visits controller indexes 0 to the adapter count minus one. For each
 * controller it fetches events from the native layer and writes each one into a CIM event
 * instance. An event's type code picks an item type, and the item type picks an event class, which
 * keeps a single keyed instance. It then enumerates that controller's arrays and updates a
 * progress table that persists across passes.
 */
package com.alderia.cimProvider;

import java.util.Hashtable;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;

class UltraTrakRunnableThread implements Runnable 
{	
	
	private UltraTrakEventManager  m_eventManager      ;
	/**
	 * CIM event class names; GetEventName picks one of these for item types 0 to 3.
	 */
	public static final String ARRAY_EVENT_CLASS      = "Promise_UltraTrakArrayEvent";
	public static final String DISK_EVENT_CLASS       = "Promise_UltraTrakDiskEvent";
	public static final String CONTROLLER_EVENT_CLASS = "Promise_UltraTrakControllerEvent";
	public static final String ENCLOSURE_EVENT_CLASS  = "Promise_UltraTrakEnclosureEvent";  
	    
	/**
     * Creates the event polling thread body.
     */
	public UltraTrakRunnableThread() 
	{		
	}

	/**
     * Sets the event manager owning this thread.
     */
	public void SetThreadManager(UltraTrakEventManager manager)
	{	
		m_eventManager = manager;
	}

	/**
     * Polls every controller for events and array progress until the process ends.
     */
	 public void run() 
	 {
		UltraTrakEventObject[] eventObjectArray = null;
		// One array helper is reused for every controller and pass.
		UltraTrak_Array UA = new UltraTrak_Array();
		// Counts completed passes so memory can be reclaimed periodically.
		int count =0;
		
		// One progress mapping serves every controller, keyed by the mapped ID (controller * 16 +
		// array ID).
		int[] arrayIds = null;
		Hashtable arrayIDPercentCompleteMapping = new Hashtable();
		
		while(true) 
		{ 
	 		try
	 		{		 			 		
				// The sleep comes first, so the first poll runs one full interval after start.
				Thread.sleep(PromiseProviderConfigure.GETEVENTTIMER);
				// A suspended pass jumps back to the sleep through continue, which also skips the
				// pass counter.
				if (SuspendThread.getStatus()) 
				{
	 				continue;
	 			}
				else
				{
				 UltraTrakRaidController raidController = new UltraTrakRaidController(); 
			     int numControl=raidController.raGetNumberOfAdapters();//get number of adapters/controllers			
			     for(int ii=0; ii < numControl; ii++)
			     {
			    	 // The controller index is passed to the native call as a char.
			    	 eventObjectArray = raGetEventWrap((char)ii);
			    	 
			    	 if (eventObjectArray != null)
					 {	    	 	
						 for(int i=0;i<eventObjectArray.length;i++)
						 { 	
							 // The controller index goes as a decimal string; NotifyCimomOfEvent
							 // parses it back to build the description.
							 NotifyCimomOfEvent(eventObjectArray[i],(new Integer(ii)).toString()) ;
							 System.out.println(" *** Event description -->"+String.valueOf(eventObjectArray[i].description));
						 }	
						 
					 }
			    	 
			    	 // This continue applies to the controller loop, so a suspend raised mid-pass
			    	 // skips array progress for this controller but still polls the remaining
			    	 // controllers for events.
			    	 if (SuspendThread.getStatus()) 
						 continue;
					 
					 else
					 {
			    	 arrayIds = UA.raEnumerateAllArraysWrap(ii);
						
						if (arrayIds != null)
						{
							// arrays not tracked yet start from zero progress
							for (int i = 0; i < arrayIds.length; i++)
							{
								// Keys combine controller and array as ii * 16 + arrayId, for
								// example controller 2, array 5 gives 37; keys stay distinct
								// across controllers only while array IDs stay in 0 to 15.
								if (!arrayIDPercentCompleteMapping.containsKey(new Integer(ii * 16 + arrayIds[i])))
									arrayIDPercentCompleteMapping.put(new Integer(ii * 16 + arrayIds[i]), new Integer(0));
							}
						}
						 
						if(arrayIds != null) { 
							for (int i = 0; i < arrayIds.length; i++)
							{
	 							// The raw array ID and controller index are passed alongside the
	 							// shared map rather than the combined key.
	 							UA.percentCompleteEvent(arrayIDPercentCompleteMapping, arrayIds[i], ii);	
							}
						}
					 }
			     }
				}				
			
	 			// memory release
	 			count++;
	 			// After 3600 non-suspended passes the counter resets and a garbage collection is
	 			// requested.
	 			if(count >= 3600)
	 			{	
	 				count = 0;
            		System.gc();
            	}
	 			
	 		}
	 		catch (InterruptedException interrupt)
			{
	 			// Exceptions are printed and the loop carries on, so nothing thrown inside a pass
	 			// ends the thread.
	 			System.out.println("InterruptedException Occured : ");
			}
	 		catch (NullPointerException npe)
	 		{
	 			System.out.println("NullPointerException Occured : ");
	 			npe.printStackTrace();
	 		} 	
	        catch (Exception genericException)
	        {
	        	System.out.println("GenericException Occured : ");
	        	genericException.printStackTrace();
	        }
		}
	}

	/**
     * Maps an event type to its item type: 0 disk, 1 array, 2 enclosure, 3 controller.
     * 4 has no event class; -1 means the event type is unknown.
     */
	private byte GetItemTypeFromEventType(UltraTrakEventObject eventObject)  
	{
		// Any event code not listed below leaves -1, which GetEventName maps to no class, so the
		// event is dropped.
		byte ret = -1;
		
		switch (eventObject.m_eventType)
		{
			// Example: code 0x00070003 falls in the group returning 3, which selects the
			// controller event class.
			case 0x00000001:
			case 0x00000002:
			case 0x00000003:
			case 0x00000006:
			case 0x0000000B:
			case 0x00000010:
			case 0x000D0000:
			case 0x000D0001:
			case 0x000D0002:
			case 0x000D0003:
			case 0x000D0004:
			case 0x000D0005:
			case 0x000D0006:
			case 0x000D0007:
			case 0x000D0008:
			case 0x000D0009:
			case 0x000D000A:
			case 0x000D000B:
			case 0x000D000C:
			case 0x000D000D:
			case 0x000D000E:
			case 0x000D000F:
			case 0x000D0010:
			case 0x000D0011:
			case 0x000D0012:
			{
				ret = 0;  
				break;
			}	
			case 0x00000000:
			case 0x00000004:
			case 0x00000005:
			case 0x00000009:
			case 0x0000000A:
			case 0x0000000D:
			case 0x0000000E:
			case 0x0000000F:
			case 0x0000001A:
			case 0x0000001C:
			case 0x00030000:
			case 0x00030001:
			case 0x00030002:
			case 0x00030003:
			case 0x00030004:
			case 0x00030005:
			case 0x00030006:
			case 0x00030007:
			case 0x00080000:
			case 0x00080001:
			case 0x00080002:
			case 0x00080003:
			case 0x00080004:
			case 0x00080005:
			case 0x00080006:
			case 0x00080007:
			case 0x00080008:
			case 0x00080009:
			case 0x0008000A:
			case 0x0008000B:
			case 0x0008000C:
			case 0x0008000D:
			case 0x00090002:
			case 0x00090003:
			case 0x00090004:
			case 0x000C0000:
			case 0x000C0001:
			case 0x000C0002:
			case 0x000C0003:
			case 0x000C0004:
			case 0x000C0005:
			case 0x000C0006:
			case 0x000F0000:
			case 0x000F0001:
			case 0x000F0002:
			case 0x000F0003:
			case 0x000F0004:
			case 0x000F0005:
			case 0x000F0007:
			case 0x00120000:
			case 0x00120001:
			case 0x00120002:
			case 0x00120003:
			case 0x00120004:
			case 0x00120005:
			{
				ret = 1; 
				break;
			}
			case 0x00000011:
			case 0x00000012:
			case 0x00000013:
			case 0x00000014:
			case 0x00000015:
			case 0x00000016:
			case 0x00000017:
			case 0x00010000:
			case 0x00010001:
			case 0x00010002:
			case 0x00010003:
			case 0x00010004:
			case 0x00010005:
			case 0x00010006:
			case 0x00010007:
			case 0x00010008:
			case 0x00010009:
			case 0x0001000A:
			case 0x00020000:
			case 0x00020001:
			case 0x00020002:
			case 0x00020003:
			case 0x00060000:
			case 0x00060001:
			case 0x000E0000:
			case 0x000E0001:
			case 0x000E0002:
			case 0x00110000:
			case 0x00110001:
			case 0x00110002:
			case 0x00110003:
			{
				ret = 2;
				break;
			}
			case 0x0000000C:
			case 0x0000001B:
			case 0x0000001D:
			case 0x00070000:
			case 0x00070001:
			case 0x00070002:
			case 0x00070003:
			case 0x00070004:
			case 0x00070005:
			case 0x00070006:
			case 0x00070007:
			case 0x00070008:
			case 0x00070009:
			case 0x0007000A:
			case 0x0007000B:
			case 0x0007000C:
			case 0x0007000D:
			case 0x00090000:
			case 0x00090001:
			{
				ret = 3; 
				break;
			}
			case 0x00050000:
			case 0x00050001:
			case 0x00050003:
			case 0x00050005:
			case 0x00050006:
			{
				// Item type 4 has no case in GetEventName, so events in this group are never
				// written to the CIM object manager.
				ret = 4;  
				break;
			} 
		}
	return ret;
	}

	/**
     * Returns the event class name for an item type, or null if it has none.
     */
	private String GetEventName(int itemType) 
	{
	    // Stays null for item type 4, -1 or any other unlisted value.
	    String eventName = null;
	        switch(itemType) 
	        {
	          case 0:
	                eventName = UltraTrakRunnableThread.DISK_EVENT_CLASS;
	                break;
	
	          case 1:
	                eventName = UltraTrakRunnableThread.ARRAY_EVENT_CLASS;
	                break;
	
	          case 2:
	                eventName = UltraTrakRunnableThread.ENCLOSURE_EVENT_CLASS;
	                break;
	
	          case 3:
	          	    eventName = UltraTrakRunnableThread.CONTROLLER_EVENT_CLASS;
	                break;
	        }
	
	        return eventName;
	}

	/**
     * Returns the single instance of the event class, creating it if it does not exist yet.
     * 
     */
	private CIMInstance GetEventInstance(CIMClient cc, String eventName) 
	{
	    CIMInstance result           = null;
		CIMObjectPath path           = null;
		
	    if(eventName == null)
		{	    
			return null;  
		}

	    //INSTANCE, one per class []    
		path = new CIMObjectPath(eventName);
			
		// Every event class holds one instance, identified by EventKeyType = 0 as UINT8.
		path.addKey("EventKeyType", new CIMValue(new Byte((byte)0), CIMDataType.getPredefinedType(CIMDataType.UINT8)));
		
		try
		{
			// Any failure to read the instance, not only its absence, leads to the creation
			// attempt below.
			result = cc.getInstance(path, false);
		}
		catch (Exception e)
		{
			try
			{	
			    CIMInstance newInstance = null;
		        // Builds the new instance from the class definition with the same key, creates it,
		        // then reads it back, so the caller gets the object manager's copy.
		        CIMClass cls = cc.getClass(new CIMObjectPath(eventName), false);
			    newInstance = cls.newInstance();
				newInstance.setProperty("EventKeyType", new CIMValue(new Byte((byte)0), CIMDataType.getPredefinedType(CIMDataType.UINT8)));
			    
			    cc.createInstance(path, newInstance);
			    result = cc.getInstance(path, false);
			   
			}
			catch (Exception e1)
			{
				// creation failed; the result stays null
			}
			
		}
				
	    return result;
	}
	
	
	/**
     * Writes an UltraTrak event into the matching event class instance in the CIMOM.
     */
	private void NotifyCimomOfEvent(UltraTrakEventObject eventObject,String controllerID) 
	{
		// CIM api to communicate with CIMOM. 
		CIMClient cc = null;
		try
		{	
			// A new client connection is opened for every event. It uses plain HTTP on port 5988
			// to the configured host, the root namespace, empty credentials and protocol value 2.
			int proto = 2;
			String hostName = null;
			String nameSpace = "root";
			int portNo = 5988;
			String username = "";
			String password = "";		
			hostName = PromiseProviderConfigure.IPADDRESS;
			String attachName = ("http://").concat(String.valueOf(hostName)).concat(":").concat(String.valueOf(portNo));		
			CIMNameSpace clientNameSpace = new CIMNameSpace(attachName, nameSpace);			
			cc = new CIMClient(clientNameSpace, username, password, proto);
			
					
		    int ultraTrakEvent = eventObject.m_eventType;
		    
		    // The raw event code is boxed so it can be stored as a UINT32 property.
		    Integer errorValue = new Integer(ultraTrakEvent);	
		    CIMInstance inst = null;
						
			byte itemType = GetItemTypeFromEventType(eventObject);   
			
			String eventName = GetEventName(itemType);
			
			if (eventName == null)
			{
				// Unmapped events return here before any instance lookup; the finally block still
				// closes the client.
				return; 
			}
			
			// The path carries the same key as in GetEventInstance, so setInstance targets that
			// single instance.
			CIMObjectPath path = new CIMObjectPath(eventName);
			path.addKey("EventKeyType", new CIMValue(new Byte((byte)0), CIMDataType.getPredefinedType(CIMDataType.UINT8)));
			//return value is instance
			inst = GetEventInstance(cc, eventName);
			
			int controllerNumber = Integer.parseInt(controllerID);
			// Makes the controller number one-based for the description; index 0 becomes _1.
			controllerNumber++;
			
			if (itemType == 0)
	        {					
					if(inst != null)
					{
						inst.setProperty("DiskDriveEvent", new CIMValue(errorValue, CIMDataType.getPredefinedType(CIMDataType.UINT32)));
						// Disk events use the disk ID as DeviceID, array events use the array ID,
						// and enclosure and controller events use the event ID.
						inst.setProperty("DeviceID", new CIMValue(Integer.toString(eventObject.m_diskId)));
						inst.setProperty("HostName", new CIMValue(hostName.toString()));	
						UltraTrakRaidController raidController = new UltraTrakRaidController();
						String productName = raidController.getProductName(Integer.parseInt(controllerID));
						// Example: product name P, controller index 0 and description D give "P_1
						// :   D".
						inst.setProperty("Description", new CIMValue(productName + "_"+ controllerNumber +"  :"+ "   "+ eventObject.description));
						inst.setProperty("ControllerID", new CIMValue(controllerID));
						// Each write overwrites the class's single instance, so it holds only the
						// latest event of that class.
						cc.setInstance(path, inst);
						
						PromiseProviderLog.log("###UltraTrakDiskEvent after modification="+inst);						
					}
			}
			else if(itemType == 1)
			{		
					
					if(inst != null)
					{
						inst.setProperty("ArrayEvent", new CIMValue(errorValue, CIMDataType.getPredefinedType(CIMDataType.UINT32)));
						inst.setProperty("DeviceID", new CIMValue(Integer.toString(eventObject.m_arrayId)));
						inst.setProperty("HostName", new CIMValue(hostName.toString()));
						
						
						UltraTrakRaidController raidController = new UltraTrakRaidController();
						String productName = raidController.getProductName(Integer.parseInt(controllerID));
						
						inst.setProperty("Description", new CIMValue(productName + "_"+ controllerNumber +"  :"+ "   "+ eventObject.description));
						inst.setProperty("ControllerID", new CIMValue(controllerID));
						cc.setInstance(path, inst);
						
						PromiseProviderLog.log("###UltraTrakArrayEvent after modification="+inst);
					}
			}
			else if (itemType == 2)					
			{	
				
					if(inst != null)
					{
						inst.setProperty("EnclosureEvent", new CIMValue(errorValue, CIMDataType.getPredefinedType(CIMDataType.UINT32)));
						inst.setProperty("DeviceID", new CIMValue(Integer.toString(eventObject.m_eventId)));
						inst.setProperty("HostName", new CIMValue(hostName.toString()));
						
						
						UltraTrakRaidController raidController = new UltraTrakRaidController();
						String productName = raidController.getProductName(Integer.parseInt(controllerID));
						
						inst.setProperty("Description", new CIMValue(productName + "_"+ controllerNumber +"  :"+ "   "+ eventObject.description));
						
						inst.setProperty("ControllerID", new CIMValue(controllerID));
						cc.setInstance(path, inst);
						
						PromiseProviderLog.log("###UltraTrakEnclosureEvent after modification="+inst);
					}
			}
			else if (itemType == 3)
			{
					if(inst != null)
					{
						inst.setProperty("ControllerEvent", new CIMValue(errorValue, CIMDataType.getPredefinedType(CIMDataType.UINT32)));
						inst.setProperty("DeviceID", new CIMValue(Integer.toString(eventObject.m_eventId)));
						inst.setProperty("HostName", new CIMValue(hostName.toString()));
						
						
						UltraTrakRaidController raidController = new UltraTrakRaidController();
						String productName = raidController.getProductName(Integer.parseInt(controllerID));
						
						inst.setProperty("Description", new CIMValue(productName + "_"+ controllerNumber +"  :"+ "   "+ eventObject.description));
						inst.setProperty("ControllerID", new CIMValue(controllerID));
						cc.setInstance(path, inst);
						
						PromiseProviderLog.log("###UltraTrakControllerEvent after modification="+inst);
					}
	       }
		}
		catch(Exception e)
		{
			// Failures are logged and not rethrown, so run moves on to the next event.
			PromiseProviderLog.log("EventCreator Exception:"+String.valueOf(e.toString()));
		}	
		finally
		{
			// Closes the connection on every path, including the early return.
			if (cc != null)
				cc.close();
		}
	}

	   /**
	    * Implemented in a native library; run treats a null result as no events for that
	    * controller.
	    */
	   public native UltraTrakEventObject[] raGetEvent(char controllerID);
		
		/**
		 * Gives callers a Java-level entry point to the native event fetch.
		 */
		public UltraTrakEventObject[] raGetEventWrap(char controllerID) 
		{
			return raGetEvent(controllerID);
		}


}
