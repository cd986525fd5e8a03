/*
 * Stand-in for another maker's provider library (com.lsilogic.provider.SCMEvent): the thread
 * CIMServer.main starts to watch for the service being shut down. There is no service control
 * manager here, so it has nothing to watch and ends at once.
 */
package com.lsilogic.provider.SCMEvent;

public class ShutDownService extends Thread {
    public ShutDownService() {
	setDaemon(true);
    }

    public void run() { }
}
