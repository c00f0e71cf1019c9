package com.prireno.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReactContext;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.ui.community.DiscoverPostDisperseActivity;
import com.selnoto.android.ui.community.DiscoverPostTopicTypeActivity;
import com.selnoto.android.ui.community.DiscoverPostWrapActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.react.module.TopicModule;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ReactManagerProvider;
import com.selnoto.android.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/** Posting as the community tab's JS starts it through the React module ReactTopic. */
public class PostingTest extends UserTest {

    private HomeActivity home;

    private TopicModule topicModule() {
        home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.application, HomeActivity.class).putExtra("fragment", 1)).setup().get();
        ReactContext react = ReactManagerProvider.getReactInstanceManager(home).getCurrentReactContext();
        return (TopicModule) react.getNativeModule("ReactTopic");
    }

    private static AtomicReference<List<Object>> onBridge(java.util.function.Consumer<com.facebook.react.bridge.Callback> call) {
        AtomicReference<List<Object>> result = new AtomicReference<>();
        Thread bridge = new Thread(() -> call.accept(args -> result.set(Arrays.asList(args))));
        bridge.setDaemon(true);
        bridge.start();
        return result;
    }

    private Intent startedFromHome() {
        waitFor("a screen", () -> Shadows.shadowOf(home).peekNextStartedActivityForResult() != null);
        return Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
    }

    private static Uri photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.application.getCacheDir(), name);
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    @Test
    public void aDiscussionAnswerIsPostedAndReturned() {
        login("13900001601");
        TopicModule topics = topicModule();
        AtomicReference<List<Object>> result = onBridge(callback -> topics.comment(42, "discuss", 0, callback));
        Intent intent = startedFromHome();
        DiscoverPostWrapActivity wrap = Robolectric.buildActivity(DiscoverPostWrapActivity.class, intent).setup().get();
        ((EditText) ((LinearLayout) wrap.findViewById(R.id.ll_body)).getChildAt(0)).setText("先定日子再订酒店");
        wrap.findViewById(R.id.btn_ok).performClick();
        waitFor("the answer", wrap::isFinishing);
        Shadows.shadowOf(home).receiveResult(intent, Shadows.shadowOf(wrap).getResultCode(), Shadows.shadowOf(wrap).getResultIntent());
        waitFor("the callback", () -> result.get() != null);
        assertEquals(0, result.get().get(0));
        JSONObject comment = AppServer.get().store.table("comment").first(c -> c.getIntValue("topicId") == 42);
        assertEquals(comment.getString("content"), JSONObject.parseObject((String) result.get().get(1)).getString("content"));
    }

    @Test
    public void aSignedOutUserLogsInAndThenPicksTheWeddingPhotoTopic() {
        UserSession.getInstance().logout(RuntimeEnvironment.application);
        TopicModule topics = topicModule();
        AtomicReference<List<Object>> result = onBridge(topics::postWeddingPhoto);
        Intent login = startedFromHome();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login("13900001604");
        Shadows.shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
        Intent type = startedFromHome();
        assertEquals(DiscoverPostTopicTypeActivity.class.getName(), type.getComponent().getClassName());
        // Leaving the topic screen ends the waiting call.
        Shadows.shadowOf(home).receiveResult(type, Activity.RESULT_CANCELED, null);
        waitFor("the callback", () -> result.get() != null);
        assertEquals(-1, result.get().get(0));
    }

    @Test
    public void weddingPhotosAreUploadedAndShown() throws Exception {
        int cid = login("13900001602");
        TopicModule topics = topicModule();
        AtomicReference<List<Object>> result = onBridge(topics::postWeddingPhoto);
        Intent typeIntent = startedFromHome();
        DiscoverPostTopicTypeActivity type = Robolectric.buildActivity(DiscoverPostTopicTypeActivity.class, typeIntent).setup().get();
        DiscoverPostDisperseActivity post = follow(type, DiscoverPostDisperseActivity.class);
        Intent pick = Shadows.shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(PickPhotoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(18, pick.getIntExtra("maxCount", 0));
        int uploaded = AppServer.get().store.uploads.size();
        Shadows.shadowOf(post).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("photoList", new ArrayList<>(Arrays.asList(photo("a.jpg"), photo("b.jpg")))));
        waitFor("the uploads", () -> AppServer.get().store.uploads.size() == uploaded + 2);
        ((EditText) post.findViewById(R.id.et_content)).setText("我们的婚纱照");
        waitFor("the post", () -> {
            post.findViewById(R.id.btn_ok).performClick();
            return post.isFinishing();
        });
        Shadows.shadowOf(type).receiveResult(post.getIntent(), Shadows.shadowOf(post).getResultCode(), Shadows.shadowOf(post).getResultIntent());
        Shadows.shadowOf(home).receiveResult(typeIntent, Shadows.shadowOf(type).getResultCode(), Shadows.shadowOf(type).getResultIntent());
        waitFor("the callback", () -> result.get() != null);
        assertEquals(Arrays.asList(0, result.get().get(1), "show"), result.get());
        JSONArray images = AppServer.get().store.table("topic").first(t -> t.getIntValue("cid") == cid).getJSONArray("images");
        assertEquals(2, images.size());
        assertEquals(true, AppServer.get().store.uploads.containsKey(images.getJSONObject(0).getString("fileName")));
    }

    @Test
    public void anImageAddedBeforeTheTextKeepsTheText() throws Exception {
        login("13900001603");
        TopicModule topics = topicModule();
        onBridge(callback -> topics.comment(43, "discuss", 0, callback));
        Intent intent = startedFromHome();
        DiscoverPostWrapActivity wrap = Robolectric.buildActivity(DiscoverPostWrapActivity.class, intent).setup().get();
        LinearLayout body = (LinearLayout) wrap.findViewById(R.id.ll_body);
        EditText text = (EditText) body.getChildAt(0);
        text.setText("先定日子再订酒店");
        text.requestFocus();
        // Robolectric keeps the activity's focused view apart from the views' own focus
        Shadows.shadowOf(wrap).setCurrentFocus(text);
        text.setSelection(0);
        wrap.findViewById(R.id.iv_add_image).performClick();
        Intent pick = Shadows.shadowOf(wrap).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(wrap).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo("c.jpg")));
        assertEquals(2, body.getChildCount());
        assertEquals("先定日子再订酒店", ((EditText) body.getChildAt(1)).getText().toString());
    }
}
