/*
 * Shows the signed-in user's coupons as a refreshable list, with a fixed entry at the top that
 * opens the coupon rules page. A refresh calls onRefresh, which fetches the whole list from one
 * API path. The success callback refills the shared coupons list, drops used coupons other than
 * store gifts, and sorts the rest by expiry group, then coupon type, then end date. CouponAdapter
 * reads that same list, offset by one for the rules row. It picks a layout and holder from coupon
 * type, expiry and used status, and binds only the views that layout provides.
 */
package com.selnoto.android.activity.personal;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.adapter.ItemDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.http.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.RefreshRecyclerView;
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

/**
 * Acts as its own refresh handler, so the list widget drives loading through onRefresh and
 * loadPage.
 */
public class PersonalCouponActivity extends BaseActivity3 implements RefreshRecyclerView.RefreshHandler {

    /**
     * Created once in initViews and only cleared and refilled afterwards, so the adapter and the
     * load callback always share one instance.
     */
    private List<MiniHddCouponReceival> coupons;
    private RefreshRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_coupon);

        setTitle("我的卡券");

        // Must run before callRefresh, because it creates the coupons list and registers this
        // activity as refresh handler; onRefresh then loads coupons and touches both fields.
        initViews();

        recyclerView.callRefresh();
    }

    private void initViews() {
        coupons = new ArrayList<>();

        // $ looks up a view by id in this activity's layout; the result is cast to the custom
        // refreshable list type.
        recyclerView = (RefreshRecyclerView) $(R.id.personal_coupon_recycler);
        recyclerView.setRefreshHandler(this);
        recyclerView.setAdapter(new CouponAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemDecoration(this).spacing(16));
        // The empty view is registered with the list widget, which handles showing it.
        recyclerView.setEmptyView($(R.id.personal_coupon_empty));
    }

    /**
     * Sends the request with no parameters and fetches the whole list at once; loadPage then
     * reports the end, so no paging happens.
     */
    private void loadCoupons(){
        ApiClient.request("/photoHddCouponReceival/list", null, new ListCallback<MiniHddCouponReceival>(MiniHddCouponReceival.class) {
            @Override
            public void onFailure() {
                // On failure the old coupons stay in place and only the refresh indicator is ended
                // with a failure flag.
                recyclerView.finishRefresh(false);
            }

            @Override
            public void onSuccess(List<MiniHddCouponReceival> data) {
                // Clears and refills rather than reassigning, so the adapter keeps working on the
                // same list object.
                coupons.clear();
                coupons.addAll(data);
                // Filtering and sorting finish before finishRefresh, so the list already holds its
                // final contents and order when the refresh is closed.
                filterAndSort(coupons);
                recyclerView.finishRefresh(true);
            }
        });
    }

    /**
     * Changes the given list in place: it removes entries first and then sorts what is left.
     */
    private void filterAndSort(List<MiniHddCouponReceival> coupons){
        // 已使用的卡券中只保留礼品券
        Iterator<MiniHddCouponReceival> couponIt = coupons.iterator();
        // Removing through the iterator lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        while (couponIt.hasNext()){
            MiniHddCouponReceival couponReceival = couponIt.next();
            if (couponReceival.getStatus() == MiniHddCouponReceival.CouponStatus.Used
                    && couponReceival.getCoupon().getCouponType() != MiniHddCoupon.CouponType.StoreGift){
                couponIt.remove();
            }
        }
        // Raw Comparator, so each argument is cast to the coupon record before the typed
        // comparison runs.
        Collections.sort(coupons, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareCoupons((MiniHddCouponReceival) lhs, (MiniHddCouponReceival) rhs);
            }

            // Returns negative when lhs should come first. Unexpired coupons come before expired
            // ones, and within a group vouchers come before exchange coupons, which come before
            // store gifts. Coupons of the same type are ordered by ascending end time, with a
            // missing end time first.
            public int compareCoupons(MiniHddCouponReceival lhs, MiniHddCouponReceival rhs){
                // Starting at 1 covers the cases that never set result: lhs expired while rhs is
                // not, and same type where lhs has an end time and rhs has none.
                int result = 1;
                boolean lhsNotExpired = isNotExpired(lhs);
                boolean rhsNotExpired = isNotExpired(rhs);
                // This branch covers the case where both coupons are in the same expiry group.
                if (lhsNotExpired && rhsNotExpired || (!lhsNotExpired && !rhsNotExpired)){
                    MiniHddCoupon.CouponType lhsType = lhs.getCoupon().getCouponType();
                    MiniHddCoupon.CouponType rhsType = rhs.getCoupon().getCouponType();
                    // Across different types the order is Voucher, Exchange, StoreGift. For
                    // example, an Exchange lhs against a Voucher rhs matches none of the three
                    // pairs and gets 1, so the voucher sorts first.
                    if (lhsType != rhsType){
                        if (lhsType == MiniHddCoupon.CouponType.Voucher && rhsType == MiniHddCoupon.CouponType.Exchange
                                || lhsType == MiniHddCoupon.CouponType.Exchange && rhsType == MiniHddCoupon.CouponType.StoreGift
                                || lhsType == MiniHddCoupon.CouponType.Voucher && rhsType == MiniHddCoupon.CouponType.StoreGift){
                            result = -1;
                        }else{
                            result = 1;
                        }
                    }else{
                        if (rhs.getValidTime() == null && lhs.getValidTime() == null){ // 结束时间都是null，视为相等
                            result = 0;
                        }else if (rhs.getValidTime() != null){
                            result = lhs.getValidTime() == null ? -1 : lhs.getValidTime().compareTo(rhs.getValidTime()); // 升序排列
                        }
                    }
                }else if (lhsNotExpired){
                    result = -1;
                }
                return result;
            }
        });
    }

    /**
     * A null end time counts as not expired. Otherwise only the calendar days are compared in the
     * default time zone, so a coupon ending at noon stays usable for the rest of that day and
     * counts as expired from the next day.
     */
    private boolean isNotExpired(MiniHddCouponReceival couponReceival){
        boolean notExpired = true;
        Date date = couponReceival.getValidTime();
        if (date != null){
            // 只按日期比较，忽略时分秒
            GregorianCalendar endCalendar = new GregorianCalendar(date.getYear() + 1900, date.getMonth(), date.getDate());
            Date now = Calendar.getInstance().getTime();
            GregorianCalendar curCalendar = new GregorianCalendar(now.getYear() + 1900, now.getMonth(), now.getDate());
            // after is strict, so the last valid day itself is still not expired.
            if (curCalendar.after(endCalendar)){
                notExpired = false;
            }
        }
        return notExpired;
    }

    @Override
    public void onRefresh() {
        loadCoupons();
    }

    /**
     * Every coupon comes from one request, so any request for a further page is answered at once
     * by marking the list as fully loaded.
     */
    @Override
    public void loadPage(int page) {
        recyclerView.setLoadEnd();
    }

    /**
     * Reads the activity's coupons list directly. Adapter position 0 is the rules row, and
     * position n shows coupon n - 1.
     */
    private class CouponAdapter extends RecyclerView.Adapter {

        /**
         * View type ids, kept distinct so that getItemViewType, onCreateViewHolder and the holder
         * constructors agree on which layout and which view ids belong together.
         */
        private final int typeRule = 0;
        private final int typeVoucherUsable = 1;
        private final int typeVoucherUnusable = 2;
        private final int typeExchangeUsable = 3;
        private final int typeExchangeUnusable = 4;
        private final int typeGiftUsable = 5;
        private final int typeGiftUnusable = 6;
        private final int typeGiftUsed = 7;
        private final int typeUnknown = -1;

        /**
         * The extra row is the rules entry at position 0, so an empty coupon list still gives one
         * row.
         */
        @Override
        public int getItemCount() {
            // 第一项为卡券规则入口
            return coupons.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (position == 0){
                type = typeRule;
            }else{
                // Shifts by one to skip the rules row.
                MiniHddCouponReceival couponReceival = coupons.get(position - 1);
                switch (couponReceival.getCoupon().getCouponType()){
                    case Voucher:
                        // Expiry is worked out again on every call against the current day, so a
                        // coupon's view type can change without a reload.
                        type = isNotExpired(couponReceival) ? typeVoucherUsable : typeVoucherUnusable;
                        break;
                    case Exchange:
                        type = isNotExpired(couponReceival) ? typeExchangeUsable : typeExchangeUnusable;
                        break;
                    case StoreGift:
                        // Used status is checked only for store gifts, since filterAndSort has
                        // removed used coupons of every other type.
                        if (couponReceival.getStatus() == MiniHddCouponReceival.CouponStatus.Used){
                            type = typeGiftUsed;
                        }else{
                            type = isNotExpired(couponReceival) ? typeGiftUsable : typeGiftUnusable;
                        }
                        break;
                    default:
                        type = typeUnknown;
                        break;
                }
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = getLayoutInflater();
            switch (viewType){
                // Each case inflates the layout for its view type and passes the type on, so the
                // holder constructor knows which view ids that layout holds.
                case typeRule:
                    holder = new RuleHolder(inflater.inflate(R.layout.activity_personal_coupon_item_rule, parent, false));
                    break;
                case typeVoucherUsable:
                    holder = new AvailableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_voucher_item_usable, parent, false), typeVoucherUsable);
                    break;
                case typeVoucherUnusable:
                    holder = new UnavailableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_voucher_item_unusable, parent, false), typeVoucherUnusable);
                    break;
                case typeExchangeUsable:
                    holder = new AvailableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_exchange_item_usable, parent, false), typeExchangeUsable);
                    break;
                case typeExchangeUnusable:
                    holder = new UnavailableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_exchange_item_unusable, parent, false), typeExchangeUnusable);
                    break;
                case typeGiftUsable:
                    holder = new AvailableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_gift_item_usable, parent, false), typeGiftUsable);
                    break;
                case typeGiftUnusable:
                    holder = new UnavailableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_gift_item_unusable, parent, false), typeGiftUnusable);
                    break;
                case typeGiftUsed:
                    holder = new UnavailableCouponHolder(inflater.inflate(R.layout.activity_personal_coupon_gift_item_used, parent, false), typeGiftUsed);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skips the rules row, whose holder is not a CouponHolder, so position - 1 is never
            // negative here.
            if (holder instanceof CouponHolder){
                MiniHddCouponReceival couponReceival = coupons.get(position - 1);
                switch (couponReceival.getCoupon().getCouponType()){
                    // The voucher case is the only one that writes price and threshold, matching
                    // the holder constructors, which look those views up only for voucher layouts.
                    case Voucher:
                        ((CouponHolder) holder).receival = couponReceival;
                        ((CouponHolder) holder).priceView.setText("￥" + couponReceival.getCoupon().getDiscountPrice());
                        ((CouponHolder) holder).nameView.setText(couponReceival.getCoupon().getName());
                        ((CouponHolder) holder).thresholdView.setText(String.format("满%d元可用", couponReceival.getCoupon().getOrderTotalFeeThreshold()));
                        // An empty or missing customer description hides the view, so a recycled
                        // holder does not keep text from an earlier coupon.
                        if (!TextUtils.isEmpty(couponReceival.getCoupon().getDescriptionToCustomer())){
                            ((CouponHolder) holder).descriptionView.setVisibility(View.VISIBLE);
                            ((CouponHolder) holder).descriptionView.setText(couponReceival.getCoupon().getDescriptionToCustomer());
                        }else{
                            ((CouponHolder) holder).descriptionView.setVisibility(View.GONE);
                        }
                        // A missing end time means the coupon never expires, which matches
                        // isNotExpired treating null as valid.
                        if (couponReceival.getValidTime() != null){
                            ((CouponHolder) holder).validView.setText(new SimpleDateFormat("有效期至yyyy-MM-dd", Locale.getDefault()).format(couponReceival.getValidTime()));
                        }else{
                            ((CouponHolder) holder).validView.setText("长期有效");
                        }
                        break;
                    // Exchange layouts have no price or threshold view, so only name, description
                    // and validity are written.
                    case Exchange:
                        ((CouponHolder) holder).receival = couponReceival;
                        ((CouponHolder) holder).nameView.setText(couponReceival.getCoupon().getName());
                        if (!TextUtils.isEmpty(couponReceival.getCoupon().getDescriptionToCustomer())){
                            ((CouponHolder) holder).descriptionView.setVisibility(View.VISIBLE);
                            ((CouponHolder) holder).descriptionView.setText(couponReceival.getCoupon().getDescriptionToCustomer());
                        }else{
                            ((CouponHolder) holder).descriptionView.setVisibility(View.GONE);
                        }
                        if (couponReceival.getValidTime() != null){
                            ((CouponHolder) holder).validView.setText(new SimpleDateFormat("有效期至yyyy-MM-dd", Locale.getDefault()).format(couponReceival.getValidTime()));
                        }else{
                            ((CouponHolder) holder).validView.setText("长期有效");
                        }
                        break;
                    // Store gift holders get only name and validity views, with description set to
                    // null, so this case must not touch any other view.
                    case StoreGift:
                        ((CouponHolder) holder).receival = couponReceival;
                        ((CouponHolder) holder).nameView.setText(couponReceival.getCoupon().getName());
                        if (couponReceival.getValidTime() != null){
                            ((CouponHolder) holder).validView.setText(new SimpleDateFormat("有效期至yyyy-MM-dd", Locale.getDefault()).format(couponReceival.getValidTime()));
                        }else{
                            ((CouponHolder) holder).validView.setText("长期有效");
                        }
                        break;
                }
            }
        }

        /**
         * Looks up views by the usable-layout ids. Fields the chosen layout lacks stay null or are
         * set to null, and the binding code for that coupon type must not use them.
         */
        class AvailableCouponHolder extends CouponHolder{

            public AvailableCouponHolder(View itemView, int type) {
                super(itemView);
                // Each case follows the views of its layout: the voucher layout has price,
                // threshold and a select view, exchange layouts have a description, and gift
                // layouts have only name and validity.
                switch (type){
                    case typeVoucherUsable:
                        priceView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_price);
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_threshold);
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = itemView.findViewById(R.id.personal_coupon_item_usable_select);
                        break;
                    case typeExchangeUsable:
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = null;
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = null;
                        break;
                    case typeGiftUsable:
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = null;
                        descriptionView = null;
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = null;
                        break;
                }
            }
        }

        /**
         * Counterpart of AvailableCouponHolder for expired coupons and used gifts, with the same
         * rule that fields not set for a type stay null.
         */
        class UnavailableCouponHolder extends CouponHolder{

            public UnavailableCouponHolder(View itemView, int type) {
                super(itemView);
                switch (type){
                    case typeVoucherUnusable:
                        priceView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_price);
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_name);
                        thresholdView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_threshold);
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_valid);
                        selectView = itemView.findViewById(R.id.personal_coupon_item_unusable_select);
                        break;
                    case typeExchangeUnusable:
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_name);
                        thresholdView = null;
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_unusable_valid);
                        selectView = null;
                        break;
                    case typeGiftUnusable:
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = null;
                        descriptionView = null;
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = null;
                        break;
                    case typeGiftUsed:
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = null;
                        descriptionView = null;
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = null;
                        break;
                }
            }
        }

        /**
         * Holder for the fixed first row; its click listener is attached once here rather than in
         * onBindViewHolder.
         */
        class RuleHolder extends RecyclerView.ViewHolder{
            public RuleHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.personal_coupon_item_rule).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the rules page URL from a relative path through ApiClient and
                        // opens it in WebActivity, passing the marker string as the title
                        // argument.
                        WebActivity.start(PersonalCouponActivity.this, ApiClient.buildUrl("/views/coupon_rule.html", null), "#auto_title#");
                    }
                });
            }
        }

        /**
         * Shared field set for every coupon layout. Each subclass fills only the views its layout
         * has, and onBindViewHolder stores the bound record in receival.
         */
        class CouponHolder extends RecyclerView.ViewHolder{

            MiniHddCouponReceival receival;
            TextView priceView;
            TextView nameView;
            TextView thresholdView;
            TextView validView;
            TextView descriptionView;
            View selectView;

            public CouponHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
