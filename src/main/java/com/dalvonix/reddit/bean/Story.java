/*
 * Holds one listed story's fields as the forum sends them, read and written directly, plus three
 * private marks the app keeps on the device: the user's own rating, whether the story is new, and
 * whether it has new comments. Only the getters and setters below reach those marks, and the
 * comment count also has a setter next to its public field.
 */
package com.dalvonix.reddit.bean;

/**
 * A story as the forum lists it. name is its thing id (t3_...), url its own address.
 */
public class Story extends BaseBean {
    public String name;
    public String title;
    public String author;
    public String url;
    public String pic;
    public String text;
    public String subreddit;
    public int score;
    public int num_comments;
    public long created_utc;
    private int myRate;
    private boolean isNew;
    private boolean hasNewComments;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getNum_comments() {
        return num_comments;
    }

    public void setNum_comments(int num_comments) {
        this.num_comments = num_comments;
    }

    public int getMyRate() {
        return myRate;
    }

    public void setMyRate(int myRate) {
        this.myRate = myRate;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean hasNewComments() {
        return hasNewComments;
    }

    public void setHasNewComments(boolean hasNewComments) {
        this.hasNewComments = hasNewComments;
    }
}
