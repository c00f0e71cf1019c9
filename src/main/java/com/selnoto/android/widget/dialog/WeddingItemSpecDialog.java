/*
 * Shows a full-screen dialog where the user picks a pattern, a size and a quantity for a wedding
 * item, and the price and the chosen spec text update as chips are tapped. Callers configure it
 * with the chained setters (setData, setAnchorRect, setCallback, setSpecListener) before it is
 * shown, because onCreate builds the chips from the item and later steps read the other fields.
 * The select button posts the choice, rewrites each returned package's price from the matching
 * product and hands the packages to SpecCallback. Then the button shrinks into a circle and flies
 * to the anchor rect, after which the dialog dismisses and onFinished fires. Every dismissal
 * reports the current pattern and size to SpecSelectListener.
 */
package com.selnoto.android.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.ShoppingBar;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPattern;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemProduct;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemSize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class WeddingItemSpecDialog extends ActivityDialog implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private LinearLayout mainLayout;
    private NetworkDraweeView patternImage;
    private TextView priceView;
    private TextView selectedSpecView;
    private FlowLayout patternContainer;
    private FlowLayout sizeContainer;
    /**
     * Target of the flying button, in screen coordinates with the status bar height already
     * removed from the vertical axis.
     */
    private Rect anchorRect;
    /**
     * Compared by reference against the item's own pattern list when chips are checked, so a
     * preselected pattern must be the same instance held by the item.
     */
    private MiniPhotoWeddingItemPattern selectedPattern;
    private MiniPhotoWeddingItemSize selectedSize;

    private TextView selectButton;

    /**
     * Copy of the select button that the animation shrinks and moves, so the real button can be
     * hidden instead of being resized.
     */
    private TextView fakeSelectButton;
    /**
     * Translated as a whole during the flight, and its centre is lined up with the centre of
     * anchorRect.
     */
    private FrameLayout fakeWrapper;

    private TextView minusButton;
    private TextView plusButton;
    private TextView countView;

    private SpecCallback callback;

    private Activity activity;

    public interface SpecCallback {
        void onPackagesLoaded(List<MiniPhotoWeddingItemPackage> packages);

        void onFinished();
    }


    private SpecSelectListener specListener;
    /**
     * Created lazily on the first animation and reused afterwards; its shape is replaced on each
     * animation frame.
     */
    private ShapeDrawable backgroundDrawable;

    /**
     * Milliseconds for the shrink and fade step.
     */
    private final long shortDuration = 350;
    /**
     * Milliseconds for the whole flight, split 2/5 for the rise and 3/5 for the fall, which is 200
     * and 300 ms.
     */
    private final long longDuration = 500;

    public interface SpecSelectListener {
        void onSpecSelected(MiniPhotoWeddingItemPattern pattern, MiniPhotoWeddingItemSize size);
    }

    private int barMode;

    private MiniPhotoWeddingItem item;
    private List<MiniPhotoWeddingItemProduct> products;
    private int packageId;

    public WeddingItemSpecDialog(Context context, int theme) {
        super(context, theme);
    }

    public WeddingItemSpecDialog(Context context) {
        this(context, R.style.NormalFullDialog);
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_select_wedding_item_spec);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_background);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        patternImage = (NetworkDraweeView) findViewById(R.id.iv_pattern);
        selectButton = (TextView) findViewById(R.id.tv_select);
        fakeSelectButton = (TextView) findViewById(R.id.tv_fake_select);
        fakeWrapper = (FrameLayout) findViewById(R.id.fl_fake_wrapper);

        patternContainer = (FlowLayout) findViewById(R.id.fl_patterns);
        sizeContainer = (FlowLayout) findViewById(R.id.fl_size);

        minusButton = (TextView) findViewById(R.id.tv_minus);
        plusButton = (TextView) findViewById(R.id.tv_plus);
        countView = (TextView) findViewById(R.id.tv_count);

        priceView = (TextView) findViewById(R.id.edt_price);
        selectedSpecView = (TextView) findViewById(R.id.tv_selected_spec);

        // The header starts with the item's overall price, a single value when min equals max and
        // otherwise a range such as ￥150~300.
        if (item.getMinPrice() == item.getMaxPrice()) {
            priceView.setText(String.format("￥%1$d", item.getMinPrice()));
        } else {
            priceView.setText(String.format("￥%1$d~%2$d", item.getMinPrice(), item.getMaxPrice()));
        }

        // Chips are added in list order, and refreshPatternState relies on this to map child index
        // i to pattern i.
        for (final MiniPhotoWeddingItemPattern pattern : item.getPhotoWeddingItemPatterns()) {
            // The inflated root is cast straight to CheckedTextView later, so this layout's root
            // must be that view.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_wedding_item_pattern, patternContainer, false);
            final CheckedTextView patternText = (CheckedTextView) itemView.findViewById(R.id.tv_pattern);
            patternText.setText(pattern.getPattern());
            patternText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPattern = pattern;
                    refreshPatternState();
                }
            });
            patternContainer.addView(itemView);
        }
        for (final MiniPhotoWeddingItemSize size : item.getPhotoWeddingItemSizes()) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_wedding_item_size, sizeContainer, false);
            final CheckedTextView sizeText = (CheckedTextView) itemView.findViewById(R.id.tv_size);
            sizeText.setText(size.getSize());
            sizeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedSize = size;
                    refreshSizeState();
                }
            });
            sizeContainer.addView(itemView);
        }
        // With exactly one pattern it is selected automatically, and the size is auto-selected too
        // only when there is also exactly one. Otherwise the cover image fills the picture until a
        // pattern is picked.
        if (item.getPhotoWeddingItemPatterns().size() == 1) {
            selectedPattern = item.getPhotoWeddingItemPatterns().get(0);
            refreshPatternState();
            if (item.getPhotoWeddingItemSizes().size() == 1) {
                selectedSize = item.getPhotoWeddingItemSizes().get(0);
                refreshSizeState();
            }
        } else if (item.getPhotoWeddingItemSizes().size() == 1) {
            patternImage.setImageUrl(item.getCoverImages().get(0).getUrl());
            selectedSize = item.getPhotoWeddingItemSizes().get(0);
            refreshSizeState();
        } else {
            patternImage.setImageUrl(item.getCoverImages().get(0).getUrl());
        }
        // Applies a selection passed in through setData, or made above, to the image, price, spec
        // text and chips. Refreshing the pattern first lets the size refresh find a product for
        // the pair.
        if (selectedPattern != null) {
            if (selectedSize != null) {
                refreshPatternState();
                refreshSizeState();
            } else {
                refreshPatternState();
            }
        } else {
            if (selectedSize != null) {
                refreshSizeState();
            }
        }

        selectButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        findViewById(R.id.iv_close).setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        // These listeners make the panel and image clickable, so taps inside them are consumed and
        // do not reach rootLayout, whose click dismisses the dialog.
        mainLayout.setOnClickListener(this);
        patternImage.setOnClickListener(this);
        // Fires on every dismissal, by the close button, the background or the end of the flight,
        // and passes the current selection, possibly with nulls. specListener must be set before
        // dismissal.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                specListener.onSpecSelected(selectedPattern,selectedSize);
            }
        });
    }

    /**
     * Needs selectedPattern to be non-null. With a size also chosen it shows the exact product
     * price, and if no product matches the pair, the previous price and spec text stay unchanged.
     */
    private void refreshPatternState() {
        patternImage.setImageUrl(selectedPattern.getImageFileName());
        if (selectedSize != null) {
            for (MiniPhotoWeddingItemProduct product : products) {
                if (product.getSizeId() == selectedSize.getId() && product
                        .getPatternId() == selectedPattern.getId()) {
                    priceView
                                                              .setText("￥" + product.getPrice());
                    selectedSpecView.setText(selectedPattern.getPattern() + " " + selectedSize
                            .getSize());
                    break;
                }
            }
        } else {
            // No size yet: a prompt to choose a size replaces the spec text, and the price becomes
            // the range over every product of this pattern.
            selectedSpecView.setText("请选择婚件的尺寸");

            int minPrice = 0, maxPrice = 0;
            for (MiniPhotoWeddingItemProduct product : products) {
                if (product.getPatternId() == selectedPattern.getId()) {
                    int price = product.getPrice();
                    // The first matching price seeds both bounds. For example, prices 200, 150 and
                    // 300 give 200/200, then min 150, then max 300, shown as ￥150~300.
                    if (minPrice == 0 && maxPrice == 0) {
                        minPrice = price;
                        maxPrice = price;
                        continue;
                    }
                    if (price < minPrice) {
                        minPrice = price;
                    } else if (price > maxPrice) {
                        maxPrice = price;
                    }

                }
            }
            if (minPrice == maxPrice) {
                priceView.setText("￥" + minPrice);
            } else {
                priceView.setText(String.format("￥%1$d~%2$d", minPrice, maxPrice));
            }
        }
        // Checks only the chip whose pattern is the selected instance and unchecks the rest, using
        // reference equality.
        for (int i = 0; i < item.getPhotoWeddingItemPatterns().size(); i++) {
            CheckedTextView child = (CheckedTextView) patternContainer.getChildAt(i);
            if (selectedPattern == item.getPhotoWeddingItemPatterns().get(i)) {
                child.setChecked(true);
            } else {
                child.setChecked(false);
            }
        }
    }

    /**
     * Mirror of refreshPatternState for sizes. It needs selectedSize to be non-null and, when no
     * pattern is chosen yet, shows the price range over all products of this size.
     */
    private void refreshSizeState() {
        if (selectedPattern != null) {
            for (MiniPhotoWeddingItemProduct product : products) {
                if (product.getSizeId() == selectedSize.getId() && product
                        .getPatternId() == selectedPattern.getId()) {
                    priceView
                                                              .setText("￥" + product.getPrice());
                    selectedSpecView.setText(selectedPattern.getPattern() + " " + selectedSize
                            .getSize());
                    break;
                }
            }
        } else {
            // Prompt to choose a pattern, shown while only the size is known.
            selectedSpecView.setText("请选择婚件的款式");

            int minPrice = 0, maxPrice = 0;
            for (MiniPhotoWeddingItemProduct product : products) {
                if (product.getSizeId() == selectedSize.getId()) {
                    int price = product.getPrice();
                    if (minPrice == 0 && maxPrice == 0) {
                        minPrice = price;
                        maxPrice = price;
                        continue;
                    }
                    if (price < minPrice) {
                        minPrice = price;
                    } else if (price > maxPrice) {
                        maxPrice = price;
                    }

                }
            }
            if (minPrice == maxPrice) {
                priceView.setText("￥" + minPrice);
            } else {
                priceView.setText(String.format("￥%1$d~%2$d", minPrice, maxPrice));
            }
        }
        for (int i = 0; i < item.getPhotoWeddingItemSizes().size(); i++) {
            CheckedTextView child = (CheckedTextView) sizeContainer.getChildAt(i);
            if (selectedSize == item.getPhotoWeddingItemSizes().get(i)) {
                child.setChecked(true);
            } else {
                child.setChecked(false);
            }
        }
    }

    /**
     * Both a pattern and a size are required. Otherwise a toast names the missing one and nothing
     * is sent.
     */
    private void submitOrder() {
        if (selectedPattern == null) {
            CustomToast.show(getContext(), "请先选择款式");
            return;
        }
        if (selectedSize == null) {
            CustomToast.show(getContext(), "请先选择尺寸");
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("weddingPackageId", packageId);
        params.put("weddingItemId", item.getId());
        params.put("patternId", selectedPattern.getId());
        params.put("sizeId", selectedSize.getId());
        // The quantity is read back from the counter text, which the plus and minus handlers keep
        // as a plain integer of at least 1.
        params.put("count", Integer.valueOf(countView.getText().toString()));
        HttpClient.getInstance().post(ApiUrls.photoWeddingItemPackageUrl, null, params, new
                ListCallback<MiniPhotoWeddingItemPackage>(MiniPhotoWeddingItemPackage.class) {
                    @Override
                    public void onSuccess(List<MiniPhotoWeddingItemPackage> miniPackages) {
                        // 设置价格
                        int price = 0;
                        // The price of the product matching the chosen pair overwrites each
                        // returned package's price. If no product matches, the price stays 0 and
                        // is written as 0.
                        for (MiniPhotoWeddingItemProduct product : products) {
                            if (product.getSizeId() == selectedSize.getId() && product
                                    .getPatternId() == selectedPattern.getId()) {
                                price = product.getPrice();
                                break;
                            }
                        }
                        for (MiniPhotoWeddingItemPackage p : miniPackages) {
                            if (price != p.getPrice()) {
                                p.setPrice(price);
                            }
                        }

                        // The packages are delivered before the animation starts, and onFinished
                        // comes only after the flight ends.
                        callback.onPackagesLoaded(miniPackages);
                        showFakeSelectAnimation();
                    }
                });
    }

    /**
     * Runs over shortDuration with v going from 1 to 0. For example, with a 100 px high, 500 px
     * wide button and 8 px padding, at v = 0.5 the radius is (50-8)*0.5+8 = 29 and the width is
     * 400*0.5+100 = 300. At v = 0 it is a 100 px circle.
     */
    private void showFakeSelectAnimation() {
        fakeSelectButton.setVisibility(View.VISIBLE);
        final int padding = DensityUtil.dp2px(getContext(), 4);
        final int buttonHeight = selectButton.getHeight();
        final int buttonWidth = selectButton.getWidth();
        // Only the alpha of the dialog background colour is kept, so the overlay can fade from it
        // to fully transparent black.
        final int dialogBgAlpha = Color.alpha(getContext().getResources().getColor(R.color.dialog_bg));
        if (backgroundDrawable == null) {
            backgroundDrawable = new ShapeDrawable();
            backgroundDrawable.setShape(new RoundRectShape(new float[]{
                    padding, padding,
                    padding, padding,
                    padding, padding,
                    padding, padding}, null, null));
            backgroundDrawable.getPaint().setColor(getContext().getResources().getColor(R.color.main_color));
        }
        fakeSelectButton.setBackgroundDrawable(backgroundDrawable);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();

                int radius = (int) ((buttonHeight / 2 - padding) * (1.0f - v)) + padding;
                backgroundDrawable.setShape(new RoundRectShape(new float[]{
                        radius, radius,
                        radius, radius,
                        radius, radius,
                        radius, radius}, null, null));
                fakeSelectButton.getLayoutParams().width = (int) ((buttonWidth - buttonHeight) * v) + buttonHeight;
                fakeSelectButton.requestLayout();
                mainLayout.setAlpha(v);
                patternImage.setAlpha(v);
                rootLayout.setBackgroundColor(Color.argb((int) (dialogBgAlpha * v), 0, 0, 0));
                // The final frame, where v reaches 0, starts the flight. The first frame, at v =
                // 1, hides the real button and makes the copy's text transparent so only its
                // coloured shape remains.
                if (v == 0) {
                    flyToShoppingBar();
                } else if (v == 1) {
                    fakeSelectButton.setTextColor(Color.argb(0, 255, 255, 255));
                    selectButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        valueAnimator.setDuration(shortDuration).start();
    }

    private void flyToShoppingBar() {
        final int[] wrapperLocation = new int[2];
        fakeWrapper.getLocationOnScreen(wrapperLocation);
        // Subtracts the status bar height so the screen position is in the same frame as
        // anchorRect's top. activity is set only by the single-argument constructor.
        wrapperLocation[1] -= ViewUtils.getStatusBarHeight(activity);
        // Horizontal offset between the centres: (wrapperX + wrapperW/2) - (anchorLeft +
        // anchorW/2). For example, a wrapper at x 600, 100 wide, and an anchor at x 100, 60 wide
        // give 520, so translationX ends at -520.
        int xDiff = wrapperLocation[0] - this.anchorRect.left + (fakeWrapper.getWidth() - this.anchorRect.width()) / 2;
        // Vertical distance from the wrapper's top down to the anchor's top, in the same
        // status-bar-adjusted frame.
        int yDiff = anchorRect.top - wrapperLocation[1];

        // 富余量，让其上升一段
        int addition = DensityUtil.dp2px(64);
        // The rise covers 30% of the horizontal travel (-156 in the example above) while lifting
        // 64 dp with deceleration, which gives an arc.
        ObjectAnimator xG = ObjectAnimator.ofFloat(fakeWrapper, "translationX", 0, -(int) (xDiff * 0.3));
        ObjectAnimator yG = ObjectAnimator.ofFloat(fakeWrapper, "translationY", 0, -addition);
        yG.setInterpolator(new DecelerateInterpolator());
        xG.setInterpolator(new LinearInterpolator());
        AnimatorSet riseSet = new AnimatorSet();
        riseSet.playTogether(xG, yG);
        riseSet.setDuration(longDuration * 2 / 5);

        // The fall starts where the rise stopped and finishes the remaining horizontal and
        // vertical travel, accelerating downward.
        final ObjectAnimator xU = ObjectAnimator.ofFloat(fakeWrapper, "translationX", -(int) (xDiff * 0.3), -xDiff);
        ObjectAnimator yU = ObjectAnimator.ofFloat(fakeWrapper, "translationY", -addition, yDiff);

        yU.setInterpolator(new AccelerateInterpolator());
        xU.setInterpolator(new LinearInterpolator());
        final AnimatorSet fallSet = new AnimatorSet();
        fallSet.playTogether(xU, yU);
        fallSet.setDuration(longDuration * 3 / 5);
        fallSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismissing here also fires the dismiss listener, so SpecSelectListener hears the
                // final selection before onFinished.
                dismiss();
                callback.onFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        riseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the fall after the rise ends instead of sequencing both in a single
                // AnimatorSet.
                fallSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        riseSet.start();
    }

    public WeddingItemSpecDialog setAnchorRect(Rect anchorRect) {
        this.anchorRect = anchorRect;
        return this;
    }

    /**
     * Must be called before the dialog is shown, since onCreate reads item and the refresh methods
     * read products. The given pattern and size preselect chips only if they are instances from
     * the item's own lists.
     */
    public WeddingItemSpecDialog setData(int packageId, MiniPhotoWeddingItem item, List<MiniPhotoWeddingItemProduct> products, MiniPhotoWeddingItemPattern selctedPattern, MiniPhotoWeddingItemSize selectedSize) {
        this.barMode = ShoppingBar.weddingItemId;
        this.item = item;
        this.products = products;
        this.packageId = packageId;
        this.selectedPattern = selctedPattern;
        this.selectedSize = selectedSize;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.rl_background:
                dismiss();
                break;
            case R.id.tv_select:
                submitOrder();
                break;
            case R.id.tv_minus:
                // The counter never goes below 1. Reaching 1 greys the minus button to show that
                // it can go no lower.
                int myCount = Integer.valueOf(countView.getText().toString());
                if (myCount > 1) {
                    countView.setText(--myCount + "");
                    if (myCount == 1) {
                        minusButton.setTextColor(getContext().getResources().getColor(R.color.text_black_light_light));
                    }
                }
                break;
            case R.id.tv_plus:
                // No upper bound is applied. Any count above 1 restores the minus button's normal
                // colour.
                myCount = Integer.valueOf(countView.getText().toString()) + 1;
                countView.setText(myCount + "");
                if (myCount > 1) {
                    minusButton.setTextColor(getContext().getResources().getColor(R.color.text_black_joke));
                }
                break;
        }
    }

    public WeddingItemSpecDialog setCallback(SpecCallback callback) {
        this.callback = callback;
        return this;
    }

    public WeddingItemSpecDialog setSpecListener(SpecSelectListener listener) {
        this.specListener = listener;
        return this;
    }
}
