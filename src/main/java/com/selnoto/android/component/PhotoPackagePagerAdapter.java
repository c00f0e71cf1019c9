/*
 * Supplies ViewPager pages, one per trip-shoot package. Each page is inflated from an item layout
 * and filled with the cover image, the current price, the struck-through studio price, the name,
 * the type label and the first highlight line. The inflated view itself is the key that
 * instantiateItem returns. That is why isViewFromObject compares by identity and destroyItem casts
 * the key back to a View to remove it. Tapping a page opens the package detail screen.
 */
package com.selnoto.android.component;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.ui.tripshoot.PhotographyTripShootPackageDetailActivity;
import com.selnoto.android.widget.TripShootPackageTypeTextView;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;

import java.util.List;

public class PhotoPackagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<MiniPhotoTripShootPackage> packages;

    public PhotoPackagePagerAdapter(Activity activity, List<MiniPhotoTripShootPackage> packages) {
        this.activity = activity;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so instantiateItem is never asked for a page.
        return packages == null ? 0 : packages.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 98% of the pager width, leaving a narrow strip of the next page visible.
        return 0.98f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_photography_trip_shoot_package_item, container, false);
        NetworkDraweeView image = (NetworkDraweeView) view.findViewById(R.id.photography_main_package_item_image);
        TextView price = (TextView) view.findViewById(R.id.photography_main_package_item_price);
        TextView priceOld = (TextView) view.findViewById(R.id.photography_main_package_item_old_price);
        TextView name = (TextView) view.findViewById(R.id.photography_main_package_item_name);
        TripShootPackageTypeTextView tvTypeLabel = (TripShootPackageTypeTextView) view.findViewById(R.id.tv_type_label);
        TextView highlight = (TextView) view.findViewById(R.id.photography_main_package_item_highlight);
        // Declared final so the click listener below can capture this page's package.
        final MiniPhotoTripShootPackage tripShootPackage = packages.get(position);
        image.setImageUrl(tripShootPackage.getCoverImageFileName());
        price.setText("￥" + tripShootPackage.getPrice());
        priceOld.setText("￥" + tripShootPackage.getStudioPrice());
        // Strike-through is added to the existing paint flags, so anti-aliasing is kept.
        priceOld.getPaint().setFlags(priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        name.setText(tripShootPackage.getName());
        tvTypeLabel.setup(tripShootPackage);
        if (tripShootPackage.getHighlight() != null) {
            // Only the first line is shown: "Sea view\nFree makeup" displays "Sea view". Because
            // split drops trailing empty strings, a highlight made only of newlines gives an empty
            // array and clears the text. A null highlight leaves the view as inflated.
            String[] strings = tripShootPackage.getHighlight().split("\n");
            if (strings.length > 0) {
                highlight.setText(strings[0]);
            } else {
                highlight.setText("");
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotographyTripShootPackageDetailActivity.start(activity, tripShootPackage);
            }
        });
        // The page must be added to the container before it is returned, as PagerAdapter requires.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
