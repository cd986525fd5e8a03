/*
 * Thread subclass whose run returns at once, so starting it does no work.
 */
package com.alderia.cimProvider;

public class UltraTrak_Array_Thread extends Thread
{
    
	public UltraTrak_Array_Thread()
	{
	}
	
	 public void run()
        {
	}
}
