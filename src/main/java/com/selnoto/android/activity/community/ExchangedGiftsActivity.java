/*
 * Shows the user's exchanged point gifts as a paged, auto-refreshing list whose rows are styled by
 * coupon kind and state. onCreate builds the views and then starts the first load. The list view
 * fetches from /pointGift/myExchange and hands each batch to a handler that replaces or extends
 * the gifts list, which the adapter also holds. For each row the adapter derives one of nine view
 * types from the coupon's type, its used status and its expiry day. It then picks the layout for
 * that type and fills that layout's text views. The options menu opens a rule page in a web
 * activity.
 */
package com.selnoto.android.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniHddCouponReceival;
import com.selnoto.common.mini.domain.MiniPointGift;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Opened through start with a plain Context and no extras, since every row shown comes from the
 * list's own server loading.
 */
public class ExchangedGiftsActivity extends BaseActivity3 {

    /**
     * Single list instance shared by the adapter and the data handler. It is created once in
     * initViews and then changed in place, never reassigned, so the adapter keeps seeing the
     * current rows.
     */
    private List<MiniPointGift> gifts;
    private AutoRefreshRecyclerView<MiniPointGift> recyclerView;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExchangedGiftsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchanged_gifts);
        initViews();
        // Must run after initViews, because autoRefresh depends on the endpoint, adapter and data
        // handler registered there. The first batch then arrives through onRefreshed.
        recyclerView.autoRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.community_exchange_gifts, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.menu_rule:
                // The rule page URL is built by ApiClient from a relative path with no parameters,
                // and the title argument is passed to WebActivity unchanged.
                WebActivity.start(this,ApiClient.buildUrl("/views/coupon_rule.html", null),"#auto_title#");
                consumed = true;
                break;
            default:
                // Any other item is left to the base class, whose return value reports whether it
                // was handled.
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void initViews() {
        setTitle("已兑换礼品");
        gifts = new ArrayList<>();
        recyclerView = (AutoRefreshRecyclerView<MiniPointGift>) $(R.id.rv_exchanged_gift_list);
        // Registers the endpoint the list loads from and the class its responses are parsed into.
        // It has to be set before autoRefresh is called in onCreate.
        recyclerView.setup("/pointGift/myExchange", "page", null, MiniPointGift.class);
        recyclerView.setDecoration(new ItemDecoration(this).setSpacing(16));
        recyclerView.setAdapter(new ExchangedGiftsAdapter(this, gifts));

        recyclerView.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniPointGift>() {
            @Override
            public void onRefreshed(List<MiniPointGift> data) {
                // A refresh replaces all rows. Clearing first keeps a second refresh from
                // duplicating rows from the earlier one.
                gifts.clear();
                gifts.addAll(data);
            }

            @Override
            public void onLoadedMore(List<MiniPointGift> data) {
                // Load-more only appends, so rows keep the order in which batches arrive.
                gifts.addAll(data);
            }
        });
    }

    /**
     * The state constants double as view types. getViewType returns them, getItemLayout maps each
     * one to a layout, and bindGift switches on holder.viewType to fill that layout's ids. The
     * three groups (1 to 3 voucher, 4 to 6 exchange, 7 to 9 store gift) must stay distinct from
     * each other and from whatever the base getViewType returns.
     */
    private class ExchangedGiftsAdapter extends BaseRecyclerAdapter<MiniPointGift> {

        private final int stateVoucherUsable = 1;
        private final int stateVoucherUnusable = 2;
        private final int stateVoucherUsed = 3;

        private final int stateExchangeUsable = 4;
        private final int stateExchangeUnusable = 5;
        private final int stateExchangeUsed = 6;

        private final int stateGiftUsable = 7;
        private final int stateGiftUnusable = 8;
        private final int stateGiftUsed = 9;
        /**
         * A day-only pattern shared by every validity text the adapter writes.
         */
        private SimpleDateFormat dateFormat;

        public ExchangedGiftsAdapter(Context context, List<MiniPointGift> dataList) {
            super(context, dataList);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        @Override
        protected int getViewType(MiniPointGift data, int position) {
            return getGiftState(data, position);
        }

        /**
         * Used status is checked before expiry, so a used coupon past its day still maps to the
         * used state. Example: an unused Exchange coupon whose valid day is today gives
         * stateExchangeUsable (4), and the same coupon tomorrow gives stateExchangeUnusable (5).
         */
        protected int getGiftState(MiniPointGift miniPointGift, int position) {
            int state;
            MiniHddCouponReceival coupon = miniPointGift.getHddCouponReceival();
            // Reads the coupon receival and its coupon without null checks, so every listed gift
            // must carry both.
            switch (coupon.getCoupon().getCouponType()) {
                case Voucher:
                    if (coupon.getStatus() == MiniHddCouponReceival.CouponStatus.Used) {
                        state = stateVoucherUsed;
                    } else {
                        if (isNotExpired(coupon)) {
                            state = stateVoucherUsable;
                        } else {
                            state = stateVoucherUnusable;
                        }
                    }
                    break;
                case Exchange:
                    if (coupon.getStatus() == MiniHddCouponReceival.CouponStatus.Used) {
                        state = stateExchangeUsed;
                    } else {
                        if (isNotExpired(coupon)) {
                            state = stateExchangeUsable;
                        } else {
                            state = stateExchangeUnusable;
                        }
                    }
                    break;
                case StoreGift:
                    if (coupon.getStatus() == MiniHddCouponReceival.CouponStatus.Used) {
                        state = stateGiftUsed;
                    } else {
                        if (isNotExpired(coupon)) {
                            state = stateGiftUsable;
                        } else {
                            state = stateGiftUnusable;
                        }
                    }
                    break;
                default:
                    // Coupon types outside the three handled ones fall back to the base view type,
                    // which has no entry in getItemLayout.
                    state = super.getViewType(miniPointGift, position);
                    break;
            }
            return state;
        }

        @Override
        public int getItemLayout(int state) {
            // Stays 0 for any state outside the nine listed, including a base-class view type.
            int layout = 0;
            switch (state) {
                case stateVoucherUsable:
                    layout = R.layout.activity_personal_coupon_voucher_item_usable;
                    break;
                case stateVoucherUnusable:
                    layout = R.layout.activity_personal_coupon_voucher_item_unusable;
                    break;
                case stateVoucherUsed:
                    layout = R.layout.activity_personal_coupon_voucher_item_used;
                    break;
                case stateExchangeUsable:
                    layout = R.layout.activity_personal_coupon_exchange_item_usable;
                    break;
                case stateExchangeUnusable:
                    layout = R.layout.activity_personal_coupon_exchange_item_unusable;
                    break;
                case stateExchangeUsed:
                    layout = R.layout.activity_personal_coupon_exchange_item_used;
                    break;
                case stateGiftUsable:
                    layout = R.layout.activity_personal_coupon_gift_item_usable;
                    break;
                case stateGiftUnusable:
                    layout = R.layout.activity_personal_coupon_gift_item_unusable;
                    break;
                case stateGiftUsed:
                    layout = R.layout.activity_personal_coupon_gift_item_used;
                    break;
            }
            return layout;
        }

        @Override
        public void onBindData(AdapterViewHolder holder, MiniPointGift data, int position) {
            bindGift(holder, data, position);
        }

        public void bindGift(AdapterViewHolder holder, MiniPointGift gift, int position) {
            MiniHddCouponReceival coupon = gift.getHddCouponReceival();
            // Switches on the view type stored in the holder, which decides the layout and
            // therefore which usable, unusable or used ids each branch writes to.
            switch (holder.viewType) {
                case stateVoucherUsable:
                    // %1$d needs an integral value. A discount price of 50 shows as ￥50, and a
                    // threshold of 300 fills the threshold text as 满300元可用.
                    holder.getTextView(R.id.personal_coupon_item_usable_price).setText(String.format("￥%1$d", coupon.getCoupon().getDiscountPrice()));
                    holder.getTextView(R.id.personal_coupon_item_usable_name).setText(coupon.getCoupon().getName());
                    holder.getTextView(R.id.personal_coupon_item_usable_threshold).setText(String.format("满%d元可用", coupon.getCoupon().getOrderTotalFeeThreshold()));
                    holder.getTextView(R.id.personal_coupon_item_usable_description).setText(coupon.getCoupon().getDescriptionToCustomer());
                    // A coupon with no valid time gets the long-term text instead of a date,
                    // matching isNotExpired, which treats such a coupon as never expiring.
                    if (coupon.getValidTime() != null) {
                        holder.getTextView(R.id.personal_coupon_item_usable_valid).setText("有效期至" + dateFormat.format(coupon.getValidTime()));
                    } else {
                        holder.getTextView(R.id.personal_coupon_item_usable_valid).setText("长期有效");
                    }
                    break;
                case stateVoucherUnusable:
                    holder.getTextView(R.id.personal_coupon_item_unusable_price).setText(String.format("￥%1$d", coupon.getCoupon().getDiscountPrice()));
                    holder.getTextView(R.id.personal_coupon_item_unusable_name).setText(coupon.getCoupon().getName());
                    holder.getTextView(R.id.personal_coupon_item_unusable_threshold).setText(String.format("满%d元可用", coupon.getCoupon().getOrderTotalFeeThreshold()));
                    holder.getTextView(R.id.personal_coupon_item_unusable_description).setText(coupon.getCoupon().getDescriptionToCustomer());
                    if (coupon.getValidTime() != null) {
                        holder.getTextView(R.id.personal_coupon_item_unusable_valid).setText("有效期至" + dateFormat.format(coupon.getValidTime()));
                    } else {
                        holder.getTextView(R.id.personal_coupon_item_unusable_valid).setText("长期有效");
                    }
                    break;
                case stateVoucherUsed:
                    holder.getTextView(R.id.personal_coupon_item_used_price).setText(String.format("￥%1$d", coupon.getCoupon().getDiscountPrice()));
                    holder.getTextView(R.id.personal_coupon_item_used_name).setText(coupon.getCoupon().getName());
                    holder.getTextView(R.id.personal_coupon_item_used_threshold).setText(String.format("满%d元可用", coupon.getCoupon().getOrderTotalFeeThreshold()));
                    holder.getTextView(R.id.personal_coupon_item_used_description).setText(coupon.getCoupon().getDescriptionToCustomer());
                    if (coupon.getValidTime() != null) {
                        holder.getTextView(R.id.personal_coupon_item_used_valid).setText("有效期至" + dateFormat.format(coupon.getValidTime()));
                    } else {
                        holder.getTextView(R.id.personal_coupon_item_used_valid).setText("长期有效");
                    }
                    break;
                case stateExchangeUsable:
                    holder.getTextView(R.id.personal_coupon_item_usable_name).setText(coupon.getCoupon().getName());
                    // Exchange rows hide the description when it is null or empty. Visibility is
                    // set on both paths because a recycled holder may still carry GONE from an
                    // earlier row.
                    if (!TextUtils.isEmpty(coupon.getCoupon().getDescriptionToCustomer())) {
                        holder.getTextView(R.id.personal_coupon_item_usable_description).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.personal_coupon_item_usable_description).setText(coupon.getCoupon().getDescriptionToCustomer());
                    } else {
                        holder.getTextView(R.id.personal_coupon_item_usable_description).setVisibility(View.GONE);
                    }
                    if (coupon.getValidTime() != null) {
                        holder.getTextView(R.id.personal_coupon_item_usable_valid).setText("有效期至" + dateFormat.format(coupon.getValidTime()));
                    } else {
                        holder.getTextView(R.id.personal_coupon_item_usable_valid).setText("长期有效");
                    }
                    break;
                case stateExchangeUnusable:
                    holder.getTextView(R.id.personal_coupon_item_unusable_name).setText(coupon.getCoupon().getName());
                    if (!TextUtils.isEmpty(coupon.getCoupon().getDescriptionToCustomer())) {
                        holder.getTextView(R.id.personal_coupon_item_unusable_description).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.personal_coupon_item_unusable_description).setText(coupon.getCoupon().getDescriptionToCustomer());
                    } else {
                        holder.getTextView(R.id.personal_coupon_item_unusable_description).setVisibility(View.GONE);
                    }
                    if (coupon.getValidTime() != null) {
                        holder.getTextView(R.id.personal_coupon_item_unusable_valid).setText("有效期至" + dateFormat.format(coupon.getValidTime()));
                    } else {
                        holder.getTextView(R.id.personal_coupon_item_unusable_valid).setText("长期有效");
                    }
                    break;
                case stateExchangeUsed:
                    holder.getTextView(R.id.personal_coupon_item_used_name).setText(coupon.getCoupon().getName());
                    if (!TextUtils.isEmpty(coupon.getCoupon().getDescriptionToCustomer())) {
                        holder.getTextView(R.id.personal_coupon_item_used_description).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.personal_coupon_item_used_description).setText(coupon.getCoupon().getDescriptionToCustomer());
                    } else {
                        holder.getTextView(R.id.personal_coupon_item_used_description).setVisibility(View.GONE);
                    }
                    if (coupon.getValidTime() != null) {
                        holder.getTextView(R.id.personal_coupon_item_used_valid).setText("有效期至" + dateFormat.format(coupon.getValidTime()));
                    } else {
                        holder.getTextView(R.id.personal_coupon_item_used_valid).setText("长期有效");
                    }
                    break;
                case stateGiftUsable:
                    holder.getTextView(R.id.personal_coupon_item_usable_name).setText(coupon.getCoupon().getName());
                    // The usable and used gift rows show "长期有效" for a null valid time, like the
                    // voucher and exchange branches; the unusable row formats it unchecked.
                    holder.getTextView(R.id.personal_coupon_item_usable_valid).setText(coupon.getValidTime() != null ? dateFormat.format(coupon.getValidTime()) + "前可用" : "长期有效");
                    break;
                case stateGiftUnusable:
                    holder.getTextView(R.id.personal_coupon_item_usable_name).setText(coupon.getCoupon().getName());
                    holder.getTextView(R.id.personal_coupon_item_usable_valid).setText(dateFormat.format(coupon.getValidTime()) + "前可用");
                    break;
                case stateGiftUsed:
                    holder.getTextView(R.id.personal_coupon_item_usable_name).setText(coupon.getCoupon().getName());
                    holder.getTextView(R.id.personal_coupon_item_usable_valid).setText(coupon.getValidTime() != null ? dateFormat.format(coupon.getValidTime()) + "前可用" : "长期有效");
                    break;
            }
        }
    }

    // Compares calendar days only; a coupon without a valid time never expires.
    private boolean isNotExpired(MiniHddCouponReceival coupon) {
        boolean isNotExpired = true;
        Date validTime = coupon.getValidTime();
        if (validTime != null) {
            // Date's year counts from 1900 and its month is zero-based, which GregorianCalendar
            // accepts directly. This rebuilds the valid day at midnight and drops the time of day.
            GregorianCalendar validCal = new GregorianCalendar(validTime.getYear() + 1900, validTime.getMonth(), validTime.getDate());
            Date now = Calendar.getInstance().getTime();
            GregorianCalendar nowCal = new GregorianCalendar(now.getYear() + 1900, now.getMonth(), now.getDate());
            // after is true only from the next day on. A coupon valid until 23:00 on some day is
            // still usable when checked at 23:30 that same day, and it turns unusable at the
            // following midnight.
            if (nowCal.after(validCal)) {
                isNotExpired = false;
            }
        }
        return isNotExpired;
    }
}
