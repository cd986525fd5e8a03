/*
 * One static boolean flag, initially true, shared by all callers through static accessors.
 */
package com.alderia.cimProvider;

public class SuspendThread
{
    public static boolean suspendThread = true;
    
    public static boolean getStatus()
    {
        return suspendThread;
    }
    
    public static void setStatus(boolean status)
    {
        suspendThread = status;
    }

}
