/*
 * Builds the user's consultation history from three list requests: orders with an interest hotel,
 * photography consult orders and mall consult orders. Each result is wrapped in a ConsultItem and
 * shown in one RecyclerView, newest first, under month header rows. loadOrders starts all three
 * requests at once. Each callback, on success or failure, appends to the shared consultItems list
 * and calls onDataLoaded, which uses pendingCount to act only after the last response. That final
 * pass drops rows lacking the data they need, sorts, inserts headers and refreshes the list or
 * shows the empty view, while ConsultAdapter picks layout, binding and tap target per ItemType.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.DividerDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.hotel.HotelDetailActivity;
import com.selnoto.android.activity.mall.MallMerchantDetailActivity;
import com.selnoto.android.activity.mall.MallServiceDetailActivity;
import com.selnoto.android.activity.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.MallMerchantTypeTextView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniMallConsultOrder;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMerchant;
import com.selnoto.common.mini.domain.MiniOrder;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersonalConsultActivity extends BaseActivity3 {

    /**
     * Shared by all three request callbacks and the adapter; items are appended in whatever order
     * responses arrive and only put in display order by onDataLoaded.
     */
    private List<ConsultItem> consultItems;
    private int pendingCount; // 尚未返回的请求数（取负值）
    private LinearLayout emptyView;
    private RecyclerView recyclerView;

    /**
     * The code of each constant is the RecyclerView view type returned by getItemType; getLayoutId
     * and bindItem turn it back into a constant through fromCode.
     */
    private enum ItemType {
        head(0), hotel(1), photo(2), mallService(3), mallMerchant(4);

        int code;

        ItemType(int code) {
            this.code = code;
        }

        /**
         * Inverse of the code field; any value outside 0 to 4 falls back to head, so an unknown
         * view type is laid out and bound as a header row.
         */
        static ItemType fromCode(int code) {
            switch (code) {
                case 0:
                    return head;
                case 1:
                    return hotel;
                case 2:
                    return photo;
                case 3:
                    return mallService;
                case 4:
                    return mallMerchant;
            }
            return head;
        }
    }

    /**
     * One list row: either a month header, where only title is set, or a consultation whose type
     * says which of hotel, photoTeam, mallService and merchant are filled.
     */
    private class ConsultItem {
        public long orderId;
        public Date createTime;
        public ItemType type;
        public MiniHotel hotel;
        public MiniPhotoTeam photoTeam;
        public MiniMallService mallService;
        public MiniMallConsultOrder.ConsultOrderStatus status;
        public MiniMerchant merchant;
        public String title;

        /**
         * Header rows get no createTime; their id is the negated hash of the title, so the same
         * title always yields the same id for getItemId.
         */
        public ConsultItem(String title) {
            this.orderId = -(title.hashCode());
            this.type = ItemType.head;
            this.title = title;
        }

        /**
         * Each MiniOrder becomes a hotel row built from its interest hotel, which may be null;
         * removeInvalidItems drops such rows before display.
         */
        public ConsultItem(MiniOrder order) {
            this.orderId = order.getId();
            this.createTime = order.getCreateTime();
            this.type = ItemType.hotel;
            this.hotel = order.getInterestHotel();
        }

        /**
         * Only the photo team is kept; rows whose team or photographer is null are dropped later
         * in removeInvalidItems.
         */
        public ConsultItem(MiniPhotoConsultOrder order) {
            this.orderId = order.getId();
            this.createTime = order.getCreateTime();
            this.type = ItemType.photo;
            this.photoTeam = order.getPhotoTeam();
        }

        /**
         * A mall consultation starts as a merchant row with the order's merchant; when the order
         * names a service it becomes a service row and the merchant is replaced by the service's
         * own merchant. Status is kept for both kinds.
         */
        public ConsultItem(MiniMallConsultOrder order) {
            this.orderId = order.getId();
            this.createTime = order.getCreateTime();
            this.type = ItemType.mallMerchant;
            this.merchant = order.getMerchant();
            this.status = order.getStatus();
            if (order.getMallService() != null) {
                this.type = ItemType.mallService;
                this.mallService = order.getMallService();
                this.merchant = mallService.getMerchant();
            }
        }

        @Override
        public String toString() {
            // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1 to print a
            // calendar year and a month from 1 to 12. Only consultation rows carry a createTime
            // for this.
            return type.name() + ":" + (createTime.getYear() + 1900) + ":" + (createTime.getMonth() + 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_consult);
        setTitle("我的咨询");

        // setupViews must run first: the callbacks started by loadOrders append to consultItems,
        // and onDataLoaded uses emptyView and recyclerView, all assigned there.
        setupViews();

        loadOrders();
    }

    private void setupViews() {
        // Created before the adapter, whose constructor receives this list.
        consultItems = new ArrayList<>();

        emptyView = $(R.id.ll_empty_view);

        recyclerView = $(R.id.personal_consult_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new ConsultAdapter());
        recyclerView.addItemDecoration(new DividerDecoration(this)
                .setItemSpacing(9).setEdgeSpacing(9)
                .setColor(getResources().getColor(R.color.background)));
    }

    /**
     * View type, layout, binding and tap handling all follow from each item's ItemType.
     */
    private class ConsultAdapter extends BaseRecyclerAdapter<ConsultItem> {

        public ConsultAdapter() {
            super(PersonalConsultActivity.this, consultItems);
        }

        @Override
        protected long getItemId(ConsultItem item, int position) {
            // Consultation rows use the server order id, header rows their negated title hash.
            return item.orderId;
        }

        @Override
        public int getItemType(ConsultItem item, int position) {
            return item.type.code;
        }

        @Override
        public int getLayoutId(int itemType) {
            int res = 0;
            // fromCode never returns null, so one case always matches and res is never returned as
            // 0.
            switch (ItemType.fromCode(itemType)) {
                case head:
                    res = R.layout.activity_personal_consult_head;
                    break;
                case hotel:
                    res = R.layout.activity_personal_consult_hotel;
                    break;
                case photo:
                    res = R.layout.activity_personal_consult_photo;
                    break;
                case mallService:
                    res = R.layout.activity_personal_consult_mall_service;
                    break;
                case mallMerchant:
                    res = R.layout.activity_personal_consult_mall_merchant;
                    break;
            }
            return res;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, final ConsultItem data, int position) {
            // Each case fills only the views of its own layout, and skips the detail views when
            // the object it needs is null.
            switch (ItemType.fromCode(holder.viewType)) {
                case head:
                    holder.getTextView(R.id.title).setText(data.title);
                    break;
                case hotel:
                    // Only month and day are shown; the month header above groups the rows by year
                    // and month.
                    holder.getTextView(R.id.time).setText(DateFormatter.format(data.createTime, "MM-dd"));
                    final MiniHotel hotel = data.hotel;
                    if (hotel != null) {
                        // With no first image an empty string is loaded; otherwise the fixed
                        // suffix is appended to the image URL.
                        holder.getImageView(R.id.cover).load(hotel.getFirstImage() == null ? "" : hotel.getFirstImage().getUrl() + "-app.a.jpg");

                        // Both branches set the overlay and all three text views, so a recycled
                        // row never keeps values from the item it showed before.
                        if (hotel.isTakenDown()) {
                            holder.getView(R.id.cancel).setVisibility(View.VISIBLE);
                            holder.getTextView(R.id.name).setText("");
                            holder.getTextView(R.id.address).setText("");
                            holder.getTextView(R.id.price).setText("");
                        } else {
                            holder.getView(R.id.cancel).setVisibility(View.GONE);
                            holder.getTextView(R.id.name).setText(hotel.getName());
                            holder.getTextView(R.id.address).setText(hotel.getDistrict());
                            holder.getTextView(R.id.price).setText(String.format("￥%d起/桌", hotel.getMinPricePerTable()));
                        }
                    }
                    break;
                case photo:
                    holder.getTextView(R.id.time).setText(DateFormatter.format(data.createTime, "MM-dd"));
                    final MiniPhotoTeam photoTeam = data.photoTeam;
                    // Avatar and name come from the photographer, so a team without one leaves the
                    // row unfilled.
                    if (photoTeam != null && photoTeam.getPhotographer() != null) {
                        holder.getAvatarView(R.id.avatar).load(photoTeam.getPhotographer().getHeadImgFileName());
                        holder.getTextView(R.id.name).setText(photoTeam.getPhotographer().getName());

                        if (photoTeam.isTakenDown()) {
                            holder.getView(R.id.cancel).setVisibility(View.VISIBLE);
                            holder.getTextView(R.id.level).setText("");
                            holder.getTextView(R.id.count_order).setText("");
                            holder.getTextView(R.id.count_good_comment).setText("");
                        } else {
                            holder.getView(R.id.cancel).setVisibility(View.GONE);
                            // The level may be null, in which case an empty label is shown.
                            holder.getTextView(R.id.level).setText(photoTeam.getPhotographerLevel() == null ? "" : photoTeam.getPhotographerLevel().getName());
                            holder.getTextView(R.id.count_order).setText("订单 " + photoTeam.getOrderCount());
                            holder.getTextView(R.id.count_good_comment).setText("好评 " + photoTeam.getGoodCommentCount());
                        }
                    }
                    break;
                case mallService:
                    holder.getTextView(R.id.time).setText(DateFormatter.format(data.createTime, "MM-dd"));
                    final MiniMallService mallService = data.mallService;
                    final MiniMerchant merchant = data.merchant;
                    // Service and merchant each have their own taken-down overlay, so either can
                    // show without the other.
                    if (mallService != null && merchant != null) {
                        ((MallMerchantTypeTextView) holder.getView(R.id.type)).setup(mallService.getServiceCategory());
                        holder.getAvatarView(R.id.avatar).load(merchant.getLogoFileUrl());
                        holder.getTextView(R.id.name_merchant).setText(merchant.getComName());
                        holder.getView(R.id.cancel_merchant).setVisibility(merchant.isTakenDown() ? View.VISIBLE : View.GONE);
                        holder.getImageView(R.id.cover).load(mallService.getCoverImageUrl());
                        holder.getTextView(R.id.name_service).setText(mallService.getName());
                        if (mallService.isTakenDown()) {
                            holder.getView(R.id.cancel_service).setVisibility(View.VISIBLE);
                            holder.getTextView(R.id.price).setText("");
                        } else {
                            holder.getView(R.id.cancel_service).setVisibility(View.GONE);
                            holder.getTextView(R.id.price).setText("￥" + mallService.getPrice());
                        }
                        // Set on every bind, replacing any listener from an earlier item this
                        // holder showed; it captures this row's merchant for the phone number.
                        holder.getView(R.id.contact).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new PhoneCallDialog(PersonalConsultActivity.this, merchant.getRealContactPhone()).show();
                            }
                        });
                        TextView statusView = holder.getTextView(R.id.status);
                        // Null, Deal and Test hide the label; FollowUp, TakenDown and Normal each
                        // show their own text.
                        if (data.status == null || data.status == MiniMallConsultOrder.ConsultOrderStatus.Deal || data.status == MiniMallConsultOrder.ConsultOrderStatus.Test) {
                            statusView.setVisibility(View.GONE);
                        } else {
                            statusView.setVisibility(View.VISIBLE);
                            switch (data.status) {
                                case FollowUp:
                                    statusView.setText("跟进中");
                                    break;
                                case TakenDown:
                                    statusView.setText("已失效");
                                    break;
                                case Normal:
                                    statusView.setText("未处理");
                                    break;
                            }
                        }
                    }
                    break;
                case mallMerchant:
                    holder.getTextView(R.id.time).setText(DateFormatter.format(data.createTime, "MM-dd"));
                    final MiniMerchant consultedMerchant = data.merchant;
                    if (consultedMerchant != null) {
                        ((MallMerchantTypeTextView) holder.getView(R.id.type)).setup(consultedMerchant);
                        holder.getAvatarView(R.id.avatar).load(consultedMerchant.getLogoFileUrl());
                        holder.getTextView(R.id.name).setText(consultedMerchant.getComName());
                        if (consultedMerchant.isTakenDown()) {
                            holder.getView(R.id.cancel).setVisibility(View.VISIBLE);
                            holder.getTextView(R.id.count_service).setText("");
                            holder.getTextView(R.id.count_work).setText("");
                        } else {
                            holder.getView(R.id.cancel).setVisibility(View.GONE);
                            holder.getTextView(R.id.count_service).setText("套餐 " + consultedMerchant.getServiceNumber());
                            holder.getTextView(R.id.count_work).setText("作品 " + consultedMerchant.getWorkNumber());
                        }
                        holder.getView(R.id.contact).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new PhoneCallDialog(PersonalConsultActivity.this, consultedMerchant.getRealContactPhone()).show();
                            }
                        });
                        TextView statusView = holder.getTextView(R.id.status);
                        // Same status rule as the service row: Null, Deal and Test hide the label.
                        if (data.status == null || data.status == MiniMallConsultOrder.ConsultOrderStatus.Deal || data.status == MiniMallConsultOrder.ConsultOrderStatus.Test) {
                            statusView.setVisibility(View.GONE);
                        } else {
                            statusView.setVisibility(View.VISIBLE);
                            switch (data.status) {
                                case FollowUp:
                                    statusView.setText("跟进中");
                                    break;
                                case TakenDown:
                                    statusView.setText("已失效");
                                    break;
                                case Normal:
                                    statusView.setText("未处理");
                                    break;
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        protected void handleItemClick(AdapterViewHolder holder, ConsultItem data, int position) {
            // Header rows match no case, so tapping them does nothing. The cases use hotel,
            // photoTeam, mallService and merchant without null checks and depend on
            // removeInvalidItems having dropped rows where these are null.
            switch (data.type) {
                case hotel:
                    if (data.hotel.isTakenDown()) {
                        ToastUtil.show(PersonalConsultActivity.this, "商家已注销，勿念！");
                    } else {
                        Intent intent = new Intent(PersonalConsultActivity.this, HotelDetailActivity.class);
                        intent.putExtra("hotel", data.hotel);
                        startActivity(intent);
                    }
                    break;
                case photo:
                    if (data.photoTeam.isTakenDown()) {
                        ToastUtil.show(PersonalConsultActivity.this, "商家已注销，勿念！");
                    } else {
                        PhotographyTeamDetailActivity.start(PersonalConsultActivity.this, data.photoTeam, true);
                    }
                    break;
                case mallService:
                    // A taken-down service is reported before a taken-down merchant, so when both
                    // are down only the service message appears.
                    if (data.mallService.isTakenDown()) {
                        ToastUtil.show(PersonalConsultActivity.this, "请等待套餐重新上架");
                    } else if (data.merchant.isTakenDown()) {
                        ToastUtil.show(PersonalConsultActivity.this, "商家已注销，勿念！");
                    } else {
                        MallServiceDetailActivity.start(PersonalConsultActivity.this, data.mallService);
                    }
                    break;
                case mallMerchant:
                    if (data.merchant.isTakenDown()) {
                        ToastUtil.show(PersonalConsultActivity.this, "商家已注销，勿念！");
                    } else {
                        MallMerchantDetailActivity.start(PersonalConsultActivity.this, data.merchant);
                    }
                    break;
            }
        }

    }

    /**
     * 加载所有订单并缓存在consultItems列表
     */
    private void loadOrders() {
        // Three requests follow and each response adds one in onDataLoaded, so the count goes -3,
        // -2, -1 and reaches 0 only on the last, in whatever order they arrive. It must be set
        // before any request is sent.
        pendingCount = -3;
        showLoadingPB();

        final RequestParams params = new RequestParams();
        // The same params object is sent with the order and photo consult requests; the mall
        // request sends none.
        params.add("type", "customer");

        ApiClient.request("/order", params, new ListCallback<MiniOrder>(MiniOrder.class) {
            @Override
            public void onSuccess(List<MiniOrder> list) {
                // A null list adds nothing but still counts as a response.
                if (list != null) {
                    for (MiniOrder item : list) {
                        consultItems.add(new ConsultItem(item));
                    }
                }
                onDataLoaded();
            }

            @Override
            public void onFailure() {
                // Failures count as responses too; without this call pendingCount would stay below
                // 0 and the loading indicator would stay visible.
                onDataLoaded();
            }
        });
        ApiClient.request("/photoConsultOrder/list", params, new ListCallback<MiniPhotoConsultOrder>(MiniPhotoConsultOrder.class) {
            @Override
            public void onSuccess(List<MiniPhotoConsultOrder> list) {
                if (list != null) {
                    for (MiniPhotoConsultOrder item : list) {
                        consultItems.add(new ConsultItem(item));
                    }
                }
                onDataLoaded();
            }

            @Override
            public void onFailure() {
                onDataLoaded();
            }
        });
        // The cast gives null a static type so the call resolves to the overload of
        // ApiClient.request taking RequestParams.
        ApiClient.request("/mall/consultOrder", (RequestParams) null, new ListCallback<MiniMallConsultOrder>(MiniMallConsultOrder.class) {
            @Override
            public void onSuccess(List<MiniMallConsultOrder> list) {
                if (list != null) {
                    for (MiniMallConsultOrder item : list) {
                        consultItems.add(new ConsultItem(item));
                    }
                }
                onDataLoaded();
            }

            @Override
            public void onFailure() {
                onDataLoaded();
            }
        });
    }

    /**
     * 每个请求返回后调用，全部请求返回后刷新列表
     */
    private void onDataLoaded() {
        // Called once per response; returns early until the last one brings pendingCount to 0.
        pendingCount++;
        if (pendingCount < 0) {
            return;
        }
        // This has to run before the emptiness check, sorting and headers. An item with a null
        // createTime would throw in compare, and dropped items must not leave behind empty month groups.
        removeInvalidItems();
        // Both branches hide the loading indicator. The check runs after invalid items are removed,
        // so a list that becomes empty after removal shows the empty view.
        if (consultItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            hideLoadingPB();
        } else {
            // 按创建时间排序
            Collections.sort(consultItems, new Comparator<ConsultItem>() {
                @Override
                public int compare(ConsultItem o1, ConsultItem o2) {
                    return compareItems(o1, o2);
                }

                // Ascending by createTime. Header rows, which have no createTime, are only
                // inserted after this sort.
                public int compareItems(ConsultItem a, ConsultItem b) {
                    return a.createTime.compareTo(b.createTime);
                }
            });
            Collections.reverse(consultItems); // 降序排列
            // Headers go in only once the final order is set, since they are placed by index among
            // the sorted rows.
            insertMonthHeaders();

            // The whole data set is reported as changed because sorting and header insertion move
            // every position.
            recyclerView.getAdapter().notifyDataSetChanged();
            hideLoadingPB();
        }
    }

    /**
     * 移除无效项（数据未正确加载的项目）
     */
    private void removeInvalidItems() {
        // Removal goes through the iterator, since removing from the list during a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<ConsultItem> iter = consultItems.iterator();
        while (iter.hasNext()) {
            ConsultItem item = iter.next();
            boolean invalid = false;
            // The checks match the objects bindItem and handleItemClick need per type. Headers are
            // not in the list yet, and any other type falls through as valid.
            switch (item.type) {
                case hotel:
                    if (item.hotel == null) {
                        invalid = true;
                    }
                    break;
                case photo:
                    if (item.photoTeam == null || item.photoTeam.getPhotographer() == null) {
                        invalid = true;
                    }
                    break;
                case mallService:
                    if (item.mallService == null || item.merchant == null) {
                        invalid = true;
                    }
                    break;
                case mallMerchant:
                    if (item.merchant == null) {
                        invalid = true;
                    }
                    break;
            }
            if (invalid) {
                iter.remove();
            }
        }
    }

    /**
     * 在合适位置插入月份标题
     */
    private void insertMonthHeaders() {
        // Maps the index of the first row of each year-month run to its title; LinkedHashMap keeps
        // the indices in ascending insertion order.
        Map<Integer, String> map = new LinkedHashMap<>();
        Date lastDate = null;
        for (int i = 0; i < consultItems.size(); i++) {
            ConsultItem item = consultItems.get(i);
            // Rows are sorted newest first, so rows of one year and month are adjacent and each
            // run gets one header; comparing the year too keeps the same month of different years
            // apart.
            if (lastDate == null || item.createTime.getYear() != lastDate.getYear() || item.createTime.getMonth() != lastDate.getMonth()) {
                map.put(i, getMonthTitle(item.createTime));
                lastDate = item.createTime;
            }
        }
        Object[] keys = map.keySet().toArray();
        // Inserting from the highest index down keeps the lower recorded indices valid. Example:
        // months [Mar, Mar, Feb, Jan] give keys 0, 2, 3; inserting at 3, then 2, then 0 yields [H
        // Mar, Mar, Mar, H Feb, Feb, H Jan, Jan]. Inserting at 0 first would shift every later key
        // by one.
        for (int i = keys.length - 1; i >= 0; i--) {
            consultItems.add((Integer) keys[i], new ConsultItem(map.get(keys[i])));
        }
    }

    /**
     * Rows from the current month of the current year get the recent-consultations title; all
     * others get only a month name chosen by getMonth, 0 to 11, so the year is never shown.
     */
    private String getMonthTitle(Date date) {
        String res = "";
        Date current = new Date();
        if (date.getYear() == current.getYear() && date.getMonth() == current.getMonth()) {
            res = "最近咨询";
        } else {
            switch (date.getMonth()) {
                case 0:
                    res = "一月";
                    break;
                case 1:
                    res = "二月";
                    break;
                case 2:
                    res = "三月";
                    break;
                case 3:
                    res = "四月";
                    break;
                case 4:
                    res = "五月";
                    break;
                case 5:
                    res = "六月";
                    break;
                case 6:
                    res = "七月";
                    break;
                case 7:
                    res = "八月";
                    break;
                case 8:
                    res = "九月";
                    break;
                case 9:
                    res = "十月";
                    break;
                case 10:
                    res = "十一月";
                    break;
                case 11:
                    res = "十二月";
                    break;
            }
        }
        return res;
    }

}
