/*
 * Activity that wraps each content view in a shared toolbar layout. The first setContentView call
 * inflates layout_toolbar, installs its Toolbar as the support action bar with a back arrow, and
 * finds the custom title view. Content is then added to the root, offset by the toolbar's height,
 * and ButterKnife binds afterwards. setTitle is routed into the custom title view, and the home
 * button finishes the activity.
 */
package com.selnoto.android.ui.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prireno.R;

public abstract class ToolbarActivity extends BaseActivity {

    private ViewGroup rootLayout;
    private FrameLayout toolbarLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View contentView) {
        // rootLayout is created only once; later calls add more content to the same root instead
        // of replacing it, and contentView keeps the latest one.
        if (rootLayout == null) {
            rootLayout = (ViewGroup) View.inflate(this, R.layout.layout_toolbar, null);
            toolbarLayout = (FrameLayout) rootLayout.findViewById(R.id.toolbar_layout);
            toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.icon_navigation_back);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            titleView = (TextView) rootLayout.findViewById(R.id.toolbar_title);
        }

        if (contentView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Clamped to 0 because MATCH_PARENT (-1) and WRAP_CONTENT (-2) heights are negative: a
            // fixed 56px toolbar gives a 56px margin, while WRAP_CONTENT gives 0.
            params.topMargin = Math.max(toolbarLayout.getLayoutParams().height, 0);
            // Index 0 makes the content the root's first child, so it is drawn beneath the
            // toolbar.
            rootLayout.addView(contentView, 0, params);
            this.contentView = contentView;
        }

        super.setContentView(rootLayout);

        // Binding after super.setContentView ensures the annotated views are already in the
        // hierarchy.
        ButterKnife.bind(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @CallSuper
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // A setTitle call made before setContentView arrives here with no toolbar yet, so that
        // title is not shown in titleView.
        if (toolbar == null || titleView == null) {
            return;
        }
        // 标题由自定义的 titleView 显示
        toolbar.setTitle(null);
        // A color of 0 keeps the title view's current color.
        if (color != 0x0) {
            titleView.setTextColor(color);
        }
        titleView.setText(title);
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewGroup getToolbarLayout() {
        return toolbarLayout;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getContentView() {
        return contentView;
    }
}
