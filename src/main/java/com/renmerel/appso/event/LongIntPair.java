package com.renmerel.appso.event;

/**
 * timeMillis holds an id (an article id for the comment count of that article).
 */
public class LongIntPair {
    public long timeMillis;
    public int count;

    public LongIntPair(long timeMillis, int count) {
        this.timeMillis = timeMillis;
        this.count = count;
    }
}
