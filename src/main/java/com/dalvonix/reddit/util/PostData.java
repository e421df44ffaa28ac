package com.dalvonix.reddit.util;

import java.util.ArrayList;

/** What a new story carries besides its title: its text and the urls of its uploaded pictures. */
public class PostData {
    public String text;
    public ArrayList<String> pics = new ArrayList<String>();
}
