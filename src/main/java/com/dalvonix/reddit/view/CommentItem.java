/*
 * Builds one pager page from a story: title, author, text with smiley codes drawn as images,
 * comment count, and the picture when the story has one, downloaded into its view. The reply
 * button opens the activity's comment area, whose callback sends the typed text as a comment on
 * the story off the main thread. On success the story's count goes up, the label is redrawn, and
 * the area is cleared and closed; on failure a message shows and the text stays.
 */
package com.dalvonix.reddit.view;

import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonix.lib.emoji.Emoji;
import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.StoryAsViewPagerActivity;
import com.dalvonix.util.ImageDownloader;
import com.dalvonix.util.Utils;

/**
 * One page of the stories pager: the story's head and its comment count, with a reply action.
 */
public class CommentItem extends FrameLayout {
    /** The head's views; imageView is null for a story without a picture. */
    public static class HeadView {
        public ImageView imageView;
    }

    public HeadView headView = new HeadView();
    private final Story story;
    private final TextView comments;

    public CommentItem(final StoryAsViewPagerActivity activity, final Story story, final int position) {
        super(activity);
        this.story = story;
        inflate(activity, R.layout.comment_item, this);
        ((TextView) findViewById(R.id.story_title)).setText(story.title);
        ((TextView) findViewById(R.id.story_author)).setText(story.author);
        TextView text = (TextView) findViewById(R.id.story_text);
        // A null text becomes empty so the smiley scan has a string to search; the text size sets
        // the side of each square smiley image.
        text.setText(Emoji.getInstance(activity).addSmileySpans(story.text == null ? "" : story.text, (int) text.getTextSize()));
        comments = (TextView) findViewById(R.id.story_comments);
        showCount();
        ImageView pic = (ImageView) findViewById(R.id.story_pic);
        if (Utils.isNull(story.pic)) {
            pic.setVisibility(GONE);
        } else {
            headView.imageView = pic;
            ImageDownloader.download(story.pic, pic, null, false, null, String.valueOf(position));
        }
        findViewById(R.id.reply).setOnClickListener(v -> activity.showCommentArea(story.author, story.name, position, b -> postComment(activity)));
    }

    private void showCount() {
        comments.setText(story.num_comments + " " + getContext().getString(R.string.comment));
    }

    /** Sends what the comment area holds; once the forum has it, the count rises and the area closes. */
    private void postComment(final StoryAsViewPagerActivity activity) {
        final String text = activity.post_edit.getText().toString();
        if (Utils.isNull(text)) {
            return;
        }
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                return ((DalvonixApp) activity.getApplication()).reddit.postComment(story.name, text, null, story.name);
            }

            @Override
            protected void onPostExecute(String result) {
                // A null result means the forum accepted the comment; any returned string is
                // treated as failure.
                if (result != null) {
                    activity.tolMessage(R.string.post_failed);
                    return;
                }
                // The count changes on the story object itself, so anything else holding that same
                // story sees the new count.
                story.num_comments++;
                showCount();
                activity.post_edit.setText("");
                activity.hideCommentarea();
            }
        }.execute();
    }
}
