package com.alderia.cimProvider;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;

/**
 * This class handles the running thread which checks for SuperTrak events.
 * Each event returned by the native layer is written to the matching
 * event instance on the cimom.
 */
class SuperTrakRunnableThread implements Runnable
{
	// CIM Classes
	public static final String ARRAY_EVENT_CLASS = "Promise_SuperTrakArrayEvent";
	public static final String DISK_EVENT_CLASS = "Promise_SuperTrakDiskEvent";
	public static final String CONTROLLER_EVENT_CLASS = "Promise_SuperTrakControllerEvent";
	public static final String ENCLOSURE_EVENT_CLASS = "Promise_SuperSwapEnclosureEvent";
	
	// The event manager 
	private SuperTrakEventManager   m_eventManager;
	
	/**
	 * Creates the event thread; the event manager is set
	 * afterwards with SetThreadManager.
	 */
	public SuperTrakRunnableThread()
	{
	}
	
	/**
	 * Assigns the event manager with the specified
	 * value passed.
	 * @param manager
	 */
	public void SetThreadManager(SuperTrakEventManager manager)
	{
		m_eventManager  = manager;
	}
	
	/**
     * Here the event handling thread checks if an events has occurred,
     * if one has, it will notify the cimom of the event.
     */
	public void run () 
	{
		new SuperTrakEventObject();
		SuperTrakEventObject[] events = null;

		// Counts only passes that got past the fetch. A pass that throws skips the count, so
		// errors stretch the time between gc calls.
		int succesfullPolls = 0;
		// Every exception, including interruption, is caught inside the loop, so none of them ends
		// polling.
		while (true)  
		{
			try 
			{
				// Sleeping first means the first fetch happens one GETEVENTTIMER interval after
				// the thread starts.
				Thread.sleep (PromiseProviderConfigure.GETEVENTTIMER);

				// get any events
				events = raGetEventWrap();

				// process all events if any and notify cimom
				if (events != null)
				{
					// Events go out one at a time in the order the native layer returned them.
					// Each one overwrites the single instance of its class, so only the last event
					// of each class stays on the cimom.
					for ( int j = 0; j < events.length; j++ )
					{
						// Notify cimom of the event
						NotifyCimomOfEvent(events[j]);
					}
				}
				
				// garbage collect every 3600 polls
				succesfullPolls++;
				// System.gc() runs on every 3600th counted poll, that is polls 3600, 7200 and so
				// on. The counter then restarts at 0.
				if (succesfullPolls<3600)
					continue;
				succesfullPolls = 0;
				System.gc();

			} catch (InterruptedException ie) 
			{	
				
			} catch (NullPointerException npe) {
				// Ignored, polling continues
			} catch (Exception e) { 
				
			}
		}
	} 		

	
	/**
	 * The method returns the name of the event class
	 * for the specified item type.
	 * @param eventType the item type of the event
	 * @return The name of the event class, or null
	 * for an unknown item type
	 */
	private String GetEventName(byte eventType)
	{
		String eventName = null;
		
		// NotifyCimomOfEvent only passes 0 to 2, so this thread never picks the controller class.
		// Any value outside 0 to 3 gives null.
		switch(eventType)
		{
			case 0:
					eventName = DISK_EVENT_CLASS;
				break;
				
			case 1:
					eventName = ARRAY_EVENT_CLASS;
				break;
				
			case 2:
					eventName = ENCLOSURE_EVENT_CLASS;
				break;
				
			case 3:
					eventName = CONTROLLER_EVENT_CLASS;
				break;
		}
		
		return eventName;
		
	}
	
	/**
	 * Creates a new instance of the specified event class
	 * or returns the existing one
	 */
	private CIMInstance GetEventInstance(CIMClient cc, String eventName)
	{
		CIMInstance result = null;
		CIMObjectPath path = null;
		
		if (eventName == null)
		{
			return null;
		}
		
		path = new CIMObjectPath(eventName);
    	// Every event class uses the single key value 0, so each class holds one instance that
    	// every event rewrites.
    	path.addKey("EventKeyType",new CIMValue(new Byte((byte)0),
    			CIMDataType.getPredefinedType(CIMDataType.UINT8)));
		
    	try 
    	{
    		// A failed lookup is taken to mean the instance does not exist yet, so it is created
    		// and then read back.
    		result = cc.getInstance(path,false);
    	}
    	catch(Exception e)
    	{
    		try 
    		{
    			CIMInstance  newInstance = null;
    			CIMClass cls = cc.getClass(new CIMObjectPath(eventName),false);
    			newInstance = cls.newInstance();
    			newInstance.setProperty("EventKeyType",
    					new CIMValue(new Byte((byte)0),
    							CIMDataType.getPredefinedType(CIMDataType.UINT8)));
    			
    			// If creating or reading back the instance fails, the exception is dropped and
    			// null is returned, and the caller then writes nothing.
    			cc.createInstance(path,newInstance);
    			
    			result = cc.getInstance(path,false);
    		}
    		catch(Exception ex)
    		{
    		}
    	}
    	
    	return result;
	}
	
	/**
     * If an  event has occurred, this method writes the event to the 
     * matching event instance on the cimom
     */
	private void NotifyCimomOfEvent( SuperTrakEventObject eventObject ) 
	{
		CIMClient cc         = null;
		try
		{
			// Notify the cimom of the change
			int       proto      = 2;
			String    hostName   = null;
			String    nameSpace  = "root";
			int       portNo     = 5988;
			String    username   = "";
			String    password   = "";
			hostName   = PromiseProviderConfigure.IPADDRESS;
			
			// Construct a namespace object from the URL and namespace
			String attachName = "http://" + hostName +  ":" + portNo;			
			CIMNameSpace clientNameSpace = new CIMNameSpace(attachName, nameSpace);
			
			// A new client is built for each event. It reaches the configured address over HTTP on
			// port 5988, in namespace root.
			cc = new CIMClient(clientNameSpace, username, password, proto);
			
			// Get the item type and the event type
			byte eventKeyType = 0;
			// Codes above 127 wrap negative in this cast, so 200 becomes -56.
			byte eventType    = (byte) eventObject.m_eventType;
			Byte eventTypeKey = new Byte(eventType);
				
			// Only item types 0 to 2 are written; any other type is logged and dropped.
			if (eventObject.m_eventIdType == 0)
			{
				eventKeyType = 0;
			}
			else if (eventObject.m_eventIdType == 1)
			{
				eventKeyType = 1;
			}
			else if (eventObject.m_eventIdType == 2)
			{
				eventKeyType = 2;
			}
			else
			{
				PromiseProviderLog.log("???SuperTrak Event which is ignored=:\n"+eventObject); 
				return;
			}
			
			// Get the name of the Event
			String eventName = GetEventName(eventKeyType);
			if (eventName == null)
			{
				return;
			}
			
			// Creates the object path of the event instance
			CIMObjectPath path = new CIMObjectPath(eventName);
	    	// This path must carry the same key that GetEventInstance uses, so that setInstance
	    	// overwrites the instance just read.
	    	path.addKey("EventKeyType",new CIMValue(new Byte((byte)0),CIMDataType.getPredefinedType(CIMDataType.UINT8)));
	    	
	    	// Null when the instance could neither be read nor created. Each branch below then
	    	// writes nothing and logs nothing.
	    	CIMInstance inst = GetEventInstance(cc, eventName);
			
			//----------------------------------------------------------------------------------------
			// Disk Drive Event
			//----------------------------------------------------------------------------------------
			if (eventKeyType == 0)
			{		
				// Fill in the event instance and store it on the cimom
				if (inst != null)
				{
					inst.setProperty("DiskDriveEvent",
						new CIMValue(eventTypeKey, CIMDataType.getPredefinedType(CIMDataType.UINT8)));			
					inst.setProperty("DeviceID",
						new CIMValue(Integer.toString(eventObject.m_arrayId))); 			
					inst.setProperty("HostName",
							new CIMValue(hostName.toString()));
					inst.setProperty("Description",
						new CIMValue(eventObject.description));							
					cc.setInstance(path,inst);			
					
					PromiseProviderLog.log("###SuperTrak DiskEvent after modification=" + inst);				
				}
			}
			
			//----------------------------------------------------------------------------------------
			// Array Event
			//----------------------------------------------------------------------------------------
			else if (eventKeyType == 1)
			{				
				// Fill in the event instance and store it on the cimom
				if (inst != null)
				{
					inst.setProperty("ArrayEvent",
						new CIMValue(eventTypeKey, CIMDataType.getPredefinedType(CIMDataType.UINT8)));			
					inst.setProperty("DeviceID",
						new CIMValue(Integer.toString(eventObject.m_eventId)));  				
					inst.setProperty("HostName",
							new CIMValue(hostName.toString()));  
					inst.setProperty("Description",
							new CIMValue(eventObject.description));
					cc.setInstance(path,inst);
					
					PromiseProviderLog.log("###SuperTrakArrayEvent after modification=" + inst);
				}
			}
			
			//----------------------------------------------------------------------------------------
			// Enclosure Event
			//----------------------------------------------------------------------------------------
			else if (eventKeyType == 2)
			{				
				// Fill in the event instance and store it on the cimom
				if (inst != null)
				{
					inst.setProperty("EnclosureEvent",
						new CIMValue(eventTypeKey, CIMDataType.getPredefinedType(CIMDataType.UINT8)));			
					inst.setProperty("DeviceID",
						new CIMValue(Integer.toString(eventObject.m_eventId)));  
					inst.setProperty("HostName",
							new CIMValue(hostName.toString()));
					inst.setProperty("Description",
							new CIMValue(eventObject.description));
					cc.setInstance(path,inst);
					
					PromiseProviderLog.log("###SuperTrakEnclosureEvent after modification=" + inst);				
				}
			}		
		}		
		catch(Exception e) {
			// Errors are logged and not rethrown, so the poll loop goes on with the remaining
			// events.
			PromiseProviderLog.log("EventCreator Exception:"+e.toString());
		}
		finally {
			if (cc != null) cc.close();
		}
	}
	
	/**
	 * Converts the int given to the describing string.
	 * @param eventType The event type
	 * @return a String that describes the event type
	 */
	private String EventTypeToString(int eventType)
	{
		String strbuf = null;
		// Codes outside 1 to 17, including 0, map to "Event unknown", so the result is never null.
		switch(eventType)
		{
		case 1:
			strbuf ="ECC Error";
			break;
		case 2:
			strbuf = "Disk has gone offline";
			break;
		case 3:
			strbuf = "Disk plugged in";
			break;
		case 4:
			strbuf = "Bad sector on disk";
			break;
		case 5:
			strbuf = "Rebuild started";
			break;
		case 6:
			strbuf = "Synchronization started";
			break;
		case 7:
			strbuf = "Disk retry";
			break;
		case 8:
			strbuf = "Array critical";
			break;
		case 9:
			strbuf = "Array offline";
			break;
		case 10:
			strbuf = "Rebuild complete";
			break;
		case 11:
			strbuf = "Synchronization complete";
			break;
		case 12:
			strbuf = "Disk media error";
			break;
		case 13:
			strbuf = "Reserved sector error";
			break;
		case 14:
			strbuf = "Rebuild aborted";
			break;
		case 15:
			strbuf = "Synchronization aborted";
			break;		
		case 16:
			strbuf = "Synchronization comparison error";
			break;			
		case 17:
			strbuf = "Disk SMART error";
			break;			
		default:
			strbuf = "Event unknown";
			
		}
		return strbuf;
	}
	
	/**
	 * Converts the int given to the describing string.
	 * @param eventLevel The event level
	 * @return a String that describes the event level
	 */
	private String EventLevelToString(int eventLevel)
	{
		String strbuf = null;
		// Levels outside 0 to 2 map to "Unknown Event Level".
		switch(eventLevel)
		{
		case 0:
			strbuf = "Informational event";
			break;
		case 1:
			strbuf = "Warning event";
			break;
		case 2:
			strbuf = "Error event";
			break;
		default:
			strbuf = "Unknown Event Level";
		}
		return strbuf;
	}
	/**
	 * run() treats a null result as no events.
	 */
	public native SuperTrakEventObject[] raGetEvent();
	public SuperTrakEventObject[] raGetEventWrap()
	{
		return raGetEvent();
	}
	
}
