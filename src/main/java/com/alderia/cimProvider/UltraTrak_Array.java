/*
 * Wraps native RAID array calls for one controller at a time, turns their numeric codes into
 * labels, and reports the progress of long operations to a CIM server. Each native call takes the
 * controller as a char, and the Wrap and Get helpers accept int IDs and cast them.
 * percentCompleteEvent and the endless run loop both find an array whose activity status is one of
 * the long operations, read its percent complete, and call NotifyCimomOfChange.
 * NotifyCimomOfChange writes the static m_arrayId, m_percentComplete and m_description fields into
 * one CIM event instance. Those fields must be set before the notify call, since it reads nothing
 * else about the array.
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

/**
 * The only per-instance mutable state is previousPercentComplete; the m_ progress fields are
 * static and so shared by every instance.
 */
class UltraTrak_Array
{
        
	/**
	 * The native methods below are bound through JNI; every per-array call names the controller by
	 * a char, which the int-taking helpers in this class produce by casting.
	 */
	public  native void raInitialize();
        public  native void raTerminate();
        public  native int raArrayExpansion(int mainArrayID,int [] newDiskIDs,char controllerID);
        public  native int raArrayConversion( int mainArrayID,int[]diskIDs,int newRaidMode,char controllerID);
        public  native int raArraySynchronize( int nArrayID ,int nNewDiskID,char controllerID);
        public  native int raArrayRebuild( int nArrayID ,int nDiskID,int nPriority,char controllerID);
        public  native String raGetArrayName( int nArrayID,char controllerID);
        /**
         * Returns the activity code that GetStringOperation and CheckLongTurnOperation interpret:
         * 0 is idle and 1 to 7 are long operations.
         */
        public  native int raGetActivityStatus(  int nArrayID ,char controllerID);
        public  native int raGetFunctionalStatus(  int nArrayID ,char controllerID);
        /**
         * Read by the progress logic below, where a 0 right after a reading above 95 is treated as
         * completion.
         */
        public  native int raGetPercentComplete( int nArrayID ,char controllerID);
        public  native int raGetStripeBlockSize( int nArrayID ,char controllerID);
        public  native long raGetArraySize( int nArrayID,char controllerID);
        public  native int raGetRaidMode( int nArrayID,char controllerID);
	
        
        public native int[] raEnumerateAllArrays(char controllerID);
        public native int[]raEnumerateDisksInArray(int nArrayID,char controllerID);
        
        /**
         * Casting to char keeps the low 16 bits, so controller IDs 0 to 65535 pass through
         * unchanged.
         */
        public int[] raEnumerateAllArraysWrap(int controllerID) {
            return raEnumerateAllArrays((char) controllerID);
        }

        public int[] raEnumerateDisksInArrayWrap(int arrayID, int controllerID) {
            return raEnumerateDisksInArray(arrayID, (char) controllerID);
        }
	
	public  native int raGetSpinupTime( int nArrayID ,char controllerID);
        public  native int raSetSpinupTime( int nArrayID, int nSpinupTime,char controllerID);
	public  native int raStopArraySync(int nArrayID,char controllerID);
        public  native int raGetCreateArrayOption( int nArrayID,char controllerID);

        public  native int raSetAutoRebuild( int nArrayID, int bAutoRebuild,char controllerID);
        public  native int raGetAutoRebuild( int nArrayID,char controllerID);

        public  native int raSetHotSparePolicy( int nArrayID ,int nHSPolicy, int nChannelID,char controllerID);
        public  native int raGetHotSparePolicy(int nArrayID,char controllerID);
        public  native int raGetHotSpareChannelID(int nArrayID,char controllerID);

        public  native int raSetRebuildSynchronizeConversionPriority(int nArrayID, int nPriority, int nKind,char controllerID);
        public  native int raGetRebuildSynchronizeConversionPriority(  int nArrayID ,  int nKind,char controllerID);

        public native boolean raGetSmartCheckEnable( int nArrayID,char controllerID);
        public  native boolean raGetHardDiskWriteCache( int nArrayID,char controllerID);
        public  native boolean raGetCacheWriteBackPolicy( int nArrayID,char controllerID);
        public  native byte raGetAutoFlushFreq( int nArrayID,char controllerID);

        public native int raSetSmartCheckEnable(  int nArrayID ,boolean bEnable,char controllerID);
        public native int raSetHardDiskWriteCache(  int nArrayID ,  boolean bEnable,char controllerID);

public native int raSetCacheWriteBackPolicy(  int nArrayID ,  boolean bEnable,char controllerID);
public native int raSetAutoFlushFreq(  int nArrayID ,  byte nFreq,char controllerID);

public native int [] raGetSCSILUNforArray(  int nArrayID ,char controllerID);
public native int raSetSCSILUNforArray( int nArrayID,  int []pnLUNs,char controllerID);

/**
 * Static progress state set by percentCompleteEvent and run and read by NotifyCimomOfChange; an
 * array ID of -1 means no array is tracked.
 */
private static int m_arrayId =-1;
private static int m_percentComplete = 0;
private static int m_operation = 0; //e.g resync,rebuild,expansion etc..
private static String  m_description = null;
private static int NOTIFYCIMOMPERCENTCHANGE = 1;
private static int NOTIFYCIMOMARRAYSTATUS =   2;

    public UltraTrak_Array()
    {
    }
    
    /**
     * Maps an activity code to the label written as the event Description; codes 1 and 2 both give
     * Rebuilding, and 0 or any code outside 1 to 7 gives the empty string.
     */
    private String GetStringOperation(int operation) {
       String description = "";
        switch (operation) {
            case 0:
                description = "";
                break;
            case 1:
                description = "Rebuilding";
                break;
            case 2:
                description = "Rebuilding";
                break;
            case 3:
                description = "Synchronization";
                break;
            case 4:
                description = "Expansion";
                break;
            case 5:
                description = "Conversion";
                break;
            case 6:
                description = "Initialization";
                break;
            case 7:
                description = "Migration";
                break;
            default:
                description = "";

        }
        return description;
    }

		  /**
		   * Returns the ID of the first enumerated array whose activity is a long operation, so at
		   * most one array per controller is tracked per call; returns -1 when the enumeration is
		   * null, empty or has no such array.
		   */
		  private int FindLongTurnOperation(int controllerID) 
                  {
		
			int[] arrayIds = raEnumerateAllArraysWrap(controllerID);
                        if (arrayIds != null) 
			{
                            for (int i = 0; i < arrayIds.length; i++) 
			    {
				if (CheckLongTurnOperation(arrayIds[i], controllerID)) 
				{
                                    return arrayIds[i];
                                }
                            }
			}

		        return -1;
		  }

                /*
                 * Check is whether Array has a long Turn Operation running or not.
                 * long Turn Operations : Rebuild,Conversion,Synchronize,Expansion,Initialization,Migration
                 */
		  boolean CheckLongTurnOperation(int arrayId,int controllerID) {
			int activityStatus = raGetActivityStatus(arrayId,(char) controllerID);
			
			// Codes 1 to 7 are the same set that GetStringOperation labels; 0, 8 to 13 and
			// unlisted codes all count as no long operation.
			switch (activityStatus) 
			{
			case  0: return false;//NONE
			case  1: return true;//REBUILD
			case  2: return true;//REBUILD
			case  3: return true;//SYNCHRONIZATION
			case  4: return true;//EXPANSION
			case  5: return true;//CONVERSION
			case  6: return true;//INITIALIZING
			case  7: return true;//MIGRATION
			case  8: return false;
			case  9: return false;
			case  10: return false;
			case  11: return false;
			case  12: return false;
			case  13: return false;
			default: return false;//Unknown
			}
				
		  }
		  
                private void NotifyCimomPercentChange(int controllerID)
                {
                        NotifyCimomOfChange(NOTIFYCIMOMPERCENTCHANGE,controllerID);
                }

                private void NotifyCimomArrayStatus(int controllerID)
                {
                        NotifyCimomOfChange(NOTIFYCIMOMARRAYSTATUS,controllerID);
                }
		  
                /**
                 * Writes a single shared event instance rather than a new one per change: the path
                 * keyed by EventKeyType 0 names the same instance every time, and it is created on
                 * first use.
                 */
                private void NotifyCimomOfChange(int notifyType,int controllerID)
                {
			// Nothing is sent while the stored percent is exactly 0.
			if (m_percentComplete==0)
				return;
			
                        CIMClient cc = null;
                        try
                        { 
                                int  proto = 2;
                                String attachName = null;
                                String  hostName = null;
                                String  nameSpace = "root";
                                int  portNo = 5988;
                                String  username = "";
                                String password = "";
                      
                                // Connects over HTTP on port 5988 to the host in
                                // PromiseProviderConfigure.IPADDRESS, in namespace root, with an
                                // empty username and password.
                                hostName =  PromiseProviderConfigure.IPADDRESS;
                                attachName = "http://" + hostName + ":" + portNo;

                          	CIMNameSpace clientNameSpace = new CIMNameSpace(attachName, nameSpace);
                          	cc = new CIMClient(clientNameSpace, username, password, proto);
                          
                          	// Fetched before the instance lookup so the fallback below can build a
                          	// new instance; if this fails, the outer catch logs it and nothing is
                          	// sent.
                          	CIMClass cls = cc.getClass(new CIMObjectPath("Promise_UltraTrakArrayEvent"), false);
                          
			  	CIMObjectPath path = new CIMObjectPath("Promise_UltraTrakArrayEvent");
				byte genericEvent = 99;
				//Creating the byte variable for generic event
			  	Byte byteValue = new Byte(genericEvent);
			  	
			  	//To get the instance and set the Event key type
			  	path.addKey("EventKeyType", new CIMValue(new Byte((byte)0), CIMDataType.getPredefinedType(CIMDataType.UINT8)));
			  	
			  	CIMInstance inst = null;
			  	// Any failure to read the instance, such as it not existing yet, leads to creating
			  	// it with EventKeyType 0 and reading it back; an exception there goes to the outer
			  	// catch.
			  	try{
			  		//Retrieving the instance for the path
			  		inst = cc.getInstance(path, false);
				} catch (Exception e){
					//Creating the instance of class to set the values
					CIMInstance newInstance = null;
                                	newInstance = cls.newInstance();
					//Setting the required property to CIMInstance and creating instance.
					newInstance.setProperty("EventKeyType", new CIMValue(new Byte((byte)0), CIMDataType.getPredefinedType(CIMDataType.UINT8)));
					cc.createInstance(path, newInstance);	
					inst = cc.getInstance(path, false);
				}
					
				//To set the other properties required for this event
			  	if(inst != null)
			  	{		
					inst.setProperty("ArrayEvent", new CIMValue(byteValue, CIMDataType.getPredefinedType(CIMDataType.UINT8)));	
			  				  		
			  		// DeviceID packs controller and array as array + 16 * controller; for example,
			  		// array 3 on controller 2 gives 35.
			  		inst.setProperty("DeviceID", new CIMValue(Integer.toString((m_arrayId +(16*controllerID) ))));
			  		inst.setProperty("ControllerID", new CIMValue((new Integer(controllerID)).toString()));
					inst.setProperty("Description", new CIMValue(m_description));
					inst.setProperty("HostName", new CIMValue(hostName));	
					// The cast to byte keeps percents 0 to 100 unchanged, since they are below
					// 128.
					byteValue = new Byte((byte)m_percentComplete);
					inst.setProperty("PercentageComplete", new CIMValue(byteValue, CIMDataType.getPredefinedType(CIMDataType.UINT8)));
					cc.setInstance(path, inst);
			  	}
                        }
                        catch(Exception e)
                        {
                        	// CIM errors are logged and swallowed, so a failed notify does not
                        	// stop the caller's polling; the finally block still closes the
                        	// client.
                        	PromiseProviderLog.log("EventCreator Exception:" + String.valueOf(e.toString()));
                                return;
                        }
                        finally
                        {
                                if (cc != null)
                                        cc.close();
                        }

		 }


		  /**
		   * Maps the native RAID mode code to a label; -1 and any code outside 0 to 8 give
		   * Unknown.
		   */
		  public  String GetRaidMode(int arrayID,int controllerID)
                  {

                          int arrayMode=raGetRaidMode(arrayID,(char)controllerID);
                          String modeBuf=null;
                          switch(arrayMode)
                          {
                                case -1:
                                    modeBuf="Unknown";
                                break;
                                case 0 : modeBuf ="Striping"; break;
		                case 1 : modeBuf ="Mirroring"; break;
                                case 2 : modeBuf ="Stripe Mirroring"; break;
		                case 3 : modeBuf ="Span"; break;
                                case 4 : modeBuf ="Parity-Dedicated"; break;
                                case 5 : modeBuf ="Parity-Distributed"; break;
		                case 6 : modeBuf ="Stripe RAID 3"; break;
		                case 7 : modeBuf ="Stripe RAID 5"; break;
                                case 8 : modeBuf ="JBOD";  break;
			        default : modeBuf = "Unknown"; break;
                          }

                          return modeBuf;

                  }



		  /**
		   * -1 and any code other than 0, 1 or 2 give Unknown.
		   */
		  public  String GetFunctionalStatus(int arrayID,int controllerID)
                  {

                          int functionalStatus=raGetFunctionalStatus(arrayID,(char)controllerID);
                          String statusBuf=null;
                          switch(functionalStatus)
                          {
                                case -1:
                                    statusBuf="Unknown";
                                    break;
                                case 0: statusBuf="OK";break;
                                case 1: statusBuf="Critical";break;
                                case 2: statusBuf="Offline";break;

                                default : statusBuf = "Unknown"; break;
                          }

                          return statusBuf;

                  }
				  
     /**
      * Last percent seen per controller, indexed by controller ID, so only IDs 0 to 14 fit; run
      * stores it after every check, including 0 after a finish.
      */
     int previousPercentComplete[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	 /**
	  * Checks one given array instead of scanning the controller. It notifies only when the
	  * percent differs from both the controller's last value and the value stored in
	  * arrayIDPercentMapping, which it then updates.
	  */
	 public synchronized void percentCompleteEvent(Hashtable arrayIDPercentMapping, int arrayID, int controllerID)
	          {
		  	// Reset first so the block below always runs and the array is re-checked on every
		  	// call.
		  	m_arrayId =-1;
	                if (m_arrayId < 0)				
			{    
	                	m_arrayId = CheckLongTurnOperation(arrayID,controllerID) ? arrayID : m_arrayId;// Check - for any long runnning operations and retrieve array id

                       		  	if (m_arrayId >= 0)
					{
					m_operation = raGetActivityStatus(m_arrayId,(char) controllerID);
				        m_description = GetStringOperation(m_operation);
					}					
			}



		if (m_arrayId >= 0) 
		{                          
                	       	m_percentComplete = raGetPercentComplete(m_arrayId,(char) controllerID);
			        // A reading above 95 followed by 0 is taken as the operation finishing: for
			        // example, 98 then 0 sends 100, which is needed because NotifyCimomOfChange
			        // sends nothing while the percent is 0.
			        if(previousPercentComplete[controllerID] > 95 && m_percentComplete  == 0)
			        {
			    	   	m_percentComplete =100;
			       	   	NotifyCimomPercentChange(controllerID); 
			      	   	m_arrayId = -1;
			       	   	m_percentComplete=0;
			    		}
				  else if(CheckLongTurnOperation(m_arrayId,controllerID) == false)
					  {//The array no longer has a long turn operation in progress
			    	   m_arrayId =-1;
			    	   m_percentComplete=0;
			      	   }
			     else if(previousPercentComplete[controllerID] !=  m_percentComplete && m_percentComplete != 0)
			     	{
			    	   previousPercentComplete[controllerID] = m_percentComplete;
			    	   // arrayIDPercentMapping must hold an entry for the mapped ID (controllerID * 16
			    	   // + arrayID) whose text parses as an int, or a NullPointerException or
			    	   // NumberFormatException escapes. previousPercentComplete is updated before this check.
			    	   int percentCompleteInt = Integer.parseInt(arrayIDPercentMapping.get(new Integer(controllerID * 16 + arrayID)).toString());
			    	   // Skips the notify when the mapping already holds this percent for the
			    	   // array.
			    	   if(percentCompleteInt != m_percentComplete)
			    	   	{ 
			    	   		NotifyCimomPercentChange(controllerID); //Notifying the CIMOM of the change
			            		// Keyed the same way as DeviceID, controller * 16 + array; for
			            		// example, controller 1 and array 2 give key 18.
			            		arrayIDPercentMapping.put(new Integer(controllerID * 16 + arrayID), new Integer( m_percentComplete));
			        		 }
			     		}
			 }
	     
			
		  }
		  
		  
			/**
			 * Polls every controller forever, sleeping GETPERCENTAGECOMPLETETIMER between sweeps;
			 * an interrupt is only logged, so the loop keeps going.
			 */
			public void run()
			{
				UltraTrakRaidController ultratrakRaidController = new UltraTrakRaidController();
				while (true) 
				{
					// Re-read on each sweep, so an adapter counted later is polled from the next
					// sweep on.
					int noOfControllers = ultratrakRaidController.raGetNumberOfAdapters();
					int controllerID = 0;
					for (controllerID = 0; controllerID < noOfControllers; controllerID++) 
					{
						
						m_arrayId =-1;
						if (m_arrayId < 0)				
						{    
							m_arrayId = FindLongTurnOperation(controllerID);  // Check - for any long runnning operations and retrieve array id
					
							if (m_arrayId >= 0)
							{
								// Seeds the current percent with the controller's stored value, so
								// the local copy below holds the last sweep's reading.
								m_percentComplete = previousPercentComplete[controllerID];
								m_operation = raGetActivityStatus(m_arrayId,(char) controllerID);
								m_description = GetStringOperation(m_operation);
							}					
						}
						
						
						if (m_arrayId >= 0) 
						{                          
							
	                	       	// This local shadows the previousPercentComplete field and holds
	                	       	// the controller's percent from the sweep before.
	                	       	int previousPercentComplete = m_percentComplete;
	                	       		m_percentComplete = raGetPercentComplete(m_arrayId,(char) controllerID);
	            	       			// Same completion rule as percentCompleteEvent: a drop from
	            	       			// above 95 to 0 is reported as 100 before tracking is cleared.
	            	       			if( previousPercentComplete>95  && m_percentComplete  == 0)
	            	       			{
	            	       				  m_percentComplete =100;
	            	       				  NotifyCimomPercentChange(controllerID); 
	            	       				  m_arrayId = -1;//Make invalid array
	            	       				  m_percentComplete=0;
	            	       			}
	            	       			else  if(CheckLongTurnOperation(m_arrayId,controllerID) == false)
	            	       			{//The array no longer has a long turn operation in progress
	            	       				  m_arrayId =-1;
	            	       				  m_percentComplete=0; 
	            	       			}
			             	       	else if( previousPercentComplete !=  m_percentComplete && m_percentComplete != 0)
	                	       		{
	                	       			NotifyCimomPercentChange(controllerID); //Notifying the CIMOM of the change
                	       			}
	                	       	// Stored after every branch, so a finished or stopped operation
	                	       	// leaves 0 as the baseline for the next sweep.
	                	       	this.previousPercentComplete[controllerID] = m_percentComplete;
                	       	}
				
					}
				
					try {
                			Thread.sleep(PromiseProviderConfigure.GETPERCENTAGECOMPLETETIMER);
            	        		} catch (InterruptedException e) 
			    		{
                			PromiseProviderLog.log("UltraTrak::run " + String.valueOf(e.toString()));
            	    		}

			  	}
			
			}
}
