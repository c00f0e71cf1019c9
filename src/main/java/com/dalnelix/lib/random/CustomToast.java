/*
 * Wraps a platform Toast and, through reflection, holds the object in its mTN field together with
 * that object's public show and hide methods and its mParams layout parameters. The constructor
 * gathers these handles, and the chainable setters adjust the Toast or those parameters. show and
 * cancel hand the wrapper to the ToastManager singleton, which calls the reflected methods and
 * falls back to the plain Toast when a handle is missing.
 */
package com.dalnelix.lib.random;

import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过反射调用Toast内部TN的show/hide方法来显示和隐藏Toast的封装操作类。
 */

public class CustomToast {

    /**
     * These match the platform's Toast.LENGTH_SHORT and LENGTH_LONG values, which ToastManager
     * turns into 2000 and 3500 ms; other non-negative durations are used as milliseconds.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG  = 1;

    /**
     * 无限期显示，即直到调用了 {@link #cancel()} 方法才会消失
     */
    public  final static  int DURATION_INDEFINITE = -1;

    private Context context;
    private String message;

    /**
     * Filled in by initToast; each stays null when its reflective lookup fails, and ToastManager
     * then uses the plain Toast instead.
     */
    private Method showMethod, hideMethod;
    private Object target;
    private Toast toast;
    private WindowManager.LayoutParams layoutParams;

    private int duration;

    public static void show(Context context, String message){
        new CustomToast(context, message).show();
    }

    /**
     * The duration stays short; only the position changes, to the screen centre with a y offset of
     * -100.
     */
    public static void showLong(Context context, String message){
        new CustomToast(context, message)
                .setGravity(Gravity.CENTER, 0, -100)
                .show();
    }

    /**
     * The message is shown as the toast's text and used to skip duplicates in ToastManager.
     */
    public static CustomToast makeText(Context context, String message, int duration){
        CustomToast builder = new CustomToast(context, message);
        return builder.setDuration(duration);
    }

    /**
     * The view is written both to the Toast and to the inner object's mNextView field; if that
     * field is absent the error is printed and only the Toast gets the view.
     */
    public CustomToast setView(View view){
        //设置Toast要显示的view
        toast.setView(view);
        //通过反射拿到Toast的TN，并设置下次要显示的view
        try {
            Field mTN;
            mTN = target.getClass().getDeclaredField("mNextView");
            mTN.setAccessible(true);
            mTN.set(target, view);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Kept here for ToastManager, which schedules the hide from it; the value is also passed to
     * the platform Toast for the fallback show.
     */
    public CustomToast setDuration(int duration){
        this.duration = duration;
        toast.setDuration(duration);
        return this;
    }

    public CustomToast setGravity(int gravity, int xOffset, int yOffset){
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    /**
     * This and setAlpha change the reflected parameters object in place and do nothing when
     * initToast could not read it.
     */
    public CustomToast setAnimations(@StyleRes int windowAnimations){
        if (layoutParams != null)
            layoutParams.windowAnimations = windowAnimations;
        return this;
    }

    /**
     * 透明度
     * @param alpha [0, 1]
     */
    public CustomToast setAlpha(float alpha){
        if (layoutParams != null)
            layoutParams.alpha = alpha;
        return this;
    }

    public void show(){
        ToastManager.getInstance().show(this);
    }

    public void cancel(){
        ToastManager.getInstance().cancel(this);
    }

    public CustomToast(Context context, String message) {
        this.context = context;
        this.message = message;
        initToast(context);
    }

    public Context getContext() {
        return context;
    }

    public String getMessage() {
        return message;
    }

    public int getDuration() {
        return duration;
    }

    public Object getTarget() {
        return target;
    }

    public Method getShowMethod() {
        return showMethod;
    }

    public Method getHideMethod() {
        return hideMethod;
    }

    public Toast getToast() {
        return toast;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * The steps depend on each other: the inner object must be read before its methods and
     * parameters can be looked up, so an exception at any step leaves that handle and all later
     * ones null.
     */
    private void initToast(Context context) {
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        try {
            // 通过反射，获取到Toast中定义的TN mTN变量
            Field mTNField = toast.getClass().getDeclaredField("mTN");
            mTNField.setAccessible(true);
            target = mTNField.get(toast);
            // 通过反射获取到mTN（TN）类中的show和hide方法
            showMethod = target.getClass().getMethod("show");
            hideMethod = target.getClass().getMethod("hide");
            // 通过反射获取到TN类中的mParams变量（WindowManager.LayoutParams）
            Field mParamsField = target.getClass().getDeclaredField("mParams");
            mParamsField.setAccessible(true);
            layoutParams = (WindowManager.LayoutParams) mParamsField.get(target);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
