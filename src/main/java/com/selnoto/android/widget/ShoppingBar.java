/*
 * Shows a bottom-anchored cart bar for a wedding package and lets the user expand it into a panel,
 * browse chosen items and edit their quantities. setWeddingIds fetches the package's items, and
 * setData sorts them into two static group lists: custom items, grouped by product and price, and
 * package items, grouped by product. setupPages then shows the groups in a ViewPager with one
 * RecyclerView page per list. Expand and collapse animate the panel height and a dim backdrop, and
 * touches above the cart collapse it. Edit-mode add, minus and delete actions call the server
 * first and change the local groups, count badge and total only after it succeeds.
 */
package com.selnoto.android.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.PageViewAdapter;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The static lists and flags are shared by every instance, so a bar created later can rebuild its
 * pages without fetching again.
 */
public class ShoppingBar extends FrameLayout implements View.OnClickListener {

    /**
     * Groups of Custom-source packages; each group holds packages with the same product id and
     * price, and its first package stands for the whole row. Only these groups feed the chosen
     * page, the count badge and the total price.
     */
    public static List<CartGroup> customGroups;
    /**
     * Groups of Package-source packages, matched on product id alone; shown read-only on the
     * second page and left out of the count and total.
     */
    public static List<CartGroup> packageGroups;

    /**
     * Set by setupPages after a successful load and cleared only by reset; while it is true,
     * setWeddingIds skips fetching and initViews rebuilds pages straight from the static lists.
     */
    public static boolean dataLoaded;
    /**
     * Sent as the query parameter of the list request and in every add-one request; reset sets it
     * to -1.
     */
    public static int weddingPackageId;
    /**
     * Stored next to weddingPackageId by setWeddingIds; reset sets it to -1.
     */
    public static int weddingItemId;

    private RecyclerView chosenRecycler;
    private RecyclerView packageRecycler;

    private TextView emptyView;
    private TextView editButton;
    private TextView totalPriceText;
    private TextView payTips;
    private TextView unitView;
    private TextView totalPriceView;
    private TextView finishButton;
    private TextView chosenCountView;
    private TextView packageTab;
    private TextView chosenTab;

    private View chosenPage;

    private LinearLayout chosenArea;
    private LinearLayout bottomBar;
    private LinearLayout tabs;

    private RelativeLayout header;

    private FrameLayout cartContainer;

    private CartStateListener cartStateListener;
    private ReadyListener readyListener;

    private ViewPager viewPager;

    /**
     * Flipped when an expand or collapse animation starts, not when it ends, so it already holds
     * the new state during the animation.
     */
    private boolean expanded;

    /**
     * Cart position in window coordinates minus the status bar height, captured on the last frame
     * of expand; isTouchInside measures touches against its Y value.
     */
    private int[] cartWindowLocation;
    /**
     * Cart position on screen minus the status bar height, captured once after the first layout;
     * getCartRect builds its rectangle from it.
     */
    private int[] cartScreenLocation;
    /**
     * An extra 15dp, in pixels, that isTouchInside allows below the cart's top edge for touches to
     * the left or right of the cart.
     */
    private int touchSlop;
    private int statusBarHeight;
    /**
     * 75% and 40% of the screen height, used by getRealHeight to clamp the panel size; both stay 0
     * until the posted runnable in initViews has run.
     */
    private int maxHeight, minHeight;

    private ChosenItemAdapter chosenAdapter;

    /**
     * Milliseconds used by expand, collapse and the cart pop animation.
     */
    private final int animDuration = 350;


    /**
     * Layout-inflation constructor; all view setup happens in initViews.
     */
    public ShoppingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShoppingBar(Context context) {
        this(context, null);
    }


    /**
     * Rebuilds both static lists from a fresh server response, discarding earlier groups. A custom
     * package joins the first group whose first package has the same product id and price, or else
     * starts a new group. For example, A(product 7, 100), B(7, 100), C(7, 120) gives [A, B] and
     * [C]. Packages with any other source are dropped.
     */
    private void setData(List<MiniPhotoWeddingItemPackage> packages) {
        if (customGroups == null) {
            customGroups = new ArrayList<>();
        } else {
            customGroups.clear();
        }

        if (packageGroups == null) {
            packageGroups = new ArrayList<>();
        } else {
            packageGroups.clear();
        }


        for (MiniPhotoWeddingItemPackage mpwip : packages) {
            if (mpwip.getSource() == MiniPhotoWeddingItemPackage.Source.Custom) {
                if (customGroups.size() == 0) {
                    customGroups.add(new CartGroup(mpwip));
                } else {
                    // A new group is appended only once the last existing group has failed to
                    // match. The break right after add stops the loop from meeting the group it
                    // just added.
                    for (int i = 0; i < customGroups.size(); i++) {
                        MiniPhotoWeddingItemPackage groupFirst = customGroups.get(i).getPackages().get(0);
                        if (groupFirst.getPhotoWeddingItemProduct().getId() == mpwip.getPhotoWeddingItemProduct().getId()
                                && groupFirst.getPrice() == mpwip.getPrice()) {
                            customGroups.get(i).getPackages().add(mpwip);
                            break;
                        } else if (i == customGroups.size() - 1) {
                            customGroups.add(new CartGroup(mpwip));
                            break;
                        }
                    }
                }

            } else if (mpwip.getSource() == MiniPhotoWeddingItemPackage.Source.Package) {
                if (packageGroups.size() == 0) {
                    packageGroups.add(new CartGroup(mpwip));
                } else {
                    for (int i = 0; i < packageGroups.size(); i++) {
                        MiniPhotoWeddingItemPackage groupFirst = packageGroups.get(i).getPackages().get(0);
                        // Package-source items ignore price, so the same product at different
                        // prices shares one group.
                        if (groupFirst.getPhotoWeddingItemProduct().getId() == mpwip.getPhotoWeddingItemProduct().getId()) {
                            packageGroups.get(i).getPackages().add(mpwip);
                            break;
                        } else if (i == packageGroups.size() - 1) {
                            packageGroups.add(new CartGroup(mpwip));
                            break;
                        }
                    }
                }
            }
        }
        // Builds the pages from the lists that were just filled, which in turn marks the data as
        // loaded and notifies readyListener.
        setupPages();
    }

    /**
     * Sets up the pager from the static lists: one chosen page with the tabs hidden when there are
     * no package groups, or else both pages with tabs kept in step with swipes. It ends by
     * refreshing the count and total, setting dataLoaded and calling onReady.
     */
    private void setupPages() {
        // updateCount below recomputes these two visibilities from the package count, so this
        // early setting only matters until that call.
        if (customGroups.size() == 0) {
            emptyView.setVisibility(VISIBLE);
            editButton.setVisibility(GONE);
        }
        if (packageGroups.size() == 0) {
            tabs.setVisibility(GONE);
            // Double-brace initialisation builds the page list inline; the titles array runs
            // parallel to the pages.
            viewPager.setAdapter(new PageViewAdapter(getContext(), new ArrayList<View>() {{
                add(chosenPage);
            }}, new String[]{"自选婚件"}));
        } else {
            // The chosen tab starts selected to match page 0, so its click guard returns early
            // when the first onPageSelected(0) arrives.
            ViewUtils.selectRecursively(chosenTab);
            chosenTab.setOnClickListener(this);
            packageTab.setOnClickListener(this);

            viewPager.setAdapter(new PageViewAdapter(getContext(), new ArrayList<View>() {{
                add(chosenPage);
                add(packageRecycler);
            }}, new String[]{"自选婚件", "套餐婚件"}));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Position 0 is the chosen page and position 1 is the package page; only the
                    // chosen page has an edit button.
                    if (position == 0) {
                        // performClick sends the swipe through onClick so the tab highlight
                        // follows the page. When the page change came from a tab click, that tab
                        // is already selected and onClick returns before calling setCurrentItem
                        // again.
                        chosenTab.performClick();
                        editButton.setVisibility(VISIBLE);
                    } else {
                        packageTab.performClick();
                        editButton.setVisibility(GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // These calls fix the badge, empty text and edit button from the custom package count,
        // overriding the visibility set at the top.
        updateCount();
        updateTotalPrice();

        dataLoaded = true;
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    /**
     * Builds the whole widget once per instance. It starts INVISIBLE with a transparent
     * background, so the caller must make it visible. It inflates the bar at the bottom of a
     * full-size frame, whose free space becomes the dim backdrop, and posts a measurement step. It
     * then builds both pages and wires all clicks to onClick. When an earlier instance has already
     * loaded data, the pages are rebuilt at once.
     */
    private void initViews() {
        setVisibility(INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);

        // Both lists are created or nulled together, by this block and by reset, so checking one
        // covers both.
        if (customGroups == null) {
            customGroups = new ArrayList<>();
            packageGroups = new ArrayList<>();
        }

        // The layout is inflated with attachToRoot false and added with bottom gravity, so the bar
        // stays pinned to the bottom while the frame fills the parent.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.bottom_bar_choose_wedding_item, this, false);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        cartContainer = (FrameLayout) content.findViewById(R.id.fl_shopping_cart);
        chosenArea = (LinearLayout) content.findViewById(R.id.ll_chosen_area);
        viewPager = (ViewPager) content.findViewById(R.id.viewpager);
        bottomBar = (LinearLayout) content.findViewById(R.id.ll_bottom_bar);

        header = (RelativeLayout) content.findViewById(R.id.rl_header);
        totalPriceText = (TextView) content.findViewById(R.id.tv_total_price_text);
        payTips = (TextView) content.findViewById(R.id.tv_pay_tips);
        unitView = (TextView) content.findViewById(R.id.tv_unit);
        editButton = (TextView) content.findViewById(R.id.tv_edit);
        totalPriceView = (TextView) content.findViewById(R.id.tv_total_price);
        finishButton = (TextView) content.findViewById(R.id.tv_finish);

        // This second lookup keeps the edit button found under chosenArea.
        editButton = (TextView) chosenArea.findViewById(R.id.tv_edit);
        chosenCountView = (TextView) content.findViewById(R.id.tv_chosen_count);
        tabs = (LinearLayout) content.findViewById(R.id.ll_tabs);
        chosenTab = (TextView) content.findViewById(R.id.tv_chosen);
        packageTab = (TextView) content.findViewById(R.id.tv_package);

        totalPriceView.setText("0");

        cartWindowLocation = new int[2];
        cartScreenLocation = new int[2];

        // Posted so it runs after the first layout, when on-screen positions are real. The context
        // must be an Activity because of the casts.
        cartContainer.post(new Runnable() {
            @Override
            public void run() {
                maxHeight = (int) (DensityUtil.getScreenHeight((Activity) getContext()) * 0.75);
                minHeight = (int) (DensityUtil.getScreenHeight((Activity) getContext()) * 0.4);
                cartContainer.getLocationOnScreen(cartScreenLocation);
                statusBarHeight = ViewUtils.getStatusBarHeight((Activity) getContext());

                // Makes the Y coordinate relative to the area below the status bar; for example, a
                // cart at screen y 1800 with a 72px status bar is stored as 1728.
                cartScreenLocation[1] = cartScreenLocation[1] - statusBarHeight;
            }
        });
        touchSlop = DensityUtil.dp2px(getContext(), 15f);


        // Inflated without a parent, because the pager adapter attaches it later.
        chosenPage = LayoutInflater.from(getContext()).inflate(R.layout.page_cart_chosen_item, null);
        chosenRecycler = (RecyclerView) chosenPage.findViewById(R.id.rv_chosen_item);
        emptyView = (TextView) chosenPage.findViewById(R.id.tv_empty);
        chosenRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        chosenRecycler.addItemDecoration(new RowDividerDecoration(getContext()));
        // Rows start in view mode; the edit button switches modes through onClick.
        chosenAdapter = new ChosenItemAdapter(ChosenItemAdapter.MODE_VIEW);
        chosenRecycler.setAdapter(chosenAdapter);

        // The package page is built in code with 15dp side padding, not inflated from a layout.
        packageRecycler = new RecyclerView(getContext());
        packageRecycler.setPadding(DensityUtil.dp2px(15f), 0, DensityUtil.dp2px(15f), 0);
        packageRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        packageRecycler.addItemDecoration(new RowDividerDecoration(getContext()));
        packageRecycler.setAdapter(new PackageAdapter());

        // Every listener is this view, so onClick dispatches them all by view id.
        cartContainer.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        header.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        // On a fresh start the lists are empty, so the badge is hidden and the empty text is shown
        // until data arrives.
        updateCount();
        updateTotalPrice();
        if (dataLoaded) {
            setupPages();
        }
    }

    /**
     * Stores the ids and starts a fetch only while dataLoaded is false; after a successful load,
     * later calls are ignored until reset clears the flag.
     */
    public void setWeddingIds(int weddingPackageId, int weddingItemId) {
        if (!dataLoaded) {
            ShoppingBar.weddingPackageId = weddingPackageId;
            ShoppingBar.weddingItemId = weddingItemId;
            getPackageWeddingItems();
        }
    }

    /**
     * Fetches every package for the current weddingPackageId. On failure only onLoadFailed fires
     * and the lists stay as they were. On success setData rebuilds the groups and pages and ends
     * with onReady.
     */
    private void getPackageWeddingItems() {
        HashMap<String, String> params = new HashMap<>();
        params.put("weddingPackageId", String.valueOf(weddingPackageId));
        HttpClient.getInstance().get(ApiUrls.photoWeddingItemPackageListUrl, params, new ListCallback<MiniPhotoWeddingItemPackage>(MiniPhotoWeddingItemPackage.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                if (readyListener != null) {
                    readyListener.onLoadFailed();
                }
            }

            @Override
            public void onSuccess(List<MiniPhotoWeddingItemPackage> fetchedPackages) {
                setData(fetchedPackages);
            }
        });
    }

    /**
     * Returns the shared state to its start so the next bar fetches again. The lists are cleared
     * before being nulled, so they must be non-null when this runs.
     */
    public static void reset() {
        customGroups.clear();
        packageGroups.clear();
        customGroups = null;
        packageGroups = null;
        weddingPackageId = -1;
        weddingItemId = -1;
        dataLoaded = false;
    }

    /**
     * Dispatches by view id. The cart icon toggles the panel, the bottom bar only collapses it,
     * each tab selects itself and switches the page, and the edit button toggles the adapter mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_shopping_cart:
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
                break;

            case R.id.ll_bottom_bar:
                if (expanded) {
                    collapse();
                }
                break;

            case R.id.tv_chosen:
                // This guard stops the loop between setCurrentItem, onPageSelected and
                // performClick.
                if (chosenTab.isSelected()) {
                    return;
                }

                ViewUtils.selectRecursively(chosenTab);
                ViewUtils.deselectRecursively(packageTab);

                // Changing the page fires onPageSelected, which clicks this tab again; the guard
                // above then returns.
                viewPager.setCurrentItem(0);
                break;

            case R.id.tv_package:
                if (packageTab.isSelected()) {
                    return;
                }

                ViewUtils.selectRecursively(packageTab);
                ViewUtils.deselectRecursively(chosenTab);

                viewPager.setCurrentItem(1);
                break;

            case R.id.tv_edit:
                // The adapter mode, not the button text, decides which way the toggle goes.
                if (chosenAdapter.getMode() == ChosenItemAdapter.MODE_VIEW) {
                    enterEditMode();
                } else {
                    exitEditMode();
                }
                break;
        }
    }

    /**
     * setMode rebinds every row with the minus, add and delete controls; the button label swaps so
     * it offers the way back.
     */
    private void enterEditMode() {
        chosenAdapter.setMode(ChosenItemAdapter.MODE_EDIT);
        editButton.setText("完成");
        chosenRecycler.scrollBy(0, 1);
    }

    /**
     * Rebinding in view mode hides the edit controls again and shows the plain count.
     */
    private void exitEditMode() {
        chosenAdapter.setMode(ChosenItemAdapter.MODE_VIEW);
        editButton.setText("编辑");
        chosenRecycler.scrollBy(0, 1);
    }

    /**
     * Opens the panel. The target height is getRealHeight minus 55dp. Over 350 ms the chosen area
     * grows from 0 to the target while the backdrop darkens to 40% black (alpha 102). For example,
     * with 3 custom groups at density 3 on a 1920px screen, 345+855+6 = 1206px lies within
     * 768..1440, so the target is 1206-165 = 1041px.
     */
    public void expand() {
        final int targetHeight = getRealHeight() - DensityUtil.dp2px(55f);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setBackgroundColor(Color.argb((int) (255 * value * 0.4), 0, 0, 0));
                chosenArea.getLayoutParams().height = (int) (targetHeight * value);
                chosenArea.requestLayout();

                // Only the final frame reaches exactly 1, so the cart's position is read once it
                // has settled at its expanded place.
                if (value == 1) {
                    cartContainer.getLocationInWindow(cartWindowLocation);
                    cartWindowLocation[1] = cartWindowLocation[1] - statusBarHeight;
                }
            }
        });
        animator.setDuration(animDuration).setInterpolator(new DecelerateInterpolator());
        animator.start();
        // The state and listener change right away, before the animation finishes.
        expanded = true;
        if (cartStateListener != null) {
            cartStateListener.onStateChanged(expanded);
        }

        ((RelativeLayout.LayoutParams) unitView.getLayoutParams()).leftMargin = 0;
        ((RelativeLayout.LayoutParams) payTips.getLayoutParams()).leftMargin = 0;
        // In the expanded layout the total-price label shows and the unit and pay tips lose their
        // left margins; requestLayout applies the new margins.
        totalPriceText.setVisibility(VISIBLE);
        unitView.requestLayout();
    }

    /**
     * Closes the panel. It leaves edit mode first so rows go back to view mode, then shrinks the
     * chosen area to 0 while the backdrop fades out.
     */
    public void collapse() {
        if (chosenAdapter.getMode() == ChosenItemAdapter.MODE_EDIT) {
            exitEditMode();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        // Starts from the height actually laid out, which may differ from any target expand used.
        final int originalHeight = chosenArea.getHeight();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setBackgroundColor(Color.argb((int) (255 * value * 0.4), 0, 0, 0));
                chosenArea.getLayoutParams().height = (int) (originalHeight * value);
                chosenArea.requestLayout();
            }
        });
        animator.setDuration(animDuration).setInterpolator(new DecelerateInterpolator());
        animator.start();
        // As in expand, the flag and listener change when the animation starts.
        expanded = false;
        if (cartStateListener != null) {
            cartStateListener.onStateChanged(expanded);
        }

        ((RelativeLayout.LayoutParams) unitView.getLayoutParams()).leftMargin = DensityUtil.dp2px(30f);
        ((RelativeLayout.LayoutParams) payTips.getLayoutParams()).leftMargin = DensityUtil.dp2px(64f);
        // INVISIBLE keeps the label's space; the 30dp and 64dp margins are the collapsed positions
        // of the unit and pay tips.
        totalPriceText.setVisibility(View.INVISIBLE);
        unitView.requestLayout();
    }


    /**
     * When expanded, a down touch that isTouchInside accepts is taken from the children so
     * onTouchEvent can collapse the panel; any other event follows the default path.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return expanded && isTouchInside(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Collapses on a down touch in the area above the cart and consumes it; all other touches get
     * default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (expanded && isTouchInside(event)) {
                collapse();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * curY is the cart's top minus the touch Y, so a value of 0 or more means the touch is at or
     * above the cart. Beside the cart, touchSlop extends this. For example, with top 1500 and slop
     * 45, a touch at y 1530 beside the cart gives -30+45 = 15, so true; the same touch over the
     * cart gives -30, so false.
     */
    private boolean isTouchInside(MotionEvent event) {
        boolean toLeft = event.getX() < cartWindowLocation[0] || event.getX() > cartWindowLocation[0] + cartContainer.getWidth();
        int curY = (int) (cartWindowLocation[1] - event.getY());

        return (curY + (toLeft ? touchSlop : 0)) >= 0;
    }


    /**
     * Reports the flag, which changes at the start of each animation.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Cart bounds in screen coordinates below the status bar, sized by the cart's current width
     * and height; until the posted measurement runs, the origin is 0,0.
     */
    public Rect getCartRect() {
        return new Rect(cartScreenLocation[0], cartScreenLocation[1], cartScreenLocation[0] + cartContainer.getWidth(), cartScreenLocation[1] + cartContainer.getHeight());
    }

    /**
     * Fetch real height of the menu, this also depends on the number of item groups.
     *
     * @return the real height of the menu.
     */
    private int getRealHeight() {
        int realHeight = 0;
        // Uses whichever list has more groups, and the package list when both sizes are equal. The
        // height is 115dp fixed, plus 95dp per row and 1dp per divider, clamped to
        // minHeight..maxHeight. With no groups the sum is 114dp, so minHeight wins.
        if (customGroups.size() > packageGroups.size()) {
            realHeight += DensityUtil.dp2px(115f);
            realHeight += customGroups.size() * DensityUtil.dp2px(95f);
            realHeight += (customGroups.size() - 1) * DensityUtil.dp2px(1f);
            if (realHeight > maxHeight) {
                realHeight = maxHeight;
            } else if (realHeight < minHeight) {
                realHeight = minHeight;
            }

        } else {
            realHeight += DensityUtil.dp2px(115f);
            realHeight += packageGroups.size() * DensityUtil.dp2px(95f);
            realHeight += (packageGroups.size() - 1) * DensityUtil.dp2px(1f);
            if (realHeight > maxHeight) {
                realHeight = maxHeight;
            } else if (realHeight < minHeight) {
                realHeight = minHeight;
            }
        }
        return realHeight;
    }

    /**
     * Refreshes the badge, pops the cart from half scale to full with an overshoot of tension 3,
     * then refreshes the total.
     */
    public void playCartAnimation() {
        updateCount();

        AnimatorSet as = new AnimatorSet();
        ObjectAnimator oax = ObjectAnimator.ofFloat(cartContainer, "scaleX", 0.5f, 1f);
        ObjectAnimator oay = ObjectAnimator.ofFloat(cartContainer, "scaleY", 0.5f, 1f);
        as.setDuration(animDuration).playTogether(oax, oay);
        as.setInterpolator(new OvershootInterpolator(3));
        as.start();

        updateTotalPrice();
    }

    /**
     * Sums the price of every custom package as an int; package-source groups never count toward
     * the total.
     */
    private void updateTotalPrice() {
        int totalPrice = 0;
        for (CartGroup group : customGroups) {
            for (MiniPhotoWeddingItemPackage mpwip : group.getPackages()) {
                totalPrice += mpwip.getPrice();
            }
        }
        totalPriceView.setText(totalPrice + "");
    }

    /**
     * Counts packages, not groups; for example, groups of 2 and 1 give 3. A zero count hides the
     * badge and edit button and shows the empty text.
     */
    private void updateCount() {
        int chosenCount = 0;
        for (CartGroup group : customGroups) {
            chosenCount += group.getPackages().size();
        }
        chosenCountView.setText(chosenCount + "");
        chosenCountView.setVisibility(chosenCount == 0 ? GONE : VISIBLE);
        emptyView.setVisibility(chosenCount == 0 ? VISIBLE : GONE);
        if (chosenCount == 0) {
            editButton.setVisibility(GONE);
        } else {
            editButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Merges packages into the custom groups with the same product-and-price rule as setData,
     * whatever their source. It only notifies the adapter; the badge and total are refreshed by
     * playCartAnimation or refreshAll.
     */
    public void addPackages(List<MiniPhotoWeddingItemPackage> packages) {
        for (MiniPhotoWeddingItemPackage mpwip : packages) {
            if (customGroups.size() == 0) {
                customGroups.add(new CartGroup(mpwip));
            } else {
                for (int i = 0; i < customGroups.size(); i++) {
                    MiniPhotoWeddingItemPackage groupFirst = customGroups.get(i).getPackages().get(0);
                    if (mpwip.getPhotoWeddingItemProduct().getId() == groupFirst.getPhotoWeddingItemProduct().getId()
                            && groupFirst.getPrice() == mpwip.getPrice()) {
                        customGroups.get(i).getPackages().add(mpwip);
                        break;
                    } else if (i == customGroups.size() - 1) {
                        customGroups.add(new CartGroup(mpwip));
                        break;
                    }
                }
            }
        }
        chosenAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes on the server and, only when the response is true, removes the same ids locally; a
     * false or failed response changes nothing. At least one id is required. Several ids use the
     * batch endpoint with the map as the second request argument; one id uses the single endpoint
     * with the map as the third.
     */
    private void deleteItems(final int... ids) {
        if (ids.length > 1) {
            Map params = new HashMap<>();
            params.put("ids", ids);
            HttpClient.getInstance().request(ApiUrls.photoWeddingItemPackageDeleteByIdsUrl, params, null, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (aBoolean) {
                        removeLocalItems(ids);
                    }
                }
            });
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("id", ids[0]);
            HttpClient.getInstance().request(ApiUrls.photoWeddingItemPackageDeleteUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (aBoolean) {
                        removeLocalItems(ids);
                    }
                }
            });
        }
    }

    /**
     * The group is found through the first id. With one id, that package is removed, and the group
     * goes too if it becomes empty. With several ids, the whole group is dropped, since collectIds
     * supplies ids that all come from one group. The badge and total are recomputed afterwards.
     */
    private void removeLocalItems(final int... ids) {
        int groupIndex = findGroupIndex(ids[0]);
        if (groupIndex == -1) {
            return;
        }

        if (ids.length <= 1) {
            List<MiniPhotoWeddingItemPackage> packages = customGroups.get(groupIndex).getPackages();

            // findGroupIndex already found this id in the group, so the loop always overwrites
            // this default.
            int deleteIndex = 0;
            for (int j = 0; j < packages.size(); j++) {
                if (ids[0] == packages.get(j).getId()) {
                    deleteIndex = j;
                    break;
                }
            }
            packages.remove(deleteIndex);

            if (packages.size() > 0) {
                // updateCount writes into the count and minus views saved by the last add or minus
                // tap, not into a view looked up by index.
                chosenAdapter.updateCount(groupIndex);
            } else {
                customGroups.remove(groupIndex);
                chosenAdapter.notifyItemRemoved(groupIndex);
            }

        } else {
            customGroups.remove(groupIndex);
            chosenAdapter.notifyItemRemoved(groupIndex);
        }
        updateCount();
        updateTotalPrice();
    }

    /**
     * Returns the index of the first group holding a package with this id, or -1 when no group
     * does; this scans every package.
     */
    private int findGroupIndex(int target) {
        int groupIndex = -1;
        for (int i = 0; i < customGroups.size(); i++) {
            List<MiniPhotoWeddingItemPackage> packages = customGroups.get(i).getPackages();
            for (MiniPhotoWeddingItemPackage mpwip : packages) {
                if (mpwip.getId() == target) {
                    groupIndex = i;
                    break;
                }
            }
            if (groupIndex != -1) {
                return groupIndex;
            }
        }
        return groupIndex;
    }

    /**
     * Saved by a row's minus or add tap just before its request, so the async response can update
     * that row through ChosenItemAdapter.updateCount.
     */
    private TextView minusButton;
    private TextView countView;

    /**
     * Asks the server to add one more of the group's first package, sending its wedding item id,
     * pattern and size with the current weddingPackageId. The returned packages are appended to
     * the group, then that row's count views, the badge and the total are refreshed.
     */
    private void addOneItem(final CartGroup group) {
        Map<String, Object> params = new HashMap<>();
        params.put("weddingPackageId", weddingPackageId);
        params.put("weddingItemId", group.getPackages().get(0).getPhotoWeddingItem().getId());
        params.put("patternId", group.getPackages().get(0).getPhotoWeddingItemProduct().getPatternId());
        params.put("sizeId", group.getPackages().get(0).getPhotoWeddingItemProduct().getSizeId());
        params.put("count", 1);

        HttpClient.getInstance().request(ApiUrls.photoWeddingItemPackageUrl, null, params,
                new ListCallback<MiniPhotoWeddingItemPackage>(MiniPhotoWeddingItemPackage.class) {
                    @Override
                    public void onSuccess(List<MiniPhotoWeddingItemPackage> packages) {
                        group.getPackages().addAll(packages);
                        // The group is located by its first package's id, which stays the same
                        // while packages are only appended.
                        int groupIndex = findGroupIndex(group.getPackages().get(0).getId());
                        if (groupIndex == -1) {
                            // The row was deleted while this add was on its way: the added
                            // packages go back into the cart as a group of their own.
                            addPackages(packages);
                        } else {
                            chosenAdapter.updateCount(groupIndex);
                        }
                        // Recomputed from all groups, so both branches above leave the badge and
                        // total correct.
                        updateCount();
                        updateTotalPrice();
                    }
                }
        );
    }

    /**
     * Minus-button handler that removes one package. For non-series items, the first package
     * without photos is deleted directly; if all have photos, the last one is deleted after a
     * dialog. For series items, a package whose series sub-packages all lack photos is deleted
     * directly; if the last package has any photos, a dialog is shown for it.
     */
    private void removeGroup(final CartGroup group) {
        if (group.getPackages().get(0).getPhotoWeddingItem().getType() != MiniPhotoWeddingItem.WeddingItemType.series) {
            for (int i = 0; i < group.getPackages().size(); i++) {
                if (group.getPackages().get(i).getPhotoImages().size() == 0) {
                    deleteItems(group.getPackages().get(i).getId());
                    break;
                } else if (i == group.getPackages().size() - 1) {
                    showDeleteDialog(group.getPackages().get(i).getId());
                }
            }

        } else {
            outer:
            for (int i = 0; i < group.getPackages().size(); i++) {
                List<MiniPhotoWeddingItemPackage> packages = group.getPackages().get(i).getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages();
                for (int j = 0; j < packages.size(); j++) {
                    if (packages.get(j).getPhotoImages().size() <= 0) {
                        // Deletion happens only once the last sub-package has proved to have no
                        // photos.
                        if (j == packages.size() - 1) {
                            deleteItems(group.getPackages().get(i).getId());
                            break outer;
                        }
                    } else {
                        // A sub-package with photos skips this package; only when it is the last
                        // package does the dialog appear.
                        if (i == group.getPackages().size() - 1) {
                            showDeleteDialog(group.getPackages().get(i).getId());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Delete-icon handler that removes the whole group. If any package, or for series items any
     * series sub-package, has photos, a dialog asks first; otherwise every id is deleted directly.
     */
    private void confirmRemoveGroup(final CartGroup group) {
        if (group.getPackages().get(0).getPhotoWeddingItem().getType() != MiniPhotoWeddingItem.WeddingItemType.series) {
            for (int i = 0; i < group.getPackages().size(); i++) {
                if (group.getPackages().get(i).getPhotoImages().size() > 0) {
                    showDeleteDialog(collectIds(group));
                    break;
                } else if (i == group.getPackages().size() - 1) {
                    deleteItems(collectIds(group));
                }
            }

        } else {
            outer:
            for (int i = 0; i < group.getPackages().size(); i++) {
                List<MiniPhotoWeddingItemPackage> packages = group.getPackages().get(i).getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages();
                for (int j = 0; j < packages.size(); j++) {
                    if (packages.get(j).getPhotoImages().size() <= 0) {
                        // The direct delete waits until the last sub-package of the last package
                        // has been checked, so every one has been seen without photos.
                        if (j == packages.size() - 1 && i == group.getPackages().size() - 1) {
                            deleteItems(collectIds(group));
                            break outer;
                        }
                    } else {
                        showDeleteDialog(collectIds(group));
                        break outer;
                    }
                }
            }
        }
    }

    /**
     * Keeps group order, so the first id, which removeLocalItems uses to find the group, is the
     * group's first package.
     */
    private int[] collectIds(CartGroup group) {
        int[] ids = new int[group.getPackages().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = group.getPackages().get(i).getId();
        }
        return ids;
    }

    /**
     * Recomputes the total and badge and rebinds every chosen row, for use after the static lists
     * have changed from outside.
     */
    public void refreshAll() {
        updateTotalPrice();
        updateCount();
        chosenRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * One row per custom group. The mode decides whether a row shows a plain count or the minus,
     * add and delete controls.
     */
    private class ChosenItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public static final int MODE_VIEW = 1;
        public static final int MODE_EDIT = 2;

        private int mode;

        public ChosenItemAdapter(int mode) {
            this.mode = mode;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.item_wedding_item_chosen_edit, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            // Rows map one to one onto customGroups, so the list and its notifications must stay
            // in step.
            final CartGroup group = customGroups.get(position);
            final List<MiniPhotoWeddingItemPackage> packages = group.getPackages();
            final MiniPhotoWeddingItemPackage first = packages.get(0);

            NetworkDraweeView networkDraweeView = (NetworkDraweeView) holder.getView(R.id.iv_wedding_item);
            String currentImage = first.getPhotoWeddingItemProduct().getPhotoWeddingItemPattern().getImageFileName();
            // An unchanged URI is left as it is, so rebinding does not reload the same image.
            if (networkDraweeView.getUri() == null) {
                networkDraweeView.setImageUrl(currentImage);
            } else if (!networkDraweeView.getUri().toString().equals(currentImage)) {
                holder.setStyledText(R.id.iv_wedding_item, currentImage);
            }

            holder.getTextView(R.id.tv_item_name).setText(first.getPhotoWeddingItemProduct().getName());
            holder.getTextView(R.id.tv_item_spec).setText(first.getPhotoWeddingItemProduct().getPattern() + " "
                    + first.getPhotoWeddingItemProduct().getSize());
            holder.getTextView(R.id.tv_item_price).setText("￥" + first.getPrice());

            if (mode == MODE_VIEW) {
                holder.getView(R.id.ll_edit).setVisibility(GONE);
                holder.getView(R.id.iv_delete).setVisibility(GONE);

                holder.getTextView(R.id.tv_count).setVisibility(VISIBLE);
                holder.getTextView(R.id.tv_count).setText("X" + group.getPackages().size());

            } else if (mode == MODE_EDIT) {
                holder.getView(R.id.ll_edit).setVisibility(VISIBLE);
                holder.getView(R.id.iv_delete).setVisibility(VISIBLE);

                holder.getTextView(R.id.tv_count).setVisibility(GONE);
                holder.getTextView(R.id.tv_count_edit).setText(group.getPackages().size() + "");

                final TextView countText = (TextView) holder.getView(R.id.tv_count_edit);
                final TextView minusView = (TextView) holder.getView(R.id.tv_minus);
                // Minus is disabled at one package, so removeGroup only runs on groups of two or
                // more; the delete icon removes single packages.
                minusView.setEnabled(group.getPackages().size() > 1);
                minusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers this row's views for the async result that follows.
                        countView = countText;
                        minusButton = minusView;
                        removeGroup(group);
                    }
                });

                holder.getTextView(R.id.tv_add).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        countView = countText;
                        minusButton = minusView;
                        addOneItem(group);
                    }
                });
                // Removes the whole group, with the same photo checks as confirmRemoveGroup.
                holder.getImageView(R.id.iv_delete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemoveGroup(group);
                    }
                });
            }
        }

        /**
         * Reads group i's size but writes into the count and minus views saved by the last tap;
         * minus stays enabled only above one package.
         */
        public void updateCount(final int i) {
            final List<MiniPhotoWeddingItemPackage> packages = customGroups.get(i).getPackages();
            int count = packages.size();
            countView.setText(count + "");
            minusButton.setEnabled(count > 1);
        }

        @Override
        public int getItemCount() {
            return customGroups.size();
        }

        /**
         * Rebinds every row, because the mode changes which controls all rows show.
         */
        public void setMode(int mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }

        public int getMode() {
            return mode;
        }
    }

    /**
     * Read-only rows for packageGroups, each showing the first package and a × count.
     */
    private class PackageAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.item_wedding_item_free, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            CartGroup group = packageGroups.get(position);
            MiniPhotoWeddingItemPackage first = group.getPackages().get(0);
            holder.setStyledText(R.id.iv_wedding_item, first.getPhotoWeddingItemProduct().getPhotoWeddingItemPattern().getImageFileName());
            holder.getTextView(R.id.tv_item_name).setText(first.getPhotoWeddingItemProduct().getName());
            holder.getTextView(R.id.tv_item_spec).setText(first.getPhotoWeddingItemProduct().getPattern() + " "
                    + first.getPhotoWeddingItemProduct().getSize());
            holder.getTextView(R.id.tv_count).setText("×" + group.getPackages().size());
        }

        @Override
        public int getItemCount() {
            return packageGroups.size();
        }
    }

    /**
     * A non-empty list of packages sharing one key; every reader uses element 0 as the group's
     * representative, so emptied groups are removed in removeLocalItems.
     */
    private class CartGroup {
        public List<MiniPhotoWeddingItemPackage> packages = new ArrayList<>();

        public CartGroup(MiniPhotoWeddingItemPackage mpwip) {
            packages.add(mpwip);
        }

        public List<MiniPhotoWeddingItemPackage> getPackages() {
            return packages;
        }

        public void setPackages(List<MiniPhotoWeddingItemPackage> packages) {
            this.packages = packages;
        }
    }

    /**
     * Confirmation used when the packages being removed have photos; cancel does nothing and
     * confirm passes the same ids to deleteItems.
     */
    private void showDeleteDialog(final int... ids) {
        new MessageDialog.Builder(getContext()).setMessage("婚件已经选配了照片，是否确定删除？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItems(ids);
            }
        }).show();
    }

    /**
     * One listener at a time; a new call replaces the previous one.
     */
    public void setOnCartStateChangeListener(CartStateListener listener) {
        cartStateListener = listener;
    }

    public void setOnReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    /**
     * Exposes the state of the cart.
     */
    public interface CartStateListener {

        /**
         * Called with the new state at the start of each expand or collapse.
         */
        void onStateChanged(boolean isExpanded);

    }

    /**
     * setupPages runs inside the constructor when data is already loaded, before any listener can
     * be set, so only a fetch started by setWeddingIds reaches these callbacks; dataLoaded tells
     * callers the data is already present.
     */
    public interface ReadyListener {

        /**
         * Called after the pages are built from a successful fetch.
         */
        void onReady();

        /**
         * Called when the package list request fails; no state changes.
         */
        void onLoadFailed();
    }

}
