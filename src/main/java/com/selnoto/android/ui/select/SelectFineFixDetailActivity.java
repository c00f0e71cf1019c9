/*
 * Presents the photos of an order full screen and zoomable, lets the user mark or unmark each one
 * for retouching, and prices the selection in a slide-up cart. Each selection change goes to the
 * server first, and selectedPhotos is updated only on success. After that, updatePriceInfo
 * recomputes the counts and the gift state, and updateSelectState redraws the current page's
 * controls from them. Unmarking first asks the server which products use the photo, and asks for
 * confirmation through a dialog if any do. Tapping a photo toggles the overlay bars with
 * animations that also switch the system UI flags, and finish() returns the selection and the
 * current position as the result.
 */
package com.selnoto.android.ui.select;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.photodraweeview.OnScaleChangeListener;
import com.dalnelix.lib.view.photodraweeview.OnViewTapListener;
import com.prireno.R;
import com.selnoto.android.api.result.PhotoImageEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.SelectPhotoDraweeView;
import com.selnoto.android.widget.SlideableLayout;
import com.selnoto.android.widget.dialog.FineFixDetailFreeDialog;
import com.selnoto.android.widget.dialog.FineFixUnselectDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.RemarkDialog;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectFineFixDetailActivity extends BaseActivity {

    private ViewPager pager;
    private View actionLayout;
    private ImageView backButton;
    private View selectButton;
    private TextView countText;
    private TextView freeText;
    private SlideableLayout cartLayout;
    private TextView cartPriceText;
    private TextView insideDetailText;
    private TextView outsideDescText;
    private TextView presentDescText;
    private TextView outsideDetailText;
    private TextView presentDetailText;
    private View cartShadow;
    private ImageView remarkIcon;

    private MiniPhotoFollowOrder order;
    private ArrayList<MiniPhotoImage> photos;
    private ArrayList<MiniPhotoImage> selectedPhotos;
    private FineFixDetailFreeDialog freeDialog;

    private boolean isCartOpen;
    private LoadingDialog loadingDialog;
    private boolean isBarsHidden;
    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;
    private int statusBarHeight;

    private int freeCount;
    private int unitPrice;
    private boolean presentPending;
    private int presentCondition;
    private int presentValue;

    private int pageChangeCount;

    /**
     * The extra keys must match those read in initViews: the pager list goes under showPhotoList
     * and the selection under selectPhotoList, the same key finish() uses for the result; prices
     * and gift values default to 0 when missing.
     */
    public static Intent newIntent(Context context, MiniPhotoFollowOrder order, ArrayList<MiniPhotoImage> photos, ArrayList<MiniPhotoImage> selectedPhotos, int selectPosition, int freeCount, int unitPrice, int presentCondition, int presentValue) {
        Intent intent = new Intent(context, SelectFineFixDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("showPhotoList", photos);
        intent.putExtra("selectPhotoList", selectedPhotos);
        intent.putExtra("position", selectPosition);
        intent.putExtra("freeCount", freeCount);
        intent.putExtra("unitPrice", unitPrice);
        intent.putExtra("presentCondition", presentCondition);
        intent.putExtra("presentValue", presentValue);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_fine_fix_detail);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The result carries the edited selection and the page the user ended on, and it must be
        // set before super.finish() to be delivered; every exit through finish(), the back button
        // included, returns RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("selectPhotoList", selectedPhotos);
        intent.putExtra("position", pager.getCurrentItem());
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open cart, and only a closed cart lets back leave the screen.
        if (isCartOpen) {
            cartLayout.slideToEnd(true);
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_fine_fix_detail_back:
                finish();
                break;

            case R.id.select_fine_fix_detail_free:
                // The dialog is built once with the prices from the intent and reused on later
                // taps.
                if (freeDialog == null) {
                    freeDialog = new FineFixDetailFreeDialog(this, unitPrice, presentCondition, presentValue);
                }
                freeDialog.show();
                break;

            case R.id.select_fine_fix_detail_cart:
                cartLayout.slideToStart(true);
                break;

            case R.id.select_fine_fix_detail_select:
                // Toggles the current page's photo: an unselected one is sent straight to the
                // server, while a selected one goes through the product check in prepareUnselect.
                MiniPhotoImage photo = photos.get(pager.getCurrentItem());
                if (!selectedPhotos.contains(photo)) {
                    selectPhoto(photo);
                } else {
                    prepareUnselect(photo);
                }
                break;

            case R.id.select_fine_fix_detail_remark:
                showRemarkDialog();
                break;

            case R.id.select_photo_detail_cart_shadow:
            case R.id.select_fine_fix_detail_cart_hide:
                cartLayout.slideToEnd(true);
                break;
        }
    }

    private void initViews() {
        order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");
        photos = (ArrayList<MiniPhotoImage>) getIntent().getSerializableExtra("showPhotoList");
        selectedPhotos = (ArrayList<MiniPhotoImage>) getIntent().getSerializableExtra("selectPhotoList");
        statusBarHeight = ViewUtils.getStatusBarHeight(this);
        isBarsHidden = false;

        freeCount = getIntent().getIntExtra("freeCount", 0);
        unitPrice = getIntent().getIntExtra("unitPrice", 0);
        presentCondition = getIntent().getIntExtra("presentCondition", 0);
        presentValue = getIntent().getIntExtra("presentValue", 0);
        isCartOpen = false;
        loadingDialog = new LoadingDialog(this);

        pager = (ViewPager) findView(R.id.select_fine_fix_detail_pager);
        actionLayout = findView(R.id.select_fine_fix_detail_action_layout);
        backButton = (ImageView) findView(R.id.select_fine_fix_detail_back);
        selectButton = findView(R.id.select_fine_fix_detail_select);
        countText = (TextView) findView(R.id.select_fine_fix_detail_count);
        freeText = (TextView) findView(R.id.select_fine_fix_detail_free);
        cartLayout = (SlideableLayout) findView(R.id.select_fine_fix_detail_slide);
        cartPriceText = (TextView) findView(R.id.select_fine_fix_detail_cart_price);
        outsideDescText = (TextView) findView(R.id.select_photo_cart_outside_description);
        presentDescText = (TextView) findView(R.id.select_photo_cart_present_description);
        insideDetailText = (TextView) findView(R.id.select_photo_cart_inside_detail);
        outsideDetailText = (TextView) findView(R.id.select_photo_cart_outside_detail);
        presentDetailText = (TextView) findView(R.id.select_photo_cart_present_detail);
        cartShadow = findView(R.id.select_photo_detail_cart_shadow);
        remarkIcon = (ImageView) findView(R.id.select_fine_fix_detail_remark_icon);

        cartLayout.setOnSlideListener(new SlideableLayout.OnSlideListener() {
            @Override
            public void onSlide(float distance) {
                // Only a distance of exactly 1.0 counts as closed; any other value keeps the
                // shadow visible with alpha 1 - distance, so 0.25 gives 0.75.
                isCartOpen = !(distance == 1.0f);
                cartShadow.setVisibility(isCartOpen ? View.VISIBLE : View.GONE);
                cartShadow.setAlpha(1.0f - distance);
            }
        });

        // The cart starts at its closed end, without animation.
        cartLayout.slideToEnd(false);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new DetailPageChangeListener());
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);

        // These layout flags let content extend under the status bar, so the back button is pushed
        // down by the status bar height to stay clear of it; showBars restores the same offset.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        backButton.setTranslationY(statusBarHeight);
        actionLayout.setTranslationY(0);

        // updatePriceInfo must run before updateSelectState, because the visibility of the free
        // hint reads the presentPending value it sets.
        updatePriceInfo();
        updateSelectState();
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes any notifyDataSetChanged rebuild every page instead of
            // reusing it.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        public View createPhotoView(ViewGroup container, int position) {
            SelectPhotoDraweeView photoView = new SelectPhotoDraweeView(container.getContext());
            photoView.setImageUrl(photos.get(position).getImageUrl());
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (isBarsHidden) {
                        showBars();
                    } else {
                        hideBars();
                    }
                }
            });
            photoView.setOnScaleChangeListener(new OnScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    // A tap toggles the bars, but zooming past scale 1 only hides them and never
                    // shows them again.
                    if (!isBarsHidden && scaleFactor > 1) {
                        hideBars();
                    }
                }
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }
    }

    private class DetailPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each page change refreshes the select button, the free hint and the remark icon for
            // the new photo; pageChangeCount only counts.
            updateSelectState();
            pageChangeCount++;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Splits the selection into package photos (up to freeCount), paid extras and gift photos.
     * With freeCount 10, presentCondition 3 and presentValue 1, selecting 13 gives inside 10,
     * outside 3, doubleCount (3+1)/4 = 1 and presentCount min(0, 1) = 0, so 3 are charged and a
     * gift is pending. Selecting 14 gives outside 4, doubleCount 5/4 = 1 and presentCount min(1,
     * 1) = 1, so 3 are charged and nothing is pending.
     */
    private void updatePriceInfo() {
        int selectCount = selectedPhotos.size();

        int insideCount = Math.min(selectCount, freeCount);
        int outsideCount = Math.max(0, selectCount - insideCount);
        int doubleCount;

        // every presentCondition paid photos beyond the package earn presentValue free ones
        if (presentValue == 0) {
            doubleCount = 0;
        } else {
            // Adding presentValue before the integer division counts a group as soon as its paid
            // part is full, even before its gifts are picked; with presentValue 0 no groups exist,
            // and presentCount ends as min(outside, 0) = 0.
            doubleCount = (outsideCount + presentValue) / (presentCondition + presentValue);
        }
        // Gift photos are whatever exceeds the paid part of the completed groups, capped at the
        // number of gifts those groups earn.
        int presentCount = Math.min(outsideCount - presentCondition * doubleCount, presentValue * doubleCount);

        if (presentValue != 0) {
            // Gift photos come off the charged count, so the price line bills only paid extras.
            outsideCount -= presentCount;
        }

        // presentPending stays true while the earned gifts are not all chosen yet.
        presentPending = presentCount < doubleCount * presentValue;

        countText.setText(selectCount + "");
        cartPriceText.setText(String.format("￥%d/张 × %d = ￥%d", unitPrice, outsideCount, unitPrice * outsideCount));
        insideDetailText.setText(String.format("%d/%d", insideCount, freeCount));
        outsideDescText.setText(String.format("￥%d/张", unitPrice));
        outsideDetailText.setText(String.format("%d张", outsideCount));
        presentDescText.setText(String.format("套餐外精修每选满%d张，再送%d张", presentCondition, presentValue));
        presentDetailText.setText(String.format("%d/%d张", presentCount, doubleCount * presentValue));
    }

    private void updateSelectState() {
        // The lookup by current item needs a non-empty photo list.
        MiniPhotoImage photo = photos.get(pager.getCurrentItem());

        boolean isSelect = selectedPhotos.contains(photo);
        if (isSelect) {
            ViewUtils.selectRecursively(selectButton);
        } else {
            ViewUtils.deselectRecursively(selectButton);
        }

        // The free hint appears only on an unselected photo, and only while presentPending is set.
        freeText.setVisibility(!isSelect && presentPending ? View.VISIBLE : View.GONE);
        remarkIcon.setImageResource(StringUtils.isEmpty(photo.getRemark())
                ? R.drawable.select_remark_empty
                : R.drawable.select_remark);
    }

    private void selectPhoto(final MiniPhotoImage photo) {
        loadingDialog.show();
        // The id and the chosen flag true fill the URL format; the loading dialog is dismissed on
        // both outcomes.
        HttpClient.getInstance().post(String.format(ApiUrls.photoImageChosenUrl, photo.getId(), true), null, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
                CustomToast.showLong(SelectFineFixDetailActivity.this, "选为精修失败");
            }

            @Override
            public void onSuccess(Integer data) {
                loadingDialog.dismiss();
                // Order matters: add the photo, then recompute prices, which sets presentPending,
                // then redraw the current page's state.
                selectedPhotos.add(photo);
                updatePriceInfo();
                updateSelectState();
                CustomToast.showLong(SelectFineFixDetailActivity.this, "已选为精修");
            }
        });
    }

    private void prepareUnselect(final MiniPhotoImage photo) {
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("photoImageId", String.valueOf(photo.getId()));
        HttpClient.getInstance().get(ApiUrls.photoWeddingItemProductByImageUrl, params, new ListCallback<MiniPhotoWeddingItemProduct>(MiniPhotoWeddingItemProduct.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
                CustomToast.showLong(SelectFineFixDetailActivity.this, "取消精修失败");
            }

            @Override
            public void onSuccess(List<MiniPhotoWeddingItemProduct> data) {
                loadingDialog.dismiss();
                // A photo used in no product, or a null reply, is unselected right away; otherwise
                // the dialog lists the products and unselects only if it runs its Runnable.
                if (data == null || data.isEmpty()) {
                    unselectPhoto(photo);
                    return;
                }

                FineFixUnselectDialog dialog = new FineFixUnselectDialog(SelectFineFixDetailActivity.this, order, data, new Runnable() {
                    @Override
                    public void run() {
                        unselectPhoto(photo);
                    }
                });
                dialog.show();
            }
        });
    }

    private void unselectPhoto(final MiniPhotoImage photo) {
        loadingDialog.show();
        HttpClient.getInstance().post(String.format(ApiUrls.photoImageChosenUrl, photo.getId(), false), null, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
                CustomToast.showLong(SelectFineFixDetailActivity.this, "取消精修失败");
            }

            @Override
            public void onSuccess(Integer data) {
                loadingDialog.dismiss();
                // Removal matches by equals, the same test contains used to pick the unselect
                // path.
                selectedPhotos.remove(photo);
                updatePriceInfo();
                updateSelectState();
                CustomToast.showLong(SelectFineFixDetailActivity.this, "已取消精修");
            }
        });
    }

    private void showRemarkDialog() {
        // The photo is captured when the dialog opens, so the posted event names the photo whose
        // remark was edited, even if the page changes meanwhile.
        final MiniPhotoImage photo = photos.get(pager.getCurrentItem());
        RemarkDialog remarkDialog = new RemarkDialog(SelectFineFixDetailActivity.this, order, photo, new RemarkDialog.OnRemarkSavedListener() {
            @Override
            public void onRemarkSaved(String remark) {
                // Subscribers on the default EventBus receive the updated photo, and the remark
                // icon is then redrawn for the current page.
                EventBus.getDefault().post(new PhotoImageEvent(photo));

                updateSelectState();
                CustomToast.showLong(SelectFineFixDetailActivity.this, "修改备注成功");
            }
        });
        remarkDialog.show();
    }

    private void showBars() {
        // The animator is built once: after a 300 ms delay it moves the back button back below the
        // status bar and the hint and action bar to their laid-out positions, over 500 ms.
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            showAnimator.playTogether(
                    ObjectAnimator.ofFloat(backButton, "translationY", statusBarHeight),
                    ObjectAnimator.ofFloat(freeText, "translationY", 0),
                    ObjectAnimator.ofFloat(actionLayout, "translationY", 0));
            showAnimator.setDuration(500);
            showAnimator.setStartDelay(300);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Restoring the non-immersive flags at start brings the status bar back as the
                    // bars begin to return.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            });
        }
        // The flag is cleared before the hide animation is cancelled, because cancel fires its
        // onAnimationEnd, which must then see the bars as shown and skip the immersive flags.
        isBarsHidden = false;
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        showAnimator.start();
    }

    private void hideBars() {
        if (hideAnimator == null) {
            // Offsets are measured from the view sizes on the first hide and reused afterwards:
            // the back button moves up by its height plus the status bar, the hint down to its
            // parent's bottom edge, and the action bar down by its own height.
            hideAnimator = new AnimatorSet();
            hideAnimator.playTogether(
                    ObjectAnimator.ofFloat(backButton, "translationY", -(backButton.getHeight() + statusBarHeight)),
                    ObjectAnimator.ofFloat(freeText, "translationY", ((ViewGroup) freeText.getParent()).getHeight() - freeText.getTop()),
                    ObjectAnimator.ofFloat(actionLayout, "translationY", actionLayout.getHeight()));
            hideAnimator.setDuration(500);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Full screen and immersive flags are applied only after the bars have slid
                    // out, and not when a show cancelled the slide.
                    if (isBarsHidden) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
            });
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        hideAnimator.start();
        // The flag is set after start() but still before the end callback that reads it, which
        // comes 500 ms later.
        isBarsHidden = true;
    }
}
