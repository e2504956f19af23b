package com.renmerel.appso.event;

/**
 * A vote on an app wall changed. eventType is the list the vote was made in.
 */
public class VoteEvent {
    public int eventType;
    public long wallId;
    public boolean voted;
    public int voteCount;
}
