/*
 * Shows one CustomToast at a time through a lazily created singleton. show hides the current toast
 * unless it carries the same message, displays the new one through the reflected show method or
 * the plain Toast, and posts a HideTask on the main looper for its duration. cancel, cancelCurrent
 * and that delayed task all run a HideTask, which hides its toast and clears currentToast only if
 * it is still the current one.
 */
package com.dalnelix.lib.random;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

/**
 * 负责进行显示Toast和隐藏Toast的操作
 */
public class ToastManager {

    private static ToastManager instance;

    public static ToastManager getInstance(){
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /**
     * The HideTask of the toast last shown; null when nothing is showing.
     */
    private HideTask currentToast;

    private ToastManager() { }

    /**
     * 显示Toast
     */
    public void show(CustomToast toast) {
        if(toast == null) return;

        // 在显示新的Toast时要先去判断是否有当前正在显示的Toast，有则把旧的取消显示，接着再去显示新的Toast视图，并且要开启隐藏计划任务
        if(currentToast != null){
            // An equal message means the request is dropped: the showing toast is neither
            // restarted nor extended.
            if(currentToast.getToast().getMessage().equals(toast.getMessage())) return;
            // Hides the old toast now; its pending delayed callback stays posted and, when it runs
            // later, hides that toast again but leaves currentToast alone if a newer toast is
            // showing.
            currentToast.run();
        }

        invokeShow(toast);
        currentToast = new HideTask(toast);//开始新的隐藏计划任务
        // 获取要显示的时间长度
        int duration = getDisplayDuration(toast);
        // An indefinite toast gets no delayed task and stays until cancel or cancelCurrent runs,
        // or until another toast replaces it.
        if(duration != CustomToast.DURATION_INDEFINITE){
            // 开启隐藏Toast的计划任务
            new Handler(Looper.getMainLooper()).postDelayed(currentToast, duration);
        }
    }

    /**
     * cancel Toast
     */
    public void cancel(CustomToast toast){
        if(toast == null) return;
        // Compared by identity, so cancelling a toast that has already been replaced does nothing.
        if(currentToast != null && currentToast.getToast() == toast)
            currentToast.run();
    }

    /**
     * If the reflected handles are missing or the reflected call throws, the plain Toast is shown
     * instead; invokeHide mirrors this with Toast.cancel.
     */
    private void invokeShow(CustomToast toast) {
        if(toast.getTarget() != null && toast.getShowMethod() != null){
            try {
                toast.getShowMethod().invoke(toast.getTarget());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // 如果反射出现异常就直接使用原生的Toast进行显示
                toast.getToast().show();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                toast.getToast().show();
            }
        } else {
            toast.getToast().show();
        }
    }

    private void invokeHide(CustomToast toast) {
        if(toast.getTarget() != null && toast.getHideMethod() != null){
            try {
                toast.getHideMethod().invoke(toast.getTarget());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                toast.getToast().cancel();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                toast.getToast().cancel();
            }
        } else {
            toast.getToast().cancel();
        }
    }

    public void cancelCurrent(){
        if(currentToast != null) currentToast.run();
    }

    /**
     * 获取要显示的时间长度
     */
    private int getDisplayDuration(CustomToast toast) {
        // The two length constants become 2000 and 3500 ms; anything else passes through as
        // milliseconds, so 5000 gives five seconds and -1 stays the indefinite marker.
        int displayDuration = toast.getDuration();  // 获取Toast显示的时长
        if (displayDuration == Toast.LENGTH_SHORT) { // 2秒
            displayDuration = 2000;
        } else if(displayDuration == Toast.LENGTH_LONG){    // 3.5秒
            displayDuration = 3500;
        }
        return displayDuration;
    }

    // 用于隐藏Toast的定时任务
    private class HideTask implements  Runnable{
        CustomToast toast;
        public HideTask(CustomToast customToast){
            toast = customToast;
        }

        public CustomToast getToast() {
            return toast;
        }

        @Override
        public void run() {
            invokeHide(toast);
            if (currentToast == this) currentToast = null;
        }
    }
}
