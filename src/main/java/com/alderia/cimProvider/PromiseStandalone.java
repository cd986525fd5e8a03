package com.alderia.cimProvider;

public class PromiseStandalone {
	static PromiseScheduledSynchronizeThread synchronizeThread = 
		new PromiseScheduledSynchronizeThread();

	public static void main(String[] args) {
		// Nothing else in this JVM loads the UltraTrak natives the UltraTrak schedules call.
		System.loadLibrary("UltraTrakJNI");
		// main returns at once. The running non-daemon thread keeps the JVM alive.
		synchronizeThread.start();
	}
}
