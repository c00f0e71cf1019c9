package com.prireno.invitations;

import android.app.Activity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.prireno.AppTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

/**
 * Base of the invitation tests: a tall screen, so that every row of a list is laid out; Fresco on
 * its Java memory and codecs (Robolectric has no native ones); and the screens a test left open
 * taken off the event bus, as Android would have destroyed them before the next test.
 */
@Config(qualifiers = "h2400dp")
public abstract class InvitationAppTest extends AppTest {

    @Before
    public void javaImagePipeline() {
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.application,
                ImagePipelineConfig.newBuilder(RuntimeEnvironment.application).experiment().setNativeCodeDisabled(true).build());
    }

    @After
    public void leaveScreens() {
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().unregister(activity);
            }
        }
    }
}
