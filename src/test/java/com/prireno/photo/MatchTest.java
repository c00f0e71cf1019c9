package com.prireno.photo;

import android.content.Intent;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.ui.select.SelectedPhotoActivity;
import com.selnoto.android.ui.select.ChosenWeddingItemActivity;
import com.selnoto.android.ui.select.MatchPhotoOverviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Matching photos to the chosen wedding items. */
public class MatchTest extends PhotoTestBase {

    @Test
    public void aChosenItemOpensItsPhotoMatching() {
        login();
        JSONObject order = insert("photoFollowOrder", "{weddingPackageId:41}");
        insert("photoImage", "{followOrderId:" + order.getIntValue("id") + ",imageUrl:'http://img/3.jpg',chosen:true}");
        JSONObject item = insert("photoWeddingItemPackage", "{weddingPackageId:41,followOrderId:" + order.getIntValue("id") + ",source:'Custom',price:200,photoImages:[],"
                + "photoWeddingItem:{id:6,name:'实木相框',type:'normal',containCount:1},"
                + "photoWeddingItemProduct:{id:4,name:'实木相框 大',pattern:'胡桃',size:'24寸',photoWeddingItemPattern:{imageFileName:'f.jpg'}}}");
        ChosenWeddingItemActivity chosen = Robolectric.buildActivity(ChosenWeddingItemActivity.class, new Intent(RuntimeEnvironment.application,
                ChosenWeddingItemActivity.class).putExtra("weddingPackageId", 41).putExtra("orderId", order.getIntValue("id"))).setup().get();
        waitFor("the chosen item", () -> shows(chosen, "可容纳照片数 1"));
        click(chosen.getWindow().getDecorView(), "实木相框 大");
        MatchPhotoOverviewActivity match = follow(chosen, MatchPhotoOverviewActivity.class);
        waitFor("the item to match", () -> shows(match, "实木相框"));
        match.findViewById(R.id.fl_add).performClick();
        Intent pickIntent = Shadows.shadowOf(match).peekNextStartedActivityForResult().intent;
        SelectedPhotoActivity pick = follow(match, SelectedPhotoActivity.class);
        RecyclerView photos = pick.findViewById(R.id.rv_selected_photo);
        waitFor("the order's chosen photo", () -> photos.getAdapter().getItemCount() > 0 && photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_mark).performClick();
        pick.findViewById(R.id.tv_ok).performClick();
        waitFor("the photo matched", pick::isFinishing);
        assertEquals(1, item.getJSONArray("photoImages").size());
        Shadows.shadowOf(match).receiveResult(pickIntent, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
        RecyclerView matched = match.findViewById(R.id.rv_chosen_photo);
        waitFor("the matched photo shown", () -> matched.findViewById(R.id.iv_remove) != null);
        matched.findViewById(R.id.iv_remove).performClick();
        waitFor("the photo taken off", () -> item.getJSONArray("photoImages").isEmpty());
    }

    @Test
    public void nextStepLeavesOnceEveryItemIsMatched() {
        login();
        int orderId = insert("photoFollowOrder", "{weddingPackageId:42}").getIntValue("id");
        SelectStepStore.markDownloaded(RuntimeEnvironment.application, orderId);
        SelectStepStore.advanceStep(RuntimeEnvironment.application, orderId, SelectStep.Choose);
        insert("photoWeddingItemPackage", "{weddingPackageId:42,followOrderId:" + orderId + ",source:'Custom',price:80,photoImages:[],"
                + "photoWeddingItem:{id:8,name:'婚礼请柬',type:'normal'},photoWeddingItemProduct:{id:5,name:'婚礼请柬 标准',photoWeddingItemPattern:{imageFileName:'i.jpg'}}}");
        ChosenWeddingItemActivity chosen = Robolectric.buildActivity(ChosenWeddingItemActivity.class, new Intent(RuntimeEnvironment.application,
                ChosenWeddingItemActivity.class).putExtra("weddingPackageId", 42).putExtra("orderId", orderId)).setup().get();
        waitFor("the chosen item", () -> shows(chosen, "婚礼请柬 标准"));
        chosen.findViewById(R.id.tv_next_step).performClick();
        assertTrue(chosen.isFinishing());
        assertEquals(SelectStep.Pay, SelectStepStore.getStep(chosen, orderId));
    }
}
