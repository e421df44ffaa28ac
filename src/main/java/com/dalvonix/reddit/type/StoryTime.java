package com.dalvonix.reddit.type;

/** How far back a listing goes; the forum takes the lower-case name. */
public enum StoryTime {
    HOUR, DAY, WEEK, MONTH, YEAR, ALL
}
