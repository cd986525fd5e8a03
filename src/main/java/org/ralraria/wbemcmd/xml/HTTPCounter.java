package org.ralraria.wbemcmd.xml;

/**
 * A thread-safe counter that runs from 1 to limit and then starts again at 1.
 */
public class HTTPCounter {
    private int counter = 0;
    private int limit;

    public HTTPCounter(int limit) {
        this.limit = limit;
    }

    public synchronized int getCounter() {
        counter++;
        if (counter > limit) {
            counter = 1;
        }
        return counter;
    }
}
