/*
 * Runs a new SuperTrak_Array's run method on its own thread.
 */
package com.alderia.cimProvider;

public class SuperTrak_Array_Thread extends Thread
{

	
	public void run()
	{
		SuperTrak_Array array = new SuperTrak_Array();
		array.run();
	}
}
