package com.dalvonix.bean;

/** An uploaded picture. */
public class Pic {
	public String url;
}
