/*
 * Constructing it creates and discards a SuperTrak_Array; run does nothing.
 */
package com.alderia.cimProvider;

class MyThread extends Thread {
  public MyThread () 
  {
  new SuperTrak_Array();
    
  
  }

  public void run () 
  {
  }
}
