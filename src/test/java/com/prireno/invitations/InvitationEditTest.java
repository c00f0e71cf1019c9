package com.prireno.invitations;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalnelix.lib.random.FileUtil;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.ui.tool.invitation.activity.InvitationMusicActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationSettingActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationUploadMusicActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationWeddingAddressActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationWeddingInfoActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.PopupWindow;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationJigsawActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationOverviewActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationSelectTemplateActivity;
import com.selnoto.android.ui.tool.invitation.activity.InvitationTextEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InvitationEditTest extends InvitationAppTest {

    private static View page(RecyclerView pages, int position) {
        pages.scrollToPosition(position);
        waitFor("page " + position, () -> pages.findViewHolderForAdapterPosition(position) != null);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static com.selnoto.android.widget.StickerView stickers(View root) {
        if (root instanceof com.selnoto.android.widget.StickerView) return (com.selnoto.android.widget.StickerView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            com.selnoto.android.widget.StickerView found = stickers(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static Uri photo() {
        String path = RuntimeEnvironment.application.getCacheDir() + File.separator + "photo.png";
        FileUtil.saveBitmap(path, Bitmap.createBitmap(64, 80, Bitmap.Config.ARGB_8888));
        return Uri.fromFile(new File(path));
    }

    @Test
    public void aPageAddedFromATemplateWithAStickerThenItsTextEdited() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(90, 90, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
        store.table("file").insert(new JSONObject().fluentPut("name", "heart.png").fluentPut("type", "image/png")
                .fluentPut("content", java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
        store.table("invitationSticker").insert(new JSONObject().fluentPut("type", "emotion")
                .fluentPut("fileName", AppServer.get().url() + "/files/heart.png").fluentPut("width", 90).fluentPut("height", 90));
        JSONObject invitation = springInvitation(login());
        InvitationOverviewActivity overview = openOverview(2);
        RecyclerView pages = overview.findViewById(R.id.rv_module);
        Intent[] started = new Intent[1];

        overview.findViewById(R.id.btn_create).performClick();
        InvitationSelectTemplateActivity templates = next(overview, InvitationSelectTemplateActivity.class, started);
        RecyclerView grid = templates.findViewById(R.id.rv_template);
        waitFor("the templates", () -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.iv_cover).performClick();
        back(overview, started[0], templates);
        Intent pick = Shadows.shadowOf(overview).getNextStartedActivity();
        assertEquals(PickPhotoActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(photo());
        Shadows.shadowOf(overview).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photoList", photos));

        InvitationJigsawActivity jigsaw = next(overview, InvitationJigsawActivity.class, started);
        waitFor("the page", () -> text(jigsaw.getWindow().getDecorView(), "我们结婚啦") != null);
        assertTrue(jigsaw.findViewById(R.id.txt_sticker).isShown());
        jigsaw.findViewById(R.id.txt_sticker).performClick();
        RecyclerView panel = jigsaw.findViewById(R.id.rc_select);
        waitFor("the stickers", () -> panel.getChildCount() == 1);
        panel.getChildAt(0).findViewById(R.id.img_select).performClick();
        jigsaw.findViewById(R.id.img_submit).performClick();
        waitFor("the new page", jigsaw::isFinishing);
        back(overview, started[0], jigsaw);
        assertEquals(4, pages.getAdapter().getItemCount());
        JSONObject added = invitation.getJSONArray("pages").getJSONObject(3);
        assertTrue(store.uploads.containsKey(added.getJSONArray("images").getJSONObject(0).getString("fileName")));

        page(pages, 3).findViewById(R.id.iv_item_jigsaw).performClick();
        InvitationJigsawActivity edit = next(overview, InvitationJigsawActivity.class, started);
        waitFor("the page", () -> text(edit.getWindow().getDecorView(), "我们结婚啦") != null);
        assertEquals(1, stickers(edit.getWindow().getDecorView()).getStickerModelDrawList().size());
        text(edit.getWindow().getDecorView(), "我们结婚啦").performClick();
        Intent[] editing = new Intent[1];
        InvitationTextEditActivity textEdit = next(edit, InvitationTextEditActivity.class, editing);
        ((EditText) textEdit.findViewById(R.id.edt_editText)).setText("欢迎光临");
        textEdit.findViewById(R.id.img_submit).performClick();
        back(edit, editing[0], textEdit);
        edit.findViewById(R.id.img_submit).performClick();
        waitFor("the edited page", edit::isFinishing);
        assertEquals("欢迎光临", added.getJSONArray("texts").getJSONObject(0).getString("content"));
    }

    @Test
    public void theCoverIsChangedToAPickedPhoto() throws Exception {
        JSONObject invitation = springInvitation(login());
        InvitationOverviewActivity overview = openOverview(2);
        Intent[] started = new Intent[1];
        page(overview.findViewById(R.id.rv_module), 0).findViewById(R.id.iv_item_jigsaw).performClick();
        InvitationJigsawActivity cover = next(overview, InvitationJigsawActivity.class, started);
        waitFor("the cover", () -> text(cover.getWindow().getDecorView(), "我们结婚啦") != null);
        cover.findViewById(R.id.txt_edit_change_picture).performClick();
        Intent pick = Shadows.shadowOf(cover).getNextStartedActivity();
        assertEquals(PickPhotoActivity.class.getName(), pick.getComponent().getClassName());
        Shadows.shadowOf(cover).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo()));
        cover.findViewById(R.id.img_submit).performClick();
        waitFor("the new cover", cover::isFinishing);
        assertTrue(store.uploads.containsKey(invitation.getString("coverImgFileName")));
        assertTrue(store.uploads.containsKey(invitation.getString("imgFileName4CoverPage")));
    }

    @Test
    public void anInvitationWhoseInformationPageHasNoContactBlockOpens() throws Exception {
        JSONObject autumn = com.alibaba.fastjson.JSON.parseObject(store.table("invitationTheme").first(t -> "Spring".equals(t.getString("theme"))).toJSONString());
        autumn.put("theme", "Autumn");
        autumn.getJSONArray("infoPageTemplates").getJSONObject(0).getJSONArray("blocks").remove(1);
        store.table("invitationTheme").insert(autumn);
        int cid = login();
        new java.net.URL(AppServer.get().url() + "/wechatInvitation?theme=Autumn&cid=" + cid).openStream().close();
        InvitationOverviewActivity overview = openOverview(2);
        assertEquals(3, ((RecyclerView) overview.findViewById(R.id.rv_module)).getAdapter().getItemCount());
    }

    @Test
    public void theCoverInformationAndBlessingPagesShowNoPhotoPageTabs() throws Exception {
        springInvitation(login());
        InvitationOverviewActivity overview = openOverview(2);
        for (int position = 0; position < 3; position++) {
            page(overview.findViewById(R.id.rv_module), position).findViewById(R.id.iv_item_jigsaw).performClick();
            InvitationJigsawActivity shown = follow(overview, InvitationJigsawActivity.class);
            for (int tab : new int[]{R.id.txt_compose, R.id.txt_sticker, R.id.txt_sign}) {
                assertFalse(shown.findViewById(tab).isShown());
            }
        }
    }

    @Test
    public void musicIsChosenFromTheListOrUploadedThroughALink() throws Exception {
        JSONObject invitation = springInvitation(login());
        String mp3 = AppServer.get().url() + "/files/march.mp3";
        int musicId = store.table("invitationMusic").insert(new JSONObject().fluentPut("tag", "hot").fluentPut("tagCN", "热门")
                .fluentPut("title", "婚礼进行曲").fluentPut("duration", 180).fluentPut("mp3FileName", mp3)).getIntValue("id");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(180000, 0));
        InvitationOverviewActivity overview = openOverview(2);
        overview.findViewById(R.id.tv_music).performClick();
        Intent started = Shadows.shadowOf(overview).getNextStartedActivity();
        ActivityController<InvitationMusicActivity> controller = Robolectric.buildActivity(InvitationMusicActivity.class, started).setup();
        RecyclerView rows = controller.get().findViewById(R.id.rv_music);
        waitFor("the music", () -> rows.getChildCount() == 4);
        rows.getChildAt(1).performClick();
        controller.get().findViewById(R.id.iv_ok).performClick();
        back(overview, started, controller.get());
        controller.pause().stop().destroy();
        waitFor("the music saved", () -> invitation.getIntValue("musicId") == musicId);
        assertEquals("婚礼进行曲", ((TextView) overview.findViewById(R.id.tv_music)).getText().toString());

        overview.findViewById(R.id.tv_music).performClick();
        controller = Robolectric.buildActivity(InvitationMusicActivity.class, Shadows.shadowOf(overview).getNextStartedActivity()).setup();
        RecyclerView again = controller.get().findViewById(R.id.rv_music);
        waitFor("the music", () -> again.getChildCount() == 4);
        again.getChildAt(3).performClick();
        InvitationUploadMusicActivity upload = follow(controller.get(), InvitationUploadMusicActivity.class);
        controller.pause().stop().destroy();
        TextView link = upload.findViewById(R.id.tv_share_url);
        waitFor("the upload link", () -> link.getText().toString().contains("verifyKey="));
        JSONObject code = store.table("invitationMusicVerify").first(v -> link.getText().toString().contains(v.getString("verifyKey")));
        assertTrue(link.getText().toString().endsWith("verifyCode=" + code.getString("verifyCode")));
    }

    @Test
    public void settingsAndTheWeddingAddressAreStored() throws Exception {
        JSONObject invitation = springInvitation(login());
        InvitationOverviewActivity overview = openOverview(2);
        overview.findViewById(R.id.iv_more).performClick();
        PopupWindow more = Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tv_setting).performClick();
        InvitationSettingActivity settings = follow(overview, InvitationSettingActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.sc_require_mobile_no)).setChecked(true);
        ((SwitchCompat) settings.findViewById(R.id.sc_close_present_statistics)).setChecked(false);
        RecyclerView animations = settings.findViewById(R.id.rv_animation);
        assertEquals(2, animations.getAdapter().getItemCount());
        page(animations, 1).findViewById(R.id.iv_anim).performClick();
        waitFor("the settings", () -> invitation.getBooleanValue("mobileRequired") && invitation.getBooleanValue("closeAttendanceStatistics")
                && "heart.gif".equals(invitation.getString("loading")));

        settings.findViewById(R.id.tv_update_info).performClick();
        Intent[] started = new Intent[1];
        InvitationWeddingInfoActivity info = next(settings, InvitationWeddingInfoActivity.class, started);
        ((EditText) info.findViewById(R.id.et_hotel)).setText("花园酒店");
        Intent[] located = new Intent[1];
        info.findViewById(R.id.tv_location).performClick();
        InvitationWeddingAddressActivity map = next(info, InvitationWeddingAddressActivity.class, located);
        assertEquals("花园酒店", map.getIntent().getStringExtra("hotel"));
        map.findViewById(R.id.tv_ok).performClick();
        back(info, located[0], map);
        info.findViewById(R.id.tv_ok).performClick();
        waitFor("the wedding info", info::isFinishing);
        assertEquals("花园酒店", invitation.getString("hotel"));
    }
}
