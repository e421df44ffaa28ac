/*
 * Shows the boards the user follows, with a header of shortcut buttons and a footer of links.
 * loadMoreData empties app.boards and starts BoardService with a Messenger wrapping the handler.
 * The service reports START, SUCCESS or FAIL as "status" in the message data. On SUCCESS the
 * handler copies the visible boards from app.reddit.allBoards into app.boards, the same list the
 * adapter holds, so notifyDataSetChanged shows them. A RESULT_OK from any activity started for
 * result triggers a reload.
 */
package com.dalvonix.reddit.forum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;

import com.dalvonix.reddit.AbstractRedditListActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.forum.adapter.BoardsAdapter;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.service.BoardService;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.AWStatus;
import com.dalvonix.util.Utils;

public class BoardsCenterActivity extends AbstractRedditListActivity {

	
	BoardsAdapter boardsAdapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boardcenter);
		setBackgroundColor();
		
		initMainList();
		
		View headView = View.inflate(this, R.layout.boardhead, null);
        headView.findViewById(R.id.posts_friends).setOnClickListener(this);
        headView.findViewById(R.id.combined).setOnClickListener(this);
        headView.findViewById(R.id.leaderboard).setOnClickListener(this);
        mainList.addHeaderView(headView, null, false);
		
        View footView = View.inflate(this, R.layout.boardbottom, null);
        footView.findViewById(R.id.customBoards).setOnClickListener(this);
        footView.findViewById(R.id.help_faq).setOnClickListener(this);
		mainList.addFooterView(footView, null, false);
	
		// The adapter keeps app.boards itself, so boards added to that list later appear after
		// notifyDataSetChanged.
		boardsAdapter = new BoardsAdapter(this, app.boards);
		mainList.setAdapter(boardsAdapter);
	
		loadMoreData();
		
		receivePush();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unReceivePush();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			loadMoreData();
		}
	}
	
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AWStatus status = (AWStatus)msg.getData().get("status");
			switch (status) {
			case START:
				showLoadView(R.string.loading);
				break;
			case SUCCESS:
				AWLog.i("success");
				// i is the board's index in allBoards and is passed to isShowBoard. It is
				// incremented for every board, including those kept by forceShow or newBoard, so
				// it stays in step with the list.
				int i = 0;
				for(Board board: app.reddit.allBoards){
					if(board.forceShow()){//强制显示
						app.boards.add(board);
					} else if(board.newBoard()) {
						app.boards.add(board);
					} else {
						if(DBOperate.getInstance().isShowBoard(board.url, i)){
							app.boards.add(board);
						}    
					}
					i++;
				}
				hideLoadView();
				break;
			// On failure a single board set up by initFormProp is added, so the list still has one
			// entry.
			case FAIL:
				hideLoadView();
				Board board = new Board();
				initFormProp(board);
				app.boards.add(board);
				break;

			default:
				break;
			}
			// This runs for every status, START included, so the list is redrawn even before data
			// arrives.
			boardsAdapter.notifyDataSetChanged();
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count header rows, so with one header, position 1 maps to index 0 in
		// app.boards.
		int index = position - mainList.getHeaderViewsCount();
		Board board = app.boards.get(index);
		app.changeBoard(board);
		trackEvent("EnterBoard", board.url);
		viewStories(1 , null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customBoards:
			startBoardCustomize();
			break;
		case R.id.help_faq:
			Board boa = new Board();
			initQuestionBoard(boa);
			app.changeBoard(boa);
			viewStories(1 , null);
			break;
		case R.id.posts_friends:
			viewStoriesByType(app.reddit.getUsername(), "friends");
			break;
		case R.id.combined://组合
			Board board = new Board();
			initFormProp(board);
			String allStr = app.makeBoardsAllStr();
			// If makeBoardsAllStr gives nothing that Utils.isNotNull accepts, a toast is shown and
			// no board is opened.
			if (!Utils.isNotNull(allStr)) {
				tolMessage(R.string.boards_isloading);
				break;
			}
			// The combined board's url is "/r/" plus the joined string plus "/".
			board.url = "/r/" + allStr + "/";
			app.changeBoard(board);
			trackEvent("EnterBoard", board.url);
			viewStories(3 , null);
			break;
		case R.id.leaderboard:
			//ShowTopFollower
			Intent i = new Intent(this,ShowTopFollowerActivity.class);
			this.startActivity(i);
			break;
		}
		
	}


	@Override
	public void scrollWhere() {
	}


	@Override
	public void loadMoreData() {
		// SUCCESS appends to app.boards without clearing it, so without this clear each reload
		// would list boards twice.
		app.boards.clear();//只显示显示的板块
		boardsAdapter.notifyDataSetChanged();
		Intent i = new Intent(this, BoardService.class);
		Messenger messenger = new Messenger(handler);
		i.putExtra(BoardService.EXTRA_MESSENGER, messenger);
		this.startService(i);
	}
}
