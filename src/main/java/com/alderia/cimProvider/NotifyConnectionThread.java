/*
 * Background thread that reports a connection status change to the CIM server at the configured IP
 * address. run waits CHECKCONNECTIONTIMER, calls sendEvent once, then calls reConnect only when
 * the constructor's status is CONNECTIONLOST. sendEvent reads or creates the one
 * Promise_UltraTrakConnectionEvent instance and writes status, host and description into it.
 * reConnect retries raConnect until it succeeds, then rescans the SCSI bus.
 */
package com.alderia.cimProvider;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt8;
import org.ralraria.wbem.client.CIMClient;

class NotifyConnectionThread extends Thread
{
  private short status;
  /**
   * Success code from raConnect; reConnect keeps looping until it sees this value.
   */
  private short reSOK = 0;
  /**
   * Set by the constructor and cleared only after sendEvent finishes without an exception.
   */
  private boolean needNotify=false;

  public NotifyConnectionThread(short connectionStatus)
  {
    status = connectionStatus;
    needNotify = true;
  }
  
  private void reConnect()
  {
  	 short status = -1;
  	 do
  	 {
  	 	// This local status holds only raConnect's result. Any exception, including an interrupted
  	 	// sleep, is swallowed and the attempt repeated, so the loop ends only after raConnect
  	 	// returns reSOK.
  	 	try{
  	 	 // wait before each reconnection attempt
    	Thread.sleep(PromiseProviderConfigure.CHECKCONNECTIONTIMER);
    	status = (short)UltraTrakRaidControllerProvider.raConnect();
    	if( status == reSOK)
    	{
    	  UltraTrakRaidController  controller = new UltraTrakRaidController();
    	  controller.raSCSIBusScan();
      }
    	}
         catch( Exception e1)
         {
         }
  	 }while( status != reSOK);  	 

  }

  private void sendEvent(){
    if( !needNotify ) return;
   	CIMClient cc = null;
		CIMNameSpace ns = null;
		String hostName = null;
   	String nmspace = "root";
    int    portNo  = 5988;
    String username = "";
    String password = "";
    hostName = PromiseProviderConfigure.IPADDRESS;
    // Server URL built from the configured IP address and the fixed port 5988, in namespace root
    // with empty credentials.
    String attachName = "http://"+hostName +":"+portNo;
		ns = new CIMNameSpace(attachName, nmspace);

		try
		{
			cc = new CIMClient(ns,username,password, 2);
			
			CIMObjectPath t = new CIMObjectPath("Promise_UltraTrakConnectionEvent");
			t.addKey("EventKeyType", new CIMValue(new Byte((byte)0), CIMDataType.getPredefinedType(CIMDataType.UINT8)));
      
			CIMInstance inst = null;
			// When the read fails, the class is fetched, a new instance with the same key is
			// created and then read back; errors here reach the outer catch and are logged.
			try{
    			inst = cc.getInstance(t,false);
            }catch(Exception e){
                 // the event instance does not exist yet, create it
                 CIMInstance newInstance = null;
                 CIMClass cls = cc.getClass(new CIMObjectPath("Promise_UltraTrakConnectionEvent"), false);
		     newInstance = cls.newInstance();

                       newInstance.setProperty("EventKeyType", new CIMValue(new Byte((byte)0), CIMDataType.getPredefinedType(CIMDataType.UINT8)));
                       cc.createInstance(t,newInstance);

                  inst = cc.getInstance(t,false);
             	}
            
			if(inst != null){
          inst.setProperty("ConnectionEvent",new CIMValue(new UnsignedInt8(status), CIMDataType.getPredefinedType(CIMDataType.UINT8)));
					inst.setProperty("HostName",new CIMValue(hostName));
          if( status == UltraSerialConnectionEvent.CONNECTIONLOST)
          {
            inst.setProperty("Description", new CIMValue("There is no connection with Promise Product."));

          }else
          {
            inst.setProperty("Description", new CIMValue("Connection is established with Promise Product."));

          }
 				  PromiseProviderLog.log("Connection event:" + inst);
					cc.setInstance(t, inst);
			}
      needNotify = false;

		}catch(Exception e)
		{
		   PromiseProviderLog.log("UltraSerialConnectionEvent.sendEvent:"+e.toString());
		}
		finally {
			if (cc != null) cc.close();
		}
    
 }

 public void run()
 {
   	try{
   	 // wait before sending the event
    	Thread.sleep(PromiseProviderConfigure.CHECKCONNECTIONTIMER);
    	sendEvent();

    	}
         catch( Exception e)
         {
          PromiseProviderLog.log("NotifyConnectionThread Exception:" + e.toString());
         }
         // Tests the field, not reConnect's local, so only a thread created for a lost connection
         // retries.
         if( status == UltraSerialConnectionEvent.CONNECTIONLOST)
         {
           reConnect();
         }
 }
}
