/*
 * Lets the user write either a new community post or a reply, attach images that upload one by one
 * as soon as they are picked, and send the result to the server. onCreate reads the launch extras
 * in initViews, restores any saved draft for new posts, and sets the image limit. Picked photos go
 * into selectedImages, which the horizontal image list shows and which each upload updates in
 * place. Submitting is blocked until every image has a server key, and closing with unsent content
 * in post mode offers to save a draft.
 */
package com.selnoto.android.ui.community;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.bumptech.glide.Glide;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.CommonImageTokenModel;
import com.selnoto.android.model.CommunityDisperseDraft;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.KeyboardVisibilityObserver;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniDiscoverComment;
import com.selnoto.common.mini.domain.MiniDiscoverTopic;

import okhttp3.Call;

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
 * 发布帖子或回复
 */
public class DiscoverPostDisperseActivity extends BaseActivity implements View.OnFocusChangeListener, KeyboardVisibilityObserver.KeyboardVisibilityListener {

    /**
     * Picker request; its result adds photos and starts their uploads.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 0;
    /**
     * Request whose OK result is passed on unchanged to this screen's own caller before it closes.
     */
    private static final int REQUEST_CODE_FORWARD = 1;

    private static final int MIN_TITLE_LENGTH = 4;
    private static final int MAX_TITLE_LENGTH = 28;
    private static final int MIN_CONTENT_LENGTH = 2;
    private static final int MAX_CONTENT_LENGTH = 520;

    /**
     * Shown images plus the add tile are capped at this; onCreate raises it to 18 for "share" and
     * "weddingPhoto" posts, otherwise it stays 9.
     */
    private int maxImageCount = 9;

    private LoadingDialog loadingDialog;

    private TextView titleView;
    private EditText titleEdit;
    private View titleDivider;
    private EditText contentEdit;
    private LinearLayout bottomBar;
    private RecyclerView imageList;
    private EmojiPanel emojiPanel;
    private Button submitButton;

    /**
     * Server-side topic type; it also picks the hint text, the submit path and part of the draft
     * file name.
     */
    private String postType;
    private boolean commentMode;
    private int circleId;
    private int topicId;
    private int commentId;
    private boolean withImage;

    private InputMethodManager inputMethodManager;
    /**
     * Shared by the adapter, the upload callbacks, validation, the request builders and the draft;
     * the order here is the order the images are sent in.
     */
    private List<UploadImage> selectedImages;

    /**
     * Opens the screen for a new post in a circle, always with the image list shown.
     */
    public static void start(Activity activity, String postType,int circleId, int reqCode) {
        Intent intent = new Intent(activity, DiscoverPostDisperseActivity.class);
        intent.putExtra("isComment", false);
        intent.putExtra("withImage", true);
        intent.putExtra("type", postType);
        intent.putExtra("circleId", circleId);
        intent.putExtra("withImage",true);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void startForComment(Activity activity, String postType, int topicId, int commentId, boolean withImage, int reqCode) {
        activity.startActivityForResult(createCommentIntent(activity, postType, topicId, commentId, withImage), reqCode);
    }

    /**
     * Builds the reply intent separately so a caller can launch it through another activity; a
     * commentId of 0 is sent as is.
     */
    public static Intent createCommentIntent(Activity activity, String postType, int topicId, int commentId, boolean withImage) {
        Intent intent = new Intent(activity, DiscoverPostDisperseActivity.class);
        intent.putExtra("isComment", true);
        intent.putExtra("type", postType);
        intent.putExtra("topicId", topicId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("withImage", withImage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_post_disperse);
        // initViews must run first, since it reads the extras that commentMode and postType come
        // from.
        initViews();
        if (!commentMode) {
            // The draft is loaded before the picker opens, so restored images arrive in the picker
            // already checked.
            loadDraft();
            switch (postType) {
                case "share":
                    maxImageCount = 18;
                    break;
                case "weddingPhoto":
                    maxImageCount = 18;
                    pickImages();
                    break;
            }
        } else {
            maxImageCount = 9;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    List<Uri> uriList = data.getParcelableArrayListExtra("photoList");
                    if (uriList != null && !uriList.isEmpty()) {
                        for (Uri uri : uriList) {
                            UploadImage uploadImage = new UploadImage(uri);
                            // Photos equal to one already selected are skipped, so picking the
                            // same photo again neither adds nor re-uploads it.
                            if (!selectedImages.contains(uploadImage)) {
                                // Width and height are measured now because the "weddingPhoto"
                                // request sends them with each file name.
                                int[] widthAndHeight = ImageUtil.getImageSize(this, uri);
                                uploadImage.width = widthAndHeight[0];
                                uploadImage.height = widthAndHeight[1];
                                selectedImages.add(uploadImage);
                                uploadImage(uploadImage);
                            }
                        }
                        // One full refresh after the loop, since the add tile may also vanish once
                        // the limit is reached.
                        imageList.getAdapter().notifyDataSetChanged();
                    }
                }
                break;
            case REQUEST_CODE_FORWARD:
                if (resultCode == RESULT_OK) {
                    // The forwarded result's data is returned unchanged, so the caller sees the
                    // same extras.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean show, int keyboardHeightInPx) {
        // The keyboard and the emoji panel share the space at the bottom, so a showing keyboard
        // always hides the panel.
        if (show) {
            emojiPanel.setVisibility(View.GONE);
            //判断是否在输入正文，在输入正文的情况下，显示底部栏
            if (contentEdit.isFocused())
                bottomBar.setVisibility(View.VISIBLE);
        } else {
            //键盘被回收的情况下，隐藏底部栏
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        //输入正文被聚焦时，显示底部栏
        if (isFocused && (inputMethodManager.isActive() || emojiPanel.getVisibility() == View.VISIBLE))
            bottomBar.setVisibility(View.VISIBLE);
        else
            bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel and only leaves the screen on the next press.
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            checkAndExit();
        }
    }

    /**
     * Click handler for the close, submit and emoji buttons.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                checkAndExit();
                break;
            case R.id.btn_ok:
                if (validateInput())
                    submit();
                break;
            case R.id.iv_add_emoji:
                if (emojiPanel.getVisibility() != View.VISIBLE) {
                    // Only the focused target field needs its keyboard hidden, so the loop stops
                    // at the first match.
                    for (EditText editText : emojiPanel.getTargets()) {
                        if (editText.isFocused()) {
                            //先隐藏键盘，延迟后再显示表情面板
                            ViewUtils.hideKeyboard(editText);
                            break;
                        }
                    }

                    // The 200 ms delay lets the keyboard close before the panel appears; without
                    // it both would briefly take the same space.
                    emojiPanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiPanel.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                } else {
                    emojiPanel.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void initViews() {
        // All mode fields come from the intent; the ids default to 0 and withImage to true when
        // the extra is missing.
        postType = getIntent().getStringExtra("type");
        commentMode = getIntent().getBooleanExtra("isComment", false);
        circleId = getIntent().getIntExtra("circleId", 0);
        topicId = getIntent().getIntExtra("topicId", 0);
        commentId = getIntent().getIntExtra("commentId", 0);
        withImage = getIntent().getBooleanExtra("withImage", true);

        selectedImages = new ArrayList<>();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        loadingDialog = new LoadingDialog(this);

        titleView = (TextView) findView(R.id.tv_title);
        titleEdit = (EditText) findView(R.id.et_name);
        titleDivider = findView(R.id.view_title_divider);
        contentEdit = (EditText) findView(R.id.et_content);
        bottomBar = (LinearLayout) findView(R.id.ll_bottom_bar);
        imageList = (RecyclerView) findView(R.id.recycler_image);
        emojiPanel = (EmojiPanel) findView(R.id.emoji_panel);
        submitButton = (Button) findView(R.id.btn_ok);

        //标题先隐藏
        titleEdit.setVisibility(View.GONE);
        titleDivider.setVisibility(View.GONE);
        // The length filters cut off typing at the maximum, so the over-length checks in
        // validateInput only matter for text that gets in another way.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TITLE_LENGTH)});

        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CONTENT_LENGTH)});

        //根据是否为回复和帖子类型设置相关ui
        if (!commentMode) {
            titleView.setText("发布帖子");
            String hintContent = "";
            // "weddingPhoto" and "theme" get an empty hint; "theme" also changes the screen title.
            switch (postType) {
                case "discuss":
                    hintContent = "有什么不懂的地方，尽管说出来...";
                    break;
                case "share":
                    hintContent = "请尽情的分享...";
                    break;
                case "theme":
                    titleView.setText("撰写回答");
                    break;
            }
            contentEdit.setHint(hintContent);
        } else {
            titleView.setText("回复");
            contentEdit.setHint("输入你要回复的内容");
        }

        if(withImage)
            imageList.setVisibility(View.VISIBLE);
        else
            imageList.setVisibility(View.GONE);
        imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter reads selectedImages directly, so changes to that list only show after a
        // notify call.
        imageList.setAdapter(new PostImageAdapter());
        imageList.setItemAnimator(new DefaultItemAnimator());
        imageList.addItemDecoration(new ItemDividerDecoration(this).setDividerColor(Color.TRANSPARENT).setFirstSpacing(10));

        (new KeyboardVisibilityObserver(this)).setListener(this);
        contentEdit.setOnFocusChangeListener(this);
        emojiPanel.setTarget(contentEdit);
    }

    private boolean validateInput() {
        // A hidden field gets 0 as both its minimum and its maximum, so a hidden title passes only
        // while empty; a visible title must be 4 to 28 characters.
        int minLength = titleEdit.getVisibility() == View.VISIBLE ? MIN_TITLE_LENGTH : 0;
        if (titleEdit.getText().length() < minLength) {
            CustomToast.show(this, String.format("标题不能少于%d字", minLength));
            return false;
        }

        int maxLength = titleEdit.getVisibility() == View.VISIBLE ? MAX_TITLE_LENGTH : 0;
        if (titleEdit.getText().length() > maxLength) {
            CustomToast.show(this, String.format("标题不能超过%d字", maxLength));
            return false;
        }

        // A visible content field must hold 2 to 520 characters; for example, 1 character shows
        // the "at least 2" message.
        minLength = contentEdit.getVisibility() == View.VISIBLE ? MIN_CONTENT_LENGTH : 0;
        if (contentEdit.getText().length() < minLength) {
            CustomToast.show(this, String.format("正文内容不能少于%d字", minLength));
            return false;
        }

        maxLength = contentEdit.getVisibility() == View.VISIBLE ? MAX_CONTENT_LENGTH : 0;
        if (contentEdit.getText().length() > maxLength) {
            CustomToast.show(this, String.format("正文内容不能超过%d字", maxLength));
            return false;
        }

        // Any image still uploading or failed blocks submit, so every key sent is set; an empty
        // list passes.
        for (UploadImage uploadImage : selectedImages) {
            if (uploadImage.uploadStatus != UploadImage.Status.succeed) {
                CustomToast.show(this, "还有图片未上传成功，请上传完成再发布");
                return false;
            }
        }

        return true;
    }

    private void submit() {
        // New "share", "discuss" and "theme" posts send the topic object and "weddingPhoto" posts
        // the map; the two use different request bodies and endpoints.
        if (!commentMode) {
            if (postType.equals("share") || postType.equals("discuss") || postType.equals("theme"))
                submitTopic(buildTopic());
            else if(postType.equals("weddingPhoto")){
                submitTopicParams(buildTopicParams());
            }
        } else {
            submitComment(buildComment());
        }
    }

    /**
     * A one-item list of upload file name and token is fetched first, and the file is then
     * uploaded under that name; each failure path marks the image as failed.
     */
    private void uploadImage(final UploadImage uploadImage) {
        // Marked ongoing at once so the tile shows its overlay before the token request returns,
        // and so validation blocks submit in the meantime.
        updateUploadState(uploadImage, UploadImage.Status.ongoing, 0D);
        Map<String, String> params = new HashMap<>();
        params.put("count", "1");
        HttpClient.getInstance().request(ApiUrls.imageFileNameAndTokenAltUrl, params, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                updateUploadState(uploadImage, UploadImage.Status.failure, 0D);
            }

            @Override
            public void onSuccess(List<CommonImageTokenModel> dataList) {
                if (dataList == null || dataList.size() == 0) {
                    updateUploadState(uploadImage, UploadImage.Status.failure, 0D);
                } else {
                    // The file name from the server becomes the upload key and, on success, the
                    // name the post sends for this image.
                    String key = dataList.get(0).fileName;
                    String token = dataList.get(0).token;
                    ImageUtil.uploadImageAsync(DiscoverPostDisperseActivity.this, uploadImage.uri, false, key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK())
                                onUploadSucceeded(uploadImage, key);
                            else
                                updateUploadState(uploadImage, UploadImage.Status.failure, 0D);
                        }
                    }, new UploadOptions(null, null, false, new UpProgressHandler() {
                        @Override
                        public void progress(String s, double v) {
                            // The progress value is a fraction, shown as a whole percent by
                            // refreshUploadProgress.
                            updateUploadState(uploadImage, UploadImage.Status.ongoing, v);
                        }
                    }, null));
                }
            }
        });
    }

    /**
     * The status is stored on the model first, so a tile bound later by the adapter shows it even
     * if no view is on screen now.
     */
    private void updateUploadState(UploadImage uploadImage, UploadImage.Status uploadStatus, double progress) {
        uploadImage.uploadStatus = uploadStatus;
        // Tiles are found by the UploadImage set as their tag in bindItem; a recycled or
        // off-screen tile returns null and is skipped.
        View itemView = imageList.findViewWithTag(uploadImage);
        if (itemView != null)
            refreshUploadProgress(itemView, uploadImage, progress);
    }

    /**
     * Storing the key here is what lets buildTopic, buildTopicParams and buildComment send this
     * image.
     */
    private void onUploadSucceeded(UploadImage uploadImage, String fileName) {
        uploadImage.uploadStatus = UploadImage.Status.succeed;
        uploadImage.key = fileName;
        View itemView = imageList.findViewWithTag(uploadImage);
        if (itemView != null)
            refreshUploadProgress(itemView, uploadImage, 100);
    }

    /**
     * Redraws one tile from the model's status; the progress argument is read only while
     * uploading.
     */
    private void refreshUploadProgress(View itemView, UploadImage uploadImage, double progress) {
        View shadowView = itemView.findViewById(R.id.view_shadow);
        TextView progressView = (TextView) itemView.findViewById(R.id.tv_progress);
        switch (uploadImage.uploadStatus) {
            case ongoing:
                shadowView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setText("正在上传...");
                // Example: 0.37 becomes 37 and is appended to the uploading text; 0, as bindItem
                // passes, shows no number.
                if (progress > 0)
                    progressView.append(((int) (100 * progress)) + "");
                break;
            case failure:
                shadowView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setText("上传失败，点击重试");
                break;
            case succeed:
                shadowView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the topic object; on failure only the loading dialog closes, so the user can try again
     * with the input kept.
     */
    private void submitTopic(MiniDiscoverTopic newTopic) {
        loadingDialog.show();
        HttpClient.getInstance().request(ApiUrls.topicUrl, newTopic, null, new JsonCallback<MiniDiscoverTopic>(MiniDiscoverTopic.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniDiscoverTopic topic) {
                loadingDialog.dismiss();
                CustomToast.show(DiscoverPostDisperseActivity.this, "发表成功");
                Intent intent = new Intent();
                // The created topic is returned under "topic" for the caller to use.
                intent.putExtra("topic", topic);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Same flow as submitTopic, but posts the plain map from buildTopicParams to topicShowUrl.
     */
    private void submitTopicParams(Map topicMap) {
        loadingDialog.show();
        HttpClient.getInstance().request(ApiUrls.topicShowUrl, topicMap, null, new JsonCallback<MiniDiscoverTopic>(MiniDiscoverTopic.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniDiscoverTopic topic) {
                loadingDialog.dismiss();
                CustomToast.show(DiscoverPostDisperseActivity.this, "发表成功");
                Intent intent = new Intent();
                intent.putExtra("topic", topic);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The title is included, but since the title field stays hidden and must be empty to pass
     * validation, it is always an empty string here.
     */
    private MiniDiscoverTopic buildTopic() {
        MiniDiscoverTopic newTopic = new MiniDiscoverTopic();
        newTopic.setCid(DalneLixApplicationLike.user.getId());
        // A circleId of 0 means none was given, so the field is left unset.
        if (circleId > 0)
            newTopic.setCircleId(circleId);
        newTopic.setTitle(titleEdit.getText().toString());
        newTopic.setContent(contentEdit.getText().toString());

        // File names are taken in list order; all are set because validateInput ran first.
        List<String> fileNameList = new ArrayList<>(selectedImages.size());
        for (UploadImage uploadImage : selectedImages)
            fileNameList.add(uploadImage.key);
        newTopic.setFileNames(fileNameList);

        newTopic.setType(postType);

        return newTopic;
    }

    /**
     * Unlike buildTopic, this sends no title or type and gives each image its measured width and
     * height with its file name.
     */
    private Map<String,Object> buildTopicParams(){
        Map<String,Object> newTopicMap = new HashMap<>();
        newTopicMap.put("cid",DalneLixApplicationLike.user.getId());
        newTopicMap.put("content",contentEdit.getText().toString());

        List<Map<String,Object>> images = new ArrayList<>();
        for(UploadImage uploadImage:selectedImages){
            Map<String,Object> imageMap = new HashMap<>();
            imageMap.put("fileName",uploadImage.key);
            imageMap.put("height",uploadImage.height);
            imageMap.put("width",uploadImage.width);
            images.add(imageMap);
        }
        newTopicMap.put("images",images);
        return newTopicMap;
    }

    /**
     * On success the created comment is returned under "comment" for the caller.
     */
    private void submitComment(MiniDiscoverComment newComment) {
        loadingDialog.show();
        HttpClient.getInstance().request(ApiUrls.commentAltUrl, newComment, null, new JsonCallback<MiniDiscoverComment>(MiniDiscoverComment.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniDiscoverComment comment) {
                loadingDialog.dismiss();
                CustomToast.show(DiscoverPostDisperseActivity.this, "发表成功");
                Intent intent = new Intent();
                intent.putExtra("comment", comment);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private MiniDiscoverComment buildComment() {
        MiniDiscoverComment newComment = new MiniDiscoverComment();
        newComment.setCid(DalneLixApplicationLike.user.getId());
        // commentId is sent even when it is 0.
        newComment.setTopicId(topicId);
        newComment.setCommentId(commentId);
        newComment.setContent(contentEdit.getText().toString());

        List<String> fileNameList = new ArrayList<>(selectedImages.size());
        for (UploadImage uploadImage : selectedImages)
            fileNameList.add(uploadImage.key);
        newComment.setFileNames(fileNameList);

        return newComment;
    }

    private void checkAndExit() {
        // Any title, content or image counts as a change; in reply mode nothing is offered and the
        // screen just closes.
        boolean changed = titleEdit.getText().length() > 0 || contentEdit.getText().length() > 0 || !selectedImages.isEmpty();
        if (!commentMode && changed)
            showSaveDraftDialog();
        else
            finish();
    }

    private void showSaveDraftDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setMessage("是否保存草稿")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The screen stays open if saving fails, so the input is not lost.
                if (saveDraft()) {
                    CustomToast.show(DiscoverPostDisperseActivity.this, "保存草稿成功");
                    finish();
                } else {
                    CustomToast.show(DiscoverPostDisperseActivity.this, "保存草稿失败");
                }
            }
        }).show();
    }

    private boolean saveDraft() {
        // The draft holds the title, content and full image models as JSON, so restored images
        // keep their stored keys and status.
        String json = JSON.toJSONString(new CommunityDisperseDraft(titleEdit.getText().toString(), contentEdit.getText().toString(), selectedImages));
        // Each user, mode and post type has its own file in the cache directory, so a newer save
        // for the same combination replaces the older one.
        File file = new File(getCacheDir().getAbsolutePath(), getDraftFileName());
        FileOutputStream fileOutputStream;
        try {
            file = FileUtil.recreateFile(file);
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(json.getBytes());
            fileOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Restores a draft into the fields and image list; a missing file means there is nothing to
     * restore.
     */
    private void loadDraft() {
        File file = new File(getCacheDir().getAbsolutePath(), getDraftFileName());
        if (!file.exists())
            return;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // available() is used as the file length so the whole file is read in one buffer.
            byte[] buffer;
            try {
                buffer = new byte[fileInputStream.available()];
                fileInputStream.read(buffer);
            } finally {
                fileInputStream.close();
            }
            CommunityDisperseDraft draft = JSON.parseObject(new String(buffer), CommunityDisperseDraft.class);
            titleEdit.setText(draft.title);
            contentEdit.setText(draft.content);
            selectedImages.clear();
            // Restored images are not uploaded again; their state comes from the draft.
            selectedImages.addAll(draft.imageList);
            // The file is deleted once read, so a draft is restored only once unless it is saved
            // again.
            file.delete();
        } catch (FileNotFoundException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getDraftFileName() {
        // Example: user 12, a new post of type "share" gives
        // community_draft_disperse_12_false_share.
        return String.format("community_draft_disperse_%d_%b_%s", DalneLixApplicationLike.user.getId(), commentMode, postType);
    }

    private void pickImages() {
        // The current URIs are passed as pre-checked so the picker shows the existing choice
        // within maxImageCount.
        ArrayList<Uri> checkedPhotoList = new ArrayList<>(selectedImages.size());
        for (UploadImage uploadImage : selectedImages)
            checkedPhotoList.add(uploadImage.uri);
        PickPhotoActivity.startPick(this, maxImageCount, checkedPhotoList, true, REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * Shows one tile per selected image, plus a trailing add tile while below the limit.
     */
    private class PostImageAdapter extends BaseRecyclerAdapter {

        private final int TYPE_IMAGE = 0;
        private final int TYPE_ADD = 1;

        public PostImageAdapter() {
            super(DiscoverPostDisperseActivity.this, selectedImages);
        }

        @Override
        public int getItemCount() {
            // Example with a limit of 9: 3 images give 4 items with the add tile last; 9 images
            // give 9 items and no add tile.
            return selectedImages.size() >= maxImageCount ? selectedImages.size() : selectedImages.size() + 1;
        }

        @Override
        protected int getItemType(Object object, int position) {
            // The position after the last image has no model, so a null model is taken as the add
            // tile.
            return object != null ? TYPE_IMAGE : TYPE_ADD;
        }

        @Override
        public int getLayoutId(int itemType) {
            switch (itemType) {
                case TYPE_ADD:
                    return R.layout.activity_community_post_disperse_item_add;
                case TYPE_IMAGE:
                    return R.layout.activity_community_post_disperse_item_normal;
            }
            return 0;
        }

        @Override
        public void bindItem(ItemViewHolder holder, Object itemModel, int position) {
            UploadImage item = (UploadImage) itemModel;
            if (holder.position == TYPE_IMAGE) {
                // The tag links the view to its model, so upload callbacks can find and update
                // this tile.
                holder.itemView.setTag(item);
                Glide.with(DiscoverPostDisperseActivity.this).load(item.uri).into(holder.getImageView(R.id.dv_image));
                // Passing 0 restores the overlay from the stored status without a percent number.
                refreshUploadProgress(holder.itemView, item, 0);
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, Object itemModel, final int position) {
            final UploadImage image = (UploadImage) itemModel;
            switch (holder.position) {
                case TYPE_IMAGE:
                    // Retry is offered only for failed uploads; uploading and finished images can
                    // only be removed.
                    String[] items = image.uploadStatus == UploadImage.Status.failure
                            ? new String[]{"删除", "重新上传"} : new String[]{"删除"};
                    new AlertDialog.Builder(DiscoverPostDisperseActivity.this).setCancelable(true)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            selectedImages.remove(image);
                                            // When the limit is reached and the last slot is
                                            // removed, the item count stays the same and that slot
                                            // turns into the add tile, so it is changed rather
                                            // than removed.
                                            if (position == maxImageCount - 1)
                                                notifyItemChanged(position);
                                            else {
                                                notifyItemRemoved(position);
                                                // Any other slot of a full list is removed and the
                                                // add tile comes back at the end.
                                                if (selectedImages.size() == maxImageCount - 1)
                                                    notifyItemInserted(selectedImages.size());
                                            }
                                            break;
                                        case 1:
                                            // Retry runs the whole token-and-upload sequence again
                                            // for the same model.
                                            uploadImage(image);
                                            break;
                                    }
                                }
                            }).show();
                    break;
                case TYPE_ADD:
                    // The add tile reopens the picker with the current selection.
                    pickImages();
                    break;
            }
        }
    }
}
