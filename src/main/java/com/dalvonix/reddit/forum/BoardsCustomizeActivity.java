/*
 * Lists every board in app.reddit.allBoards and lets the user switch between follow mode and
 * drag-sort mode. loadMoreData starts BoardService with a Messenger. On SUCCESS the handler sets
 * each board's show flag and replaces its position with any position stored through DBOperate.
 * finish is overridden so that leaving first runs SaveBoardsSort in the background, which writes
 * each board's position and show state. Only then is RESULT_OK set and the activity actually
 * finished.
 */
package com.dalvonix.reddit.forum;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;

import com.dalvonix.reddit.AbstractRedditListActivity;
import com.dalvonix.reddit.R;
import com.dalvonix.reddit.adapter.BoardsCustomAdapter;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.service.BoardService;
import com.dalvonix.reddit.view.draglist.DragListView;
import com.dalvonix.util.AWStatus;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

public class BoardsCustomizeActivity extends AbstractRedditListActivity {

	DragListView list;
	public BoardsCustomAdapter boardsAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boardcustomize);
		setBackgroundColor();
		
		initNavigationBar(true, R.drawable.icon_sort);
		setAppTitle(R.string.customBoards);
		
		initMainList();
		list = (DragListView) mainList;
		list.setDragListItemImageId(R.id.action);
		boardsAdapter = new BoardsCustomAdapter(this, app.reddit.allBoards);
		
		list.setDragListAdapter(boardsAdapter);
		// Dragging starts off, matching the sort icon set on the navigation bar above.
		list.setIsSupport(false);
		loadMoreData();
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header is added here, so position is used directly as the index into allBoards.
		Board board = app.reddit.allBoards.get(position);
		app.changeBoard(board);
		viewStories(4 , null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nv_left:
			this.finish();
			break;
		case R.id.nv_right:
			// The button toggles drag support. Enabling it switches the rows to sort icons, and
			// disabling it switches them back to follow icons.
			if (list.getIsSupport()) {
				list.setIsSupport(false);
				nv_right.setImageResource(R.drawable.icon_sort);
				// The button image changes with the rows' mode.
				boardsAdapter.setIconType(BoardsCustomAdapter.BOARD_FOLLOW);
				boardsAdapter.notifyDataSetChanged();
			} else {
				list.setIsSupport(true);
				nv_right.setImageResource(R.drawable.icon_change);
				boardsAdapter.setIconType(BoardsCustomAdapter.BOARD_SORT);
				boardsAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void finish() {
		// A repeated finish call cancels the previous save task and starts a new one.
		Utils.cancelTask(boardsSort);
		boardsSort = new SaveBoardsSort();
		boardsSort.execute();
	}
	
	

	SaveBoardsSort boardsSort;
	class SaveBoardsSort extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			DBOperate.init(getApplicationContext());
			DBOperate dbOperate = DBOperate.getInstance();
			ArrayList<Board> boards = app.reddit.allBoards;
			for (int i = 0; i < boards.size(); i++) {
				Board board = boards.get(i);
				// The stored show state is read back and written together with the board's current
				// positon, so this loop persists the order.
				boolean isShow = dbOperate.isShowBoard(board.url, board.positon);
				dbOperate.setBoardPosition(board.url, isShow, board.positon);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			showDialogLoadView(R.string.save_data);
		}

		@Override
		protected void onPostExecute(Object result) {
			hideDialogLoadView();
			setResult(RESULT_OK);
			// super.finish is called directly, because this.finish would start another save
			// instead of closing.
			BoardsCustomizeActivity.super.finish();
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
				//设置显示
				DBOperate.init(getApplicationContext());
				int i = 0;
				DBOperate dbOperate = DBOperate.getInstance();
				for(Board board: app.reddit.allBoards){
					// A board is shown if it is forced, new, or marked shown in the database. i is
					// its index in allBoards.
					board.setShow(board.forceShow() || board.newBoard() || DBOperate.getInstance().isShowBoard(board.url, i));
					int position = dbOperate.getBoardPositon(board.url);
					if(position != -1){ //返回-1代表没有设置过 这时使用默认的  在你第二次加载的时候  如果发现版块里的位置变动和数据库不一至  以数据库为准
						board.positon = position;
					}
					i++;
				}
				boardsAdapter.notifyDataSetChanged();
				hideLoadView();
				break;
			case FAIL:
				hideLoadView();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void scrollWhere() {
	}


	@Override
	public void loadMoreData() {
		Intent i = new Intent(this, BoardService.class);
		Messenger messenger = new Messenger(handler);
		i.putExtra(BoardService.EXTRA_MESSENGER, messenger);
		this.startService(i);
	}
}
