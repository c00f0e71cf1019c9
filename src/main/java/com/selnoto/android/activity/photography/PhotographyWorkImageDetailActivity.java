/*
 * Displays the images of one photo work in a swipeable pager, with a page counter, a custom
 * toolbar title and a like button. The work comes as a serializable intent extra; without it the
 * screen closes, otherwise initViews wires the toolbar, like state, pager and starting page. The
 * like button posts the work id to the server once, then records the like in shared preferences
 * under UP_PREFS, raises the displayed count and sets the result to OK. The current page is saved
 * across recreation and takes precedence over the intent's starting page.
 */
package com.selnoto.android.activity.photography;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.DraweePhotoViewPager;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ViewUtil;
import com.selnoto.common.mini.domain.MiniPhotoWorks;

import java.util.HashMap;
import java.util.Map;

public class PhotographyWorkImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private DraweePhotoViewPager photoPager;

    private TextView pageText;
    private TextView titleText;
    /**
     * Names the preferences file where each liked work is stored under its id as a string key.
     */
    public static final String UP_PREFS = "photography_up";
    private TextView upText;
    /**
     * Becomes true once the work is liked, either from the isUp extra or after a successful
     * request, and while true no further request is sent.
     */
    private boolean upFlag;
    private MiniPhotoWorks photoWork;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_work_image_detail);
        photoWork = (MiniPhotoWorks) getIntent().getSerializableExtra("photoWork");
        if (photoWork == null) {
            finish();
        } else {
            initViews(savedInstanceState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle;
        switch (item.getItemId()) {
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

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photography_work_image_detail_up:
                if (!upFlag) {
                    // Clicks are disabled while the request is in flight, so a second tap cannot
                    // post a second like; both callbacks turn clicks back on.
                    upText.setClickable(false);
                    Map<String, Object> param = new HashMap<>();
                    param.put("id", photoWork.getId());
                    ApiClient.post("/photoWorks/addUpCount", null, param, new JsonCallback(Integer.class) {
                        @Override
                        public void onSuccess(Object o) {
                            onUpAdded((Integer) o);
                        }

                        @Override
                        public void onFailure() {
                            upText.setClickable(true);
                        }

                        public void onUpAdded(Integer upCount) {
                            SharedPreferences.Editor editor = getSharedPreferences(UP_PREFS, MODE_PRIVATE).edit();
                            // The like is remembered under the work id, e.g. id 42 gives the key
                            // "42" set to true.
                            editor.putBoolean(photoWork.getId() + "", true);
                            editor.apply();
                            // The shown count is the local count plus one, e.g. a work with 7
                            // likes is relabelled with 8.
                            photoWork.setUpCount(photoWork.getUpCount() + 1);
                            upText.setText("赞 " + photoWork.getUpCount());
                            ViewUtil.setDrawable(upText, R.drawable.circle_image_detail_uped);
                            upFlag = true;
                            // RESULT_OK tells the starting activity that a like was added.
                            setResult(RESULT_OK);
                            upText.setClickable(true);
                        }
                    });
                } else {
                    // A work that is already liked only shows a short toast and sends no request.
                    ToastUtils.makeText(PhotographyWorkImageDetailActivity.this, "你已经点过赞了", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page label is one-based over the image count, e.g. position 2 of 5 images shows 3/5.
        pageText.setText(String.format("%d/%d", position + 1, photoWork.getImages().size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Feeds the pager straight from photoWork's image list, parsing each URL string into a Uri per
     * page; taps on a photo do nothing.
     */
    private class WorkImagePagerAdapter implements DraweePhotoViewPager.PhotoSource {

        @Override
        public int getPhotoCount() {
            return photoWork.getImages().size();
        }

        @Override
        public void onPhotoTapped(int position) {
        }

        @Override
        public Uri getPhotoUri(int position) {
            return Uri.parse(photoWork.getImages().get(position).getUrl());
        }

    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The toolbar's built-in title is blanked and the text goes to titleText instead, so both
        // toolbar and titleText must be set before any setTitle call.
        toolbar.setTitle("");
        titleText.setText(title);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Stores the current page so initViews can reopen at it after recreation.
        outState.putInt("page", photoPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void initViews(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_white);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        titleText = (TextView) findViewById(R.id.toolbar_title);

        // The like state starts from the isUp extra and is false when the extra is absent.
        upFlag = getIntent().getBooleanExtra("isUp", false);

        // setTitle runs after toolbar and titleText are found, because it reaches onTitleChanged,
        // which writes to both.
        setTitle(photoWork.getName());

        upText = (TextView) findViewById(R.id.photography_work_image_detail_up);
        upText.setText("赞 " + photoWork.getUpCount());
        if (upFlag) {
            ViewUtil.setDrawable(upText, R.drawable.circle_image_detail_uped);
        }

        photoPager = findView(R.id.photography_team_comment_photo_viewpager);
        photoPager.setAdapter(new WorkImagePagerAdapter());
        // The listener is added before setCurrentItem so that a page selection updates the
        // counter.
        photoPager.addOnPageChangeListener(this);

        int page;
        // Saved state wins over the intent's page extra, which defaults to 0.
        if (savedInstanceState == null || !savedInstanceState.containsKey("page")) {
            page = getIntent().getIntExtra("page", 0);
        } else {
            page = savedInstanceState.getInt("page");
        }

        // The counter is written directly for the starting page, and pageText is found before
        // setCurrentItem because onPageSelected writes to it.
        pageText = (TextView) findViewById(R.id.photography_work_image_detail_page);
        pageText.setText(String.format("%d/%d", page + 1, photoWork.getImages().size()));
        photoPager.setCurrentItem(page);
    }

}
