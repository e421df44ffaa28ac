/*
 * Compose screen for a post, which also accepts content shared in through the Intent's EXTRA_TEXT
 * and EXTRA_STREAM. When either extra is present, the app switches to a new Board set up by
 * initFormProp. The current board's post_pic flag then picks the picture or text layout, and
 * nv_right sends through postStory.
 */
package com.dalvonix.reddit.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dalvonix.reddit.AbstractPostActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.util.AWLog;

public class PostActivity extends AbstractPostActivity {
	Uri photo_Uri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		shareText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		photo_Uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
		AWLog.d(shareText+"share");
		if(photo_Uri != null || shareText != null){
			Board boa = new Board();
			initFormProp(boa);
			if(shareText != null){
				boa.post_pic = false;
			}
			// This check runs after the text check, so a share with both text and a stream becomes
			// a picture post.
			if(photo_Uri != null){
				boa.post_pic = true;
				photoPath = photo_Uri.toString();
			}
			app.changeBoard(boa);
		}
		if(app.currBoard.post_pic){
			setContentView(R.layout.main_post);
		}else {
			setContentView(R.layout.layout_post_text);
		}
		
		initNavigationBar(true, R.drawable.ic_menu_send);
		initView();
		//如果是分享一张图片
		if(photo_Uri != null){
			previewImage(photoPath.replace("file://", ""),0,false);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.nv_left:
			this.finish();
			break;
		case R.id.nv_right:
			postStory();
			break;
		default:
			break;
		}
	}
}
