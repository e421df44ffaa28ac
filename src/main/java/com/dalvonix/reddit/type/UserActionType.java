package com.dalvonix.reddit.type;

/** What a user did to a story, reported to the stories screen. */
public enum UserActionType {
}
