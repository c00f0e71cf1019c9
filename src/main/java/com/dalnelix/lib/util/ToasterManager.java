/*
 * Shows at most one Toaster at a time through the window manager. show removes any current
 * toaster, adds the new view and posts a RemoveRunnable on it for the toaster's duration. The
 * mCurrentRemoveTask field marks which toaster is live. The timer, cancel, cancelAll and show all
 * remove a view by running that runnable, so the field is cleared the same way each time.
 */
package com.dalnelix.lib.util;

import android.content.Context;
import android.view.WindowManager;

public class ToasterManager {
    /**
     * Taken lazily from the first toaster's application context and reused afterwards.
     */
    private WindowManager mManager;
    private RemoveRunnable mCurrentRemoveTask;

    private static ToasterManager ourInstance;
    public static ToasterManager getInstance() {
        if(ourInstance==null)
            ourInstance = new ToasterManager();
        return ourInstance;
    }

    private ToasterManager() {

    }

    public void show(Toaster toaster) {
        if(toaster!=null) {
            if(mManager==null)
                mManager = (WindowManager) toaster.context.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);

            // A toaster whose message equals the one showing is dropped, so repeated calls don't
            // restart the display.
            if(mCurrentRemoveTask!=null) {
                if(mCurrentRemoveTask.getToaster().getMessage().equals(toaster.getMessage()))
                    return;

                mCurrentRemoveTask.run();
            }

            mCurrentRemoveTask = null;
            // If addView throws, the call returns with nothing tracked or scheduled.
            try {
                mManager.addView(toaster.getView(), toaster.getParams());
            } catch (Exception e) {
                return;
            }
            mCurrentRemoveTask = new RemoveRunnable(toaster);
            int duration = getDuration(toaster);
            // Posted on the toaster's own view, so removal runs on that view's thread after the
            // duration in milliseconds.
            toaster.getView().postDelayed(mCurrentRemoveTask, duration);
        }
    }

    /**
     * Acts only if this exact instance is showing; a different toaster with the same text is
     * ignored.
     */
    public void cancel(Toaster toaster) {
        if(toaster!=null) {
            if(mCurrentRemoveTask!=null && mCurrentRemoveTask.getToaster()==toaster)
                mCurrentRemoveTask.run();
        }
    }

    public void cancelAll() {
        if(mCurrentRemoveTask!=null)
            mCurrentRemoveTask.run();
    }

    /**
     * Example: LENGTH_LONG (1) becomes 3500 ms, while 5000 passes through unchanged.
     */
    private int getDuration(Toaster toaster) {
        int result = toaster.getDuration();
        if(result==0)
            result = 2000;
        else if(result==1)
            result = 3500;

        return result;
    }

    private class RemoveRunnable implements Runnable {
        Toaster mToaster;

        public RemoveRunnable(Toaster toaster) {
            mToaster = toaster;
        }

        public Toaster getToaster() {
            return mToaster;
        }

        @Override
        public void run() {
            // A runnable whose toaster was already replaced or cancelled is no longer current, so
            // it does nothing when its delayed post fires. Removal errors are swallowed, and the
            // task is cleared either way.
            if(mCurrentRemoveTask==this) {
                try {
                    mManager.removeView(mToaster.getView());
                }
                catch (Exception e) {

                }
                mCurrentRemoveTask = null;
            }
        }
    }
}
