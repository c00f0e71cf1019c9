/*
 * Shows the items of one wedding package as swipeable pages, each with an image and a caption of
 * name, size and price. The package arrives as a serializable intent extra. If it already carries
 * its item packages, the pager is built at once; otherwise the full package is fetched by id and
 * replaces the extra's copy before the pager is built. setupPager flattens the item packages into
 * weddingItems, which the adapter reads for its count and for each page, so that list must be
 * filled before the adapter is set. Tapping any image closes the screen.
 */
package com.selnoto.android.activity.photography;

import com.dalnelix.lib.view.photodraweeview.OnViewTapListener;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.FixedTouchViewPager;
import com.dalnelix.lib.view.PhotoDraweeView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.widget.PagerNumberView;
import com.selnoto.android.util.ApiClient;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingPackage;

import java.util.ArrayList;
import java.util.List;

public class PhotographyWeddingPackageDetailActivity extends BaseActivity {

    private FixedTouchViewPager pager;
    private PagerNumberView pageNumber;
    private CircleProgressBar progressBar;

    private MiniPhotoWeddingPackage weddingPackage;
    private List<MiniPhotoWeddingItem> weddingItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_wedding_package_detail);

        // A missing extra fails at once with an exception, since every later step dereferences
        // weddingPackage.
        weddingPackage = (MiniPhotoWeddingPackage) getIntent().getSerializableExtra("photoWeddingPackage");
        if (weddingPackage == null) {
            throw new IllegalArgumentException("需要photoWeddingPackage");
        }
        // Views are bound first because loadPackage uses progressBar straight away, and setupPager
        // uses pager and pageNumber.
        bindViews();
        loadPackage();
    }

    private void loadPackage() {
        // An empty list is treated like null, and both trigger the network fetch; a non-empty list
        // is paged as it is.
        if (weddingPackage.getPhotoWeddingItemPackageList() == null || weddingPackage.getPhotoWeddingItemPackageList().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            ApiClient.get("/photoWeddingPackage/" + weddingPackage.getId(), (RequestParams) null, new JsonCallback(MiniPhotoWeddingPackage.class) {
                @Override
                public void onSuccess(Object o) {
                    onPackageLoaded((MiniPhotoWeddingPackage) o);
                }

                public void onPackageLoaded(MiniPhotoWeddingPackage photoWeddingPackage) {
                    // The fetched package replaces the intent copy, so setupPager reads the
                    // server's item list.
                    weddingPackage = photoWeddingPackage;
                    if (weddingPackage.getPhotoWeddingItemPackageList() != null && weddingPackage.getPhotoWeddingItemPackageList().size() != 0) {
                        // A fixed suffix is appended to each image file name before paging, e.g. a
                        // name n becomes n-mWeddingItem.a.jpg. This happens only on the fetched
                        // path, not for a package whose list came with the intent.
                        for (MiniPhotoWeddingItemPackage itemPackage : weddingPackage.getPhotoWeddingItemPackageList()) {
                            itemPackage.getPhotoWeddingItem().setWeddingItemImgFileName(itemPackage.getPhotoWeddingItem().getWeddingItemImgFileName() + "-mWeddingItem.a.jpg");
                        }
                        setupPager();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // A fetched package with no items shows a short toast and closes the
                        // screen.
                        ToastUtils.makeText(PhotographyWeddingPackageDetailActivity.this, "该婚件包没有图片", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure() {
                    // On failure only the spinner is hidden and no adapter is set, so the pager
                    // stays empty.
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            setupPager();
        }
    }

    private void bindViews() {
        pager = findView(R.id.photography_wedding_package_detail_pager);
        pageNumber = findView(R.id.photography_wedding_package_detail_number);
        progressBar = findView(R.id.photography_wedding_package_detail_pb);
    }

    private void setupPager() {
        weddingItems = new ArrayList<>();
        for (MiniPhotoWeddingItemPackage packages : weddingPackage.getPhotoWeddingItemPackageList()) {
            weddingItems.add(packages.getPhotoWeddingItem());
        }

        pager.setAdapter(new WeddingItemPagerAdapter());
        // The number view is hooked up after the adapter is set, so it sees the final page count.
        pageNumber.setupWithViewpager(pager);
    }

    private class WeddingItemPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            // Reads weddingItems, which setupPager fills before it creates this adapter.
            return weddingItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own root view, the object createPage returns.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPage(ViewGroup container, int position) {
            // The layout is inflated without a parent and added to the container by hand further
            // down.
            View itemView = LayoutInflater.from(PhotographyWeddingPackageDetailActivity.this).inflate(R.layout.activity_photography_wedding_package_detail_item, null);
            final PhotoDraweeView imgView = (PhotoDraweeView) itemView.findViewById(R.id.photography_wedding_package_detail_item_image);
            TextView contentText = (TextView) itemView.findViewById(R.id.photography_wedding_package_detail_item_content);

            MiniPhotoWeddingItem weddingItem = weddingItems.get(position);

            imgView.setImageUrl(weddingItem.getWeddingItemImgFileName());
            // The price goes through %d, so getPrice must yield an integer type. The caption puts
            // name, size and a currency-prefixed price on three lines.
            contentText.setText(String.format("婚件名称：%s\n规格：%s\n婚礼猫价：￥%d", weddingItem.getName(), weddingItem.getSize(), weddingItem.getPrice()));

            imgView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });

            // Adding the view here and returning it pairs with destroyItem, which removes that
            // same object.
            container.addView(itemView);
            return itemView;
        }
    }
}
