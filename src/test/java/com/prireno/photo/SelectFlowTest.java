package com.prireno.photo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.prireno.server.UploadRoutes;
import com.selnoto.android.model.PayOption;
import com.selnoto.android.model.SelectPhotoOrder;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.android.ui.select.SelectPayActivity;
import com.selnoto.android.model.SelectStep;
import com.selnoto.android.ui.select.SelectDownloadActivity;
import com.selnoto.android.ui.select.SelectGradeActivity;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.android.ui.select.SelectFineFixActivity;
import com.selnoto.android.ui.select.SelectFineFixDemoActivity;
import com.selnoto.android.ui.select.SelectFineFixDetailActivity;
import com.selnoto.android.ui.select.SelectFineFixEffectActivity;
import com.selnoto.android.ui.select.SelectPreActivity;
import com.selnoto.android.ui.select.SelectStepActivity;
import com.selnoto.android.util.SelectStepStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Photo selection after the shoot: from SelectPre through the step hub, one step at a time. */
public class SelectFlowTest extends PhotoTestBase {

    static SelectPhotoOrder order(JSONObject row) {
        SelectPhotoOrder order = new SelectPhotoOrder();
        order.followOrderId = row.getIntValue("id");
        order.status = SelectPhotoOrder.Status.canSelectPhoto;
        return order;
    }

    static <T extends android.app.Activity> T pre(SelectPhotoOrder order, Class<T> next) {
        SelectPreActivity pre = Robolectric.buildActivity(SelectPreActivity.class,
                new Intent(RuntimeEnvironment.application, SelectPreActivity.class).putExtra("orderStatus", order)).setup().get();
        return follow(pre, next);
    }

    @Test
    public void downloadThenTheHubOpensOnlyReachedSteps() {
        login();
        JSONObject row = insert("photoFollowOrder", "{weddingPackageId:1,dermabrasion:'中度',figure:'轻度',photoTypeSetting:'简洁'}");
        AppServer.get().store.uploads.put("original1.jpg", new byte[2048]);
        insert("photoImage", "{followOrderId:" + row.getIntValue("id") + ",imageUrl:'" + UploadRoutes.url("original1.jpg") + "'}");
        SelectPhotoOrder order = order(row);
        ShadowStatFs.registerStats(RuntimeEnvironment.application.getFilesDir(), 10000, 10000, 10000);
        SelectDownloadActivity download = pre(order, SelectDownloadActivity.class);
        View done = download.findViewById(R.id.select_download_complete_layout);
        assertNotEquals(View.VISIBLE, done.getVisibility());
        waitFor("the wifi prompt", () -> ShadowDialog.getLatestDialog() != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我流量充足");
        waitFor("the download", () -> done.getVisibility() == View.VISIBLE);
        assertEquals("1/1", ((TextView) download.findViewById(R.id.select_download_progress_info)).getText().toString());
        download.findViewById(R.id.select_download_complete_start).performClick();
        assertTrue(SelectStepStore.isDownloaded(download, order.followOrderId));
        ActivityController<SelectStepActivity> hubShown = Robolectric.buildActivity(SelectStepActivity.class,
                Shadows.shadowOf(download).getNextStartedActivity()).setup();
        SelectStepActivity hub = hubShown.get();
        waitFor("the order", () -> hub.findViewById(R.id.select_step_fine_fix).isEnabled());
        assertFalse(hub.findViewById(R.id.select_step_choose).isEnabled());

        hub.findViewById(R.id.select_step_fine_fix).performClick();
        SelectFineFixActivity list = follow(hub, SelectFineFixActivity.class);
        list.findViewById(R.id.select_fine_fix_next).performClick();
        SelectFineFixEffectActivity effect = follow(list, SelectFineFixEffectActivity.class);
        waitFor("the skin step", () -> shows(effect, "磨皮"));
        effect.findViewById(R.id.select_fine_fix_effect_next).performClick();
        effect.findViewById(R.id.select_fine_fix_effect_next).performClick();
        effect.findViewById(R.id.select_fine_fix_effect_next).performClick();
        waitFor("the style saved", effect::isFinishing);
        assertEquals("简洁", row.getString("photoTypeSetting"));
        assertEquals(SelectStep.Choose, SelectStepStore.getStep(hub, order.followOrderId));
        hubShown.pause().resume();
        assertTrue(hub.findViewById(R.id.select_step_choose).isEnabled());
        assertFalse(hub.findViewById(R.id.select_step_match).isEnabled());
    }

    /** An order with two photos, its retouching list opened from the hub. */
    static SelectFineFixActivity fineFixList(JSONObject row) {
        insert("photoImage", "{followOrderId:" + row.getIntValue("id") + ",imageUrl:'" + UploadRoutes.url("5.jpg") + "'}");
        SelectStepStore.markDownloaded(RuntimeEnvironment.application, row.getIntValue("id"));
        SelectStepActivity hub = pre(order(row), SelectStepActivity.class);
        waitFor("the order", () -> hub.findViewById(R.id.select_step_fine_fix).isEnabled());
        hub.findViewById(R.id.select_step_fine_fix).performClick();
        SelectFineFixActivity list = follow(hub, SelectFineFixActivity.class);
        RecyclerView photos = list.findViewById(R.id.select_fine_fix_list);
        waitFor("the photos", () -> photos.getAdapter().getItemCount() == 2 && photos.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void aRemarkOnAPhotoIsKeptWithIt() {
        login();
        JSONObject row = insert("photoFollowOrder", "{weddingPackageId:1,givenFineFixCount:1}");
        JSONObject photo = insert("photoImage", "{followOrderId:" + row.getIntValue("id") + ",imageUrl:'" + UploadRoutes.url("4.jpg") + "'}");
        SelectFineFixActivity list = fineFixList(row);
        ((RecyclerView) list.findViewById(R.id.select_fine_fix_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_fine_fix_item_image).performClick();
        SelectFineFixDetailActivity detail = follow(list, SelectFineFixDetailActivity.class);
        detail.findViewById(R.id.select_fine_fix_detail_remark).performClick();
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("脸再瘦一点 & 去掉路人");
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        waitFor("the remark", () -> "脸再瘦一点 & 去掉路人".equals(photo.getString("remark")) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.select_remark, Shadows.shadowOf(((android.widget.ImageView) detail.findViewById(R.id.select_fine_fix_detail_remark_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickingPhotosForRetouchingFromTheHub() {
        login();
        JSONObject row = insert("photoFollowOrder", "{weddingPackageId:1,givenFineFixCount:1,fineFixMoney:30,presentCondition:5,presentValue:1}");
        JSONObject photo = insert("photoImage", "{followOrderId:" + row.getIntValue("id") + ",imageUrl:'http://img/4.jpg'}");
        insert("fineFixDemo", "{imageUrl:'" + UploadRoutes.url("d.jpg") + "',fineFixImageUrl:'" + UploadRoutes.url("df.jpg") + "'}");
        SelectFineFixActivity list = fineFixList(row);
        RecyclerView photos = list.findViewById(R.id.select_fine_fix_list);
        waitFor("the demo on first entry", () -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
        follow(list, SelectFineFixDemoActivity.class).findViewById(R.id.select_fine_fix_demo_start).performClick();
        assertTrue(list.getSharedPreferences("select_behavior", 0).getBoolean("read_demo_" + row.getIntValue("id"), false));
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_fine_fix_item_image).performClick();
        Intent detailIntent = Shadows.shadowOf(list).peekNextStartedActivityForResult().intent;
        SelectFineFixDetailActivity detail = follow(list, SelectFineFixDetailActivity.class);
        detail.findViewById(R.id.select_fine_fix_detail_select).performClick();
        waitFor("the photo chosen", () -> photo.getBooleanValue("chosen"));
        waitFor("the count", () -> "1".equals(((TextView) detail.findViewById(R.id.select_fine_fix_detail_count)).getText().toString()));
        assertEquals("1/1", ((TextView) detail.findViewById(R.id.select_photo_cart_inside_detail)).getText().toString());
        detail.findViewById(R.id.select_fine_fix_detail_select).performClick();
        waitFor("the photo taken off", () -> "0".equals(((TextView) detail.findViewById(R.id.select_fine_fix_detail_count)).getText().toString()));
        assertFalse(photo.getBooleanValue("chosen"));
        detail.findViewById(R.id.select_fine_fix_detail_select).performClick();
        waitFor("the photo chosen again", () -> "1".equals(((TextView) detail.findViewById(R.id.select_fine_fix_detail_count)).getText().toString()));
        detail.finish();
        Shadows.shadowOf(list).receiveResult(detailIntent, Shadows.shadowOf(detail).getResultCode(), Shadows.shadowOf(detail).getResultIntent());
        assertTrue(shows(list, "已选1张"));
        list.findViewById(R.id.select_fine_fix_filter).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow();
        assertEquals("1", ((TextView) popup.getContentView().findViewById(R.id.unselected_count)).getText().toString());
        popup.getContentView().findViewById(R.id.unselected).performClick();
        assertEquals(1, photos.getAdapter().getItemCount());
        list.findViewById(R.id.select_fine_fix_next).performClick();
        follow(list, SelectFineFixEffectActivity.class);
    }

    @Test
    public void ratingTheStaffStoresTheReturnVisit() {
        login();
        SelectPhotoOrder order = order(insert("photoFollowOrder", "{}"));
        SelectGradeActivity grade = Robolectric.buildActivity(SelectGradeActivity.class,
                new Intent(RuntimeEnvironment.application, SelectGradeActivity.class).putExtra("orderStatus", order)).setup().get();
        for (int id : new int[]{R.id.gpv_dresser, R.id.gpv_make_up_artist, R.id.gpv_photographer_assistant, R.id.gpv_photographer}) {
            ((GradeProgressView) grade.findViewById(id)).setGrade(4);
        }
        grade.findViewById(R.id.tv_ok).performClick();
        waitFor("the rating", grade::isFinishing);
        JSONObject visit = table("returnVisit").first(v -> v.getIntValue("followOrderId") == order.followOrderId);
        assertEquals(4, visit.getIntValue("photographerGrade"));
        assertFalse(visit.containsKey("plannerGrade"));
    }

    @Test
    public void payingTheSelectionStaysUnpaid() {
        login();
        JSONObject row = insert("photoFollowOrder", "{weddingPackageId:1,fineFixMoney:50,givenFineFixCount:0}");
        insert("photoImage", "{followOrderId:" + row.getIntValue("id") + ",imageUrl:'http://img/2.jpg',chosen:true}");
        SelectStepStore.markDownloaded(RuntimeEnvironment.application, row.getIntValue("id"));
        SelectStepStore.advanceStep(RuntimeEnvironment.application, row.getIntValue("id"), SelectStep.Match);
        PayOption option = new PayOption();
        option.subject = "自选费用";
        option.commodity = "photoSelector";
        SelectPayActivity pay = Robolectric.buildActivity(SelectPayActivity.class, new Intent(RuntimeEnvironment.application, SelectPayActivity.class)
                .putExtra("order", JSON.parseObject(row.toJSONString(), MiniPhotoFollowOrder.class)).putExtra("payOption", option)).setup().get();
        waitFor("the total", () -> shows(pay, "支付金额：￥50"));
        pay.findViewById(R.id.select_pay_pay).performClick();
        pay.findViewById(R.id.select_pay_alipay).performClick();
        waitFor("the payment", () -> table("payment").first(p -> p.getIntValue("photoFollowOrderId") == row.getIntValue("id")) != null);
        waitFor("the pay button back", () -> pay.findViewById(R.id.select_pay_pay).isEnabled());
        assertFalse(table("payment").first(p -> p.getIntValue("photoFollowOrderId") == row.getIntValue("id")).getBooleanValue("paid"));
        assertEquals(SelectStep.Pay, SelectStepStore.getStep(pay, row.getIntValue("id")));
        assertFalse(pay.isFinishing());
    }
}
