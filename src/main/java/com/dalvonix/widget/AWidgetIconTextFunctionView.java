/*
 * Builds a list row from an inflated layout holding an icon, a title and an action label, and
 * exposes those child views as public fields. Callers fill the row through its setters: setIcon
 * loads a URL through ImageDownloader or falls back to a resource, while setAction and
 * setSortAction choose how the action label shows.
 */
package com.dalvonix.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvonix.util.ImageDownloader;
import com.dalvonix.util.R;
import com.dalvonix.util.Utils;

public class AWidgetIconTextFunctionView extends RelativeLayout {
	public ImageView icon;
	public TextView title;
	public TextView action;
	public LinearLayout ll_action;


	public AWidgetIconTextFunctionView(Context context) {
		super(context);
		View v = View.inflate(context, R.layout.widget_icon_text_function_item, null);
		addView(v);
		// The lookups run after addView, so findViewById searches the inflated layout now attached
		// to this view.
		icon = (ImageView) findViewById(R.id.icon);
		title = (TextView) findViewById(R.id.title);
		action = (TextView) findViewById(R.id.action);
		ll_action = (LinearLayout) findViewById(R.id.ll_action);
	}

	public void setSortAction(int id) {
		action.setVisibility(VISIBLE);
		// Text is cleared so that only the background resource shows on the label.
		action.setText("");
		action.setBackgroundResource(id);
	}

	/** A value of -1 means no picture or no text. */
	public void setAction(int pictureid, int stringid) {
		if (pictureid == -1 && stringid == -1) {
			action.setVisibility(View.GONE);
		} else if (stringid == -1 && pictureid != -1) {
			action.setVisibility(View.VISIBLE);
			// With only a picture, it is drawn at the right end of the label.
			action.setCompoundDrawablesWithIntrinsicBounds(0, 0,pictureid, 0);
		} else if (pictureid == -1 && stringid != -1) {
			action.setVisibility(VISIBLE);
			action.setText(stringid);
		} else {
			action.setVisibility(VISIBLE);
			action.setText(stringid);
			// With both given, the picture becomes the label's background behind the text, not a
			// right-side drawable.
			action.setBackgroundResource(pictureid);
		}
	}

	public void setIcon(String url, int defaultIconResId) {
		if (Utils.isNotNull(url)) {
			ImageDownloader.download(url, icon, null, true,
					new ImageDownloader.CallBack() {

						@Override
						public void onDownloadStatusChange(ImageDownloader.Status status) {
							switch (status) {
							case cancel:
							case faild:
								// The icon is blanked when a download is cancelled or fails, so a
								// stale image never stays shown; the default resource is not
								// applied here. A starting download already shows a blank.
								icon.setImageBitmap(null);
								break;
							default:
								break;
							}
						}

						@Override
						public void downloadProgress(float progress) {
						}
					}, null);
		} else {
			// Without a URL, the default resource is shown at once, with no download.
			icon.setImageResource(defaultIconResId);
		}
	}

	public void setTitle(String titleString) {
		title.setText(titleString);
	}
}
