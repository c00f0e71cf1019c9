/*
 * Shows a swipeable pager of images given as URL strings, opening at a chosen page and returning
 * the page being viewed when it closes. Every launcher stores the URLs as an ArrayList under
 * "imageList" and the start index under "page". onCreate requires that list, and setupPager
 * restores the position. finish() reports the current page each time, so callers of startForResult
 * learn where the user stopped.
 */
package com.selnoto.android.activity.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dalnelix.lib.view.DraweePhotoViewPager;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.ui.PagerNumberView;
import com.selnoto.common.mini.domain.MiniCloudImage;
import com.selnoto.common.mini.domain.MiniImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄影现场图片查看
 */
public class ImageDetailActivity extends BaseActivity {

    private List<String> imageUrls;

    private DraweePhotoViewPager pager;

    /**
     * A single URL becomes a one-item list at position 0, which also hides the page counter.
     */
    public static void startWithUrl(Context context, String url) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(url);
        startWithUrls(context, imageUrls, 0);
    }

    public static void startWithImages(Context context, List<MiniImage> images, int position) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (MiniImage image : images) {
            imageUrls.add(image.getUrl());
        }
        startWithUrls(context, imageUrls, position);
    }

    public static void startWithCloudImages(Context context, List<MiniCloudImage> images, int position) {
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (MiniCloudImage image : images) {
            imageUrls.add(image.getUrl());
        }
        startWithUrls(context, imageUrls, position);
    }

    /**
     * Unlike the other launchers this one waits for a result, whose Intent carries the last viewed
     * index under "page".
     */
    public static void startForResult(Activity activity, List<MiniImage> images, int position, int requestCode) {
        List<String> imageUrls = new ArrayList<String>();
        for (MiniImage image : images) {
            imageUrls.add(image.getUrl());
        }
        Intent intent = new Intent(activity, ImageDetailActivity.class);
        // The cast holds because the list is built as an ArrayList just above.
        intent.putExtra("imageList", (ArrayList<String>) imageUrls);
        intent.putExtra("page", position);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithUrls(Context context, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("imageList", imageUrls);
        intent.putExtra("page", position);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_scenic_image_detail);

        // A missing list aborts creation with an exception, and the list must be set before
        // setupPager, since the adapter reads this field.
        imageUrls = (List<String>) getIntent().getSerializableExtra("imageList");
        if (imageUrls == null) {
            throw new IllegalArgumentException("需要imageList");
        }
        setupPager(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            outState = new Bundle();
        }
        // Written before super so the page is in the bundle that setupPager checks first on
        // recreation.
        outState.putInt("page", pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void setupPager(Bundle savedInstanceState) {
        pager = $(R.id.photography_scenic_image_detail_pager);
        pager.setAdapter(new ImagePagerAdapter());

        // A saved page wins over the launch extra, which wins over 0; a restore at page 3 ignores
        // a launch position of 1.
        int page = 0;
        if (savedInstanceState != null && savedInstanceState.containsKey("page")) {
            page = savedInstanceState.getInt("page");
        } else if (getIntent().hasExtra("page")) {
            page = getIntent().getIntExtra("page", 0);
        }
        // Passing false jumps straight to the page without a smooth scroll.
        pager.setCurrentItem(page, false);

        PagerNumberView pagerNumberView = $(R.id.photography_scenic_image_detail_number);
        pagerNumberView.setupWithViewpager(pager);
        // With zero or one image the counter is hidden.
        if (pager.getAdapter().getCount() <= 1) {
            pagerNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Each close, including one from a photo tap, sets RESULT_OK with the pager's current
        // index.
        Intent intent = new Intent();
        intent.putExtra("page", pager.getCurrentItem());
        setResult(RESULT_OK, intent);

        super.finish();
    }

    private class ImagePagerAdapter implements DraweePhotoViewPager.PhotoAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Uri getUri(int index) {
            return Uri.parse(imageUrls.get(index));
        }

        @Override
        public void onPhotoTap(int index) {
            finish();
        }
    }

}
