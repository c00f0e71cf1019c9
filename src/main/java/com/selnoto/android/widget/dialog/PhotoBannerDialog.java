/*
 * Shows a full-screen photo pager for a list of images, with a name caption and a position
 * counter. The images list backs both the pager's photo source and the counter. index tracks the
 * current page: it starts at the constructor's value and is updated on every page change.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.dalnelix.lib.view.DraweePhotoViewPager;
import com.selnoto.common.mini.domain.MiniImage;

import java.util.List;

public class PhotoBannerDialog extends ActivityDialog {

    private DraweePhotoViewPager pager;
    private TextView countView;
    private TextView nameView;
    private String name;
    private List<MiniImage> images;
    private int index;

    /**
     * index is 0-based and is expected to fall within images. theme is passed straight to the
     * superclass.
     */
    public PhotoBannerDialog(Context context, int theme,String name,List<MiniImage> images,int index) {
        super(context, theme);
        this.name = name;
        this.images = images;
        this.index = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hotel_banner);
        pager = (DraweePhotoViewPager) findViewById(R.id.dialog_banner_viewpager);
        countView = (TextView) findViewById(R.id.dialog_banner_count);
        nameView = (TextView) findViewById(R.id.dialog_banner_name);
        nameView.setText(name);
        pager.setAdapter(new DraweePhotoViewPager.PhotoSource() {

            @Override
            public int getPhotoCount() {
                return images.size();
            }

            @Override
            public Uri getPhotoUri(int position) {
                // Each photo URI is the image URL with a fixed suffix appended, then parsed.
                return Uri.parse(images.get(position).getUrl()+"-app.a.jpg");
            }

            @Override
            public void onPhotoTapped(int position) {
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter shows a 1-based position: page index 2 of 5 images reads "3/5".
                index = position;
                countView.setText((index + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        pager.setCurrentItem(index);
        // The counter is set directly after moving to the start page, so it is right without
        // relying on a page-change callback.
        countView.setText((index + 1) + "/" + images.size());
    }
}
