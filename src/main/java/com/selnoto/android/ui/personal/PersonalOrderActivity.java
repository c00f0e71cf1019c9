/*
 * Lists the customer's photography follow-up orders and routes each row's actions to payment,
 * detail, modification, comment, cancel and phone screens. `loadOrders` fetches the whole list in
 * one request, and `onRefresh` triggers it. `loadPage` immediately reports the end, so no second
 * page is ever requested. Before launching a detail, modification or pay screen, the row click
 * handlers store the row index in `selectedPosition`. `onActivityResult` then uses that index to
 * patch or redraw the matching entry in `orders`. Which buttons and links a row shows is driven by
 * flags in the order's server-supplied map.
 */
package com.selnoto.android.ui.personal;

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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.photography.PhotographyMainActivity;
import com.selnoto.android.ui.photography.PhotographyPayActivity;
import com.selnoto.android.ui.photography.PhotographyTeamCommentPostActivity;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalOrderActivity extends ToolbarActivity implements View.OnClickListener, RefreshRecyclerView.LoadListener {

    /**
     * Request codes for the modification and detail screens; `onActivityResult` switches on these
     * together with `payRequestCode`.
     */
    private static final int REQUEST_MODIFICATION = 1;
    private static final int REQUEST_DETAIL = 2;

    private RefreshRecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private List<MiniPhotoFollowOrder> orders;
    /**
     * Written by the detail, modification and pay click handlers just before they leave this
     * screen, and read back in `onActivityResult` to find the affected row.
     */
    private int selectedPosition;
    /**
     * Declared final with a constant initializer, which is what allows it to serve as a `case`
     * label in `onActivityResult`.
     */
    private final int payRequestCode = 0;
    private final int pageStart = 1;
    private final int positionStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_order_page);
        setTitle("我的订单");
        initView();
        recyclerView.startRefresh();
    }

    @Override
    public void onClick(View v) {
        // Only the empty-state button is routed here; it opens the photography main screen.
        if (v.getId() == R.id.personal_order_page_empty_btn) {
            PhotographyMainActivity.start(this, PhotographyMainActivity.SOURCE_HOME);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After a successful payment, the whole list is fetched again in the background.
            // Meanwhile, the stored row is redrawn at once, and the reload's `onSuccess` redraws
            // every row when it arrives.
            case payRequestCode:
                if (resultCode == RESULT_OK) {
                    loadOrders();
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            // The modification screen hands back its list under "modificationList"; only that
            // field of the stored order is replaced.
            case REQUEST_MODIFICATION:
                if (resultCode == RESULT_OK) {
                    List modifications = (List) data.getSerializableExtra("modificationList");
                    orders.get(selectedPosition).setPhotoFollowOrderModifications(modifications);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
            // The detail screen returns a whole order under "photoFollowOrder", which replaces the
            // entry at the stored index.
            case REQUEST_DETAIL:
                if (resultCode == RESULT_OK) {
                    MiniPhotoFollowOrder photoFollowOrder = (MiniPhotoFollowOrder) data.getSerializableExtra("photoFollowOrder");
                    orders.set(selectedPosition, photoFollowOrder);
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
        }
    }

    /**
     * `orders` is created before the adapter because `OrderAdapter`'s constructor passes this list
     * to its superclass.
     */
    private void initView() {
        orders = new ArrayList<>();
        recyclerView = (RefreshRecyclerView) findView(R.id.personal_order_page_recycler);
        adapter = new OrderAdapter();
        recyclerView.setRefreshHandler(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RowDividerDecoration(this).setFirstSpacingChain(10).setDividerColorChain(getResources().getColor(R.color.background)));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(findView(R.id.personal_order_page_empty));
    }

    /**
     * Requests every order of type "customer" in one call; there is no page parameter, which
     * matches `loadPage` ending paging at once.
     */
    private void loadOrders() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "customer");
        HttpClient.getInstance().request(ApiUrls.photoFollowOrderListUrl, params, new ListCallback<MiniPhotoFollowOrder>(MiniPhotoFollowOrder.class) {

            @Override
            public void onSuccess(List<MiniPhotoFollowOrder> data) {
                // Only a non-empty result replaces the list. An empty or null result hides the
                // recycler view and leaves the old contents in `orders`.
                if (data != null && data.size() > 0) {
                    orders.clear();
                    orders.addAll(data);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    orders.clear();
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.GONE);
                }
                // Called on success whether or not any orders came back; on failure, `false` is
                // passed instead.
                recyclerView.refresh(true);
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception error) {
                recyclerView.refresh(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadOrders();
    }

    /**
     * Any page request is answered by marking loading as finished, so the single `loadOrders` call
     * is the whole data set.
     */
    @Override
    public void loadPage(int page) {
        // 只有一页
        recyclerView.setLoadEnd();
    }

    private class OrderAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrder> {

        /**
         * One formatter per adapter instance, used for shoot dates, for example "2016.05.20"-style
         * output from the "yyyy.MM.dd" pattern.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

        public OrderAdapter() {
            super(PersonalOrderActivity.this, orders);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_personal_order_item_photo;
        }

        /**
         * Every view's visibility, enabled state and listener is set on both branches. Rows are
         * recycled, so anything left unset would keep the previous order's state.
         */
        @Override
        public void bindItem(ItemViewHolder holder, final MiniPhotoFollowOrder item, final int position) {
            // Cancelled ("取消") or closed ("关闭") orders show a fixed message and hide the remark.
            // Other orders show the progress name, and the remark only when its text is non-empty.
            if ("取消".equals(item.getStatus()) || "关闭".equals(item.getStatus())) {
                holder.getTextView(R.id.personal_order_item_photo_status).setText("订单已经取消或者关闭");
                holder.getTextView(R.id.personal_order_item_photo_remark).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.personal_order_item_photo_status).setText(item.getProgressName());
                if (!TextUtils.isEmpty(item.getProgressDescText())) {
                    holder.getTextView(R.id.personal_order_item_photo_remark).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.personal_order_item_photo_remark).setText(item.getProgressDescText());
                } else {
                    holder.getTextView(R.id.personal_order_item_photo_remark).setVisibility(View.GONE);
                }
            }
            // Without a photo team, the avatar URL is null and the name is blank. Otherwise the
            // photographer's head-image file name gets the "-app.mall.service.jpg" suffix
            // appended.
            holder.getStyledTextView(R.id.personal_order_item_photo_team_avatar).setImageUrl(item.getPhotoTeam() == null ? null : item.getPhotoTeam().getPhotographer().getHeadImgFileName() + "-app.mall.service.jpg");
            holder.getTextView(R.id.personal_order_item_photo_team_name).setText(item.getPhotoTeam() == null ? "" : item.getPhotoTeam().getPhotographer().getName());
            holder.getTextView(R.id.personal_order_item_photo_clothing).setText(item.getClothing());
            holder.getTextView(R.id.personal_order_item_photo_scenic).setText(item.getScenicFirstName());
            holder.getTextView(R.id.personal_order_item_photo_item_package).setText(item.getWeddingPackage());
            // A null shoot time displays "待定" instead of a date.
            holder.getTextView(R.id.personal_order_item_photo_time).setText(item.getShootTime() == null ? "待定" : dateFormat.format(item.getShootTime()));
            final TextView modification = holder.getTextView(R.id.personal_order_item_photo_modification);
            // The hint and its separator line appear only when the order has at least one
            // modification.
            if (item.getPhotoFollowOrderModifications() != null && item.getPhotoFollowOrderModifications().size() != 0) {
                modification.setVisibility(View.VISIBLE);
                holder.getView(R.id.personal_order_item_photo_modification_line).setVisibility(View.VISIBLE);
                modification.setText(buildModificationHint(item));
            } else {
                modification.setVisibility(View.GONE);
                holder.getView(R.id.personal_order_item_photo_modification_line).setVisibility(View.GONE);
            }
            // 购买状态
            holder.getTextView(R.id.personal_order_item_photo_price).setText("订单价格：￥" + (item.getPackagePrice() + item.getExpectedExtraChosenPhotoMoney()));
            // Orders with status "失效" skip the flag map entirely. They get no buttons and a
            // disabled, arrowless detail area.
            if (!"失效".equals(item.getStatus())) {
                Map data = item.getMap();
                if (data.containsKey("payText")) {
                    holder.getTextView(R.id.personal_order_item_photo_price).append(data.get("payText").toString());
                }
                // Tracks whether any of the four buttons is shown, so the button bar can be hidden
                // when all are gone.
                boolean needBtnLayout = false;
                // A missing key means the button is hidden. A present key is cast to `Boolean` and
                // unboxed, so each flag is expected to be a boolean value.
                if (data.containsKey("button_contact") && (Boolean) data.get("button_contact")) {
                    holder.getButton(R.id.personal_order_item_photo_phone).setVisibility(View.VISIBLE);
                    needBtnLayout = true;
                } else {
                    holder.getButton(R.id.personal_order_item_photo_phone).setVisibility(View.GONE);
                }
                if (data.containsKey("button_cancel") && (Boolean) data.get("button_cancel")) {
                    holder.getButton(R.id.personal_order_item_photo_cancel).setVisibility(View.VISIBLE);
                    needBtnLayout = true;
                } else {
                    holder.getButton(R.id.personal_order_item_photo_cancel).setVisibility(View.GONE);
                }
                if (data.containsKey("button_comment") && (Boolean) data.get("button_comment")) {
                    holder.getButton(R.id.personal_order_item_photo_comment).setVisibility(View.VISIBLE);
                    needBtnLayout = true;
                } else {
                    holder.getButton(R.id.personal_order_item_photo_comment).setVisibility(View.GONE);
                }
                if (data.containsKey("button_pay") && (Boolean) data.get("button_pay")) {
                    holder.getButton(R.id.personal_order_item_photo_pay).setVisibility(View.VISIBLE);
                    needBtnLayout = true;
                } else {
                    holder.getButton(R.id.personal_order_item_photo_pay).setVisibility(View.GONE);
                }
                holder.getView(R.id.personal_order_item_photo_btn_layout).setVisibility(needBtnLayout ? View.VISIBLE : View.GONE);
                // The "enter" flag controls both whether the detail area responds to clicks and
                // whether its arrow is drawn. When off, the arrow is INVISIBLE rather than GONE,
                // so it keeps its space.
                if (data.containsKey("enter") && (Boolean) data.get("enter")) {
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
            // Listeners are reattached on every bind so that they capture the order and position
            // of the row currently shown.
            holder.getView(R.id.personal_order_item_photo_detail).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stored so that `onActivityResult` with `REQUEST_DETAIL` knows which entry to
                    // replace.
                    selectedPosition = position;
                    Intent intent = new Intent(PersonalOrderActivity.this, PersonalOrderDetailActivity.class);
                    intent.putExtra("photoFollowOrder", item);
                    startActivityForResult(intent, REQUEST_DETAIL);
                }
            });
            // The current modification list is sent to the modification screen, which returns an
            // updated list under the same key.
            holder.getView(R.id.personal_order_item_photo_modification).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    Intent intent = new Intent(PersonalOrderActivity.this, PersonalOrderModificationActivity.class);
                    intent.putExtra("modificationList", (Serializable) item.getPhotoFollowOrderModifications());
                    startActivityForResult(intent, REQUEST_MODIFICATION);
                }
            });
            holder.getButton(R.id.personal_order_item_photo_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PhoneCallDialog(PersonalOrderActivity.this).show();
                }
            });
            // Cancelling asks for confirmation first. "否" only closes the dialog, and "是" sends
            // the cancel request for this order's id.
            holder.getButton(R.id.personal_order_item_photo_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(PersonalOrderActivity.this, R.style.AlertDialog)
                            .setCancelable(true)
                            .setMessage("是否取消该订单？")
                            .setNegativeButton("否", null)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The order id is formatted into the cancel URL. The returned
                                    // order replaces the row at the captured bind position, not
                                    // `selectedPosition`.
                                    HttpClient.getInstance().request(String.format(ApiUrls.photoFollowOrderCancelUrl, item.getId()), new JsonCallback<MiniPhotoFollowOrder>(MiniPhotoFollowOrder.class) {

                                        @Override
                                        public void onSuccess(MiniPhotoFollowOrder order) {
                                            // A null response leaves the row unchanged and shows
                                            // no toast.
                                            if (order != null) {
                                                orders.set(position, order);
                                                notifyItemChanged(position);
                                                CustomToast.makeText(PersonalOrderActivity.this, "取消成功", CustomToast.LENGTH_SHORT).show();
                                            }
                                        }

                                    });
                                }
                            })
                            .show();
                }
            });
            // Comment posting is only launched when the order has a photo team, since that team is
            // passed to the next screen.
            holder.getButton(R.id.personal_order_item_photo_comment).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.getPhotoTeam() != null) {
                        PhotographyTeamCommentPostActivity.start(PersonalOrderActivity.this, item.getPhotoTeam(), item.getId());
                    }
                }
            });
            // Records the row before launching payment so that `onActivityResult` can redraw it
            // after a successful payment.
            holder.getButton(R.id.personal_order_item_photo_pay).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    PhotographyPayActivity.launch(PersonalOrderActivity.this, 0, item.getId(), "订单列表页");
                }
            });
        }

        /**
         * Builds a hint such as "你有3条订单修改需要确认", with the count drawn in the main text colour.
         */
        private Spannable buildModificationHint(MiniPhotoFollowOrder order) {
            Spannable spannable = new SpannableString(String.format("你有%d条订单修改需要确认", order.getPhotoFollowOrderModifications().size()));
            // Index 2 is just past "你有", where the formatted count begins.
            int startIndex = 2;
            // The fixed tail "条订单修改需要确认" is 9 characters long, so the span covers exactly the
            // digits. For a count of 3, the text is 12 long and the span is 2 to 3. For 12, it is
            // 2 to 4.
            int endIndex = spannable.length() - 9;
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

    }

}
