package com.dalvonix.reddit;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AdapterView;

import com.dalvonix.reddit.adapter.StoryAsViewPagerAdapter;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.type.StoryOrder;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.reddit.type.UserActionType;

import org.taptwo.android.widget.ViewFlow;

import java.util.ArrayList;

/**
 * A screen that pages through stories, loading them a page at a time.
 */
public abstract class AbstractStoriesActivity extends AbstractRedditListActivity implements AdapterView.OnItemLongClickListener {
    protected ArrayList<Story> listStories = new ArrayList<Story>();
    /** Where the next page starts; null when there is none. */
    protected String after;
    protected boolean isLoading;
    protected ViewFlow viewFlow;
    protected StoryAsViewPagerAdapter viewPageradapter;

    public abstract void doPowerResult(UserActionType result);

    /** A screen opened with no stories loads the first page. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (listStories.isEmpty()) {
            isLoading = true;
            loadMoreData();
        }
    }

    /**
     * Loads a page: execute(board sr, order or user listing type, StoryTime, after, user). With a
     * user it lists that user's stories of that type, else the board's in that order.
     */
    public class LoadStoryTask extends AsyncTask<Object, Object, IResultList<Story>> {
        @Override
        protected IResultList<Story> doInBackground(Object... params) {
            String type = (String) params[1];
            String user = (String) params[4];
            if (user != null) {
                return app.reddit.listUserStories(user, type, (String) params[3]);
            }
            return app.reddit.listStories((String) params[0], StoryOrder.valueOf(type.toUpperCase()), (StoryTime) params[2], (String) params[3]);
        }

        @Override
        protected void onPostExecute(IResultList<Story> result) {
            listStories.addAll(result);
            after = result.after;
            isLoading = false;
            viewPageradapter.notifyDataSetChanged();
        }
    }
}
