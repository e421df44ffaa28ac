/*
 * Abstract BaseAdapter that DragListView drives during a drag: getShowItemView supplies the
 * floating row and changeItem moves an item after a drop.
 */
package com.dalvonix.reddit.view.draglist;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 
 * @ClassName: DragListAdapter
 * @Description:数据适配器接口，所有要实现列表拖动的适配器，都必须继承此接口，并实现里边的方法。
 * 
 */
public abstract class  DragListAdapter extends BaseAdapter
{
	public abstract void addItem(Object item, int pos);
	public abstract void removeItem(Object item);
	public abstract View getShowItemView(int position);
	public abstract void changeItem(int oldPosition, int newPosition);

}
