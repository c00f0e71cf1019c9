/*
 * Runs an editor screen for writing either a community topic or a comment, whose body is an
 * ordered mix of text editors and images. The body is held as three parallel sequences kept at the
 * same indices: the model list items, the view list itemViews and the children of bodyContainer.
 * Every insert and remove goes through insertItem and removeItem so that the three stay aligned.
 * Images start uploading as soon as they are inserted. Submitting validates lengths and upload
 * state, flattens the items into one content string and posts it. Leaving with content offers a
 * draft that is saved to the cache directory and restored, then deleted, on the next open in the
 * same mode.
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
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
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
import com.selnoto.android.model.CommunityWrapDraft;
import com.selnoto.android.model.CommunityWrapItem;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.PickCloudImageActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.KeyboardVisibilityObserver;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniCloudImage;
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
 * Implements the focus and keyboard listeners so that the bottom bar and emoji panel can follow
 * which body editor is focused and whether the soft keyboard is open.
 */
public class DiscoverPostWrapActivity extends BaseActivity implements View.OnFocusChangeListener,KeyboardVisibilityObserver.KeyboardVisibilityListener {

    private TextView titleView;
    /**
     * Only shown and validated in topic mode. In comment mode it is hidden and length-filtered to
     * 0, so its text stays empty.
     */
    private EditText titleEdit;
    private View titleDivider;
    /**
     * Holds one child view per entry of items, in the same order.
     */
    private LinearLayout bodyContainer;
    /**
     * Shown only while a body editor is focused and the keyboard or the emoji panel is open.
     */
    private LinearLayout bottomBar;
    private EmojiPanel emojiPanel;
    private Button okButton;

    /**
     * Passed through unchanged to the posted topic and to the draft file name, so drafts for
     * different types do not overwrite each other.
     */
    private String type;
    /**
     * Chooses between topic mode (title plus circle) and comment mode (topicId plus commentId) for
     * the labels, limits, draft name and submit path.
     */
    private boolean isComment;
    /**
     * Defaults to 0 when the extra is missing. A value of 0 or less makes submit hand the topic to
     * the circle picker instead of posting it directly.
     */
    private int circleId;
    private int topicId;
    private int commentId;

    /**
     * The body model, in display order. Its text entries hold content that the editors'
     * TextWatchers keep current, so drafts and validation read from here and not from the views.
     */
    private List<CommunityWrapItem> items;
    /**
     * Parallel to items: itemViews.get(i) is the view for items.get(i) and is also child i of
     * bodyContainer.
     */
    private List<View> itemViews;
    private InputMethodManager inputMethodManager;
    private LoadingDialog loadingDialog;

    private static final int REQUEST_PICK_PHOTO = 0;
    private static final int REQUEST_PICK_CLOUD_IMAGE = 1;
    /**
     * Used for the circle picker launched from submit. Its RESULT_OK data is passed back to this
     * activity's caller unchanged.
     */
    private static final int REQUEST_CREATE_TOPIC = 2;


    /**
     * The limits are compared with Editable and String length, so they count UTF-16 chars.
     */
    private static final int MIN_TITLE_LENGTH = 4;
    private static final int MAX_TITLE_LENGTH = 28;
    /**
     * Counts only text items. Images add nothing toward the body minimum.
     */
    private static final int MIN_BODY_LENGTH = 40;
    private static final int MAX_BODY_LENGTH = 3000;
    /**
     * A minimum and maximum of 0 for comments, together with the 0-length filter set in initViews,
     * make the title check always pass when an empty hidden title is used.
     */
    private static final int COMMENT_MIN_TITLE_LENGTH = 0;
    private static final int COMMENT_MAX_TITLE_LENGTH = 0;
    private static final int COMMENT_MIN_BODY_LENGTH = 1;
    private static final int COMMENT_MAX_BODY_LENGTH = 3000;


    /**
     * Opens the editor in topic mode and waits for a result. A circleId of 0 or less defers the
     * circle choice until submit.
     */
    public static void startPost(Activity context, String type, int circleId, int requestCode) {
        Intent intent = new Intent(context, DiscoverPostWrapActivity.class);
        intent.putExtra("isComment", false);
        intent.putExtra("type", type);
        intent.putExtra("circleId", circleId);
        context.startActivityForResult(intent, requestCode);
    }

    public static void startCommentForResult(Activity context, String type, int topicId, int commentId, int requestCode) {
        context.startActivityForResult(createCommentIntent(context, type, topicId, commentId), requestCode);
    }

    /**
     * Builds the comment-mode intent without starting it, so callers can launch it themselves. The
     * topicId and commentId are copied into the comment that is posted.
     */
    public static Intent createCommentIntent(Activity context, String type, int topicId, int commentId) {
        Intent intent = new Intent(context, DiscoverPostWrapActivity.class);
        intent.putExtra("isComment", true);
        intent.putExtra("type", type);
        intent.putExtra("topicId", topicId);
        intent.putExtra("commentId", commentId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before loadDraft, because loadDraft clears and refills the lists and
        // container that initViews creates.
        setContentView(R.layout.activity_discover_post_wrap);
        initViews();
        loadDraft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A local photo is measured first so that createImageView can size it and buildContent
            // can write its width and height. It then goes through addItem, which starts its
            // upload.
            case REQUEST_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    UploadImage uploadImage = new UploadImage(uri);
                    int[] size = ImageUtil.getImageSize(this, uri);
                    uploadImage.width = size[0];
                    uploadImage.height = size[1];
                    addItem(new CommunityWrapItem(CommunityWrapItem.Type.image, uploadImage, null));

                }
                break;
            case REQUEST_PICK_CLOUD_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Only the first selected cloud image is used. It already lives on the server,
                    // so its file name becomes the key and it is marked succeed, which makes
                    // insertItem skip the upload.
                    ArrayList<MiniCloudImage> miniCloudImageList = (ArrayList<MiniCloudImage>) data.getSerializableExtra("imageList");
                    if (miniCloudImageList != null && !miniCloudImageList.isEmpty()) {
                        MiniCloudImage cloudImage = miniCloudImageList.get(0);
                        UploadImage uploadImage = new UploadImage(Uri.parse(cloudImage.getUrl()));
                        uploadImage.key = cloudImage.getFileName();
                        uploadImage.uploadStatus = UploadImage.Status.succeed;
                        addItem(new CommunityWrapItem(CommunityWrapItem.Type.image, uploadImage, null));
                    }
                } else if (resultCode == -5) {
                    pickLocalPhoto();
                }
                break;
            case REQUEST_CREATE_TOPIC:
                // The circle picker handled the post itself. Its result is forwarded as this
                // activity's result and the editor closes. Any other result code leaves the editor
                // open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    this.finish();
                }
                break;
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean opened, int newKeyboardHeight) {
        if (opened) {
            emojiPanel.setVisibility(View.GONE);
            if (itemViews.contains(getCurrentFocus())) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only body editors register this listener. Gaining focus shows the bar if input is active
        // or the emoji panel is open; losing focus hides it.
        if (hasFocus && (inputMethodManager.isActive() || emojiPanel.getVisibility() == View.VISIBLE)) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji panel. Otherwise the exit path may ask
        // about saving a draft.
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            confirmExit();
        }
    }

    /**
     * Declared public without an override, so it is presumably bound to the layout's click
     * attributes. The ids handled here are close, submit, emoji and image.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                confirmExit();
                break;
            case R.id.btn_ok:
                // submit runs only after every title, body and upload check passes. validateInput
                // shows a toast for the first failing check.
                if (validateInput()) {
                    submit();
                }
                break;
            case R.id.iv_add_emoji:
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    emojiPanel.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                } else {
                    // The focused body editor is found among the panel's registered targets, and
                    // the keyboard is hidden for that editor.
                    for (EditText editText : emojiPanel.getTargets()) {
                        if (editText.isFocused()) {
                            ViewUtils.hideKeyboard(editText);
                            break;
                        }
                    }
                    // The 200 ms delay lets the keyboard-closed callback, which hides the bar, run
                    // first. The panel and bar are then shown after it.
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
                // Goes straight to the local photo picker.
                pickImage();
                break;
        }
    }


    private void initViews() {
        // Missing extras fall back to null, false and 0. Comment-only and topic-only ids therefore
        // read as 0 in the other mode.
        type = getIntent().getStringExtra("type");
        isComment = getIntent().getBooleanExtra("isComment", false);
        circleId = getIntent().getIntExtra("circleId", 0);
        topicId = getIntent().getIntExtra("topicId", 0);
        commentId = getIntent().getIntExtra("commentId", 0);

        items = new ArrayList<>();
        itemViews = new ArrayList<>();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingDialog = new LoadingDialog(this);

        titleView = (TextView) DiscoverPostWrapActivity.this.findView(R.id.tv_title);
        titleEdit = (EditText) DiscoverPostWrapActivity.this.findView(R.id.et_name);
        titleDivider = DiscoverPostWrapActivity.this.findView(R.id.view_title_divider);
        bodyContainer = (LinearLayout) DiscoverPostWrapActivity.this.findView(R.id.ll_body);
        bottomBar = (LinearLayout) DiscoverPostWrapActivity.this.findView(R.id.ll_bottom_bar);
        emojiPanel = (EmojiPanel) DiscoverPostWrapActivity.this.findView(R.id.emoji_panel);
        okButton = (Button) DiscoverPostWrapActivity.this.findView(R.id.btn_ok);

        // Topic mode shows the title editor capped at MAX_TITLE_LENGTH. Comment mode hides it and
        // caps it at 0 chars.
        if (!isComment) {
            titleView.setText("发布帖子");
            titleEdit.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
            titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TITLE_LENGTH)});
        } else {
            titleView.setText("添加回答");
            titleEdit.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
            titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COMMENT_MAX_TITLE_LENGTH)});
        }

        // Seeds the body with one empty text editor, so there is always something to type into.
        // loadDraft may replace it later.
        addItem(new CommunityWrapItem(CommunityWrapItem.Type.text, null, ""));

        // Registers this activity for the keyboard callbacks that drive onKeyboardVisibilityChanged.
        KeyboardVisibilityObserver keyboardVisibilityObserver = new KeyboardVisibilityObserver(this);
        keyboardVisibilityObserver.setListener(this);
    }

    private void pickImage() {
        pickLocalPhoto();
    }

    private void pickCloudImage() {
        PickCloudImageActivity.launchSingle(this, REQUEST_PICK_CLOUD_IMAGE);
    }

    private void pickLocalPhoto() {
        PickPhotoActivity.startSinglePick(DiscoverPostWrapActivity.this, true, REQUEST_PICK_PHOTO);
    }

    /**
     * Inserts after the focused body item, or after the last item when no body item has focus. For
     * example, with one text "abcdef" focused and the cursor at 3: the tail "def" is inserted at
     * 1, the editor keeps "abc", index becomes 1, the new image goes there, and the result is abc,
     * image, def.
     */
    private void addItem(CommunityWrapItem item) {
        int index = -1;
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                if (currentFocus == itemViews.get(i)) {
                    index = i;
                    break;
                }
            }
        }
        // index stays -1 only when the body has no views. After the increment the item then goes
        // to position 0.
        if (index == -1 && !itemViews.isEmpty()) {
            index = itemViews.size() - 1;
        }
        // Split the focused text at the cursor so the new item goes in between
        if (currentFocus != null && currentFocus instanceof EditText) {
            EditText editText = (EditText) currentFocus;
            Editable editable = editText.getText();
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            // With the cursor at the very start, index is lowered so that after the increment the
            // new item lands before the focused item.
            if (selectionStart == 0) {
                index--;
            } else if (selectionEnd < editable.length()) {
                CharSequence content = editable.subSequence(selectionEnd, editable.length());
                insertItem(new CommunityWrapItem(CommunityWrapItem.Type.text, null, content.toString()), index + 1);
            }
            // Unless the cursor is at the very start, everything from the selection start onward
            // is cut from the focused editor. Any tail was already copied into its own item above.
            if (selectionStart > 0) {
                editable.replace(selectionStart, editable.length(), "");
            }
        }

        index++;

        // Goes through insertItem, so an image that has not finished uploading starts uploading
        // right away.
        insertItem(item, index);

        // Always keep a text item at the end
        CommunityWrapItem lastItem = items.get(items.size() - 1);
        if (lastItem.type != CommunityWrapItem.Type.text) {
            insertItem(new CommunityWrapItem(CommunityWrapItem.Type.text, null, ""), items.size());
        }

        // Focus moves to the trailing text editor so that typing continues below the inserted
        // item.
        itemViews.get(itemViews.size() - 1).requestFocus();
    }

    /**
     * The one place that adds to the body. The container, itemViews and items all get the same
     * index so that they stay parallel. An image whose status is not succeed, including images
     * restored from a draft, is uploaded at once.
     */
    private void insertItem(final CommunityWrapItem item, int index) {
        View view = null;
        switch (item.type) {
            case text:
                // Building the editor also registers it with the emoji panel.
                view = createTextEditor(item);
                break;
            case image:
                view = createImageView(item);
                break;
        }
        bodyContainer.addView(view, index);
        itemViews.add(index, view);
        items.add(index, item);
        if (item.type == CommunityWrapItem.Type.image && item.uploadImage.uploadStatus != UploadImage.Status.succeed) {
            uploadImage(item);
        }
    }

    /**
     * Finds the item's position in items and removes the same position from itemViews and the
     * container. An item that is not found is ignored.
     */
    private void removeItem(CommunityWrapItem item) {
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            View view = itemViews.remove(index);
            bodyContainer.removeView(view);
        }
    }


    /**
     * Works in two steps. First it requests one file name and token pair from the server. Then it
     * uploads the local uri under that key. Each callback finds the item's view again by index, so
     * an item removed mid-upload only has its status changed.
     */
    private void uploadImage(final CommunityWrapItem item) {
        showUploading(item);
        Map<String, String> params = new HashMap<>();
        params.put("count", "1");
        HttpClient.getInstance().get(ApiUrls.imageFileNameAndTokenAltUrl, params, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {
            @Override
            public void onFailure(Call request, Exception e) {
                onUploadFailed(item);
            }

            @Override
            public void onSuccess(List<CommonImageTokenModel> dataList) {
                // An empty or missing token list counts as a failure, the same as a network error.
                if (dataList != null && dataList.size() != 0) {
                    final String key = dataList.get(0).fileName;
                    final String token = dataList.get(0).token;
                    ImageUtil.uploadImageAsync(DiscoverPostWrapActivity.this, item.uploadImage.uri, false, key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // On success the key passed back to the handler is stored in the item.
                            // buildContent needs that key, and validateInput needs the status.
                            if (!info.isOK()) {
                                onUploadFailed(item);
                            } else {
                                onUploadSucceeded(item, key);
                            }
                        }
                    }, new UploadOptions(null, null, false, new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            // percent runs from 0 to 1 and is shown as a whole number, so 0.425 is
                            // shown as 42.
                            showUploadProgress(item, percent);
                        }
                    }, null));
                } else {
                    onUploadFailed(item);
                }
            }
        });
    }

    /**
     * Sets the status to ongoing before any network call. A second click or a submit during the
     * upload then sees the image as not yet succeed.
     */
    private void showUploading(final CommunityWrapItem item) {
        item.uploadImage.uploadStatus = UploadImage.Status.ongoing;
        int index = items.indexOf(item);
        if (index != -1) {
            View view = itemViews.get(index);
            View shadowView = view.findViewById(R.id.view_shadow);
            shadowView.setVisibility(View.VISIBLE);
            TextView progressView = (TextView) view.findViewById(R.id.tv_progress);
            progressView.setVisibility(View.VISIBLE);
            progressView.setText("正在上传...");
        }
    }

    private void showUploadProgress(final CommunityWrapItem item, double percent) {
        int index = items.indexOf(item);
        if (index != -1) {
            View view = itemViews.get(index);
            View shadowView = view.findViewById(R.id.view_shadow);
            shadowView.setVisibility(View.VISIBLE);
            TextView progressView = (TextView) view.findViewById(R.id.tv_progress);
            progressView.setVisibility(View.VISIBLE);
            progressView.setText("正在上传..." + (int) (percent * 100));
        }
    }

    /**
     * Clears the overlay and records the server key. Only now does the image pass validateInput
     * and appear in buildContent.
     */
    private void onUploadSucceeded(final CommunityWrapItem item, String key) {
        item.uploadImage.uploadStatus = UploadImage.Status.succeed;
        item.uploadImage.key = key;
        int index = items.indexOf(item);
        if (index != -1) {
            View view = itemViews.get(index);
            View shadowView = view.findViewById(R.id.view_shadow);
            shadowView.setVisibility(View.GONE);
            TextView progressView = (TextView) view.findViewById(R.id.tv_progress);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * The failure status is what makes the image's tap dialog offer a re-upload option.
     */
    private void onUploadFailed(final CommunityWrapItem item) {
        item.uploadImage.uploadStatus = UploadImage.Status.failure;
        int index = items.indexOf(item);
        if (index != -1) {
            View view = itemViews.get(index);
            View shadowView = view.findViewById(R.id.view_shadow);
            shadowView.setVisibility(View.VISIBLE);
            TextView progressView = (TextView) view.findViewById(R.id.tv_progress);
            progressView.setVisibility(View.VISIBLE);
            progressView.setText("上传失败，点击重试");
        }
    }

    /**
     * Builds a borderless multi-line editor whose key handling comes from BodyKeyListener, which
     * handles joining editors and Enter.
     */
    private EditText createTextEditor(final CommunityWrapItem item) {
        EditText editText = new AppCompatEditText(DiscoverPostWrapActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setText(item.content);
        editText.setTextSize(14);
        editText.setTextColor(Color.parseColor("#666666"));
        editText.setBackground(null);
        editText.setLineSpacing(DensityUtil.spToPxGlobal(4), 1);
        editText.setKeyListener(new BodyKeyListener());
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        // Only the first child of the body gets the hint text, which differs between topic and
        // comment mode.
        if (bodyContainer.getChildCount() == 0) {
            editText.setHint(!isComment ? "莫愁网上无知己，写篇攻略来识君..." : "这里可以写下你所知道的一切...");
            editText.setHintTextColor(Color.parseColor("#999999"));
        }
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies every edit back into the model. items is the source of truth for drafts,
                // validation and content building.
                item.content = s.toString();
            }
        });
        params.topMargin = DensityUtil.dpToPxGlobal(20);
        editText.setLayoutParams(params);
        // Adds this editor to the panel's targets, which the emoji button searches to find the
        // focused editor.
        emojiPanel.setTarget(editText);
        return editText;
    }

    /**
     * Inflates the image row and, when possible, sizes it from the stored image size.
     */
    private View createImageView(final CommunityWrapItem item) {
        View view = getLayoutInflater().inflate(R.layout.activity_community_post_topic_image, bodyContainer, false);
        NetworkDraweeView imageView = (NetworkDraweeView) view.findViewById(R.id.iv_content);
        imageView.setUri(item.uploadImage.uri);
        // Sizing needs a laid-out container and a known image size. Cloud images never set a width
        // or height, and a container that has not been measured reports a width of 0, so both keep
        // the layout's own size.
        if (bodyContainer.getWidth() > 0 && item.uploadImage.width > 0 && item.uploadImage.height > 0) {
            // Wide images are scaled down to the container width with the same aspect ratio. With
            // a 1000 px container and a 2000x1500 image the row becomes 1000x750. Smaller images
            // keep their pixel size.
            if (item.uploadImage.width > bodyContainer.getWidth()) {
                view.getLayoutParams().width = bodyContainer.getWidth();
                view.getLayoutParams().height = bodyContainer.getWidth() * item.uploadImage.height / item.uploadImage.width;
            } else {
                view.getLayoutParams().width = item.uploadImage.width;
                view.getLayoutParams().height = item.uploadImage.height;
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] options;
                // Retry is offered only after a failure. Option 0 always deletes the image, and
                // option 1 re-runs the two-step upload.
                if (item.uploadImage.uploadStatus == UploadImage.Status.failure) {
                    options = new String[]{"删除", "重新上传"};
                } else {
                    options = new String[]{"删除"};
                }
                new AlertDialog.Builder(DiscoverPostWrapActivity.this)
                        .setCancelable(true)
                        .setItems(options, new DialogInterface.OnClickListener() {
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
                        })
                        .show();
            }
        });
        return view;
    }

    /**
     * Declining finishes without saving. Accepting finishes only if the write succeeds. After a
     * failed write a toast is shown and the editor stays open.
     */
    private void confirmSaveDraft() {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setMessage("是否保存草稿")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DiscoverPostWrapActivity.this.finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (saveDraft()) {
                            CustomToast.show(DiscoverPostWrapActivity.this, "保存草稿成功");
                            DiscoverPostWrapActivity.this.finish();
                        } else {
                            CustomToast.show(DiscoverPostWrapActivity.this, "保存草稿失败");
                        }
                    }
                })
                .show();
    }

    /**
     * Serialises the title and the whole item list, including image keys, sizes and upload status,
     * as JSON. It replaces any previous draft file of the same name. An IOException returns false.
     */
    private boolean saveDraft() {
        String content = JSON.toJSONString(new CommunityWrapDraft(titleEdit.getText().toString(), items));
        File file = new File(getCacheDir().getAbsolutePath(), draftFileName());
        try {
            file = FileUtil.recreateFile(file);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes());
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds the body from the draft through insertItem, so images that had not finished
     * uploading are uploaded again. The file is deleted after a restore, so a draft is restored
     * only once. A missing file keeps the default empty editor.
     */
    private void loadDraft() {
        File file = new File(getCacheDir().getAbsolutePath(), draftFileName());
        if (!file.exists()) {
            return;
        }
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer;
            try {
                buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
            } finally {
                inputStream.close();
            }
            String content = new String(buffer);
            CommunityWrapDraft draft = JSON.parseObject(content, CommunityWrapDraft.class);
            titleEdit.setText(draft.title);
            // The default empty text item from initViews is dropped before the draft's items are
            // inserted in order.
            items.clear();
            itemViews.clear();
            bodyContainer.removeAllViews();
            for (int i = 0; i < draft.bodyItemList.size(); i++) {
                insertItem(draft.bodyItemList.get(i), i);
            }
            file.delete();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys the draft by user id, mode and type. For example, user 12 in topic mode with type T
     * gives community_draft_wrap_12_false_T.
     */
    private String draftFileName() {
        return String.format("community_draft_wrap_%d_%b_%s", DalneLixApplicationLike.user.getId(), isComment, type);
    }

    /**
     * Checks run in a fixed order: title length, then total body text length, then image upload
     * state. Only the first failure is reported. For a topic whose two text items have 25 and 10
     * chars, the body totals 35, which is below 40, so it is rejected.
     */
    private boolean validateInput() {
        int titleLengthMin = !isComment ? MIN_TITLE_LENGTH : COMMENT_MIN_TITLE_LENGTH;
        int titleLengthMax = !isComment ? MAX_TITLE_LENGTH : COMMENT_MAX_TITLE_LENGTH;
        if (titleEdit.getText().length() < titleLengthMin) {
            CustomToast.show(this, String.format("标题不能少于%d字", titleLengthMin));
            return false;
        }
        if (titleEdit.getText().length() > titleLengthMax) {
            CustomToast.show(DiscoverPostWrapActivity.this, String.format("标题不能超过%d字", titleLengthMax));
            return false;
        }
        int bodyLengthMin = !isComment ? MIN_BODY_LENGTH : COMMENT_MIN_BODY_LENGTH;
        int bodyLengthMax = !isComment ? MAX_BODY_LENGTH : COMMENT_MAX_BODY_LENGTH;
        int bodyLength = 0;
        for (CommunityWrapItem item : items) {
            if (item.type == CommunityWrapItem.Type.text) {
                // Image items add nothing here, so a body made only of images fails the body
                // minimum.
                bodyLength += item.content.length();
            }
        }
        if (bodyLength < bodyLengthMin) {
            CustomToast.show(this, String.format("正文内容不能少于%d字", bodyLengthMin));
            return false;
        }
        if (bodyLength > bodyLengthMax) {
            CustomToast.show(DiscoverPostWrapActivity.this, String.format("正文内容不能超过%d字", bodyLengthMax));
            return false;
        }
        for (CommunityWrapItem item : items) {
            if (item.type == CommunityWrapItem.Type.image && item.uploadImage.uploadStatus != UploadImage.Status.succeed) {
                CustomToast.show(this, "还有图片未上传成功，请上传完成再发布");
                return false;
            }
        }
        return true;
    }

    /**
     * Topic mode with a known circle posts directly. Without a circle, the built topic goes to the
     * circle picker, which posts it and reports back through REQUEST_CREATE_TOPIC. Comment mode
     * always posts directly.
     */
    private void submit() {
        if (!isComment) {
            if (circleId > 0) {
                postTopic(buildTopic());
            } else {
                DiscoverPostTopicCircleActivity.start(this, buildTopic(), REQUEST_CREATE_TOPIC);
            }
        } else {
            postComment(buildComment());
        }
    }

    /**
     * Success returns the server's topic under the "topic" extra and finishes. Failure only closes
     * the loading dialog and keeps the editor open, so the user can submit again.
     */
    private void postTopic(MiniDiscoverTopic topic) {
        loadingDialog.show();
        HttpClient.getInstance().post(ApiUrls.topicUrl, topic, null, new JsonCallback<MiniDiscoverTopic>(MiniDiscoverTopic.class) {
            @Override
            public void onFailure(Call request, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniDiscoverTopic data) {
                loadingDialog.dismiss();
                CustomToast.show(DiscoverPostWrapActivity.this, "发表成功");
                Intent intent = new Intent();
                intent.putExtra("topic", data);
                setResult(Activity.RESULT_OK, intent);
                DiscoverPostWrapActivity.this.finish();
            }
        });
    }


    private MiniDiscoverTopic buildTopic() {
        MiniDiscoverTopic miniDiscoverTopic = new MiniDiscoverTopic();
        miniDiscoverTopic.setCid(DalneLixApplicationLike.user.getId());
        // A circleId of 0 or less is left unset on the topic.
        if (circleId > 0) {
            miniDiscoverTopic.setCircleId(circleId);
        }
        miniDiscoverTopic.setTitle(titleEdit.getText().toString());
        miniDiscoverTopic.setContent(buildContent());
        miniDiscoverTopic.setType(type);
        return miniDiscoverTopic;
    }

    /**
     * Same flow as postTopic, but the server's comment is returned under the "comment" extra.
     */
    private void postComment(MiniDiscoverComment miniDiscoverComment) {
        loadingDialog.show();
        HttpClient.getInstance().post(ApiUrls.commentAltUrl, miniDiscoverComment, null, new JsonCallback<MiniDiscoverComment>(MiniDiscoverComment.class) {
            @Override
            public void onFailure(Call request, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(MiniDiscoverComment data) {
                loadingDialog.dismiss();
                CustomToast.show(DiscoverPostWrapActivity.this, "发表成功");
                Intent intent = new Intent();
                intent.putExtra("comment", data);
                setResult(Activity.RESULT_OK, intent);
                DiscoverPostWrapActivity.this.finish();
            }
        });
    }

    private MiniDiscoverComment buildComment() {
        MiniDiscoverComment miniDiscoverComment = new MiniDiscoverComment();
        miniDiscoverComment.setCid(DalneLixApplicationLike.user.getId());
        miniDiscoverComment.setTopicId(topicId);
        miniDiscoverComment.setCommentId(commentId);
        miniDiscoverComment.setContent(buildContent());
        return miniDiscoverComment;
    }

    /**
     * Flattens items into one string with one line per item. Empty text items and images without a
     * server key are skipped. An image with width 800, height 600 and key k becomes <img
     * "width=800&height=600">k</img> followed by a newline.
     */
    private String buildContent() {
        StringBuilder builder = new StringBuilder();
        for (CommunityWrapItem item : items) {
            switch (item.type) {
                case text:
                    if (TextUtils.isEmpty(item.content)) {
                        continue;
                    }
                    builder.append(item.content).append("\n");
                    break;
                case image:
                    if (TextUtils.isEmpty(item.uploadImage.key)) {
                        continue;
                    }
                    builder.append("<img \"width=").append(item.uploadImage.width).append("&height=").append(item.uploadImage.height).append("\">")
                            .append(item.uploadImage.key).append("</img>").append("\n");
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Asks about a draft only when something was entered: a non-empty title, any non-empty body
     * editor, or any image. Otherwise the activity simply finishes.
     */
    private void confirmExit() {
        boolean flag = false;
        if (titleEdit.getText().length() > 0) {
            flag = true;
        }
        for (View view : itemViews) {
            if (view instanceof EditText) {
                flag |= ((EditText) view).getText().length() > 0;
            } else {
                // Any view that is not an editor is an image row, and it alone counts as content.
                flag = true;
            }
            if (flag) {
                break;
            }
        }
        if (flag) {
            confirmSaveDraft();
        } else {
            finish();
        }
    }


    /**
     * Gives body editors multi-line text input. It joins neighbouring items on backspace and makes
     * Enter insert a newline inside the current editor.
     */
    private class BodyKeyListener extends BaseKeyListener {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        @Override
        public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
            EditText editText = (EditText) view;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    // Backspace at the start of a text item merges it into the previous text or removes the previous image
                    if (editText.getSelectionStart() == 0) {
                        // The first item has nothing before it, so at index 0 backspace falls
                        // through to default handling.
                        int index = itemViews.indexOf(editText);
                        if (index > 0) {
                            CommunityWrapItem previousItem = items.get(index - 1);
                            switch (previousItem.type) {
                                case text:
                                    EditText previousEditText = (EditText) itemViews.get(index - 1);
                                    previousEditText.append(editText.getText().toString());
                                    // Puts the cursor at the join point. If the previous editor
                                    // held "abc" and this one "de", the result "abcde" puts the
                                    // cursor at 5 - 2 = 3, between c and d.
                                    int selectionIndex = previousEditText.getText().length() - editText.getText().length();
                                    previousEditText.setSelection(selectionIndex);
                                    previousEditText.requestFocus();
                                    // Removed only after its text was copied and focus moved, so
                                    // no text is lost.
                                    removeItem(items.get(index));
                                    break;
                                case image:
                                    // A previous image is deleted and the cursor stays where it
                                    // is. An upload that is still running then only updates the
                                    // image's status.
                                    removeItem(previousItem);
                                    break;
                            }
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    // The selection is replaced by a newline and the event is consumed, so Enter
                    // never reaches default handling.
                    content.replace(editText.getSelectionStart(), editText.getSelectionEnd(), "\n");
                    return true;
            }
            return super.onKeyDown(view, content, keyCode, event);
        }
    }


}
