package com.dalvonix.reddit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.forum.BoardsCustomizeActivity;
import com.dalvonix.reddit.forum.StoryAsViewPagerActivity;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.util.AWLog;

import java.util.ArrayList;

/**
 * What the app's screens share: the navigation bar, the load views, messages and the ways to the
 * other screens.
 */
public abstract class AbstractRedditListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final int REQUEST_CUSTOMIZE = 2;

    protected DalvonixApp app;
    protected ListView mainList;
    protected ImageButton nv_right;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (DalvonixApp) getApplication();
    }

    public abstract void scrollWhere();

    public abstract void loadMoreData();

    protected void initMainList() {
        mainList = (ListView) findViewById(R.id.mainList);
        mainList.setOnItemClickListener(this);
    }

    protected void setBackgroundColor() {
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

    /** Shows the back button when asked, and the right button with the icon unless it is 0. */
    protected void initNavigationBar(boolean back, int rightIcon) {
        View nv_left = findViewById(R.id.nv_left);
        nv_left.setVisibility(back ? View.VISIBLE : View.GONE);
        nv_left.setOnClickListener(this);
        nv_right = (ImageButton) findViewById(R.id.nv_right);
        if (rightIcon != 0) {
            nv_right.setImageResource(rightIcon);
            nv_right.setVisibility(View.VISIBLE);
            nv_right.setOnClickListener(this);
        }
    }

    protected void setAppTitle(int resId) {
        ((TextView) findViewById(R.id.nv_title)).setText(resId);
    }

    protected void showLoadView(int resId) {
        TextView load = (TextView) findViewById(R.id.load_view);
        load.setText(resId);
        load.setVisibility(View.VISIBLE);
    }

    protected void hideLoadView() {
        findViewById(R.id.load_view).setVisibility(View.GONE);
    }

    protected void showDialogLoadView(int resId) {
        dialog = ProgressDialog.show(this, null, getString(resId), true, false);
    }

    protected void hideDialogLoadView() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void tolMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** Analytics stand-in: the app has no analytics service, so the event is only logged. */
    protected void trackEvent(String event, String value) {
        AWLog.i("event " + event + ": " + value);
    }

    /** Push stand-in: the app has no push service here, so nothing is received. */
    protected void receivePush() {
        AWLog.i("receivePush");
    }

    protected void unReceivePush() {
        AWLog.i("unReceivePush");
    }

    /** Makes the board the app's own board, where shared text and pictures are posted. */
    protected void initFormProp(Board board) {
        board.title = getString(R.string.app_name);
        board.url = "/r/dalvonix/";
        board.pic_size = "1:1,100,100";
        board.pic_count_min = 1;
        board.pic_count_max = 1;
    }

    /** Makes the board the help and FAQ board. */
    protected void initQuestionBoard(Board board) {
        board.title = getString(R.string.help_faq);
        board.url = "/r/help/";
    }

    /** Opens the current board's stories in this order (null: hot). */
    protected void viewStories(int requestCode, String hotType) {
        startStories(requestCode, hotType == null ? "hot" : hotType, null);
    }

    /** Opens a user's stories of the type; asks to sign in when there is no user. */
    protected void viewStoriesByType(String user, String type) {
        if (user == null) {
            tolMessage(R.string.login_first);
            return;
        }
        startStories(1, type, user);
    }

    private void startStories(int requestCode, String hotType, String user) {
        Intent i = new Intent(this, StoryAsViewPagerActivity.class);
        i.putExtra("hottype", hotType);
        i.putExtra("time", StoryTime.ALL);
        i.putExtra("user", user);
        app.transshipmentList = new ArrayList<>();
        startActivityForResult(i, requestCode);
    }

    protected void startBoardCustomize() {
        startActivityForResult(new Intent(this, BoardsCustomizeActivity.class), REQUEST_CUSTOMIZE);
    }
}
