/*
 * Keeps one shared manager that, on first request, builds a SuperTrakRunnableThread and a
 * SuperTrakEventManager thread around it, and starts that thread when asked.
 */
package com.alderia.cimProvider;

class SuperTrak_Event_Manager{

static SuperTrak_Event_Manager Singleton = null;
static SuperTrakEventManager m_threadClass;
static SuperTrakRunnableThread m_runnableObject;

static 
{
    System.loadLibrary("SuperTrakJNI");
}

public static SuperTrak_Event_Manager getArrayEventManager(){
	
	// Only the first call creates objects; later calls return the stored instance and reuse the
	// same thread.
	if(Singleton == null){
		Singleton = new SuperTrak_Event_Manager();
		m_runnableObject = new SuperTrakRunnableThread();
		m_threadClass = new SuperTrakEventManager(m_runnableObject);
		return Singleton;
	}
	else 
	    return Singleton;
}

public void StartThread(){
	// A thread that has already run to completion is also not alive, and start() on it throws
	// IllegalThreadStateException.
	if(!m_threadClass.isAlive())
            m_threadClass.start();
}

private SuperTrak_Event_Manager(){
	
}


}//end of class definition
