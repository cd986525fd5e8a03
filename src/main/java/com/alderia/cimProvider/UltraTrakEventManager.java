package com.alderia.cimProvider;

class UltraTrakEventManager extends Thread{

private UltraTrakRunnableThread m_runnableClass;


public UltraTrakEventManager(Runnable runnable)
{
    super(runnable);  //This is the runnable object thread that we are passing in
	// The Runnable must be an UltraTrakRunnableThread, or this cast throws. It is then linked back
	// to this thread.
	m_runnableClass = (UltraTrakRunnableThread) runnable;
	m_runnableClass.SetThreadManager(this);
}

private synchronized void Wait(){
	try{
		wait(0);
	} catch (InterruptedException ie) {
        }
}

private synchronized void Notify(){
	notify();
}


}//end of class definition
