/*
 * Feeds a list view with one row per board, each showing the board's icon and title. The adapter
 * reads the list it was given at each call, so changes to that list show once the view is told its
 * data changed.
 */
package com.dalvonix.reddit.forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.widget.AWidgetIconTextFunctionView;

import java.util.ArrayList;

/**
 * The board center's rows: a board's icon and title.
 */
public class BoardsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Board> boards;

    public BoardsAdapter(Context context, ArrayList<Board> boards) {
        this.context = context;
        this.boards = boards;
    }

    public int getCount() {
        return boards.size();
    }

    public Object getItem(int position) {
        return boards.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so a board's id shifts whenever boards before it are
        // added or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AWidgetIconTextFunctionView row = convertView == null ? new AWidgetIconTextFunctionView(context) : (AWidgetIconTextFunctionView) convertView;
        Board board = boards.get(position);
        row.setIcon(board.icon_30, R.drawable.icon);
        row.setTitle(board.title);
        row.setAction(-1, -1);
        return row;
    }
}
