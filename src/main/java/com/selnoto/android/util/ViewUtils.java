/*
 * Collects small helpers for Android views: finding toolbar action items, watching soft-keyboard
 * visibility, pushing selected or activated state through a view tree, measuring system bars,
 * hit-testing touches, swapping compound drawables, limiting text length, highlighting part of a
 * text, keeping padding across background changes, capturing a view to a scaled bitmap and
 * flashing a background. Every method is static and none keeps state in the class; the keyboard
 * listener keeps its last state inside its own callback. The keyboard check depends on
 * getStatusBarHeight and getNavigationBarHeight, and the later methods near the end of the class
 * only forward to the earlier ones.
 */
package com.selnoto.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewUtils {


    /**
     * ============================
     * ***** ActionMenuItemView *****
     * ============================
     */

    public static List<ActionMenuItemView> getActionMenuItems(Toolbar toolbar) {
        List<ActionMenuItemView> actionMenuItemViews = new ArrayList<>();
        // Searches just the toolbar's direct children, then one level inside each ActionMenuView;
        // a toolbar with no ActionMenuView gives an empty list.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ActionMenuView) {
                for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                    View innerView = ((ActionMenuView) v).getChildAt(j);
                    if (innerView instanceof ActionMenuItemView) {
                        actionMenuItemViews.add((ActionMenuItemView) innerView);
                    }
                }
            }
        }
        return actionMenuItemViews;
    }



    /**
     * ==========================================
     * ***** Keyboard Toggle State Listener *****
     * ==========================================
     */

    public interface KeyboardListener {

        void onVisibilityChanged(boolean visible);
    }

    public static void setKeyboardListener(final Activity activity, final KeyboardListener listener) {
        final View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // The callback runs after every layout pass of the content view and is never removed, so
        // it lives as long as that view tree.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts as false, so the first layout reports only when the keyboard is already
            // showing.
            boolean keyboardVisible = false;

            @Override
            public void onGlobalLayout() {
                // Screen height minus both bars is the room the content has with no keyboard; e.g.
                // root 1920 px, navigation 96, status 72 gives 1752, so content 1752 reads as
                // hidden and content 900 as shown.
                int actualHeight = contentView.getRootView().getHeight() - (getNavigationBarHeight(activity) + getStatusBarHeight(activity));
                boolean visible = contentView.getHeight() < actualHeight;
                // Fires only on a change, not on every layout pass.
                if (visible != keyboardVisible) {
                    keyboardVisible = visible;
                    listener.onVisibilityChanged(keyboardVisible);
                }
            }
        });
    }


    /**
     * ================================
     * ***** View State Control API *****
     * ================================
     */

    public static void selectRecursively(View view){
        // Guards the caller's argument; the walk is depth-first, setting each parent before its
        // children.
        if (view == null) {
            return;
        }
        view.setSelected(true);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                selectRecursively(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void deselectRecursively(View view){
        if (view == null) {
            return;
        }
        view.setSelected(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                deselectRecursively(((ViewGroup) view).getChildAt(i));
            }
        }
    }


    public static void activateRecursively(View view){
        if (view == null) {
            return;
        }
        // Same walk as selectRecursively, but for the activated state, which is separate from
        // selected.
        view.setActivated(true);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                activateRecursively(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void deactivateRecursively(View view){
        if (view == null) {
            return;
        }
        view.setActivated(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                deactivateRecursively(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * =======================================
     * ***** View Layout Parameter Helper *****
     * =======================================
     */


    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // getIdentifier returns 0 when the resource is missing, and that case falls back to the
        // window's visible frame.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        } else {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The frame top is the status bar height only once the window is laid out; earlier it
            // may be 0.
            return rect.top;
        }
        return result;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int result = 0;
        // No fallback here: a missing resource gives 0.
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }





    /**
     * =================================
     * ***** Touch Location Helper *****
     * =================================
     */

    public static boolean isTouchInView(MotionEvent ev, View view) {
        // Raw coordinates are relative to the screen, matching getLocationOnScreen below, so
        // scrolled or nested parents do not matter.
        final float x = ev.getRawX();
        final float y = ev.getRawY();
        if (view == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int l = viewLocation[0];
        int t = viewLocation[1];
        // Strict bounds leave the edges out: with left 100 and width 50, x must lie between 100
        // and 150, so x = 100 is outside.
        return x > l && x < l + view.getWidth() && y > t && y < t + view.getHeight();
    }


    /**
     * ======================================
     * ***** TextView Drawable Position *****
     * ======================================
     */

    public static void setLeftDrawable(TextView v, int resId) {
        Drawable leftDrawable = v.getContext().getResources().getDrawable(resId);
        // Drawables come back in left, top, right, bottom order; the three not replaced are set
        // again unchanged.
        Drawable[] drawables = v.getCompoundDrawables();
        v.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, drawables[1], drawables[2], drawables[3]);
    }

    public static void setTopDrawable(TextView v, int resId) {
        // A resId of -1 means clear the top drawable instead of loading one.
        Drawable topDrawable = resId == -1 ? null : v.getContext().getResources().getDrawable(resId);
        if (resId == -1 || topDrawable == null) {
            v.setCompoundDrawables(v.getCompoundDrawables()[0], null, v.getCompoundDrawables()[2], v.getCompoundDrawables()[3]);
        } else {
            // setCompoundDrawables uses bounds as given, so they are set here from the drawable's
            // minimum size; without them the drawable would not show.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            v.setCompoundDrawables(v.getCompoundDrawables()[0], topDrawable, v.getCompoundDrawables()[2], v.getCompoundDrawables()[3]);
        }
    }

    public static void setRightDrawable(TextView v, int resId) {
        Drawable rightDrawable = v.getContext().getResources().getDrawable(resId);
        Drawable[] drawables = v.getCompoundDrawables();
        v.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], rightDrawable, drawables[3]);
    }

    public static void setBottomDrawable(TextView v, int resId) {
        // Same -1 convention and bounds rule as setTopDrawable, applied to the bottom slot.
        Drawable bottomDrawable = resId == -1 ? null : v.getContext().getResources().getDrawable(resId);
        if (resId == -1 || bottomDrawable == null) {
            v.setCompoundDrawables(v.getCompoundDrawables()[0], v.getCompoundDrawables()[1], v.getCompoundDrawables()[2], null);
        } else {
            bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
            v.setCompoundDrawables(v.getCompoundDrawables()[0], v.getCompoundDrawables()[1], v.getCompoundDrawables()[2], bottomDrawable);
        }
    }

    /**
     * ===============================
     * ***** Set Whatever, Later *****
     * ===============================
     */

    public static void setWhiteBackground(View view){
        view.setBackgroundColor(Color.WHITE);
    }


    /**
     * ===============================
     * ***** EditText max length *****
     * ===============================
     */
    public static void setMaxLength(TextView tv, int max) {
        // getFilters hands back the view's own array, but the editable text holds its own copy, so
        // setFilters is called on both paths.
        InputFilter[] filters = tv.getFilters();
        // Only the first LengthFilter found is replaced; any other filters keep their order.
        boolean replaced = false;
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] instanceof InputFilter.LengthFilter) {
                filters[i] = new InputFilter.LengthFilter(max);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            // With no LengthFilter, the array grows by one; e.g. two filters become three, the new
            // limit last.
            filters = Arrays.copyOf(filters, filters.length + 1);
            filters[filters.length - 1] = new InputFilter.LengthFilter(max);
        }
        tv.setFilters(filters);
    }


    /**
     * ===============================
     * ***** soft keyboards *****
     * ===============================
     */

    public static void hideKeyboard(EditText et){
        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by the window token of the field, so the field must be attached to a window; flag
        // 0 means no extra conditions.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }


    /**
     * ===============================
     * ***** highlight text *****
     * ===============================
     */

    /**
     * 当且仅当 highlight 存在于 text 中
     * */
    public static void highlightTextByColorRes(TextView tv, String text, String highlight, @ColorRes int colorRes, int textSize){
        // The color resource is resolved once and wrapped as a single-color state list, so the
        // color is the same in every state.
        ColorStateList csl= ColorStateList.valueOf(tv.getContext().getResources().getColor(colorRes));
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Only the first occurrence is styled: text "Total 42 items" with highlight "42" spans 6
        // to 8. textSize passes through DensityUtil.toPx. EXCLUSIVE_INCLUSIVE lets text typed
        // right after the span take its style.
        ssb.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, DensityUtil.toPx(textSize), csl, null), text.indexOf(highlight), text.indexOf(highlight)+highlight.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(ssb);
    }

    public static void highlightText(TextView tv, String text, String highlight, int color, int textSize, int textStyle){
        ColorStateList csl= ColorStateList.valueOf(color);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Differs from highlightTextByColorRes in taking a resolved color and a caller-chosen
        // typeface style in place of NORMAL.
        ssb.setSpan(new TextAppearanceSpan(null, textStyle, DensityUtil.toPx(textSize), csl, null), text.indexOf(highlight), text.indexOf(highlight)+highlight.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(ssb);
    }



    /**
     * =================================
     * ***** 解决使用背景图之后，padding丢失bug *****
     * =================================
     */

    public static void setBackgroundResourceKeepPadding(View view, @DrawableRes int resId){
        // All four paddings are saved first, since setting a background drawable can replace the
        // view's padding with the drawable's own.
        int leftPadding = view.getPaddingLeft();
        int rightPadding = view.getPaddingRight();
        int topPadding = view.getPaddingTop();
        int bottomPadding = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }



    /**
     * =================================
     * ***** Draw To Bitmap *****
     * =================================
     */

    public static Bitmap captureScaledBitmap(View v, final int width, final int height){
        // The bitmap is sized from the view's current width and height, so the view must be laid
        // out; createBitmap rejects a zero size.
        Bitmap originBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originBitmap);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.TRANSPARENT);
        v.draw(canvas);
        // createScaledBitmap can return the same bitmap when the size already matches, so the
        // original is recycled only when a new one was made.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, width, height, true);
        if (scaledBitmap != originBitmap)
            originBitmap.recycle();
        return scaledBitmap;
    }


    /**
     * ========================================
     * ***** Flash Background-resources *****
     * ========================================
     */

    public static void flashBackground(@NonNull final View v, @DrawableRes int resId, final int durationInMillis){
        v.setBackgroundResource(resId);
        // Both animators change the alpha of this one drawable, so the fade acts on the background
        // just set.
        final Drawable background = v.getBackground();

        // Each half gets durationInMillis / 2: 600 ms gives 300 in and 300 out, and an odd 601
        // loses 1 ms to integer division.
        final ValueAnimator anim = ValueAnimator.ofInt(0, 255).setDuration(durationInMillis / 2);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                background.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade-out starts only when the fade-in ends and finishes at alpha 0, leaving
                // the background fully transparent.
                ValueAnimator anim = ValueAnimator.ofInt(255, 0).setDuration(durationInMillis / 2);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        background.setAlpha((Integer) animation.getAnimatedValue());
                    }
                });
                anim.start();
            }
        });
        anim.start();
    }

    public static void setDrawable(TextView v, int resId) {
        // Alias for setTopDrawable, so -1 clears the top drawable.
        setTopDrawable(v, resId);
    }

    public static void setDrawableRight(TextView v, int resId) {
        setRightDrawable(v, resId);
    }

    public static void highlight(TextView tv, String text, String highlight, int colorRes, int textSize) {
        // Alias for highlightTextByColorRes; colorRes is a resource id, not a color value.
        highlightTextByColorRes(tv, text, highlight, colorRes, textSize);
    }

    public static void setCompoundDrawable(TextView v, int resId) {
        setLeftDrawable(v, resId);
    }

    public static void highlightWithStyle(TextView tv, String text, String highlight, int colorRes, int textSize, int textStyle) {
        // Resolves the color resource first, since the six-argument highlightText expects a color
        // value.
        highlightText(tv, text, highlight, tv.getResources().getColor(colorRes), textSize, textStyle);
    }

    /**
     * This five-argument overload takes a color resource, while the six-argument one takes a
     * resolved color; the argument count picks the meaning.
     */
    public static void highlightText(TextView tv, String text, String highlight, int colorRes, int textSize) {
        highlightTextByColorRes(tv, text, highlight, colorRes, textSize);
    }

    public static void markSelected(View view) {
        // Alias for selectRecursively, like applySelectedStyle, showError and showInputError
        // below.
        selectRecursively(view);
    }

    /**
     * Alias for deselectRecursively, like applyNormalStyle below.
     */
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
        // Alias for isTouchInView, so a null view gives false.
        return isTouchInView(ev, view);
    }

    public static List<ActionMenuItemView> findActionMenuItemViews(Toolbar toolbar) {
        return getActionMenuItems(toolbar);
    }
}
