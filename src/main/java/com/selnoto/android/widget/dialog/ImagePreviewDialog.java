/*
 * Shows a full-screen pager of matched photos. For the photo on screen, a bottom sheet lists the
 * wedding items that photo was placed into, and the user can delete the photo from the package.
 * Product lists are fetched per photo by loadProducts and cached in productsByPhotoId by photo id.
 * The page-change listener and the pager adapter both read this cache: they either show the cached
 * list or hide the sheet and start a fetch. showProducts refills the one shared list behind the
 * RecyclerView and sizes the sheet. Deleting posts to the server; on a true reply the pager is
 * rebuilt and the caller's listener is told.
 */
package com.selnoto.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.WeddingItemProductAdapter;
import com.selnoto.android.widget.SelectPhotoDraweeView;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片匹配的单图预览
 */
public class ImagePreviewDialog extends ActivityDialog implements View.OnClickListener {
    /**
     * Called for each photo the server confirmed as deleted; it is invoked without a null check,
     * so a listener must be supplied.
     */
    private OnPhotoDeleteListener deleteListener;

    public interface OnPhotoDeleteListener {
        void onPhotoDeleted(MiniPhotoImage photoImage);
    }

    private Activity activity;
    private MiniPhotoWeddingItemPackage weddingItemPackage;
    private LinearLayout bottomArea;
    private ViewPager viewPager;
    private List<MiniPhotoImage> photoImages;
    /**
     * Cache of fetched product lists keyed by photo id. A missing entry means not fetched yet,
     * while an empty list means fetched with no products. Entries are never removed, even for
     * deleted photos.
     */
    private SparseArray<List<MiniPhotoWeddingItemProduct>> productsByPhotoId;
    private TextView photoCountText;
    private TextView pageIndexText;
    private BottomSheetBehavior bottomSheet;
    /**
     * Page shown first; it also feeds the first indicator text, since no page-change event reports
     * it.
     */
    private int initialPosition;
    private RecyclerView productRecyclerView;
    /**
     * The single list backing productAdapter; showProducts clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<MiniPhotoWeddingItemProduct> products;
    private WeddingItemProductAdapter productAdapter;
    private ImageView expandArrow;
    private RelativeLayout bottomHeader;
    /**
     * Overlay whose alpha follows the sheet's slide offset, fading in as the sheet opens.
     */
    private View mask;

    /**
     * Data is only stored here and views are set up in onCreate. The photo list is kept by
     * reference, so deletions remove entries from the caller's list too.
     */
    public ImagePreviewDialog(Activity context, MiniPhotoWeddingItemPackage weddingItemPackage, List<MiniPhotoImage> photos, int position, OnPhotoDeleteListener listener) {
        this(context, R.style.selectedPhotoDetailDialog);
        this.activity = context;
        this.weddingItemPackage = weddingItemPackage;
        this.photoImages = photos;
        productsByPhotoId = new SparseArray<>();
        this.initialPosition = position;
        this.deleteListener = listener;
    }

    public ImagePreviewDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_matched_photo_detail);
        products = new ArrayList<>();
        bottomArea = (LinearLayout) findViewById(R.id.ll_bottom_area);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        photoCountText = (TextView) findViewById(R.id.tv_photo_wedding_item_count);
        pageIndexText = (TextView) findViewById(R.id.tv_current_page);
        productRecyclerView = (RecyclerView) findViewById(R.id.rv_wedding_items);
        expandArrow = (ImageView) findViewById(R.id.iv_arrow);
        bottomHeader = (RelativeLayout) findViewById(R.id.rl_bottom_header);
        mask = findViewById(R.id.mask);

        // add listeners
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.rl_bottom_header).setOnClickListener(this);

        // The collapsed sheet shows 55dp; showProducts counts the same 55dp for the header when
        // sizing the sheet.
        bottomSheet = BottomSheetBehavior.from(bottomArea);
        bottomSheet.setPeekHeight(DensityUtil.dpToPxGlobal(55F));
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The arrow turns to 180 degrees when expanded and back to 360, upright again,
                // when collapsed. Dragging and settling states leave it as it is.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    expandArrow.animate().rotation(360F).start();
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    expandArrow.animate().rotation(180F).start();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.d("slideOffset", slideOffset + "  height:" + bottomSheet.getHeight());
                // slideOffset is 0 at collapsed and 1 at expanded, so the mask goes from
                // transparent to opaque as the sheet rises.
                mask.setAlpha(slideOffset);
            }
        });

        // The adapter must be set before setCurrentItem can move to a page. The change listener is
        // added only afterwards, so this first jump fires no onPageSelected, which is why the
        // indicator is set by hand below.
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.setCurrentItem(initialPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A null entry means this photo's products are not fetched yet, so the sheet stays
                // hidden until loadProducts delivers them.
                List<MiniPhotoWeddingItemProduct> productList = productsByPhotoId.get(photoImages.get(position).getId());
                if (productList == null) {
                    bottomArea.setVisibility(View.GONE);
                    // 加载产品
                    loadProducts(position);
                } else {
                    bottomArea.setVisibility(View.VISIBLE);
                    showProducts(productList);
                }
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        updatePageIndicator(initialPosition);

        // 已放入的婚嫁
        productRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        productRecyclerView.addItemDecoration(new RowDividerDecoration(activity)
                .setDividerColorChain(activity.getResources().getColor(R.color.divider_dark)));
        productAdapter = new WeddingItemProductAdapter(getContext(), products);
        productRecyclerView.setAdapter(productAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.iv_delete:
                deleteCurrentPhoto();
                break;
            case R.id.rl_bottom_header:
                // Taps only toggle between the two settled states; a tap while the sheet is
                // dragging or settling does nothing. When there are no products, showProducts
                // disables the header, so no tap arrives.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            default:
                break;
        }
    }

    private void updatePageIndicator(int position) {
        // Shows the position counting from 1: position 0 of 5 photos reads 1/5.
        pageIndexText.setText((position + 1) + "/" + photoImages.size());
    }

    private void deleteCurrentPhoto() {
        Map<String, Object> params = new HashMap<>();
        // The position and photo are captured before the request, so the callback removes the
        // photo that was on screen when delete was tapped, even if the user swiped meanwhile.
        final int currentPosition = viewPager.getCurrentItem();
        final MiniPhotoImage photo = photoImages.get(currentPosition);
        params.put("photoImageId", photo.getId());
        params.put("weddingItemPackageId", weddingItemPackage.getId());
        params.put("albumImage", photo.isAlbumImage());
        HttpClient.getInstance().post(ApiUrls.photoImageWeddingItemPackageDeleteUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Only a true answer means the server took the photo off; otherwise it stays.
                if (!Boolean.TRUE.equals(aBoolean)) {
                    return;
                }
                photoImages.remove(photo);
                // PhotoPagerAdapter does not override getItemPosition, so a new adapter is set to
                // make ViewPager rebuild its pages from the shortened list.
                viewPager.setAdapter(new PhotoPagerAdapter());
                deleteListener.onPhotoDeleted(photo);
                // When the last photo is gone the dialog closes; the listener has already been
                // told by then.
                if (photoImages.size() == 0) {
                    dismiss();
                    return;
                }
                // Stay on the page before the deleted one. Deleting position 3 of 5 shows position
                // 2 as 3/4. Deleting position 0 keeps position 0, which now holds the former
                // second photo.
                if (currentPosition == 0) {
                    viewPager.setCurrentItem(currentPosition);
                    updatePageIndicator(currentPosition);
                } else {
                    viewPager.setCurrentItem(currentPosition - 1);
                    updatePageIndicator(currentPosition - 1);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first collapses a sheet that is open or moving; back closes the dialog only when
        // the sheet is collapsed.
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the sheet is expanded, a touch at or above its top edge (screen height minus sheet
        // height) collapses it. The touch is consumed so the pager never sees it. On a 1920px
        // screen with a 600px sheet, any raw Y up to 1320 collapses the sheet.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && ev.getRawY() <= DensityUtil.getScreenHeight(activity) - bottomArea.getHeight()) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadProducts(final int position) {
        // load selected weddingItems
        HashMap<String, String> queryParams = new HashMap<>();
        // The photo object, not the position, is kept so the callback can check whether the same
        // photo is still on screen after swipes or deletions.
        final MiniPhotoImage photo = photoImages.get(position);
        queryParams.put("photoImageId", String.valueOf(photo.getId()));
        HttpClient.getInstance().executeWithCallback(ApiUrls.photoWeddingItemProductByImageUrl,
                queryParams, new ListCallback<MiniPhotoWeddingItemProduct>(MiniPhotoWeddingItemProduct.class) {
                    @Override
                    public void onSuccess(List<MiniPhotoWeddingItemProduct> weddingItemProducts) {
                        // A null reply leaves no cache entry, so the next page selection or page
                        // creation for this photo fetches again.
                        if (weddingItemProducts == null)
                            return;
                        productsByPhotoId.put(photo.getId(), weddingItemProducts);
                        // Only the photo currently displayed updates the sheet. indexOf returns -1
                        // for a photo deleted meanwhile, which never matches the current item.
                        if (viewPager.getCurrentItem() == photoImages.indexOf(photo)) {
                            bottomArea.setVisibility(View.VISIBLE);
                            showProducts(weddingItemProducts);
                        }
                    }
                });
    }

    private void showProducts(List<MiniPhotoWeddingItemProduct> productList) {
        // An empty list disables the header and hides the arrow, so the sheet cannot be toggled by
        // tapping.
        if (productList.size() > 0) {
            photoCountText.setText(String.format("这张照片已经放入%1$d个婚件，点击查看", productList.size()));
            bottomHeader.setEnabled(true);
            expandArrow.setVisibility(View.VISIBLE);
        } else {
            photoCountText.setText("这张照片已经放入0个婚件");
            bottomHeader.setEnabled(false);
            expandArrow.setVisibility(View.GONE);
        }
        products.clear();
        products.addAll(productList);
        productAdapter.notifyDataSetChanged();

        // The sheet fits its rows but is capped at three quarters of the screen, counting 81dp per
        // row plus the 55dp header. At 3px per dp on a 1920px screen the cap is 1440px. Five rows
        // need 5*243+165 = 1380px and wrap content, while six need 1623px and get the cap.
        int maxHeight = (int) (0.75 * DensityUtil.getScreenHeight(activity));

        if (DensityUtil.dpToPxGlobal(81F) * productList.size() + DensityUtil.dpToPxGlobal(55F) > maxHeight) {
            bottomArea.getLayoutParams().height = maxHeight;
        } else {
            bottomArea.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Builds one page per photo in photoImages. Creating the page for the current item also shows
     * or hides the bottom sheet from the cache, and any page without a cache entry starts a fetch.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MiniPhotoImage photoImage = photoImages.get(position);
            List<MiniPhotoWeddingItemProduct> weddingItemProducts = productsByPhotoId.get(photoImage.getId());
            View contentView = LayoutInflater.from(ImagePreviewDialog.this.getContext()).inflate(R.layout.page_matched_photo_detail, container, false);
            // 图片
            SelectPhotoDraweeView imageView = (SelectPhotoDraweeView) contentView.findViewById(R.id.iv_photo);
            imageView.setImageUrl(photoImage.getImageUrl());

            // Neighbouring pages are created too, so each uncached page starts its own fetch, but
            // only the current page changes the sheet.
            if (weddingItemProducts == null) {
                // 加载上面的婚嫁
                loadProducts(position);
                // 隐藏下方操作区域
                if (position == viewPager.getCurrentItem()) {
                    bottomArea.setVisibility(View.GONE);
                }
            } else {
                if (position == viewPager.getCurrentItem()) {
                    bottomArea.setVisibility(View.VISIBLE);
                    showProducts(weddingItemProducts);
                }
            }

            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }
    }
}
