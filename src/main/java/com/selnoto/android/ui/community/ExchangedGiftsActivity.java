/*
 * Shows the user's exchanged point gifts as a paged list fetched from "/pointGift/myExchange", and
 * lets them open the coupon rule page from the menu. The activity owns one list, gifts, that the
 * adapter renders and the refresh callbacks fill: a fresh load replaces its contents and each
 * further page is appended. CouponAdapter sorts every gift into one of nine view types, from the
 * kind of coupon inside it and from whether it is used, still valid or expired, and binds name,
 * price, threshold and validity text for that type. isUsable does the validity check by comparing
 * calendar days only.
 */
package com.selnoto.android.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniHddCouponReceival;
import com.selnoto.common.mini.domain.MiniPointGift;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ExchangedGiftsActivity extends BaseActivity {

    /**
     * Paging list bound to MiniPointGift; assigned in setupViews, so it must not be touched before
     * onCreate has run that method.
     */
    private AutoRefreshRecyclerView<MiniPointGift> recyclerView;
    /**
     * The single backing list shared by the adapter and the data callback; it is replaced or
     * appended in place rather than reassigned, so the adapter keeps seeing the same object.
     */
    private List<MiniPointGift> gifts;

    /**
     * Launches with no extras; the list is loaded entirely from the server on open.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ExchangedGiftsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchanged_gifts);
        // setupViews must run first because it assigns recyclerView and installs the request,
        // adapter and callback that startRefresh relies on.
        setupViews();
        recyclerView.startRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.community_exchange_gifts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_rule) {
            // Opens the coupon rule page through WebActivity, using a URL built from the app's
            // base address; no query parameters are passed.
            WebActivity.openWithTitle(ExchangedGiftsActivity.this, AppClient.buildUrl("/views/coupon_rule.html", null), "#auto_title#");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupViews() {
        setTitle("已兑换礼品");
        gifts = new ArrayList<>();

        recyclerView = (AutoRefreshRecyclerView) findView(R.id.rv_exchanged_gift_list);
        // Paging uses the "page" parameter name, with results parsed as MiniPointGift.
        recyclerView.setupRequest("/pointGift/myExchange", "page", null, MiniPointGift.class);
        recyclerView.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(16));
        // The adapter gets the same gifts instance that the callback below mutates, which is how
        // loaded data reaches the rows.
        recyclerView.setAdapter(new CouponAdapter(this, gifts));
        recyclerView.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPointGift>() {
            @Override
            public void onDataLoaded(List<MiniPointGift> list) {
                // A full refresh clears before adding, so pulling to refresh never duplicates
                // rows; an empty result leaves the list empty.
                gifts.clear();
                gifts.addAll(list);
            }

            @Override
            public void onMoreDataLoaded(List<MiniPointGift> list) {
                // Later pages are appended to whatever the previous loads left in the list.
                gifts.addAll(list);
            }
        });
    }

    /**
     * Maps each gift's embedded coupon receival to a view type and layout, then fills that
     * layout's text fields.
     */
    private class CouponAdapter extends BaseRecyclerAdapter<MiniPointGift> {

        /**
         * Nine type codes, 1 to 9: three coupon kinds (voucher, exchange, store gift) times three
         * states (usable, unusable, used), each code tied to one layout in getLayoutId.
         */
        private final int voucherUsableType = 1;
        private final int voucherUnusableType = 2;
        private final int voucherUsedType = 3;
        private final int exchangeUsableType = 4;
        private final int exchangeUnusableType = 5;
        private final int exchangeUsedType = 6;

        private final int giftUsableType = 7;
        private final int giftUnusableType = 8;
        private final int giftUsedType = 9;

        /**
         * Formats validity dates as year-month-day using the device's default time zone; shared by
         * every row bound by this adapter.
         */
        private SimpleDateFormat dateFormat;

        public CouponAdapter(Context context, List<MiniPointGift> list) {
            super(context, list);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        /**
         * Used status is checked before validity, so a used coupon shows the used layout even if
         * it is still within its valid date. Otherwise isUsable picks usable or unusable, e.g. an
         * unused voucher whose valid day is already past gives voucherUnusableType, 2.
         */
        @Override
        protected int getItemType(MiniPointGift miniCouponReceival, int Position) {
            MiniHddCouponReceival couponReceival = miniCouponReceival.getHddCouponReceival();
            switch (couponReceival.getCoupon().getCouponType()) {
                case Voucher: // 代金券
                    if (couponReceival.getStatus() == MiniHddCouponReceival.CouponStatus.Used) {
                        return voucherUsedType;
                    }
                    if (isUsable(couponReceival)) {
                        return voucherUsableType;
                    }
                    return voucherUnusableType;
                case Exchange: //兑换券
                    if (couponReceival.getStatus() == MiniHddCouponReceival.CouponStatus.Used) {
                        return exchangeUsedType;
                    }
                    if (isUsable(couponReceival)) {
                        return exchangeUsableType;
                    }
                    return exchangeUnusableType;
                case StoreGift:
                    if (couponReceival.getStatus() == MiniHddCouponReceival.CouponStatus.Used) {
                        return giftUsedType;
                    }
                    if (isUsable(couponReceival)) {
                        return giftUsableType;
                    }
                    return giftUnusableType;
            }
            // Coupon types other than the three handled here fall back to the base adapter's item
            // type.
            return super.getItemType(miniCouponReceival, Position);
        }

        /**
         * Translates a type code from getItemType into the row layout for that kind and state.
         */
        @Override
        public int getLayoutId(int viewType) {
            switch (viewType) {
                case voucherUsableType:
                    return R.layout.activity_personal_coupon_voucher_item_usable;
                case voucherUnusableType:
                    return R.layout.activity_personal_coupon_voucher_item_unusable;
                case voucherUsedType:
                    return R.layout.activity_personal_coupon_voucher_item_used;
                case exchangeUsableType:
                    return R.layout.activity_personal_coupon_exchange_item_usable;
                case exchangeUnusableType:
                    return R.layout.activity_personal_coupon_exchange_item_unusable;
                case exchangeUsedType:
                    return R.layout.activity_personal_coupon_exchange_item_used;
                case giftUsedType:
                    return R.layout.activity_personal_coupon_gift_item_used;
                case giftUnusableType:
                    return R.layout.activity_personal_coupon_gift_item_unusable;
                case giftUsableType:
                    return R.layout.activity_personal_coupon_gift_item_usable;
                default:

            }
            // Any code outside 1 to 9 yields 0 rather than a layout id.
            return 0;
        }

        @Override
        public void bindItem(ItemViewHolder viewHolder, MiniPointGift miniCouponReceival, int position) {
            MiniHddCouponReceival couponReceival = miniCouponReceival.getHddCouponReceival();
            // Branches by comparing viewHolder.position with the same type constants that
            // getItemType returns.
            switch (viewHolder.position) {
                case voucherUsableType:
                    // %d accepts only integral values, so the discount price and order threshold
                    // must be integer types or String.format throws.
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_price)
                            .setText(String.format("￥%1$d", couponReceival.getCoupon().getDiscountPrice()));
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_name)
                            .setText(couponReceival.getCoupon().getName());
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_threshold)
                            .setText(String.format("满%d元可用", couponReceival.getCoupon().getOrderTotalFeeThreshold()));
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_description)
                            .setText(couponReceival.getCoupon().getDescriptionToCustomer());
                    // A missing valid time means no expiry, shown as "长期有效", which matches
                    // isUsable treating null as always usable.
                    if (couponReceival.getValidTime() != null) {
                        viewHolder.getTextView(R.id.personal_coupon_item_usable_valid)
                                .setText("有效期至" + dateFormat.format(couponReceival.getValidTime()));
                    } else {
                        viewHolder.getTextView(R.id.personal_coupon_item_usable_valid)
                                .setText("长期有效");
                    }
                    break;
                case voucherUnusableType:
                    viewHolder.getTextView(R.id.personal_coupon_item_unusable_price)
                            .setText(String.format("￥%1$d", couponReceival.getCoupon().getDiscountPrice()));
                    viewHolder.getTextView(R.id.personal_coupon_item_unusable_name)
                            .setText(couponReceival.getCoupon().getName());
                    viewHolder.getTextView(R.id.personal_coupon_item_unusable_threshold)
                            .setText(String.format("满%d元可用", couponReceival.getCoupon().getOrderTotalFeeThreshold()));
                    viewHolder.getTextView(R.id.personal_coupon_item_unusable_description)
                            .setText(couponReceival.getCoupon().getDescriptionToCustomer());
                    if (couponReceival.getValidTime() != null) {
                        viewHolder.getTextView(R.id.personal_coupon_item_unusable_valid)
                                .setText("有效期至" + dateFormat.format(couponReceival.getValidTime()));
                    } else {
                        viewHolder.getTextView(R.id.personal_coupon_item_unusable_valid)
                                .setText("长期有效");
                    }
                    break;
                case voucherUsedType:
                    viewHolder.getTextView(R.id.personal_coupon_item_used_price)
                            .setText(String.format("￥%1$d", couponReceival.getCoupon().getDiscountPrice()));
                    viewHolder.getTextView(R.id.personal_coupon_item_used_name)
                            .setText(couponReceival.getCoupon().getName());
                    viewHolder.getTextView(R.id.personal_coupon_item_used_threshold)
                            .setText(String.format("满%d元可用", couponReceival.getCoupon().getOrderTotalFeeThreshold()));
                    viewHolder.getTextView(R.id.personal_coupon_item_used_description)
                            .setText(couponReceival.getCoupon().getDescriptionToCustomer());
                    if (couponReceival.getValidTime() != null) {
                        viewHolder.getTextView(R.id.personal_coupon_item_used_valid)
                                .setText("有效期至" + dateFormat.format(couponReceival.getValidTime()));
                    } else {
                        viewHolder.getTextView(R.id.personal_coupon_item_used_valid)
                                .setText("长期有效");
                    }
                    break;
                case exchangeUsableType:
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_name)
                            .setText(couponReceival.getCoupon().getName());
                    // Visibility is set in both branches because row views are reused; without
                    // resetting it to VISIBLE a row that once hid an empty description would stay
                    // hidden.
                    if (!TextUtils.isEmpty(couponReceival.getCoupon().getDescriptionToCustomer())) {
                        viewHolder.getTextView(R.id.personal_coupon_item_usable_description)
                                .setVisibility(View.VISIBLE);
                        viewHolder.getTextView(R.id.personal_coupon_item_usable_description)
                                .setText(couponReceival.getCoupon().getDescriptionToCustomer());
                    } else {
                        viewHolder.getTextView(R.id.personal_coupon_item_usable_description)
                                .setVisibility(View.GONE);
                    }
                    if (couponReceival.getValidTime() != null) {
                        viewHolder.getTextView(R.id.personal_coupon_item_usable_valid)
                                .setText("有效期至" + dateFormat.format(couponReceival.getValidTime()));
                    } else {
                        viewHolder.getTextView(R.id.personal_coupon_item_usable_valid)
                                .setText("长期有效");
                    }
                    break;
                case exchangeUnusableType:
                    viewHolder.getTextView(R.id.personal_coupon_item_unusable_name)
                            .setText(couponReceival.getCoupon().getName());
                    if (!TextUtils.isEmpty(couponReceival.getCoupon().getDescriptionToCustomer())) {
                        viewHolder.getTextView(R.id.personal_coupon_item_unusable_description)
                                .setVisibility(View.VISIBLE);
                        viewHolder.getTextView(R.id.personal_coupon_item_unusable_description)
                                .setText(couponReceival.getCoupon().getDescriptionToCustomer());
                    } else {
                        viewHolder.getTextView(R.id.personal_coupon_item_unusable_description)
                                .setVisibility(View.GONE);
                    }
                    if (couponReceival.getValidTime() != null) {
                        viewHolder.getTextView(R.id.personal_coupon_item_unusable_valid)
                                .setText("有效期至" + dateFormat.format(couponReceival.getValidTime()));
                    } else {
                        viewHolder.getTextView(R.id.personal_coupon_item_unusable_valid)
                                .setText("长期有效");
                    }
                    break;
                case exchangeUsedType:
                    viewHolder.getTextView(R.id.personal_coupon_item_used_name)
                            .setText(couponReceival.getCoupon().getName());
                    if (!TextUtils.isEmpty(couponReceival.getCoupon().getDescriptionToCustomer())) {
                        viewHolder.getTextView(R.id.personal_coupon_item_used_description)
                                .setVisibility(View.VISIBLE);
                        viewHolder.getTextView(R.id.personal_coupon_item_used_description)
                                .setText(couponReceival.getCoupon().getDescriptionToCustomer());
                    } else {
                        viewHolder.getTextView(R.id.personal_coupon_item_used_description)
                                .setVisibility(View.GONE);
                    }
                    if (couponReceival.getValidTime() != null) {
                        viewHolder.getTextView(R.id.personal_coupon_item_used_valid)
                                .setText("有效期至" + dateFormat.format(couponReceival.getValidTime()));
                    } else {
                        viewHolder.getTextView(R.id.personal_coupon_item_used_valid)
                                .setText("长期有效");
                    }
                    break;
                case giftUsableType:
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_name).setText(couponReceival.getCoupon().getName());
                    // Like the voucher and exchange cases, a null valid time shows "长期有效".
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_valid).setText(couponReceival.getValidTime() != null ? dateFormat.format(couponReceival.getValidTime()) + "前可用" : "长期有效");
                    break;
                case giftUnusableType:
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_name).setText(couponReceival.getCoupon().getName());
                    // getItemType yields giftUnusableType only when isUsable returned false, which
                    // needs a non-null valid time, so this branch formats the date without a null
                    // check.
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_valid).setText(dateFormat.format(couponReceival.getValidTime()) + "前可用");
                    break;
                case giftUsedType:
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_name).setText(couponReceival.getCoupon().getName());
                    viewHolder.getTextView(R.id.personal_coupon_item_usable_valid).setText(couponReceival.getValidTime() != null ? dateFormat.format(couponReceival.getValidTime()) + "前可用" : "长期有效");
                    break;
            }
        }
    }

    //判断券是否可用
    private boolean isUsable(MiniHddCouponReceival miniCouponReceival) {
        // Decides whether a coupon is still within its validity, comparing days and ignoring the
        // time of day.
        Date date = miniCouponReceival.getValidTime();
        // No valid time counts as never expiring.
        if (date == null) {
            return true;
        }
        // The deprecated Date getters return the year minus 1900 and a 0-based month, which is why
        // 1900 is added back; the month matches GregorianCalendar's 0-based months, and the hour
        // is dropped.
        GregorianCalendar validTime = new GregorianCalendar(date.getYear() + 1900, date.getMonth(), date.getDate());
        Date today = Calendar.getInstance().getTime();
        GregorianCalendar now = new GregorianCalendar(today.getYear() + 1900, today.getMonth(), today.getDate());
        // Because both sides are truncated to midnight, a coupon valid until 23:00 on some day is
        // still usable at 09:00 that day (equal days, after is false) and becomes unusable from
        // the next day.
        return !now.after(validTime);
    }

}
