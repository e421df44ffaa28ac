package com.dalvonix.reddit;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvonix.bean.Pic;
import com.dalvonix.reddit.api.ErrorCode;
import com.dalvonix.reddit.api.RedditClient;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.util.PostData;

import java.util.ArrayList;

/**
 * The posting form: text, and on a board that posts pictures, its pictures.
 */
public abstract class AbstractPostActivity extends AbstractRedditListActivity {
    /** Files over this size are recompressed before they are uploaded. */
    private static final long UPLOAD_LIMIT = 512 * 1024;

    protected String shareText;
    protected String photoPath;
    protected ArrayList<String> photos = new ArrayList<String>();
    private EditText post_text;
    private ImageView post_pic;

    protected void initView() {
        post_text = (EditText) findViewById(R.id.post_text);
        post_pic = (ImageView) findViewById(R.id.post_pic);
        if (shareText != null) {
            post_text.setText(shareText);
        }
    }

    /** Puts the picture at the path in place index of the post, or takes that place's out; the first is shown. */
    protected void previewImage(String path, int index, boolean remove) {
        if (remove) {
            photos.remove(index);
        } else {
            photos.add(index, path);
        }
        if (post_pic != null) {
            post_pic.setImageBitmap(photos.isEmpty() ? null : BitmapFactory.decodeFile(photos.get(0)));
        }
    }

    /**
     * Posts to the current board once its rules let it: a signed-in user, and on a picture board
     * the number and size of pictures it takes. The pictures are uploaded first.
     */
    protected void postStory() {
        final Board board = app.currBoard;
        final String text = post_text.getText().toString();
        if (app.reddit.getUsername() == null) {
            tolMessage(R.string.login_first);
            return;
        }
        if (board.post_pic) {
            if (board.outOfCount(photos.size())) {
                tolMessage(R.string.pic_count);
                return;
            }
            for (String path : photos) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                if (!board.okSize(bounds.outWidth, bounds.outHeight)) {
                    tolMessage(R.string.pic_wrong_size);
                    return;
                }
            }
        }
        showDialogLoadView(R.string.post_sending);
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {
                PostData data = new PostData();
                data.text = text;
                for (String path : board.post_pic ? photos : new ArrayList<String>()) {
                    Pic pic = app.reddit.uploadPhoto(path, UPLOAD_LIMIT);
                    if (pic == null) {
                        return RedditClient.NO_ANSWER;
                    }
                    data.pics.add(pic.url);
                }
                return app.reddit.postStory(board.sr(), text, data);
            }

            @Override
            protected void onPostExecute(String result) {
                hideDialogLoadView();
                if (result == null) {
                    tolMessage(R.string.succ);
                    finish();
                } else {
                    tolMessage(RedditClient.NO_ANSWER.equals(result) ? R.string.post_failed : ErrorCode.getErrorDescByErrorCode(result));
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void scrollWhere() {
    }

    @Override
    public void loadMoreData() {
    }
}
