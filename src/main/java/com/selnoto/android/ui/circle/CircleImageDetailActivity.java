/*
 * Shows one circle post's image full-screen with its praise and comment counts, and offers share,
 * save, move-to-album, report and delete actions. The circle comes from the intent or from
 * CircleManager's current circle, and the post always comes from the "circlePost" extra. Each
 * successful server change to the post (praise, album move, delete) is applied to the local
 * circlePost and handed back to the caller through setResult with a "circlePost" extra, so the
 * opener can refresh its copy. Share and save first ask for storage-write permission through
 * needPermissions and only continue in onRequestPermissionsResult. Result code 1 tells the caller
 * the user left the circle, and it is passed on when a child screen reports it.
 */
package com.selnoto.android.ui.circle;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;


import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ViewUtil;
import com.selnoto.android.ui.PhotoKeepDraweeView;
import com.selnoto.android.widget.dialog.CircleAlbumDialog;
import com.selnoto.android.widget.dialog.PermissionDialog;
import com.selnoto.android.widget.dialog.CircleReportDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCirclePost;
import com.selnoto.common.mini.domain.MiniCircleUp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CircleImageDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to needPermissions and matched again in onRequestPermissionsResult;
     * they are separate from the request code 0 used with startActivityForResult.
     */
    private static final int REQUEST_SHARE = 1;
    private static final int REQUEST_SAVE = 2;

    /**
     * Resolved once in onCreate; used for role checks and as the circleId parameter of every API
     * call here.
     */
    private MiniCircle circle;
    /**
     * Local working copy of the post: updated in place after successful server calls and replaced
     * wholesale by the copy returned in onActivityResult.
     */
    private MiniCirclePost circlePost;
    /**
     * True when this screen was opened from the content detail screen; then the comment and detail
     * buttons just finish instead of opening another detail screen on top.
     */
    private boolean fromContentDetail;

    private PhotoKeepDraweeView photoView;
    private TextView praiseButton, commentCountView, praiseCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_image_detail);
        // An explicit "circle" extra takes precedence over the manager's current circle.
        if (getIntent().hasExtra("circle")) {
            circle = (MiniCircle) getIntent().getSerializableExtra("circle");
        } else {
            circle = CircleManager.getInstance().getCurrentCircle();
        }
        // Without a circle nothing can be shown, so the activity finishes and skips view setup and
        // binding entirely.
        if (circle == null) {
            finish();
        } else {
            initViews();
            bindData();
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_white);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        // Read here rather than in onCreate, so initViews must run before bindData, which
        // dereferences this field.
        circlePost = (MiniCirclePost) getIntent().getSerializableExtra("circlePost");
        fromContentDetail = getIntent().getBooleanExtra("isContentDetail", false);

        praiseButton = (TextView) findViewById(R.id.circle_image_detail_praise);
        commentCountView = (TextView) findViewById(R.id.circle_image_detail_comment_count);
        praiseCountView = (TextView) findViewById(R.id.circle_image_detail_praise_count);

        photoView = (PhotoKeepDraweeView) findViewById(R.id.circle_image_detail_photo);

    }

    /**
     * Pushes the current circlePost into the views; called once at start and again whenever
     * onActivityResult replaces the post.
     */
    private void bindData() {
        photoView.setImageUrl(circlePost.getImageFileName());
        // The praise icon reflects whether the current user has already praised this post.
        if (circlePost.isUp()) {
            ViewUtil.setDrawable(praiseButton, R.drawable.circle_image_detail_uped);
        } else {
            ViewUtil.setDrawable(praiseButton, R.drawable.circle_image_detail_up);
        }
        commentCountView.setText(String.valueOf(circlePost.getCommentCount()));
        praiseCountView.setText(String.valueOf(circlePost.getUpCount()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.circle_image_detail, menu);
        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        MenuItem albumItem = menu.findItem(R.id.menu_album);
        MenuItem deleteItem = menu.findItem(R.id.menu_delete);
        // Album and delete are shown to the circle's creator or admin, or when the post's customer
        // id equals the logged-in user's id; a plain member viewing someone else's post sees
        // neither.
        if (CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.creator
                || CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.admin
                || circlePost.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()) {
            albumItem.setVisible(true);
            deleteItem.setVisible(true);
        } else {
            albumItem.setVisible(false);
            deleteItem.setVisible(false);
        }
        // This runs each time the panel is prepared, so visibility follows the current role rather
        // than the role at creation time.
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home case returns early; every other handled item breaks out and still reaches
        // super.onOptionsItemSelected.
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.menu_share: {
                // Sharing continues in onRequestPermissionsResult under REQUEST_SHARE once the
                // permission result arrives.
                checkAndRequestPermissions(REQUEST_SHARE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }
            case R.id.menu_album: {
                CircleAlbumDialog albumDialog = new CircleAlbumDialog(this, circle, true);
                albumDialog.setListener(new CircleAlbumDialog.OnAlbumSelectedListener() {
                    @Override
                    public void onAlbumSelected(final MiniCircleAlbum album) {
                        // PUT with no body; the path embeds both ids, so post 12 moved to album 3
                        // becomes "/circlePost/12/circleAlbumId/3".
                        HttpClient.getInstance().put(String.format(ApiUrls.circlePostAlbumUrl, circlePost.getId(), album.getId()), null, new StringCallback() {
                            @Override
                            public void onSuccess(String s) {
                                // The server reports success with the literal string "success";
                                // any other string is shown to the user as the error text.
                                if (s.equals("success")) {
                                    ToastUtil.makeText(CircleImageDetailActivity.this, "移动成功", Toast.LENGTH_SHORT).show();
                                    // The local post takes the new album id and name so the caller
                                    // receives them in the result; the activity stays open.
                                    circlePost.setCircleAlbumId(album.getId());
                                    circlePost.setAlbumName(album.getName());
                                    Intent data = new Intent();
                                    data.putExtra("circlePost", circlePost);
                                    setResult(RESULT_OK, data);
                                } else {
                                    ToastUtil.makeText(CircleImageDetailActivity.this, s, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call call, Exception e) {

                            }
                        });
                    }
                });
                albumDialog.show();
                break;
            }
            case R.id.menu_report: {
                new CircleReportDialog(this, circlePost).show();
                break;
            }
            case R.id.menu_delete: {
                // The delete request is sent only after the positive button is pressed; the
                // negative button just dismisses.
                new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("确定删除图片？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("circleId", circle.getId());
                        HttpClient.getInstance().post(String.format(ApiUrls.circlePostDeleteUrl, circlePost.getId()), null, params, new StringCallback() {
                            @Override
                            public void onSuccess(String result) {
                                if (result.equals("success")) {
                                    ToastUtil.makeText(CircleImageDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    // The post is flagged deleted and returned so the caller can
                                    // drop it, then this screen closes because there is nothing
                                    // left to show.
                                    circlePost.setDeleted(true);
                                    Intent intent = new Intent();
                                    intent.putExtra("circlePost", circlePost);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    ToastUtil.makeText(CircleImageDetailActivity.this, result, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call call, Exception e) {

                            }
                        });
                    }
                }).setNegativeButton("取消", null).show();
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the content detail screen with "input" set to true, using request code 0 so
            // its result is handled in onActivityResult.
            case R.id.circle_image_detail_comment: {
                if (fromContentDetail) {
                    finish();
                } else {
                    Intent intent = new Intent(this, CircleContentDetailActivity.class);
                    intent.putExtra("circle", circle);
                    intent.putExtra("circlePost", circlePost);
                    intent.putExtra("input", true);
                    intent.putExtra("isImageDetail", true);
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case R.id.circle_image_detail_praise: {
                // Ghost members can only browse; confirming leaves this circle
                if (CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.ghost) {
                    new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("想体验完整功能？马上创建或加入婚礼圈吧！").setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            exitCircle();
                        }
                    }).setNegativeButton("继续看看", null).show();
                } else {
                    // The button is disabled for the duration of the request so repeated taps
                    // cannot send duplicate requests; every success and error path re-enables it.
                    praiseButton.setClickable(false);
                    // The current isUp state selects the endpoint: "/circleUp" to add a praise,
                    // "/circleUp/delete" to remove one.
                    if (!circlePost.isUp()) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("postId", circlePost.getId());
                        params.put("circleId", circle.getId());
                        HttpClient.getInstance().post(ApiUrls.circleUpUrl, null, params, new JsonCallback<MiniCircleUp>(MiniCircleUp.class) {
                            @Override
                            public void onSuccess(MiniCircleUp circleUp) {
                                handleUp(circleUp);
                            }

                            public void handleUp(MiniCircleUp circleUp) {
                                // Any non-null MiniCircleUp counts as success; the count is
                                // updated locally without refetching, so 5 becomes 6.
                                if (circleUp != null) {
                                    ViewUtil.setDrawable(praiseButton, R.drawable.circle_image_detail_uped);
                                    circlePost.setUp(true);
                                    circlePost.setUpCount(circlePost.getUpCount() + 1);
                                    praiseCountView.setText(String.valueOf(circlePost.getUpCount()));
                                    Intent data = new Intent();
                                    data.putExtra("circlePost", circlePost);
                                    setResult(RESULT_OK, data);
                                }
                                praiseButton.setClickable(true);
                            }

                            @Override
                            public void onFailure(Call call, Exception e) {
                                praiseButton.setClickable(true);
                            }
                        });
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("postId", circlePost.getId());
                        params.put("circleId", circle.getId());
                        HttpClient.getInstance().post(ApiUrls.circleUpDeleteUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean result) {
                                handleResult(result);
                            }

                            public void handleResult(Boolean result) {
                                // Only a true result counts as removed; the count is then
                                // decremented locally, so 6 becomes 5.
                                if (result) {
                                    ViewUtil.setDrawable(praiseButton, R.drawable.circle_image_detail_up);
                                    circlePost.setUp(false);
                                    circlePost.setUpCount(circlePost.getUpCount() - 1);
                                    praiseCountView.setText(String.valueOf(circlePost.getUpCount()));
                                    Intent data = new Intent();
                                    data.putExtra("circlePost", circlePost);
                                    setResult(RESULT_OK, data);
                                }
                                praiseButton.setClickable(true);
                            }

                            @Override
                            public void onFailure(Call call, Exception e) {
                                praiseButton.setClickable(true);
                            }
                        });
                    }
                }
                break;
            }
            // Same navigation as the comment button, but without the "input" extra.
            case R.id.circle_image_detail_detail: {
                if (fromContentDetail) {
                    finish();
                } else {
                    Intent intent = new Intent(this, CircleContentDetailActivity.class);
                    intent.putExtra("circle", circle);
                    intent.putExtra("circlePost", circlePost);
                    intent.putExtra("isImageDetail", true);
                    startActivityForResult(intent, 0);
                }
                break;
            }
            case R.id.circle_image_detail_save: {
                checkAndRequestPermissions(REQUEST_SAVE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }
        }
    }

    /**
     * Posts to the exit endpoint; on a true result the circle is removed from CircleManager,
     * result code 1 is set so the caller knows the user left, and this screen closes. A false
     * result or an error leaves everything unchanged.
     */
    private void exitCircle() {
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", circle.getId());
        HttpClient.getInstance().post(ApiUrls.circleMemberExitUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean result) {
                handleResult(result);
            }

            public void handleResult(Boolean result) {
                if (result) {
                    CircleManager.getInstance().removeCircle(circle);
                    setResult(1);
                    finish();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the content detail screen opened from onClick.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // RESULT_OK carries the post as edited there; it replaces the local copy, and
                    // the screen closes if it was deleted or rebinds otherwise.
                    circlePost = (MiniCirclePost) data.getSerializableExtra("circlePost");
                    if (circlePost.isDeleted()) {
                        finish();
                    } else {
                        bindData();
                    }
                    // The same data is forwarded as this activity's result so the change reaches
                    // its own caller too; setting it after finish still works because the result
                    // is delivered when the activity actually finishes.
                    setResult(RESULT_OK, data);
                } else if (resultCode == 1) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean isSuccess) {
        switch (requestCode) {
            case REQUEST_SHARE:
                if (isSuccess) {
                    sharePhoto();
                } else {
                    new PermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE).show();
                }
                break;
            case REQUEST_SAVE:
                if (isSuccess) {
                    savePhoto();
                } else {
                    new PermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE).show();
                }
                break;
        }
    }

    /**
     * Writes the currently displayed bitmap as a quality-100 JPEG to a new unique file in the
     * picture directory, then opens a share chooser pointing at that file. An IOException is
     * printed and the method returns without opening the chooser.
     */
    private void sharePhoto() {
        File imgFile;
        try {
            imgFile = FileUtil.createPhotoFile(AppConstants.appStorageDir, ".jpg");
            FileOutputStream shareOut = new FileOutputStream(imgFile);
            try {
                photoView.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, shareOut);
            } finally {
                shareOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setType("image/jpg");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));
        // The new-task flag is set on the inner share intent, not on the chooser.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Uses FileUtil.createFile rather than the createUniqueFile call used for sharing, then
     * reports the absolute path of the written file. Any exception, not only IO errors, ends in
     * the failure toast.
     */
    private void savePhoto() {
        try {
            File imgFile = FileUtil.createPhotoFile(AppConstants.appStorageDir, ".jpg");
            FileOutputStream out = new FileOutputStream(imgFile);
            try {
                photoView.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            ToastUtil.makeText(this, "图片已保存到" + imgFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ToastUtil.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
