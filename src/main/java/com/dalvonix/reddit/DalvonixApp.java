package com.dalvonix.reddit;

import com.dalvonix.conf.AWConf;
import com.dalvonix.filecache.DiskCache;
import com.dalvonix.reddit.api.RedditClient;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.forum.db.BoardsSortByPosition;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.service.SpeedTestService;
import com.dalvonix.util.ImageDownloader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The app: the forum client and what the screens share.
 */
public class DalvonixApp extends AWConf {
    public RedditClient reddit;
    /** The boards the board center shows. */
    public ArrayList<Board> boards = new ArrayList<Board>();
    public Board currBoard;
    public Story currStory;
    /** Stories handed from one screen to the next. */
    public ArrayList<Story> transshipmentList = new ArrayList<Story>();

    @Override
    public void onCreate() {
        super.onCreate();
        DiskCache.init(getCacheDir());
        ImageDownloader.init(getCacheDir().getPath(), null);
        DBOperate.init(this);
        reddit = new RedditClient(this);
        SpeedTestService.start(this);
    }

    /** Once the forum's host is known, the last user signs in again. */
    @Override
    public void initFastHost(String host) {
        super.initFastHost(host);
        reddit.autoLogin();
    }

    public void changeBoard(Board board) {
        currBoard = board;
    }

    public void boardSort(ArrayList<Board> list) {
        Collections.sort(list, new BoardsSortByPosition());
    }

    /** The shown boards joined by '+', empty before they have loaded. */
    public String makeBoardsAllStr() {
        StringBuilder all = new StringBuilder();
        for (Board board : boards) {
            all.append(all.length() == 0 ? "" : "+").append(board.sr());
        }
        return all.toString();
    }
}
