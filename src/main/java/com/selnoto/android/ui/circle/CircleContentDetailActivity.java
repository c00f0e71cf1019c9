/*
 * Shows one circle post with its image, writer, praise avatars and comments, and lets the user
 * praise, comment, share, save, move, report or delete it. onCreate resolves the circle, builds
 * the list header in initViews and binds the post passed in the intent. loadPost then refetches
 * the post from the server and replaces both the post and comments fields. The header, the adapter
 * and every HTTP callback read those shared fields. Each successful change puts the updated post
 * in the result intent as "circlePost" with RESULT_OK, so the caller can refresh its copy. A user
 * in the ghost role is steered to joinCircle, whose success finishes with RESULT_FIRST_USER.
 */
package com.selnoto.android.ui.circle;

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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.FileUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.CircleNameResolver;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.CircleAtView;
import com.selnoto.android.widget.CircleContentDetailAvatarLayout;
import com.selnoto.android.widget.CircleIdentityView;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.widget.dialog.CircleAlbumDialog;
import com.selnoto.android.widget.dialog.CircleReportDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCircleComment;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCirclePost;
import com.selnoto.common.mini.domain.MiniCircleUp;
import com.selnoto.common.mini.domain.MiniCustomer;

import okhttp3.Call;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header views show the post and its writer. The ListView rows below the header show comments. The
 * activity is its own item-click listener, so tapping a comment row inserts a mention of that
 * comment's author into the input.
 */
public class CircleContentDetailActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code for CircleImageDetailActivity; onActivityResult reacts to that screen's result
     * only when the code matches.
     */
    private static final int REQUEST_DETAIL = 0;
    private MiniCircle circle;
    private MiniCirclePost post;
    /**
     * Read from the "isImageDetail" extra. When true, tapping the image finishes this screen
     * instead of opening a second image detail on top.
     */
    private boolean fromImageDetail;
    /**
     * Starts as an empty list in initViews and is reassigned to the fetched post's comments in
     * loadPost. The adapter reads this field on every call, so a reassignment shows after
     * notifyDataSetChanged.
     */
    private List<MiniCircleComment> comments;
    private CircleContentAdapter adapter;
    private ListView commentList;
    private CircleAtView commentInput;
    private LoadingDialog loadingDialog;

    /* 列表头部 */
    private View headerView;

    private AvatarImageView writerAvatar; // 楼主头像
    private NetworkKeepDraweeView postImage; // 贴子图片
    private TextView writerName; // 楼主名称
    private CircleIdentityView writerIdentity; // 楼主身份
    private TextView timeText; // 时间
    private TextView albumText; // 相册名称
    private CircleAtView contentText; // 内容
    private TextView praiseCountText; // 赞的次数
    private TextView praiseText; // 点赞
    /**
     * Looked up in bindPost rather than initViews, so it stays null until bindPost has run at
     * least once.
     */
    private CircleContentDetailAvatarLayout upAvatarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_circle_content_detail);
        setTitle("详情");

        // A "circle" extra takes priority; otherwise the circle currently selected in
        // CircleManager is used.
        if (getIntent().hasExtra("circle"))
            circle = (MiniCircle) getIntent().getSerializableExtra("circle");
        else
            circle = CircleManager.getInstance().getCurrentCircle();
        // Without a circle none of the requests below can be built, so the screen closes before
        // any view is set up.
        if (circle == null) {
            finish();
            return;
        }

        // Order matters here. initViews sets post and finds the header views, and both bindPost
        // and bindWriter dereference them.
        initViews();
        bindPost();
        bindWriter();

        // The "input" extra opens the screen ready to type: the input gets focus and the keyboard
        // is forced open.
        if (getIntent().getBooleanExtra("input", false)) {
            commentInput.setFocusable(true);
            commentInput.setFocusableInTouchMode(true);
            commentInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
        }

        // The request is asynchronous. Until it returns, the screen shows the post that came with
        // the intent.
        loadPost();
    }

    /**
     * 当有事件时
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_content_detail_head_share: // 分享
                try {
                    // Share writes the currently shown bitmap to a new cache file as a quality-100
                    // JPEG. The stream is closed in finally before the send intent is built, so
                    // the file is complete when shared. Any IOException only shows a toast.
                    File file = FileUtil.createCacheFile(this, ".jpg");
                    Bitmap bitmap = postImage.getBitmap();
                    FileOutputStream shareOut = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, shareOut);
                    } finally {
                        shareOut.close();
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setType("image/jpg");// 设置类型
                    shareIntent.setAction(Intent.ACTION_SEND);// 设置动作
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));// 设置图片文件
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, "分享到"));
                } catch (IOException e) {
                    CustomToast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.circle_content_detail_head_praise: // 点赞

                // A ghost-role user gets a dialog offering joinCircle instead. The return stops
                // any praise request from being sent.
                if (CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.ghost) {
                    new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("想体验完整功能？马上创建或加入婚礼圈吧！").setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinCircle();
                        }
                    }).setNegativeButton("继续看看", null).show();
                    return;
                }

                // Disabling the control keeps a second tap from sending a duplicate request while
                // one is pending. Both callbacks re-enable it, whether the request succeeds or
                // fails.
                praiseText.setClickable(false);

                // The current praise state picks the request: a praised post is un-praised, and
                // any other post is praised.
                if (post.isUp()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("postId", post.getId());
                    params.put("circleId", circle.getId());
                    HttpClient.getInstance().post(ApiUrls.circleUpDeleteUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            // A false reply changes nothing apart from re-enabling the control.
                            if (aBoolean) {
                                ViewUtils.setLeftDrawable(praiseText, R.drawable.circle_post_up);
                                post.setUp(false);
                                // The count is adjusted locally, for example 3 praises become 2,
                                // rather than refetched.
                                post.setUpCount(post.getUpCount() - 1);
                                praiseCountText.setText(String.format("%d次赞", post.getUpCount()));

                                // 删除MiniCircleUps
                                List<MiniCircleUp> miniCircleUps = post.getMiniCircleUps();
                                if (miniCircleUps != null) {
                                    // Removes the first praise entry whose customer id equals the
                                    // current user's. The break right after remove stops the
                                    // for-each before its iterator advances over the changed list,
                                    // which would otherwise throw ConcurrentModificationException.
                                    for (MiniCircleUp miniCircleUp : miniCircleUps) {
                                        if (miniCircleUp.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()) {
                                            miniCircleUps.remove(miniCircleUp);
                                            break;
                                        }
                                    }
                                    // 删除头像列表: the strip is rebuilt from the list so it follows
                                    // the list order.
                                    upAvatarLayout.removeAllViews();
                                    for (MiniCircleUp up : miniCircleUps) {
                                        upAvatarLayout.addAvatar(up.getMiniCustomer());
                                    }
                                } else if (upAvatarLayout.getChildCount() > 0) {
                                    // Without a list the strip holds only avatars appended here.
                                    upAvatarLayout.removeViewAt(upAvatarLayout.getChildCount() - 1);
                                }
                                // An empty strip is hidden, so no blank row is left in the header.
                                if (upAvatarLayout.getChildCount() == 0) {
                                    upAvatarLayout.setVisibility(View.GONE);
                                }

                                // The caller receives the post with its new praise state and
                                // count.
                                Intent intent = new Intent();
                                intent.putExtra("circlePost", post);
                                setResult(RESULT_OK, intent);
                            }
                            praiseText.setClickable(true);
                        }

                        @Override
                        public void onFailure(Call httpCall, Exception e) {
                            praiseText.setClickable(true);
                        }
                    });
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("postId", post.getId());
                    params.put("circleId", circle.getId());
                    HttpClient.getInstance().post(ApiUrls.circleUpUrl, null, params, new JsonCallback<MiniCircleUp>(MiniCircleUp.class) {
                        @Override
                        public void onSuccess(MiniCircleUp miniCircleUp) {
                            // A null reply leaves everything unchanged apart from re-enabling the
                            // control.
                            if (miniCircleUp != null) {
                                ViewUtils.setLeftDrawable(praiseText, R.drawable.circle_post_uped);
                                post.setUp(true);
                                // For example, 2 praises become 3 and the label is redrawn from
                                // the new count.
                                post.setUpCount(post.getUpCount() + 1);
                                praiseCountText.setText(String.format("%d次赞", post.getUpCount()));

                                // 添加头像列表
                                upAvatarLayout.setVisibility(View.VISIBLE);
                                // The current user's avatar is appended to the end of the strip.
                                // That ordering matches what the un-praise path removes when the
                                // post has no praise list.
                                upAvatarLayout.addAvatar(DalneLixApplicationLike.user);

                                // 添加MiniCircleUps
                                List<MiniCircleUp> miniCircleUps = post.getMiniCircleUps();
                                // A minimal entry carrying only the current user is added to the
                                // praise list. The praise-detail screen and a later un-praise can
                                // then find it without a reload. When the list is null, no entry
                                // is kept.
                                if (miniCircleUps != null) {
                                    miniCircleUp = new MiniCircleUp();
                                    miniCircleUp.setMiniCustomer(DalneLixApplicationLike.user);
                                    miniCircleUps.add(miniCircleUp);
                                }

                                Intent intent = new Intent();
                                intent.putExtra("circlePost", post);
                                setResult(RESULT_OK, intent);
                            }
                            praiseText.setClickable(true);
                        }

                        @Override
                        public void onFailure(Call httpCall, Exception e) {
                            praiseText.setClickable(true);
                        }
                    });
                }
                break;
            case R.id.circle_content_detail_head_comment: // 评论
                // Gives the comment input focus and forces the soft keyboard open, the same way
                // the "input" extra does at start-up.
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.circle_content_detail_head_more: // 更多
                PopupMenu popupMenu = new PopupMenu(this, v);
                Menu menu = popupMenu.getMenu();
                // The circle creator, a circle admin and the post's writer also get "move" and
                // "delete". Everyone gets "save" and "report". Each item's id also serves as its
                // order, so the menu reads move, save, report, delete.
                if (CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.creator
                        || CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.admin
                        || post.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()) {
                    menu.add(0, 0, 0, "移动到其他相册");
                    menu.add(0, 3, 3, "删除图片");
                }
                menu.add(0, 1, 1, "保存图片");
                menu.add(0, 2, 2, "举报不良内容");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 0: // 移动到其他相册
                                CircleAlbumDialog albumDialog = new CircleAlbumDialog(CircleContentDetailActivity.this, circle, true);
                                albumDialog.setListener(new CircleAlbumDialog.OnAlbumSelectedListener() {
                                    @Override
                                    public void onAlbumSelected(final MiniCircleAlbum album) {
                                        // A PUT with the post id and album id formatted into the
                                        // URL. The body "success" means moved; any other body is
                                        // shown to the user as a toast.
                                        HttpClient.getInstance().put(String.format(ApiUrls.circlePostAlbumUrl, post.getId(), album.getId()), null, new StringCallback() {
                                            @Override
                                            public void onSuccess(String s) {
                                                if (s.equals("success")) {
                                                    CustomToast.makeText(CircleContentDetailActivity.this, "移动成功", Toast.LENGTH_SHORT).show();
                                                    albumText.setText(album.getName());
                                                    // The post is updated as well as the label, so the
                                                    // result intent carries the new album.
                                                    post.setCircleAlbumId(album.getId());
                                                    post.setAlbumName(album.getName());

                                                    Intent intent = new Intent();
                                                    intent.putExtra("circlePost", post);
                                                    setResult(RESULT_OK, intent);
                                                } else {
                                                    CustomToast.makeText(CircleContentDetailActivity.this, s, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                });
                                albumDialog.show();
                                break;
                            case 1: // 保存图片
                                try {
                                    // Saves the shown bitmap as a quality-100 JPEG in the app
                                    // storage directory. It is flushed, then closed in finally.
                                    // Any exception, including a missing bitmap, ends in the "save
                                    // failed" toast.
                                    File file = FileUtil.createPhotoFile(AppConstants.appStorageDir, ".jpg");
                                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    Bitmap bitmap = postImage.getBitmap();
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                        fileOutputStream.flush();
                                    } finally {
                                        fileOutputStream.close();
                                    }
                                    CustomToast.makeText(CircleContentDetailActivity.this, "图片已保存到" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    CustomToast.makeText(CircleContentDetailActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                                break;
                            case 2: // 不良内容
                                CircleReportDialog reportDialog = new CircleReportDialog(CircleContentDetailActivity.this, post);
                                reportDialog.show();
                                break;
                            case 3: // 删除图片
                                // Deletion needs confirmation; "cancel" closes the dialog without
                                // sending anything.
                                new AlertDialog.Builder(CircleContentDetailActivity.this, R.style.AlertDialog).setMessage("确定删除图片？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("circleId", circle.getId());
                                        // On "success" the post is marked deleted and returned to
                                        // the caller, and the screen finishes. The caller can
                                        // check isDeleted to drop the post.
                                        HttpClient.getInstance().post(String.format(ApiUrls.circlePostDeleteUrl, post.getId()), null, params, new StringCallback() {
                                            @Override
                                            public void onSuccess(String s) {
                                                if (s.equals("success")) {
                                                    CustomToast.makeText(CircleContentDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                                    post.setDeleted(true);
                                                    Intent intent = new Intent();
                                                    intent.putExtra("circlePost", post);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                } else {
                                                    CustomToast.makeText(CircleContentDetailActivity.this, s, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }).setNegativeButton("取消", null).show();
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                break;
            case R.id.circle_content_detail_head_image: // 贴子图片
                // When this screen was opened from image detail, finishing returns to that screen
                // instead of stacking another copy.
                if (fromImageDetail) {
                    finish();
                } else {
                    Intent intent = new Intent(this, CircleImageDetailActivity.class);
                    intent.putExtra("circle", circle);
                    intent.putExtra("circlePost", post);
                    intent.putExtra("isContentDetail", true);
                    // The result comes back to onActivityResult under REQUEST_DETAIL.
                    startActivityForResult(intent, REQUEST_DETAIL);
                }
                break;
            case R.id.circle_content_detail_comment_send:

                // Commenting is gated for ghost-role users in the same way praising is.
                if (CircleManager.getInstance().getRole(circle) == MiniCircleMember.Role.ghost) {
                    new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("想体验完整功能？马上创建或加入婚礼圈吧！").setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinCircle();
                        }
                    }).setNegativeButton("继续看看", null).show();
                    return;
                }

                // getAtText supplies the text to send. When it is empty, nothing is sent and no
                // dialog appears.
                String text = commentInput.getAtText();
                if (text.length() > 0) {
                    // The loading dialog is dismissed in both callbacks, so a failed request never
                    // leaves it showing.
                    loadingDialog.show();
                    final MiniCircleComment comment = new MiniCircleComment();
                    comment.setPostId(post.getId());
                    comment.setContent(text);
                    Map<String, Object> params = new HashMap<>();
                    params.put("circleId", circle.getId());
                    // The comment object is the request body, and the circle id goes in the
                    // params.
                    HttpClient.getInstance().post(ApiUrls.circleCommentUrl, comment, params, new JsonCallback<MiniCircleComment>(MiniCircleComment.class) {
                        @Override
                        public void onSuccess(MiniCircleComment serverComment) {
                            if (serverComment != null) {
                                // The author and time are filled in locally from the current user
                                // and the device clock, so the new row can render without a
                                // reload.
                                serverComment.setMiniCustomer(DalneLixApplicationLike.user);
                                serverComment.setCreateTime(new Date());
                                commentInput.setText("");
                                commentInput.clearMembers();
                                CustomToast.makeText(CircleContentDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();

                                // 更新comments: the adapter reads the comments field directly,
                                // so it is notified right after the new comment is added.
                                comments.add(serverComment);
                                adapter.notifyDataSetChanged();

                                // 更新Post的miniCircleComments
                                post.setCommentCount(post.getCommentCount() + 1);
                                // Builds the post's preview list with the newest comment first,
                                // then the one before it. For example, comments [a, b, c] give [c,
                                // b], and a single comment [a] gives [a].
                                List<MiniCircleComment> miniCircleComments = new ArrayList<>();
                                miniCircleComments.add(comments.get(comments.size() - 1));
                                if (comments.size() >= 2) {
                                    miniCircleComments.add(comments.get(comments.size() - 2));
                                }
                                post.setMiniCircleComments(miniCircleComments);

                                Intent intent = new Intent();
                                intent.putExtra("circlePost", post);
                                setResult(RESULT_OK, intent);

                                // The header takes list position 0, so comment i sits at position
                                // i + 1. With 3 comments, position 3 is the newest row, which this
                                // scrolls to.
                                commentList.setSelection(comments.size());
                            } else {
                                CustomToast.makeText(CircleContentDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                            }
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call httpCall, Exception e) {
                            loadingDialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.circle_content_detail_head_viewer_avatar_layout:
            case R.id.circle_content_detail_head_viewer_praise_detail:
                // Opens the praise detail screen only when the post has at least one praise entry.
                if (post.getMiniCircleUps() != null && post.getMiniCircleUps().size() > 0) {
                    Intent intent = new Intent(this, CirclePraiseDetailActivity.class);
                    intent.putExtra("circlePost", post);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 头部不是评论
        if (position < 1) {
            return;
        }
        // Subtracting 1 undoes the header offset to get the index into comments.
        MiniCircleComment comment = comments.get(position - 1);
        MiniCustomer miniCustomer = comment.getMiniCustomer();
        // Inserts a mention of the comment's author, using the same display name the comment row
        // shows.
        commentInput.insertMember(miniCustomer.getId(), CircleNameResolver.resolveCircleName(miniCustomer.getName(), comment.getIdentity(), circle));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the comment input first, whatever its request code, so that the
        // input can handle results for requests it started itself.
        commentInput.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAIL) {
            if (resultCode == RESULT_OK) {
                // Image detail returns its own copy of the post, which replaces the local one.
                post = (MiniCirclePost) data.getSerializableExtra("circlePost");
                if (post.isDeleted()) {
                    finish();
                } else {
                    bindPost();
                    // After rebinding from the returned post, the post is fetched again so praises
                    // and comments match the server.
                    loadPost();
                }
                // The same data is forwarded, so this screen's caller also sees the change,
                // including a deletion.
                setResult(RESULT_OK, data);
            } else if (resultCode == RESULT_FIRST_USER) {
                finish();
            }
        }
    }

    /**
     * 初始化UI和数据
     */
    private void initViews() {
        // Repeats the circle lookup from onCreate with the same priority: the "circle" extra
        // first, then the current circle.
        if (getIntent().hasExtra("circle"))
            circle = (MiniCircle) getIntent().getSerializableExtra("circle");
        else
            circle = CircleManager.getInstance().getCurrentCircle();
        if (circle == null) {
            finish();
            return;
        }
        // The post comes from the "circlePost" extra. bindPost, bindWriter and loadPost all
        // dereference it.
        post = (MiniCirclePost) getIntent().getSerializableExtra("circlePost");
        fromImageDetail = getIntent().getBooleanExtra("isImageDetail", false);
        comments = new ArrayList<>();
        adapter = new CircleContentAdapter();
        loadingDialog = new LoadingDialog(this);

        commentList = (ListView) findViewById(R.id.circle_content_detail_list);
        commentInput = (CircleAtView) findViewById(R.id.circle_content_detail_comment_text);

        // 加载头部
        headerView = View.inflate(this, R.layout.activity_circle_content_detail_head, null);
        // The header is added before setAdapter. It occupies list position 0, which shifts every
        // comment row down by one.
        commentList.addHeaderView(headerView);
        commentList.setAdapter(adapter);
        commentList.setOnItemClickListener(this);

        writerAvatar = (AvatarImageView) headerView.findViewById(R.id.circle_content_detail_head_writer_avatar);
        postImage = (NetworkKeepDraweeView) headerView.findViewById(R.id.circle_content_detail_head_image);
        writerName = (TextView) headerView.findViewById(R.id.circle_content_detail_head_writer_name);
        writerIdentity = (CircleIdentityView) headerView.findViewById(R.id.circle_content_detail_head_writer_identity);
        timeText = (TextView) headerView.findViewById(R.id.circle_content_detail_head_time);
        albumText = (TextView) headerView.findViewById(R.id.circle_content_detail_head_album);
        contentText = (CircleAtView) headerView.findViewById(R.id.circle_content_detail_head_content);
        praiseCountText = (TextView) headerView.findViewById(R.id.circle_content_detail_head_viewer_praise);
        praiseText = (TextView) headerView.findViewById(R.id.circle_content_detail_head_praise);
    }

    /**
     * 初始化Post数据
     */
    private void bindPost() {
        // The image keeps the post's proportions. For example, 800 by 600 gives 1.333. When either
        // side is 0, a square ratio of 1 is used, which also avoids dividing by zero.
        if (post.getImageWidth() != 0 && post.getImageHeight() != 0) {
            postImage.setAspectRatio((float) post.getImageWidth() / post.getImageHeight());
            postImage.setImageUrl(post.getImageFileName());
        } else {
            postImage.setAspectRatio(1);
            postImage.setImageUrl(post.getImageFileName());
        }
        timeText.setText(DateUtils.formatDate(post.getCreateTime()));
        albumText.setText(post.getAlbumName());
        // A null or empty text hides the content view entirely rather than leaving a blank line.
        if (post.getContent() != null && !post.getContent().equals("")) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(post.getContent());
        } else {
            contentText.setVisibility(View.GONE);
        }
        praiseCountText.setText(String.format("%d次赞", post.getUpCount()));

        // Found on each bind, so the field is set before loadPost's callback uses it.
        upAvatarLayout = (CircleContentDetailAvatarLayout) headerView.findViewById(R.id.circle_content_detail_head_viewer_avatar_layout);

        // 赞
        if (post.isUp()) {
            ViewUtils.setLeftDrawable(praiseText, R.drawable.circle_post_uped);
        } else {
            ViewUtils.setLeftDrawable(praiseText, R.drawable.circle_post_up);
        }
    }

    /**
     * 初始化楼主数据
     */
    private void bindWriter() {
        // Writer fields are filled only when the post has a customer. Album and time are set again
        // here, so after loadPost they match the fetched post.
        MiniCustomer customer = post.getMiniCustomer();
        if (customer != null) {
            writerAvatar.setCustomerAvatar(customer);
            writerName.setText(CircleNameResolver.resolveCircleName(customer.getName(), post.getIdentity(), circle));
            writerIdentity.setIdentity(post.getIdentity());
            albumText.setText(post.getAlbumName());
            timeText.setText(DateUtils.formatDate(post.getCreateTime()));
        }
    }

    /**
     * 从服务器端获取贴子信息
     */
    private void loadPost() {
        // A GET with the post id formatted into the URL. A null reply is ignored, and the intent's
        // data stays on screen.
        HttpClient.getInstance().get(String.format(ApiUrls.circlePostByIdUrl, post.getId()), null, new JsonCallback<MiniCirclePost>(MiniCirclePost.class) {
            @Override
            public void onSuccess(MiniCirclePost miniCirclePost) {
                if (miniCirclePost != null) {
                    // The server copy replaces the field, so later praise, comment and menu
                    // actions use it.
                    post = miniCirclePost;
                    List<MiniCircleUp> miniCircleUps = post.getMiniCircleUps();
                    if (miniCircleUps != null && miniCircleUps.size() != 0) {
                        upAvatarLayout.setVisibility(View.VISIBLE);
                        // The strip is cleared before refilling, so reloading after returning from
                        // image detail does not duplicate avatars.
                        upAvatarLayout.removeAllViews();
                        for (MiniCircleUp miniCircleUp : miniCircleUps) {
                            upAvatarLayout.addAvatar(miniCircleUp.getMiniCustomer());
                        }
                    } else {
                        upAvatarLayout.setVisibility(View.GONE);
                    }
                    // The adapter now reads the fetched post's comment list through the reassigned
                    // field.
                    comments = post.getMiniCircleComments();
                    adapter.notifyDataSetChanged();
                    bindWriter();

                    // The "scroll" extra jumps to position 1, the first comment just below the
                    // header.
                    if (getIntent().getBooleanExtra("scroll", false))
                        commentList.setSelection(1);
                }
            }
        });
    }

    /**
     * 解除体验状态
     */
    private void joinCircle() {
        // Sends the circle id to the member-exit endpoint. On true, the circle is removed from
        // CircleManager and the screen finishes with RESULT_FIRST_USER. A false reply or a failure
        // does nothing.
        Map<String, Object> params = new HashMap<>();
        params.put("circleId", circle.getId());
        HttpClient.getInstance().post(ApiUrls.circleMemberExitUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    CircleManager.getInstance().removeCircle(circle);
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            }
        });
    }

    /**
     * Supplies one row per comment; the header row is not counted here.
     */
    private class CircleContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on each call, so a list reassigned by loadPost is picked up.
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // A new row is inflated only when there is none to recycle. Its child views are cached
            // in a holder stored as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = LayoutInflater.from(CircleContentDetailActivity.this).inflate(R.layout.activity_circle_content_detail_item, null);
                holder.avatar = (AvatarImageView) convertView.findViewById(R.id.circle_content_detail_item_head);
                holder.nameText = (TextView) convertView.findViewById(R.id.circle_content_detail_item_name);
                holder.contentText = (CircleAtView) convertView.findViewById(R.id.circle_content_detail_item_text);
                holder.timeText = (TextView) convertView.findViewById(R.id.circle_content_detail_item_time);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            // Row position maps straight to comments, because the ListView already accounts for
            // the header.
            MiniCircleComment comment = comments.get(position);
            holder.avatar.setCustomerAvatar(comment.getMiniCustomer());
            // Names go through CircleNameResolver with the comment's identity and circle, matching
            // the mention text inserted by onItemClick.
            holder.nameText.setText(CircleNameResolver.resolveCircleName(comment.getMiniCustomer().getName(), comment.getIdentity(), circle));
            holder.contentText.setText(comment.getContent());
            holder.timeText.setText(DateUtils.formatDate(comment.getCreateTime()));
            return convertView;
        }

        /**
         * Caches one row's child views so a recycled row can be refilled directly.
         */
        private class CommentViewHolder {
            AvatarImageView avatar;
            TextView nameText;
            CircleAtView contentText;
            TextView timeText;
        }
    }

}
