package com.prireno.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.ui.circle.CircleAtActivity;
import com.selnoto.android.ui.circle.CircleContentDetailActivity;
import com.selnoto.android.ui.circle.CircleMainActivity;
import com.selnoto.android.ui.circle.CirclePhotoActivity;
import com.selnoto.android.ui.circle.CirclePublishActivity;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.widget.RefreshListView;
import com.selnoto.common.mini.domain.MiniCircleMember;

import org.junit.Test;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

    @Test
    public void theCameraWorksAfterAPauseWithoutStop() {
        JSONObject creator = customer("13900000652", "小钱");
        JSONObject circle = circle(creator);
        loginWithCircles(creator);
        Shadows.shadowOf(RuntimeEnvironment.application).grantPermissions("android.permission.CAMERA");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        CircleMainActivity main = CircleFeedTest.open(circle);
        main.findViewById(R.id.circle_main_photo).performClick();
        waitFor("the camera screen", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<CirclePhotoActivity> camera = Robolectric.buildActivity(CirclePhotoActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        // A partial overlay pauses the screen without stopping it.
        camera.pause().resume();
        camera.get().findViewById(R.id.circle_photo_flash_layout).performClick();
        assertFalse(camera.get().isFinishing());
        camera.pause().stop().destroy();
    }

    /** The feed row of the given post (0 is the newest), as the list's adapter binds it. */
    static View row(CircleMainActivity main, int index) {
        ListView list = ((RefreshListView) main.findViewById(R.id.unnameable_id)).getListView();
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    static void menu(View row, int item) {
        row.findViewById(R.id.circle_main_item_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void likeCommentAtReportMoveAndDelete() {
        JSONObject creator = customer("13900000661", "老郑");
        JSONObject circle = circle(creator);
        JSONObject album = new JSONObject();
        album.put("circleId", circle.getIntValue("id"));
        album.put("name", "迎亲");
        table("circleAlbum").insert(album);
        JSONObject guest = customer("13900000662", "小钱");
        member(circle, guest, "normal", "伴郎");
        JSONObject mine = CircleFeedTest.post(circle, guest, 0, "我的照片");
        JSONObject theirs = CircleFeedTest.post(circle, creator, 0, "新郎的照片");
        loginWithCircles(guest);
        CircleMainActivity main = CircleFeedTest.open(circle);
        waitFor("the posts", () -> CircleFeedTest.rows(main) == 2);

        row(main, 0).findViewById(R.id.circle_main_item_praise).performClick();
        waitFor("the like", () -> table("circleUp").first(u -> u.getIntValue("postId") == theirs.getIntValue("id")) != null);

        // a comment that names a member picked after typing @
        row(main, 0).findViewById(R.id.circle_main_item_comment).performClick();
        CircleContentDetailActivity detail = follow(main, CircleContentDetailActivity.class);
        settle();
        ((EditText) detail.findViewById(R.id.circle_content_detail_comment_text)).append("@");
        CircleAtActivity at = follow(detail, CircleAtActivity.class);
        StickyListHeadersListView members = (StickyListHeadersListView) at.findViewById(R.id.circle_at_list);
        waitFor("the members", () -> members.getCount() == 2);
        int creatorAt = ((MiniCircleMember) members.getAdapter().getItem(0)).getCid() == creator.getIntValue("id") ? 0 : 1;
        members.getWrappedList().performItemClick(null, creatorAt, 0);
        back(detail, at);
        ((EditText) detail.findViewById(R.id.circle_content_detail_comment_text)).append("快来看");
        detail.findViewById(R.id.circle_content_detail_comment_send).performClick();
        waitFor("the comment", () -> table("circleComment").first(c -> c.getIntValue("postId") == theirs.getIntValue("id")) != null);
        assertEquals(String.format(" <@:老郑:%d> 快来看", creator.getIntValue("id")),
                table("circleComment").first(c -> c.getIntValue("postId") == theirs.getIntValue("id")).getString("content"));

        // only the writer or a manager may move or delete a post; anyone may report it
        menu(row(main, 0), 2);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.dialog_circle_report_text)).setText("不雅");
        report.findViewById(R.id.dialog_circle_report_ok).performClick();
        waitFor("the report", () -> table("circleReport").first(r -> r.getIntValue("postId") == theirs.getIntValue("id")) != null);

        menu(row(main, 1), 0);
        ListView albums = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.circle_main_album_list);
        waitFor("the albums", () -> albums.getCount() == 1);
        albums.performItemClick(null, 0, 0);
        waitFor("the move", () -> mine.getIntValue("circleAlbumId") == album.getIntValue("id"));

        menu(row(main, 1), 3);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> mine.getBooleanValue("deleted"));
        waitFor("one post left", () -> CircleFeedTest.rows(main) == 1);
    }

    @Test
    public void shareThePhotoShown() throws Exception {
        JSONObject creator = customer("13900000663", "小周");
        JSONObject circle = circle(creator);
        JSONObject post = CircleFeedTest.post(circle, creator, 0, "合影");
        AppServer.get().store.uploads.put(post.getString("imageFileName"), java.nio.file.Files.readAllBytes(new File(photo().getPath()).toPath()));
        loginWithCircles(creator);
        CircleMainActivity main = CircleFeedTest.open(circle);
        waitFor("the post", () -> CircleFeedTest.rows(main) == 1);
        ListView list = ((RefreshListView) main.findViewById(R.id.unnameable_id)).getListView();
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        waitFor("the image", () -> ((NetworkKeepDraweeView) row.findViewById(R.id.circle_main_item_image)).getBitmap() != null);

        row.findViewById(R.id.circle_main_item_share).performClick();
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(64, ImageIO.read(new File(shared.getPath())).getWidth());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void twoPhotosSavedInOneSecondAreBothKept() throws Exception {
        JSONObject creator = customer("13900000664", "小郑");
        JSONObject circle = circle(creator);
        JSONObject wide = CircleFeedTest.post(circle, creator, 0, "合影");
        CircleFeedTest.post(circle, creator, 0, "外景").put("imageFileName", "circlePost/b.jpg");
        AppServer.get().store.uploads.put(wide.getString("imageFileName"), java.nio.file.Files.readAllBytes(new File(photo().getPath()).toPath()));
        ByteArrayOutputStream narrow = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", narrow);
        AppServer.get().store.uploads.put("circlePost/b.jpg", narrow.toByteArray());
        loginWithCircles(creator);
        CircleMainActivity main = CircleFeedTest.open(circle);
        waitFor("the posts", () -> CircleFeedTest.rows(main) == 2);
        ListView list = ((RefreshListView) main.findViewById(R.id.unnameable_id)).getListView();
        View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        View second = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition() + 1);
        waitFor("the images", () -> ((NetworkKeepDraweeView) first.findViewById(R.id.circle_main_item_image)).getBitmap() != null
                && ((NetworkKeepDraweeView) second.findViewById(R.id.circle_main_item_image)).getBitmap() != null);

        File dir = new File(AppConstants.appStorageDir, "My Photo");
        List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : Arrays.<File>asList();
        menu(first, 1);
        menu(second, 1);
        Set<Integer> widths = new HashSet<>();
        for (File saved : dir.listFiles()) {
            if (!before.contains(saved)) {
                widths.add(ImageIO.read(saved).getWidth());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(64, 32)), widths);
    }
}
