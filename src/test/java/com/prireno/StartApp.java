package com.prireno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.main.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: boots the app as Android does (the manifest's Application, then the
 * launcher activity through its lifecycle on to HomeActivity) against the server stand-in, and
 * saves a PNG of the screen it reaches to target/start-screen.png.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
                .edit().putInt("guide_version", 104).apply();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor("home to start", () -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        HomeActivity home = follow(launch, HomeActivity.class);
        // The home tab shows its content once the server has answered: the current city's entries in
        // the classify pager (photography only where the city has it), and each content pager either
        // with its cards or hidden for want of them.
        ViewPager classify = home.findViewById(R.id.home_shopping_pager_classify);
        waitFor("the first tab to load", () -> classify != null && classify.getChildCount() > 0
                && shown(classify.getChildAt(0).findViewById(R.id.home_shopping_entry_photo))
                && settled(home.findViewById(R.id.home_shopping_pager_work))
                && settled(home.findViewById(R.id.home_shopping_pager_hotel)));
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Reached " + home.getClass().getSimpleName() + "; screen saved to " + out.getAbsolutePath());
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** A content pager that has its cards, or that the fragment hid because none came. */
    private static boolean settled(ViewGroup pager) {
        return pager != null && (pager.getVisibility() == View.GONE || pager.getChildCount() > 0);
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
