package com.march.slidingselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the sliding-select layout: a FrameLayout around a list whose item views are marked
 * with markView(view, position, data). A sideways drag over the list (an upright one is left to the list
 * to scroll) calls the listener once for each marked item the finger enters, starting with the
 * one it went down on.
 */
public class SlidingSelectLayout extends FrameLayout {

    public interface OnSlidingSelectListener {
        void onSlidingSelect(int position, View view, Object data);
    }

    /** Marked item views with their position and data; recycled views are marked again. */
    private final Map<View, Object[]> marks = new WeakHashMap<>();
    private final int touchSlop;
    private OnSlidingSelectListener listener;
    private float downX, downY;
    private boolean sliding;
    private View entered;

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingSelectListener(OnSlidingSelectListener listener) {
        this.listener = listener;
    }

    public void markView(View view, int position, Object data) {
        marks.put(view, new Object[]{position, data});
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            sliding = false;
            entered = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !sliding) {
            float dx = Math.abs(event.getRawX() - downX);
            if (dx > touchSlop && dx > Math.abs(event.getRawY() - downY)) {
                sliding = true;
                enter(downX, downY);
                enter(event.getRawX(), event.getRawY());
            }
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sliding) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            enter(event.getRawX(), event.getRawY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            sliding = false;
        }
        return true;
    }

    /** Reports the marked item under the screen point, unless the finger is still on it. */
    private void enter(float x, float y) {
        int[] at = new int[2];
        for (Map.Entry<View, Object[]> mark : marks.entrySet()) {
            View view = mark.getKey();
            view.getLocationOnScreen(at);
            if (view.isShown() && x >= at[0] && x < at[0] + view.getWidth() && y >= at[1] && y < at[1] + view.getHeight()) {
                if (view != entered && listener != null) {
                    listener.onSlidingSelect((Integer) mark.getValue()[0], view, mark.getValue()[1]);
                }
                entered = view;
                return;
            }
        }
    }
}
