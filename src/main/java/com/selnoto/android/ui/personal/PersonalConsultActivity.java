/*
 * Shows the customer's consultation history, merging hotel, photography and mall consultations
 * into one list grouped under month headers. onCreate builds the RecyclerView, then loadData sends
 * three requests whose callbacks each add ConsultItem wrappers to the shared items list and call
 * refreshList. A countdown in loadCount makes refreshList act only after the last of the three
 * replies, success or failure: it drops entries missing the objects their rows need, sorts newest
 * first, inserts header rows and redraws. ConsultAdapter picks a layout per ConsultType, binds
 * each kind of row, and on tap opens the matching detail screen unless the listing is taken down.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.mall.MallMerchantDetailActivity;
import com.selnoto.android.ui.mall.MallServiceDetailActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.widget.MallMerchantTypeTextView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniMallConsultOrder;
import com.selnoto.common.mini.domain.MiniMallService;
import com.selnoto.common.mini.domain.MiniMerchant;
import com.selnoto.common.mini.domain.MiniOrder;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersonalConsultActivity extends ToolbarActivity {

    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    /**
     * Countdown of outstanding requests: loadData sets it to -3 and each callback raises it by
     * one, so it reaches 0 only when all three requests have answered.
     */
    private int loadCount;
    /**
     * Rows shown by ConsultAdapter, which is given this same list; it holds the order rows and,
     * after refreshList, the header rows placed between them.
     */
    private List<ConsultItem> items;

    /**
     * Row kinds; each code doubles as the RecyclerView view type returned by getItemType and
     * mapped back to a layout in getLayoutId.
     */
    private enum ConsultType {
        head(0),
        hotel(1),
        photo(2),
        mallService(3),
        mallMerchant(4);

        int code;

        ConsultType(int code) {
            this.code = code;
        }

        /**
         * Inverse of the code field; any value outside 0 to 4 falls back to head, so an unknown
         * view type gets the header layout.
         */
        static ConsultType fromCode(int code) {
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
     * One list row: either a month header with only a title, or a wrapped order of one kind, where
     * only the fields for that kind are filled in.
     */
    private class ConsultItem {
        public long orderId;
        public Date createTime;
        public ConsultType type;
        public String title;

        public MiniHotel hotel;
        public MiniPhotoTeam photoTeam;

        public MiniMallService mallService;
        public MiniMerchant merchant;
        /**
         * Set only by the mall constructor; hotel and photo rows leave it null, and a null status
         * hides the status label.
         */
        public MiniMallConsultOrder.ConsultOrderStatus status;

        /**
         * Header rows have no order and no createTime, so they must not reach the sort in
         * refreshList; their stable id is the negated hash code of the label, so headers with
         * equal text share an id.
         */
        public ConsultItem(String title) {
            this.orderId = -title.hashCode();
            this.type = ConsultType.head;
            this.title = title;
        }

        public ConsultItem(MiniOrder order) {
            this.orderId = order.getId();
            this.createTime = order.getCreateTime();
            this.type = ConsultType.hotel;
            this.hotel = order.getInterestHotel();
        }

        public ConsultItem(MiniPhotoConsultOrder order) {
            this.orderId = order.getId();
            this.createTime = order.getCreateTime();
            this.type = ConsultType.photo;
            this.photoTeam = order.getPhotoTeam();
        }

        /**
         * Starts as a merchant consultation; when the order carries a service it becomes a
         * mallService row and the merchant is then taken from the service rather than from the
         * order.
         */
        public ConsultItem(MiniMallConsultOrder order) {
            this.orderId = order.getId();
            this.createTime = order.getCreateTime();
            this.type = ConsultType.mallMerchant;
            this.merchant = order.getMerchant();
            this.status = order.getStatus();

            if (order.getMallService() != null) {
                this.type = ConsultType.mallService;
                this.mallService = order.getMallService();
                this.merchant = mallService.getMerchant();
            }
        }

        @Override
        public String toString() {
            // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1 to print
            // the calendar year and month.
            return type.name() + ":" + (createTime.getYear() + 1900) + ":" + (createTime.getMonth() + 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_consult);
        setTitle("我的咨询");

        // initViews must run first: it creates items and the adapter that the request callbacks
        // write to and notify.
        initViews();
        loadData();
    }

    private void initViews() {
        items = new ArrayList<>();
        emptyView = (LinearLayout) findViewById(R.id.ll_empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.personal_consult_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new ConsultAdapter());
        recyclerView.addItemDecoration(
                new ItemDividerDecoration(this).setMiddleSpacing(9).setLastSpacing(9).setDividerColor(getResources().getColor(R.color.background)));
    }

    private void loadData() {
        // three requests; the list is built once all of them have returned
        loadCount = -3;
        showProgress();

        // The hotel and photo requests share this customer-type parameter map; the mall request
        // below sends no parameters.
        Map<String, String> param = new HashMap<>();
        param.put("type", "customer");

        // 酒店
        HttpClient.getInstance().request(ApiUrls.orderUrl, param, new ListCallback<MiniOrder>(MiniOrder.class) {
            @Override
            public void onSuccess(List<MiniOrder> result) {
                if (result != null) {
                    for (MiniOrder order : result) {
                        items.add(new ConsultItem(order));
                    }
                }
                refreshList();
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                refreshList();
            }
        });
        // 摄影
        HttpClient.getInstance().request(ApiUrls.photoConsultOrderListUrl, param, new ListCallback<MiniPhotoConsultOrder>(MiniPhotoConsultOrder.class) {

            @Override
            public void onSuccess(List<MiniPhotoConsultOrder> result) {
                if (result != null) {
                    for (MiniPhotoConsultOrder order : result) {
                        items.add(new ConsultItem(order));
                    }
                }
                refreshList();
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                refreshList();
            }
        });
        // 商城
        HttpClient.getInstance().request(ApiUrls.mallConsultOrderUrl, null, new ListCallback<MiniMallConsultOrder>(MiniMallConsultOrder.class) {

            @Override
            public void onSuccess(List<MiniMallConsultOrder> result) {
                if (result != null) {
                    for (MiniMallConsultOrder order : result) {
                        items.add(new ConsultItem(order));
                    }
                }
                refreshList();
            }

            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                refreshList();
            }
        });
    }

    /**
     * Runs after each reply; the first two calls only raise loadCount and return. Example: -3
     * becomes -2 and -1, both returning early, and the third call reaches 0 and goes on to filter,
     * order and group the items.
     */
    private void refreshList() {
        loadCount++;
        if (loadCount < 0) {
            return;
        }

        removeUnavailableItems();

        // Sorting ascending by createTime and then reversing gives newest first; this must happen
        // before insertMonthHeaders because header rows have no createTime for the comparator to
        // use.
        Collections.sort(items, new Comparator<ConsultItem>() {
            @Override
            public int compare(ConsultItem lhs, ConsultItem rhs) {
                return lhs.createTime.compareTo(rhs.createTime);
            }
        });
        Collections.reverse(items);

        insertMonthHeaders();

        recyclerView.getAdapter().notifyDataSetChanged();
        hideProgress();
        // Exactly one of the empty placeholder and the list ends up visible; it is the placeholder
        // when all three requests returned nothing or every entry was filtered out.
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Drops order rows whose referenced objects are missing: a hotel row without its hotel, a
     * photo row without team or photographer, a service row without service or merchant, a
     * merchant row without merchant. These match the objects bindItem and onItemClick read, and
     * Iterator.remove allows removal during the traversal.
     */
    private void removeUnavailableItems() {
        Iterator<ConsultItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ConsultItem item = iterator.next();
            boolean remove = false;
            switch (item.type) {
                case hotel:
                    if (item.hotel == null) {
                        remove = true;
                    }
                    break;
                case photo:
                    if (item.photoTeam == null || item.photoTeam.getPhotographer() == null) {
                        remove = true;
                    }
                    break;
                case mallService:
                    if (item.mallService == null || item.merchant == null) {
                        remove = true;
                    }
                    break;
                case mallMerchant:
                    if (item.merchant == null) {
                        remove = true;
                    }
                    break;
            }
            if (remove) {
                iterator.remove();
            }
        }
    }

    /**
     * Two passes over the sorted list. The first records, in ascending order, each index whose
     * year or month differs from the previous group, with its label; the second inserts headers
     * from the highest index down so lower indexes stay valid. Example: months [May, May, Apr]
     * give keys {0, 2}; inserting at 2 and then at 0 yields [H May, May, May, H Apr, Apr].
     */
    private void insertMonthHeaders() {
        Date lastCreateTime = null;
        Map<Integer, String> indexMap = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            ConsultItem item = items.get(i);
            if (lastCreateTime == null || item.createTime.getYear() != lastCreateTime.getYear()
                    || item.createTime.getMonth() != lastCreateTime.getMonth()) {
                // lastCreateTime moves only at a boundary, which is enough because rows of the
                // same month are consecutive after sorting.
                indexMap.put(i, getMonthLabel(item.createTime));
                lastCreateTime = item.createTime;
            }
        }
        Object[] labelPositions = indexMap.keySet().toArray();
        for (int i = labelPositions.length - 1; i >= 0; i--) {
            // The keys come back as Object and the cast unboxes the stored Integer index.
            items.add((int) labelPositions[i], new ConsultItem(indexMap.get(labelPositions[i])));
        }
    }

    /**
     * Returns a fixed label when the date falls in the current year and month, otherwise the name
     * of its month taken from getMonth, where 0 is January. The year is not part of the label, so
     * the same month in different years gets the same text.
     */
    private String getMonthLabel(final Date date) {
        String monthLabel = "";
        Date now = new Date();
        if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth()) {
            monthLabel = "最近咨询";
        } else {
            switch (date.getMonth()) {
                case 0:
                    monthLabel = "一月";
                    break;
                case 1:
                    monthLabel = "二月";
                    break;
                case 2:
                    monthLabel = "三月";
                    break;
                case 3:
                    monthLabel = "四月";
                    break;
                case 4:
                    monthLabel = "五月";
                    break;
                case 5:
                    monthLabel = "六月";
                    break;
                case 6:
                    monthLabel = "七月";
                    break;
                case 7:
                    monthLabel = "八月";
                    break;
                case 8:
                    monthLabel = "九月";
                    break;
                case 9:
                    monthLabel = "十月";
                    break;
                case 10:
                    monthLabel = "十一月";
                    break;
                case 11:
                    monthLabel = "十二月";
                    break;
            }
        }

        return monthLabel;
    }

    /**
     * Hands the activity's items list to the base adapter; refreshList changes that list in place
     * and then calls notifyDataSetChanged.
     */
    private class ConsultAdapter extends BaseRecyclerAdapter<ConsultItem> {

        public ConsultAdapter() {
            super(PersonalConsultActivity.this, PersonalConsultActivity.this.items);
        }

        @Override
        public int getItemType(ConsultItem data, int position) {
            return data.type.code;
        }

        /**
         * Order rows use their order id; header rows use the hash-derived id set by the title
         * constructor.
         */
        @Override
        protected long getStableId(ConsultItem data, int position) {
            return data.orderId;
        }

        @Override
        public int getLayoutId(int viewType) {
            switch (ConsultType.fromCode(viewType)) {
                case head:
                    return R.layout.activity_personal_consult_head;
                case hotel:
                    return R.layout.activity_personal_consult_hotel;
                case photo:
                    return R.layout.activity_personal_consult_photo;
                case mallService:
                    return R.layout.activity_personal_consult_mall_service;
                case mallMerchant:
                    return R.layout.activity_personal_consult_mall_merchant;
            }
            return 0;
        }

        /**
         * Each order branch writes the MM-dd creation date, returns early if the objects it needs
         * are null, and sets every view it touches in both the taken-down and normal branches, so
         * a recycled row never keeps text or visibility from a previous item.
         */
        @Override
        public void bindItem(ItemViewHolder holder, ConsultItem data, int position) {
            switch (ConsultType.fromCode(holder.position)) {
                case head:
                    holder.getTextView(R.id.title).setText(data.title);
                    break;
                case hotel:
                    holder.getTextView(R.id.time).setText(DateUtils.format(data.createTime, "MM-dd"));
                    final MiniHotel hotel = data.hotel;
                    if (hotel == null) {
                        return;
                    }
                    String cover = "";
                    if (hotel.getFirstImage() != null) {
                        // When the hotel has no first image the cover URL stays empty.
                        cover = hotel.getFirstImage().getUrl() + "-app.a.jpg";
                    }
                    holder.getStyledTextView(R.id.cover).setImageUrl(cover);

                    if (hotel.isTakenDown()) {
                        holder.getView(R.id.cancel).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.name).setText("");
                        holder.getTextView(R.id.address).setText("");
                        holder.getTextView(R.id.price).setText("");
                    } else {
                        holder.getView(R.id.cancel).setVisibility(View.GONE);
                        holder.getTextView(R.id.name).setText(hotel.getName());
                        holder.getTextView(R.id.address).setText(hotel.getDistrict());
                        // %d formats the minimum price per table as an integer, so String.format
                        // needs an integral value here.
                        holder.getTextView(R.id.price).setText(String.format("￥%d起/桌", hotel.getMinPricePerTable()));
                    }
                    break;
                case photo:
                    holder.getTextView(R.id.time).setText(DateUtils.format(data.createTime, "MM-dd"));
                    final MiniPhotoTeam team = data.photoTeam;
                    // A photo row also needs the photographer, because the avatar and name come
                    // from it.
                    if (team == null || team.getPhotographer() == null) {
                        return;
                    }
                    holder.getStyledLabelView(R.id.avatar).setImageUrl(team.getPhotographer().getHeadImgFileName());
                    holder.getTextView(R.id.name).setText(team.getPhotographer().getName());

                    if (team.isTakenDown()) {
                        holder.getView(R.id.cancel).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.level).setText("");
                        holder.getTextView(R.id.count_order).setText("");
                        holder.getTextView(R.id.count_good_comment).setText("");
                    } else {
                        holder.getView(R.id.cancel).setVisibility(View.GONE);
                        holder.getTextView(R.id.level)
                                .setText(team.getPhotographerLevel() == null ? "" : team.getPhotographerLevel().getName());
                        holder.getTextView(R.id.count_order).setText("订单 " + team.getOrderCount());
                        holder.getTextView(R.id.count_good_comment).setText("好评 " + team.getGoodCommentCount());
                    }
                    break;
                case mallService:
                    holder.getTextView(R.id.time).setText(DateUtils.format(data.createTime, "MM-dd"));
                    final MiniMallService mallService = data.mallService;
                    final MiniMerchant serviceMerchant = data.merchant;
                    if (mallService == null || serviceMerchant == null) {
                        return;
                    }
                    ((MallMerchantTypeTextView) holder.getView(R.id.type)).setup(mallService.getServiceCategory());
                    holder.getStyledLabelView(R.id.avatar).setImageUrl(serviceMerchant.getLogoFileUrl());
                    holder.getTextView(R.id.name_merchant).setText(serviceMerchant.getComName());
                    if (serviceMerchant.isTakenDown()) {
                        holder.getView(R.id.cancel_merchant).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.cancel_merchant).setVisibility(View.GONE);
                    }

                    holder.getStyledTextView(R.id.cover).setImageUrl(mallService.getCoverImageUrl());
                    holder.getTextView(R.id.name_service).setText(mallService.getName());
                    if (mallService.isTakenDown()) {
                        holder.getView(R.id.cancel_service).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.price).setText("");
                    } else {
                        holder.getView(R.id.cancel_service).setVisibility(View.GONE);
                        holder.getTextView(R.id.price).setText("￥" + mallService.getPrice());
                    }

                    // The listener is replaced on every bind and captures this row's merchant, so
                    // a recycled view always calls the merchant of the item it currently shows.
                    holder.getView(R.id.contact).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new PhoneCallDialog(PersonalConsultActivity.this, serviceMerchant.getRealContactPhone()).show();
                        }
                    });

                    // The label is hidden when there is no status or the status is Deal or Test;
                    // for Normal, FollowUp and TakenDown it is shown with the matching text.
                    TextView statusLabel = holder.getTextView(R.id.status);
                    if (data.status == null || data.status == MiniMallConsultOrder.ConsultOrderStatus.Deal
                            || data.status == MiniMallConsultOrder.ConsultOrderStatus.Test) {
                        statusLabel.setVisibility(View.GONE);
                    } else {
                        statusLabel.setVisibility(View.VISIBLE);

                        switch (data.status) {
                            case Normal:
                                statusLabel.setText("未处理");
                                break;
                            case FollowUp:
                                statusLabel.setText("跟进中");
                                break;
                            case TakenDown:
                                statusLabel.setText("已失效");
                                break;
                        }
                    }
                    break;
                case mallMerchant:
                    holder.getTextView(R.id.time).setText(DateUtils.format(data.createTime, "MM-dd"));
                    final MiniMerchant merchant = data.merchant;
                    if (merchant == null) {
                        return;
                    }
                    ((MallMerchantTypeTextView) holder.getView(R.id.type)).setup(merchant);
                    holder.getStyledLabelView(R.id.avatar).setImageUrl(merchant.getLogoFileUrl());
                    holder.getTextView(R.id.name).setText(merchant.getComName());
                    if (merchant.isTakenDown()) {
                        holder.getView(R.id.cancel).setVisibility(View.VISIBLE);
                        holder.getTextView(R.id.count_service).setText("");
                        holder.getTextView(R.id.count_work).setText("");
                    } else {
                        holder.getView(R.id.cancel).setVisibility(View.GONE);
                        holder.getTextView(R.id.count_service).setText("套餐 " + merchant.getServiceNumber());
                        holder.getTextView(R.id.count_work).setText("作品 " + merchant.getWorkNumber());
                    }
                    holder.getView(R.id.contact).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new PhoneCallDialog(PersonalConsultActivity.this, merchant.getRealContactPhone()).show();
                        }
                    });

                    TextView merchantStatusLabel = holder.getTextView(R.id.status);
                    if (data.status == null || data.status == MiniMallConsultOrder.ConsultOrderStatus.Deal
                            || data.status == MiniMallConsultOrder.ConsultOrderStatus.Test) {
                        merchantStatusLabel.setVisibility(View.GONE);
                    } else {
                        merchantStatusLabel.setVisibility(View.VISIBLE);

                        switch (data.status) {
                            case Normal:
                                merchantStatusLabel.setText("未处理");
                                break;
                            case FollowUp:
                                merchantStatusLabel.setText("跟进中");
                                break;
                            case TakenDown:
                                merchantStatusLabel.setText("已失效");
                                break;
                        }
                    }
                    break;
            }
        }

        /**
         * Header rows match no case, so tapping them does nothing. A taken-down listing shows a
         * toast instead of opening details, and for a service row the service's state is checked
         * before its merchant's. These calls rely on removeUnavailableItems having dropped rows
         * whose objects are null.
         */
        @Override
        protected void onItemClick(ItemViewHolder holder, ConsultItem data, int position) {
            switch (data.type) {
                case hotel:
                    if (data.hotel.isTakenDown()) {
                        CustomToast.show(PersonalConsultActivity.this, "商家已注销，勿念！");
                        break;
                    }
                    Intent intent = new Intent(PersonalConsultActivity.this, HotelDetailActivity.class);
                    // The hotel object goes into the intent as an extra, so MiniHotel must be one
                    // of the Parcelable or Serializable types that putExtra accepts.
                    intent.putExtra("hotel", data.hotel);
                    startActivity(intent);
                    break;
                case photo:
                    if (data.photoTeam.isTakenDown()) {
                        CustomToast.show(PersonalConsultActivity.this, "商家已注销，勿念！");
                        break;
                    }
                    PhotographyTeamDetailActivity.start(PersonalConsultActivity.this, data.photoTeam, true);
                    break;
                case mallService:
                    if (data.mallService.isTakenDown()) {
                        CustomToast.show(PersonalConsultActivity.this, "请等待套餐重新上架");
                        break;
                    }
                    if (data.merchant.isTakenDown()) {
                        CustomToast.show(PersonalConsultActivity.this, "商家已注销，勿念！");
                        break;
                    }
                    MallServiceDetailActivity.start(PersonalConsultActivity.this, data.mallService);
                    break;
                case mallMerchant:
                    if (data.merchant.isTakenDown()) {
                        CustomToast.show(PersonalConsultActivity.this, "商家已注销，勿念！");
                        break;
                    }
                    MallMerchantDetailActivity.start(PersonalConsultActivity.this, data.merchant);
                    break;
            }
        }
    }
}
