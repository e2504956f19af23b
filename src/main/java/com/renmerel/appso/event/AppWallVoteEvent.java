package com.renmerel.appso.event;

/**
 * A vote on an app wall changed. type is the list the vote was made in.
 */
public class AppWallVoteEvent {
    public int type;
    public long appWallId;
    public boolean voted;
    public int voteCount;

    public AppWallVoteEvent(int type, long appWallId, boolean voted, int voteCount) {
        this.type = type;
        this.appWallId = appWallId;
        this.voted = voted;
        this.voteCount = voteCount;
    }
}
