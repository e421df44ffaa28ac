package com.dalvonix.reddit.bean;

/** A forum user: what registering sends, and the follower count the leaderboard shows. */
public class RedditUser extends BaseBean {
    public String name;
    public String password;
    public String email;
    public int followers;
}
