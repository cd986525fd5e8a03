package com.alderia.cimProvider;

/**
 * Thread that runs the event handling runnable.
 */
class SuperTrakEventManager extends Thread {

    /**
     * Constructor; registers this thread with the given runnable.
     */
    public SuperTrakEventManager(Runnable runnable) {
        // The Runnable must be a SuperTrakRunnableThread, or the cast throws ClassCastException.
        super(runnable);

        m_runnableClass = (SuperTrakRunnableThread) runnable;
        // The runnable gets its back-reference to this thread before the thread is started.
        m_runnableClass.SetThreadManager(this);
    }

    /**
     * Will put calling thread into wait state.
     */
    private synchronized void Wait() {
        try {
            wait(0);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Will wake up a thread waiting on this object.
     */
    private synchronized void Notify() {
        notify();
    }

    /**
     * Runnable run by this thread.
     */
    private SuperTrakRunnableThread m_runnableClass;
}
