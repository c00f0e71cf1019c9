/*
 * Provides one screen for writing either a new discussion topic or a comment, whose body is an
 * ordered mix of text editors and images. The body lives in three structures that stay
 * index-aligned: bodyItems (the models), bodyViews (their views) and the children of bodyLayout.
 * addItem and removeItem are the only methods that change all three together. Inserted images
 * split the focused text at the cursor and upload in the background, showing progress on their
 * view. validateInput requires every upload to have succeeded before submit turns the body into
 * one content string. Drafts are written to and read back from a cache file keyed by user, mode
 * and type.
 */
package com.selnoto.android.activity.community;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.BaseKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.PickCloudImageActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.util.KeyboardHelper;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.CommunityWrapDraft;
import com.selnoto.android.model.CommunityWrapItem;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.ui.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniCloudImage;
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
 * Implements focus and keyboard listeners so that the bottom toolbar (emoji and image buttons) is
 * visible only while a body editor is being edited, either with the keyboard or with the emoji
 * panel.
 */
public class DiscoverPostWrapActivity extends BaseActivity implements View.OnFocusChangeListener, KeyboardHelper.KeyboardListener {

    /**
     * Request codes that onActivityResult switches on; REQUEST_TOPIC_CIRCLE belongs to the
     * circle-choosing screen, which opens when a topic has no circle yet.
     */
    private static final int REQUEST_PICK_PHOTO = 0;
    private static final int REQUEST_PICK_CLOUD_IMAGE = 1;
    private static final int REQUEST_TOPIC_CIRCLE = 2;

    /**
     * Title limits for topic mode; the maximum is also applied as an input filter in initViews, so
     * typing can never exceed it.
     */
    private static final int MIN_TITLE_LENGTH = 4;
    private static final int MAX_TITLE_LENGTH = 28;

    /**
     * Body limits count only the characters in text blocks; images add nothing to the length.
     */
    private static final int MIN_BODY_LENGTH = 40;
    private static final int MAX_BODY_LENGTH = 3000;

    /**
     * Comment mode hides the title, and its filter has a maximum of zero, so the title stays empty
     * and the zero minimum accepts that.
     */
    private static final int COMMENT_MIN_TITLE_LENGTH = 0;
    private static final int COMMENT_MAX_TITLE_LENGTH = 0;

    private static final int COMMENT_MIN_BODY_LENGTH = 1;
    private static final int COMMENT_MAX_BODY_LENGTH = 3000;

    private LoadingDialog loadingDialog;

    private TextView titleView;
    private EditText titleEditText;
    private View titleDivider;
    private LinearLayout bodyLayout;
    private LinearLayout bottomBar;

    private EmojiPanel emojiPanel;

    private Button okButton;

    /**
     * Set once from the Intent extras in initViews; missing ints default to 0, and circleId 0
     * means no circle was chosen.
     */
    private String type;
    private boolean isComment;
    private int circleId;
    private int topicId;
    private int commentId;

    private InputMethodManager inputMethodManager;

    /**
     * Index i of bodyItems is shown by bodyViews index i, which is also child i of bodyLayout. If
     * one of the three is changed alone, focus lookups, key handling and upload status updates
     * reach the wrong view.
     */
    private List<CommunityWrapItem> bodyItems;
    private List<View> bodyViews;

    /**
     * Opens the editor in topic mode; the caller's result carries the posted topic under "topic",
     * or whatever the circle screen returned.
     */
    public static void startPost(Activity activity, String type, int circleId, int requestCode) {
        Intent intent = new Intent(activity, DiscoverPostWrapActivity.class);
        intent.putExtra("isComment", false);
        intent.putExtra("type", type);
        intent.putExtra("circleId", circleId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startComment(Activity activity, String type, int topicId, int commentId, int requestCode) {
        activity.startActivityForResult(makeCommentIntent(activity, type, topicId, commentId), requestCode);
    }

    /**
     * Builds the comment-mode Intent without starting it; topicId and commentId are copied
     * unchanged into the posted comment by buildComment.
     */
    public static Intent makeCommentIntent(Activity activity, String type, int topicId, int commentId) {
        Intent intent = new Intent(activity, DiscoverPostWrapActivity.class);
        intent.putExtra("isComment", true);
        intent.putExtra("type", type);
        intent.putExtra("topicId", topicId);
        intent.putExtra("commentId", commentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_post_wrap);
        // initViews must run first because loadDraft clears and refills the lists created there; a
        // found draft replaces the initial empty text block.
        initViews();
        loadDraft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The size of a local photo is read now so createImageView can size its view
                    // and buildContent can write width and height. The item is not yet marked
                    // succeeded, so addItem starts its upload.
                    Uri uri = data.getData();
                    final UploadImage uploadImage = new UploadImage(uri);
                    int[] size = ImageUploader.getImageSize(this, uri);
                    uploadImage.width = size[0];
                    uploadImage.height = size[1];
                    addItemAtFocus(new CommunityWrapItem(CommunityWrapItem.Type.image, uploadImage, null));
                }
                break;
            case REQUEST_PICK_CLOUD_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Only the first selected cloud image is used. It is already stored remotely,
                    // so it is marked succeeded with its file name as key, and addItem skips the
                    // upload.
                    List<MiniCloudImage> cloudImages = (List<MiniCloudImage>) data.getSerializableExtra("imageList");
                    if (cloudImages != null && !cloudImages.isEmpty()) {
                        MiniCloudImage cloudImage = cloudImages.get(0);
                        final UploadImage uploadImage = new UploadImage(Uri.parse(cloudImage.getUrl()));
                        uploadImage.key = cloudImage.getFileName();
                        uploadImage.uploadStatus = UploadImage.Status.succeed;
                        addItemAtFocus(new CommunityWrapItem(CommunityWrapItem.Type.image, uploadImage, null));
                    }
                } else if (resultCode == PickCloudImageActivity.RESULT_LOCAL_ALBUM) {
                    // the cloud picker asked to switch to the local photo picker
                    openPhotoPicker();
                }
                break;
            case REQUEST_TOPIC_CIRCLE:
                // The circle screen posts the topic itself, so its OK result is handed straight
                // back to this screen's caller.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeightInPx) {
        // A shown keyboard always hides the emoji panel; the bar appears only when a body editor
        // has focus, so focus in the title leaves it hidden.
        if (keyboardVisible) {
            emojiPanel.setVisibility(View.GONE);
            if (bodyViews.contains(getCurrentFocus())) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus the bar stays visible if an input method is active or the emoji panel
        // is open; losing focus, or gaining it with neither, hides the bar.
        if (hasFocus) {
            if (inputMethodManager.isActive() || emojiPanel.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.VISIBLE);
                return;
            }
        }
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel; only a press with the panel closed reaches
        // confirmExit.
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            confirmExit();
        }
    }

    /**
     * Dispatches toolbar and header clicks by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                confirmExit();
                break;
            case R.id.btn_ok:
                // The tracking event is logged once validation passes, before any network
                // response, so it counts submit attempts rather than confirmed posts.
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
                    // The keyboard is hidden from whichever emoji target has focus. Hiding it
                    // fires onKeyboardVisibilityChanged(false), which hides bottomBar, so the 200
                    // ms delay lets that happen first; the runnable then shows the panel and the
                    // bar again.
                    for (EditText et : emojiPanel.getTargets()) {
                        if (et.isFocused()) {
                            ViewUtils.hideKeyboard(et);
                            break;
                        }
                    }
                    emojiPanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiPanel.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;
            case R.id.iv_add_image:
                showImagePicker();
                break;
        }
    }

    private void initViews() {
        type = getIntent().getStringExtra("type");
        isComment = getIntent().getBooleanExtra("isComment", false);
        circleId = getIntent().getIntExtra("circleId", 0);
        topicId = getIntent().getIntExtra("topicId", 0);
        commentId = getIntent().getIntExtra("commentId", 0);

        bodyItems = new ArrayList<>();
        bodyViews = new ArrayList<>();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        loadingDialog = new LoadingDialog(this);
        titleView = (TextView) $(R.id.tv_title);
        titleEditText = (EditText) $(R.id.et_name);
        titleDivider = $(R.id.view_title_divider);
        bodyLayout = (LinearLayout) $(R.id.ll_body);
        bottomBar = (LinearLayout) $(R.id.ll_bottom_bar);
        emojiPanel = (EmojiPanel) $(R.id.emoji_panel);
        okButton = (Button) $(R.id.btn_ok);

        // Topic mode shows the title with the MAX_TITLE_LENGTH filter; comment mode hides the
        // title and its divider.
        if (!isComment) {
            titleView.setText("发布帖子");
            titleEditText.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
            titleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TITLE_LENGTH)});
        } else {
            titleView.setText("添加回答");
            titleEditText.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
            titleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COMMENT_MAX_TITLE_LENGTH)});
        }
        // The body always starts with one empty text block. bodyLayout is still empty here, so
        // createTextEditor gives this block the hint.
        addItemAtFocus(new CommunityWrapItem(CommunityWrapItem.Type.text, null, ""));
        // The helper reports keyboard changes to onKeyboardVisibilityChanged through the listener
        // set on the next line.
        KeyboardHelper keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.setListener(this);
    }

    private void showImagePicker() {
        openPhotoPicker();
    }

    private void openCloudImagePicker() {
        PickCloudImageActivity.start(DiscoverPostWrapActivity.this, REQUEST_PICK_CLOUD_IMAGE);
    }

    private void openPhotoPicker() {
        PickPhotoActivity.start(DiscoverPostWrapActivity.this, true, REQUEST_PICK_PHOTO);
    }

    /**
     * Inserts item after the focused body block and splits the focused editor at the cursor.
     * Example: the editor at index 0 holds "abcdef" with the cursor after "abc" (start = end = 3).
     * "def" becomes a new text block at index 1, the editor is cut to "abc", and the item is
     * inserted at index 1, which pushes "def" to index 2.
     */
    private void addItemAtFocus(CommunityWrapItem item) {
        View focusView = getCurrentFocus();
        int focusIndex = -1;
        if (focusView != null) {
            for (int i = 0; i < bodyViews.size(); i++) {
                if (focusView == bodyViews.get(i)) {
                    focusIndex = i;
                    break;
                }
            }
        }
        // When no body block has focus, the last block serves as the insertion point, so the item
        // is appended.
        if (focusIndex == -1 && !bodyViews.isEmpty()) {
            focusIndex = bodyViews.size() - 1;
        }

        if (focusView != null && focusView instanceof EditText) {
            EditText editText = (EditText) focusView;
            Editable text = editText.getText();
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            // With the cursor at the very start, the index steps back by one so the item goes
            // before the focused block rather than after it.
            if (selectionStart == 0) {
                --focusIndex;
            } else if (selectionEnd < text.length()) {
                CharSequence rest = text.subSequence(selectionEnd, text.length());
                addItem(new CommunityWrapItem(CommunityWrapItem.Type.text, null, rest.toString()), focusIndex + 1);
            }
            // Unless the cursor is at the very start, everything from the selection start onward
            // leaves this editor; any selected text between start and end is discarded, not moved.
            if (selectionStart > 0) {
                text.replace(selectionStart, text.length(), "");
            }
        }
        addItem(item, focusIndex + 1);
        // Keeps the body always ending in a text block, so the user can type after an image; focus
        // then moves to the last block, not to the one just inserted.
        if (bodyItems.get(bodyItems.size() - 1).type != CommunityWrapItem.Type.text) {
            addItem(new CommunityWrapItem(CommunityWrapItem.Type.text, null, ""), bodyItems.size());
        }
        bodyViews.get(bodyViews.size() - 1).requestFocus();
    }

    /**
     * Creates the view for the item's type and inserts the model and the view at the same index in
     * all three structures; index must be between 0 and the current size. The upload starts only
     * after insertion, so showUploading's indexOf can find the item. Restored drafts also pass
     * through here, so images saved as ongoing or failed are uploaded again.
     */
    private void addItem(CommunityWrapItem item, int index) {
        View view = null;
        switch (item.type) {
            case text:
                view = createTextEditor(item);
                break;
            case image:
                view = createImageView(item);
                break;
        }
        bodyLayout.addView(view, index);
        bodyViews.add(index, view);
        bodyItems.add(index, item);
        if (item.type == CommunityWrapItem.Type.image && item.uploadImage.uploadStatus != UploadImage.Status.succeed) {
            uploadImage(item);
        }
    }

    /**
     * indexOf relies on CommunityWrapItem equality; removing by that single index from both lists
     * keeps them aligned. An item that is not present is ignored. An upload still running for a
     * removed item keeps changing the item, but its view lookups then find nothing.
     */
    private void removeItem(CommunityWrapItem item) {
        int i = bodyItems.indexOf(item);
        if (i != -1) {
            bodyItems.remove(i);
            View view = bodyViews.remove(i);
            bodyLayout.removeView(view);
        }
    }

    /**
     * Works in two steps. It first asks the server for one file name and upload token, then sends
     * the image's uri through ImageUploader with them. Progress and completion come back to the
     * item's view. A null or empty list from the server is handled exactly like a request failure.
     */
    private void uploadImage(final CommunityWrapItem item) {
        showUploading(item);
        Map<String, Object> params = new HashMap<>();
        // "count" 1 requests a single name/token pair, and only element 0 is read.
        params.put("count", 1);
        ApiClient.get(AppConfig.API_BASE_URL + "/image/getImageFileNameAndToken", params, new ListCallback<Map<String, String>>(Map.class) {
            @Override
            public void onFailure() {
                showUploadFailed(item);
            }

            @Override
            public void onSuccess(List<Map<String, String>> tokens) {
                if (tokens != null && tokens.size() != 0) {
                    final String key = tokens.get(0).get("fileName");
                    String token = tokens.get(0).get("token");
                    ImageUploader.upload(DiscoverPostWrapActivity.this, item.uploadImage.uri, false, key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (!info.isOK()) {
                                showUploadFailed(item);
                            } else {
                                // The key passed on is the one the completion handler reports,
                                // which buildContent later writes into the post.
                                onUploadSucceeded(item, key);
                            }
                        }
                    }, new UploadOptions(null, null, false, new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            showUploadProgress(item, percent);
                        }
                    }, null));
                } else {
                    onFailure();
                }
            }
        });
    }

    private void showUploading(CommunityWrapItem item) {
        // The status is set before the lookup, so it changes even when the item has left the body.
        item.uploadImage.uploadStatus = UploadImage.Status.ongoing;
        int i = bodyItems.indexOf(item);
        if (i != -1) {
            View view = bodyViews.get(i);
            view.findViewById(R.id.view_shadow).setVisibility(View.VISIBLE);
            TextView progressText = (TextView) view.findViewById(R.id.tv_progress);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("正在上传...");
        }
    }

    private void showUploadProgress(CommunityWrapItem item, double percent) {
        int i = bodyItems.indexOf(item);
        if (i != -1) {
            View view = bodyViews.get(i);
            view.findViewById(R.id.view_shadow).setVisibility(View.VISIBLE);
            TextView progressText = (TextView) view.findViewById(R.id.tv_progress);
            progressText.setVisibility(View.VISIBLE);
            // percent is multiplied by 100 and truncated, so 0.375 shows as 37.
            progressText.setText("正在上传..." + (int) (percent * 100));
        }
    }

    private void onUploadSucceeded(CommunityWrapItem item, String key) {
        // validateInput checks this succeed status, and buildContent needs the key; both must be
        // set for the image to appear in the post.
        item.uploadImage.uploadStatus = UploadImage.Status.succeed;
        item.uploadImage.key = key;
        int i = bodyItems.indexOf(item);
        if (i != -1) {
            View view = bodyViews.get(i);
            view.findViewById(R.id.view_shadow).setVisibility(View.GONE);
            TextView progressText = (TextView) view.findViewById(R.id.tv_progress);
            progressText.setVisibility(View.GONE);
        }
    }

    private void showUploadFailed(CommunityWrapItem item) {
        // The failure status makes the image's click dialog offer a retry option.
        item.uploadImage.uploadStatus = UploadImage.Status.failure;
        int i = bodyItems.indexOf(item);
        if (i != -1) {
            View view = bodyViews.get(i);
            view.findViewById(R.id.view_shadow).setVisibility(View.VISIBLE);
            TextView progressText = (TextView) view.findViewById(R.id.tv_progress);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("上传失败，点击重试");
        }
    }

    /**
     * Builds a borderless multi-line editor bound to its item: every edit is copied into
     * item.content, which validateInput, buildContent and saveDraft read instead of the view. Only
     * the first child of an empty bodyLayout gets the hint.
     */
    private EditText createTextEditor(final CommunityWrapItem item) {
        EditText et = new AppCompatEditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        et.setText(item.content);
        et.setTextSize(14);
        et.setTextColor(Color.parseColor("#666666"));
        et.setBackground(null);
        et.setLineSpacing(DensityUtil.dpToPxFloat(4), 1);
        // ContentKeyListener gives Enter and Delete their block-aware behaviour.
        et.setKeyListener(new ContentKeyListener());
        et.setGravity(Gravity.LEFT | Gravity.TOP);
        if (bodyLayout.getChildCount() == 0) {
            et.setHint(isComment ? "这里可以写下你所知道的一切..." : "莫愁网上无知己，写篇攻略来识君...");
            et.setHintTextColor(Color.parseColor("#999999"));
        }
        et.setOnFocusChangeListener(this);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the model in step with the view after every change, including the
                // text.replace calls made by addItemAtFocus.
                item.content = s.toString();
            }
        });
        lp.topMargin = DensityUtil.dpToPx(20);
        et.setLayoutParams(lp);

        // Registers the editor with the emoji panel; onClick later searches getTargets() for the
        // focused one.
        emojiPanel.setTarget(et);
        return et;
    }

    /**
     * Inflates an image block and sizes it to fit the body width. Example: body 1000 px wide and
     * image 2000x1500, so width becomes 1000 and height 1000*1500/2000 = 750; multiplying before
     * dividing avoids integer truncation. Smaller images keep their natural size. If the layout is
     * unmeasured or either dimension is zero, the inflated params are kept.
     */
    private View createImageView(final CommunityWrapItem item) {
        View view = getLayoutInflater().inflate(R.layout.activity_community_post_topic_image, bodyLayout, false);
        NetworkDraweeView iv = (NetworkDraweeView) view.findViewById(R.id.iv_content);
        iv.loadImage(item.uploadImage.uri);
        if (bodyLayout.getWidth() > 0 && item.uploadImage.width > 0 && item.uploadImage.height > 0) {
            if (item.uploadImage.width > bodyLayout.getWidth()) {
                view.getLayoutParams().width = bodyLayout.getWidth();
                view.getLayoutParams().height = bodyLayout.getWidth() * item.uploadImage.height / item.uploadImage.width;
            } else {
                view.getLayoutParams().width = item.uploadImage.width;
                view.getLayoutParams().height = item.uploadImage.height;
            }
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image offers delete, plus re-upload only after a failed upload;
                // "which" 0 and 1 match those positions.
                String[] options = null;
                if (item.uploadImage.uploadStatus == UploadImage.Status.failure) {
                    options = new String[]{"删除", "重新上传"};
                } else {
                    options = new String[]{"删除"};
                }
                new AlertDialog.Builder(DiscoverPostWrapActivity.this).setCancelable(true).setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                removeItem(item);
                                break;
                            case 1:
                                uploadImage(item);
                                break;
                        }
                    }
                }).show();
            }
        });
        return view;
    }

    private void confirmSaveDraft() {
        // "Don't save" simply finishes; any earlier draft file is already gone, since loadDraft
        // deletes it. "Save" finishes only when the write succeeds; otherwise the screen stays
        // open after a toast.
        new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("是否保存草稿")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (saveDraft()) {
                            ToastUtil.show(DiscoverPostWrapActivity.this, "保存草稿成功");
                            finish();
                        } else {
                            ToastUtil.show(DiscoverPostWrapActivity.this, "保存草稿失败");
                        }
                    }
                }).show();
    }

    /**
     * Serializes the title and bodyItems with fastjson, including each image's status and key,
     * into the cache file named by draftFileName. It overwrites any previous draft and returns
     * false on an I/O error. getBytes uses the default charset, matching the new String(buffer) in
     * loadDraft.
     */
    private boolean saveDraft() {
        boolean result = false;
        String json = JSON.toJSONString(new CommunityWrapDraft(titleEditText.getText().toString(), bodyItems));
        File file = new File(getCacheDir().getAbsolutePath(), draftFileName());
        try {
            file = FileUtil.createFile(file);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the whole file, rebuilds all three structures by calling addItem at consecutive
     * indices, and then deletes the file, so a draft is restored only once. If no file exists, the
     * initial empty text block stays.
     */
    private void loadDraft() {
        File file = new File(getCacheDir().getAbsolutePath(), draftFileName());
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer;
                try {
                    buffer = new byte[fis.available()];
                    fis.read(buffer);
                } finally {
                    fis.close();
                }
                String json = new String(buffer);
                CommunityWrapDraft draft = JSON.parseObject(json, CommunityWrapDraft.class);
                titleEditText.setText(draft.title);
                bodyItems.clear();
                bodyViews.clear();
                bodyLayout.removeAllViews();
                for (int i = 0; i < draft.bodyItemList.size(); i++) {
                    CommunityWrapItem item = draft.bodyItemList.get(i);
                    addItem(item, i);
                }
                file.delete();
            } catch (FileNotFoundException e) {

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives one draft slot per user id, mode and type, in the form
     * community_draft_wrap_<id>_<true|false>_<type>; topicId is not part of the name, so comments
     * of the same type share one slot.
     */
    private String draftFileName() {
        return String.format("community_draft_wrap_%d_%b_%s", DalneLixApplicationLike.user.getId(), isComment, type);
    }

    /**
     * Checks, in order, the title minimum and maximum, the body total against its minimum and
     * maximum, and then the uploads; the first failure shows a toast and returns false. Example in
     * topic mode: text blocks of 25 and 20 characters total 45, which passes the minimum of 40.
     * The newlines that buildContent adds are not counted.
     */
    private boolean validateInput() {
        int minTitleLength = isComment ? COMMENT_MIN_TITLE_LENGTH : MIN_TITLE_LENGTH;
        int maxTitleLength = isComment ? COMMENT_MAX_TITLE_LENGTH : MAX_TITLE_LENGTH;
        if (titleEditText.getText().length() < minTitleLength) {
            ToastUtil.show(this, String.format("标题不能少于%d字", minTitleLength));
            return false;
        }
        if (titleEditText.getText().length() > maxTitleLength) {
            ToastUtil.show(this, String.format("标题不能超过%d字", maxTitleLength));
            return false;
        }
        int minBodyLength = isComment ? COMMENT_MIN_BODY_LENGTH : MIN_BODY_LENGTH;
        int maxBodyLength = isComment ? COMMENT_MAX_BODY_LENGTH : MAX_BODY_LENGTH;
        int bodyLength = 0;
        for (CommunityWrapItem item : bodyItems) {
            if (item.type == CommunityWrapItem.Type.text) {
                bodyLength += item.content.length();
            }
        }
        if (bodyLength < minBodyLength) {
            ToastUtil.show(this, String.format("正文内容不能少于%d字", minBodyLength));
            return false;
        }
        if (bodyLength > maxBodyLength) {
            ToastUtil.show(this, String.format("正文内容不能超过%d字", maxBodyLength));
            return false;
        }

        for (CommunityWrapItem item : bodyItems) {
            if (item.type == CommunityWrapItem.Type.image && item.uploadImage.uploadStatus != UploadImage.Status.succeed) {
                ToastUtil.show(this, "还有图片未上传成功，请上传完成再发布");
                return false;
            }
        }
        return true;
    }

    /**
     * A topic with a circle is posted directly. Without one, the built topic goes to the circle
     * screen, whose OK result onActivityResult forwards. Comments are always posted directly.
     */
    private void submit() {
        if (!isComment) {
            if (circleId > 0) {
                postTopic(buildTopic());
            } else {
                DiscoverPostTopicCircleActivity.start(this, buildTopic(), REQUEST_TOPIC_CIRCLE);
            }
        } else {
            postComment(buildComment());
        }
    }

    private void postTopic(MiniDiscoverTopic topic) {
        // The loading dialog stays up until the response. On failure it is dismissed and the
        // screen keeps its content, so the user can press OK again.
        loadingDialog.show();
        ApiClient.post(AppConfig.API_BASE_URL + "/topic", topic, null, new ApiCallback(MiniDiscoverTopic.class) {
            @Override
            public void onSuccess(Object result) {
                onTopicPosted((MiniDiscoverTopic) result);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            public void onTopicPosted(MiniDiscoverTopic topic) {
                loadingDialog.dismiss();
                ToastUtil.show(DiscoverPostWrapActivity.this, "发表成功");
                Intent intent = new Intent();
                intent.putExtra("topic", topic);
                DiscoverPostWrapActivity.this.setResult(RESULT_OK, intent);
                DiscoverPostWrapActivity.this.finish();
            }
        });
    }

    private MiniDiscoverTopic buildTopic() {
        MiniDiscoverTopic topic = new MiniDiscoverTopic();
        // cid is the current user's id; circleId is set only when positive.
        topic.setCid(DalneLixApplicationLike.user.getId());
        if (circleId > 0) {
            topic.setCircleId(circleId);
        }
        topic.setTitle(titleEditText.getText().toString());
        topic.setContent(buildContent());
        topic.setType(type);
        return topic;
    }

    private void postComment(MiniDiscoverComment comment) {
        loadingDialog.show();
        ApiClient.post(AppConfig.API_BASE_URL + "/comment", comment, null, new ApiCallback(MiniDiscoverComment.class) {
            @Override
            public void onSuccess(Object result) {
                onCommentPosted((MiniDiscoverComment) result);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            public void onCommentPosted(MiniDiscoverComment comment) {
                loadingDialog.dismiss();
                ToastUtil.show(DiscoverPostWrapActivity.this, "发表成功");
                Intent intent = new Intent();
                intent.putExtra("comment", comment);
                DiscoverPostWrapActivity.this.setResult(RESULT_OK, intent);
                DiscoverPostWrapActivity.this.finish();
            }
        });
    }

    private MiniDiscoverComment buildComment() {
        MiniDiscoverComment comment = new MiniDiscoverComment();
        // topicId and commentId come straight from the extras and are 0 when absent.
        comment.setCid(DalneLixApplicationLike.user.getId());
        comment.setTopicId(topicId);
        comment.setCommentId(commentId);
        comment.setContent(buildContent());
        return comment;
    }

    /**
     * Joins the blocks in order into one string with one line per block. Empty text blocks and
     * images without a key are skipped. Example: "hi", an 800x600 image with key k1, and an empty
     * block give "hi\n<img "width=800&height=600">k1</img>\n".
     */
    private String buildContent() {
        StringBuilder sb = new StringBuilder();
        for (CommunityWrapItem item : bodyItems) {
            switch (item.type) {
                case text:
                    if (!TextUtils.isEmpty(item.content))
                        sb.append(item.content).append("\n");
                    break;
                case image:
                    if (!TextUtils.isEmpty(item.uploadImage.key))
                        sb.append("<img \"width=").append(item.uploadImage.width).append("&height=").append(item.uploadImage.height).append("\">")
                                .append(item.uploadImage.key)
                                .append("</img>").append("\n");
                    break;
            }
        }
        return sb.toString();
    }

    private void confirmExit() {
        // The screen counts as dirty if the title or any body editor holds text, or if any image
        // block exists; the loop stops at the first dirty block. A clean screen finishes without
        // asking.
        boolean dirty = titleEditText.getText().length() > 0;
        for (View view : bodyViews) {
            if (view instanceof EditText) {
                dirty |= ((EditText) view).getText().length() > 0;
            } else {
                dirty = true;
            }
            if (dirty) break;
        }
        if (dirty) {
            confirmSaveDraft();
        } else {
            finish();
        }
    }

    /**
     * Key listener for body editors that declares multi-line text input and handles Enter and
     * Delete across block boundaries.
     */
    private class ContentKeyListener extends BaseKeyListener {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        @Override
        public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
            EditText editText = (EditText) view;
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    // Enter replaces the current selection with a newline inside the same block;
                    // it never creates a new block.
                    content.replace(editText.getSelectionStart(), editText.getSelectionEnd(), "\n");
                    return true;
                case KeyEvent.KEYCODE_DEL:
                    // deleting at the start of a text block merges it into the previous block or removes the image before it
                    if (editText.getSelectionStart() == 0) {
                        // Example: blocks "ab" and "cd" with the cursor at the start of "cd". The
                        // previous block becomes "abcd" with the cursor at 4 - 2 = 2, the join
                        // point. It takes focus before the current block is removed, so the
                        // removed view does not keep focus.
                        int index = bodyViews.indexOf(editText);
                        if (index > 0) {
                            CommunityWrapItem item = bodyItems.get(index - 1);
                            switch (item.type) {
                                case text:
                                    EditText preEditText = (EditText) bodyViews.get(index - 1);
                                    preEditText.append(editText.getText().toString());
                                    preEditText.setSelection(preEditText.getText().length() - editText.getText().length());
                                    preEditText.requestFocus();
                                    removeItem(bodyItems.get(index));
                                    break;
                                case image:
                                    // When the previous block is an image, only the image is
                                    // removed and the cursor stays at the start of the current
                                    // block.
                                    removeItem(item);
                                    break;
                            }
                            return true;
                        }

                    }
            }
            // Every other key, and Delete at the first block or away from position 0, gets the
            // default handling.
            return super.onKeyDown(view, content, keyCode, event);
        }
    }

}
