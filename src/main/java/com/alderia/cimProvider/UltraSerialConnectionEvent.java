/*
 * Records a connection status in a class-wide field and starts a NotifyConnectionThread with that
 * status each time either public notifier is called.
 */
package com.alderia.cimProvider;

public class UltraSerialConnectionEvent
{
    public static short CONNECTIONCONNECTED = 0x0065;
    public static short CONNECTIONLOST = 0x0066;
    /**
     * Static, so all instances share one status, which starts as connected (0x0065, which is 101)
     * before any call.
     */
    private static short currentStatus = CONNECTIONCONNECTED;
    private String m_description;
    private String m_operation;
        
    private void NotifyConnectionStatus(short connectionStatus)
    {
        currentStatus = connectionStatus;
        // A new thread is started on every call, so repeated calls run separate threads.
        NotifyConnectionThread thread = new NotifyConnectionThread(connectionStatus);
        thread.start();
    }
    
    
    public void NotifyConnectionConnected()
    {
        NotifyConnectionStatus(CONNECTIONCONNECTED);
    }
    
    public void NotifyConnectionLost()
    {
         NotifyConnectionStatus(CONNECTIONLOST);
    }
}
