/*
 * Shows the images of one hotel comment in a swipeable photo pager, with an "n/total" counter in
 * the toolbar. onCreate reads the comment from the intent and fails at once if it is missing, then
 * initViews sets up the toolbar and attaches ImagePagerAdapter. initViews also picks the starting
 * page from saved state or the intent. Each page change calls onPageSelected, which sets the
 * title; onTitleChanged moves that text into a separate title view. onSaveInstanceState stores the
 * current page so the viewer reopens on it after recreation.
 */
package com.selnoto.android.ui.hotel;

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
import com.selnoto.common.mini.domain.MiniHotelComment;

public class HotelCommentImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private MiniHotelComment hotelComment;
    private Toolbar toolbar;
    private TextView titleView;
    private DraweePhotoViewPager photoPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_team_comment_image_detail);

        // The comment must arrive as a serializable "hotelComment" extra, and the pager's adapter
        // reads its image list on every call.
        hotelComment = (MiniHotelComment) getIntent().getSerializableExtra("hotelComment");
        if (hotelComment == null) {
            throw new IllegalArgumentException("需要hotelComment");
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
        // Builds the 1-based counter from the 0-based index, e.g. position 2 of a comment with 5
        // images gives "3/5"; setTitle then reaches onTitleChanged.
        setTitle(String.format("%d/%d", position + 1, hotelComment.getImages().size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 标题显示在toolbar_title中
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The toolbar's own title is blanked so the text shows only once, in the toolbar_title
        // view.
        toolbar.setTitle("");
        titleView.setText(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Saved under "position", the same key initViews checks when the activity is recreated.
        outState.putInt("position", photoPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);

        photoPager = (DraweePhotoViewPager) findViewById(R.id.photography_team_comment_image_detail_viewpager);

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_white);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        int position;
        // A saved position wins over the intent's starting index, which defaults to the first
        // image.
        if (savedInstanceState != null && savedInstanceState.containsKey("position")) {
            position = savedInstanceState.getInt("position");
        } else {
            position = getIntent().getIntExtra("position", 0);
        }
        photoPager.setAdapter(new ImagePagerAdapter());
        photoPager.addOnPageChangeListener(this);
        photoPager.setCurrentItem(position);
        // Called directly so the counter is set for the starting page even if selecting it raises
        // no page-change event, as when it is already the current page.
        onPageSelected(position);
    }

    private class ImagePagerAdapter implements DraweePhotoViewPager.PhotoSource {
        @Override
        public int getPhotoCount() {
            return hotelComment.getImages().size();
        }

        @Override
        public Uri getPhotoUri(int position) {
            // Each page loads the image URL as rewritten by ImageUtil.scaleInside with an 800 by
            // 800 bound.
            return Uri.parse(ImageUtil.scaleInside(hotelComment.getImages().get(position).getUrl(), 800, 800));
        }

        @Override
        public void onPhotoTapped(int position) {
            // A tap on any photo closes the viewer.
            finish();
        }
    }
}
