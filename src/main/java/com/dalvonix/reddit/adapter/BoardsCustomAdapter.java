/*
 * Renders a list of Board objects as icon-and-title rows for a drag-to-reorder list, in one of two
 * modes chosen by iconType. In follow mode each row has a follow/unfollow button. Its clicks flip
 * the board's show flag and save it through DBOperate. In sort mode the button is disabled and a
 * sort icon is shown instead. The adapter works on the caller's own ArrayList: a drag reorders it
 * in place through changeItem, which moves the item, renumbers the positon fields and calls
 * notifyDataSetChanged.
 */
package com.dalvonix.reddit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.reddit.view.draglist.DragListAdapter;
import com.dalvonix.widget.AWidgetIconTextFunctionView;

import java.util.ArrayList;

public class BoardsCustomAdapter extends DragListAdapter {

    private Context context;

    /**
     * Held by reference, so changeItem, addItem and removeItem reorder the caller's own list.
     */
    private ArrayList<Board> datas;
    
    public static final int BOARD_SORT=1;
    public static final int BOARD_FOLLOW=2;
    
    /**
     * Chooses the getView branch; it is BOARD_FOLLOW unless setIconType changes it.
     */
    private int iconType;
    
    DBOperate dbOperate;
    
    public BoardsCustomAdapter(Context context, ArrayList<Board> datas) {
        super();
        this.context = context;
        this.datas = datas;
        DBOperate.init(context);
        dbOperate=DBOperate.getInstance();
        iconType=BOARD_FOLLOW;
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Triggers no redraw itself; rows switch mode the next time getView runs.
     */
    public void setIconType(int type){
        this.iconType=type;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new AWidgetIconTextFunctionView(context);
        }
        
        // With three boards, positions 0, 1 and 2 get list_item_up, list_item_no and
        // list_item_down; a lone board gets list_item_up.
        if(datas.size()==1){
            convertView.setBackgroundResource(R.drawable.list_item_up);
        }else if (position==0){
            convertView.setBackgroundResource(R.drawable.list_item_up);
        }else if (position==datas.size()-1){
            convertView.setBackgroundResource(R.drawable.list_item_down);
        }else{
            convertView.setBackgroundResource(R.drawable.list_item_no);
        }
        
        convertView.setPadding(5, 0, 0, 0);
        
        final AWidgetIconTextFunctionView biv=(AWidgetIconTextFunctionView)convertView;
        final Board board=datas.get(position);
        if(iconType==BOARD_FOLLOW){
            biv.ll_action.setClickable(true);
            biv.ll_action.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // Forced or new boards cannot be toggled. Otherwise the flag flips, the button
                    // redraws, and the state is stored with the url and the position captured when
                    // the row was bound.
                    if (!board.forceShow() && !board.newBoard()) { 
                        board.setShow(!board.isShow());
                        setButton(biv, board);
                        DBOperate.getInstance().setBoardEnable(board.url, board.isShow(),position);
                    }
                }
            });
            setButton(biv, board);
        }else if(iconType==BOARD_SORT){
            if(!board.isShow()){
                biv.setBackgroundResource(R.drawable.boardcantsort_bg);
            }
            biv.ll_action.setOnClickListener(null);
            biv.ll_action.setClickable(false);
            biv.setSortAction(R.drawable.icon_sort);
        }
        
        
        biv.setIcon(board.icon_30, R.drawable.icon);
        
        biv.setTitle(board.title);
        
        return convertView;
    }
    

    /**
     * Forced and new boards get -1 for both drawable and text. Otherwise a shown board offers
     * unfollow and a hidden one offers follow.
     */
    private void setButton(AWidgetIconTextFunctionView biv, Board board) {

        
        if (board.forceShow() || board.newBoard()) {
            biv.setAction(-1, -1);
        } else {
            biv.setAction(board.isShow() ? R.drawable.btn_unfollow:R.drawable.btn_follow, board.isShow() ? R.string.btn_unfollow : R.string.btn_follow);
        }
    }

    /**
     * The dragged board takes dragPosition, and every board from the lower of the two indexes on
     * gets its list index as positon. Moving index 4 to 1 renumbers indexes 1 onward; moving 1 to 4
     * renumbers 1 onward too, so the boards it passed move up one.
     */
    @Override
    public void changeItem(int dragSrcPosition, int dragPosition) {
        Board dragItem =  (Board) getItem(dragSrcPosition);
        dragItem.setPositon(dragPosition);
        // Removing first means dragPosition indexes the shortened list. Moving 4 to 1 in
        // [A,B,C,D,E] gives [A,B,C,D], then [A,E,B,C,D].
        removeItem(dragItem);
        addItem(dragItem, dragPosition);
        for(int i = Math.min(dragSrcPosition, dragPosition); i < datas.size(); i++){
            Board board = datas.get(i);
            board.setPositon(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public void addItem(Object obj, int position) {
        datas.add(position, (Board)obj);
    }

    @Override
    public void removeItem(Object obj) {
        datas.remove(obj);
    }

	/**
	 * Builds a new row on each call rather than reusing a view. It has equal side padding, the
	 * sort icon and a half-transparent white background (alpha 0x80).
	 */
	@Override
	public View getShowItemView(int position) {
        final Board board=datas.get(position);
        AWidgetIconTextFunctionView biv=new AWidgetIconTextFunctionView(context);
        biv.setPadding((int) context.getResources().getDimension(R.dimen.boardcustom_list_paddingleft), 0, (int) context.getResources().getDimension(R.dimen.boardcustom_list_paddingleft), 0);
        biv.setIcon(board.icon_30, R.drawable.icon);
        biv.setSortAction(R.drawable.icon_sort);
        biv.setTitle(board.title);
        biv.setBackgroundColor(Color.parseColor("#80ffffff"));
        return biv;
	}

}
