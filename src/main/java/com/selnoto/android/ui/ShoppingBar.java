/*
 * A bottom cart bar that loads a list of packages, groups them, shows their count and total price,
 * and expands into a panel with one or two pages of grouped rows. setWeddingIds starts the
 * request, and setData sorts the result into the static customGroups and packageGroups lists.
 * onDataLoaded then builds the pager and sets the static ready flag. Because the lists, the ids
 * and ready are static, a ShoppingBar created while ready is set rebuilds from the loaded data
 * without a new request, until reset clears it. In edit mode, rows can add one package, remove one
 * or delete a whole group through server requests. Each success updates the local groups, the row,
 * the count and the total.
 */
package com.selnoto.android.ui;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.LoadMoreListener;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.GuestPagerAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.dialog.MessageDialog;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingBar extends FrameLayout implements View.OnClickListener {

    /**
     * Subtracted from both cart locations so they are measured from below the status bar; it is
     * filled in the post() runnable in initViews.
     */
    private int statusBarHeight;
    /**
     * Cart position in window coordinates, refreshed on the last frame of expand and read by
     * isTouchAboveBar; it stays {0, 0} until one expansion has finished.
     */
    private int[] cartWindowLocation;
    /**
     * Cart position on screen, minus the status bar height, captured once after the first layout
     * and returned through getCartRect.
     */
    private int[] cartScreenLocation;
    /**
     * Bounds for the expanded panel height in getRealHeight: 40% and 75% of the screen height, set
     * after the first layout.
     */
    private int minHeight;
    private int maxHeight;
    /**
     * Custom-source packages grouped by product id and price, one ItemGroup per row of the chosen
     * list. Being static, the list is shared by every ShoppingBar and outlives any single view.
     */
    public static List<ItemGroup> customGroups;
    /**
     * Package-source packages grouped by product id only, shown read-only on the second pager
     * page.
     */
    public static List<ItemGroup> packageGroups;
    private FrameLayout cartLayout;
    private LinearLayout chosenArea;
    private ViewPager pager;
    private RelativeLayout header;
    private LinearLayout bottomBar;
    private TextView totalPriceLabel;
    private TextView payTipsText;
    private TextView unitText;
    private TextView editText;
    private TextView totalPriceText;
    private TextView finishText;
    private ChosenAdapter chosenAdapter;
    private LinearLayout tabs;
    private TextView chosenTab;
    private TextView packageTab;
    private TextView chosenCountText;
    private TextView emptyText;
    private RecyclerView chosenRecycler;
    private RecyclerView packageRecycler;
    private int touchMargin;
    private CartStateListener cartStateListener;

    /**
     * Flipped as soon as expand or collapse starts, not when its animation ends, so it can be true
     * while the panel is still growing.
     */
    private boolean expanded;
    private View chosenPage;
    private final int animationDuration = 350;
    /**
     * Sent with list and add requests, and set only through setWeddingIds while not ready; reset
     * sets it and orderId back to -1.
     */
    public static int weddingPackageId;
    public static int orderId;
    private ReadyListener readyListener;
    /**
     * Shared across instances: once set, setWeddingIds ignores new ids, and initViews calls
     * onDataLoaded straight away for any newly built bar.
     */
    public static boolean ready;

    /**
     * Called at the start of expand and collapse with the new value of expanded.
     */
    public interface CartStateListener {
        void onStateChanged(boolean expanded);
    }

    /**
     * onReady fires at the end of onDataLoaded, and onError only when the list request fails; a
     * listener set after loading gets no call for data that is already loaded.
     */
    public interface ReadyListener {
        void onReady();

        void onError();
    }

    /**
     * A group of packages shown as one row. The constructor seeds the first package, which is the
     * one used for display, matching and add requests, so the code relies on a group never being
     * empty; removeItemsLocally drops a group as soon as its last package goes.
     */
    private class ItemGroup {

        public ItemGroup(MiniPhotoWeddingItemPackage aPackage) {
            packages.add(aPackage);
        }

        public List<MiniPhotoWeddingItemPackage> packages = new ArrayList<>();

        public List<MiniPhotoWeddingItemPackage> getPackages() {
            return packages;
        }

        public void setPackages(List<MiniPhotoWeddingItemPackage> packages) {
            this.packages = packages;
        }
    }


    // just for package items
    private class PackageAdapter extends RecyclerView.Adapter {

        public AdapterViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.item_wedding_item_free, parent, false), viewType);
        }

        /**
         * Shows the first package's image, name and pattern plus size, and the group size as "×n";
         * for example, three packages of one product show "×3".
         */
        public void bindItemHolder(AdapterViewHolder holder, int position) {
            final ItemGroup itemGroup = packageGroups.get(position);
            MiniPhotoWeddingItemPackage item = itemGroup.getPackages().get(0);
            holder.getDraweeView(R.id.iv_wedding_item).loadImage(item.getPhotoWeddingItemProduct().getPhotoWeddingItemPattern().getImageFileName());
            holder.getTextView(R.id.tv_item_name).setText(item.getPhotoWeddingItemProduct().getName());
            holder.getTextView(R.id.tv_item_spec).setText(item.getPhotoWeddingItemProduct().getPattern() + " "
                    + item.getPhotoWeddingItemProduct().getSize());

            holder.getTextView(R.id.tv_count).setText("×" + itemGroup.getPackages().size());
        }

        @Override
        public int getItemCount() {
            return packageGroups.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }

    // just for chosen items
    private class ChosenAdapter extends RecyclerView.Adapter {
        /**
         * MODE_VIEW shows a read-only "Xn" count, and MODE_EDIT shows the minus, add and delete
         * controls with an editable count.
         */
        public static final int MODE_VIEW = 1;
        public static final int MODE_EDIT = 2;
        private int mode;
        /**
         * These two fields hold the views of the row whose minus or add button was clicked last.
         * updateGroupCount writes into them, so a count update after a server reply lands in the
         * row the user touched.
         */
        private TextView minusButton;
        private TextView countText;

        public ChosenAdapter(int mode) {
            this.mode = mode;
        }

        public AdapterViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(LayoutInflater.from(getContext()).inflate(R.layout.item_wedding_item_chosen_edit, parent, false), viewType);
        }

        public void bindItemHolder(AdapterViewHolder holder, int position) {
            final ItemGroup itemGroup = customGroups.get(position);
            MiniPhotoWeddingItemPackage item = itemGroup.getPackages().get(0);
            NetworkDraweeView imageView = (NetworkDraweeView) holder.getView(R.id.iv_wedding_item);
            String uri = item.getPhotoWeddingItemProduct().getPhotoWeddingItemPattern().getImageFileName();
            // Reloads only when the view has no URI or a different one, so full rebinds after a
            // mode switch or count change do not restart a load that already shows the right
            // image.
            if (imageView.getUri() == null) imageView.loadImage(uri);
            else if (!imageView.getUri().toString().equals(uri))
                holder.getDraweeView(R.id.iv_wedding_item).loadImage(uri);
            holder.getTextView(R.id.tv_item_name).setText(item.getPhotoWeddingItemProduct().getName());
            holder.getTextView(R.id.tv_item_spec).setText(item.getPhotoWeddingItemProduct().getPattern() + " "
                    + item.getPhotoWeddingItemProduct().getSize());
            holder.getTextView(R.id.tv_item_price).setText("￥" + item.getPrice());

            if (mode == MODE_VIEW) {
                holder.getView(R.id.ll_edit).setVisibility(View.GONE);
                holder.getView(R.id.iv_delete).setVisibility(View.GONE);
                holder.getTextView(R.id.tv_count).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_count).setText("X" + itemGroup.getPackages().size());
            } else if (mode == MODE_EDIT) {
                holder.getView(R.id.ll_edit).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_count).setVisibility(View.GONE);
                holder.getTextView(R.id.tv_count_edit).setText("" + itemGroup.getPackages().size());
                final TextView countEditView = (TextView) holder.getView(R.id.tv_count_edit);
                final TextView minusView = (TextView) holder.getView(R.id.tv_minus);
                // Minus is disabled at a count of one, so the last package of a group can only be
                // removed with the delete button.
                minusView.setEnabled(itemGroup.getPackages().size() > 1);
                minusView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's views are stored before the request starts, because the reply
                        // callbacks call updateGroupCount without a holder.
                        countText = countEditView;
                        minusButton = minusView;
                        decreaseGroupCount(itemGroup);
                        EventTracker.onEvent(getContext(), "购物车-减少数量", "订单ID", orderId + "");
                    }
                });
                holder.getTextView(R.id.tv_add).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        countText = countEditView;
                        minusButton = minusView;
                        EventTracker.onEvent(getContext(), "购物车-增加数量", "订单ID", orderId + "");
                        addToCart(itemGroup);
                    }
                });
                holder.getImageView(R.id.iv_delete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.onEvent(getContext(), "购物车-删除", "订单ID", orderId + "");
                        deleteGroup(itemGroup);
                    }
                });
            }
        }

        /**
         * Reads the group's current size and writes it into the last clicked row's count view. It
         * disables minus when one package is left, for example going from 2 to 1. It must be
         * called only after a minus or add click has set countText and minusButton.
         */
        public void updateGroupCount(int groupPosition) {
            int newCount = customGroups.get(groupPosition).getPackages().size();
            countText.setText(newCount + "");
            minusButton.setEnabled(newCount > 1);
        }

        @Override
        public int getItemCount() {
            return customGroups.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Changing the mode rebinds every row so each one switches its controls; it notifies
         * through the outer field, which points to this adapter.
         */
        public void setMode(int mode) {
            this.mode = mode;
            ShoppingBar.this.chosenAdapter.notifyDataSetChanged();
        }

        public int getMode() {
            return mode;
        }
    }


    public ShoppingBar(Context context) {
        this(context, null);
    }

    /**
     * Builds all views at once; the Context must be an Activity, or the casts in the post()
     * runnable throw ClassCastException.
     */
    public ShoppingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Rebuilds both static group lists from a fresh server list, creating them if reset left them
     * null, and then builds the UI through onDataLoaded.
     */
    private void setData(List<MiniPhotoWeddingItemPackage> items) {
        if (customGroups == null) customGroups = new ArrayList<ItemGroup>();
        else customGroups.clear();
        if (packageGroups == null) packageGroups = new ArrayList<ItemGroup>();
        else packageGroups.clear();
        for (MiniPhotoWeddingItemPackage item : items) {
            // 自选婚件按照型号和价格分组
            if (item.getSource() == MiniPhotoWeddingItemPackage.Source.Custom) {
                // Each custom package joins the first group with the same product id and price; if
                // none matches by the last group, it starts a new one. For example, A(product 7,
                // 100), B(7, 100) and C(7, 120) give [A, B] and [C].
                if (customGroups.size() == 0) {
                    customGroups.add(new ItemGroup(item));
                } else {
                    for (int i = 0; i < customGroups.size(); i++) {
                        MiniPhotoWeddingItemPackage first = customGroups.get(i).getPackages().get(0);
                        if (first.getPhotoWeddingItemProduct().getId() == item.getPhotoWeddingItemProduct().getId()
                                && first.getPrice() == item.getPrice()) {
                            customGroups.get(i).getPackages().add(item);
                            break;
                        } else if (i == customGroups.size() - 1) {
                            customGroups.add(new ItemGroup(item));
                            break;
                        }
                    }
                }
            } else if (item.getSource() == MiniPhotoWeddingItemPackage.Source.Package) {
                if (packageGroups.size() == 0) {
                    packageGroups.add(new ItemGroup(item));
                } else {
                    for (int i = 0; i < packageGroups.size(); i++) {
                        MiniPhotoWeddingItemPackage first = packageGroups.get(i).getPackages().get(0);
                        // Package-source items are grouped by product id alone, so the same
                        // product at different prices shares one row.
                        if (first.getPhotoWeddingItemProduct().getId() == item.getPhotoWeddingItemProduct().getId()) {
                            packageGroups.get(i).getPackages().add(item);
                            break;
                        } else if (i == packageGroups.size() - 1) {
                            packageGroups.add(new ItemGroup(item));
                            break;
                        }
                    }
                }
            }
        }
        onDataLoaded();
    }

    /**
     * Sets up the empty state, the pager and the tabs from the grouped lists, then refreshes the
     * count and total, sets ready and tells the listener. It also runs from initViews when ready
     * is already set.
     */
    private void onDataLoaded() {
        if (customGroups.size() == 0) {
            emptyText.setVisibility(VISIBLE);
            editText.setVisibility(GONE);
        }

        // With no package groups, the tabs are hidden and the pager holds only the chosen page.
        if (packageGroups.size() == 0) {
            tabs.setVisibility(View.GONE);
            pager.setAdapter(new GuestPagerAdapter(getContext(), new ArrayList<View>() {{
                add(chosenPage);
            }}, new String[]{"自选婚件"}));
        } else {
            ViewUtils.selectTab(chosenTab);
            chosenTab.setOnClickListener(this);
            packageTab.setOnClickListener(this);
            pager.setAdapter(new GuestPagerAdapter(getContext(), new ArrayList<View>() {{
                add(chosenPage);
                add(packageRecycler);
            }}, new String[]{"自选婚件", "套餐婚件"}));
            // Keeps the tabs in step with swipes through performClick, which goes to onClick; the
            // isSelected check there stops setCurrentItem from looping back. Edit is shown only on
            // the chosen page.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        chosenTab.performClick();
                        editText.setVisibility(VISIBLE);
                    } else {
                        packageTab.performClick();
                        editText.setVisibility(GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        // These can override the visibility set above, since updateChosenCount shows or hides the
        // empty text and edit button from the package count.
        updateChosenCount();
        updateTotalPrice();
        ready = true;
        if (readyListener != null) readyListener.onReady();
    }

    private void initViews() {
        // Starts invisible with a transparent background; expand and collapse later animate the
        // background alpha.
        setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
        // Creates both lists only when customGroups is null, which is the case before the first
        // load and after reset.
        if (customGroups == null) {
            customGroups = new ArrayList<>();
            packageGroups = new ArrayList<>();
        }
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_bar_choose_wedding_item, this, false);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        cartLayout = (FrameLayout) rootView.findViewById(R.id.fl_shopping_cart);
        chosenArea = (LinearLayout) rootView.findViewById(R.id.ll_chosen_area);
        pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.ll_bottom_bar);
        header = (RelativeLayout) rootView.findViewById(R.id.rl_header);
        totalPriceLabel = (TextView) rootView.findViewById(R.id.tv_total_price_text);
        payTipsText = (TextView) rootView.findViewById(R.id.tv_pay_tips);
        unitText = (TextView) rootView.findViewById(R.id.tv_unit);
        editText = (TextView) rootView.findViewById(R.id.tv_edit);
        totalPriceText = (TextView) rootView.findViewById(R.id.tv_total_price);
        finishText = (TextView) rootView.findViewById(R.id.tv_finish);
        editText = (TextView) chosenArea.findViewById(R.id.tv_edit);
        chosenCountText = (TextView) rootView.findViewById(R.id.tv_chosen_count);
        tabs = (LinearLayout) rootView.findViewById(R.id.ll_tabs);
        chosenTab = (TextView) rootView.findViewById(R.id.tv_chosen);
        packageTab = (TextView) rootView.findViewById(R.id.tv_package);
        totalPriceText.setText("0");

        cartWindowLocation = new int[2];
        cartScreenLocation = new int[2];

        // Runs after the first layout pass, so the cart has a real screen position; the min and
        // max heights stay 0 until then.
        cartLayout.post(new Runnable() {
            @Override
            public void run() {
                maxHeight = (int) (DensityUtil.getScreenHeight((Activity) getContext()) * 0.75);
                minHeight = (int) (DensityUtil.getScreenHeight((Activity) getContext()) * 0.4);
                cartLayout.getLocationOnScreen(cartScreenLocation);
                statusBarHeight = ViewUtils.getStatusBarHeight((Activity) getContext());
                cartScreenLocation[1] = cartScreenLocation[1] - statusBarHeight;
            }
        });
        // Extra tolerance, in pixels, used by isTouchAboveBar for touches to the side of the cart.
        touchMargin = DensityUtil.dp2px(getContext(), 15);
        chosenPage = LayoutInflater.from(getContext()).inflate(R.layout.page_cart_chosen_item, null);
        chosenRecycler = (RecyclerView) chosenPage.findViewById(R.id.rv_chosen_item);
        emptyText = (TextView) chosenPage.findViewById(R.id.tv_empty);

        chosenRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        chosenRecycler.addItemDecoration(new LoadMoreListener(getContext()));
        chosenAdapter = new ChosenAdapter(ChosenAdapter.MODE_VIEW);
        chosenRecycler.setAdapter(chosenAdapter);

        packageRecycler = new RecyclerView(getContext());
        packageRecycler.setPadding(DensityUtil.dp2px(15), 0, DensityUtil.dp2px(15), 0);
        packageRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        packageRecycler.addItemDecoration(new LoadMoreListener(getContext()));
        packageRecycler.setAdapter(new PackageAdapter());

        // The header is registered too, but its id matches no case in onClick, so its clicks are
        // handled without any action.
        cartLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        header.setOnClickListener(this);
        finishText.setOnClickListener(this);
        editText.setOnClickListener(this);
        updateChosenCount();
        updateTotalPrice();
        // A bar built after data has loaded, for example on a new screen, rebuilds its pager from
        // the static groups instead of requesting again.
        if (ready) onDataLoaded();
    }

    /**
     * Until the list has loaded, each call stores the ids and starts another request; once ready
     * is set, calls are ignored until reset.
     */
    public void setWeddingIds(int weddingPackageId, int orderId) {
        if (!ready) {
            ShoppingBar.weddingPackageId = weddingPackageId;
            ShoppingBar.orderId = orderId;
            getPackageWeddingItems();
        }
    }

    /**
     * On success the response goes through setData to onDataLoaded; on failure only the ready
     * listener's onError runs, and ready stays false, so a later setWeddingIds call retries.
     */
    private void getPackageWeddingItems() {
        RequestParams params = new RequestParams();
        params.put("weddingPackageId", weddingPackageId);
        ApiClient.request("/photoWeddingItemPackage/listWeddingItem", params, new ListCallback<MiniPhotoWeddingItemPackage>(MiniPhotoWeddingItemPackage.class) {
            @Override
            public void onFailure() {
                if (readyListener != null) readyListener.onError();
            }

            @Override
            public void onListSuccess(List<MiniPhotoWeddingItemPackage> items) {
                setData(items);
            }
        });
    }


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
            case R.id.tv_edit:
                if (chosenAdapter.getMode() == ChosenAdapter.MODE_VIEW) enterEditMode();
                else exitEditMode();
                break;
            // Tapping the bottom bar only closes an open panel and never opens it; only the cart
            // button toggles both ways.
            case R.id.ll_bottom_bar:
                if (expanded) collapse();
                break;
            case R.id.tv_chosen:
                if (!chosenTab.isSelected()) {
                    ViewUtils.selectTab(chosenTab);
                    ViewUtils.unselectTab(packageTab);
                    pager.setCurrentItem(0);
                    EventTracker.onEvent(getContext(), "购物车-自选婚件", "订单ID", orderId + "");
                }
                break;
            case R.id.tv_package:
                if (!packageTab.isSelected()) {
                    ViewUtils.selectTab(packageTab);
                    ViewUtils.unselectTab(chosenTab);
                    pager.setCurrentItem(1);
                    EventTracker.onEvent(getContext(), "购物车-套餐婚件", "订单ID", orderId + "");
                }
                break;
        }
    }

    /**
     * Switches every chosen row to its editing controls and relabels the edit button; each action
     * here is reported to EventTracker with the order id.
     */
    private void enterEditMode() {
        EventTracker.onEvent(getContext(), "购物车-编辑", "订单ID", orderId + "");
        chosenAdapter.setMode(ChosenAdapter.MODE_EDIT);
        editText.setText("完成");
        chosenRecycler.scrollBy(0, 1);
    }

    private void exitEditMode() {
        EventTracker.onEvent(getContext(), "购物车-完成", "订单ID", orderId + "");
        chosenAdapter.setMode(ChosenAdapter.MODE_VIEW);
        editText.setText("编辑");
        chosenRecycler.scrollBy(0, 1);
    }

    /**
     * Grows the chosen area from 0 to the computed height while the background fades to black at
     * 40% alpha (0.4 × 255 = 102 at the end). For example, a real height of 1206 px with dp2px(55)
     * at 165 px targets 1041 px. The price labels move left at once, not as part of the animation.
     */
    public void expand() {
        final int targetHeight = getRealHeight() - DensityUtil.dp2px(55);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setBackgroundColor(Color.argb((int) (value * 255 * 0.4), 0, 0, 0));
                chosenArea.getLayoutParams().height = (int) (targetHeight * value);
                chosenArea.requestLayout();
                // The cart position is recorded on the final frame only, once the area has its
                // full height, so isTouchAboveBar compares against where the cart ends up.
                if (value == 1) {
                    cartLayout.getLocationInWindow(cartWindowLocation);
                    cartWindowLocation[1] = cartWindowLocation[1] - statusBarHeight;
                }

            }
        });
        animator.setDuration(animationDuration).setInterpolator(new DecelerateInterpolator());
        animator.start();
        expanded = true;
        if (cartStateListener != null) cartStateListener.onStateChanged(expanded);
        ((RelativeLayout.LayoutParams) unitText.getLayoutParams()).leftMargin = 0;
        ((RelativeLayout.LayoutParams) payTipsText.getLayoutParams()).leftMargin = 0;
        totalPriceLabel.setVisibility(VISIBLE);
        unitText.requestLayout();
    }

    /**
     * Leaves edit mode first, so the list reopens read-only. It then shrinks the area from its
     * current height, which also covers a collapse that starts mid-expansion, and puts back the 30
     * dp and 64 dp label margins.
     */
    public void collapse() {
        if (chosenAdapter.getMode() == ChosenAdapter.MODE_EDIT) exitEditMode();
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        final int startHeight = chosenArea.getHeight();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setBackgroundColor(Color.argb((int) (value * 255 * 0.4), 0, 0, 0));
                chosenArea.getLayoutParams().height = (int) (value * startHeight);
                chosenArea.requestLayout();
            }
        });
        animator.setDuration(animationDuration).setInterpolator(new DecelerateInterpolator());
        animator.start();
        expanded = false;
        if (cartStateListener != null) cartStateListener.onStateChanged(expanded);
        ((RelativeLayout.LayoutParams) unitText.getLayoutParams()).leftMargin = DensityUtil.dp2px(30);
        ((RelativeLayout.LayoutParams) payTipsText.getLayoutParams()).leftMargin = DensityUtil.dp2px(64);
        totalPriceLabel.setVisibility(INVISIBLE);
        unitText.requestLayout();
    }

    /**
     * When open, a down event above the cart is taken from the children, so it reaches
     * onTouchEvent and closes the panel instead of hitting views under the touch; other actions
     * use the default behaviour.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (expanded && isTouchAboveBar(ev)) shouldIntercept = true;
                break;
            default:
                shouldIntercept = super.onInterceptTouchEvent(ev);
                break;
        }
        return shouldIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumeEvent = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (expanded && isTouchAboveBar(event)) {
                    collapse();
                    consumeEvent = true;
                    break;
                }
                // otherwise handled like any other event
            default:
                consumeEvent = super.onTouchEvent(event);
                break;
        }
        return consumeEvent;
    }

    /**
     * deltaY is the cart's recorded top minus the touch y. Within the cart's width, a touch counts
     * when it is at or above that top. To the side, it also counts up to touchMargin below it. For
     * example, with the top at 800 and a 45 px margin, y = 830 counts beside the cart but not over
     * it.
     */
    private boolean isTouchAboveBar(MotionEvent ev) {
        boolean isHorizontalOutside = ev.getX() < cartWindowLocation[0] ||
                ev.getX() > cartWindowLocation[0] + cartLayout.getWidth();
        int deltaY = (int) (cartWindowLocation[1] - ev.getY());
        return (isHorizontalOutside ? deltaY + touchMargin : deltaY) >= 0;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Built from the screen position taken after the first layout and the cart's current size; it
     * is all zeros if that layout has not happened yet.
     */
    public Rect getCartRect() {
        return new Rect(cartScreenLocation[0], cartScreenLocation[1], cartScreenLocation[0] + cartLayout.getWidth(),
                cartScreenLocation[1] + cartLayout.getHeight());
    }

    /**
     * Sizes the panel for the longer list: 115 dp of fixed space, 95 dp per row and 1 dp between
     * rows, clamped to the 40% to 75% screen range. For example, at 3 px per dp with 3 rows: 345 +
     * 855 + 6 = 1206 px, which on a 1920 px screen sits between 768 and 1440.
     */
    private int getRealHeight() {
        if (customGroups.size() > packageGroups.size()) {
            int delta = DensityUtil.dp2px(115) + customGroups.size() * DensityUtil.dp2px(95) + (customGroups.size() - 1) * DensityUtil.dp2px(1);
            if (delta > maxHeight) return maxHeight;
            return delta < minHeight ? minHeight : delta;
        } else {
            int delta = DensityUtil.dp2px(115) + packageGroups.size() * DensityUtil.dp2px(95) + (packageGroups.size() - 1) * DensityUtil.dp2px(1);
            if (delta > maxHeight) return maxHeight;
            return delta < minHeight ? minHeight : delta;
        }
    }

    /**
     * Refreshes the count and total around a scale pop of the cart from half size with overshoot;
     * addItems does not update those labels itself.
     */
    public void animateCartButton() {
        updateChosenCount();
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator ax = ObjectAnimator.ofFloat(cartLayout, "scaleX", 0.5f, 1f);
        ObjectAnimator ay = ObjectAnimator.ofFloat(cartLayout, "scaleY", 0.5f, 1f);
        set.setDuration(animationDuration).playTogether(ax, ay);
        set.setInterpolator(new OvershootInterpolator(3));
        set.start();
        updateTotalPrice();
    }

    /**
     * Adds up the prices of the custom packages only; package-source items never affect the total.
     * For example, [100, 100] and [120] give "320".
     */
    private void updateTotalPrice() {
        int totalPrice = 0;
        for (ItemGroup item : customGroups) {
            for (MiniPhotoWeddingItemPackage p : item.getPackages()) {
                totalPrice += p.getPrice();
            }
        }
        totalPriceText.setText(totalPrice + "");
    }

    /**
     * Counts packages, not groups, so [2 packages] and [1] show "3". At zero it hides the badge
     * and edit button and shows the empty text.
     */
    private void updateChosenCount() {
        int count = 0;
        for (ItemGroup group : customGroups) {
            count += group.getPackages().size();
        }
        chosenCountText.setText(count + "");
        chosenCountText.setVisibility(count == 0 ? GONE : VISIBLE);
        emptyText.setVisibility(count == 0 ? VISIBLE : GONE);
        if (count == 0) editText.setVisibility(GONE);
        else editText.setVisibility(VISIBLE);
    }

    /**
     * Merges new packages into customGroups with the same product id and price rule as setData,
     * then rebinds the chosen list.
     */
    public void addItems(List<MiniPhotoWeddingItemPackage> items) {
        // add items to the local list
        for (MiniPhotoWeddingItemPackage item : items) {
            if (customGroups.size() == 0) {
                customGroups.add(new ItemGroup(item));
            } else {
                for (int i = 0; i < customGroups.size(); i++) {
                    MiniPhotoWeddingItemPackage first = customGroups.get(i).getPackages().get(0);
                    if (item.getPhotoWeddingItemProduct().getId() == first.getPhotoWeddingItemProduct().getId()
                            && first.getPrice() == item.getPrice()) {
                        customGroups.get(i).getPackages().add(item);
                        break;
                    } else if (i == customGroups.size() - 1) {
                        customGroups.add(new ItemGroup(item));
                        break;
                    }
                }
            }
        }
        chosenAdapter.notifyDataSetChanged();
    }

    /**
     * More than one id goes to the batch endpoint and one id goes to the single delete endpoint.
     * The local groups change only when the server returns true; false or a failure leaves the
     * list as it was.
     */
    private void deleteItems(final int... ids) {
        if (ids.length > 1) {
            Map<String, Object> params = new HashMap<>();
            params.put("ids", ids);
            ApiClient.request("/photoWeddingItemPackage/deleteByIds", params, null, new ApiCallback<Boolean>(Boolean.class) {

                @Override
                public void onSuccess(Boolean success) {
                    if (success) removeItemsLocally(ids);
                    else onFailure();
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("id", ids[0]);
            ApiClient.request("/photoWeddingItemPackage/delete", null, params, new ApiCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean success) {
                    if (success) removeItemsLocally(ids);
                    else onFailure();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * All the ids are expected to belong to one group, which is found from the first id. A single
     * id removes that one package and updates or drops its row. Several ids drop the whole group.
     * An id found in no group changes nothing.
     */
    private void removeItemsLocally(int... ids) {
        int groupIndex = findGroupIndex(ids[0]);
        if (groupIndex != -1) {
            if (ids.length <= 1) {
                List<MiniPhotoWeddingItemPackage> items = customGroups.get(groupIndex).getPackages();
                int itemIndex = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (ids[0] == items.get(i).getId()) {
                        itemIndex = i;
                        break;
                    }
                }
                items.remove(itemIndex);
                if (items.size() > 0) {
                    chosenAdapter.updateGroupCount(groupIndex);
                } else {
                    customGroups.remove(groupIndex);
                    chosenAdapter.notifyItemRemoved(groupIndex);
                }
            } else {
                customGroups.remove(groupIndex);
                chosenAdapter.notifyItemRemoved(groupIndex);
            }
            updateChosenCount();
            updateTotalPrice();
        }
    }

    /**
     * Returns the index of the first group holding a package with this id, or -1.
     */
    private int findGroupIndex(int itemId) {
        for (int i = 0; i < customGroups.size(); i++) {
            for (MiniPhotoWeddingItemPackage item : customGroups.get(i).getPackages()) {
                if (item.getId() == itemId) return i;
            }
        }
        return -1;
    }

    /**
     * Asks the server for one more package like the group's first, built from its item, pattern
     * and size, and appends whatever the reply lists to the group.
     */
    private void addToCart(final ItemGroup group) {
        Map<String, Object> params = new HashMap<>();
        params.put("weddingPackageId", weddingPackageId);
        params.put("weddingItemId", group.getPackages().get(0).getPhotoWeddingItem().getId());
        params.put("patternId", group.getPackages().get(0).getPhotoWeddingItemProduct().getPatternId());
        params.put("sizeId", group.getPackages().get(0).getPhotoWeddingItemProduct().getSizeId());
        params.put("count", 1);
        ApiClient.request("/photoWeddingItemPackage", null, params, new ListCallback<MiniPhotoWeddingItemPackage>(MiniPhotoWeddingItemPackage.class) {
            @Override
            public void onListSuccess(List<MiniPhotoWeddingItemPackage> items) {
                group.getPackages().addAll(items);
                // Uses the group's current index, because earlier groups may have been removed
                // since this row was bound. If the row itself was deleted meanwhile, the added
                // packages go back into the cart as a group of their own.
                int groupIndex = findGroupIndex(group.getPackages().get(0).getId());
                if (groupIndex == -1) {
                    addItems(items);
                } else {
                    chosenAdapter.updateGroupCount(groupIndex);
                }
                updateChosenCount();
                updateTotalPrice();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Picks one package to remove from the group. For a plain item, the first package with no
     * photos is deleted without asking; for example, photo counts [2, 0, 1] delete the second one.
     * If every package has photos, the last one is deleted after confirmation. Series items apply
     * the same rule per package to their series sub-packages, and a package whose series list is
     * empty is skipped.
     */
    private void decreaseGroupCount(final ItemGroup group) {
        if (group.getPackages().get(0).getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
            for (int i = 0; i < group.getPackages().size(); i++) {
                List<MiniPhotoWeddingItemPackage> seriesItems = group.getPackages().get(i).getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages();
                for (int j = 0; j < seriesItems.size(); j++) {
                    if (seriesItems.get(j).getPhotoImages().size() > 0) {
                        // Reached only when every package so far had a sub-package with photos, so
                        // the last package is the one offered for deletion.
                        if (i == group.getPackages().size() - 1) {
                            confirmDelete(group.getPackages().get(i).getId());
                        }
                        break;
                    } else if (j == seriesItems.size() - 1) {
                        // 如果所有的婚件都没有选择照片
                        deleteItems(group.getPackages().get(i).getId());
                        return;
                    }
                }
            }
        } else {
            for (int i = 0; i < group.getPackages().size(); i++) {
                if (group.getPackages().get(i).getPhotoImages().size() == 0) {
                    // 没有选择照片的婚件直接删除
                    deleteItems(group.getPackages().get(i).getId());
                    return;
                } else if (i == group.getPackages().size() - 1) {
                    confirmDelete(group.getPackages().get(i).getId());
                }
            }
        }
    }

    /**
     * Deletes every package in the group: if any package, or any series sub-package, has photos, a
     * confirmation dialog comes first; otherwise the ids go straight to deleteItems. For a series
     * group whose last package has an empty series list and no photos found, nothing is sent.
     */
    private void deleteGroup(final ItemGroup group) {
        if (group.getPackages().get(0).getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
            for (int i = 0; i < group.getPackages().size(); i++) {
                List<MiniPhotoWeddingItemPackage> seriesItems = group.getPackages().get(i).getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages();
                for (int j = 0; j < seriesItems.size(); j++) {
                    if (seriesItems.get(j).getPhotoImages().size() > 0) {
                        confirmDelete(collectItemIds(group));
                        return;
                    } else if (j == seriesItems.size() - 1 && i == group.getPackages().size() - 1) {
                        // 如果所有的婚件都没有选择照片,则可以直接删除
                        deleteItems(collectItemIds(group));
                    }
                }
            }
        } else {
            for (int i = 0; i < group.getPackages().size(); i++) {
                if (group.getPackages().get(i).getPhotoImages().size() > 0) {
                    confirmDelete(collectItemIds(group));
                    return;
                } else if (i == group.getPackages().size() - 1) {
                    // 如果所有的婚件都没有选择照片,则可以直接删除
                    deleteItems(collectItemIds(group));
                }
            }
        }
    }

    /**
     * Copies the group's package ids in list order, for the batch or single delete request.
     */
    private int[] collectItemIds(ItemGroup group) {
        int[] ids = new int[group.getPackages().size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = group.getPackages().get(i).getId();
        }
        return ids;
    }

    /**
     * Brings the labels and every row up to date after the shared groups were changed from outside
     * this view.
     */
    public void refresh() {
        updateTotalPrice();
        updateChosenCount();
        chosenRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Empties and nulls both static lists and clears the ids and ready, so the next bar or
     * setWeddingIds call loads from scratch. It assumes the lists are not already null.
     */
    public static void reset() {
        customGroups.clear();
        packageGroups.clear();
        customGroups = null;
        packageGroups = null;
        weddingPackageId = -1;
        orderId = -1;
        ready = false;
    }

    /**
     * Shows a confirmation dialog; only the positive button sends the ids to deleteItems, and the
     * negative button just closes it.
     */
    private void confirmDelete(final int... ids) {
        new MessageDialog.Builder(getContext()).setMessage("婚件已经选配了照片，是否确定删除？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItems(ids);
                    }
                })
                .show();
    }

    public void setOnCartStateChangeListener(CartStateListener listener) {
        cartStateListener = listener;
    }

    public void setOnReadyListener(ReadyListener listener) {
        readyListener = listener;
    }
}
