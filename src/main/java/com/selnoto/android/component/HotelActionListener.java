/*
 * Handles the action buttons shared by the hotel detail and banquet hall screens. The constructor
 * registers this listener on views chosen by the activity type and the hotel's business type.
 * onClick then dispatches by view id to a phone dialog, customer service, the schedule and venue
 * booking screens, or the like toggle. Liking waits for the server before local state changes:
 * liked picks the follow add or delete request, and a true reply runs onLiked or onUnliked, which
 * update the count and post an event. setLiked seeds the state, and triggerLike replays a tap on
 * the like area.
 */
package com.selnoto.android.component;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.api.result.ListSource;
import com.selnoto.android.api.result.TypedEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.hotel.HotelBanquetHallActivity;
import com.selnoto.android.ui.hotel.HotelBookScheduleActivity;
import com.selnoto.android.ui.hotel.HotelBookVenueActivity;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.util.AnalyticsUtils;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 酒店详情页与宴会厅详情页共用的点击处理
 */
public class HotelActionListener implements View.OnClickListener {

    Activity activity;
    MiniHotel hotel;
    View rootView;
    /**
     * False until setLiked is called or a follow request succeeds; it decides which request a tap
     * on the like area sends.
     */
    boolean liked;
    /**
     * likeButton and likeLayout are looked up only for HotelDetailActivity, so setLiked,
     * triggerLike and the like callbacks rely on that screen.
     */
    LikeButton likeButton;
    FrameLayout likeLayout;
    /**
     * Chooses analytics event names only; the consult order entrances are chosen by the activity
     * type instead.
     */
    private boolean isHotelDetail;


    public HotelActionListener(Activity activity, MiniHotel hotel, View rootView, boolean isHotelDetail) {
        this.activity = activity;
        this.hotel = hotel;
        this.rootView = rootView;
        this.isHotelDetail = isHotelDetail; //判断当前是来自酒店还是婚宴厅

        if (activity instanceof HotelDetailActivity) {
            //初始化每个Hotel的喜欢按钮
            likeButton = (LikeButton) rootView.findViewById(R.id.btn_like);
            likeLayout = (FrameLayout) rootView.findViewById(R.id.fl_like);
            likeLayout.setOnClickListener(this);

            // Only the business type direct gets the online service, schedule and venue buttons;
            // any other value, null included, gets just the contact-merchant button.
            if ("direct".equals(this.hotel.getBusinessType())) {
                rootView.findViewById(R.id.fl_service).setOnClickListener(this);
                rootView.findViewById(R.id.tv_book_schedule).setOnClickListener(this);
                rootView.findViewById(R.id.tv_book_watch_venue).setOnClickListener(this);
            } else {
                rootView.findViewById(R.id.tv_contact_merchant).setOnClickListener(this);
            }
        }
        // A separate check rather than an else; an activity of neither type leaves every view
        // without this listener.
        if (activity instanceof HotelBanquetHallActivity) {
            if ("direct".equals(this.hotel.getBusinessType())) {
                rootView.findViewById(R.id.fl_service).setOnClickListener(this);
                rootView.findViewById(R.id.tv_book_schedule).setOnClickListener(this);
                rootView.findViewById(R.id.tv_book_watch_venue).setOnClickListener(this);
            } else {
                rootView.findViewById(R.id.tv_contact_merchant).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact_merchant:
                new PhoneCallDialog(activity, hotel.getPhone()).show();
                break;
            case R.id.fl_service:
                // A logged-out user is sent to login with no analytics event; the service screen
                // opens only when logged in.
                if (DalneLixApplicationLike.isLogin()) {//在线客服click
                    if (isHotelDetail) {//酒店详情页
                        AnalyticsUtils.trackEvent(activity, "HotelDetailTapConsultBtn");
                    } else { //婚宴厅详情页
                        AnalyticsUtils.trackEvent(activity, "HallDetailTapConsultBtn");
                    }
                    CustomerServiceActivity.start(activity, ServiceSource.hotel, null, true);
                } else {
                    LoginActivity.start(activity, null);
                }
                break;
            case R.id.tv_book_schedule: //档期查询
                if (isHotelDetail) {//酒店详情页
                    AnalyticsUtils.trackEvent(activity, "HotelDetailTapDateBtn");
                } else { //婚宴厅详情页
                    AnalyticsUtils.trackEvent(activity, "HallDetailTapDateBtn");
                }
                // Each booking screen gets a new order tagged with this hotel's id and an entrance
                // label from createConsultOrder or createVenueOrder.
                HotelBookScheduleActivity.start(activity, hotel, createConsultOrder(), -1);

                if (activity instanceof HotelDetailActivity) {
                } else if (activity instanceof HotelBanquetHallActivity) {
                }
                break;

            case R.id.tv_book_watch_venue: //预约看场地
                if (isHotelDetail) {//酒店详情页
                    AnalyticsUtils.trackEvent(activity, "HotelDetailTapOrderBtn");
                } else { //婚宴厅详情页
                    AnalyticsUtils.trackEvent(activity, "HallDetailTapOrderBtn");
                }
                HotelBookVenueActivity.start(activity, hotel, createVenueOrder(), -1);
                break;
            case R.id.fl_like: //点击喜欢按钮，添加或取消关注
                // When logged out, login opens for a result, no request is sent and liked is left
                // unchanged.
                if (!DalneLixApplicationLike.isLogin()) {
                    LoginActivity.startForResult(activity, null, 1);
                } else {
                    // Neither request changes liked up front: the icon and count change only in
                    // onSuccess and only for a true reply. A false reply shows a failure toast and
                    // keeps the old state.
                    if (liked) {
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("hotelId", String.valueOf(hotel.getId()));
                        HttpClient.getInstance().request(ApiUrls.followDeleteUrl, params, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean resultObj) {
                                if (resultObj) {
                                    onUnliked();
                                } else {
                                    CustomToast.show(activity, "已喜欢失败");
                                }
                            }
                        });
                    } else {
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("hotelId", String.valueOf(hotel.getId()));
                        HttpClient.getInstance().request(ApiUrls.followAddUrl, params, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean resultObj) {
                                if (resultObj) {
                                    onLiked();
                                } else {
                                    CustomToast.show(activity, "取消喜欢失败");
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    private MiniHotelConsultOrder createConsultOrder() {
        MiniHotelConsultOrder consultOrder = new MiniHotelConsultOrder();
        consultOrder.setInterestedHotelId1(hotel.getId());
        // An activity of neither type leaves the entrance unset.
        if (activity instanceof HotelDetailActivity) {
            consultOrder.setEntrance("酒店详情档期查询");
        } else if (activity instanceof HotelBanquetHallActivity) {
            consultOrder.setEntrance("宴会厅详情档期查询");
        }
        return consultOrder;
    }

    private MiniHotelConsultOrder createVenueOrder() {
        MiniHotelConsultOrder venueOrder = new MiniHotelConsultOrder();
        venueOrder.setInterestedHotelId1(hotel.getId());
        if (activity instanceof HotelDetailActivity) {
            venueOrder.setEntrance("酒店详情预约");
        } else if (activity instanceof HotelBanquetHallActivity) {
            venueOrder.setEntrance("宴会厅详情预约");
        }
        return venueOrder;
    }

    private void onLiked() {
        likeButton.playLikeAnimation();
        liked = true;
        // Writes to the shared MiniHotel, so a count of 5 reads 6 wherever the same object is
        // shown; onUnliked brings it back to 5.
        hotel.setFollowCount(hotel.getFollowCount() + 1);
        // Subscribers to TypedEvent with MERCHANT_LIST_FOLLOW can react to this change in follows.
        EventBus.getDefault().post(new TypedEvent(ListSource.MERCHANT_LIST_FOLLOW));
        CustomToast.show(activity, "已喜欢");
    }

    private void onUnliked() {
        likeButton.showUnlikedIcon();
        liked = false;
        hotel.setFollowCount(hotel.getFollowCount() - 1);
        EventBus.getDefault().post(new TypedEvent(ListSource.MERCHANT_LIST_FOLLOW));
        CustomToast.show(activity, "取消喜欢");
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        // Sets the state and the icon directly, with no animation, request, count change or event.
        this.liked = liked;
        likeButton.setImageResource(this.liked ? R.drawable.icon_liked : R.drawable.icon_like);
    }

    public void triggerLike() {
        // performClick sends the tap through onClick's like branch, so the login check and the
        // server request apply just as for a real tap.
        likeLayout.performClick();
    }


}
