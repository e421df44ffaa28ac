/*
 * Shows the forum's users as plain text rows, each a name and a formatted follower count, fetched
 * when the screen opens. onCreate builds the list with an empty adapter and then calls
 * loadMoreData, which fetches the users off the main thread and fills the adapter once they
 * arrive. Only the back button reacts; row taps and scrolling do nothing.
 */
package com.dalvonix.reddit.forum;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dalvonix.reddit.AbstractRedditListActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.RedditUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboard: the forum's users by follower count.
 */
public class ShowTopFollowerActivity extends AbstractRedditListActivity {
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boardcenter);
        setBackgroundColor();
        // An icon of 0 leaves the right button unset, so only the back button gets a click
        // listener here.
        initNavigationBar(true, 0);
        setAppTitle(R.string.leaderboard);
        initMainList();
        // ArrayAdapter keeps this list as its data, so the clear and add calls below change what
        // the list shows.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mainList.setAdapter(adapter);
        loadMoreData();
    }

    @Override
    public void loadMoreData() {
        showLoadView(R.string.loading);
        new AsyncTask<Object, Object, List<RedditUser>>() {
            @Override
            protected List<RedditUser> doInBackground(Object... params) {
                return app.reddit.topFollowers();
            }

            @Override
            protected void onPostExecute(List<RedditUser> users) {
                hideLoadView();
                // Clearing first keeps a second load from adding the same users twice.
                adapter.clear();
                for (RedditUser user : users) {
                    adapter.add(user.name + "  " + getString(R.string.followers, user.followers));
                }
            }
        }.execute();
    }

    @Override
    public void scrollWhere() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nv_left) {
            finish();
        }
    }
}
