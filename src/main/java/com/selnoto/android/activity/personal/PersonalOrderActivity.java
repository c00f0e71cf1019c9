/*
 * Shows the signed-in customer's photography orders as a refreshable list, and lets each row open
 * detail, modification, payment, comment, cancel or call screens. On creation the views are built,
 * then a refresh is triggered, which calls onRefresh and then loadOrders; the fetched orders fill
 * the shared orders list that the inner adapter renders. Row click handlers record the row index
 * in clickedPosition before starting a child activity for a result. onActivityResult uses that
 * index to patch the matching order and redraw only that row. Cancelling an order is done in place
 * from the row, with no child activity.
 */
package com.selnoto.android.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.a.LoadMoreListener;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.photography.PhotographyMainActivity;
import com.selnoto.android.activity.photography.PhotographyPayActivity;
import com.selnoto.android.activity.photography.PhotographyTeamCommentPostActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.RefreshRecyclerView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonalOrderActivity extends BaseActivity3 implements View.OnClickListener, RefreshRecyclerView.RefreshHandler {

    private static final int REQUEST_CODE_MODIFICATION = 1;
    private static final int REQUEST_CODE_DETAIL = 2;

    private RefreshRecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;

    /**
     * The same list instance is handed to the adapter in its constructor, so it is only ever
     * cleared and refilled, never reassigned, or the adapter would keep drawing the old list.
     */
    List<MiniPhotoFollowOrder> orders;

    /**
     * 点击的订单在列表中的位置
     */
    private int clickedPosition;

    private final int REQUEST_CODE_PAY = 0;
    private final int REQUEST_CODE_MODIFY_RESULT = 1;

    private final int DEFAULT_REQUEST_CODE = 0;

    /**
     * initViews must run before callRefresh, because the refresh calls back into loadOrders, which
     * needs recyclerView, adapter and orders to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_page);
        setTitle("我的订单");
        initViews();

        recyclerView.callRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_order_page_empty_btn:
                //跳转到主页
                PhotographyMainActivity.start(this, 1);
                break;
        }
    }

    /**
     * Each case reads clickedPosition, which the matching row click handler set just before
     * launching the child screen; results other than RESULT_OK leave the list untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PAY:
                if (resultCode == RESULT_OK) {
                    // loadOrders is asynchronous, so the full list is replaced later, when the
                    // response arrives; the notifyItemChanged below redraws the row from the data
                    // currently held.
                    loadOrders();//刷新订单列表数据
                    adapter.notifyItemChanged(clickedPosition);
                }
                break;
            case REQUEST_CODE_MODIFY_RESULT:
                if (resultCode == RESULT_OK) {
                    // Only the modification list of the clicked order is swapped for the one
                    // returned under "modificationList"; the rest of the order object is kept.
                    orders.get(clickedPosition).setPhotoFollowOrderModifications((List) data.getSerializableExtra("modificationList"));
                    adapter.notifyItemChanged(clickedPosition);
                }
                break;
            case REQUEST_CODE_DETAIL:
                if (resultCode == RESULT_OK) {
                    // The detail screen returns a whole order under "photoFollowOrder", which
                    // replaces the entry at the clicked index.
                    orders.set(clickedPosition, (MiniPhotoFollowOrder) data.getSerializableExtra("photoFollowOrder"));
                    adapter.notifyItemChanged(clickedPosition);
                }
                break;
        }
    }

    /**
     * orders is created before the adapter because PhotoOrderAdapter passes it to its super
     * constructor.
     */
    private void initViews() {
        orders = new ArrayList<>();
        recyclerView = (RefreshRecyclerView) $(R.id.personal_order_page_recycler);
        adapter = new PhotoOrderAdapter();
        recyclerView.setRefreshHandler(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LoadMoreListener(this).size(10).color(getResources().getColor(R.color.background)));
        recyclerView.setAdapter(adapter);
        // The empty view is shown by the refresh view when the list has no items; its button leads
        // to the photography main page through onClick.
        recyclerView.setEmptyView($(R.id.personal_order_page_empty));
    }

    /**
     * Fetches every customer order in one request with the parameter type=customer; there is no
     * paging, which loadPage reflects.
     */
    private void loadOrders() {
        RequestParams params = new RequestParams();
        params.add("type", "customer");
        ApiClient.get("/photoFollowOrder/list", params, new ListCallback<MiniPhotoFollowOrder>(MiniPhotoFollowOrder.class) {
            @Override
            public void onSuccess(List<MiniPhotoFollowOrder> data) {
                // A null or empty response hides the list and clears orders, so no entries from
                // the last load stay in memory.
                if (data != null && data.size() > 0) {
                    PersonalOrderActivity.this.orders.clear();
                    PersonalOrderActivity.this.orders.addAll(data);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    PersonalOrderActivity.this.orders.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.GONE);
                }
                // A successful load ends the refresh with true; onFinish below ends it with false.
                recyclerView.finishRefresh(true);
            }

            @Override
            public void onFinish() {
                recyclerView.finishRefresh(false);
            }
        });

    }


    @Override
    public void onRefresh() {
        loadOrders();
    }

    /**
     * Marks loading as finished straight away, so scrolling to the end never asks for a second
     * page.
     */
    @Override
    public void loadPage(int page) {
        recyclerView.setLoadEnd();
    }

    /**
     * Binds one order to one row layout; which buttons appear comes from flags the server puts in
     * the order's map, not from rules in this code.
     */
    class PhotoOrderAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrder> {

        /**
         * Formats shoot dates as year.month.day, so 5 March 2020 shows as 2020.03.05.
         */
        SimpleDateFormat dateFormat;

        public PhotoOrderAdapter() {
            super(PersonalOrderActivity.this, orders);
            dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        }


        @Override
        public int getItemLayout(int viewType) {
            return R.layout.activity_personal_order_item_photo;
        }

        /**
         * Binding goes in this order: status text, team and package fields, modification hint,
         * price, then the server flags, and finally the click handlers. The handlers capture order
         * and position from this bind.
         */
        @Override
        public void convert(AdapterViewHolder holder, final MiniPhotoFollowOrder order, final int position) {


            // Cancelled or closed orders show a fixed status text and hide the progress remark;
            // otherwise the progress name is shown, with the remark only when it has text.
            if ("取消".equals(order.getStatus()) || "关闭".equals(order.getStatus())) {//已经取消的状态
                holder.getTextView(R.id.personal_order_item_photo_status).setText("订单已经取消或者关闭");
                holder.getTextView(R.id.personal_order_item_photo_remark).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.personal_order_item_photo_status).setText(order.getProgressName());
                if (TextUtils.isEmpty(order.getProgressDescText())) {
                    holder.getTextView(R.id.personal_order_item_photo_remark).setVisibility(View.GONE);
                } else {
                    holder.getTextView(R.id.personal_order_item_photo_remark).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.personal_order_item_photo_remark).setText(order.getProgressDescText());
                }
            }
            // Without a photo team the avatar URL is null and the name is empty; otherwise the
            // photographer's head image file name gets a fixed suffix to form the URL.
            holder.getImageView(R.id.personal_order_item_photo_team_avatar).setImageUrl(order.getPhotoTeam() == null ? null : order.getPhotoTeam().getPhotographer().getHeadImgFileName() + "-app.mall.service.jpg");
            holder.getTextView(R.id.personal_order_item_photo_team_name).setText(order.getPhotoTeam() == null ? "" : order.getPhotoTeam().getPhotographer().getName());
            holder.getTextView(R.id.personal_order_item_photo_clothing).setText(order.getClothing());
            holder.getTextView(R.id.personal_order_item_photo_scenic).setText(order.getScenicFirstName());
            holder.getTextView(R.id.personal_order_item_photo_item_package).setText(order.getWeddingPackage());

            // An order with no shoot time shows "待定" instead of a date.
            holder.getTextView(R.id.personal_order_item_photo_time).setText(order.getShootTime() == null ? "待定" : dateFormat.format(order.getShootTime()));

            //修改确认
            final TextView modifyBtn = holder.getTextView(R.id.personal_order_item_photo_modification);
            // The modification entry and its divider line are shown only when at least one
            // modification exists, which also ensures buildModificationHint never sees an empty
            // list.
            if (order.getPhotoFollowOrderModifications() == null || order.getPhotoFollowOrderModifications().size() == 0) {
                modifyBtn.setVisibility(View.GONE);
                holder.getView(R.id.personal_order_item_photo_modification_line).setVisibility(View.GONE);
            } else {
                modifyBtn.setVisibility(View.VISIBLE);
                holder.getView(R.id.personal_order_item_photo_modification_line).setVisibility(View.VISIBLE);
                modifyBtn.setText(buildModificationHint(order));
            }

            // The parentheses make the two amounts add before string concatenation; a package
            // price of 3000 and an extra of 200 show 3200, whereas without them the text would
            // read 3000200.
            holder.getTextView(R.id.personal_order_item_photo_price).setText("订单价格：￥" + (order.getPackagePrice() + order.getExpectedExtraChosenPhotoMoney()));

            // For orders with status "失效" the server flags are ignored; all action buttons are
            // hidden and the detail entry is disabled.
            if (!"失效".equals(order.getStatus())) {
                Map<String, Object> map = order.getMap();
                // The optional payText value is appended after the price on the same line.
                if (map.containsKey("payText")) {
                    holder.getTextView(R.id.personal_order_item_photo_price).append(map.get("payText").toString());
                }

                // Each button is shown only when its flag is present and true. isBtnShow records
                // whether any button is visible, so the whole button bar can be hidden when none
                // is.
                boolean isBtnShow = false;

                if (map.containsKey("button_contact") && (Boolean) map.get("button_contact")) {
                    holder.getButton(R.id.personal_order_item_photo_phone).setVisibility(View.VISIBLE);
                    isBtnShow = true;
                } else {
                    holder.getButton(R.id.personal_order_item_photo_phone).setVisibility(View.GONE);
                }

                if (map.containsKey("button_cancel") && (Boolean) map.get("button_cancel")) {
                    holder.getButton(R.id.personal_order_item_photo_cancel).setVisibility(View.VISIBLE);
                    isBtnShow = true;
                } else {
                    holder.getButton(R.id.personal_order_item_photo_cancel).setVisibility(View.GONE);
                }

                if (map.containsKey("button_comment") && (Boolean) map.get("button_comment")) {
                    holder.getButton(R.id.personal_order_item_photo_comment).setVisibility(View.VISIBLE);
                    isBtnShow = true;
                } else {
                    holder.getButton(R.id.personal_order_item_photo_comment).setVisibility(View.GONE);
                }

                if (map.containsKey("button_pay") && (Boolean) map.get("button_pay")) {
                    holder.getButton(R.id.personal_order_item_photo_pay).setVisibility(View.VISIBLE);
                    isBtnShow = true;
                } else {
                    holder.getButton(R.id.personal_order_item_photo_pay).setVisibility(View.GONE);
                }

                holder.getView(R.id.personal_order_item_photo_btn_layout).setVisibility(isBtnShow ? View.VISIBLE : View.GONE);

                // The "enter" flag controls whether the detail area can be tapped. A disabled view
                // does not deliver clicks, so the listener set below has no effect unless this
                // flag is true, and the arrow is hidden while keeping its space.
                if (map.containsKey("enter") && (Boolean) map.get("enter")) {
                    holder.getView(R.id.personal_order_item_photo_detail).setEnabled(true);
                    holder.getView(R.id.personal_order_item_photo_detail_arrow).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.personal_order_item_photo_detail).setEnabled(false);
                    holder.getView(R.id.personal_order_item_photo_detail_arrow).setVisibility(View.INVISIBLE);
                }

            } else {
                holder.getView(R.id.personal_order_item_photo_btn_layout).setVisibility(View.GONE);
                holder.getView(R.id.personal_order_item_photo_detail).setEnabled(false);
                holder.getView(R.id.personal_order_item_photo_detail_arrow).setVisibility(View.INVISIBLE);
            }


            // Listeners are set on every bind, so a recycled row always acts on the order it
            // currently shows.
            holder.getView(R.id.personal_order_item_photo_detail).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saved so that onActivityResult knows which entry to replace when the
                            // detail screen returns.
                            clickedPosition = position;
                            Intent intent = new Intent(PersonalOrderActivity.this, PersonalOrderDetailActivity.class);
                            intent.putExtra("photoFollowOrder", order);
                            startActivityForResult(intent, REQUEST_CODE_DETAIL);
                        }
                    }
            );

            holder.getView(R.id.personal_order_item_photo_modification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                    Intent intent = new Intent(PersonalOrderActivity.this, PersonalOrderModificationActivity.class);
                    // The modification list is sent as a Serializable extra; the screen returns
                    // the updated list under the same key, handled by REQUEST_CODE_MODIFY_RESULT.
                    intent.putExtra("modificationList", (Serializable) order.getPhotoFollowOrderModifications());
                    startActivityForResult(intent, REQUEST_CODE_MODIFY_RESULT);
                }
            });

            holder.getButton(R.id.personal_order_item_photo_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PhoneCallDialog(PersonalOrderActivity.this).show();
                }
            });

            holder.getButton(R.id.personal_order_item_photo_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; "否" only dismisses the dialog, and only "是"
                    // sends the cancel request.
                    new AlertDialog.Builder(PersonalOrderActivity.this, R.style.AlertDialog).setCancelable(true)
                            .setMessage("是否取消该订单？")
                            .setNegativeButton("否", null)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The order id is placed in the path and the request
                                            // carries no parameters. The server sends back the
                                            // updated order, which replaces the row's entry so its
                                            // new status and flags are rendered.
                                            ApiClient.post(String.format("/photoFollowOrder/%d/status/cancel", order.getId()), (RequestParams) null, new ApiCallback<MiniPhotoFollowOrder>(MiniPhotoFollowOrder.class) {
                                                @Override
                                                public void onResponse(MiniPhotoFollowOrder result) {
                                                    // A null result leaves the row and the list
                                                    // unchanged and shows no message.
                                                    if (result != null) {
                                                        orders.set(position, result);
                                                        notifyItemChanged(position);
                                                        ToastUtil.makeText(PersonalOrderActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                }
                                            });
                                        }
                                    }

                            ).show();
                }
            });


            holder.getButton(R.id.personal_order_item_photo_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a photo team there is nothing to comment on, so the tap does
                    // nothing.
                    if (order.getPhotoTeam() != null) {
                        PhotographyTeamCommentPostActivity.start(PersonalOrderActivity.this, order.getPhotoTeam(), order.getId());
                    }
                }
            });

            holder.getButton(R.id.personal_order_item_photo_pay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set so that a RESULT_OK from payment reloads the list and redraws this row.
                    clickedPosition = position;
                    PhotographyPayActivity.start(PersonalOrderActivity.this, REQUEST_CODE_PAY, order.getId(), "订单列表页");
                    // Logs the payment tap, with the channel "自由组合" only for orders whose entrance
                    // equals that exact string and "其他" for all others.
                    EventTracker.onEvent(PersonalOrderActivity.this, "摄影订单列表-支付", "渠道", "WAP摄影-提交订单-自由组合".equals(order.getEntrance()) ? "自由组合" : "其他");
                }
            });

        }

        /**
         * Colours only the count inside the hint: the span starts after the two leading characters
         * and stops before the nine trailing ones. With 3 modifications the text has 12 characters
         * and the span covers index 2 to 3, the digit "3"; with 12 modifications it covers index 2
         * to 4, "12".
         */
        private Spannable buildModificationHint(MiniPhotoFollowOrder order) {
            String hint = String.format("你有%d条订单修改需要确认", order.getPhotoFollowOrderModifications().size());
            SpannableString ss = new SpannableString(hint);
            ss.setSpan(new ForegroundColorSpan(PersonalOrderActivity.this.getResources().getColor(R.color.text_main_color)), 2, ss.length() - 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return ss;
        }

    }
}
