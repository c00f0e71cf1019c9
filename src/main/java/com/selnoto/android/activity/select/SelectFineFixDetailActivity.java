/*
 * Full-screen pager over a list of photos where the user marks photos for retouching, with a
 * slide-up cart that prices the selection. selectPhotoList is the shared selection state: it
 * changes only after the server confirms a POST to the photo's chosen endpoint, and finish returns
 * it to the caller together with the current page. Each change runs refreshPriceInfo before
 * refreshSelectState, because the first computes hasFreeLeft and the second uses it to show the
 * free-gift hint. Unselecting first asks the server which products use the photo and, if any do,
 * waits for confirmation in ProductListDialog. Tapping a photo toggles the back button, free hint
 * and action bar with two cached AnimatorSets, and zooming in hides them.
 */
package com.selnoto.android.activity.select;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.photodraweeview.OnViewTapListener;
import com.dalnelix.lib.view.photodraweeview.ScaleChangeListener;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.event.PhotoRemarkEvent;
import com.selnoto.android.ui.SelectPhotoDraweeView;
import com.selnoto.android.widget.SlideableLayout;
import com.selnoto.android.widget.dialog.FineFixDetailFreeDialog;
import com.selnoto.android.widget.dialog.RemarkDialog;
import com.selnoto.android.ui.dialog.ProductListDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectFineFixDetailActivity extends BaseActivity {

    private MiniPhotoFollowOrder order;

    /**
     * Pager source; a pager position indexes straight into this list.
     */
    private ArrayList<MiniPhotoImage> showPhotoList;

    /**
     * Membership is tested with contains and changed with add and remove, so it follows
     * MiniPhotoImage equality; it is returned to the caller in finish.
     */
    private ArrayList<MiniPhotoImage> selectPhotoList;

    /**
     * Set to false before the show animation starts and to true after the hide animation starts;
     * the tap handler reads it to choose which to run next.
     */
    private boolean panelHidden;

    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;

    private int statusBarHeight;

    /**
     * Number of retouches included in the package; the first freeCount selections are priced at
     * zero.
     */
    private int freeCount;

    private int unitPrice;

    /**
     * For every presentCondition retouches beyond the package, presentValue more are given free; a
     * presentValue of 0 disables gifts.
     */
    private int presentCondition;
    private int presentValue;

    /**
     * Derived from the slide ratio; while true, a back press collapses the cart instead of
     * leaving.
     */
    private boolean cartExpanded;

    /**
     * True while a gift retouch has been earned but not used; computed only in refreshPriceInfo.
     */
    private boolean hasFreeLeft;

    private FineFixDetailFreeDialog freeDialog;

    private LoadingDialog loadingDialog;

    private ViewPager pager;
    private View actionLayout;
    private ImageView backButton;
    private View selectButton;
    private TextView countText;
    private TextView freeText;
    private SlideableLayout slideLayout;
    private TextView cartPriceText;
    private TextView outsideDescriptionText;
    private TextView presentDescriptionText;
    private TextView insideDetailText;
    private TextView outsideDetailText;
    private TextView presentDetailText;
    private View cartShadow;
    private ImageView remarkIcon;

    /**
     * Returns the intent instead of starting it, so the caller chooses how to launch it; the
     * result extras are filled in finish.
     */
    public static Intent createIntent(Context context, MiniPhotoFollowOrder order, ArrayList<MiniPhotoImage> showPhotoList, ArrayList<MiniPhotoImage> selectPhotoList, int position, int freeCount, int unitPrice, int presentCondition, int presentValue) {
        Intent intent = new Intent(context, SelectFineFixDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("showPhotoList", showPhotoList);
        intent.putExtra("selectPhotoList", selectPhotoList);
        intent.putExtra("position", position);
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
        EventTracker.onEvent(this, "选择精修（大图模式）-切换照片数", "订单ID", "" + order.getId(), "切换照片数", "" + switchCount);
    }

    /**
     * The result is set before super.finish so the caller receives the current selection and the
     * page index the user ended on.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("selectPhotoList", selectPhotoList);
        intent.putExtra("position", pager.getCurrentItem());
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (cartExpanded) {
            slideLayout.collapse(true);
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
                // Built once and reused, so the prices it shows are the values fixed when the
                // intent was read.
                if (freeDialog == null) {
                    freeDialog = new FineFixDetailFreeDialog(this, unitPrice, presentCondition, presentValue);
                }
                freeDialog.show();

                EventTracker.onEvent(this, "选择精修（大图模式）-这张精修免费送哦", "订单ID", "" + order.getId());
                break;
            case R.id.select_fine_fix_detail_cart:
                slideLayout.expand(true);

                EventTracker.onEvent(this, "选择精修（大图模式）-精修量", "订单ID", "" + order.getId());
                break;
            case R.id.select_fine_fix_detail_select:
                // The same button toggles: membership of the current page's photo decides between
                // selecting and the confirm-then-cancel path.
                MiniPhotoImage image = showPhotoList.get(pager.getCurrentItem());
                if (!selectPhotoList.contains(image)) {
                    selectFineFix(image);
                    EventTracker.onEvent(this, "选择精修（大图模式）-选中精修", "订单ID", "" + order.getId());
                } else {
                    confirmCancelFineFix(image);
                    EventTracker.onEvent(this, "选择精修（大图模式）-取消精修", "订单ID", "" + order.getId());
                }
                break;
            case R.id.select_fine_fix_detail_remark:
                showRemarkDialog();
                EventTracker.onEvent(this, "选择精修（大图模式）-备注", "订单ID", "" + order.getId());
                break;
            case R.id.select_photo_detail_cart_shadow:
            case R.id.select_fine_fix_detail_cart_hide:
                slideLayout.collapse(true);
                break;
        }
    }

    private void initViews() {
        order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");
        showPhotoList = (ArrayList<MiniPhotoImage>) getIntent().getSerializableExtra("showPhotoList");
        selectPhotoList = (ArrayList<MiniPhotoImage>) getIntent().getSerializableExtra("selectPhotoList");
        statusBarHeight = ViewUtils.getStatusBarHeight(this);

        panelHidden = false;

        freeCount = getIntent().getIntExtra("freeCount", 0);
        unitPrice = getIntent().getIntExtra("unitPrice", 0);
        presentCondition = getIntent().getIntExtra("presentCondition", 0);
        presentValue = getIntent().getIntExtra("presentValue", 0);

        cartExpanded = false;

        loadingDialog = new LoadingDialog(this);

        pager = (ViewPager) $(R.id.select_fine_fix_detail_pager);
        actionLayout = $(R.id.select_fine_fix_detail_action_layout);
        backButton = (ImageView) $(R.id.select_fine_fix_detail_back);
        selectButton = $(R.id.select_fine_fix_detail_select);
        countText = (TextView) $(R.id.select_fine_fix_detail_count);
        freeText = (TextView) $(R.id.select_fine_fix_detail_free);
        slideLayout = (SlideableLayout) $(R.id.select_fine_fix_detail_slide);
        cartPriceText = (TextView) $(R.id.select_fine_fix_detail_cart_price);
        outsideDescriptionText = (TextView) $(R.id.select_photo_cart_outside_description);
        presentDescriptionText = (TextView) $(R.id.select_photo_cart_present_description);
        insideDetailText = (TextView) $(R.id.select_photo_cart_inside_detail);
        outsideDetailText = (TextView) $(R.id.select_photo_cart_outside_detail);
        presentDetailText = (TextView) $(R.id.select_photo_cart_present_detail);
        cartShadow = $(R.id.select_photo_detail_cart_shadow);
        remarkIcon = (ImageView) $(R.id.select_fine_fix_detail_remark_icon);

        // The ratio appears to be 1 when fully collapsed; any smaller value counts as expanded,
        // and the shadow fades in as 1 - ratio, so a ratio of 0.25 gives alpha 0.75.
        slideLayout.setOnSlideListener(new SlideableLayout.SlideListener() {
            @Override
            public void onSlide( float ratio) {
                cartExpanded = !(ratio == 1);
                cartShadow.setVisibility(!cartExpanded ? View.GONE : View.VISIBLE);
                cartShadow.setAlpha(1 - ratio);
            }
        });

        // The listener is registered first so any slide callback from this instant collapse keeps
        // cartExpanded and the shadow in sync.
        slideLayout.collapse(false);

        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new PageChangeListener());
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);

        // Content is laid out behind the status bar, so the back button is pushed down by the
        // status bar height to stay clear of it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        backButton.setTranslationY(statusBarHeight);
        actionLayout.setTranslationY(0);

        // Order matters: refreshSelectState reads the hasFreeLeft value this call computes.
        refreshPriceInfo();
        refreshSelectState();
    }

    private void refreshPriceInfo() {
        int totalCount = selectPhotoList.size();
        // Example with freeCount 10, presentCondition 5, presentValue 1 and 15 selected: inCount
        // 10 and outCount 5.
        int inCount = Math.min(totalCount, freeCount);
        int outCount = Math.max(0, totalCount - inCount);

        // 套餐外每选满 presentCondition 张，赠送 presentValue 张
        int presentCount = presentValue == 0 ? 0: (outCount + presentValue) / (presentCondition + presentValue);
        // Gifts already used: with outCount 5 it is min(5 - 5, 1) = 0, and with outCount 7 it is
        // min(2, 1) = 1.
        int leftPresentCount = Math.min(outCount - presentCondition * presentCount, presentValue * presentCount);
        // Gifts used are not charged: outCount 7 pays for 6, and with gifts disabled every
        // out-of-package photo is paid.
        int outPayCount = outCount - (presentValue == 0 ? 0 : leftPresentCount);

        countText.setText("" + totalCount);
        cartPriceText.setText(String.format("￥%d/张 × %d = ￥%d", unitPrice, outPayCount ,unitPrice * outPayCount));
        insideDetailText.setText(String.format("%d/%d", inCount, freeCount));
        outsideDescriptionText.setText(String.format("￥%d/张", unitPrice));
        outsideDetailText.setText(String.format("%d张", outPayCount));
        presentDescriptionText.setText(String.format("套餐外精修每选满%d张，再送%d张", presentCondition, presentValue));
        presentDetailText.setText(String.format("%d/%d张", leftPresentCount, presentCount * presentValue));
        // With outCount 5 it is 0 < 1, so one earned gift is unused and the next selection would
        // be free; with outCount 7 it is 1 < 1, false.
        hasFreeLeft = leftPresentCount < presentCount * presentValue;
    }

    private void refreshSelectState() {
        MiniPhotoImage image = showPhotoList.get(pager.getCurrentItem());

        boolean selected = selectPhotoList.contains(image);
        if (selected) {
            ViewUtils.select(selectButton);
        } else {
            ViewUtils.deselect(selectButton);
        }

        // The free hint appears only on an unselected photo while an earned gift is still unused.
        freeText.setVisibility(selected || !hasFreeLeft ? View.GONE : View.VISIBLE);
        remarkIcon.setImageResource(StringUtils.isEmpty(image.getRemark()) ? R.drawable.select_remark_empty : R.drawable.select_remark);
    }

    private void selectFineFix(final MiniPhotoImage image) {
        loadingDialog.show();
        // The boolean is written into the path with %s, so the same endpoint selects or unselects;
        // the local list is changed only in onSuccess, so a failed request leaves the selection as
        // it was.
        ApiClient.post(String.format("/photoImage/%d/chosen/%s", image.getId(), true), (RequestParams) null, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer result) {
                loadingDialog.dismiss();

                selectPhotoList.add(image);
                refreshPriceInfo();
                refreshSelectState();
                ToastUtil.show(SelectFineFixDetailActivity.this, "已选为精修");
            }

            @Override
            public void onFinish() {
                // Dismissing here as well covers outcomes that never reach onSuccess.
                loadingDialog.dismiss();
            }
        });
    }

    private void confirmCancelFineFix(final MiniPhotoImage image) {
        loadingDialog.show();
        RequestParams requestParams = new RequestParams();
        requestParams.put("photoImageId", image.getId());
        // Asks the server which products use this photo before unselecting it; with none,
        // cancelFineFix runs at once, otherwise only when the user confirms in the dialog.
        ApiClient.get("/photoWeddingItemProduct/listByImageId", requestParams, new ListCallback<MiniPhotoWeddingItemProduct>(MiniPhotoWeddingItemProduct.class) {
            @Override
            public void onSuccess(List<MiniPhotoWeddingItemProduct> products) {
                // Dismissed before cancelFineFix, which shows the same loading dialog again for
                // its own request.
                loadingDialog.dismiss();

                if (products == null || products.isEmpty()) {
                    cancelFineFix(image);
                } else {
                    ProductListDialog dialog = new ProductListDialog(SelectFineFixDetailActivity.this, order, products, new Runnable() {
                        @Override
                        public void run() {
                            cancelFineFix(image);
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void cancelFineFix(final MiniPhotoImage image) {
        loadingDialog.show();
        ApiClient.post(String.format("/photoImage/%d/chosen/%s", image.getId(), false), (RequestParams) null, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer result) {
                loadingDialog.dismiss();

                // Removal depends on MiniPhotoImage equality, like the contains check that chose
                // this path.
                selectPhotoList.remove(image);
                refreshPriceInfo();
                refreshSelectState();
                ToastUtil.show(SelectFineFixDetailActivity.this, "已取消精修");
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }

    private void showRemarkDialog() {
        final MiniPhotoImage image = showPhotoList.get(pager.getCurrentItem());

        RemarkDialog remarkDialog = new RemarkDialog(this, order, image, new RemarkDialog.RemarkCallback() {
            @Override
            public void onSaved(String remark) {
                // The same image object is posted on the default EventBus for other subscribers;
                // refreshSelectState then redraws the remark icon from image.getRemark().
                EventBus.getDefault().post(new PhotoRemarkEvent(image));
                refreshSelectState();
                ToastUtil.show(SelectFineFixDetailActivity.this, "修改备注成功");
            }
        });

        remarkDialog.show();
    }

    private void showControls() {
        if (showAnimator == null) {
            // Built once on first use and reused by every later show.
            showAnimator = new AnimatorSet();
            showAnimator.playTogether(
                    ObjectAnimator.ofFloat(backButton, "translationY", statusBarHeight),
                    ObjectAnimator.ofFloat(freeText, "translationY", 0),
                    ObjectAnimator.ofFloat(actionLayout, "translationY", 0)
            );
            showAnimator.setDuration(500);
            // The delay keeps the controls hidden briefly after a tap before they slide back in.
            showAnimator.setStartDelay(300);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // 展示的时候需要一直显示
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            });
        }

        // panelHidden is cleared before the hide animation is cancelled; cancelling an AnimatorSet
        // also runs onAnimationEnd, and the hide listener checks this flag to avoid switching to
        // immersive mode.
        panelHidden = false;
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        showAnimator.start();
    }

    private void hideControls() {
        if (hideAnimator == null) {
            // The target offsets are measured from the views' sizes at the first hide and then
            // reused, so later size changes are not reflected.
            hideAnimator = new AnimatorSet();
            hideAnimator.playTogether(
                    ObjectAnimator.ofFloat(backButton, "translationY", -(backButton.getHeight() + statusBarHeight)),
                    ObjectAnimator.ofFloat(freeText, "translationY", ((ViewGroup)freeText.getParent()).getHeight() - freeText.getTop()),
                    ObjectAnimator.ofFloat(actionLayout, "translationY", actionLayout.getHeight())
            );
            hideAnimator.setDuration(500);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // 隐藏时全屏; not when a show cancelled the slide.
                    if (panelHidden) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
                    }
                }
            });
        }

        if (showAnimator != null) {
            // The show listener only acts on start, so cancelling it here has no side effects on
            // the window flags.
            showAnimator.cancel();
        }
        hideAnimator.start();
        // Set after start so the hide animation's end callback, which runs later, sees true and
        // enters immersive full screen.
        panelHidden = true;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Refreshes the select button, free hint and remark icon for the newly shown photo.
            refreshSelectState();
            switchCount++;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Read in onDestroy, which reports how many page switches happened.
     */
    private int switchCount;

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return showPhotoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the data set is reported
            // as changed, instead of keeping the old views.
            return POSITION_NONE;
        }

        /**
         * Each page is a zoomable photo view filling the container; a tap toggles the controls,
         * and zooming past 1x hides them if they are showing.
         */
        public View createPageView(ViewGroup container, int position) {
            SelectPhotoDraweeView photoDraweeView = new SelectPhotoDraweeView(container.getContext());
            photoDraweeView.loadImage(showPhotoList.get(position).getImageUrl());
            photoDraweeView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (panelHidden) {
                        showControls();
                    } else {
                        hideControls();
                    }
                }
            });
            photoDraweeView.setOnScaleChangeListener(new ScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    // Zoom only hides the controls; zooming back out never shows them, which only
                    // a tap does.
                    if (!panelHidden && scaleFactor > 1f) {
                        hideControls();
                    }
                }
            });
            container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoDraweeView;
        }
    }
}
