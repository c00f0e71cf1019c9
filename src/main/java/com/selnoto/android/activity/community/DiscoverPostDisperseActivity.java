/*
 * Runs one screen for writing a new post or a reply to a post or comment, with optional images
 * uploaded as soon as they are picked. The launching intent sets the mode, type and ids, which
 * initView reads before anything else uses them. Each picked image goes into the shared
 * uploadImages list, which ImageAdapter shows as thumbnails plus an add slot; upload callbacks
 * change each image's status and redraw its row. Submitting is allowed only after the input checks
 * pass and every image has uploaded, and the request body depends on the type. New posts, but not
 * replies, can be saved to and restored from a draft file in the cache directory.
 */
package com.selnoto.android.activity.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDivider;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.util.KeyboardHelper;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.CommunityDisperseDraft;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.ui.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniDiscoverComment;
import com.selnoto.common.mini.domain.MiniDiscoverTopic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发帖子、回复页面
 */
public class DiscoverPostDisperseActivity extends BaseActivity implements View.OnFocusChangeListener,
        KeyboardHelper.KeyboardListener {

    /**
     * 从相册选择图片
     */
    private final static int REQUEST_PICK_IMAGE = 0;
    /**
     * Handled in onActivityResult by passing the returned data back to the caller and closing this
     * screen.
     */
    private final static int REQUEST_PREVIEW = 1;

    //标题最短字数
    private static final int TITLE_MIN_LENGTH = 4;
    //标题最长字数
    private static final int TITLE_MAX_LENGTH = 28;
    //内容最短字数
    private static final int CONTENT_MIN_LENGTH = 2;

    /**
     * Also applied as an InputFilter on the content box, so typing stops at this length and the
     * matching check in validateInput is a second guard.
     */
    private final static int CONTENT_MAX_LENGTH = 520;

    /**
     * Screen heading; its text depends on post or reply mode and on the type.
     */
    private TextView titleView;
    /**
     * Title box, hidden in initView; the title rules in validateInput depend on whether it is
     * visible.
     */
    private EditText titleInput;
    private View titleDivider;
    private EditText contentInput;
    /**
     * Bar shown above the keyboard or emoji panel while the content box has focus; the keyboard,
     * focus, back and emoji handlers all set its visibility.
     */
    private LinearLayout bottomBar;
    /**
     * Horizontal strip of image thumbnails, shown only when the withImage extra is true.
     */
    private RecyclerView imageRecycler;
    /**
     * Emoji picker whose only target is contentInput, as set at the end of initView.
     */
    private EmojiPanel emojiPanel;
    private Button okButton;


    //发帖子类型
     private String type;
    //是否是回复
    private boolean isComment;
    //发帖子的圈子
    private int circleId;
    //评论的帖子
    private int topicId;
    //评论的帖子回复的评论
    private int commentId;
    //是否显示图片
    private boolean withImage;


    /**
     * Used by onFocusChange to tell whether an input method is active before it shows the bottom
     * bar.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Images in the order they were picked; the adapter, the upload callbacks, the draft code and
     * the request builders all read this same list.
     */
    private List<UploadImage> uploadImages;
    /**
     * Starts at 9 and is raised to 18 in onCreate for the share and weddingPhoto post types;
     * replies always use 9.
     */
    private int maxImageCount = 9;
    /**
     * Shown while a post or reply request is in flight and dismissed on both success and failure.
     */
    private LoadingDialog loadingDialog;

    /**
     * 跳转到发帖子页面
     */
    public static void start(Activity activity, String defaultType, int defaultCircleId, int requestCode) {
        // Post mode: isComment is false, so the draft is restored and a save prompt is offered on
        // exit, and the circle id decides whether buildTopic sets a circle.
        Intent intent = new Intent(activity, DiscoverPostDisperseActivity.class);
        intent.putExtra("isComment", false);
        intent.putExtra("withImage", true);
        intent.putExtra("type", defaultType);
        intent.putExtra("circleId", defaultCircleId);
        intent.putExtra("withImage", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reply mode: same extras as createIntent, started so the caller gets the created comment
     * back.
     */
    public static void startForResult(Activity activity, String defaultType, int topicId, int commentId, boolean withImage, int requestCode) {
        Intent intent = createIntent(activity, defaultType, topicId, commentId, withImage);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reply intent with isComment true; topicId and commentId are copied as given into the comment
     * that buildComment creates.
     */
    public static Intent createIntent(Activity activity, String defaultType, int topicId, int commentId, boolean withImage) {
        Intent intent = new Intent(activity, DiscoverPostDisperseActivity.class);
        intent.putExtra("isComment", true);
        intent.putExtra("type", defaultType);
        intent.putExtra("topicId", topicId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("withImage", withImage);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_post_disperse);

        // initView must run first, because it reads isComment and type from the intent and creates
        // uploadImages, which restoreDraft and the switch below use.
        initView();
        if (!isComment) {
            // Runs before the type switch, so for weddingPhoto any restored images are already in
            // uploadImages and show as preselected in the picker.
            restoreDraft();
            switch (type) {
                case "share":
                    maxImageCount = 18;
                    break;
                case "weddingPhoto":
                    maxImageCount = 18;
                    // weddingPhoto posts open the photo picker straight away instead of waiting
                    // for a tap on the add slot.
                    pickPhoto();
                    break;
            }
        } else {
            maxImageCount = 9;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive here from the picker launched in pickPhoto and, for REQUEST_PREVIEW, from
        // a screen whose result is passed through.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    List<Uri> photoList = data.getParcelableArrayListExtra("photoList");
                    if (photoList != null && !photoList.isEmpty()) {
                        for (Uri uri : photoList) {
                            UploadImage uploadImage = new UploadImage(uri);
                            // Duplicate check uses contains on the list, so whether a picked Uri
                            // counts as already present follows UploadImage's equals; items found
                            // there are skipped, not measured or uploaded again.
                            if (!uploadImages.contains(uploadImage)) {
                                // Measured here so that buildTopicMap can send width and height
                                // for each weddingPhoto image without reading the file again.
                                int[] size = ImageUploader.getImageSize(this, uri);
                                uploadImage.width = size[0];
                                uploadImage.height = size[1];
                                uploadImages.add(uploadImage);
                                // Upload starts at once and runs in the background; the post can
                                // be submitted only after every upload has succeeded.
                                uploadImage(uploadImage);
                            }
                        }
                        // One full refresh after the loop covers every new row and moves the add
                        // slot, which disappears once the list reaches maxImageCount.
                        imageRecycler.getAdapter().notifyDataSetChanged();
                    }
                }
                break;
            case REQUEST_PREVIEW:
                if (resultCode == RESULT_OK) {
                    // The returned data is handed on to the screen that opened this one.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onSoftKeyboardChanged(boolean visible, int height) {
        // When the keyboard opens, the emoji panel is hidden because the two take the same place;
        // the bar comes back only if the content box, not the title, has focus.
        if (visible) {
            emojiPanel.setVisibility(View.GONE);
            if (contentInput.isFocused()) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            // Also runs when the emoji button hides the keyboard; the delayed task there then
            // shows the bar again together with the panel.
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The bar shows only when the content box gains focus while an input method or the emoji
        // panel is up; losing focus always hides it.
        if (hasFocus && (inputMethodManager.isActive() || emojiPanel.getVisibility() == View.VISIBLE)) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel, and only a second press goes on to tryExit and
        // its draft prompt.
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            tryExit();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                tryExit();
                break;
            case R.id.btn_ok:
                // Nothing is sent unless validateInput passes; the event is logged right after the
                // request starts, before its result is known.
                if (validateInput()) {
                    submit();
                    EventTracker.onEvent(this, "帖子发布-完成发布");
                }
                break;
            case R.id.iv_add_emoji:
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    emojiPanel.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                } else {
                    // Hides the keyboard for whichever emoji target has focus, stopping at the
                    // first one found.
                    for (EditText et : emojiPanel.getTargets()) {
                        if (et.isFocused()) {
                            ViewUtils.hideSoftInput(et);
                            break;
                        }
                    }
                    // Waits 200 ms after asking for the keyboard to hide; the keyboard closing
                    // calls onSoftKeyboardChanged(false), which hides the bar, and this task then
                    // shows the panel and the bar after that.
                    emojiPanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiPanel.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;
        }
    }

    private void initView() {
        // type has no default and is switched on in onCreate and below, so post mode needs the
        // type extra to be set.
        type = getIntent().getStringExtra("type");
        isComment = getIntent().getBooleanExtra("isComment", false);
        // A missing circleId gives 0, which buildTopic treats as no circle.
        circleId = getIntent().getIntExtra("circleId", 0);
        topicId = getIntent().getIntExtra("topicId", 0);
        commentId = getIntent().getIntExtra("commentId", 0);
        // Defaults to true when the extra is absent, so the image strip shows unless a caller
        // turns it off.
        withImage = getIntent().getBooleanExtra("withImage", true);
        uploadImages = new ArrayList<>();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        loadingDialog = new LoadingDialog(this);

        titleView = $(R.id.tv_title);
        titleInput = $(R.id.et_name);
        titleDivider = $(R.id.view_title_divider);
        contentInput = $(R.id.et_content);
        bottomBar = $(R.id.ll_bottom_bar);
        imageRecycler = $(R.id.recycler_image);
        emojiPanel = $(R.id.emoji_panel);
        okButton = $(R.id.btn_ok);

        //隐藏标题
        titleInput.setVisibility(View.GONE);
        titleDivider.setVisibility(View.GONE);

        //设置输入长度限制
        titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TITLE_MAX_LENGTH)});
        contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CONTENT_MAX_LENGTH)});

        if (!isComment) {
            titleView.setText("发布帖子");
            String contentHint = "";
            // Only share and discuss set a hint; theme changes the heading instead, and any other
            // type leaves the hint empty.
            switch (type) {
                case "share":
                    contentHint = "请尽情的分享...";
                    break;
                case "discuss":
                    contentHint = "有什么不懂的地方，尽管说出来...";
                    break;
                case "theme":
                    titleView.setText("撰写回答");
                    break;
            }
            contentInput.setHint(contentHint);
        } else {
            titleView.setText("回复");
            contentInput.setHint("输入你要回复的内容");
        }


        if (withImage) {
            imageRecycler.setVisibility(View.VISIBLE);
        } else {
            imageRecycler.setVisibility(View.GONE);
        }
        imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built on uploadImages itself, so adding to or removing from that list
        // followed by a notify call is enough to refresh the strip.
        imageRecycler.setAdapter(new ImageAdapter());
        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        // Transparent divider that only adds spacing between thumbnails.
        imageRecycler.addItemDecoration(new ItemDivider(this).color(0)
                .size(10));

        KeyboardHelper keyboardHelper = new KeyboardHelper(this);
        // Connects keyboard show and hide events to onSoftKeyboardChanged.
        keyboardHelper.setListener(this);

        contentInput.setOnFocusChangeListener(this);

        emojiPanel.setTarget(contentInput);
    }

    /**
     * 表单验证
     */
    private boolean validateInput() {
        // A hidden title gets a minimum of 0, so an empty title passes.
        int min = titleInput.getVisibility() == View.VISIBLE ? TITLE_MIN_LENGTH : 0;
        if (titleInput.getText().length() < min) {
            ToastUtil.show(this, String.format("标题不能少于%d字", min));
            return false;
        }

        // A hidden title gets a maximum of 0, so any title text fails this check while the box is
        // hidden; a visible title may have up to 28 characters.
        int max = titleInput.getVisibility() == View.VISIBLE ? TITLE_MAX_LENGTH : 0;
        if (titleInput.getText().length() > max) {
            ToastUtil.show(this, String.format("标题不能超过%d字", max));
            return false;
        }

        // With the content box visible, one character fails (1 < 2) and two pass.
        min = contentInput.getVisibility() == View.VISIBLE ? CONTENT_MIN_LENGTH : 0;
        if (contentInput.getText().length() < min) {
            ToastUtil.show(this, String.format("正文内容不能少于%d字", min));
            return false;
        }

        max = contentInput.getVisibility() == View.VISIBLE ? CONTENT_MAX_LENGTH : 0;
        if (contentInput.getText().length() > max) {
            ToastUtil.show(this, String.format("正文内容不能超过%d字", max));
            return false;
        }


        boolean hasYetUnuploadImage = false;
        for (UploadImage image : uploadImages) {
            // Any image still ongoing or failed blocks submission, which ensures every key read by
            // the build methods was set by markUploadSucceeded.
            if (image.uploadStatus != UploadImage.Status.succeed) {
                hasYetUnuploadImage = true;
                break;
            }
        }
        if (hasYetUnuploadImage) {
            ToastUtil.show(this, "还有图片未上传成功，请上传完成再发布");
            return false;
        }

        return true;
    }

    private void submit() {
        if (!isComment) {
            // share, discuss and theme posts send a MiniDiscoverTopic to /topic; weddingPhoto posts
            // send a map with image sizes to /topic/show; replies send a comment.
            if (type.equals("share") || type.equals("discuss") || type.equals("theme")) {
                publishTopic(buildTopic());
            } else if (type.equals("weddingPhoto")) {
                postTopicFromMap(buildTopicMap());
            }
        } else {
            publishComment(buildComment());
        }
    }

    private void uploadImage(final UploadImage image) {
        // Marked ongoing before the network call, so validateInput already blocks submission while
        // the token request is pending.
        updateUploadStatus(image, UploadImage.Status.ongoing, 0);
        Map<String, Object> params = new HashMap<>();
        // Asks the server for a single file name and upload token for this one image.
        params.put("count", 1);
        ApiClient.get(AppConfig.SERVER_URL + "/image/getImageFileNameAndToken", params, new ListCallback<Map<String, String>>(Map.class) {
            @Override
            public void onFailure() {
                updateUploadStatus(image, UploadImage.Status.failure, 0);
            }

            @Override
            public void onSuccess(List<Map<String, String>> list) {
                // A null or empty reply is handled the same as a request failure, so the image is
                // marked failed and can be retried from its row.
                if (list == null || list.size() == 0) {
                    onFailure();
                    return;
                }
                String fileName = list.get(0).get("fileName");
                String token = list.get(0).get("token");
                // Uploads with the server-issued name and token; the key returned on success is
                // what later goes into the request sent on submit.
                ImageUploader.upload(DiscoverPostDisperseActivity.this, image.uri, false, fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // Any response that is not OK marks the image failed and keeps the
                        // percentage at 0.
                        if (!info.isOK()) {
                            updateUploadStatus(image, UploadImage.Status.failure, 0);
                        } else {
                            markUploadSucceeded(image, key);
                        }
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // Progress comes as a fraction, so 0.42 shows as 42 after the uploading
                        // text.
                        updateUploadStatus(image, UploadImage.Status.ongoing, percent);
                    }
                }, null));
            }
        });
    }

    private void updateUploadStatus(final UploadImage image, UploadImage.Status status, double percent) {
        // The status is stored on the model first, so a row that is off screen now still draws the
        // current state when bindItem runs later.
        image.uploadStatus = status;
        // Rows are found by the tag set in bindItem; if no row for this image is shown, only the
        // model is updated.
        View itemView = imageRecycler.findViewWithTag(image);
        if (itemView != null) {
            updateImageItemView(itemView, image, percent);
        }
    }

    /**
     * Sets both status and key; buildTopic, buildTopicMap and buildComment read the key from here.
     */
    private void markUploadSucceeded(final UploadImage image, String key) {
        image.uploadStatus = UploadImage.Status.succeed;
        image.key = key;
        View itemView = imageRecycler.findViewWithTag(image);
        if (itemView != null) {
            updateImageItemView(itemView, image, 100);
        }
    }

    /**
     * Draws the row from image.uploadStatus, not from the percent argument; percent only adds the
     * number while uploading.
     */
    private void updateImageItemView(View imageItemView, UploadImage image, double percent) {
        View shadowView = imageItemView.findViewById(R.id.view_shadow);
        TextView progressView = (TextView) imageItemView.findViewById(R.id.tv_progress);
        switch (image.uploadStatus) {
            case ongoing:
                shadowView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setText("正在上传...");
                if (percent > 0) {
                    // Appends the whole-number percentage, for example 0.756 becomes 75 because of
                    // the int cast; 0 adds nothing, which is also the case when bindItem redraws a
                    // row.
                    progressView.append("" + ((int) (percent * 100)));
                }
                break;
            case succeed:
                shadowView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            case failure:
                shadowView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                // The row's tap handler in ImageAdapter offers a retry for images in this state.
                progressView.setText("上传失败，点击重试");
                break;
        }
    }

    /**
     * 发布帖子
     */
    private void publishTopic(MiniDiscoverTopic topic) {
        // On success the created topic is returned to the caller under the key topic and the
        // screen closes; on failure only the dialog closes and the input is kept.
        loadingDialog.show();
        ApiClient.post(AppConfig.SERVER_URL + "/topic", topic, null, new ApiCallback<MiniDiscoverTopic>(MiniDiscoverTopic.class) {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniDiscoverTopic topic) {
                loadingDialog.dismiss();
                ToastUtil.show(DiscoverPostDisperseActivity.this, "发表成功");
                Intent intent = new Intent();
                intent.putExtra("topic", topic);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 发布帖子
     */
    private void postTopicFromMap(Map topic) {
        // Same success and failure handling as publishTopic, but it posts the map built by
        // buildTopicMap to the /topic/show endpoint.
        loadingDialog.show();
        ApiClient.post(AppConfig.SERVER_URL + "/topic/show", topic, null, new ApiCallback<MiniDiscoverTopic>(MiniDiscoverTopic.class) {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniDiscoverTopic topic) {
                loadingDialog.dismiss();
                ToastUtil.show(DiscoverPostDisperseActivity.this, "发表成功");
                Intent intent = new Intent();
                intent.putExtra("topic", topic);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private MiniDiscoverTopic buildTopic() {
        MiniDiscoverTopic topic = new MiniDiscoverTopic();
        // Author id is read from the logged-in user held by the application class.
        topic.setCid(DalneLixApplicationLike.user.getId());
        // Only a positive circle id is sent, so the default 0 leaves the circle unset.
        if (circleId > 0) {
            topic.setCircleId(circleId);
        }
        topic.setTitle(titleInput.getText().toString());
        topic.setContent(contentInput.getText().toString());
        // Keys keep the order of uploadImages, which is the order the images were picked in.
        List<String> fileNames = new ArrayList<>(uploadImages.size());
        for (UploadImage image : uploadImages) {
            fileNames.add(image.key);
        }
        topic.setFileNames(fileNames);

        // Type is sent as given, so the server can tell share posts apart.
        topic.setType(type);
        return topic;
    }

    /**
     * Unlike buildTopic, sends no title, circle or type, and each image is an object with its key
     * and the size measured when it was picked.
     */
    private Map<String, Object> buildTopicMap() {
        Map<String, Object> topic = new HashMap<>();
        topic.put("cid", DalneLixApplicationLike.user.getId());
        topic.put("content", contentInput.getText().toString());
        List<Map<String, Object>> fileNames = new ArrayList<>();
        for (UploadImage image : uploadImages) {
            Map<String, Object> img = new HashMap<>();
            img.put("fileName", image.key);
            img.put("height", image.height);
            img.put("width", image.width);
            fileNames.add(img);
        }
        topic.put("images", fileNames);
        return topic;
    }

    /**
     * 发布评论
     */
    private void publishComment(MiniDiscoverComment comment) {
        // On success the created comment is returned under the key comment and the screen closes;
        // on failure only the dialog closes.
        loadingDialog.show();
        ApiClient.post(AppConfig.SERVER_URL + "/comment", comment, null, new ApiCallback<MiniDiscoverComment>(MiniDiscoverComment.class) {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniDiscoverComment comment) {
                loadingDialog.dismiss();
                ToastUtil.show(DiscoverPostDisperseActivity.this, "发表成功");
                Intent intent = new Intent();
                intent.putExtra("comment", comment);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private MiniDiscoverComment buildComment() {
        MiniDiscoverComment comment = new MiniDiscoverComment();
        comment.setCid(DalneLixApplicationLike.user.getId());
        // Both ids come straight from the intent and default to 0 when missing.
        comment.setTopicId(topicId);
        comment.setCommentId(commentId);

        comment.setContent(contentInput.getText().toString());
        // Attaches the uploaded keys in pick order; validateInput has already checked that every
        // image succeeded.
        List<String> fileNames = new ArrayList<>(uploadImages.size());
        for (UploadImage image : uploadImages) {
            fileNames.add(image.key);
        }
        comment.setFileNames(fileNames);
        return comment;
    }

    private void tryExit() {
        // Counts as having content if there is any title text, any content text or any image, even
        // a failed one.
        boolean hasContent = true;
        if (titleInput.getText().length() <= 0
                && contentInput.getText().length() <= 0
                && uploadImages.isEmpty()) {
            hasContent = false;
        }

        // Replies never offer a draft and close at once; posts with nothing entered also close
        // without asking.
        if (!isComment && hasContent) {
            showSaveDraftDialog();
            return;
        }
        finish();
    }

    private void showSaveDraftDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setMessage("是否保存草稿")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes without writing, so any draft restored earlier stays deleted.
                        finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes only if the save worked; on failure it stays open so
                        // the user can try again.
                        if (saveDraft()) {
                            ToastUtil.show(DiscoverPostDisperseActivity.this, "保存草稿成功");
                            finish();
                        } else {
                            ToastUtil.show(DiscoverPostDisperseActivity.this, "保存草稿失败");
                        }
                    }
                })
                .show();
    }

    /**
     * Saves title, content and the full image list, with statuses and keys, as JSON; an existing
     * file of the same name is overwritten.
     */
    private boolean saveDraft() {
        boolean isSucceed = true;
        CommunityDisperseDraft draftItem = new CommunityDisperseDraft(
                titleInput.getText().toString(), contentInput.getText().toString(), uploadImages);
        String jsonString = JSON.toJSONString(draftItem);
        // Uses the same path as restoreDraft, so a draft is found again only by the same user with
        // the same mode and type.
        File file = new File(getCacheDir().getAbsolutePath(), getDraftFileName());
        try {
            file = FileUtil.createFile(file);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(jsonString.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IO error during create, write or close makes the method return false, which the
            // dialog reports.
            isSucceed = false;
        }
        return isSucceed;
    }

    private void restoreDraft() {
        File file = new File(getCacheDir().getAbsolutePath(), getDraftFileName());
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                // Reads the whole file in one go, sizing the buffer from available().
                byte[] buffer;
                try {
                    buffer = new byte[fis.available()];
                    fis.read(buffer);
                } finally {
                    fis.close();
                }
                CommunityDisperseDraft draftItem = JSON.parseObject(new String(buffer), CommunityDisperseDraft.class);
                titleInput.setText(draftItem.title);
                contentInput.setText(draftItem.content);
                uploadImages.clear();
                // Replaces rather than merges, so the restored list is exactly what was saved.
                uploadImages.addAll(draftItem.imageList);
                // Deleted once read, so each saved draft is restored only once unless it is saved
                // again on exit.
                file.delete();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getDraftFileName() {
        // For example, user 12 writing a share post gives community_draft_disperse_12_false_share.
        return String.format("community_draft_disperse_%d_%b_%s", DalneLixApplicationLike.user.getId(), isComment, type);
    }

    private void pickPhoto() {
        // Passes the current images' Uris as preselected, so the picker shows them already chosen
        // next to the maxImageCount limit.
        ArrayList<Uri> selected = new ArrayList<>(uploadImages.size());
        for (UploadImage image : uploadImages) {
            selected.add(image.uri);
        }
        PickPhotoActivity.startPick(this, maxImageCount, selected, true, REQUEST_PICK_IMAGE);
    }


    /**
     * Shows one thumbnail per entry in uploadImages plus an add slot at the end until the limit is
     * reached.
     */
    private class ImageAdapter extends BaseRecyclerAdapter<UploadImage, AdapterViewHolder> {
        private final int TYPE_NORMAL = 0;
        private final int TYPE_ADD = 1;


        public ImageAdapter() {
            super(DiscoverPostDisperseActivity.this, uploadImages);
        }

        @Override
        public int getItemCount() {
            // With 3 images and a limit of 9 there are 4 items, the last being the add slot; with
            // 9 images there are just the 9 thumbnails.
            return uploadImages.size() >= maxImageCount ? uploadImages.size() : uploadImages.size() + 1;
        }

        @Override
        protected int resolveItemType(UploadImage data, int position) {
            // A null item is the add slot; any real image uses the thumbnail layout.
            return data != null ? TYPE_NORMAL : TYPE_ADD;
        }

        @Override
        public int getLayoutId(int viewType) {
            int layoutResId = 0;
            switch (viewType) {
                case TYPE_NORMAL:
                    layoutResId = R.layout.activity_community_post_disperse_item_normal;
                    break;
                case TYPE_ADD:
                    layoutResId = R.layout.activity_community_post_disperse_item_add;
                    break;
            }
            return layoutResId;
        }

        @Override
        public void bindItem(AdapterViewHolder viewHolder, final UploadImage data, int position) {
            switch (viewHolder.viewType) {
                case TYPE_NORMAL:
                    // The tag links this row to its UploadImage, which lets findViewWithTag find
                    // it when an upload callback fires.
                    viewHolder.itemView.setTag(data);
                    viewHolder.setImage(R.id.dv_image, data.uri.toString());
                    // Redraws from the stored status with a percent of 0, so a row recycled during
                    // upload shows the uploading text without a number.
                    updateImageItemView(viewHolder.itemView, data, 0);
                    break;
            }
        }

        @Override
        protected void onItemAction(AdapterViewHolder holder, final UploadImage image, final int position) {
            switch (holder.viewType) {
                case TYPE_NORMAL:
                    String[] items = {"删除"};
                    // Retry is offered only for failed uploads; other rows show delete alone.
                    if (image.uploadStatus == UploadImage.Status.failure) {
                        items = new String[]{"删除", "重新上传"};
                    }
                    new android.support.v7.app.AlertDialog.Builder(DiscoverPostDisperseActivity.this)
                            .setCancelable(true)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // Removal is by object, and validateInput and the
                                            // build methods read the same list, so the image is
                                            // left out of the next submit.
                                            uploadImages.remove(image);
                                            // When the list was full and the last position is
                                            // removed, the item count stays the same because the
                                            // add slot comes back, so that position is changed
                                            // instead of removed.
                                            if (position == maxImageCount - 1) {
                                                notifyItemChanged(position);
                                            } else {
                                                notifyItemRemoved(position);
                                                // Any other position of a full list is removed and
                                                // the add slot comes back at the end.
                                                if (uploadImages.size() == maxImageCount - 1) {
                                                    notifyItemInserted(uploadImages.size());
                                                }
                                            }
                                            break;
                                        case 1:
                                            // Retries the upload with the same object, so its row
                                            // is marked ongoing again and found by the same tag.
                                            uploadImage(image);
                                            break;
                                    }
                                }
                            }).show();
                    break;
                case TYPE_ADD:
                    // Tapping the add slot opens the picker with the current images preselected.
                    pickPhoto();
                    break;
            }
        }
    }


}
