/*
 * Shows a pager of a hotel's photos with the hotel name and an "n/total" counter. The caller
 * passes either a list with a starting index, or a single image that becomes a one-item list
 * starting at 0. onCreate builds the pager. Its adapter loads each page's photo through the shared
 * ImageLoader, and a page listener keeps current and the counter in step. Pressing back cancels
 * pending loads for the pager's child views before the normal key handling runs.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalnelix.lib.view.PhotoViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniImage;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class HotelImageDialog extends Dialog {

    private PhotoViewPager viewPager;
    private TextView count, name;
    private String hotelName;
    private List<MiniImage> images;
    private int current;

    /**
     * current must be a valid zero-based index into images, because it is passed to the pager and
     * shown as current + 1.
     */
    public HotelImageDialog(Context context, int theme, String hotelName, List<MiniImage> images, int current) {
        super(context, theme);
        this.hotelName = hotelName;
        this.images = images;
        this.current = current;
    }

    public HotelImageDialog(Context context, int theme, String hotelName, MiniImage images) {
        super(context, theme);
        this.hotelName = hotelName;
        this.images = new ArrayList<MiniImage>();
        this.images.add(images);
        this.current = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hotel_banner);
        viewPager = (PhotoViewPager) findViewById(R.id.dialog_banner_viewpager);
        count = (TextView) findViewById(R.id.dialog_banner_count);
        name = (TextView) findViewById(R.id.dialog_banner_name);
        name.setText(hotelName);
        viewPager.setAdapter(new PhotoViewPager.PhotoPagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public void displayPhoto(PhotoView photoView, int position) {
                // Each page's URL is the image URL with a fixed suffix appended, loaded into that
                // page's PhotoView.
                ImageLoader.getInstance().displayImage(images.get(position).getUrl() + "-app.a.jpg", photoView);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Example: selecting the third of five pages sets current to 2 and shows "3/5".
                current = position;
                count.setText((current + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(current);
        // The counter is also set here because setCurrentItem fires onPageSelected only when the
        // page actually changes, so starting at 0 would leave the counter unset.
        count.setText((current + 1) + "/" + images.size());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // cancel pending image loads of the pages still attached
            for (int i = 0; i < images.size(); i++) {
                if (viewPager.getChildAt(i) != null)
                    ImageLoader.getInstance().cancelDisplayTask((PhotoView) viewPager.getChildAt(i));
            }
        }
        // Defers to the default handling, so back still reaches the dialog's normal behaviour
        // after the loads are cancelled.
        return super.onKeyDown(keyCode, event);
    }

}
