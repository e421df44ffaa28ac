package com.dalvonix.reddit.forum.db;

import com.dalvonix.reddit.bean.Board;

import java.util.Comparator;

/**
 * Orders boards by ascending positon, for example 2 before 5; equal positions compare as 0.
 */
public class BoardsSortByPosition implements Comparator<Board> {
    @Override
    public int compare(Board first, Board second) {
        return first.positon > second.positon ? 1 : first.positon == second.positon ? 0 : -1;
    }
}
