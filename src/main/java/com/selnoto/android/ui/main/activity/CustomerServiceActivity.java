/*
 * Opens a customer-service chat screen built on MQConversationActivity, and fills the chat with
 * customer profile fields and a source category label. Callers use start or startWithMessage,
 * which pass source, category and offlineConsult as extras; onCreate reads source and category
 * back into fields. When offlineConsult is true, each call of the overridden d shows a
 * ConsultDialog. Its success opens ServiceOfflineConsultFinishActivity with requestCode, and the
 * result of that screen closes the chat.
 */
package com.selnoto.android.ui.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.g.l;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.tripshoot.ServiceOfflineConsultFinishActivity;
import com.selnoto.android.util.CustomerServiceHelper;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.widget.dialog.ConsultDialog;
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

/**
 * 客服聊天
 */
public class CustomerServiceActivity extends MQConversationActivity {

    /**
     * Request code for the offline consult finish screen; any result that carries it ends this
     * chat.
     */
    private final int requestCode = 100;
    /**
     * Restored from the intent in readExtras. It may be null, and then the dialog callback skips
     * its switch.
     */
    private ServiceSource source;
    private Serializable category;
    /**
     * Created on the first call of d that needs it and reused after that, so later calls show the
     * same dialog again.
     */
    private ConsultDialog offlineConsultDialog;

    /**
     * Requires DalneLixApplicationLike.user to be non-null. Unlike startWithMessage, it hands b
     * the consult URL from CustomerServiceHelper and adds no FLAG_ACTIVITY_NEW_TASK, which Android
     * requires when context is not an Activity.
     */
    public static void start(Context context, ServiceSource source, @Nullable Serializable category, boolean offlineConsult) {
        l builder = buildChatConfig(context, source, category);
        builder.b(CustomerServiceHelper.getConsultUrl(DalneLixApplicationLike.user, source));
        Intent intent = builder.a();
        intent.putExtra("source", source);
        intent.putExtra("category", category);
        intent.putExtra("offlineConsult", offlineConsult);
        context.startActivity(intent);
    }

    /**
     * Same extras as start, but b receives the caller's message. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context launch the chat.
     */
    public static void startWithMessage(Context context, ServiceSource source, @Nullable Serializable category, String message, boolean offlineConsult) {
        l builder = buildChatConfig(context, source, category);
        builder.b(message);
        Intent intent = builder.a();
        intent.putExtra("source", source);
        intent.putExtra("category", category);
        intent.putExtra("offlineConsult", offlineConsult);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the chat client info from DalneLixApplicationLike.user, which must be non-null here.
     * A blank head image falls back to a default avatar, and a missing wedding date maps to null.
     */
    private static l buildChatConfig(Context context, ServiceSource source, @Nullable Serializable category) {
        l builder = new l(context, CustomerServiceActivity.class);
        HashMap<String, String> clientInfo = new HashMap<>();
        MiniCustomer customer = DalneLixApplicationLike.user;
        clientInfo.put("name", customer.getName());
        clientInfo.put("gender", customer.getSex());
        clientInfo.put("avatar", TextUtils.isEmpty(customer.getHeadImageFileName()) ? "http://static.example/customer_head_20.jpg" : customer.getHeadImageFileName());
        clientInfo.put("tel", customer.getMobile());
        clientInfo.put("email", customer.getEmail());
        clientInfo.put("婚期", customer.getWeddingDate() == null ? null : DateUtils.formatDate(customer.getWeddingDate().getTime(), "yyyy-MM-dd"));

        // Each listed source adds a 来源类别 entry; a source without a case and a null source add
        // none.
        if (source != null) {
            switch (source) {
                case photoAlbum://专辑
                case photoGuestWork://客片
                case photoTeam://团队
                case photoScenic://风景
                case photoSelect://选片
                    clientInfo.put("来源类别", "婚纱摄影");
                    break;
                case tripCity://国内
                case tripGuestWork://客片
                case tripTeam://国内-团队
                    clientInfo.put("来源类别", "境内旅拍");
                    break;
                case web://链接
                    // For web, the category object itself is turned into a string, so a null
                    // category yields the text "null".
                    clientInfo.put("来源类别", String.valueOf(category));
                    break;
                case steward://结婚管家
                    clientInfo.put("来源类别", "结婚管家");
                    // The map is merged last, so its keys overwrite any entries of the same name
                    // set above, such as name or 来源类别.
                    if (category != null && category instanceof HashMap) {
                        clientInfo.putAll((HashMap<String, String>) category);
                    }
                    break;
            }
        }
        builder.a(clientInfo);
        return builder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
    }

    private void readExtras() {
        // May be null, since both launchers accept a nullable category.
        category = getIntent().getSerializableExtra("category");
        source = (ServiceSource) getIntent().getSerializableExtra("source");
    }

    @Override
    protected void d() {
        super.d();
        //离线咨询框
        if (getIntent().getBooleanExtra("offlineConsult", false)) {
            if (offlineConsultDialog == null) {
                // The dialog reads category straight from the intent instead of the field; both
                // hold the same extra.
                offlineConsultDialog = new ConsultDialog(this, source, getIntent().getSerializableExtra("category"))
                        .setListener(new ConsultDialog.ConsultListener() {
                            @Override
                            public void onSuccess() {
                                // A null source skips the switch. Each cast fails when category
                                // is not the type the case expects.
                                if (source != null) switch (source) {
                                    case photoAlbum:
                                        MiniPhotoSpecialAlbum album = (MiniPhotoSpecialAlbum) category;
                                        break;
                                    case photoGuestWork:
                                        MiniPhotoGuestWork work = (MiniPhotoGuestWork) category;
                                        break;
                                    case photoTeam:
                                        MiniPhotoTeam team = (MiniPhotoTeam) category;
                                        break;
                                    case photoScenic:
                                        MiniPhotoScenic scenic = (MiniPhotoScenic) category;
                                        break;
                                    case photoSelect:
                                        MiniPhotoImageCloud imageCloud = (MiniPhotoImageCloud) category;
                                        break;
                                    case tripCity:
                                        MiniPhotoTripCity city = (MiniPhotoTripCity) category;
                                        break;
                                    case tripGuestWork:
                                        MiniPhotoTripGuestWork tripGuestWork = (MiniPhotoTripGuestWork) category;
                                        break;
                                    case tripTeam:
                                        MiniPhotoTeam tripTeam = (MiniPhotoTeam) category;
                                        break;
                                }
                                // Reached after the switch for any source. The request code routes
                                // the finish screen's result back to onActivityResult.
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
        // resultCode and data are ignored, so any return from the finish screen closes the chat.
        if (requestCode == this.requestCode) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
