/*
 * Loads every board, gives each a display position kept in DBOperate, and reports START and then
 * FAIL or SUCCESS to the caller through a Messenger. It works on the shared app.reddit.allBoards
 * list. A board with no stored position is new. If no board has a stored position, all keep their
 * fetched order; otherwise new boards go to position 1. The list is sorted at the end.
 */
package com.dalvonix.reddit.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dalvonix.reddit.DalvonixApp;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.AWStatus;

import java.util.ArrayList;

/**
 * 获取所有版块
 */
public class BoardService extends IntentService {
    public static final String EXTRA_MESSENGER = "com.dalvonix.reddit.service.BadditService.EXTRA_MESSENGER";
    DalvonixApp app;

    public BoardService() {
        super("badditService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (DalvonixApp) this.getApplication();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The caller must put a Messenger under EXTRA_MESSENGER; every status update goes to it.
        Messenger messenger = (Messenger) intent.getExtras().get(EXTRA_MESSENGER);
        send(messenger, AWStatus.START);
        // The boards are fetched only when the shared list is empty, so a cached list is reused.
        // The check is repeated after the fetch to catch a fetch that returned nothing.
        if (app.reddit.allBoards.isEmpty()) {
            app.reddit.listBoard();
        }
        if (app.reddit.allBoards.isEmpty()) {
            //没有获取到所有的版块
            send(messenger, AWStatus.FAIL);
        } else {
            DBOperate.init(getApplicationContext());
            DBOperate op= DBOperate.getInstance();
            boolean first=true;
            ArrayList<Board> newBoards=new ArrayList<Board>();
            for (int i = 0; i < app.reddit.listBoard().size(); i++) {
                Board board= app.reddit.listBoard().get(i);
                // -1 means no position is stored. For boards A,B,C where A and C are stored and B
                // is not, B takes its fetched index 1, B is new, and first becomes false.
                int pos=op.getBoardPositon(board.url);
                AWLog.d(board.title+"=="+pos);
                if(pos==-1){
                    pos=i;
                    newBoards.add(board);
                }else{
                    first=false;
                }
                board.positon=pos;
            }
            if(first||newBoards.size()!=0) {//有新添加的版块
               if(!first&&newBoards.size()>0){//非第一次
                   for (int i = 0; i < newBoards.size(); i++) {
                       Board board=newBoards.get(i);
                       // Each new board is stored at position 1. After the re-sort, the boards
                       // from index 2 onward move down by one.
                       board.positon=1;//所有新添加的版块都放到位置1
                       op.setBoardPosition(board.url,board.forceShow(),board.positon);
                       //重新调整
                       app.boardSort(app.reddit.allBoards);
                       for (int i1 = 2; i1 < app.reddit.allBoards.size(); i1++) {
                           Board board1=app.reddit.allBoards.get(i1);
                           board1.positon++;
                       }
                   }
               }
            }
            if(first||!first&&newBoards.size()>0){
                //按当前顺序保存所有版块的位置
                for (int i = 0; i < app.reddit.allBoards.size(); i++) {
                    // Stores each board's current list index as its saved position.
                    Board board= app.reddit.listBoard().get(i);
                    op.setBoardPosition(board.url,board.forceShow(),i);
                }
            }

            app.boardSort(app.reddit.allBoards);
            send(messenger, AWStatus.SUCCESS);
        }
    }

    /**
     * Wraps the status in a Bundle under "status". A RemoteException is only logged, so the
     * service carries on.
     */
    void send(Messenger messenger, AWStatus what) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status", what);
        msg.setData(bundle);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.w(getClass().getName(), "Exception sending message", e);
        }
    }
}
