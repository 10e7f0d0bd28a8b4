/*
 * Detects press, click and long press on a product item view by hand. ACTION_DOWN marks the view
 * pressed, records the start point and starts a LongPressThread. Moving 25 pixels or more,
 * ACTION_CANCEL, or a release before the long press fires interrupts that thread. A release that
 * was neither long nor moved becomes a click through the adapter's clickListener. The moved and
 * longPressed flags are shared with the thread through the static setters.
 */
package com.selvorix.pos.components;

import android.view.MotionEvent;
import android.view.View;

import com.selvorix.base.common.psCommon;

public class PressTouchListener implements View.OnTouchListener {

	public int pointerId;
	public static final int INVALID_POINTER_ID = -1;
	public float lastX;
	public float lastY;
	public boolean moved;
	public boolean longPressed;
	public float downX;
	public float downY;
	public float startX;
	public float startY;
	public final cDocumentoProductosTableAdapter adapter;
	public Thread pressThread;

	public PressTouchListener (cDocumentoProductosTableAdapter adapter) {
		pointerId = INVALID_POINTER_ID;
		moved = false;
		longPressed = false;
		this.adapter = adapter;
	}

	public static void setMoved(PressTouchListener listener, boolean moved) {
		listener.moved = moved;
	}

	public static void setLongPressed(PressTouchListener listener, boolean longPressed) {
		listener.longPressed = longPressed;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			((cDocumentoProductosAdapterItem)view).setPressed();

			// remember where we started for long-clicking
			downX = motionEvent.getX();
			downY = motionEvent.getY();

			// for moving
			startX = motionEvent.getX();
			startY = motionEvent.getY();
			// Only the first pointer is tracked; ACTION_MOVE looks it up again by this id.
			pointerId = motionEvent.getPointerId(0);
			moved = false;

			pressThread = new LongPressThread(this, view);
			longPressed = false;
			pressThread.start();

			return true;

		} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			if (pressThread != null) {
				pressThread.interrupt();
			}
			((cDocumentoProductosAdapterItem)view).setUnpressed();
			moved = false;
			return true;

		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// Once the long press has fired, the release does nothing more;
					// LongPressRunnable does the unpressing.
					if (!longPressed) {
						if (pressThread != null) {
							pressThread.interrupt();
						}
						// The 50 ms delay keeps the pressed look on screen briefly after the
						// finger lifts.
						view.postDelayed(new UnpressRunnable(this, view), 50);
						if (!moved) {
							adapter.clickListener.onClick(view);
						}
						moved = false;
					}

			return true;

		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

			if (psCommon.INSTANCE.isExtendedLog()) {
				motionEvent.getAction();
			}

			final int pointerIndex2 = motionEvent.findPointerIndex(pointerId);

			final float x = motionEvent.getX(pointerIndex2);
			// Example: starting at (100,100), a move to (125,100) satisfies startX <= x - 25 and
			// counts as moved, while (124,100) stays inside the tolerance. Once moved is set,
			// every later move also returns false.
			final float y = motionEvent.getY(pointerIndex2);

			// if the user moved we cancel the pressed event
			if ((startX <= (x - 25)) || (startY <= (y-25)) || (startX >= (x + 25) || startY >= (y+25)) || moved) {
				// start dragging
				if (pressThread != null) { pressThread.interrupt(); }

				// The view is unpressed only on the first move past the tolerance.
				if (!moved) {
					moved = true;
					((cDocumentoProductosAdapterItem)view).setUnpressed();
				}


				return false;
			}
			return true;
		}

		((cDocumentoProductosAdapterItem)view).setUnpressed();

		return false;
	}
}
