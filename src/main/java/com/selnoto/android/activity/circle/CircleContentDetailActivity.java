/*
 * Displays one circle post on a detail screen: the post image, writer and praise strip form a
 * ListView header, and the post's comments fill the rows below it. onCreate resolves the circle
 * and then runs initViews, bindPost and bindWriter against the post passed in the intent, so the
 * screen shows local data at once; loadPost then fetches a fresh copy and replaces the post, the
 * avatar strip and the comment list. Each action that changes the post (praise, unpraise, comment,
 * move, delete) edits the post object in place and sets RESULT_OK with the post under
 * "circlePost", so the opening screen can refresh its copy. viewerAvatarLayout is only looked up
 * in bindPost, so bindPost must run before the praise handlers or the loadPost callback use it.
 */
package com.selnoto.android.activity.circle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.core.Constants;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.tool.CircleUtil;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.CircleAtView;
import com.selnoto.android.ui.CircleContentDetailAvatarLayout;
import com.selnoto.android.ui.CircleIdentityView;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.widget.dialog.CircleAlbumDialog;
import com.selnoto.android.ui.dialog.CircleReportDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCircleComment;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCirclePost;
import com.selnoto.common.mini.domain.MiniCircleUp;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleContentDetailActivity extends BaseActivity3 implements AdapterView.OnItemClickListener {

    /**
     * Request code for CircleImageDetailActivity; onActivityResult matches on it to pick up the
     * edited or deleted post.
     */
    private static final int REQUEST_IMAGE_DETAIL = 0;

    /**
     * Comes from the "circle" extra when present, otherwise from CircleManager's current circle;
     * if it is still null the screen finishes before any view is bound.
     */
    private MiniCircle circle;
    /**
     * Starts as the "circlePost" extra, then is replaced by the loadPost reply and by the post
     * returned from the image detail screen. Praise, comment and move handlers change it in place
     * before handing it back as the result.
     */
    private MiniCirclePost post;
    /**
     * True when this screen was opened from the image detail screen; tapping the image then
     * finishes back to it instead of opening a second image detail.
     */
    private boolean imageDetail;

    /**
     * Backing list for CommentAdapter. loadPost swaps it for the fetched post's comment list, and
     * a successful send appends to it.
     */
    private List<MiniCircleComment> comments;
    private CommentAdapter adapter;

    private LoadingDialog progressDialog;

    private ListView listView;
    private View headView;
    private AvatarImageView writerAvatar;
    private NetworkKeepDraweeView headImage;
    private TextView writerName;
    private CircleIdentityView writerIdentity;
    private TextView timeText;
    private TextView albumName;

    private CircleAtView headContent;

    private TextView upCountText;
    private TextView praiseButton;
    /**
     * Assigned in bindPost, not in initViews.
     */
    private CircleContentDetailAvatarLayout viewerAvatarLayout;

    /**
     * Mention-aware input: onItemClick inserts mentions into it, getAtText supplies the text to
     * send, and it gets first look at every activity result.
     */
    private CircleAtView commentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_content_detail);
        setTitle("详情");
        // An explicit circle extra takes priority over the circle CircleManager treats as current.
        if (getIntent().hasExtra("circle")) {
            circle = (MiniCircle) getIntent().getSerializableExtra("circle");
        } else {
            circle = CircleManager.getInstance().getCurrentCircle();
        }
        if (circle == null) {
            finish();
        } else {
            // initViews must run first, because bindPost and bindWriter write into the views and
            // the post that it sets up.
            initViews();
            bindPost();
            bindWriter();
            // The "input" extra opens the screen with the comment box focused and the soft
            // keyboard up.
            if (getIntent().getBooleanExtra("input", false)) {
                // A view that is not focusable ignores requestFocus, so focusability is set first.
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED asks for the keyboard even though the focus change did not come from
                // a user touch.
                inputManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
            }
            // Runs last so the local copy is already on screen while the network copy is fetched.
            loadPost();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_content_detail_head_share:
                try {
                    // Share writes the bitmap currently shown in the header to a new .jpg file at
                    // quality 100, then offers it through an ACTION_SEND chooser with a file Uri.
                    // An IOException ends with a failure toast and no chooser.
                    File file = FileUtil.createFile(this, ".jpg");
                    FileOutputStream shareOut = new FileOutputStream(file);
                    try {
                        headImage.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, shareOut);
                    } finally {
                        shareOut.close();
                    }
                    Intent intent = new Intent();
                    intent.setType("image/jpg");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    // The chooser is started with FLAG_ACTIVITY_NEW_TASK set on the wrapped send
                    // intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "分享到"));
                } catch (IOException e) {
                    ToastUtil.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.circle_content_detail_head_comment:
                // Same focus-then-keyboard sequence as the "input" extra in onCreate.
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.circle_content_detail_head_praise:
                // Ghost members may only browse; the dialog offers to leave and start with a real circle
                if (CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.ghost) {
                    new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("想体验完整功能？马上创建或加入婚礼圈吧！")
                            .setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    exitCircle();
                                }
                            })
                            .setNegativeButton("继续看看", null)
                            .show();
                    return;
                }
                // Blocks further taps until the request finishes, so one tap cannot send an add
                // and a delete that overlap. Both onSuccess and onError turn clicking back on.
                praiseButton.setClickable(false);
                // The current isUp flag decides whether this tap adds or removes the user's
                // praise.
                if (!post.isUp()) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("postId", post.getId());
                    param.put("circleId", circle.getId());
                    // The server answers with the created MiniCircleUp. A null reply leaves the
                    // post and the views unchanged, apart from re-enabling the button.
                    ApiClient.post("/circleUp", null, param, new ApiCallback<MiniCircleUp>(MiniCircleUp.class) {
                        @Override
                        public void onSuccess(MiniCircleUp circleUp) {
                            if (circleUp != null) {
                                ViewUtils.setDrawable(praiseButton, R.drawable.circle_post_uped);
                                post.setUp(true);
                                // The count is adjusted locally instead of fetched again. For
                                // example, an upCount of 4 becomes 5 and the label is reformatted
                                // from that value.
                                post.setUpCount(post.getUpCount() + 1);
                                upCountText.setText(String.format("%d次赞", post.getUpCount()));
                                viewerAvatarLayout.setVisibility(View.VISIBLE);
                                // The user's avatar is appended to the end of the strip, and an
                                // entry holding only the user is added to the post's list. That
                                // keeps the list in step with the strip for the delete path below.
                                viewerAvatarLayout.addAvatar(DalneLixApplicationLike.user);
                                List<MiniCircleUp> miniCircleUps = post.getMiniCircleUps();
                                if (miniCircleUps != null) {
                                    MiniCircleUp myMiniCircleUp = new MiniCircleUp();
                                    myMiniCircleUp.setMiniCustomer(DalneLixApplicationLike.user);
                                    miniCircleUps.add(myMiniCircleUp);
                                }
                                // The updated post goes back to the opener so its list can show
                                // the new praise state.
                                Intent result = new Intent();
                                result.putExtra("circlePost", post);
                                setResult(Activity.RESULT_OK, result);
                            }
                            praiseButton.setClickable(true);
                        }

                        @Override
                        public void onError() {
                            praiseButton.setClickable(true);
                        }
                    });
                } else {
                    Map<String, Object> param = new HashMap<>();
                    param.put("postId", post.getId());
                    param.put("circleId", circle.getId());
                    // Unpraise. The reply is a Boolean, and only a true reply changes local state.
                    ApiClient.post("/circleUp/delete", null, param, new ApiCallback<Boolean>(Boolean.class) {
                        @Override
                        public void onSuccess(Boolean success) {
                            if (success) {
                                ViewUtils.setDrawable(praiseButton, R.drawable.circle_post_up);
                                post.setUp(false);
                                // Mirrors the add path. For example, 5 becomes 4 and the label is
                                // redrawn from the new value.
                                post.setUpCount(post.getUpCount() - 1);
                                upCountText.setText(String.format("%d次赞", post.getUpCount()));
                                List<MiniCircleUp> miniCircleUps = post.getMiniCircleUps();
                                if (miniCircleUps != null) {
                                    for (MiniCircleUp item : miniCircleUps) {
                                        // Removes the first praise whose customer id equals the
                                        // current user's id. Breaking right after the remove means
                                        // the for-each iterator is never advanced over the changed
                                        // list.
                                        if (item.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()) {
                                            miniCircleUps.remove(item);
                                            break;
                                        }
                                    }
                                    // The strip is rebuilt from the list so it follows the list order.
                                    viewerAvatarLayout.removeAllViews();
                                    for (MiniCircleUp up : miniCircleUps) {
                                        viewerAvatarLayout.addAvatar(up.getMiniCustomer());
                                    }
                                } else if (viewerAvatarLayout.getChildCount() > 0) {
                                    // Without a list the strip holds only avatars appended here.
                                    viewerAvatarLayout.removeViewAt(viewerAvatarLayout.getChildCount() - 1);
                                }
                                // An emptied strip is hidden, the same rule loadPost applies when
                                // the fetched list is empty.
                                if (viewerAvatarLayout.getChildCount() == 0) {
                                    viewerAvatarLayout.setVisibility(View.GONE);
                                }

                                // The opener receives the post with the praise removed.
                                Intent result = new Intent();
                                result.putExtra("circlePost", post);
                                setResult(Activity.RESULT_OK, result);
                            }
                            praiseButton.setClickable(true);
                        }

                        @Override
                        public void onError() {
                            praiseButton.setClickable(true);
                        }
                    });
                }
                break;
            case R.id.circle_content_detail_head_viewer_avatar_layout:
            case R.id.circle_content_detail_head_viewer_praise_detail:
                // The praise detail screen opens only when the post has at least one praise entry.
                // A null or empty list makes the tap do nothing.
                if (post.getMiniCircleUps() != null && post.getMiniCircleUps().size() > 0) {
                    Intent intent = new Intent(this, CirclePraiseDetailActivity.class);
                    intent.putExtra("circlePost", post);
                    startActivity(intent);
                }
                break;
            case R.id.circle_content_detail_head_image:
                // When this screen was reached from image detail, going back is enough, which
                // avoids stacking another image detail screen.
                if (imageDetail) {
                    finish();
                } else {
                    Intent intent = new Intent(this, CircleImageDetailActivity.class);
                    intent.putExtra("circle", circle);
                    intent.putExtra("circlePost", post);
                    intent.putExtra("isContentDetail", true);
                    // Started for a result so a move, delete or circle exit done on the image
                    // screen comes back through onActivityResult.
                    startActivityForResult(intent, REQUEST_IMAGE_DETAIL);
                }
                break;
            case R.id.circle_content_detail_head_more:
                PopupMenu popupMenu = new PopupMenu(this, v);
                Menu menu = popupMenu.getMenu();
                // Move and delete appear for the circle creator, for admins, and for the post's
                // own writer. Item ids double as order values, so a privileged user sees move,
                // save, report, delete and everyone else sees save and report.
                if (CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.creator
                        || CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.admin
                        || post.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()) {
                    menu.add(0, 0, 0, "移动到其他相册");
                    menu.add(0, 3, 3, "删除图片");
                }
                menu.add(0, 1, 1, "保存图片");
                menu.add(0, 2, 2, "举报不良内容");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 0:
                                CircleAlbumDialog dialog = new CircleAlbumDialog(CircleContentDetailActivity.this, circle, true);
                                dialog.setListener(new CircleAlbumDialog.OnAlbumSelectedListener() {
                                    @Override
                                    public void onAlbumSelected(final MiniCircleAlbum album) {
                                        // Move is a PUT whose path carries both the post id and
                                        // the chosen album id, for example post 12 to album 7
                                        // gives /circlePost/12/circleAlbumId/7.
                                        ApiClient.put(String.format("/circlePost/%d/circleAlbumId/%d", post.getId(), album.getId()),
                                                (RequestParams) null, new ApiCallback<String>(String.class) {
                                                    @Override
                                                    public void onSuccess(String reply) {
                                                        // Only the literal reply "success" counts. Any other
                                                        // reply text is shown to the user as a toast.
                                                        if (reply.equals("success")) {
                                                            ToastUtil.makeText(CircleContentDetailActivity.this, "移动成功", Toast.LENGTH_SHORT).show();
                                                            // The header label and the post's album id and name
                                                            // are updated together, so the result handed back
                                                            // matches what is shown.
                                                            albumName.setText(album.getName());
                                                            post.setCircleAlbumId(album.getId());
                                                            post.setAlbumName(album.getName());

                                                            Intent result = new Intent();
                                                            result.putExtra("circlePost", post);
                                                            setResult(Activity.RESULT_OK, result);
                                                        } else {
                                                            ToastUtil.makeText(CircleContentDetailActivity.this, reply, Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError() {

                                                    }
                                                });
                                    }
                                });
                                dialog.show();
                                break;
                            case 1:
                                try {
                                    // Save writes the same full-quality JPEG as share, but into
                                    // Constants.IMAGE_DIR, and the toast shows the file's absolute
                                    // path. Any exception ends in a failure toast.
                                    File file = FileUtil.createFileInDir(Constants.IMAGE_DIR, ".jpg");
                                    FileOutputStream out = new FileOutputStream(file);
                                    try {
                                        headImage.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                    } finally {
                                        out.close();
                                    }
                                    ToastUtil.makeText(CircleContentDetailActivity.this, "图片已保存到" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    ToastUtil.makeText(CircleContentDetailActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                // Report hands the current post to CircleReportDialog.
                                new CircleReportDialog(CircleContentDetailActivity.this, post).show();
                                break;
                            case 3:
                                // Delete asks for confirmation first. Only the positive button
                                // sends the request, which carries the post id in the path and
                                // circleId as a parameter.
                                new AlertDialog.Builder(CircleContentDetailActivity.this, R.style.AlertDialog).setMessage("确定删除图片？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Map<String, Object> params = new HashMap<String, Object>();
                                                params.put("circleId", circle.getId());
                                                ApiClient.post(String.format("/circlePost/%d/delete", post.getId()), null, params,
                                                        new ApiCallback<String>(String.class) {
                                                            @Override
                                                            public void onSuccess(String reply) {
                                                                if (reply.equals("success")) {
                                                                    ToastUtil.makeText(CircleContentDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                                                    // The post is flagged deleted rather than dropped,
                                                                    // so the opener receives it and can remove its own
                                                                    // copy before this screen finishes.
                                                                    post.setDeleted(true);
                                                                    Intent result = new Intent();
                                                                    result.putExtra("circlePost", post);
                                                                    setResult(Activity.RESULT_OK, result);
                                                                    finish();
                                                                } else {
                                                                    ToastUtil.makeText(CircleContentDetailActivity.this, reply, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onError() {

                                                            }
                                                        }
                                                );
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                break;
            case R.id.circle_content_detail_comment_send:
                // Ghost members get the same offer to exit as on the praise button, and no comment
                // is sent.
                if (CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.ghost) {
                    new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("想体验完整功能？马上创建或加入婚礼圈吧！")
                            .setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    exitCircle();
                                }
                            })
                            .setNegativeButton("继续看看", null)
                            .show();
                    return;
                }
                // getAtText is what gets sent; an empty result makes the send button do nothing.
                String content = commentInput.getAtText();
                if (content.length() > 0) {
                    // The loading dialog stays up until onSuccess or onError dismisses it.
                    progressDialog.show();
                    final MiniCircleComment comment = new MiniCircleComment();
                    comment.setPostId(post.getId());
                    comment.setContent(content);
                    Map<String, Object> params = new HashMap<>();
                    params.put("circleId", circle.getId());
                    // The comment object is the request body, and circleId is sent as a separate
                    // parameter.
                    ApiClient.post("/circleComment", comment, params, new ApiCallback<MiniCircleComment>(MiniCircleComment.class) {
                        @Override
                        public void onSuccess(MiniCircleComment miniCircleComment) {
                            if (miniCircleComment != null) {
                                // The returned comment is stamped with the current user and the
                                // local time so the new row can be drawn without reloading.
                                miniCircleComment.setMiniCustomer(DalneLixApplicationLike.user);
                                miniCircleComment.setCreateTime(new Date());
                                commentInput.setText("");
                                commentInput.clearAtMembers();
                                ToastUtil.makeText(CircleContentDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();

                                // The adapter reads this same list, so it is notified right after
                                // the new comment is added.
                                CircleContentDetailActivity.this.comments.add(miniCircleComment);
                                // Called right after add so the adapter's count and the list agree
                                // before the ListView redraws.
                                adapter.notifyDataSetChanged();
                                post.setCommentCount(post.getCommentCount() + 1);
                                // The post keeps only the two latest comments for the list preview
                                List<MiniCircleComment> subList = new ArrayList<>();
                                subList.add(CircleContentDetailActivity.this.comments.get(CircleContentDetailActivity.this.comments.size() - 1));
                                if (CircleContentDetailActivity.this.comments.size() >= 2) {
                                    subList.add(CircleContentDetailActivity.this.comments.get(CircleContentDetailActivity.this.comments.size() - 2));
                                }
                                post.setMiniCircleComments(subList);
                                Intent result = new Intent();
                                result.putExtra("circlePost", post);
                                setResult(Activity.RESULT_OK, result);
                                // Position 0 is the header, so the comment count equals the last
                                // row's position. For example, with 3 comments the rows sit at 1
                                // to 3 and this scrolls to 3.
                                listView.setSelection(CircleContentDetailActivity.this.comments.size());
                            } else {
                                ToastUtil.makeText(CircleContentDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * A tap on a comment row adds a mention of that comment's writer to the input.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view
        if (position < 1) {
            return;
        }
        // Subtracting 1 removes the header offset. For example, list position 1 is comments[0].
        MiniCircleComment comment = comments.get(position - 1);
        MiniCustomer miniCustomer = comment.getMiniCustomer();
        // The mention shows the name CircleUtil picks from the writer's name, the identity stored
        // on the comment, and the circle.
        commentInput.insertAtMember(miniCustomer.getId(), CircleUtil.getShowName(miniCustomer.getName(), comment.getIdentity(), circle));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input sees every result before the request code is checked, so results meant for the
        // input are handled whatever their code.
        commentInput.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_DETAIL:
                if (resultCode == Activity.RESULT_OK) {
                    // The post returned by the image screen replaces this one. A deleted post
                    // closes this screen; otherwise the header is rebound and refreshed from the
                    // server.
                    post = (MiniCirclePost) data.getSerializableExtra("circlePost");
                    if (post.isDeleted()) {
                        finish();
                    } else {
                        bindPost();
                        loadPost();
                    }
                    // The image screen's data is passed straight on, so the opener gets the same
                    // post, including the deleted flag.
                    setResult(Activity.RESULT_OK, data);
                } else if (resultCode == RESULT_FIRST_USER) {
                    finish();
                }
                break;
        }
    }

    /**
     * Resolves the circle again by the same rule as onCreate, reads the post and the isImageDetail
     * flag from the intent, and binds the header views. post is used later without a null check,
     * so callers must pass "circlePost".
     */
    private void initViews() {
        if (getIntent().hasExtra("circle")) {
            circle = (MiniCircle) getIntent().getSerializableExtra("circle");
        } else {
            circle = CircleManager.getInstance().getCurrentCircle();
        }
        if (circle == null) {
            finish();
        } else {
            post = (MiniCirclePost) getIntent().getSerializableExtra("circlePost");
            imageDetail = getIntent().getBooleanExtra("isImageDetail", false);

            // A new empty list backs the adapter until loadPost supplies the fetched comments.
            comments = new ArrayList<>();
            adapter = new CommentAdapter();
            progressDialog = new LoadingDialog(this);

            listView = (ListView) findViewById(R.id.circle_content_detail_list);
            commentInput = (CircleAtView) findViewById(R.id.circle_content_detail_comment_text);
            // The header is inflated without a parent and added before setAdapter. Older Android
            // releases reject addHeaderView once an adapter is set.
            headView = View.inflate(this, R.layout.activity_circle_content_detail_head, null);
            listView.addHeaderView(headView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            writerAvatar = (AvatarImageView) headView.findViewById(R.id.circle_content_detail_head_writer_avatar);
            headImage = (NetworkKeepDraweeView) headView.findViewById(R.id.circle_content_detail_head_image);
            writerName = (TextView) headView.findViewById(R.id.circle_content_detail_head_writer_name);
            writerIdentity = (CircleIdentityView) headView.findViewById(R.id.circle_content_detail_head_writer_identity);
            timeText = (TextView) headView.findViewById(R.id.circle_content_detail_head_time);
            albumName = (TextView) headView.findViewById(R.id.circle_content_detail_head_album);
            headContent = (CircleAtView) headView.findViewById(R.id.circle_content_detail_head_content);
            upCountText = (TextView) headView.findViewById(R.id.circle_content_detail_head_viewer_praise);
            praiseButton = (TextView) headView.findViewById(R.id.circle_content_detail_head_praise);
        }
    }

    private void bindPost() {
        // Uses the image's own width over height when both are known. For example, 800x600 gives
        // about 1.33. If either value is 0 the view falls back to a square ratio of 1.
        if (post.getImageWidth() != 0 && post.getImageHeight() != 0) {
            headImage.setAspectRatio((float) post.getImageWidth() / post.getImageHeight());
            headImage.loadImage(post.getImageFileName());
        } else {
            headImage.setAspectRatio(1F);
            headImage.loadImage(post.getImageFileName());
        }

        timeText.setText(DateFormatter.format(post.getCreateTime()));
        albumName.setText(post.getAlbumName());

        // A null or empty caption hides the content view, so no blank line is left under the
        // image.
        if (post.getContent() == null || post.getContent().equals("")) {
            headContent.setVisibility(View.GONE);
        } else {
            headContent.setVisibility(View.VISIBLE);
            headContent.setText(post.getContent());
        }

        // The praise label is formatted from the post's upCount with %d.
        upCountText.setText(String.format("%d次赞", post.getUpCount()));

        // Looked up here rather than in initViews. bindPost runs before loadPost and before any
        // tap, so the field is set by the time either uses it.
        viewerAvatarLayout = (CircleContentDetailAvatarLayout) headView.findViewById(R.id.circle_content_detail_head_viewer_avatar_layout);

        // The praise icon reflects the isUp flag: the filled drawable when the user has praised,
        // the outline drawable otherwise.
        if (post.isUp()) {
            ViewUtils.setDrawable(praiseButton, R.drawable.circle_post_uped);
        } else {
            ViewUtils.setDrawable(praiseButton, R.drawable.circle_post_up);
        }
    }

    /**
     * Fills the writer row only when the post carries a customer. Album name and time are set
     * again here, so a refreshed post from loadPost updates them too.
     */
    private void bindWriter() {
        MiniCustomer miniCustomer = post.getMiniCustomer();
        if (miniCustomer != null) {
            writerAvatar.setCustomerAvatar(miniCustomer);
            writerName.setText(CircleUtil.getShowName(miniCustomer.getName(), post.getIdentity(), circle));
            writerIdentity.setIdentity(post.getIdentity());
            albumName.setText(post.getAlbumName());
            timeText.setText(DateFormatter.format(post.getCreateTime()));
        }
    }

    /**
     * GETs the post by id. On a non-null reply it replaces post, rebuilds the avatar strip from
     * the fetched praise list, points comments at the post's comment list, and rebinds the writer
     * section. Errors are ignored and the local copy stays on screen.
     */
    private void loadPost() {
        ApiClient.get(String.format("/circlePost/%d", post.getId()), (RequestParams) null,
                new ApiCallback<MiniCirclePost>(MiniCirclePost.class) {
            @Override
            public void onSuccess(MiniCirclePost miniCirclePost) {
                if (miniCirclePost != null) {
                    post = miniCirclePost;
                    List<MiniCircleUp> miniCircleUps = post.getMiniCircleUps();
                    if (miniCircleUps == null || miniCircleUps.size() == 0) {
                        viewerAvatarLayout.setVisibility(View.GONE);
                    } else {
                        viewerAvatarLayout.setVisibility(View.VISIBLE);
                        // Cleared before refilling so repeated loads, such as after returning from
                        // image detail, do not duplicate avatars.
                        viewerAvatarLayout.removeAllViews();
                        for (MiniCircleUp item : miniCircleUps) {
                            viewerAvatarLayout.addAvatar(item.getMiniCustomer());
                        }
                    }
                    comments = post.getMiniCircleComments();
                    // The adapter reads the comments field on each call, so assigning the new list
                    // and notifying is enough to redraw.
                    adapter.notifyDataSetChanged();
                    bindWriter();
                    Intent intent = getIntent();
                    // The "scroll" extra jumps past the header to the first comment row at
                    // position 1.
                    if (intent.getBooleanExtra("scroll", false)) {
                        listView.setSelection(1);
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * On success the circle is dropped locally and RESULT_FIRST_USER tells the opener to close as well; a
     * false reply or an error leaves everything as it was.
     */
    private void exitCircle() {
        // Asks the server to remove the current user from the circle. Only a true reply drops the
        // circle from CircleManager, sets RESULT_FIRST_USER and finishes.
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", circle.getId());
        ApiClient.post("/circleMember/exit", null, params, new ApiCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    CircleManager.getInstance().removeCircle(circle);
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Draws one row per entry in the activity's comments field. The ListView adds the header
     * itself, so positions here start at 0 with the first comment.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not exposed; onItemClick reads the comments list directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // A recycled row already carries its holder in the tag, so views are looked up only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new CommentViewHolder();
                // Inflated without a parent; the ListView attaches the row itself when it is
                // returned.
                convertView = LayoutInflater.from(CircleContentDetailActivity.this).inflate(R.layout.activity_circle_content_detail_item, null);
                holder.avatar = (AvatarImageView) convertView.findViewById(R.id.circle_content_detail_item_head);
                holder.nameText = (TextView) convertView.findViewById(R.id.circle_content_detail_item_name);
                holder.contentText = (CircleAtView) convertView.findViewById(R.id.circle_content_detail_item_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.circle_content_detail_item_time);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            MiniCircleComment comment = comments.get(position);
            holder.avatar.setCustomerAvatar(comment.getMiniCustomer());
            // The display name comes from the same CircleUtil rule used for mentions: commenter
            // name, the comment's identity, and the circle.
            holder.nameText.setText(CircleUtil.getShowName(comment.getMiniCustomer().getName(), comment.getIdentity(), circle));
            holder.contentText.setText(comment.getContent());
            holder.timeText.setText(DateFormatter.format(comment.getCreateTime()));
            return convertView;
        }

        /**
         * Caches the four row views so getView does not repeat findViewById for recycled rows.
         */
        private class CommentViewHolder {
            AvatarImageView avatar;
            TextView nameText;
            CircleAtView contentText;
            TextView timeText;
        }

    }

}
