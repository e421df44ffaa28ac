package com.dalvonix.reddit.type;

/** Orders of a story listing; the forum takes the lower-case name. */
public enum StoryOrder {
    HOT, NEW, TOP, TOPCOMMENTED, RANDOM, CONTROVERSIAL
}
