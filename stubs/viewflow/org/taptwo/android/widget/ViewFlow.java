// Stand-in for the ViewFlow library (not served): an AdapterView that shows one adapter view at a time.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Holds only the shown page, built fresh by getView with no view to reuse, and switches pages at
 * once. The ViewFlow library instead keeps loaded views on both sides and scrolls to the new page
 * with an animation.
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }
    };
    private Adapter adapter;
    private ViewSwitchListener switchListener;
    private View currentView;
    private int currentPosition = -1;
    private int initialPosition;
    private float downX;
    private float downY;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        switchListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        currentView = null;
        currentPosition = -1;
        this.adapter = adapter;
        this.initialPosition = initialPosition;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            if (adapter.getCount() > 0) {
                showPage(clamp(initialPosition));
            }
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return currentView;
    }

    @Override
    public void setSelection(int position) {
        moveTo(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (currentView != null) {
            currentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentView != null) {
            currentView.layout(0, 0, right - left, bottom - top);
        }
    }

    /** Takes a horizontal move past the touch slop away from the page, so a swipe turns it; taps and vertical scrolls stay with the page. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getX() - downX);
            return dx > touchSlop && dx > Math.abs(event.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (action == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (dx < -touchSlop) {
                moveTo(currentPosition + 1);
            } else if (dx > touchSlop) {
                moveTo(currentPosition - 1);
            }
        }
        return true;
    }

    private void moveTo(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        position = clamp(position);
        if (position != currentPosition) {
            showPage(position);
        }
    }

    private void dataChanged() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            removeAllViewsInLayout();
            currentView = null;
            currentPosition = -1;
            requestLayout();
        } else if (currentPosition < 0) {
            showPage(clamp(initialPosition));
        }
    }

    private void showPage(int position) {
        removeAllViewsInLayout();
        View view = adapter.getView(position, null, this);
        LayoutParams params = view.getLayoutParams();
        addViewInLayout(view, -1, params != null ? params : generateDefaultLayoutParams(), true);
        currentView = view;
        currentPosition = position;
        requestLayout();
        invalidate();
        if (switchListener != null) {
            switchListener.onSwitched(view, position);
        }
        OnItemSelectedListener selected = getOnItemSelectedListener();
        if (selected != null) {
            selected.onItemSelected(this, view, position, adapter.getItemId(position));
        }
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, adapter.getCount() - 1));
    }
}
