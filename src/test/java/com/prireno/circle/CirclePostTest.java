package com.prireno.circle;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.ui.circle.CircleMainActivity;
import com.selnoto.android.ui.circle.CirclePhotoActivity;
import com.selnoto.android.ui.circle.CirclePublishActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CirclePostTest extends CircleTestBase {

    static Uri photo() throws Exception {
        File file = new File(RuntimeEnvironment.application.getCacheDir(), "wedding.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    /** Hands the result the started activity finished with back to the activity that started it. */
    static void back(Activity from, Activity started) {
        Shadows.shadowOf(from).receiveResult(started.getIntent(), Shadows.shadowOf(started).getResultCode(), Shadows.shadowOf(started).getResultIntent());
    }

    @Test
    public void publishAPhoto() throws Exception {
        JSONObject creator = customer("13900000651", "小孙");
        JSONObject circle = circle(creator);
        JSONObject album = new JSONObject();
        album.put("circleId", circle.getIntValue("id"));
        album.put("name", "婚礼进行时");
        table("circleAlbum").insert(album);
        loginWithCircles(creator);
        Shadows.shadowOf(RuntimeEnvironment.application).grantPermissions("android.permission.CAMERA");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        CircleMainActivity main = CircleFeedTest.open(circle);
        main.findViewById(R.id.circle_main_photo).performClick();
        CirclePhotoActivity camera = follow(main, CirclePhotoActivity.class);
        camera.findViewById(R.id.circle_photo_local).performClick();
        Shadows.shadowOf(camera).receiveResult(Shadows.shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo()));
        CirclePublishActivity publish = follow(camera, CirclePublishActivity.class);
        waitFor("the default album", () -> "婚礼进行时".equals(text(publish, R.id.circle_publish_album)));
        publish.findViewById(R.id.circle_publish_text).performClick();
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.circle_publish_text_content)).setText("敬酒");
        ShadowDialog.getLatestDialog().findViewById(R.id.circle_publish_text_ok).performClick();
        publish.findViewById(R.id.circle_publish_take).performClick();
        back(camera, publish);
        back(main, camera);

        waitFor("the post", () -> CircleFeedTest.rows(main) == 1);
        JSONObject post = table("circlePost").first(p -> p.getIntValue("circleId") == circle.getIntValue("id"));
        assertEquals("敬酒", post.getString("content"));
        assertEquals(album.getIntValue("id"), post.getIntValue("circleAlbumId"));
        assertEquals(true, AppServer.get().store.uploads.containsKey(post.getString("imageFileName")));
    }
}
