/*
 * Wraps each subclass's content in a shared toolbar layout. The first setContentView call inflates
 * that layout, installs its toolbar as the support action bar with a tinted back arrow, and puts
 * the given view beneath the toolbar. Title changes go to a separate TextView rather than the
 * toolbar's own title. showProgress and hideProgress switch between a lazily created progress bar
 * and the content view, both children of the same root. setContentView, even with null, must run
 * before showProgress or any title change, because rootView, toolbar and titleTV are only assigned
 * there.
 */
package com.selnoto.android.activity;

import com.selnoto.android.ui.base.BaseActivity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnelix.lib.component.TintDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.widget.CircleProgressBar;

public abstract class ToolbarBaseActivity extends BaseActivity {

    private ViewGroup rootView;
    private FrameLayout toolbarLayout;
    private Toolbar toolbar;
    private TextView titleTV;
    private View contentView;
    private CircleProgressBar loadingPB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent means the layout XML's own root params are not applied; the
        // View overload gives the view full-size frame params instead.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // The toolbar frame is built only on the first call; later calls reuse it and add one more
        // child.
        if (rootView == null) {
            rootView = (ViewGroup) View.inflate(this, R.layout.layout_toolbar, null);
            toolbarLayout = (FrameLayout) rootView.findViewById(R.id.toolbar_layout);
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The arrow is tinted with text_black before it becomes the up indicator.
                Drawable arrowDrawable = getResources().getDrawable(R.drawable.arrow_left_pink);
                TintDrawable tintDrawable = new TintDrawable(arrowDrawable, getResources().getColor(R.color.text_black));
                actionBar.setHomeAsUpIndicator(tintDrawable);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            titleTV = (TextView) rootView.findViewById(R.id.toolbar_title);
        }
        // A null view is allowed: only the toolbar frame is shown, so a screen can call
        // showProgress before any content exists.
        if (view != null) {
            // Content has arrived, so a spinner left from showProgress is hidden.
            if (loadingPB != null) {
                loadingPB.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The content is pushed down by the toolbar layout's declared height. Math.max clamps
            // the negative MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants to 0, so with a
            // wrap-content toolbar the content starts at the top.
            int topMargin = toolbarLayout.getLayoutParams().height;
            ((FrameLayout.LayoutParams) layoutParams).topMargin = Math.max(topMargin, 0);
            // Index 0 puts the content first in drawing order, so the toolbar and the progress bar
            // are drawn over it.
            rootView.addView(view, 0, layoutParams);
            contentView = view;
        }
        // The root frame, not the bare view, becomes the window content.
        super.setContentView(rootView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @CallSuper
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = false;
        switch (item.getItemId()) {
            // The up arrow closes this screen with finish() instead of navigating to a parent
            // activity.
            case android.R.id.home:
                finish();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Clears the toolbar's built-in title so the text shows only in titleTV.
        toolbar.setTitle(null);
        // A color of 0 means none was given, and the layout's text color is kept.
        if (color != 0) {
            titleTV.setTextColor(color);
        }
        titleTV.setText(title);
    }

    public void showProgress() {
        // The bar is created once and reused on later calls.
        if (loadingPB == null) {
            loadingPB = new CircleProgressBar(this);
            // 60 dp square, converted to pixels for this screen's density, and centred in the root
            // frame.
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
            // Added after the content, so it is drawn on top of it.
            rootView.addView(loadingPB, layoutParams);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        loadingPB.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call before showProgress; it only makes the content visible again.
     */
    public void hideProgress() {
        if (loadingPB != null) {
            loadingPB.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewGroup getToolbarLayout() {
        return toolbarLayout;
    }

    public TextView getTitleTV() {
        return titleTV;
    }

    public View getContentView() {
        return contentView;
    }
}
