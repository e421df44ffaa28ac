package com.dalvonix.reddit.type;

/** A vote and the direction the forum takes for it. */
public enum VoteStoryType {
    UP(1), DOWN(-1), CANCEL(0);

    public final int dir;

    VoteStoryType(int dir) {
        this.dir = dir;
    }
}
