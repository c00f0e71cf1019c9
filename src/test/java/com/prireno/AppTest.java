package com.prireno;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.prireno.server.AppServer;
import com.selnoto.android.util.AppClient;

import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.fail;

/**
 * Base of the app's tests: the server stand-in runs and the app (its manifest's Application) is
 * pointed at it before the Application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
        // Robolectric has no native library folder for Fresco's SoLoader to scan.
        SoLoader.setInTestMode();
    }

    /**
     * Fresco keeps image bytes in native memory and resizes JPEGs with a native transcoder, which
     * Robolectric has not: Java buffers and Fresco's Java transcoder instead (a view that resizes a
     * picture would otherwise crash the app, whose crash handler ends the JVM).
     */
    @Before
    public void javaImageMemory() {
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.application, ImagePipelineConfig.newBuilder(RuntimeEnvironment.application)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
    }

    /**
     * The app's one AsyncHttpClient hands all its requests one shared HttpContext, so a request that
     * ends can look up the connection of another running at the same time, already given back, and
     * fail with "Connection has been shut down" (a list then stays as it was). That lookup only finds
     * a user for SSL or auth sessions, which the app's plain HTTP calls to the stand-in have none of.
     */
    @Before
    public void noSharedConnectionLookup() {
        ((DefaultHttpClient) AppClient.client.getHttpClient()).setUserTokenHandler(context -> null);
    }

    /**
     * Robolectric's native graphics look up their JNI classes on the first file decode, handing the
     * caller's JNIEnv to the lookup through one shared field: when two of the app's threads decode
     * first at the same time, one runs on the other's JNIEnv and the JVM hangs or aborts (an app on
     * a phone finds these set up at start). The main thread decodes first.
     */
    @Before
    public void nativeDecodeReady() throws IOException {
        File empty = File.createTempFile("empty", ".jpg");
        try (FileInputStream in = new FileInputStream(empty)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        empty.delete();
    }

    /** Runs the main looper, letting the app's HTTP calls come back, until the condition holds. */
    protected static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that the given activity started, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The app may start it only when a server's answer has come back.
        Condition started = () -> {
            Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        };
        if (!started.holds()) {
            waitFor(type.getSimpleName() + " to start", started);
        }
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        return controller.setup().get();
    }

    /** The phone's contacts (name, number, name, number, ...), readable by the app. */
    protected static void contacts(String... namesAndNumbers) {
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor phones = new MatrixCursor(new String[]{"display_name", "data1", "photo_id", "contact_id"});
                for (int i = 0; i < namesAndNumbers.length; i += 2) phones.addRow(new Object[]{namesAndNumbers[i], namesAndNumbers[i + 1], 0, i / 2 + 1});
                return phones;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    protected interface Condition {
        boolean holds();
    }
}
