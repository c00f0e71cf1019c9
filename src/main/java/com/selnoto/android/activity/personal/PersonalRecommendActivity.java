/*
 * Shows the signed-in user's referral figures and links to the exchange, invite, list and share
 * screens. onCreate closes the screen at once for a signed-out user and otherwise binds four
 * views. Each onResume then sends four GET requests keyed by the user's hddAccountId: two fill the
 * invite and earning counts, and two show an unread dot when their count is above zero. Tapping
 * the exchange or list entry hides its dot before opening that screen, and the info menu opens a
 * guide page in WebActivity.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tool.ShareActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class PersonalRecommendActivity extends BaseActivity3 {
    /**
     * These views are bound in bindViews and filled by the callbacks in loadCounts.
     */
    TextView inviteCountView;
    TextView earningCountView;
    ImageView exchangeNotifyView;
    ImageView listNotifyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_recommend);
        setTitle("推荐好友");
        // The requests read DalneLixApplicationLike.user, so for a signed-out user no views are
        // bound and the screen finishes.
        if (!DalneLixApplicationLike.isLogin()) {
            finish();
        } else {
            bindViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCounts();
    }

    /**
     * Adds the info item handled in onOptionsItemSelected; returning true makes the menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than the info item are passed to the base class.
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_info:
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("from", "Android");
                // The guide URL is built with from=Android as its only query parameter, and
                // WebActivity receives "#auto_title#" where a title would go.
                WebActivity.start(this, ApiClient.buildUrl("/views/guide_intro_user.html", params), "#auto_title#");
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_recommend_exchange:
                // The dot is hidden before leaving, so on return it reappears only if onResume's
                // unread request again reports a count above zero.
                exchangeNotifyView.setVisibility(View.GONE);
                startActivity(new Intent(this, PersonalExchangeActivity.class));
                break;
            case R.id.personal_recommend_friend:
                startActivity(new Intent(this, PersonalRecommendFriendActivity.class));
                break;
            case R.id.personal_recommend_list:
                listNotifyView.setVisibility(View.GONE);
                startActivity(new Intent(this, PersonalRecommendListActivity.class));
                break;
            case R.id.personal_recommend_share:
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("from", "Android");
                params.put("hddAccountId", DalneLixApplicationLike.user.getHddAccountId());
                ShareActivity.start(this, "你的好友邀请你参与婚礼猫婚纱摄影", "接受邀请，完善资料，你还可以收到婚礼猫婚礼猫送出的精美婚件哦~", AppConfig.SHARE_IMAGE, ApiClient.buildUrl("/views/share_intro.html", params));
                break;
        }
    }

    /**
     * $ looks up each view by ID and the result is cast to the expected widget type, so a layout
     * with a different widget type fails here with a ClassCastException.
     */
    private void bindViews() {
        inviteCountView = (TextView) $(R.id.personal_recommend_count);
        earningCountView = (TextView) $(R.id.personal_recommend_total);
        exchangeNotifyView = (ImageView) $(R.id.personal_recommend_notify);
        listNotifyView = (ImageView) $(R.id.personal_recommend_list_notify);
    }

    /**
     * Sends four independent requests whose replies may arrive in any order. Each callback writes
     * only its own view, so the order does not change the result. A failure leaves the previous
     * value on screen.
     */
    private void loadCounts() {
        // %d puts the account ID into the path; for example, ID 42 gives
        // "/referrer/42/inviteCount".
        ApiClient.get(String.format("/referrer/%d/inviteCount", DalneLixApplicationLike.user.getHddAccountId()), (RequestParams) null, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer data) {
                showInviteCount(data);
            }

            @Override
            public void onFailure() {

            }

            public void showInviteCount(Integer data) {
                // Concatenating with an empty string turns the count into text, so 7 shows as "7".
                inviteCountView.setText("" + data);
            }
        });

        ApiClient.get(String.format("/referrer/%d/earningCount", DalneLixApplicationLike.user.getHddAccountId()), (RequestParams) null, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer data) {
                showEarningCount(data);
            }

            @Override
            public void onFailure() {

            }

            public void showEarningCount(Integer data) {
                earningCountView.setText("" + data);
            }
        });

        ApiClient.get(String.format("/referrer/%d/unreadMoneyMessage", DalneLixApplicationLike.user.getHddAccountId()), (RequestParams) null, new ApiCallback<Integer>(Integer.class, false) {
            @Override
            public void onSuccess(Integer data) {
                showUnreadMoneyCount(data);
            }

            @Override
            public void onFailure() {

            }

            public void showUnreadMoneyCount(Integer data) {
                // A count of zero leaves the dot as it is, so the dot is never hidden here; only
                // the tap handler hides it.
                if (data > 0) {
                    exchangeNotifyView.setVisibility(View.VISIBLE);
                }
            }
        });

        ApiClient.get(String.format("/referrer/%d/unreadInviteMessage", DalneLixApplicationLike.user.getHddAccountId()), (RequestParams) null, new ApiCallback<Integer>(Integer.class, false) {
            @Override
            public void onSuccess(Integer data) {
                showUnreadInviteCount(data);
            }

            @Override
            public void onFailure() {

            }

            public void showUnreadInviteCount(Integer data) {
                // The same rule applies to the list dot: it is shown when the count is above zero
                // and hidden only when the list entry is tapped.
                if (data > 0) {
                    listNotifyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
