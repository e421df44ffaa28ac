package com.dalvonix.util;

/** State of a background load, sent to the screen that asked for it. */
public enum AWStatus {
	START, SUCCESS, FAIL
}
