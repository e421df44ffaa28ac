/*
 * Lets the user reorder list rows by dragging a handle inside each row. On touch-down over a row
 * whose Board item reports isShow() and whose handle lies under the touch, onInterceptTouchEvent
 * records the start position and offsets, and startDrag adds a floating view from getShowItemView
 * to the window. While that view exists, onTouchEvent sends moves to onDrag, which follows the
 * finger, tracks the row under it and scrolls near the edges. On lift it calls stopDrag and then
 * onDrop, which asks the adapter to move the item. Set the adapter through setDragListAdapter,
 * since the touch code reads the adapter field.
 */
package com.dalvonix.reddit.view.draglist;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.util.AWLog;

/**
 * 
 * @ClassName: DragListView
 * @Description:可拖动的ListView,只要把该ListView中所需要的适配器（扩展自BaseAdapter）实现DragListAdapter即可。
 * 
 */
public class DragListView extends ListView {
	/**
	 * 拖动的单元视图（被拖动的单元视图）
	 */
	private View dragImageView;

	/**
	 * 用于显示拖动单元视图的WindowManager
	 */
	private WindowManager windowManager;

	/**
	 * 拖动单元视图的布局参数
	 */
	private WindowManager.LayoutParams windowParams;

	/**
	 * 拖动起始位置
	 */
	private int dragSrcPosition;

	/**
	 * 正在拖动的位置
	 */
	private int dragPosition;

	/**
	 * 手指点击的位置到List单元视图顶部的距离
	 */
	private int dragPoint;

	/**
	 * ListView和屏幕顶部的距离
	 */
	private int dragOffset;

	/**
	 * 允许实现拖动的手柄ID
	 */
	private int dragListItemImageId;

	/**
	 * 拖动时向上滚动的范围
	 */
	private int upScrollBounce;

	/**
	 * 拖动时向下滚动的范围
	 */
	private int downScrollBounce;

	/**
	 * 滚动速度
	 */
	private static final int MOVE_SPEED = 45;

	/**
	 * ListView单元视图的最小垂直滑动距离
	 */
	private int scaledTouchSlop;

	/**
	 * Set only by setDragListAdapter; its items must be Board objects because
	 * onInterceptTouchEvent casts them.
	 */
	DragListAdapter adapter;
	
	private Context context;
	/**
	 * Pixel values from the list padding dimensions, with the action bar height added to the top;
	 * onDrag adds them to the finger position before pointToPosition.
	 */
	private int offset_top;
	private int offset_left;
	
	/**
	 * When false, no drag starts and every touch gets plain ListView handling.
	 */
	private boolean isSupport = true;   //是否支持拖动
	
	/**
	 * Reset to true on each touch-down, then taken from the touched Board's isShow().
	 */
	private boolean isCanDragItem = true;
	
	
	

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setIsSupport(boolean result)
	{
		isSupport = result;
	}
	
	public boolean getIsSupport()
	{
		return isSupport;
	}

	/**
	 * Reads the touch slop and the pixel offsets once; getDimension returns pixels, and the int
	 * cast truncates them.
	 */
	private void init(Context c) {
		scaledTouchSlop = ViewConfiguration.get(c).getScaledTouchSlop();
		context = c;
		offset_left = (int)c.getResources().getDimension(R.dimen.boardcustom_list_paddingleft);
		offset_top = (int)c.getResources().getDimension(R.dimen.boardcustom_list_paddingtop) + (int)c.getResources().getDimension(R.dimen.actionbar_height);
	}


	/**
	 * 
	 * @Title: px2dip
	 * @Description:根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest dp: 51 px at density
		// 2 gives 25.5 + 0.5 = 26.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * ListItem的缩略图ID
	 * 
	 * @param id
	 */
	public void setDragListItemImageId(int id) {
		this.dragListItemImageId = id;
	}

	/**
	 * 数据适配器，必须实现DragListAdapter
	 * 
	 * @param adapter
	 */
	public void setDragListAdapter(DragListAdapter adapter) {
		// The field and the ListView adapter must match, because the touch-down code reads the
		// field while onDrop reads getAdapter().
		this.adapter = adapter;
		setAdapter(adapter);
	}

	/**
	 * 判断触摸动作是否开始拖动
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isSupport) {
			int x = (int) ev.getX(); // ListView中的x位置
			int y = (int) ev.getY(); // ListView中的y位置

			isCanDragItem = true;
			// pointToPosition returns INVALID_POSITION (-1) when no row is under the touch, which
			// the check below catches.
			dragSrcPosition = dragPosition = pointToPosition(x, y); // 点击位置转换为List项目
			if(dragSrcPosition<0)
			{
				return super.onInterceptTouchEvent(ev);
			}
			// Every item must be a Board; rows whose isShow() is false cannot be dragged.
			Board tmp = (Board)adapter.getItem(dragSrcPosition);
			isCanDragItem = tmp.isShow();
			if(!isCanDragItem)
			{
				return super.onInterceptTouchEvent(ev);
			}
			if (dragPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			// ListView单元视图（ViewGroup）
			ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
          
			// 计算指针触摸位置上方距离（可能是负值）
			dragPoint = y - itemView.getTop();
			// 单元视图上方距离（可能是负值），或加上ListView距离屏幕上方距离
			dragOffset = ((int) ev.getRawY()) - y;

			// 找到手柄图标和单元视图的矩形区域，可能为空
			View dragger = itemView.findViewById(dragListItemImageId);
			int[] location = {0,0};
			// A drag starts when the touch's screen X is right of the handle's left edge minus 10
			// px, so anywhere from just left of the handle to the row's right side qualifies.
			if (dragger != null) dragger.getLocationOnScreen(location);
			// 如果手柄图标不为空，且触摸的位置x坐标（屏幕中）在手柄图标的范围内，则准备开始拖动操作
			if (dragger != null && (int) ev.getRawX() > location[0] - 10 ) {
				// 允许向上滚动的区域高度:1/3的ListView高度，或者手指触摸距离以上的位移
				upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
				// 允许向下滚动的区域高度：2/3的ListView高度，或者手指触摸距离以下的位移
				downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);

				// 开始拖动单元视图
				startDrag(adapter.getShowItemView(dragPosition), y);
				
				// Scroll zones, e.g. height 900, y 100, slop 16: up = min(84, 300) = 84, down =
				// max(116, 600) = 600. Returning false leaves the gesture with the ListView, whose
				// onTouchEvent now finds a non-null dragImageView and takes over.
				return false;
			}
			// A touch-down away from the handle creates no floating view, so onTouchEvent passes
			// the gesture to ListView.
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only between startDrag and stopDrag, and during that time every event
		// is consumed.
		if (dragImageView != null && dragPosition != INVALID_POSITION && isSupport) {
			int action = ev.getAction();		
			switch (action) {
			case MotionEvent.ACTION_UP:
				int upY = (int) ev.getY();
				// stopDrag runs first, so the floating view is gone before the adapter reorders.
				stopDrag();
				onDrop(upY); // 抛
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY();
				onDrag(moveY); // 拖
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture removes the floating view without calling changeItem, so the
				// order stays as it was.
				stopDrag();
				break;
			default:
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);  
	}

	// 把单元视图加到窗口中，开始拖动
	public void startDrag(View itemView, int y) {
		// Removes any floating view left from an earlier drag, so only one is attached.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP; // 这里的Top并非指ListView，而是屏幕的顶部
		windowParams.x = 0;
		// This places the floating view at the row's screen top. With rawY 500, y 300 and row top
		// 280: dragPoint 20, dragOffset 200, window y = 300 - 20 + 200 = 480.
		windowParams.y = y - dragPoint + dragOffset; // 窗口的布局位置

		windowParams.width = LayoutParams.WRAP_CONTENT;
		windowParams.height = LayoutParams.WRAP_CONTENT;

		// NOT_TOUCHABLE lets touches pass through the floating view to the list, and NOT_FOCUSABLE
		// leaves input focus where it was. LAYOUT_IN_SCREEN counts y from the screen top, matching
		// the raw coordinates in dragOffset.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		windowParams.format = PixelFormat.TRANSLUCENT; // 半透明效果
		windowParams.windowAnimations = 0; // 窗口所使用的动画设置

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The view is attached to the window directly, so it must not already have a parent.
		windowManager.addView(itemView, windowParams);
		dragImageView = itemView;
	}

	// 停止拖动时

	public void stopDrag() {
		if (dragImageView != null) {
			// dragImageView is non-null only after startDrag has also set windowManager.
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * 拖动执行，在Move方法中执行
	 */
	public void onDrag(int y) {
		// List单元视图拖动时的半透明图像（请注意与上面的dragImageView的区别）
		if (dragImageView != null) {
			windowParams.alpha = 0.8f; // 透明度
			// 同时，当前的y位置也会跟随移动
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams); // 重绘位置
		}
		 
		// The lookup uses a fixed X of offset_left and the finger Y shifted by offset_top; on a
		// miss, dragPosition keeps its last valid value.
		int tempPosition = pointToPosition(offset_left, y + offset_top);

		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
		// 滚动ListView，到合适的位置，以显示正在拖动的ListItem释放的对应

		int scrollHeight = 0;
		// Above upScrollBounce the tracked row is pushed 45 px down to show earlier rows; below
		// downScrollBounce it is pulled 45 px up. A row top of 120 near the top gives
		// setSelectionFromTop(pos, 165).
		if (y < upScrollBounce) {
			scrollHeight = MOVE_SPEED;
		} else if (y > downScrollBounce) {
			scrollHeight = -MOVE_SPEED;
		}
		if (scrollHeight != 0) {
			int move = getChildAt(dragPosition - getFirstVisiblePosition()).getTop() + scrollHeight;
			this.setSelectionFromTop(dragPosition, move);
		}
	}
	
   

	/**
	 * 停止拖动时，List单元视图被释放时执行的方法
	 */	
	public void onDrop(int y) {
	
		// Looks up the row at the lift point; on a miss, the position last tracked by onDrag is
		// kept.
		int tempPosition = pointToPosition(offset_left, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}
		// 到了边边角角
		if (y < getChildAt(0).getTop()) {
			// 超过上边界
			dragPosition = 0;

		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			// 超过下边界
			dragPosition = getAdapter().getCount() - 1;
		}

		// Drops above the first or below the last visible row are clamped to the first or last
		// item. This guard also returns for an empty adapter, where count - 1 = -1.
		if (dragPosition < 0 || dragPosition >= getAdapter().getCount()) {
			return;
		}

		if (dragPosition >= 0 && dragSrcPosition >= 0) {
			AWLog.d("dragPosition:" + dragPosition + "    dragSrcPosition:" + dragSrcPosition);
			DragListAdapter adapter = (DragListAdapter) getAdapter();
			// changeItem gets the start and target positions, so dropping row 2 on row 5 calls
			// changeItem(2, 5); the adapter decides how the data moves.
			adapter.changeItem(dragSrcPosition, dragPosition);
		}

	}

}
