package com.prireno.accounts;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalRecommendActivity;
import com.selnoto.android.ui.personal.PersonalRecommendFriendActivity;
import com.selnoto.android.ui.personal.PersonalRecommendListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class RecommendFriendTest extends MineTest {

    @Test
    public void recommendsAFriendOnceAndListsThem() {
        HomeActivity home = mineTab("13900000071");
        user.put("hddAccountId", 7);
        DalneLixApplicationLike.user.setHddAccountId(7);
        PersonalRecommendActivity recommend = open(home, R.id.home_mine_recommend, PersonalRecommendActivity.class);
        PersonalRecommendFriendActivity friend = open(recommend, R.id.personal_recommend_friend, PersonalRecommendFriendActivity.class);
        EditText mobile = (EditText) friend.findViewById(R.id.personal_recommend_friend_mobile);
        ((EditText) friend.findViewById(R.id.personal_recommend_friend_name)).setText("小林");
        mobile.setText("2380000007");
        friend.findViewById(R.id.personal_recommend_friend_apply).performClick();
        assertEquals("请输入正确号码", String.valueOf(mobile.getError()));

        mobile.setText("13800000071");
        friend.findViewById(R.id.personal_recommend_friend_apply).performClick();
        waitFor("the recommendation", friend::isFinishing);
        JSONObject invite = store.table("referral").first(r -> "13800000071".equals(r.getString("mobile")));
        assertEquals("7 小林 广州", invite.getIntValue("referrerId") + " " + invite.getString("name") + " " + invite.getString("city"));

        PersonalRecommendFriendActivity again = open(recommend, R.id.personal_recommend_friend, PersonalRecommendFriendActivity.class);
        ((EditText) again.findViewById(R.id.personal_recommend_friend_name)).setText("小林");
        ((EditText) again.findViewById(R.id.personal_recommend_friend_mobile)).setText("13800000071");
        again.findViewById(R.id.personal_recommend_friend_apply).performClick();
        waitFor("the refusal", () -> "该用户已被推荐".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store.table("referral").where(r -> "13800000071".equals(r.getString("mobile"))).size());

        PersonalRecommendListActivity list = open(recommend, R.id.personal_recommend_list, PersonalRecommendListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_recommend_list);
        waitFor("the list", () -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("已推荐", ((TextView) rows.getChildAt(0).findViewById(R.id.invite_status)).getText().toString());
    }
}
