/*
 * Reports when a NestedScrollView stops scrolling. The first scroll change posts a delayed check.
 * Each check compares the current scroll offset with the offset recorded at the previous check and
 * re-posts itself every 100 ms until the two match, then calls onScrollStopped. isScrolling stays
 * true from that first change until the stop is reported.
 */
package com.selnoto.android.component;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

public abstract class ScrollStopDetector implements NestedScrollView.OnScrollChangeListener {
    private final int idleDelay;
    private boolean scrolling;
    private int lastScrollY;
    private final int scrollCheckWhat;
    Handler handler;

    public ScrollStopDetector() {
        idleDelay = 100;
        // Message id used to tell whether a check is already queued.
        scrollCheckWhat = -123817293;
        // A Handler built with no Looper binds to the constructing thread's Looper, so the
        // detector has to be created on a thread that has one, such as the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                View scrollView = (View) msg.obj;
                // lastScrollY changes only here, so the first check compares against the value
                // left by the previous scroll, which is 0 at the start.
                if (lastScrollY == scrollView.getScrollY()) {
                    onScrollStopped();
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(scrollCheckWhat, scrollView), idleDelay);
                    lastScrollY = scrollView.getScrollY();
                }
            }
        };
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only one check is queued at a time; scroll events that arrive while a check is pending
        // add nothing.
        if (!handler.hasMessages(scrollCheckWhat)) {
            scrolling = true;
            handler.sendMessageDelayed(handler.obtainMessage(scrollCheckWhat, v), idleDelay);
        }
    }

    /**
     * Subclasses that override this should call super, otherwise isScrolling stays true.
     */
    public void onScrollStopped() {
        scrolling = false;
    }

    public boolean isScrolling() {
        return scrolling;
    }
}
