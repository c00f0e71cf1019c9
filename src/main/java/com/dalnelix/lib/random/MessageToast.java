/*
 * Prepares a toast-style message: the constructor inflates the toaster layout, puts the text into
 * its message view and builds WindowManager.LayoutParams for a toast-type window, which the
 * chainable setters then reposition. The static helpers and makeText all go through the private
 * constructor, and the view, parameters, message and duration are exposed through getters.
 */
package com.dalnelix.lib.random;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.R;

public class MessageToast {

    public  final static  int LENGTH_SHORT = 0;

    public  final static  int LENGTH_LONG = 1;

    public  final static  int DURATION_INDEFINITE = -1;
    private Toast toast;
    private View view;
    public Context context;
    private int duration;
    private String message;

    private WindowManager.LayoutParams layoutParams;

    /**
     * The layout is inflated with a null root, so no parent layout params are attached to its root
     * view.
     */
    private MessageToast(Context context, String message, int duration) {
        this.context = context;
        initLayoutParams(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.toaster, null);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        this.message = message;
        this.duration = duration;
    }


    public static void show(Context context, String message) {
        MessageToast.makeText(context, message, MessageToast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        MessageToast.makeText(context, message, MessageToast.LENGTH_SHORT)
                .setGravity(Gravity.CENTER)
                .setOffsetX(0)
                .setOffsetY(-100)
                .show();
    }

    /**
     * Builds a short toast for the given message.
     */
    public MessageToast(Context context, String message) {
        this(context, message, LENGTH_SHORT);
    }

    public static MessageToast makeText(Context context, String message, int duration) {
        return new MessageToast(context, message, duration);
    }

    /**
     * Gravity, x and y all edit the shared layoutParams in place; y is read against the gravity,
     * so with the default BOTTOM gravity a positive y lifts the view above the bottom edge.
     */
    public MessageToast setGravity(int gravity) {
        layoutParams.gravity = gravity;
        return this;
    }

    public MessageToast setOffsetX(int x) {
        layoutParams.x = x;
        return this;
    }

    public MessageToast setOffsetY(int y) {
        layoutParams.y = y;
        return this;
    }

    public void show() {
    }

    public void cancel() {
    }

    /**
     * Defaults are wrap-content size, translucent format, bottom-centre placement raised by the y
     * offset, and 80% opacity. The flags keep the screen on and make the window neither focusable
     * nor touchable, so input passes through it.
     */
    private void initLayoutParams(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.ToastAnimation;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.y = DensityUtil.dp2px(context, 64.0F);
        layoutParams.alpha = 0.8f;
    }

    public View getView() {
        return view;
    }

    public String getMessage() {
        return message;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public int getDuration() {
        return duration;
    }
}
