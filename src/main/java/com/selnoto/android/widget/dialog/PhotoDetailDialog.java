/*
 * Full-screen pager over a list of photos where the user can mark or unmark each photo, plus a
 * bottom sheet listing the wedding-item products attached to the current photo. Selection is never
 * stored as a flag on the photo. It is worked out from three caller-owned lists: the initial
 * selection, the photos added and the photos removed. Marks edit the added and removed lists in
 * place, and the listener is told which position changed. Product lists are fetched per photo,
 * cached by photo id, and shown only while the pager is still on the page that requested them.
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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.WeddingItemProductAdapter;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.SelectPhotoDraweeView;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoDetailDialog extends ActivityDialog implements View.OnClickListener {

    private ViewPager pager;
    private RecyclerView productList;
    private LinearLayout bottomArea;
    private ImageView arrowIcon;
    private TextView itemCountText;
    private TextView pageText;
    private RelativeLayout bottomHeader;
    private View maskView;

    private BottomSheetBehavior bottomSheet;
    private List<MiniPhotoImage> photos;
    /**
     * Shared with the caller and changed in place. The current selection is initialPhotos plus
     * addedPhotos minus removedPhotos, so the caller sees each change without any return value.
     */
    private List<MiniPhotoImage> initialPhotos;
    private List<MiniPhotoImage> addedPhotos;
    private List<MiniPhotoImage> removedPhotos;
    private List<MiniPhotoWeddingItemProduct> products;
    private PhotoSelectListener listener;
    private WeddingItemProductAdapter productAdapter;
    /**
     * Cache of product lists keyed by photo id. A missing entry means the products have not been
     * loaded yet, while an empty list means the photo has no products.
     */
    private SparseArray<List<MiniPhotoWeddingItemProduct>> productsByPhotoId;

    private int startPosition;
    private int maxSelectable;
    private int extraCount;

    private Activity activity;

    public interface PhotoSelectListener {
        void onPhotoChanged(int position);
    }

    /**
     * Uses the dedicated dialog style and stores all arguments. The views are only built later, in
     * onCreate, which reads startPosition and the lists.
     */
    public PhotoDetailDialog(Activity activity, List<MiniPhotoImage> initialPhotos, List<MiniPhotoImage> photos, List<MiniPhotoImage> addedPhotos,
                             List<MiniPhotoImage> removedPhotos, int startPosition, int maxSelectable, int extraCount, PhotoSelectListener listener) {
        this(activity, R.style.selectedPhotoDetailDialog);
        this.activity = activity;
        this.initialPhotos = initialPhotos;
        this.photos = photos;
        this.addedPhotos = addedPhotos;
        this.removedPhotos = removedPhotos;
        this.productsByPhotoId = new SparseArray<>();
        this.startPosition = startPosition;
        this.maxSelectable = maxSelectable;
        this.extraCount = extraCount;
        this.listener = listener;
    }

    public PhotoDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selected_photo_detail);

        bottomArea = (LinearLayout) findViewById(R.id.ll_bottom_area);
        pager = (ViewPager) findViewById(R.id.viewpager);
        itemCountText = (TextView) findViewById(R.id.tv_photo_wedding_item_count);
        pageText = (TextView) findViewById(R.id.tv_current_page);
        productList = (RecyclerView) findViewById(R.id.rv_wedding_items);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        maskView = findViewById(R.id.mask);

        findViewById(R.id.iv_back).setOnClickListener(this);
        bottomHeader = (RelativeLayout) findViewById(R.id.rl_bottom_header);
        bottomHeader.setOnClickListener(this);

        products = new ArrayList<>();

        // The sheet is collapsed to a 55dp peek height, which shows just the header row. The same
        // 55dp appears again in the height calculation in showProducts.
        bottomSheet = BottomSheetBehavior.from(bottomArea);
        bottomSheet.setPeekHeight(DensityUtil.dp2px(55));
        // The arrow points up when collapsed and flips 180 degrees in every other state. The
        // mask's alpha follows the slide offset, so it grows more opaque as the sheet opens.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    arrowIcon.animate().rotation(0F).start();
                } else {
                    arrowIcon.animate().rotation(180F).start();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                maskView.setAlpha(slideOffset);
            }
        });

        productList.setLayoutManager(new LinearLayoutManager(getContext()));
        productList.addItemDecoration(new RowDividerDecoration(activity).setDividerColorChain(activity.getResources().getColor(R.color.divider_dark)));
        productAdapter = new WeddingItemProductAdapter(getContext(), products);
        productList.setAdapter(productAdapter);

        pager.setAdapter(new PhotoPagerAdapter());
        // The page is set before the change listener is added, so the listener does not fire for
        // the start page. That page's indicator is updated by hand at the end of onCreate.
        pager.setCurrentItem(startPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A cached list is shown at once. Otherwise the sheet is hidden until loadProducts
                // finishes for this position. Either way the page indicator updates.
                List<MiniPhotoWeddingItemProduct> products = productsByPhotoId.get(PhotoDetailDialog.this.photos.get(position).getId());
                if (products == null) {
                    bottomArea.setVisibility(View.GONE);
                    loadProducts(position);
                } else {
                    bottomArea.setVisibility(View.VISIBLE);
                    showProducts(products);
                }
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.updatePageIndicator(startPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.dismiss();
                break;
            case R.id.rl_bottom_header:
                // Toggles the sheet: any state other than collapsed collapses it, and a collapsed
                // sheet expands. The inner check is always true in that branch.
                if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open sheet, and only a second press with the sheet collapsed
        // closes the dialog.
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    private void updatePageIndicator(int position) {
        // The numeric addition happens before the concatenation, so position 0 of 5 photos shows
        // "1/5", not "01/5".
        pageText.setText(position + 1 + "/" + photos.size());
    }

    /**
     * Requests the products for the photo at position, sending its id as photoImageId. The result
     * is cached whether or not that page is still on screen.
     */
    private void loadProducts(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("photoImageId", String.valueOf(photos.get(position).getId()));
        HttpClient.getInstance().request(ApiUrls.photoWeddingItemProductByImageUrl, params, new ListCallback<MiniPhotoWeddingItemProduct>(MiniPhotoWeddingItemProduct.class) {
            @Override
            public void onSuccess(List<MiniPhotoWeddingItemProduct> result) {
                // A null result caches nothing, so the next time the page is selected the fetch is
                // tried again. The position check stops a slow reply for a page the user has left
                // from replacing the products of the current page.
                if (result == null) {
                    return;
                }
                productsByPhotoId.put(photos.get(position).getId(), result);
                if (pager.getCurrentItem() == position) {
                    bottomArea.setVisibility(View.VISIBLE);
                    showProducts(result);
                }
            }
        });
    }

    private void showProducts(List<MiniPhotoWeddingItemProduct> products) {
        if (products.size() > 0) {
            itemCountText.setText(String.format("这张照片已经放入%1$d个婚件，点击查看", products.size()));
            bottomHeader.setEnabled(true);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            itemCountText.setText("这张照片已经放入0个婚件");
            bottomHeader.setEnabled(false);
            arrowIcon.setVisibility(View.GONE);
        }
        // The sheet's height is capped at 75% of the screen. It is estimated as 55dp of header
        // plus 81dp per product. For example, at 3 px per dp on a 1920 px screen the cap is 1440
        // px, and 6 products need 165 + 6 × 243 = 1623 px, so the sheet is fixed at 1440 px and
        // scrolls. With 4 products (1137 px) it wraps its content.
        int maxSize = (int) (DensityUtil.getScreenHeight(activity) * 0.75);
        if (DensityUtil.dp2px(55) + DensityUtil.dp2px(81) * products.size() > maxSize) {
            bottomArea.getLayoutParams().height = maxSize;
        } else {
            bottomArea.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        // The adapter holds this same list object, so it is refilled in place rather than
        // replaced.
        this.products.clear();
        this.products.addAll(products);
        productAdapter.notifyDataSetChanged();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final MiniPhotoImage photo = photos.get(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.page_selected_photo_detail, container, false);

            SelectPhotoDraweeView photoDraweeView = (SelectPhotoDraweeView) view.findViewById(R.id.iv_photo);
            photoDraweeView.setImageUrl(photo.getImageUrl());

            final ImageView markView = (ImageView) view.findViewById(R.id.iv_mark);
            // The mark's initial state comes from isPhotoSelected, not from the view, because
            // pages are recreated as the pager scrolls.
            if (isPhotoSelected(photo)) {
                ViewUtils.selectRecursively(markView);
            } else {
                ViewUtils.deselectRecursively(markView);
            }
            markView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unmarking reverses an earlier add if there was one. Otherwise it records the
                    // photo as removed from the initial selection. Either way the derived
                    // selection count drops by one.
                    if (markView.isSelected()) {
                        ViewUtils.deselectRecursively(markView);
                        if (addedPhotos.contains(photo)) {
                            addedPhotos.remove(photo);
                        } else {
                            removedPhotos.add(photo);
                        }
                    } else {
                        // Checks the derived count before marking. With 3 initial, 1 added, 1
                        // removed and a limit of 3, the count is 3 + 1 − 1 = 3, so a toast is
                        // shown and the mark stays off. A removed photo that is marked again is
                        // taken out of removedPhotos rather than added a second time.
                        if (initialPhotos.size() + addedPhotos.size() - removedPhotos.size() >= maxSelectable) {
                            CustomToast.showLong(getContext(), String.format("最多可选择%1$d张", maxSelectable));
                        } else {
                            ViewUtils.selectRecursively(markView);
                            if (removedPhotos.contains(photo)) {
                                removedPhotos.remove(photo);
                            } else {
                                addedPhotos.add(photo);
                            }
                        }
                    }
                    // Runs after every tap, including one refused by the limit.
                    listener.onPhotoChanged(position);
                }
            });

            // The pager also creates the pages next to the current one, so their products may be
            // requested here before they are selected. The sheet is only hidden when the page
            // being created is the current one.
            List<MiniPhotoWeddingItemProduct> products = productsByPhotoId.get(photo.getId());
            if (products == null) {
                if (position == pager.getCurrentItem()) {
                    bottomArea.setVisibility(View.GONE);
                }
                loadProducts(position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The lists are checked in order: removed, then added, then initial. A removal therefore
     * outranks an earlier add, and the initial list is matched by id rather than by object
     * equality.
     */
    private boolean isPhotoSelected(MiniPhotoImage photo) {
        if (removedPhotos.contains(photo)) {
            return false;
        }
        if (addedPhotos.contains(photo)) {
            return true;
        }
        for (MiniPhotoImage selectPhoto : initialPhotos) {
            if (photo.getId() == selectPhoto.getId()) {
                return true;
            }
        }
        return false;
    }

    // A touch above the expanded bottom sheet collapses it instead of reaching the page.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && ev.getRawY() <= DensityUtil.getScreenHeight(activity) - bottomArea.getHeight()) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
