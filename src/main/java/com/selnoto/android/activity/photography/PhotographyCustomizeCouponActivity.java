/*
 * Lets the user pick at most one voucher and one exchange coupon for a photography follow order,
 * then hands the choice on to order submission. loadIntentData reads the order, coupon list, total
 * price, pending flag and optional deposit from the intent, sorts the coupons and binds them to
 * CouponAdapter. Tapping a coupon row stores it in selectedVoucher or selectedExchange, updates
 * the pay price for vouchers and redraws the list so the tick follows the choice. submitCoupons
 * passes the order and chosen ids to PhotographyCommitFinishActivity, and a successful result from
 * that screen is passed back before this one closes.
 */
package com.selnoto.android.activity.photography;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.common.mini.domain.MiniHddCoupon;
import com.selnoto.common.mini.domain.MiniHddCouponReceival;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhotographyCustomizeCouponActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView payPriceView;
    private MiniPhotoFollowOrder followOrder;
    /**
     * Sorted in place in loadIntentData; adapter position p shows element p - 1 because position 0
     * is the rules row.
     */
    private List<MiniHddCouponReceival> couponReceivals;
    /**
     * Only one voucher and one exchange coupon are held at a time; a new tap replaces the previous
     * one, and no path clears a selection.
     */
    private MiniHddCouponReceival selectedVoucher;
    private MiniHddCouponReceival selectedExchange;
    /**
     * Order total before any voucher; the pay price shown is this minus the selected voucher's
     * discount, never below zero.
     */
    private int totalPrice;
    private boolean pending;
    private final int initialType = 0;
    /**
     * -1 means the caller passed no deposit; it is forwarded only when known, so the next screen
     * fetches it otherwise.
     */
    private int depositPrice = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_customize_coupon);
        setTitle("选择优惠券");
        loadIntentData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Request 0 is the submission screen; its RESULT_OK, set once the order detail is
                // shown, is relayed to this screen's caller.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photography_customize_coupon_commit:
                submitCoupons();
        }
    }

    private void loadIntentData() {
        followOrder = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("photoFollowOrder");
        // The list must be non-null, since it is sorted and sized without checks.
        couponReceivals = (List<MiniHddCouponReceival>) getIntent().getSerializableExtra("couponReceivalList");
        totalPrice = getIntent().getIntExtra("totalPrice", 0);
        pending = getIntent().getBooleanExtra("isPending", false);

        recyclerView = (RecyclerView) findView(R.id.photography_customize_coupon_recycler);
        payPriceView = (TextView) findView(R.id.photography_customize_coupon_pay_price);
        TextView payDepositView = (TextView) findView(R.id.photography_customize_coupon_pay_deposit);

        // Vouchers before exchange coupons, then by discount, then by expiry date
        Collections.sort(couponReceivals, new Comparator<MiniHddCouponReceival>() {
            @Override
            public int compare(MiniHddCouponReceival lhs, MiniHddCouponReceival rhs) {
                // Starts at -1 so that any case not assigned below orders lhs first.
                int result = -1;
                MiniHddCoupon.CouponType a = lhs.getCoupon().getCouponType();
                MiniHddCoupon.CouponType b = rhs.getCoupon().getCouponType();
                if (a != b) {
                    // With differing types, only the voucher-versus-exchange pair puts lhs first;
                    // every other mix returns 1.
                    if (!(a == MiniHddCoupon.CouponType.Voucher && b == MiniHddCoupon.CouponType.Exchange)) {
                        result = 1;
                    }
                } else if (lhs.getCoupon().getDiscountPrice() != rhs.getCoupon().getDiscountPrice()) {
                    // Smaller discounts come first, e.g. a 50 coupon sorts before a 100 one.
                    result = Integer.valueOf(lhs.getCoupon().getDiscountPrice()).compareTo(rhs.getCoupon().getDiscountPrice());
                } else {
                    // Coupons without a valid time come before dated ones: a null rhs gives 1, a
                    // null lhs with a dated rhs keeps the initial -1, and two dates sort earliest
                    // first.
                    if (rhs.getValidTime() == null && lhs.getValidTime() == null) {
                        result = 0;
                    } else if (rhs.getValidTime() == null) {
                        result = 1;
                    } else if (lhs.getValidTime() != null) {
                        result = lhs.getValidTime().compareTo(rhs.getValidTime());
                    }
                }
                return result;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CouponAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemDividerDecoration(this).setSpacing(16));

        // Before any voucher is chosen the full total is shown, clamped to zero if negative.
        payPriceView.setText("实付款：￥" + Math.max(totalPrice, 0));

        depositPrice = getIntent().getIntExtra("depositPrice", -1);
        // The deposit line is shown only when the caller supplied an amount.
        if (depositPrice != -1) {
            payDepositView.setText(String.format("预付￥%d即定档期", depositPrice));
            payDepositView.setVisibility(View.VISIBLE);
        } else {
            payDepositView.setVisibility(View.GONE);
        }
    }

    private void submitCoupons() {
        Intent intent = new Intent(this, PhotographyCommitFinishActivity.class);
        // Ids are added only for selected coupons; the submission screen reads an absent extra as
        // -1 and leaves it out of the request.
        if (selectedVoucher != null) {
            intent.putExtra("couponReceivalId", selectedVoucher.getId());
        }
        if (selectedExchange != null) {
            intent.putExtra("exchangeCouponReceivalId", selectedExchange.getId());
        }
        intent.putExtra("photoFollowOrder", followOrder);
        if (depositPrice != -1) {
            intent.putExtra("depositPrice", depositPrice);
        }
        intent.putExtra("isPending", pending);
        // The source is always recorded as work detail, which decides the analytics label on the
        // next screen.
        intent.putExtra("from", PhotographyCommitFinishActivity.FROM_WORK_DETAIL);
        // Request code 0 must match the case handled in onActivityResult.
        startActivityForResult(intent, 0);
    }

    private class CouponAdapter extends RecyclerView.Adapter {

        private final int TYPE_RULE = 0;
        private final int TYPE_VOUCHER = 1;
        private final int TYPE_EXCHANGE = 2;
        private final int TYPE_NONE = -1;

        @Override
        public int getItemCount() {
            // One extra row for the rules link at position 0.
            return couponReceivals.size() + 1;
        }


        @Override
        public int getItemViewType(int position) {
            int type = TYPE_NONE;
            if (position == 0) {
                type = TYPE_RULE;
            } else {
                MiniHddCouponReceival receival = couponReceivals.get(position - 1);
                // Only unused voucher and exchange coupons get a coupon view type; any other
                // coupon stays TYPE_NONE.
                if (receival.getStatus() == MiniHddCouponReceival.CouponStatus.NotUsed) {
                    if (receival.getCoupon().getCouponType() == MiniHddCoupon.CouponType.Voucher) {
                        type = TYPE_VOUCHER;
                    } else if (receival.getCoupon().getCouponType() == MiniHddCoupon.CouponType.Exchange) {
                        type = TYPE_EXCHANGE;
                    }
                }
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            LayoutInflater inflater = getLayoutInflater();
            RecyclerView.ViewHolder holder = null;
            switch (type) {
                case TYPE_RULE:
                    holder = new RuleViewHolder(inflater.inflate(R.layout.activity_personal_coupon_item_rule, parent, false));
                    break;
                case TYPE_VOUCHER:
                    // The type is passed into the holder so it looks up only the views its layout
                    // has and knows which selection its clicks change.
                    holder = new CouponViewHolder(inflater.inflate(R.layout.activity_personal_coupon_voucher_item_usable, parent, false), TYPE_VOUCHER);
                    break;
                case TYPE_EXCHANGE:
                    holder = new CouponViewHolder(inflater.inflate(R.layout.activity_personal_coupon_exchange_item_usable, parent, false), TYPE_EXCHANGE);
                    break;
                default:
                    holder = new RecyclerView.ViewHolder(new View(parent.getContext())) {};
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CouponViewHolder) {
                // Only coupon holders are bound, since the rules row has nothing to fill.
                MiniHddCouponReceival receival = couponReceivals.get(position - 1);
                switch (receival.getCoupon().getCouponType()) {
                    case Voucher:
                        ((CouponViewHolder) holder).receival = receival;
                        ((CouponViewHolder) holder).priceView.setText("￥" + receival.getCoupon().getDiscountPrice());
                        ((CouponViewHolder) holder).nameView.setText(receival.getCoupon().getName());
                        ((CouponViewHolder) holder).thresholdView.setText(String.format("满%d元可用", receival.getCoupon().getOrderTotalFeeThreshold()));
                        // An empty customer description hides its view rather than leaving a blank
                        // line.
                        if (!TextUtils.isEmpty(receival.getCoupon().getDescriptionToCustomer())) {
                            ((CouponViewHolder) holder).descriptionView.setText(receival.getCoupon().getDescriptionToCustomer());
                            ((CouponViewHolder) holder).descriptionView.setVisibility(View.VISIBLE);
                        } else {
                            ((CouponViewHolder) holder).descriptionView.setVisibility(View.GONE);
                        }
                        // A null valid time means the coupon does not expire, shown as a fixed
                        // long-term label instead of a date.
                        if (receival.getValidTime() != null) {
                            ((CouponViewHolder) holder).validView.setText(new SimpleDateFormat("有效期至yyyy-MM-dd", Locale.getDefault()).format(receival.getValidTime()));
                        } else {
                            ((CouponViewHolder) holder).validView.setText("长期有效");
                        }
                        // The tick shows only on the row whose id matches the current selection,
                        // and since all rows are redrawn after each tap, at most one voucher shows
                        // it.
                        if (selectedVoucher != null && selectedVoucher.getId() == receival.getId()) {
                            ((CouponViewHolder) holder).selectView.setVisibility(View.VISIBLE);
                        } else {
                            ((CouponViewHolder) holder).selectView.setVisibility(View.GONE);
                        }
                        break;
                    // Exchange coupons have no price or threshold, so only name, description,
                    // expiry and tick are set.
                    case Exchange:
                        ((CouponViewHolder) holder).receival = receival;
                        ((CouponViewHolder) holder).nameView.setText(receival.getCoupon().getName());
                        if (!TextUtils.isEmpty(receival.getCoupon().getDescriptionToCustomer())) {
                            ((CouponViewHolder) holder).descriptionView.setText(receival.getCoupon().getDescriptionToCustomer());
                        } else {
                            ((CouponViewHolder) holder).descriptionView.setText("");
                        }
                        if (receival.getValidTime() != null) {
                            ((CouponViewHolder) holder).validView.setText(new SimpleDateFormat("有效期至yyyy-MM-dd", Locale.getDefault()).format(receival.getValidTime()));
                        } else {
                            ((CouponViewHolder) holder).validView.setText("长期有效");
                        }
                        if (selectedExchange != null && selectedExchange.getId() == receival.getId()) {
                            ((CouponViewHolder) holder).selectView.setVisibility(View.VISIBLE);
                        } else {
                            ((CouponViewHolder) holder).selectView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }

        class CouponViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set on every bind and read by the click listener, so a tap always acts on the coupon
             * this recycled holder currently shows.
             */
            MiniHddCouponReceival receival;
            TextView priceView;
            TextView nameView;
            TextView thresholdView;
            TextView descriptionView;
            TextView validView;
            View selectView;

            /**
             * type is final so the click listener can branch on it without asking the adapter
             * again.
             */
            public CouponViewHolder(View itemView, final int type) {
                super(itemView);
                switch (type) {
                    case TYPE_VOUCHER:
                        priceView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_price);
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        thresholdView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_threshold);
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = itemView.findViewById(R.id.personal_coupon_item_usable_select);
                        break;
                    case TYPE_EXCHANGE:
                        nameView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_name);
                        descriptionView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_description);
                        validView = (TextView) itemView.findViewById(R.id.personal_coupon_item_usable_valid);
                        selectView = itemView.findViewById(R.id.personal_coupon_item_usable_select);
                        break;
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (type == TYPE_VOUCHER) {
                            selectedVoucher = receival;
                            // E.g. a total of 3000 with a 500 voucher shows 2500, while a 4000
                            // voucher shows 0 rather than a negative amount.
                            int price = totalPrice - selectedVoucher.getCoupon().getDiscountPrice();
                            payPriceView.setText("实付款：￥" + Math.max(price, 0));
                        } else if (type == TYPE_EXCHANGE) {
                            selectedExchange = receival;
                        }
                        // Redraws every row so the previous selection's tick is hidden and the new
                        // one shown.
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }

        class RuleViewHolder extends RecyclerView.ViewHolder {
            public RuleViewHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.personal_coupon_item_rule).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the coupon rules page, built from the API base URL, in a web
                        // screen.
                        WebActivity.openWithTitle(PhotographyCustomizeCouponActivity.this, ApiClient.buildUrl("/views/coupon_rule.html", null), "#auto_title#");
                    }
                });
            }
        }
    }
}
