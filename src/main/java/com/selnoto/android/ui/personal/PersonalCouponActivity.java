/*
 * Shows the user's coupon list. onCreate registers with EventBus and starts a refresh, and
 * onRefresh asks ApiRequests to load coupon receivals. The result comes back as a
 * CouponReceivalListResult event on the main thread. The event handler replaces the shared coupons
 * list, then filters and sorts it with sortCoupons before telling the RefreshRecyclerView to
 * refresh. CouponAdapter reads that same list and always puts a rule header at position 0. It
 * picks a layout for each row from coupon type, used status and isNotExpired, the same expiry test
 * the sort uses, and any load-more request is ended at once.
 */
package com.selnoto.android.ui.personal;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniHddCoupon;
import com.selnoto.common.mini.domain.MiniHddCouponReceival;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalCouponActivity extends ToolbarActivity implements RefreshRecyclerView.LoadListener {

    private RefreshRecyclerView recyclerView;
    private View emptyView;

    /**
     * Shared between onUserCouponEvent, which rewrites it, and CouponAdapter, which reads it at
     * adapter position minus one. initViews creates it, so it exists before the adapter is
     * attached or any event arrives.
     */
    private List<MiniHddCouponReceival> coupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_coupon);
        // Registering before the refresh starts means the subscriber is already in place when the
        // load result is posted; onDestroy removes it again.
        EventBus.getDefault().register(this);
        setTitle("我的卡券");
        initViews();
        // Until onUserCouponEvent fills coupons, the list shows only the rule header row.
        recyclerView.startRefresh();
    }

    private void initViews() {
        coupons = new ArrayList<>();
        recyclerView = (RefreshRecyclerView) findViewById(R.id.personal_coupon_recycler);
        emptyView = findViewById(R.id.personal_coupon_empty);
        // This activity receives the list's onRefresh and loadPage callbacks.
        recyclerView.setRefreshHandler(this);
        recyclerView.setAdapter(new CouponAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(16)); // 分割线
    }

    /**
     * 已使用的非礼品卡券不显示
     * 列表排序规则：
     * 先判断有效期，有效的在前，过期的在后，
     * 其次判断卡券类型，"代金券 > 兑换券 > 礼品卡券"的顺序，
     * 同类卡券没有有效期的排在最前，其余有效期早的在前
     * @param coupons 卡券列表
     */
    private void sortCoupons(List<MiniHddCouponReceival> coupons) {
        // Removing through the iterator lets the list change during the walk without a
        // ConcurrentModificationException. Used coupons of type StoreGift are kept and later get
        // their own row type.
        Iterator<MiniHddCouponReceival> iterator = coupons.iterator();
        while (iterator.hasNext()) {
            MiniHddCouponReceival receival = iterator.next();
            if (receival.getStatus() == MiniHddCouponReceival.CouponStatus.Used && receival.getCoupon().getCouponType() != MiniHddCoupon.CouponType.StoreGift) {
                iterator.remove(); // 已使用的非礼物不显示
            }
        }

        // Example: take an expired voucher A, an unexpired gift B with no valid time, and an
        // unexpired voucher C with a valid time. B and C are both unexpired, so type decides and C
        // comes before B. A is expired, so it goes after both, giving C, B, A.
        Collections.sort(coupons, new Comparator<MiniHddCouponReceival>() {
            @Override
            public int compare(MiniHddCouponReceival lhs, MiniHddCouponReceival rhs) {
                boolean notExpiredLHS = isNotExpired(lhs);
                boolean notExpiredRHS = isNotExpired(rhs);

                // 同为过期或未过期
                if ((notExpiredLHS && notExpiredRHS) || (!notExpiredLHS && !notExpiredRHS)) {
                    MiniHddCoupon.CouponType typeLHS = lhs.getCoupon().getCouponType();
                    MiniHddCoupon.CouponType typeRHS = rhs.getCoupon().getCouponType();
                    if (typeLHS != typeRHS) {
                        // These three pairs are the ones where the left type comes earlier in the
                        // Voucher, Exchange, StoreGift order; every other unequal pair returns 1.
                        if ((typeLHS == MiniHddCoupon.CouponType.Voucher && typeRHS == MiniHddCoupon.CouponType.Exchange)
                                || (typeLHS == MiniHddCoupon.CouponType.Exchange && typeRHS == MiniHddCoupon.CouponType.StoreGift)
                                || (typeLHS == MiniHddCoupon.CouponType.Voucher && typeRHS == MiniHddCoupon.CouponType.StoreGift)) {
                            return -1;
                        } else { // typeLHS > typeRHS
                            return 1;
                        }
                    } else {
                        // Within one type, a null valid time means no expiry and sorts first, two
                        // nulls tie, and two dates sort earliest first through Date.compareTo.
                        if(rhs.getValidTime() == null && lhs.getValidTime() != null) {
                            return 1;
                        }else if(lhs.getValidTime() == null && rhs.getValidTime() != null) {
                            return -1;
                        }else if(rhs.getValidTime() == null && lhs.getValidTime() == null){
                            return 0;
                        }else {
                            return lhs.getValidTime().compareTo(rhs.getValidTime());
                        }
                    }
                } else {
                    // In a mixed pair, the unexpired coupon goes first.
                    if (notExpiredLHS) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }
        });
    }

    /**
     * 是否未过期
     * @param couponReceival   优惠卡券
     * @return true - 未过期
     */
    @SuppressWarnings("deprecation")
    private boolean isNotExpired(MiniHddCouponReceival couponReceival) {
        // Compares calendar days only. Both the valid time and now are rebuilt as
        // GregorianCalendars from year, month and day, so the time of day is dropped, and getYear
        // counts from 1900, hence the added 1900. A coupon whose valid time falls on today still
        // counts as not expired; it turns expired from the next day.
        Date validDate = couponReceival.getValidTime();
        if (validDate == null) {
            return true; // 没有有效期，认为未过期
        }
        GregorianCalendar gcValid = new GregorianCalendar(validDate.getYear() + 1900, validDate.getMonth(), validDate.getDate());
        Date currentDate = Calendar.getInstance().getTime();
        GregorianCalendar gcCurrent = new GregorianCalendar(currentDate.getYear() + 1900, currentDate.getMonth(), currentDate.getDate());
        return !gcCurrent.after(gcValid);
    }

    @Override
    public void onRefresh() {
        // This only starts the request; the reply arrives as an event handled by
        // onUserCouponEvent.
        ApiRequests.loadCouponReceivals();
    }

    @Override
    public void loadPage(int page) {
        // All coupons arrive in one request, so any load-more call is ended at once.
        recyclerView.setLoadEnd();
    }

    private class CouponAdapter extends RecyclerView.Adapter {

        /**
         * Final fields with literal values are constant variables, which lets them serve as case
         * labels in the switches below. typeRule marks the header row.
         */
        private final int typeRule = 0;
        private final int typeVoucherUsable = 1; // 可用代金券
        private final int typeVoucherUnusable = 2; // 不可用代金券
        private final int typeExchangeUsable = 3; // 可用兑换券
        private final int typeExchangeUnusable = 4; // 不可用兑换券
        private final int typeGiftUsable = 5; // 可用礼物券
        private final int typeGiftUnusable = 6; // 不可用礼物券
        private final int typeGiftUsed = 7; // 已使用礼物券
        private final int typeInvalid = -1;

        @Override
        public int getItemCount() {
            // The extra item is the rule header at position 0, so an empty coupons list still
            // yields one row.
            return coupons.size() + 1; // 总是展示头部使用规则
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return typeRule;
            }
            // Position 0 is the header, so the list index is position minus one; onBindViewHolder
            // uses the same offset.
            MiniHddCouponReceival couponReceival = coupons.get(position - 1);
            switch (couponReceival.getCoupon().getCouponType()) {
                case Voucher:
                    if (isNotExpired(couponReceival)) {
                        return typeVoucherUsable;
                    } else {
                        return typeVoucherUnusable;
                    }
                case Exchange:
                    if (isNotExpired(couponReceival)) {
                        return typeExchangeUsable;
                    } else {
                        return typeExchangeUnusable;
                    }
                case StoreGift:
                    // 已使用的礼品卡券单独展示，其余按有效期区分
                    if(couponReceival.getStatus() == MiniHddCouponReceival.CouponStatus.Used){
                        return typeGiftUsed;
                    }else {
                        if(isNotExpired(couponReceival)) {
                            return typeGiftUsable;
                        } else {
                            return typeGiftUnusable;
                        }
                    }
            }
            return typeInvalid;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each coupon row type inflates its own layout. The holder constructors receive
            // viewType so they know which view ids to look up in that layout.
            LayoutInflater inflater = getLayoutInflater();
            switch (viewType) {
                case typeRule: // 使用规则
                    return new RuleViewHolder(inflater.inflate(R.layout.activity_personal_coupon_item_rule, parent, false));
                case typeVoucherUsable: // 可用代金券
                    return new UsableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_voucher_item_usable, parent, false), typeVoucherUsable);
                case typeVoucherUnusable: // 不可用代金券
                    return new UnusableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_voucher_item_unusable, parent, false), typeVoucherUnusable);
                case typeExchangeUsable: // 可用兑换券
                    return new UsableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_exchange_item_usable, parent, false), typeExchangeUsable);
                case typeExchangeUnusable: // 不可用兑换券
                    return new UnusableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_exchange_item_unusable, parent, false), typeExchangeUnusable);
                case typeGiftUsable: // 可用礼物券
                    return new UsableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_gift_item_usable, parent, false), typeGiftUsable);
                case typeGiftUnusable: // 不可用礼物券
                    return new UnusableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_gift_item_unusable, parent, false), typeGiftUnusable);
                case typeGiftUsed: // 已使用礼物券
                    return new UnusableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_gift_item_used, parent, false), typeGiftUsed);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only coupon holders are bound. The header row is a RuleViewHolder and needs no data,
            // which also keeps position 0 from reaching coupons.get(-1).
            if (holder instanceof CouponViewHolder) {
                MiniHddCouponReceival couponReceival = coupons.get(position - 1);
                // Each branch touches only the views its holder looked up. Only voucher rows use
                // price and threshold, and gift rows skip the description, matching the fields the
                // holder constructors leave null for those types.
                switch (couponReceival.getCoupon().getCouponType()) {
                    case Voucher: // 代金券
                        CouponViewHolder viewHolder = (CouponViewHolder) holder;
                        viewHolder.couponReceival = couponReceival;
                        viewHolder.priceView.setText("￥" + couponReceival.getCoupon().getDiscountPrice());
                        viewHolder.nameView.setText(couponReceival.getCoupon().getName());
                        viewHolder.thresholdView.setText(String.format("满%d元可用", couponReceival.getCoupon().getOrderTotalFeeThreshold()));
                        if (!TextUtils.isEmpty(couponReceival.getCoupon().getDescriptionToCustomer())) {
                            viewHolder.descriptionView.setText(couponReceival.getCoupon().getDescriptionToCustomer());
                            viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.descriptionView.setVisibility(View.GONE);
                        }
                        if (couponReceival.getValidTime() != null) {
                            // Chinese characters are not SimpleDateFormat pattern letters, so they
                            // are copied as they stand and only yyyy-MM-dd is filled from the
                            // date.
                            viewHolder.validView.setText(new SimpleDateFormat("有效期至yyyy-MM-dd", Locale.getDefault()).format(couponReceival.getValidTime()));
                        } else {
                            // A null valid time means no expiry, just as in isNotExpired and the
                            // sort.
                            viewHolder.validView.setText("长期有效");
                        }
                        break;
                    case Exchange: // 兑换券
                        viewHolder = (CouponViewHolder) holder;
                        viewHolder.couponReceival = couponReceival;
                        viewHolder.nameView.setText(couponReceival.getCoupon().getName());
                        if (!TextUtils.isEmpty(couponReceival.getCoupon().getDescriptionToCustomer())) {
                            viewHolder.descriptionView.setText(couponReceival.getCoupon().getDescriptionToCustomer());
                            viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.descriptionView.setVisibility(View.GONE);
                        }
                        if (couponReceival.getValidTime() != null) {
                            viewHolder.validView.setText(new SimpleDateFormat("有效期至yyyy-MM-dd", Locale.getDefault()).format(couponReceival.getValidTime()));
                        } else {
                            viewHolder.validView.setText("长期有效");
                        }
                        break;
                    case StoreGift: // 礼物券
                        viewHolder = (CouponViewHolder) holder;
                        viewHolder.couponReceival = couponReceival;
                        viewHolder.nameView.setText(couponReceival.getCoupon().getName());
                        if (couponReceival.getValidTime() != null) {
                            viewHolder.validView.setText(new SimpleDateFormat("有效期至yyyy-MM-dd", Locale.getDefault()).format(couponReceival.getValidTime()));
                        } else {
                            viewHolder.validView.setText("长期有效");
                        }
                        break;
                }
            }
        }

        class CouponViewHolder extends RecyclerView.ViewHolder {

            /**
             * Set at bind time to the coupon this row currently shows; view fields that a layout
             * lacks stay null.
             */
            MiniHddCouponReceival couponReceival;
            TextView priceView;
            TextView nameView;
            TextView thresholdView;
            TextView descriptionView;
            TextView validView;
            View selectView;

            public CouponViewHolder(View itemView) {
                super(itemView);
            }
        }

        class UsableCouponHolder extends CouponViewHolder {

            /**
             * Looks up views by the usable-layout ids for the given type. Exchange and gift
             * layouts have no price or threshold view, so those fields stay null, and the bind
             * code never reads them for those types.
             */
            public UsableCouponHolder(View itemView, int type) {
                super(itemView);
                switch (type) {
                    case typeVoucherUsable: // 可用代金券
                        priceView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_price);
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_threshold);
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = itemView.findViewById(R.id.personal_coupon_item_usable_select);
                        break;
                    case typeExchangeUsable: // 可用兑换券
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = null;
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = null;
                        break;
                    case typeGiftUsable: // 可用礼品券
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = null;
                        descriptionView = null;
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = null;
                        break;
                }
            }
        }

        class UnusableCouponHolder extends CouponViewHolder {

            public UnusableCouponHolder(View itemView, int type) {
                super(itemView);
                // Looks up the same set of fields as UsableCouponHolder, keyed by the unusable and
                // used row types; gift rows again leave threshold, description and select null.
                switch (type) {
                    case typeVoucherUnusable: // 不可用代金券
                        priceView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_price);
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_name);
                        thresholdView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_threshold);
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_valid);
                        selectView = itemView.findViewById(R.id.personal_coupon_item_unusable_select);
                        break;
                    case typeExchangeUnusable: // 不可用兑换券
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_name);
                        thresholdView = null;
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_valid);
                        selectView = null;
                        break;
                    case typeGiftUnusable: // 不可用礼品券
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = null;
                        descriptionView = null;
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = null;
                        break;
                    case typeGiftUsed: // 已使用礼品券
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = null;
                        descriptionView = null;
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = null;
                        break;
                }
            }
        }

        class RuleViewHolder extends RecyclerView.ViewHolder {

            public RuleViewHolder(View itemView) {
                super(itemView);
                // Tapping the header's rule item opens the coupon rule page in WebActivity, with
                // the address built from a relative path by AppClient.buildUrl.
                itemView.findViewById(R.id.personal_coupon_item_rule).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebActivity.openWithTitle(PersonalCouponActivity.this, AppClient.buildUrl("/views/coupon_rule.html", null), "#auto_title#");
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so events stop reaching the activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserCouponEvent(ResultTypes.CouponReceivalListResult result) {
        List<MiniHddCouponReceival> receivals = result.receivals;
        // Only a successful result with a non-null list replaces coupons. On failure the previous
        // list stays on screen, the refresh ends with false and an error toast is shown.
        if (!result.hasError() && result.receivals != null) {
            coupons.clear();
            coupons.addAll(receivals);
            // Sorting also drops used non-gift coupons, so the empty-view check below runs on the
            // filtered list. For example, a result holding only used vouchers still shows the
            // empty view.
            sortCoupons(coupons);
            recyclerView.refresh(true);
            emptyView.setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            recyclerView.refresh(false);
            CustomToast.show(this, getString(R.string.personal_follow_error_tips));
        }
    }

}
