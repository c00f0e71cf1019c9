package com.prireno.invitations;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalnelix.lib.random.FileUtil;
import com.prireno.R;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.ui.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationAttendanceExportActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationAttendanceStatisticsActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationCommentActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationCommentReplyActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationCommentShareEditActvitity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationCommentShareSelectActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationShareActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InvitationReplyTest extends InvitationAppTest {

    private static Uri photo() {
        String path = RuntimeEnvironment.application.getCacheDir() + File.separator + "cover.png";
        FileUtil.saveBitmap(path, Bitmap.createBitmap(64, 80, Bitmap.Config.ARGB_8888));
        return Uri.fromFile(new File(path));
    }

    /** The first invitation row of the caller's list, with one more invitation-less slot below it. */
    private View row() {
        return openList(2).getChildAt(0);
    }

    @Test
    public void shareInfoIsStoredAndThePickedCoverUploaded() {
        JSONObject invitation = invitation(login(), "我们的婚礼", 0);
        View row = row();
        row.findViewById(R.id.tv_share).performClick();
        InvitationShareActivity share = follow((Activity) row.getContext(), InvitationShareActivity.class);
        click(share.findViewById(R.id.iv_cover_share));
        Intent pick = Shadows.shadowOf(share).getNextStartedActivity();
        Shadows.shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        click(share.findViewById(R.id.tv_wechat));
        assertEquals(View.VISIBLE, share.findViewById(R.id.fl_share).getVisibility());
        ((EditText) share.findViewById(R.id.et_title)).setText("我们的婚礼");
        ((EditText) share.findViewById(R.id.et_msg)).setText("十月一日请来喝喜酒");
        click(share.findViewById(R.id.btn_share));
        waitFor("the share panel closed on the server's answer", () -> share.findViewById(R.id.fl_share).getVisibility() == View.GONE);
        JSONObject info = store.table("invitationShare").first(s -> s.getIntValue("invitationId") == invitation.getIntValue("id"));
        assertEquals("我们的婚礼", info.getString("title"));
        assertEquals("十月一日请来喝喜酒", info.getString("desc"));
        waitFor("the shared cover", () -> invitation.getString("imgFileNameForTransmit") != null);
        assertTrue(store.uploads.containsKey(invitation.getString("imgFileNameForTransmit")));
    }

    @Test
    public void anSmsShareSendsTheInvitationMessage() {
        invitation(login(), "我们的婚礼", 0);
        View row = row();
        row.findViewById(R.id.tv_share).performClick();
        InvitationShareActivity share = follow((Activity) row.getContext(), InvitationShareActivity.class);
        ResolveInfo composer = new ResolveInfo();
        composer.activityInfo = new ActivityInfo();
        composer.activityInfo.packageName = composer.activityInfo.name = "sms";
        composer.activityInfo.applicationInfo = new ApplicationInfo();
        Shadows.shadowOf(share.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), composer);
        click(share.findViewById(R.id.tv_sms));
        waitFor("the message composer", () -> Shadows.shadowOf(share).peekNextStartedActivity() != null);
        String body = Shadows.shadowOf(share).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(body, body.startsWith("我们要结婚了！来参加我们的婚礼吧。点击打开喜帖看看~ "));
    }

    @Test
    public void attendanceIsListedAndExportedToTheGuestList() {
        int cid = login();
        int id = invitation(cid, "我们的婚礼", 0).getIntValue("id");
        JSONObject aunt = store.table("invitationAttendance").insert(new JSONObject().fluentPut("invitationId", id).fluentPut("guestName", "王阿姨")
                .fluentPut("status", "attend").fluentPut("attendCount", 2).fluentPut("mobile", "13900000001"));
        store.table("invitationAttendance").insert(new JSONObject().fluentPut("invitationId", id).fluentPut("guestName", "李叔")
                .fluentPut("status", "undecided").fluentPut("attendCount", 0));
        View row = row();
        row.findViewById(R.id.tv_present).performClick();
        InvitationAttendanceStatisticsActivity stats = follow((Activity) row.getContext(), InvitationAttendanceStatisticsActivity.class);
        RecyclerView all = stats.findViewById(R.id.rv_attendance);
        waitFor("the replies", () -> all.getChildCount() == 3);
        assertEquals("出席2人", ((TextView) all.getChildAt(1).findViewById(R.id.tv_status)).getText().toString());

        all.getChildAt(0).findViewById(R.id.tv_to_export).performClick();
        InvitationAttendanceExportActivity export = follow(stats, InvitationAttendanceExportActivity.class);
        RecyclerView guests = export.findViewById(R.id.rv_guest);
        waitFor("the guests", () -> guests.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            if ("王阿姨".equals(((TextView) guests.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) guests.getChildAt(i).performClick();
        }
        click(export.findViewById(R.id.tv_export));
        waitFor("the export", () -> aunt.getBooleanValue("exportedToGuest"));
        JSONObject guest = store.table("guestMember").first(g -> "王阿姨".equals(g.getString("name")));
        assertEquals(2, guest.getIntValue("attendance"));
        waitFor("the done dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_goto_guest) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_goto_guest));
        waitFor("the guest list", () -> Shadows.shadowOf(export).peekNextStartedActivity() != null);
        Intent guestList = Shadows.shadowOf(export).getNextStartedActivity();
        assertEquals(ToolGuestMainActivity.class.getName(), guestList.getComponent().getClassName());
        assertEquals(guest.getIntValue("groupId"), store.table("customerGroup").first(g -> g.getJSONObject("creator").getIntValue("customerId") == cid).getIntValue("id"));
    }

    @Test
    public void aBlessingIsRepliedToAndChosenForTheShareCard() {
        int id = invitation(login(), "我们的婚礼", 0).getIntValue("id");
        JSONObject comment = store.table("invitationComment").insert(new JSONObject().fluentPut("invitationId", id)
                .fluentPut("nickName", "王阿姨").fluentPut("content", "百年好合").fluentPut("createTime", System.currentTimeMillis()));
        View row = row();
        row.findViewById(R.id.tv_comment).performClick();
        InvitationCommentActivity comments = follow((Activity) row.getContext(), InvitationCommentActivity.class);
        RecyclerView rows = comments.findViewById(R.id.rv_comment);
        waitFor("the blessing", () -> rows.getChildCount() == 1);

        Intent[] started = new Intent[1];
        rows.getChildAt(0).findViewById(R.id.iv_comment).performClick();
        InvitationCommentReplyActivity reply = next(comments, InvitationCommentReplyActivity.class, started);
        ((EditText) reply.findViewById(R.id.et_reply)).setText("谢谢阿姨");
        click(reply.findViewById(R.id.iv_reply));
        waitFor("the reply", reply::isFinishing);
        back(comments, started[0], reply);
        assertEquals("谢谢阿姨", comment.getJSONArray("hostReplies").getJSONObject(0).getString("content"));
        waitFor("the reply shown", () -> ((TextView) rows.getChildAt(0).findViewById(R.id.tv_reply)).getText().toString().equals("谢谢阿姨"));

        click(comments.findViewById(R.id.fl_share));
        InvitationCommentShareEditActvitity edit = follow(comments, InvitationCommentShareEditActvitity.class);
        RecyclerView card = edit.findViewById(R.id.rv_comment);
        waitFor("the card", () -> card.getChildCount() == 5);
        card.getChildAt(4).findViewById(R.id.btn_select).performClick();
        InvitationCommentShareSelectActivity select = next(edit, InvitationCommentShareSelectActivity.class, started);
        RecyclerView choices = select.findViewById(R.id.rv_comment);
        waitFor("the blessings", () -> choices.getChildCount() == 1);
        choices.getChildAt(0).performClick();
        assertEquals("已选 1/20", ((TextView) select.findViewById(R.id.tv_select)).getText().toString());
        click(select.findViewById(R.id.tv_ok));
        back(edit, started[0], select);
        waitFor("the chosen blessing", () -> card.getChildCount() == 4
                && "百年好合".equals(((TextView) card.getChildAt(2).findViewById(R.id.tv_content)).getText().toString()));

        click(edit.findViewById(R.id.iv_save));
        waitFor("the share bar", () -> edit.findViewById(R.id.ll_share).getVisibility() == View.VISIBLE);
        File[] saved = new File(AppConstants.appStorageDir, "My Photo").listFiles();
        Bitmap image = BitmapFactory.decodeFile(saved[saved.length - 1].getPath());
        assertEquals(card.getWidth(), image.getWidth());
        assertTrue(image.getHeight() > card.getChildAt(2).getHeight() + card.getChildAt(0).getHeight());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo composer = new ResolveInfo();
        composer.activityInfo = new ActivityInfo();
        composer.activityInfo.packageName = composer.activityInfo.name = "mail";
        composer.activityInfo.applicationInfo = new ApplicationInfo();
        Shadows.shadowOf(edit.getPackageManager()).addResolveInfoForIntent(mail, composer);
        click(edit.findViewById(R.id.tv_email));
        waitFor("the mail composer", () -> Shadows.shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SENDTO, Shadows.shadowOf(edit).getNextStartedActivity().getAction());
    }
}
