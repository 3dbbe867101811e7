// Stand-in for the SwipeDeck card-stack view (com.daprlabs.cardstack), which can't be had here;
// written from the app's calls. A FrameLayout that stacks the adapter's card views (top card =
// last child). A swipe, by call or by dragging the top card past a threshold, removes that card at
// once (no fling animation) and reports its adapter position synchronously.
package com.daprlabs.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeDeck extends FrameLayout {

    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);

        void cardSwipedRight(int position);

        void cardsDepleted();

        void cardActionDown();

        void cardActionUp();
    }

    private static final int VISIBLE_CARDS = 3;

    private final List<View> cards = new ArrayList<View>();      // top card first
    private final List<Integer> positions = new ArrayList<Integer>();
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild(positions.isEmpty() ? nextPosition : positions.get(0));
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private Adapter adapter;
    private SwipeEventCallback callback;
    private int nextPosition;
    private boolean hardwareAcceleration;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;
    private int flingDirection;

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Starts a new deck from the adapter's first position. */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild(0);
    }

    public void setEventCallback(SwipeEventCallback callback) {
        this.callback = callback;
    }

    /** Dragged cards get a hardware layer while they move when enabled. */
    public void setHardwareAccelerationEnabled(boolean enabled) {
        this.hardwareAcceleration = enabled;
    }

    /** Takes the top card off as a left swipe; the duration is accepted but not animated. */
    public void swipeTopCardLeft(int duration) {
        swipeTopCard(false);
    }

    /** Takes the top card off as a right swipe; the duration is accepted but not animated. */
    public void swipeTopCardRight(int duration) {
        swipeTopCard(true);
    }

    private void rebuild(int fromPosition) {
        removeAllViews();
        cards.clear();
        positions.clear();
        nextPosition = fromPosition;
        fill();
    }

    private void fill() {
        while (adapter != null && cards.size() < VISIBLE_CARDS && nextPosition < adapter.getCount()) {
            View card = adapter.getView(nextPosition, null, this);
            cards.add(card);
            positions.add(nextPosition++);
            addView(card, 0);   // below the cards already shown
        }
    }

    private void swipeTopCard(boolean right) {
        if (cards.isEmpty()) {
            return;
        }
        View card = cards.remove(0);
        int position = positions.remove(0);
        removeView(card);
        fill();
        if (callback != null) {
            if (right) {
                callback.cardSwipedRight(position);
            } else {
                callback.cardSwipedLeft(position);
            }
            if (cards.isEmpty()) {
                callback.cardsDepleted();
            }
        }
    }

    private float threshold() {
        return getWidth() > 0 ? getWidth() / 3f : 100 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        View top = cards.isEmpty() ? null : cards.get(0);
        if (action == MotionEvent.ACTION_DOWN) {
            tracking = top != null;
            dragging = false;
            flingDirection = 0;
            if (tracking) {
                downX = ev.getX();
                downY = ev.getY();
                if (callback != null) {
                    callback.cardActionDown();
                }
            }
        } else if (tracking && top != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (action == MotionEvent.ACTION_MOVE) {
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    if (hardwareAcceleration) {
                        top.setLayerType(LAYER_TYPE_HARDWARE, null);
                    }
                }
                if (dragging) {
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    top.setRotation(Math.max(-20f, Math.min(20f, dx / 20f)));
                }
            } else if (action == MotionEvent.ACTION_UP && Math.abs(dx) > threshold()) {
                flingDirection = dx > 0 ? 1 : -1;
                dragging = true;   // so the card under the finger gets a cancel, not a click
            }
        }
        boolean handled = super.dispatchTouchEvent(ev);   // calls onInterceptTouchEvent
        if (!tracking) {
            return handled;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            dragging = false;
            if (top != null) {
                top.setTranslationX(0);
                top.setTranslationY(0);
                top.setRotation(0);
                top.setLayerType(LAYER_TYPE_NONE, null);
            }
            if (callback != null) {
                callback.cardActionUp();
            }
            if (flingDirection != 0 && top != null && !cards.isEmpty() && cards.get(0) == top) {
                swipeTopCard(flingDirection > 0);
            }
            flingDirection = 0;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tracking || super.onTouchEvent(event);
    }
}
