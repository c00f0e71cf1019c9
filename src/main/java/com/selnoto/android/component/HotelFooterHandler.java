/*
 * Handles taps on the hotel page footer for both the hotel detail page and the banquet hall page.
 * The constructor registers this object as the click listener on whichever footer views fit the
 * host activity and the hotel's business type, and onClick dispatches on the view id. Taps can
 * open a phone dialog, open the schedule or venue booking screen with a prefilled consult order,
 * fetch and open the online service page, or toggle the follow state through the follow endpoints.
 * The like field holds that state: setLike seeds it, and the success callbacks flip it, adjust the
 * hotel's follow count and post a refresh event.
 */
package com.selnoto.android.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;

import com.dalnelix.lib.util.Toaster;
import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.hotel.HotelBanquetHallActivity;
import com.selnoto.android.ui.hotel.HotelBookScheduleActivity;
import com.selnoto.android.ui.hotel.HotelBookVenueActivity;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.tool.AppCacheConfigUtil;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.tool.EventBusUtil;
import com.selnoto.android.tool.ZhugeUtil;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;

public class HotelFooterHandler implements View.OnClickListener {

    Activity activity;
    MiniHotel hotel;
    View footer;
    LikeButton likeButton;
    FrameLayout likeArea;
    /**
     * Follow state shown by the like icon; false until setLike is called, and otherwise changed
     * only after the server confirms an add or delete.
     */
    boolean like;

    public HotelFooterHandler(Activity activity, MiniHotel hotel, View footer) {
        this.activity = activity;
        this.hotel = hotel;
        this.footer = footer;

        // Only the detail page looks up the like control, so likeButton and likeArea stay null on
        // any other host, and setLike and like need a detail-page host.
        if (activity instanceof HotelDetailActivity) {
            // init like button
            likeButton = (LikeButton) footer.findViewById(R.id.btn_like);
            likeArea = (FrameLayout) footer.findViewById(R.id.fl_like);
            likeArea.setOnClickListener(this);

            // 直签和非直签
            if ("direct".equals(this.hotel.getBusinessType())) {
                footer.findViewById(R.id.fl_service).setOnClickListener(this);

                footer.findViewById(R.id.tv_book_schedule).setOnClickListener(this);

                footer.findViewById(R.id.tv_book_watch_venue).setOnClickListener(this);
            } else {
                footer.findViewById(R.id.tv_contact_merchant).setOnClickListener(this);
            }
        }

        if (activity instanceof HotelBanquetHallActivity) {
            if ("direct".equals(this.hotel.getBusinessType())) {
                footer.findViewById(R.id.fl_service).setOnClickListener(this);

                footer.findViewById(R.id.tv_book_schedule).setOnClickListener(this);

                footer.findViewById(R.id.tv_book_watch_venue).setOnClickListener(this);
            } else {
                footer.findViewById(R.id.tv_contact_merchant).setOnClickListener(this);
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact_merchant:
                new PhoneCallDialog(activity, hotel.getPhone()).show();
                break;

            case R.id.tv_book_schedule:
                // 档期
                HotelBookScheduleActivity.start(activity, hotel, buildScheduleOrder(), -1);
                // 统计
                String type = "";
                // Page label for the analytics event; for a host that is neither page it is sent
                // as an empty value.
                if (activity instanceof HotelDetailActivity) {
                    type = "酒店详情页";
                } else if (activity instanceof HotelBanquetHallActivity) {
                    type = "宴会厅内页";
                }
                ZhugeUtil.trackWithParams(activity, "档期", "类型", type, "酒店名", hotel.getName());

                break;
            case R.id.fl_like:
                // When logged out, login opens with request code 1 and the method returns without
                // toggling, so the user must tap again after logging in.
                if (!DalneLixApplicationLike.isLogin()) {
                    LoginActivity.startForResult(activity, null, 1);
                    return;
                }
                // The current state picks the endpoint: liked sends /follow/delete and not liked
                // sends /follow/add, each with hotelId as a parameter; local state changes only
                // when the reply is true, so a false reply leaves like and the follow count as
                // they were after a toast.
                if (like) {
                    RequestParams params = new RequestParams();
                    params.add("hotelId", String.valueOf(hotel.getId()));
                    AppClient.get("/follow/delete", params, new ObjectHttpResponseHandler<Boolean>(Boolean.class) {
                        @Override
                        public void onSuccess(Boolean response) {
                            if (response) {
                                afterCancelLike();
                            } else {
                                Toaster.show(activity, "取消喜欢失败");
                                onFailure();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                } else {
                    RequestParams params = new RequestParams();
                    params.add("hotelId", String.valueOf(hotel.getId()));
                    AppClient.get("/follow/add", params, new ObjectHttpResponseHandler<Boolean>(Boolean.class) {
                        @Override
                        public void onSuccess(Boolean response) {
                            if (response) {
                                afterLike();
                            } else {
                                Toaster.show(activity, "已喜欢失败");
                                onFailure();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
                break;

            case R.id.fl_service:
                // The loading dialog stays up while the service URL is fetched and is dismissed on
                // both success and failure.
                final Dialog dialog = new LoadingDialog(activity);
                dialog.show();

                AppCacheConfigUtil.getHotelOnlineServiceUrl(new ObjectHttpResponseHandler<String>(String.class) {

                    @Override
                    public void onSuccess(String responseString) {
                        WebActivity.openWithTitle(activity, responseString, "在线客服");
                        ZhugeUtil.trackWithParams(activity, "在线咨询", "类型", "酒店", "对象名", hotel.getName());
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.tv_book_watch_venue:
                // 预约
                HotelBookVenueActivity.start(activity, hotel, buildVenueOrder(), -1);
                // 统计
                ZhugeUtil.trackWithParams(activity, "预约", "类型", "酒店", "对象名", hotel.getName());
                break;
        }
    }

    /**
     * Prefills a consult order with this hotel as the first interested hotel and an entrance label
     * naming the page the request came from; other hosts get no entrance.
     */
    private MiniHotelConsultOrder buildScheduleOrder() {
        MiniHotelConsultOrder order = new MiniHotelConsultOrder();
        order.setInterestedHotelId1(hotel.getId());
        if (activity instanceof HotelDetailActivity) {
            order.setEntrance("酒店详情档期查询");
        } else if (activity instanceof HotelBanquetHallActivity) {
            order.setEntrance("宴会厅详情档期查询");
        }
        return order;
    }

    /**
     * Same as buildScheduleOrder but with the booking-visit entrance labels.
     */
    private MiniHotelConsultOrder buildVenueOrder() {
        MiniHotelConsultOrder order = new MiniHotelConsultOrder();
        order.setInterestedHotelId1(hotel.getId());
        if (activity instanceof HotelDetailActivity) {
            order.setEntrance("酒店详情预约");
        } else if (activity instanceof HotelBanquetHallActivity) {
            order.setEntrance("宴会厅详情预约");
        }
        return order;
    }

    /**
     * Applies a confirmed follow locally on the shared hotel object, so a followCount of 12
     * becomes 13, then tracks it and posts MERCHANT_LIST_FOLLOW so follow lists reload.
     */
    private void afterLike() {
        likeButton.playLikeAnimation();
        like = true;
        hotel.setFollowCount(hotel.getFollowCount() + 1);
        // 诸葛统计
        ZhugeUtil.trackWithParams(activity, "点击收藏", "类型", "酒店", "对象名", hotel.getName());
        EventBusUtil.notifyRefresh(LocationPost.MERCHANT_LIST_FOLLOW);
        Toaster.show(activity, "已喜欢");
    }

    /**
     * Reverses afterLike once the server confirms the delete: the static unliked icon is shown,
     * and a followCount of 13 becomes 12.
     */
    private void afterCancelLike() {
        likeButton.showUnlikedIcon();
        like = false;
        hotel.setFollowCount(hotel.getFollowCount() - 1);
        EventBusUtil.notifyRefresh(LocationPost.MERCHANT_LIST_FOLLOW);
        Toaster.show(activity, "取消喜欢");
    }

    public boolean isLike() {
        return like;
    }

    /**
     * Sets the state and the static icon only, with no request, count change or animation.
     */
    public void setLike(boolean like) {
        this.like = like;
        likeButton.setImageResource(this.like ? R.drawable.icon_liked : R.drawable.icon_like);
    }

    /**
     * Simulates a tap on the like area, so it goes through the same login check and toggles:
     * called while already liked, it sends a delete.
     */
    public void like() {
        likeArea.performClick();
    }
}
