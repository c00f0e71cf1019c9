/*
 * Opens a customer-service chat screen on top of the parent conversation activity and can also
 * prompt the user for an offline consultation. Both static starters build the same string map from
 * the logged-in user's profile and a label for the source. They then carry source, category and
 * offlineConsult as intent extras, which onCreate reads back into fields. When the dialog is
 * submitted, category is cast to a domain type chosen by source and a tracking event is recorded.
 * A finish screen then starts with request code 100, and any result for that code closes this
 * chat.
 */
package com.selnoto.android.activity.meiqia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.g.l;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.tripshoot.ServiceOfflineConsultFinishActivity;
import com.selnoto.android.util.StatisticsUtil;
import com.selnoto.android.util.CustomerInfoUtil;
import com.selnoto.android.tool.DateUtil;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.dialog.OfflineConsultDialog;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniPhotoSpecialAlbum;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;

import java.io.Serializable;
import java.util.HashMap;

public class CustomerServiceActivity extends MQConversationActivity {

    /**
     * The runtime type depends on source: a photo or trip domain object for the tracked sources, a
     * HashMap for steward, and any value for web.
     */
    private Serializable category;//客服接单类型
    private ServiceSource source;//类型来源，如婚纱摄影、境内旅拍等
    /**
     * onActivityResult matches the literal 100 rather than this field, so both must change
     * together.
     */
    private final int requestCode = 100;
    /**
     * Created on first need and then reused, so the submit listener is attached only once.
     */
    private OfflineConsultDialog offlineConsultDialog;
    /**
     * Reads DalneLixApplicationLike.user directly, so a logged-in user must exist before calling;
     * a null user fails inside buildChatBuilder.
     */
    public static void start(Context context, ServiceSource source, @Nullable Serializable category, boolean offlineConsult) {
        l builder = buildChatBuilder(context,source,category);
        builder.b(CustomerInfoUtil.build(DalneLixApplicationLike.user,source));
        Intent intent = builder.a();
        intent.putExtra("source", source);
        intent.putExtra("category", category);
        intent.putExtra("offlineConsult", offlineConsult);
        context.startActivity(intent);
    }

    /**
     * Sends the caller's info string instead of the one built from the user. It adds
     * FLAG_ACTIVITY_NEW_TASK so a non-activity context can start it.
     */
    public static void startWithInfo(Context context, ServiceSource source, @Nullable Serializable category, String info, boolean offlineConsult) {
        l builder = buildChatBuilder(context,source,category);
        builder.b(info );
        Intent intent = builder.a();
        intent.putExtra("source", source);
        intent.putExtra("category", category);
        intent.putExtra("offlineConsult", offlineConsult);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Every entry is a string, including the category-derived label. A null source leaves out the
     * 来源类别 key, and enum values not listed in the switch add nothing.
     */
    private static l buildChatBuilder(Context context, ServiceSource source, @Nullable Serializable category){
        l builder = new l(context, CustomerServiceActivity.class);
        HashMap<String, String> info = new HashMap<String,String>();
        MiniCustomer user = DalneLixApplicationLike.user;
        info.put("name", user.getName());
        info.put("gender", user.getSex());
        // Falls back to a fixed default avatar URL when the user has no head image name, whether
        // it is null or empty.
        info.put("avatar", TextUtils.isEmpty(user.getHeadImageFileName()) ? "http://pub.avatar-host.example/customer_head_20.jpg" : user.getHeadImageFileName());
        info.put("tel", user.getMobile());
        info.put("email", user.getEmail());
        // For example, a wedding date on the fifth of March is sent as "yyyy-MM-dd" text such as
        // 2020-03-05. A missing date is stored as a null value under the key.
        info.put("婚期", user.getWeddingDate()==null?null: DateUtil.format(user.getWeddingDate().getTime(), "yyyy-MM-dd"));

        if (source != null) {
            switch (source){
                case photoSelect:case photoScenic:case photoTeam:case photoGuestWork:case photoAlbum:
                    info.put("来源类别","婚纱摄影");
                    break;
                case tripCity:case tripTeam:case tripGuestWork:
                    info.put("来源类别","境内旅拍");
                    break;
                case web:
                    // String.valueOf turns a null category into the text "null" instead of
                    // failing.
                    info.put("来源类别",String.valueOf(category));
                    break;
                case steward:
                    info.put("来源类别","结婚管家");
                    //将管家服务关联数据添加进info
                    if(category!=null && category instanceof HashMap){
                        info.putAll((HashMap<String,String>)category);
                    }
                    break;
            }
        }
        builder.a(info);

        return builder;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields stay null until this runs, so code inherited from super.onCreate cannot rely
        // on them.
        loadIntentExtras();
    }

    /**
     * 读取Intent中的extra参数
     */
    private void loadIntentExtras() {
        category = getIntent().getSerializableExtra("category");
        // Yields null when the extra is absent; the switches below guard against that.
        source = (ServiceSource) getIntent().getSerializableExtra("source");
    }

    @Override
    protected void d() {
        // The parent's work runs first, and then the dialog is shown on top.
        super.d();
        // The flag defaults to false, so callers that never set it see no dialog.
        if (getIntent().getBooleanExtra("offlineConsult", false)) {
            if (offlineConsultDialog == null) {
                // Category is read from the intent again here rather than from the field, but it
                // is the same extra.
                offlineConsultDialog = new OfflineConsultDialog(this, source, getIntent().getSerializableExtra("category"))
                        .setOnSubmitListener( new OfflineConsultDialog.OnSubmitListener() {
                    @Override
                    public void onSubmit() {

                        //数据统计
                        if (source != null) switch (source){
                            case photoAlbum:
                                MiniPhotoSpecialAlbum specialAlbum = (MiniPhotoSpecialAlbum)category;
                                StatisticsUtil.track(CustomerServiceActivity.this,"摄影-提交成功","类型","专题","对象ID",specialAlbum.getId()+"");
                                break;
                            case photoSelect:
                                MiniPhotoImageCloud imageCloud =(MiniPhotoImageCloud) category;
                                StatisticsUtil.track(CustomerServiceActivity.this,"摄影-提交成功","类型","美图","对象ID",imageCloud.getId()+"");
                                break;
                            case photoScenic:
                                MiniPhotoScenic scenic =(MiniPhotoScenic) category;
                                StatisticsUtil.track(CustomerServiceActivity.this,"摄影-提交成功","类型","景点","对象ID",scenic.getId()+"");
                            break;
                            case photoGuestWork:
                                MiniPhotoGuestWork guestWork =(MiniPhotoGuestWork) category;
                                StatisticsUtil.track(CustomerServiceActivity.this,"摄影-提交成功","类型","客照","对象ID",guestWork.getId()+"");
                            break;
                            case photoTeam:
                                MiniPhotoTeam team =(MiniPhotoTeam) category;
                                StatisticsUtil.track(CustomerServiceActivity.this,"摄影-提交成功","类型","摄影师","对象ID",team.getId()+"");
                            break;
                            case tripGuestWork:
                                MiniPhotoTripGuestWork tripGuestWork =(MiniPhotoTripGuestWork) category;
                                StatisticsUtil.track(CustomerServiceActivity.this,"旅拍-提交成功","类型","每月客照","类型ID",tripGuestWork.getId()+"");
                                break;
                            case tripTeam:
                                MiniPhotoTeam tripTeam =(MiniPhotoTeam) category;
                                StatisticsUtil.track(CustomerServiceActivity.this,"旅拍-提交成功","类型","摄影师","类型ID",tripTeam.getId()+"");
                                break;
                            case tripCity:
                                MiniPhotoTripCity tripCity =(MiniPhotoTripCity) category;
                                StatisticsUtil.track(CustomerServiceActivity.this,"旅拍-提交成功","类型","城市","类型ID",tripCity.getId()+"");
                                break;
                        }
                        //跳转
                        ServiceOfflineConsultFinishActivity.start(CustomerServiceActivity.this, requestCode);
                    }
                });
            }
            offlineConsultDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for code 100 closes the chat whatever resultCode is, so leaving the finish
        // screen always leaves this screen too.
        switch (requestCode) {
            case 100:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
