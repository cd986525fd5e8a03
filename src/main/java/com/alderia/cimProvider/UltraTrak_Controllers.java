package com.alderia.cimProvider;

public class UltraTrak_Controllers
{
    /**
     * The count is static, so it is shared by all instances.
     */
    private static int NoofControllers = 0;
    static UltraTrakRaidController ultraTrakRaidController = new UltraTrakRaidController();
	
    int controllerID=-1; 
    public static int getControllersSCSI()
    {
    	return NoofControllers;
    }
    
    	public static void setControllersSCSI(int controllers)
    {
    NoofControllers = controllers;
    }
    public synchronized  void setControllerID(int controllerID)
	{
            try
            	{
	                // Waits up to 2.5 seconds unless notified first; an interrupt ends the wait and
	                // stays set on the thread.
	                wait(2500);
            	}
	    	catch(InterruptedException ie)
	    	{
			Thread.currentThread().interrupt();
	    	} 
			  
            ultraTrakRaidController.raSetCurASPIDev((char)controllerID);
            
	    notifyAll();
        
	}
	
}
