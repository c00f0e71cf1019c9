package com.dalnelix.lib.random;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * dp/sp与px之间的换算，以及屏幕尺寸、截屏模糊等辅助方法。
 * 不带Context的方法使用系统的DisplayMetrics。
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return toPx(context.getResources().getDisplayMetrics(), TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int dpToPx(float dp) {
        return toPx(Resources.getSystem().getDisplayMetrics(), TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPxGlobal(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPxSystem(float dp) {
        return dpToPx(dp);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    public static float dpToPxFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int spToPx(Context context, float sp) {
        return toPx(context.getResources().getDisplayMetrics(), TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public static int spToPx(float sp) {
        return toPx(Resources.getSystem().getDisplayMetrics(), TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public static int sp2px(Context context, float sp) {
        return spToPx(context, sp);
    }

    public static int sp2px(float sp) {
        return spToPx(sp);
    }

    public static int spToPxGlobal(float sp) {
        return spToPx(sp);
    }

    private static int toPx(DisplayMetrics metrics, int unit, float value) {
        return (int) (TypedValue.applyDimension(unit, value, metrics) + 0.5f);
    }

    public static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕底部导航栏的高度，没有导航栏时为0
     */
    public static int getBottomBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        return Math.max(0, real.heightPixels - getScreenHeight(activity));
    }

    /**
     * 截取当前窗口并缩小后模糊，用作对话框背景
     */
    public static Bitmap fastScreenShotAndBlur(Activity activity, float radius) {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(1, decor.getWidth() / 4), height = Math.max(1, decor.getHeight() / 4);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.scale(0.25f, 0.25f);
        decor.draw(canvas);
        return blur(activity, shot, radius);
    }

    /**
     * 对bitmap做横纵两遍的均值模糊，返回新的bitmap
     */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        int width = source.getWidth(), height = source.getHeight(), r = Math.max(1, (int) radius);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = boxBlur(boxBlur(pixels, width, height, r, 1, width), width, height, r, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int[] boxBlur(int[] in, int width, int height, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        boolean horizontal = step == 1;
        int lines = horizontal ? height : width, length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                }
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
        return out;
    }
}
