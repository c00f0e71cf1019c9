/*
 * Full-screen pager of zoomable images built from a list of URL strings. Every static starter
 * turns its input into an ArrayList of URLs and passes it with a start page as the "imageList" and
 * "page" extras. onCreate requires the list, and setupPager opens on the saved page if there is
 * one, otherwise on the requested page. Each page's URI is its URL passed through
 * ImageUtil.cropToSize with the status and navigation bar heights. Tapping a page closes the
 * screen, and finish() always returns the current page index as an OK result.
 */
package com.selnoto.android.ui.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dalnelix.lib.view.DraweePhotoViewPager;
import com.prireno.R;
import com.selnoto.android.common.util.ScreenHelper;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.PagerNumberView;
import com.selnoto.common.mini.domain.MiniCloudImage;
import com.selnoto.common.mini.domain.MiniImage;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends BaseActivity {

    private List<String> imageUrls;

    private DraweePhotoViewPager pager;

    /**
     * Wraps a single URL so it opens as a one-page pager at page 0, which also hides the page
     * counter.
     */
    public static void startWithUrl(Context context, String url) {
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(url);
        startWithUrls(context, imageUrls, 0);
    }

    public static void startWithImages(Context context, List<MiniImage> images, int page) {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (MiniImage image : images) {
            imageUrls.add(image.getUrl());
        }
        startWithUrls(context, imageUrls, page);
    }

    public static void startWithCloudImages(Context context, List<MiniCloudImage> images, int page) {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (MiniCloudImage image : images) {
            imageUrls.add(image.getUrl());
        }
        startWithUrls(context, imageUrls, page);
    }

    /**
     * Uses the same extras as startWithUrls but launches for a result, so the caller receives the
     * last viewed page in the result Intent's "page" extra. The cast holds because the list is
     * created as an ArrayList just above.
     */
    public static void startForResult(Activity sourceActivity, List<MiniImage> imageList, int page, int requestCode) {
        List<String> imageUrls = new ArrayList<>();
        for (MiniImage image : imageList) {
            imageUrls.add(image.getUrl());
        }
        Intent intent = new Intent(sourceActivity, ImageDetailActivity.class);
        intent.putExtra("imageList", (ArrayList<String>) imageUrls);
        intent.putExtra("page", page);
        sourceActivity.startActivityForResult(intent, requestCode);
    }

    public static void startWithUrls(Context context, ArrayList<String> imageUrls, int page) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("imageList", imageUrls);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_scenic_image_detail);
        // The list arrives as a Serializable extra; without it there is nothing to show, so
        // onCreate fails at once with an exception.
        imageUrls = (List<String>) getIntent().getSerializableExtra("imageList");
        if (imageUrls == null) {
            throw new IllegalArgumentException("需要imageList");
        }
        setupPager(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Guards against a null Bundle before storing the current page, which setupPager reads
        // back when the Activity is recreated.
        if (outState == null) {
            outState = new Bundle();
        }
        outState.putInt("page", pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private void setupPager(Bundle savedInstanceState) {
        pager = (DraweePhotoViewPager) findView(R.id.photography_scenic_image_detail_pager);
        pager.setAdapter(new ImageDetailPagerAdapter());
        int page;
        // A saved page takes priority over the Intent's page, so a recreated Activity keeps the
        // user's position instead of jumping back to the start page.
        if (savedInstanceState != null && savedInstanceState.containsKey("page")) {
            page = savedInstanceState.getInt("page");
        } else {
            page = getIntent().getIntExtra("page", 0);
        }
        pager.setCurrentItem(page, false);

        PagerNumberView numberView = (PagerNumberView) findView(R.id.photography_scenic_image_detail_number);
        numberView.setupWithViewpager(pager);
        // With zero or one page the counter tells the user nothing, so it is hidden.
        if (pager.getAdapter().getCount() <= 1) {
            numberView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Reports the page the user was on, whether the viewer is closed by back or by a tap.
        Intent intent = new Intent();
        intent.putExtra("page", pager.getCurrentItem());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private class ImageDetailPagerAdapter implements DraweePhotoViewPager.PhotoSource {

        @Override
        public int getPhotoCount() {
            return imageUrls.size();
        }

        @Override
        public Uri getPhotoUri(int position) {
            String url = imageUrls.get(position);
            // Bar heights are fetched on every page request and passed to ImageUtil.cropToSize,
            // which rewrites the URL before it is parsed.
            int statusBarHeight = ScreenHelper.getStatusBarHeight(ImageDetailActivity.this);
            int navigationBarHeight = ScreenHelper.getNavigationBarHeight(ImageDetailActivity.this);
            url = ImageUtil.cropToSize(url, statusBarHeight, navigationBarHeight);
            return Uri.parse(url);
        }

        @Override
        public void onPhotoTapped(int position) {
            // A tap on a photo closes the viewer through finish(), so it also sets the page
            // result.
            finish();
        }
    }
}
