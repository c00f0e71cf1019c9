package com.prireno.community;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.ui.isay.IsayDetailActivity;
import com.selnoto.android.ui.isay.IsayMineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

public class IsayRecordTest extends UserTest {

    @Test
    public void aNewSayIsRecordedForAtMostSixtySecondsAndSaved() throws Exception {
        int cid = login("13900001701");
        JSONObject license = new JSONObject();
        license.put("sn", "QX2028");
        AppServer.get().store.table("license").insert(license);
        Shadows.shadowOf(RuntimeEnvironment.application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone gives its samples as time passes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });

        IsayDetailActivity detail = Robolectric.buildActivity(IsayDetailActivity.class, new Intent(RuntimeEnvironment.application, IsayDetailActivity.class)
                .putExtra("licenseId", license.getIntValue("id")).putExtra("sn", "QX2028")).setup().get();
        waitFor("the license", () -> detail.findViewById(R.id.rl_content).getVisibility() == android.view.View.VISIBLE);
        detail.findViewById(R.id.iv_cover).performClick();
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        File cover = new File(RuntimeEnvironment.application.getCacheDir(), "cover.jpg");
        ImageIO.write(new BufferedImage(345, 240, BufferedImage.TYPE_INT_RGB), "jpg", cover);
        Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        ((EditText) detail.findViewById(R.id.et_name)).setText("我们的婚礼");

        File recording = new File(detail.getExternalCacheDir(), "um.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.iv_record).performClick();
        // Half a second at a time, each after the microphone has given more samples, as in real time.
        for (int step = 0; step < 120; step++) {
            long recorded = recording.length();
            for (int wait = 0; wait < 200 && recording.length() == recorded; wait++) {
                Thread.sleep(10);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("the recording stops by itself at 60 s", "60\"", ((TextView) detail.findViewById(R.id.tv_tips)).getText().toString());

        Shadows.shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.tv_save).performClick();
        waitFor("the say", () -> AppServer.get().store.table("invitationSay").first(s -> s.getIntValue("cid") == cid) != null);
        JSONObject say = AppServer.get().store.table("invitationSay").first(s -> s.getIntValue("cid") == cid);
        assertEquals("我们的婚礼", say.getString("title"));
        assertEquals(recording.length(), AppServer.get().store.uploads.get(say.getString("recordFileName")).length);
        follow(detail, IsayMineActivity.class);
    }
}
