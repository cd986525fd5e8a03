package com.alderia.cimProvider;

public class ProductType
{
  /**
   * Gates all output from PromiseProviderLog.log.
   */
  public final static boolean DEBUG = true;
  public final static boolean SONOMA = true;
   
}
