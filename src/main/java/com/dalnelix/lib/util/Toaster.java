/*
 * Builds a toast-like overlay window. The constructor inflates the toaster layout, puts the
 * message into its message TextView and prepares the window layout parameters. show and cancel
 * pass the instance to the ToasterManager singleton, which adds and removes the view. The manager
 * reads the getters to place the view, time its removal and drop repeated messages.
 */
package com.dalnelix.lib.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnelix.lib.R;
import com.dalnelix.lib.random.DensityUtil;

public class Toaster {
    /**
     * Duration codes: ToasterManager maps 0 to 2000 ms and 1 to 3500 ms, and uses any other value
     * directly as milliseconds.
     */
    public static final int LENGTH_SHORT = 0x0000;
    public static final int LENGTH_LONG = 0x0001;

    /**
     * Read by ToasterManager to get the application context and its window service.
     */
    public Context context;
    private View mView;
    /**
     * Kept so the manager can ignore a show whose text equals the one already on screen.
     */
    private String mMessage;
    private WindowManager.LayoutParams mParams;
    private int mDuration;

    public static void show(Context context,String text) {
        makeText(context, text, LENGTH_SHORT).show();
    }

    public static Toaster makeText(Context context, String text, int time) {
        return new Toaster(context, text, time);
    }

    private Toaster(Context context, final String message, int duration) {
        this.context = context;
        setParams(context);

        LayoutInflater inflate =(LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its size and position come only from mParams when the
        // manager adds it.
        mView = inflate.inflate(R.layout.toaster,null);

        TextView tv = (TextView) mView.findViewById(R.id.message);
        tv.setText(message);

        this.mMessage = message;
        this.mDuration = duration;
    }

    public void show() {
        ToasterManager.getInstance().show(this);
    }

    public void cancel() {
        ToasterManager.getInstance().cancel(this);
    }

    private void setParams(Context context) {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = R.style.ToastAnimation;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // Not touchable and not focusable, so taps and key events reach whatever lies underneath;
        // the screen stays on while it shows.
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Raises the view 64 dp above the bottom edge, converted to pixels for this device's
        // density.
        mParams.y = DensityUtil.dip2px(context,64f);

        mParams.alpha = 0.8f;
    }

    public View getView() {
        return mView;
    }

    public String getMessage() {
        return mMessage;
    }

    public WindowManager.LayoutParams getParams() {
        return mParams;
    }

    public int getDuration() {
        return mDuration;
    }
}
