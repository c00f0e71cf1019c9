/*
 * A LinearLayout root that, on each measure pass outside the layout editor, passes its proposed
 * width and height to a kpswitch KPSwitchRootLayoutHandler and then measures normally. The handler
 * is built lazily on the first measure from the host activity's root layout. The view must
 * therefore be inflated with a ToolbarActivity as its context.
 */
package com.selnoto.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selnoto.android.ui.base.ToolbarActivity;

public class AsKPSwitchRootLinearLayout extends LinearLayout {

    private cn.dreamtobe.kpswitch.handler.KPSwitchRootLayoutHandler keyboardHelper;

    public AsKPSwitchRootLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public AsKPSwitchRootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AsKPSwitchRootLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AsKPSwitchRootLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    /**
     * ToolBarActivity want this.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // in Edit Mode, we can't get the rootView.
        if (!isInEditMode()) {
            // The handler is created on the first measure rather than in a constructor, so the
            // activity's root layout exists by then. The cast throws ClassCastException for any
            // context that is not a ToolbarActivity.
            if (null == keyboardHelper) {
                ToolbarActivity toolbarActivity = (ToolbarActivity) getContext();
                keyboardHelper = new cn.dreamtobe.kpswitch.handler.KPSwitchRootLayoutHandler(toolbarActivity.getRootLayout());
            }
            // Called ahead of super.onMeasure so the handler sees the spec sizes of this pass
            // before the children are measured.
            keyboardHelper.handleBeforeMeasure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context) {

    }
}
