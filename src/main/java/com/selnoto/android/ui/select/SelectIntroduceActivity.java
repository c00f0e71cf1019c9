/*
 * Shows an introduction screen with a looping banner of four bundled images and dot indicators
 * under a dark toolbar. start launches it, onCreate inflates the layout and sets the title, then
 * initViews finds the views and styles the toolbar. initViews sets the banner pager's adapter
 * before it binds the dots to that pager. The inner adapter supplies a resource URI for each page
 * position.
 */
package com.selnoto.android.ui.select;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.LoopImageViewPager;

public class SelectIntroduceActivity extends ToolbarActivity {

    private LoopImageViewPager bannerPager;
    private PagerDotView pagerDots;

    public static void start(Context context) {
        Intent intent = new Intent(context, SelectIntroduceActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_introduce);
        setTitle("在线选片");
        initViews();
    }

    private void initViews() {
        bannerPager = (LoopImageViewPager) findView(R.id.select_introduce_pager);
        pagerDots = (PagerDotView) findView(R.id.select_introduce_pager_tab);

        getToolbar().setBackgroundColor(Color.parseColor("#272727"));
        getTitleView().setTextColor(Color.WHITE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The back arrow is wrapped with the white colour so it matches the white title on the
            // dark toolbar.
            ColorTransitionDrawable transitionDrawable = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), getResources().getColor(R.color.white));
            actionBar.setHomeAsUpIndicator(transitionDrawable);
        }

        bannerPager.setAdapter(new BannerPagerAdapter());
        pagerDots.setupWithViewpager(bannerPager);
    }

    private class BannerPagerAdapter implements LoopImageViewPager.ImageSource {

        /**
         * Tapping a banner page has no effect.
         */
        @Override
        public void onImageClick(int position) {

        }

        @Override
        public Uri getImageUri(int position, NetworkDraweeView view) {
            view.setIsCoyness(true);
            // FIT_CENTER scales each banner to fit inside the view while keeping its aspect ratio.
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Banner images are loaded from the app's own drawable resources
            String uri = "res://com.prireno/";
            // Positions 0 to 3 each append one drawable id to the prefix, so position 2 gives the
            // prefix plus the id of select_download_banner_2; any other position parses the bare
            // prefix.
            switch (position) {
                case 0:
                    uri = "res://com.prireno/" + R.drawable.select_download_banner_0;
                    break;
                case 1:
                    uri = "res://com.prireno/" + R.drawable.select_download_banner_1;
                    break;
                case 2:
                    uri = "res://com.prireno/" + R.drawable.select_download_banner_2;
                    break;
                case 3:
                    uri = "res://com.prireno/" + R.drawable.select_download_banner_3;
                    break;
            }
            return Uri.parse(uri);
        }

        @Override
        public int getCount() {
            // This count must match the cases in getImageUri, so a new banner needs a new case as
            // well.
            return 4;
        }
    }
}
