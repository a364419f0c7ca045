// Stand-in for daimajia's SwipeLayout, written for this project; not the vendor's code.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Child 0 is the bottom view, kept at the right edge; child 1 is the surface over it. A swipe
 * left on the surface slides it left by the bottom view's width and leaves it open if released
 * past half of that; a swipe right closes it. Disabled, it does not move.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;
    private boolean dragging;
    private boolean started;
    private float downX;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getChildAt(0);
        bottomView.layout(getWidth() - bottomView.getMeasuredWidth(), bottomView.getTop(), getWidth(), bottomView.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            drag(ev.getX() - downX);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                drag(ev.getX() - downX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    private void drag(float dx) {
        int width = getChildAt(0).getWidth();
        int from = open ? -width : 0;
        int offset = (int) Math.max(-width, Math.min(0, from + dx));
        if (!started && offset != from) {
            started = true;
            for (SwipeListener l : listeners) {
                if (open) {
                    l.onStartClose(this);
                } else {
                    l.onStartOpen(this);
                }
            }
        }
        if (started) {
            getChildAt(1).setTranslationX(offset);
            for (SwipeListener l : listeners) {
                l.onUpdate(this, offset, 0);
            }
        }
    }

    private void release() {
        dragging = false;
        if (!started) {
            return;
        }
        started = false;
        for (SwipeListener l : listeners) {
            // The release velocities are always given as 0, 0 here, while the library passes the
            // measured velocity at the moment the finger lifts.
            l.onHandRelease(this, 0, 0);
        }
        int width = getChildAt(0).getWidth();
        // Only the position past half the bottom view's width decides open or closed here, whereas
        // the library's release also takes fling velocity into account.
        open = getChildAt(1).getTranslationX() < -width / 2f;
        // The surface jumps straight to its end position, with none of the settle animation the
        // library plays.
        getChildAt(1).setTranslationX(open ? -width : 0);
        for (SwipeListener l : listeners) {
            if (open) {
                l.onOpen(this);
            } else {
                l.onClose(this);
            }
        }
    }
}
