/*
 * Shows a list of stories one page per position, holding the caller's list by reference rather
 * than a copy, so stories its owner appends later appear once notifyDataSetChanged is called.
 */
package com.dalvonix.reddit.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.StoryAsViewPagerActivity;
import com.dalvonix.reddit.view.CommentItem;

import java.util.ArrayList;

/**
 * One page per story.
 */
public class StoryAsViewPagerAdapter extends BaseAdapter {
    private ArrayList<Story> stories;
    private StoryAsViewPagerActivity activity;

    public StoryAsViewPagerAdapter(ArrayList<Story> stories, StoryAsViewPagerActivity activity) {
        this.stories = stories;
        this.activity = activity;
    }

    public int getCount() {
        return stories.size();
    }

    public Object getItem(int position) {
        return stories.get(position);
    }

    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every request builds a fresh CommentItem for the story at
        // that position.
        return new CommentItem(activity, stories.get(position), position);
    }
}
