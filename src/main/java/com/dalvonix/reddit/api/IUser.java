package com.dalvonix.reddit.api;

import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;

import java.util.List;

/**
 * What the forum tells about any user.
 */
public interface IUser {

    /** The signed-in user's name, or null when nobody is signed in. */
    String getUsername();

    /**
     * A user's stories of a type: "friends" lists the stories of the users that user follows, any
     * other type the user's own.
     */
    IResultList<Story> listUserStories(String user, String type, final String after);

    /** Users by follower count, most followed first. */
    List<RedditUser> topFollowers();
}
