package com.dalvonix.reddit.bean;

import java.io.Serializable;

/** Parent of the beans that the forum sends. */
public class BaseBean implements Serializable {
}
