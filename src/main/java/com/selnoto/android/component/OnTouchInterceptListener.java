/*
 * Single-method callback that is handed a MotionEvent and returns a boolean.
 */
package com.selnoto.android.component;

import android.view.MotionEvent;

public interface OnTouchInterceptListener {

	/**
	 * Touch事件，根据返回值决定Touch事件是否交由底层View处理。
	 */
	boolean onInterceptTouch(MotionEvent event);
}
