/*
 * Shows one hotel comment's images in a full-screen swipeable pager, starting at the index passed
 * in the intent. The comment arrives as the "hotelComment" extra and is required. The current page
 * is saved in onSaveInstanceState and preferred over the intent's index when the activity is
 * recreated, and the title tracks the page as "current/total". Tapping a photo closes the screen.
 */
package com.selnoto.android.activity.hotel;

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
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ImageUrlUtil;
import com.selnoto.common.mini.domain.MiniHotelComment;

public class HotelCommentImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Toolbar toolbar;
    private TextView titleView;
    private MiniHotelComment hotelComment;
    private DraweePhotoViewPager imagePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_team_comment_image_detail);
        hotelComment = (MiniHotelComment) getIntent().getSerializableExtra("hotelComment");
        if (hotelComment == null)
            throw new IllegalArgumentException("需要hotelComment");
        initViews(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are 0-based, so the first of 3 images shows "1/3".
        setTitle(String.format("%d/%d", position + 1, hotelComment.getImages().size()));
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Blanks the toolbar's built-in title so the text appears only in titleView.
        toolbar.setTitle("");
        titleView.setText(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Saved under the key initViews reads back, so recreation returns to the same page.
        outState.putInt("position", imagePager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void initViews(final Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        imagePager = (DraweePhotoViewPager) findViewById(R.id.photography_team_comment_image_detail_viewpager);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_white);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        int position = 0;
        if (savedInstanceState != null && savedInstanceState.containsKey("position")) {
            position = savedInstanceState.getInt("position");
        } else {
            position = getIntent().getIntExtra("position", 0);
        }
        imagePager.setAdapter(new PhotoPagerAdapter());
        imagePager.addOnPageChangeListener(this);
        imagePager.setCurrentItem(position);
        // Sets the title for the starting page directly instead of waiting for the page listener.
        onPageSelected(position);
    }

    /**
     * Reads the count and URLs from hotelComment's images on each call.
     */
    private class PhotoPagerAdapter implements DraweePhotoViewPager.PhotoAdapter {


        @Override
        public int getPhotoCount() {
            return hotelComment.getImages().size();
        }

        @Override
        public Uri getPhotoUri(int position) {
            // Each image loads from the URL ImageUrlUtil.getThumbnailUrl builds for 800 by 800.
            return Uri.parse(ImageUrlUtil.getThumbnailUrl(hotelComment.getImages().get(position).getUrl(), 800, 800));
        }

        @Override
        public void onPhotoClick(int position) {
            finish();
        }
    }

}
