/*
 * Shows stories one per page in a ViewFlow. The list is taken from app.transshipmentList on create
 * and handed back through the same list, with the current page and paging cursor, when the
 * activity finishes. Each page switch records the shown story as current. Reaching the last page
 * starts LoadStoryTask when an `after` cursor exists and no load is running. Sharing sends the
 * story text, or a cached JPEG of the current page's header image when one is ready. A comment bar
 * fades in and out, and the caller of showCommentArea supplies what its post button does.
 */
package com.dalvonix.reddit.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonix.filecache.DiskCache;
import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.AbstractStoriesActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.adapter.StoryAsViewPagerAdapter;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.reddit.type.UserActionType;
import com.dalvonix.reddit.view.CommentItem;
import com.dalvonix.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

public class StoryAsViewPagerActivity extends AbstractStoriesActivity implements AdapterView.OnItemSelectedListener, ViewFlow.ViewSwitchListener {

    public ClipboardManager clipboard = null;
    /**
     * Kept so loadMoreData can cancel a running fetch before starting a new one, so this activity
     * never runs two loads at once.
     */
    private LoadStoryTask loadStoryTask = null;

    public String hotType;
    public StoryTime time;
    public String user;
    /**
     * Index of the page on screen: set from the "position" extra, updated on every switch, and
     * returned to the caller in finish.
     */
    public int nowPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_storyasviewpager);
        setBackgroundColor();
        initNavigationBar(true, R.drawable.ic_menu_share);

        initCommentView();

        // The starting intent must carry extras, because getExtras returns null when there are
        // none and the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        hotType = bundle.getString("hottype");
        time = (StoryTime)bundle.getSerializable("time");
        after = bundle.getString("after");
        user = bundle.getString("user");

        nowPosition = bundle.getInt("position");

        // The items are copied into listStories and the shared transfer list is replaced with a
        // new empty one, so this activity and the caller do not share one list object.
        listStories.clear();

        listStories.addAll(app.transshipmentList);
        app.transshipmentList = new ArrayList<>();

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        viewPageradapter = new StoryAsViewPagerAdapter(listStories, this);
        viewFlow.setOnViewSwitchListener(this);
        // Passing nowPosition opens the flow on the story the user picked instead of page 0.
        viewFlow.setAdapter(viewPageradapter, nowPosition);
        viewFlow.setOnItemSelectedListener(this);
    }

    @Override
    public void finish()
    {
        // Reuses the starting intent as the result and adds the current page and paging cursor, so
        // the caller can resume at the same story and keep paging.
        Intent intent = getIntent();
        intent.putExtra("position", nowPosition);
        intent.putExtra("after", after);
        setResult(RESULT_OK, intent);
        // Returns the story list through the shared application list the caller read from,
        // including any pages loaded here.
        app.transshipmentList.addAll(listStories);
        super.finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        return false;
    }

    @Override
    public void scrollWhere()
    {
    }

    @Override
    public void loadMoreData()
    {
        Utils.cancelTask(loadStoryTask);
        loadStoryTask = new LoadStoryTask();
        // Passes the current board, sort type, time range, paging cursor and user, the same
        // filters received in onCreate.
        loadStoryTask.execute(app.currBoard.sr(), hotType, time, after, user);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.emoji:
                Emoji.getInstance(StoryAsViewPagerActivity.this).showKeyBoard(post_edit);
                break;
            case R.id.nv_left:
                finish();
                break;
            case R.id.nv_right:
                // share
                Intent i = new Intent(android.content.Intent.ACTION_SEND);

                String shareTitle = String.format(getString(R.string.share_title), getString(R.string.app_name));
                // Share text is "@", the app name, a tab, then the current story's text.
                String temp = "@" + getString(R.string.app_name) + "\t" + app.currStory.getText();

                i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share));
                i.putExtra(android.content.Intent.EXTRA_TEXT, temp);
                i.putExtra(android.content.Intent.EXTRA_TITLE, shareTitle);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The header image of the page on screen decides the share type. Each way of
                // failing to get a bitmap shows the still-downloading message and cancels the
                // share: the drawable is not a BitmapDrawable, there is no drawable yet, or it has
                // no bitmap.
                ImageView img = commentItem.headView.imageView;
                BitmapDrawable bitmapDrawable = null;
                if (img != null)
                {
                    try
                    {
                        bitmapDrawable = (BitmapDrawable) img.getDrawable();
                    }
                    catch (Exception exp)
                    {
                        tolMessage(R.string.pic_downloading);
                        return;
                    }

                    if (bitmapDrawable == null)
                    {
                        tolMessage(R.string.pic_downloading);
                        return;
                    }

                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap == null)
                    {
                        tolMessage(R.string.pic_downloading);
                        return;
                    }

                    // Writes the bitmap to the disk cache as JPEG so it can be passed as a file
                    // URI.
                    String path = DiskCache.cacheBitmapToSDCard(bitmap, "jpg");
                    File file = new File(path);
                    if (file.exists())
                    {
                        // A fresh intent is built here, so the subject, text and title extras set
                        // above are not part of an image share; only the stream is sent.
                        i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("image/*");
                        Uri uri = Uri.fromFile(file);
                        i.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    }
                    else
                    {
                        // If the cached file is missing, the share falls back to plain text with
                        // the extras set above.
                        i.setType("text/plain");
                    }
                }
                else
                {
                    i.setType("text/plain");
                }
                startActivity(i);
                break;

            case R.id.commentarea_close:
                hideCommentarea();
                break;
        }
    }

    @Override
    public void doPowerResult(UserActionType result)
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    CommentItem commentItem;

    @Override
    public void onSwitched(View view, int position)
    {
        // The cast expects the adapter to create CommentItem pages; the share button reads its
        // header image from the page stored here.
        commentItem = ((CommentItem) view);
        nowPosition = position;
        app.currStory = listStories.get(position);
        // Only the last page triggers paging. For example, with 25 stories, switching to position
        // 24 starts a load if `after` is non-empty; if a load is already in flight, it only shows
        // a wait message.
        if (position == listStories.size() - 1)
        {
            if (isLoading)
            {
                tolMessage(R.string.wating);
            }
            else
            {
                if (Utils.isNotNull(after))
                {
                    // Set before the call, so later switches to the last page during the load show
                    // the wait message instead of sending a second request.
                    isLoading = true;
                    loadMoreData();
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
    
    private View commentarea;
    private TextView commentto;
    public EditText post_edit;
    private ImageButton btn_post;

    /**
     * Looks up the comment bar's views and routes the close and emoji buttons to onClick. This
     * must run before hideCommentarea or showCommentArea touches these fields, which is why
     * onCreate calls it early.
     */
    void initCommentView()
    {
        commentarea = findViewById(R.id.commentarea);
        findViewById(R.id.commentarea_close).setOnClickListener(this);
        commentto = (TextView) findViewById(R.id.commentto);
        findViewById(R.id.emoji).setOnClickListener(this);
        btn_post = (ImageButton) findViewById(R.id.btn_post);
        post_edit = (EditText) findViewById(R.id.post_edit);

        setAppTitle(R.string.comment);
    }

    public void hideCommentarea()
    {
        // Stops a fade-in still running, so its end callback cannot set the bar VISIBLE after this
        // fade-out.
        commentarea.clearAnimation();
        Animation fadeout = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeout.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
                commentarea.setVisibility(View.INVISIBLE);
            }
        });
        commentarea.startAnimation(fadeout);
    }

    /**
     * Sets a reply label with emoji spans sized to the label's text size, fades the bar in,
     * focuses the edit box and opens the soft keyboard. The post button's listener is replaced on
     * each call, so the latest caller decides what posting does.
     */
    public void showCommentArea(String author, String relpyTarget, int position, View.OnClickListener onClickListener)
    {
        commentarea.clearAnimation();
        commentto.setText(Emoji.getInstance(this).addSmileySpans(getString(R.string.relpy, author), (int)commentto.getTextSize()));
        Animation fadein = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadein.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                commentarea.setVisibility(View.VISIBLE);
            }
        });
        commentarea.startAnimation(fadein);
        post_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(post_edit, 0);

        btn_post.setOnClickListener(onClickListener);
    }
}
