package com.selnoto.android.api;

import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class ViewUtils extends com.selnoto.android.util.ViewUtils {

    public static void setCompoundDrawable(TextView v, int resId) {
        setLeftDrawable(v, resId);
    }

    public static void highlightWithStyle(TextView tv, String text, String highlight, int colorRes, int textSize, int textStyle) {
        highlightText(tv, text, highlight, tv.getResources().getColor(colorRes), textSize, textStyle);
    }

    public static void highlightText(TextView tv, String text, String highlight, int colorRes, int textSize) {
        highlightTextByColorRes(tv, text, highlight, colorRes, textSize);
    }

    public static void markSelected(View view) {
        selectRecursively(view);
    }

    public static void markUnselected(View view) {
        deselectRecursively(view);
    }

    public static void applySelectedStyle(View view) {
        selectRecursively(view);
    }

    public static void applyNormalStyle(View view) {
        deselectRecursively(view);
    }

    public static void showError(View view) {
        selectRecursively(view);
    }

    public static void showInputError(View view) {
        selectRecursively(view);
    }

    public static boolean isTouchInside(MotionEvent ev, View view) {
        return isTouchInView(ev, view);
    }

    public static List<ActionMenuItemView> findActionMenuItemViews(Toolbar toolbar) {
        return getActionMenuItems(toolbar);
    }
}
