package com.prireno.invitations;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.prireno.AppTest;
import com.prireno.server.AppServer;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.component.DualActionListener;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationPage;
import com.selnoto.android.model.invitation.InvitationPageBlock;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.util.PageRenderer;
import com.selnoto.android.widget.JigsawLayout;
import com.selnoto.android.widget.JigsawView;
import com.selnoto.android.widget.StickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class InvitationRulesTest extends AppTest {

    private static final String TEMPLATE = "{pageTemplate:'%s',backgroundImgUrl:'bg.png',backgroundImgWidth:320,backgroundImgHeight:512,blocks:%s}";

    private static JSONObject theme(String name, int version, String jigsawTemplate) {
        return JSON.parseObject(String.format("{theme:'%s',nameCn:'%s',updateVersion:%d,specialFonts:[],coverPageTemplates:[],"
                + "infoPageTemplates:[],blessingPageTemplates:[],jigsawPageTemplates:[%s]}", name, name, version, jigsawTemplate));
    }

    @Test
    public void pageRendererPlacesTextBlocksWithThePagesTextsOrTheirDefaults() {
        Context context = RuntimeEnvironment.application;
        String blocks = "[{clickedAction:'editText',sequence:0,defaultText:'默认一',x:10,y:20,width:100,height:30},"
                + "{clickedAction:'editText',sequence:1,defaultText:'默认二',x:10,y:60,width:100,height:30},"
                + "{clickedAction:'unknown',sequence:2,defaultText:'不显示'},{clickedAction:'noAction',blockImgUrl:'flower.png',x:0,y:100,width:40,height:20}]";
        updateThemes("Normal");
        InvitationHelper.saveTheme(theme("Rules", 1, String.format(TEMPLATE, "rules1", blocks)).toJavaObject(InvitationTheme.class));
        FileUtil.saveBitmap(InvitationPaths.getBackgroundImgDir(context, "Rules", "rules1") + File.separator + "bg.png",
                Bitmap.createBitmap(32, 51, Bitmap.Config.ARGB_8888));
        Invitation invitation = JSON.parseObject("{id:900,theme:'Rules',pages:[{id:901,invitationId:900,pageType:'jigsaw',"
                + "templateType:'rules1',images:[],stickers:[],texts:[{content:'我们结婚啦'}]}]}", Invitation.class);
        InvitationHelper.saveInvitation(invitation);

        JigsawLayout layout = new JigsawLayout(context);
        JigsawView pictures = new JigsawView(context);
        StickerView stickers = new StickerView(context, 160, 256);
        new PageRenderer(context, pictures, stickers, layout) {
            @Override
            protected void bindSignatureBlock(InvitationPageBlock block) {
            }
        }.renderPage(invitation.getPages().get(0), InvitationHelper.findPageTemplate(invitation.getPages().get(0)), 900, 0.5f);

        // The text views come in no set order.
        Map<String, TextView> texts = new HashMap<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) texts.put(((TextView) layout.getChildAt(i)).getText().toString(), (TextView) layout.getChildAt(i));
        }
        assertEquals(2, texts.size());
        assertTrue(texts.containsKey("我们结婚啦"));
        FrameLayout.LayoutParams second = (FrameLayout.LayoutParams) texts.get("默认二").getLayoutParams();
        assertEquals((int) (DensityUtil.dpToPx(10) * 0.5f), second.leftMargin);
        assertEquals((int) (DensityUtil.dpToPx(60) * 0.5f), second.topMargin);
        // The picture view lies under the blocks, the stickers over them.
        assertSame(pictures, layout.getChildAt(0));
        assertSame(stickers, layout.getChildAt(4));
        FrameLayout.LayoutParams flower = (FrameLayout.LayoutParams) layout.getChildAt(1).getLayoutParams();
        assertEquals((int) (DensityUtil.dpToPx(40) * 0.5f), flower.width);
        assertEquals((int) (DensityUtil.dpToPx(100) * 0.5f), flower.topMargin);
    }

    @Test
    public void themesAreStoredOnlyWhenTheServerHasANewerVersionAndJoinTheNormalTemplates() {
        int id = AppServer.get().store.table("invitationTheme").insert(theme("Autumn", 2, String.format(TEMPLATE, "autumn1", "[]"))).getIntValue("id");
        updateThemes("Autumn");
        assertEquals(2, InvitationHelper.loadTheme("Autumn").getUpdateVersion());

        InvitationTheme local = InvitationHelper.loadTheme("Autumn");
        local.setNameCn("本地");
        InvitationHelper.saveTheme(local);
        updateThemes("Autumn");
        assertEquals("本地", InvitationHelper.loadTheme("Autumn").getNameCn());
        // Off the server again, so the theme list of the other tests stays as the server offers it.
        AppServer.get().store.table("invitationTheme").delete(id);

        InvitationTheme joined = InvitationHelper.loadThemeWithDefaults("Autumn");
        assertEquals("autumn1", joined.getJigsawPageTemplates().get(0).getPageTemplate());
        assertEquals("normal_photo", joined.getJigsawPageTemplates().get(1).getPageTemplate());
    }

    private static void updateThemes(String name) {
        boolean[] done = {false};
        InvitationHelper.updateThemes(name, new DualActionListener() {
            @Override
            public void onPrimaryAction() {
                done[0] = true;
            }

            @Override
            public void onSecondaryAction() {
            }
        });
        waitFor("the theme update", () -> done[0]);
    }
}
