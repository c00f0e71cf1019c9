package com.prireno.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.component.ServerActionBroadcastReceiver;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.circle.CircleCaptureActivity;
import com.selnoto.android.ui.isay.IsayCaptureActivity;
import com.selnoto.android.ui.isay.IsayDetailActivity;
import com.selnoto.android.ui.isay.IsayPreActivity;
import com.selnoto.android.ui.wiki.WikiMainActivity;
import com.selnoto.android.ui.wiki.WikiSearchActivity;
import com.selnoto.android.widget.RefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class WikiIsayTest extends UserTest {

    private static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void wikiSearchFindsEntriesAndKeepsTheHistory() {
        JSONObject entry = new JSONObject();
        entry.put("name", "婚礼流程");
        entry.put("content", "迎亲、仪式和婚宴");
        AppServer.get().store.table("wikiEntry").insert(entry);
        JSONObject hotWord = new JSONObject();
        hotWord.put("word", "婚宴");
        AppServer.get().store.table("wikiHotWord").insert(hotWord);
        ActivityController<WikiMainActivity> wiki = openWiki();
        WikiMainActivity main = wiki.get();
        Shadows.shadowOf(main).clickMenuItem(R.id.search);
        WikiSearchActivity search = follow(main, WikiSearchActivity.class);
        waitFor("the hot word", () -> count(search, R.id.wiki_search_hot_recycler) == 1);
        EditText input = search.findViewById(R.id.wiki_search_input);
        input.setText("流程");
        waitFor("the suggestion", () -> count(search, R.id.wiki_search_recycler_associate) == 1);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RefreshRecyclerView results = search.findViewById(R.id.wiki_search_recycler_result);
        waitFor("the result and the list footer", () -> results.getAdapter().getItemCount() == 2);
        for (String keyword : new String[]{"仪式", "流程"}) {
            input.setText(keyword);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }

        WikiSearchActivity again = Robolectric.setupActivity(WikiSearchActivity.class);
        assertEquals("each keyword once", 2, count(again, R.id.wiki_search_history_recycler));
        EditText againInput = again.findViewById(R.id.wiki_search_input);
        againInput.setText("婚");
        again.findViewById(R.id.wiki_search_clear).performClick();
        assertEquals("", againInput.getText().toString());
        again.findViewById(R.id.wiki_search_history_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(Robolectric.setupActivity(WikiSearchActivity.class), R.id.wiki_search_history_recycler));
        wiki.pause().stop().destroy();
    }

    @Test
    public void theInvitationSayLinkScansACardAndOpensTheRecorderWithATenCharacterTitle() {
        login("13900001201");
        JSONObject license = new JSONObject();
        license.put("sn", "QX2026");
        AppServer.get().store.table("license").insert(license);

        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.application, WebActivity.class).putExtra("url", "http://m.appsite.example/isay")).setup().get();
        WebView page = web.findViewById(R.id.web_webView);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hlmapp://invitationSay");
        Intent link = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(ServerActionBroadcastReceiver.class.getName(), link.resolveActivity(web.getPackageManager()).getClassName());
        ServerActionBroadcastReceiver hub = Robolectric.buildActivity(ServerActionBroadcastReceiver.class, link).setup().get();
        IsayCaptureActivity capture = follow(hub, IsayCaptureActivity.class);
        Intent scan = Shadows.shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(CircleCaptureActivity.class.getName(), scan.getComponent().getClassName());
        Shadows.shadowOf(capture).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("text", "http://is.example/card?sn=QX2026"));
        IsayPreActivity pre = follow(capture, IsayPreActivity.class);
        waitFor("the license", () -> Shadows.shadowOf(pre).peekNextStartedActivity() != null);
        IsayDetailActivity detail = follow(pre, IsayDetailActivity.class);
        EditText title = detail.findViewById(R.id.et_name);
        title.setText("我们结婚啦请来参加婚礼");
        assertEquals(10, title.getText().length());
    }

    @Test
    public void anOrdinaryScannedCodeIsNotTakenForACard() {
        IsayCaptureActivity capture = Robolectric.buildActivity(IsayCaptureActivity.class).setup().get();
        Intent scan = Shadows.shadowOf(capture).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(capture).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("text", "http://shop.example/page"));
        IsayPreActivity pre = follow(capture, IsayPreActivity.class);
        waitFor("the unrecognised code dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the scan screen to close", pre::isFinishing);
    }
}
