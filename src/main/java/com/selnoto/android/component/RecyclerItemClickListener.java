/*
 * Detects taps and long presses on a RecyclerView's items by feeding its touch events to a
 * GestureDetector. The ViewHolder under the finger is reported through onItemClick and
 * onItemLongPress, which do nothing until a subclass overrides them. Child lookup uses the
 * RecyclerView stored by the constructor, so the listener has to be added to that same view.
 */
package com.selnoto.android.component;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	private RecyclerView recyclerView;

	private GestureDetectorCompat gestureDetector;

	public RecyclerItemClickListener(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		gestureDetector.onTouchEvent(motionEvent);
		// Returning false never claims the gesture, so items still get their own touch events
		// while the detector watches.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		gestureDetector.onTouchEvent(motionEvent);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

	}

	public void onItemClick(RecyclerView.ViewHolder holder) {};

	public void onItemLongPress(RecyclerView.ViewHolder holder) {};

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
			// A tap on empty space between items reports nothing.
			if (child != null) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
				onItemClick(holder);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
			if (child != null) {
				onItemLongPress(recyclerView.getChildViewHolder(child));
			}
		}
	}

}
