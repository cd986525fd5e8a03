package com.alderia.cimProvider;

public class PromiseProviderLog{

  /**
   * Writes to standard output only when ProductType.DEBUG is true.
   */
  public static void log(String msg)
  {
   if( ProductType.DEBUG ) System.out.println(msg);
  }

}
