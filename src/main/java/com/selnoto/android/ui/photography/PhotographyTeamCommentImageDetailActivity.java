/*
 * Pages through a photo team comment's images full screen, one at a time, under a custom toolbar
 * title that shows the current index. onCreate requires the photoTeamComment extra, and initViews
 * then sets up the toolbar, picks the starting page and attaches PhotoPagerAdapter, which serves
 * each image URL to the pager. The activity is its own page-change listener, so each selected page
 * calls setTitle, and onTitleChanged routes that text into titleView instead of the toolbar's
 * built-in title. The current page is saved when state is saved and preferred over the intent's
 * position on recreation.
 */
package com.selnoto.android.ui.photography;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalnelix.lib.view.DraweePhotoViewPager;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.common.mini.domain.MiniPhotoTeamComment;

/**
 * PackageName : com.selnoto.android.ui.photography
 */
public class PhotographyTeamCommentImageDetailActivity extends BaseActivity  implements ViewPager.OnPageChangeListener {
    private DraweePhotoViewPager viewPager;
    private Toolbar toolbar;
    private TextView titleView;
    private MiniPhotoTeamComment comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_team_comment_image_detail);
        comment = (MiniPhotoTeamComment) getIntent().getSerializableExtra("photoTeamComment");
        if (comment == null) {
            throw new IllegalArgumentException("需要photoTeamComment");
        }
        initViews(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Converts the zero-based position into a one-based counter; for example, position 2 of 5
        // images gives "3/5".
        setTitle(String.format("%d/%d", position + 1, comment.getImages().size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Clearing the toolbar's own title keeps it from drawing the text a second time next to
        // titleView.
        toolbar.setTitle("");
        titleView.setText(title);
    }

    private class PhotoPagerAdapter implements DraweePhotoViewPager.PhotoSource {
        @Override
        public int getPhotoCount() {
            return comment.getImages().size();
        }

        @Override
        public Uri getPhotoUri(int position) {
            // Requests an 800 by 800 scaled image, larger than the grid's 300 by 300 thumbnails.
            String url = ImageUtil.scaleInside(comment.getImages().get(position).getUrl(), 800, 800);
            return Uri.parse(url);
        }

        @Override
        public void onPhotoTapped(int position) {
            // A tap on any photo closes the viewer.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Stores the page being viewed so initViews can return to it after recreation.
        outState.putInt("position", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findView(R.id.toolbar);
        titleView = (TextView) findView(R.id.toolbar_title);
        viewPager = (DraweePhotoViewPager) findView(R.id.photography_team_comment_image_detail_viewpager);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_white);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        int position;

        // Saved state wins over the intent extra, so recreation keeps the page the user reached
        // rather than the one first tapped; with neither present, paging starts at 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("position")) {
            position = savedInstanceState.getInt("position");
        } else {
            position = getIntent().getIntExtra("position", 0);
        }
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(position);
        // Called directly so the title is set at once, since setCurrentItem to the page already
        // showing, such as 0, does not report a change.
        onPageSelected(position);
    }
}
