/*
 * A long press stores the row in dragPosition, and onTouchEvent then owns the gesture until the
 * finger lifts or the gesture is cancelled. Both listeners are optional; when one is missing, that
 * outcome is skipped.
 */
package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List whose rows can be reordered by dragging: a long press picks a row up and lifting the
 * finger over another row drops it there (DropListener.drop(from, to)); lifting it outside the
 * list removes it (RemoveListener.remove(which)).
 */
public class fpEditDragList extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    /**
     * INVALID_POSITION means no drag is under way; any other value is the adapter position taken
     * by the last long press.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;

    public fpEditDragList(Context context) {
        super(context);
        init();
    }

    public fpEditDragList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener((parent, view, position, id) -> {
            dragPosition = position;
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition != AdapterView.INVALID_POSITION) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                int from = dragPosition;
                // Cleared before any listener runs, so the drag ends whatever the listener does.
                dragPosition = AdapterView.INVALID_POSITION;
                // Coordinates are relative to the list, so a lift at x = -5, or past getWidth(),
                // counts as outside and removes the row.
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight();
                if (!inside) {
                    if (removeListener != null) removeListener.remove(from);
                } else {
                    int to = pointToPosition((int) event.getX(), (int) event.getY());
                    // Lifting over the same row (to == from), or over a gap with no row, changes
                    // nothing.
                    if (to != AdapterView.INVALID_POSITION && to != from && dropListener != null) dropListener.drop(from, to);
                }
                invalidateViews();
                return true;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                dragPosition = AdapterView.INVALID_POSITION;
                return true;
            }
            // Moves are consumed while dragging and never reach ListView, so the list does not
            // scroll under the finger.
            if (action == MotionEvent.ACTION_MOVE) return true;
        }
        return super.onTouchEvent(event);
    }
}
