/*
 * Referral dashboard for the logged-in user. It shows two counts and two unread markers fetched
 * from the server, and links to sharing, inviting, exchange and history screens. The counts are
 * fetched again on every resume, so they change after the user comes back from the screens it
 * opens. An unread marker is shown when the server reports a positive count and is hidden only
 * when the user taps into the matching screen.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.util.AppClient;

import java.util.HashMap;
import java.util.Map;

public class PersonalRecommendActivity extends ToolbarActivity {

    /**
     * Set by bindViews; loadCounts' callbacks write into them, so they must be bound before the
     * first resume.
     */
    TextView recommendCountView;
    TextView recommendTotalView;
    ImageView friendNotifyDot;
    ImageView listNotifyDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_recommend);
        setTitle("推荐好友");

        // Calling finish inside onCreate skips onResume, so loadCounts never runs, and never reads
        // user, without a login.
        if (!DalneLixApplicationLike.isLogin()) {
            finish();
            return;
        }

        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCounts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one info item, handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.normal_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_info:
                Map<String, Object> data = new HashMap<>();
                data.put("from", "Android");
                // Opens the guide page with from=Android as a query value; the title marker is
                // passed through unchanged to WebActivity.
                WebActivity.openWithTitle(this, AppClient.buildUrl("/views/guide_intro_user.html", data), "#auto_title#");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_recommend_share://分享
                Map<String, Object> data = new HashMap<>();
                data.put("from", "Android");
                // The shared link carries the user's hddAccountId, so the share page can identify
                // who sent it.
                data.put("hddAccountId", DalneLixApplicationLike.user.getHddAccountId());
                ShareActivity.start(PersonalRecommendActivity.this, "你的好友邀请你参与喜悦网婚纱摄影",
                        "接受邀请，完善资料，你还可以收到喜悦网喜悦网送出的精美婚件哦~", ApiUrls.appIconUrl, AppClient.buildUrl("/views/share_intro.html", data));
                break;
            case R.id.personal_recommend_friend://推荐好友
                startActivity(new Intent(PersonalRecommendActivity.this, PersonalRecommendFriendActivity.class));
                break;
            case R.id.personal_recommend_exchange://兑换
                // The marker is hidden before the exchange screen opens. It reappears only if a
                // later loadCounts still reports unread messages.
                friendNotifyDot.setVisibility(View.GONE);
                startActivity(new Intent(PersonalRecommendActivity.this, PersonalExchangeActivity.class));
                break;
            case R.id.personal_recommend_list://推荐列表
                listNotifyDot.setVisibility(View.GONE);
                startActivity(new Intent(PersonalRecommendActivity.this, PersonalRecommendListActivity.class));
                break;
        }
    }

    private void bindViews() {
        recommendCountView = (TextView) findView(R.id.personal_recommend_count);
        recommendTotalView = (TextView) findView(R.id.personal_recommend_total);
        friendNotifyDot = (ImageView) findView(R.id.personal_recommend_notify);
        listNotifyDot = (ImageView) findView(R.id.personal_recommend_list_notify);
    }

    private void loadCounts() {
        // Four independent GETs, each with the account id formatted into its URL. Their callbacks
        // may arrive in any order, and each touches only its own view. Only onSuccess is
        // overridden, so a failed request leaves that view as it was.
        HttpClient.getInstance().get(String.format(ApiUrls.referrerWithdrawableCountUrl, DalneLixApplicationLike.user.getHddAccountId())
                , new JsonCallback<Integer>(Integer.class) {
                    @Override
                    public void onSuccess(Integer value) {
                        // String concatenation turns the Integer into its decimal text, so 3
                        // becomes "3".
                        recommendCountView.setText("" + value);
                    }
                }
        );
        HttpClient.getInstance().get(String.format(ApiUrls.referrerEarningCountUrl, DalneLixApplicationLike.user.getHddAccountId())
                , new JsonCallback<Integer>(Integer.class) {
                    @Override
                    public void onSuccess(Integer value) {
                        recommendTotalView.setText("" + value);
                    }
                }
        );
        HttpClient.getInstance().get(String.format(ApiUrls.referrerUnreadMoneyMessageUrl, DalneLixApplicationLike.user.getHddAccountId())
                , new JsonCallback<Integer>(Integer.class) {
                    @Override
                    public void onSuccess(Integer value) {
                        // A count of 0 never hides the marker here; only the click handler hides
                        // it.
                        if (value > 0)
                            friendNotifyDot.setVisibility(View.VISIBLE);
                    }
                }
        );
        HttpClient.getInstance().get(String.format(ApiUrls.referrerUnreadInviteMessageUrl, DalneLixApplicationLike.user.getHddAccountId())
                , new JsonCallback<Integer>(Integer.class) {
                    @Override
                    public void onSuccess(Integer value) {
                        if (value > 0)
                            listNotifyDot.setVisibility(View.VISIBLE);
                    }
                }
        );
    }
}
