/*
 * Runs the scheduler forever: waits 5 seconds, creates one PromiseScheduledSynchronize, then calls
 * CheckSynchronize every SCHEDULEDSYNCHRONIZATIONTIMER and ignores interrupts.
 */
package com.alderia.cimProvider;

public class PromiseScheduledSynchronizeThread extends Thread {

	public void run() {
		try {
			Thread.sleep(5000);
		}catch (InterruptedException e) {
		}

		PromiseScheduledSynchronize syn = new PromiseScheduledSynchronize();

		while (true) {
			syn.CheckSynchronize();
			try {
				Thread.sleep(PromiseProviderConfigure.SCHEDULEDSYNCHRONIZATIONTIMER);
			} catch (InterruptedException e) {
			}
		}
	}
}
