package com.renmerel.appso.event;

/**
 * timeMillis holds an article id, flag whether it is voted, count its vote count.
 */
public class TimedFlag {
    public long timeMillis;
    public boolean flag;
    public int count;

    public TimedFlag(long timeMillis, boolean flag, int count) {
        this.timeMillis = timeMillis;
        this.flag = flag;
        this.count = count;
    }
}
