package com.alderia.cimProvider;

/**
 * Singleton Class - There will only be one instance that can be called.
 * getArrayEventManager() creates the instance and its event thread on the
 * first call and returns the same instance afterwards.
 */
class UltraTrak_Event_Manager {
	// Singleton instance
	static UltraTrak_Event_Manager Singleton = null;
	
	// Runnable object with callback routine
	static UltraTrakRunnableThread m_runnableObject;
	// Thread that runs the asynchronous callback routine
	static UltraTrakEventManager m_threadClass;
	
	// Load the native library as part of the initialization
	static{
		   System.loadLibrary("UltraTrakJNI");
	}
	
	/**
	 *  Public routine that gets the Event Manager
	 */
	public static UltraTrak_Event_Manager getArrayEventManager()
	{
	   if ( Singleton == null )  // Create one if it doesn't exist yet
	   {
		   Singleton = new UltraTrak_Event_Manager();
		   
		   // Create the runnable object with the asynchronous callback routine
		   m_runnableObject = new UltraTrakRunnableThread();
		   
		   // Create the thread that runs the callback routine
		   m_threadClass = new UltraTrakEventManager(m_runnableObject);
		   
		   return Singleton;
	   }
	   else // Return the one that is there
	   {
		  return Singleton;
	   }
	}
	
	//	Private constructor
	private UltraTrak_Event_Manager(){}
	
	/**
	 *  Public routine to start the callback thread
	 */
	public void StartThread()
	{
		// Is the UltraTrakEventManager Thread Running?
		if(!m_threadClass.isAlive())
		{
			// Start the Event Manager thread
			m_threadClass.start();
		}
	}
}
