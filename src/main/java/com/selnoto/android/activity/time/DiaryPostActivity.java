/*
 * Lets a logged-in user write a post for one diary. The post has text of up to 520 characters, up
 * to nine images from the cloud or local album, a required group and a public/private flag. init
 * reads the diaryId extra and restores the per-user JSON draft from private storage, but only if
 * the draft was saved for the same diary; it then fills the views from timePost and category.
 * Publishing first uploads any attached images through UploadProgressDialog, then submits timePost
 * with the returned file names. On success it deletes the draft and finishes with RESULT_OK.
 * Leaving with text or images asks whether to save the draft, and the keyboard and emoji-panel
 * callbacks resize the editor's minimum height.
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.alibaba.fastjson.JSON;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.PickCloudImageActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.net.ApiClient;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.model.DiaryDraft;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.widget.dialog.UploadProgressDialog;
import com.selnoto.android.ui.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniCloudImage;
import com.selnoto.common.mini.domain.MiniTimeCategory;
import com.selnoto.common.mini.domain.MiniTimePost;
import com.selnoto.android.common.util.IoUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is its own text watcher, emoji-switch listener and keyboard listener, so the
 * callbacks below share its fields.
 */
public class DiaryPostActivity extends BaseActivity implements TextWatcher, KPSwitchConflictUtil.SwitchClickListener, KeyboardUtil.OnKeyboardShowingListener {

    private TextView okButton;
    private EditText contentEdit;
    private ImageView emoticonButton;
    private TextView groupText;
    private NetworkDraweeView groupImage;
    private ImageView pickImageButton;
    private TextView visibilityText;

    private RecyclerView imageList;

    private KPSwitchPanelLinearLayout panelWrapper;
    private EmojiPanel emojiPanel;

    /**
     * The chosen group; null until a group is picked or a draft that had one is restored, and
     * serialized with the draft.
     */
    private MiniTimeCategory category;
    /**
     * The post being built: it comes from the draft or is created in init, and carries the
     * content, visibility, diary id, category id and uploaded file names.
     */
    private MiniTimePost timePost;
    /**
     * Attached images in display order; adapter positions index this list directly, and new picks
     * are skipped when an equal item is already present.
     */
    private ArrayList<DiaryUploadImage> attachedImages;

    /**
     * -1 means the start extra was missing, in which case init finishes the activity.
     */
    private int diaryId;

    /**
     * All three heights are computed in the Runnable posted at the end of init, so they stay 0
     * until the first layout pass has run.
     */
    private int keyboardMinHeight; // 弹出键盘时内容区域的最小高度
    private int panelMinHeight; // 弹出表情面板时内容区域的最小高度
    private int contentMaxHeight; // 内容区域的最大高度

    /**
     * The request codes must stay distinct because onActivityResult dispatches on them alone.
     */
    private final int photoRequestCode = 100;
    private final int visibilityRequestCode = 102;
    private final int groupRequestCode = 103;
    private final int cloudImageRequestCode = 104;
    /**
     * Also decides whether the adapter shows the trailing add-image cell.
     */
    private final int maxImageCount = 9; // 配图的最多数量

    /**
     * Created only when publishing with images, so onPostFailed and onPostSucceeded check it for
     * null.
     */
    private UploadProgressDialog progressDialog;
    private String draftFileName; // 草稿的文件名
    /**
     * Set by the upload's onComplete, or to null when there are no images, just before submitPost
     * reads it.
     */
    private String[] fileNames;

    /**
     * Starts the activity for a result so the caller learns of a successful post via RESULT_OK;
     * init requires the "diaryId" extra.
     */
    public static void start(Activity activity, int diaryId, int requestCode) {
        Intent intent = new Intent(activity, DiaryPostActivity.class);
        intent.putExtra("diaryId", diaryId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_diary);
        init();
    }

    private void init() {
        if (DalneLixApplicationLike.user == null) { // 未登录时不初始化
            return;
        }

        // The name depends only on the user id, so there is one draft per user across all diaries,
        // and saving for one diary overwrites a draft for another.
        draftFileName = DalneLixApplicationLike.user.getId() + "_diaryDraft.json";
        diaryId = getIntent().getIntExtra("diaryId", -1);
        if (diaryId == -1) {
            finish(); // 未提供diaryId
            return;
        }

        // Must exist before loadDraft, which clears and fills it.
        attachedImages = new ArrayList<>();
        okButton = $(R.id.tv_ok);
        contentEdit = $(R.id.et_content);
        imageList = $(R.id.rv_attached_images);

        groupText = $(R.id.tv_group);
        pickImageButton = $(R.id.iv_pick);
        groupImage = $(R.id.iv_group);
        emoticonButton = $(R.id.iv_emoticon);
        visibilityText = $(R.id.tv_visibility);

        panelWrapper = $(R.id.panel_wrapper);
        emojiPanel = $(R.id.emoji_panel);

        contentEdit.addTextChangedListener(this);
        // The filter caps input at 520 characters and reports through onLimitReached when a change
        // is cut off.
        contentEdit.setFilters(new InputFilter[]{new MaxLengthFilter(520, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.show(DiaryPostActivity.this, "字数不能超过520");
            }
        })});

        panelWrapper.setIgnoreRecommendHeight(true);
        // Registers onKeyboardShowing; KPSwitchConflictUtil then toggles the panel from
        // emoticonButton and reports through onClickSwitch.
        KeyboardUtil.attach(this, panelWrapper, this); // 监听键盘的显示状态
        KPSwitchConflictUtil.attach(panelWrapper, emoticonButton, contentEdit, this);
        emojiPanel.setTarget(contentEdit);

        // Runs after the views are found but before they are filled, so the restored post and
        // group decide what is shown.
        loadDraft(); // 加载草稿
        // No matching draft: a new post defaults to public and is tied to this diary and to the
        // current user's id.
        if (timePost == null) {
            timePost = new MiniTimePost();
            timePost.setVisible(true);
            timePost.setDiaryId(diaryId);
            timePost.setCid(DalneLixApplicationLike.user.getId());
        }

        contentEdit.setText(timePost.getContent());
        // Puts the cursor after restored text; null content means position 0.
        contentEdit.setSelection(timePost.getContent() == null ? 0 : timePost.getContent().length());
        if (category != null) {
            groupText.setText(category.getName());
            groupImage.loadImage(category.getIconFileName());
        } else {
            groupImage.loadImage(ImageUploader.getResourceUri(R.drawable.default_group));
        }
        updateVisibilityView();

        imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageList.addItemDecoration(new ItemDecoration(this).setSpacing(10));
        // The inner adapter reads attachedImages directly, so changes to the list must be followed
        // by a notify call.
        imageList.setAdapter(new DiaryImageAdapter());

        // Posting defers the measurement until after layout, so getHeight returns real sizes; e.g.
        // root 1920, action bar 150, image row 200 and bottom bar 120 give 1450, and a keyboard of
        // 800 gives 650.
        imageList.post(new Runnable() {
            @Override
            public void run() {
                contentMaxHeight = $(R.id.root).getHeight() - $(R.id.fl_action_bar).getHeight()
                        - $(R.id.rv_attached_images).getHeight() - $(R.id.ll_bottom_bar).getHeight();
                keyboardMinHeight = contentMaxHeight - KeyboardUtil.getKeyboardHeight(DiaryPostActivity.this);
                panelMinHeight = contentMaxHeight - DensityUtil.dpToPx(200.0F);
            }
        });
    }

    /**
     * Handles clicks by view id; the back icon finishes at once only when there is neither text
     * nor an image, otherwise it asks about the draft.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回键
                if (TextUtils.isEmpty(contentEdit.getText()) && attachedImages.size() == 0) {
                    finish();
                } else {
                    showSaveDraftDialog();
                }
                break;
            case R.id.tv_ok: // 发布
                publish();
                break;
            case R.id.ll_group: // 分组按钮
                DiaryGroupSettingActivity.start(this, diaryId, groupRequestCode);
                break;
            case R.id.iv_pick: // 添加图片
                showPickImageDialog();
                break;
            case R.id.tv_visibility: // 可见性按钮
                SetDiaryVisibilityActivity.start(this, timePost.isVisible(), visibilityRequestCode);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji panel and restores the full editor
        // height; the later checks act as a real back press.
        if (panelWrapper.getVisibility() == View.VISIBLE) { // 按返回键隐藏表情面板
            panelWrapper.setVisibility(View.GONE);
            emoticonButton.setImageResource(R.drawable.diary_post_emoji);
            contentEdit.setMinimumHeight(contentMaxHeight);
        } else if (TextUtils.isEmpty(contentEdit.getText()) && attachedImages.size() <= 0) {
            super.onBackPressed();
        } else {
            showSaveDraftDialog();
        }
    }

    /**
     * 显示询问是否保存草稿的对话框
     */
    private void showSaveDraftDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setMessage("是否保存草稿")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discarding also deletes any earlier draft, so the next visit starts
                        // empty.
                        deleteFile(draftFileName);
                        finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On a failed save the activity stays open so nothing is lost.
                        if (saveDraft()) {
                            ToastUtil.show(DiaryPostActivity.this, "保存草稿成功");
                            finish();
                        } else {
                            ToastUtil.show(DiaryPostActivity.this, "保存草稿失败");
                        }
                    }
                })
                .show();
    }

    /**
     * 保存草稿
     */
    private boolean saveDraft() {
        boolean isSuccess = false;
        // The editor text reaches timePost only here and in submitPost, so it is copied before
        // serializing.
        timePost.setContent(contentEdit.getText().toString());
        // DiaryDraft bundles the post, the images and the group into one JSON document, which
        // loadDraft reads back.
        String json = JSON.toJSONString(new DiaryDraft(timePost, attachedImages, category));
        FileOutputStream out = null;
        try {
            out = openFileOutput(draftFileName, MODE_PRIVATE);
            out.write(json.getBytes());
            // The explicit close lets a write error surface before success is set; closeQuietly in
            // finally covers the exception paths.
            out.close();
            isSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(out);
        }
        // False when the file could not be opened or written.
        return isSuccess;
    }

    /**
     * 加载草稿
     */
    private void loadDraft() {
        FileInputStream in = null;
        try {
            in = openFileInput(draftFileName);
            // Sizes the buffer from available() and reads the file into it in one call.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            DiaryDraft draft = JSON.parseObject(new String(buffer), DiaryDraft.class);
            // A draft from another diary is ignored and left on disk, and timePost stays null, so
            // init builds a fresh post.
            if (draft.getTimePost().getDiaryId() != diaryId) return;
            timePost = draft.getTimePost();
            attachedImages.clear();
            attachedImages.addAll(draft.getImages());
            category = draft.getGroup();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onKeyboardShowing(boolean visible) {
        // A shown keyboard shrinks the editor to the space above it; on hiding, the editor height
        // depends on whether the emoji panel is open.
        if (visible) {
            // 键盘弹出时，内容区域缩小并恢复表情按钮图标
            contentEdit.setMinimumHeight(keyboardMinHeight);
            emoticonButton.setImageResource(R.drawable.diary_post_emoji);
        } else {
            if (panelWrapper.getVisibility() == View.VISIBLE) {
                contentEdit.setMinimumHeight(panelMinHeight);
            } else {
                contentEdit.setMinimumHeight(contentMaxHeight);
            }
        }
    }

    @Override
    public void onClickSwitch(boolean visible) {
        // Only the switch to the panel is handled here; the switch back to the keyboard goes
        // through onKeyboardShowing.
        if (visible) {
            // 切换到表情面板时，按钮显示为键盘图标
            emoticonButton.setImageResource(R.drawable.keyboard);
            contentEdit.setMinimumHeight(panelMinHeight);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Warns when the text is already at 520 characters before the edit is applied.
        if (contentEdit.getText().toString().length() >= 520) {
            ToastUtil.show(this, "字数不能超过520");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSendButton();
    }

    /**
     * 设置发布按钮的可用状态
     */
    private void updateSendButton() {
        // Publishing needs text or at least one image; with both empty the button is disabled.
        if (TextUtils.isEmpty(contentEdit.getText()) && attachedImages.size() == 0) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    /**
     * 上传图片并发布时光记录
     */
    private void publish() {
        // The group check comes before any upload, so images are not uploaded for a post that
        // cannot be sent.
        if (!checkGroupSelected()) { // 分组必填
            return;
        }

        // With images, the dialog uploads them and onComplete passes the server-side names on to
        // submitPost; without images the post is submitted at once.
        if (attachedImages.size() > 0) { // 有图片则上传
            progressDialog = new UploadProgressDialog(this, attachedImages, new UploadProgressDialog.UploadListener() {
                @Override
                public void onComplete(String[] names) {
                    fileNames = names;
                    submitPost();
                }

                @Override
                public void onError() {
                    onPostFailed();
                }
            });
            progressDialog.show();
        } else {
            fileNames = null;
            submitPost();
        }
    }

    /**
     * 提交时光记录
     */
    private void submitPost() {
        // fileNames is null when there are no images, which clears the post's file list.
        timePost.setFileNames(fileNames == null ? null : Arrays.asList(fileNames));
        // Content is read again from the editor at submit time, so edits made during the upload
        // are included.
        timePost.setContent(contentEdit.getText().toString());
        // Sends timePost to the /post endpoint under AppConfig.baseUrl and parses the reply as a
        // MiniTimePost.
        ApiClient.post(AppConfig.baseUrl + "/post", timePost, null, new ApiCallback(MiniTimePost.class) {
            @Override
            public void onSuccess(Object data) {
                onPostCreated((MiniTimePost) data);
            }

            @Override
            public void onError() {
                onPostFailed();
            }
        });
    }

    /**
     * 发布失败后调用
     */
    private void onPostFailed() {
        // On failure the activity and draft remain so the user can retry; the progress dialog, if
        // any, is closed.
        ToastUtil.show(this, "发布失败，请重试");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 成功创建新的时光记录后调用
     */
    private void onPostCreated(MiniTimePost post) {
        onPostSucceeded();
    }

    /**
     * 发布成功后调用
     */
    private void onPostSucceeded() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // RESULT_OK tells the caller from start that a post was made; the draft is deleted because
        // its content is now posted.
        setResult(RESULT_OK);
        deleteFile(draftFileName);
        finish();
    }

    /**
     * 检查分组是否已选
     */
    private boolean checkGroupSelected() {
        // A category id of 0 counts as no group; it is set by the group picker result or restored
        // with a draft.
        if (timePost.getCategoryId() == 0) {
            ToastUtil.show(this, "请选择分组");
            return false;
        }
        return true;
    }

    /**
     * 显示选择照片获取渠道的对话框
     */
    private void showPickImageDialog() {
        new AlertDialog.Builder(this).setTitle("选择一个相册").setCancelable(true)
                .setItems(new String[]{"云相册", "本地相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The indices follow the item array: 0 is the cloud album, 1 the local
                        // album.
                        switch (which) {
                            case 0:
                                pickCloudImages();
                                break;
                            case 1:
                                pickLocalImages();
                                break;
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 从云相册选择图片
     */
    private void pickCloudImages() {
        // Passes the already-attached cloud images as the preselection, and as the limit nine
        // minus the local images; e.g. 5 attached with 2 from the cloud leave 3 local images,
        // giving a limit of 6.
        ArrayList<MiniCloudImage> selectedImages = new ArrayList<>(attachedImages.size());
        for (DiaryUploadImage uploadImage : attachedImages) {
            if (uploadImage.getCloudImage() != null) {
                selectedImages.add(uploadImage.getCloudImage());
            }
        }
        PickCloudImageActivity.startPickForResultWithSelection(this, maxImageCount - (attachedImages.size() - selectedImages.size()), selectedImages, cloudImageRequestCode);
    }

    /**
     * 从本地相册选择图片
     */
    private void pickLocalImages() {
        // Preselects the display URIs of every attached image, cloud ones included, with the full
        // limit of nine; URIs that fail to parse are skipped.
        ArrayList<Uri> selectedImages = new ArrayList<>(attachedImages.size());
        for (DiaryUploadImage uploadImage : attachedImages) {
            try {
                selectedImages.add(Uri.parse(uploadImage.getDisplayUri()));
            } catch (Exception e) {
            }
        }
        PickPhotoActivity.start(this, maxImageCount, selectedImages, true, photoRequestCode);
    }

    /**
     * 根据是否公开改变控件显示状态
     */
    private void updateVisibilityView() {
        // Public shows the "公开" label with the blue style and public icon; private shows "私密" with
        // the main colour and a lock icon.
        if (timePost.isVisible()) {
            visibilityText.setBackgroundResource(R.drawable.bg_tp_stroke_round_weddingtime_blue);
            visibilityText.setText("公开");
            visibilityText.setTextColor(getResources().getColor(R.color.weddingtime_blue));
            visibilityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.public_active, 0, 0, 0);
        } else {
            visibilityText.setBackgroundResource(R.drawable.bg_round_stroke_main_color);
            visibilityText.setText("私密");
            visibilityText.setTextColor(getResources().getColor(R.color.main_color));
            visibilityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_main_color, 0, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case visibilityRequestCode: // 可见性修改完成后返回
                if (resultCode == RESULT_OK) {
                    // A missing extra defaults to public.
                    timePost.setVisible(data.getBooleanExtra("isVisible", true));
                    updateVisibilityView();
                }
                break;
            case groupRequestCode: // 分组选择完成后返回
                if (resultCode == RESULT_OK) {
                    // Copying the id into timePost is what lets checkGroupSelected pass later.
                    category = (MiniTimeCategory) data.getSerializableExtra("group");
                    groupText.setText(category.getName());
                    groupImage.loadImage(category.getIconFileName());
                    timePost.setCategoryId(category.getId());
                }
                break;
            case photoRequestCode: // 从本地相册选完照片后返回
                if (resultCode == RESULT_OK) {
                    ArrayList<Uri> images = data.getParcelableArrayListExtra("photoList");
                    if (images != null) {
                        for (Uri uri : images) {
                            // Local picks carry no cloud image; equal items already in the list
                            // are not added again, so picking a photo twice does not duplicate it.
                            DiaryUploadImage item = new DiaryUploadImage(uri.toString(), null);
                            if (!attachedImages.contains(item)) {
                                attachedImages.add(item);
                            }
                        }
                    }
                    // The whole list is refreshed, then the send button is updated, because images
                    // alone can enable publishing.
                    imageList.getAdapter().notifyDataSetChanged();
                    updateSendButton();
                }
                break;
            case cloudImageRequestCode: // 从云相册选完照片后返回
                if (resultCode == RESULT_OK) {
                    ArrayList<MiniCloudImage> images = (ArrayList<MiniCloudImage>) data.getSerializableExtra("imageList");
                    if (images != null) {
                        for (MiniCloudImage image : images) {
                            DiaryUploadImage item = new DiaryUploadImage(image.getUrl(), image);
                            if (!attachedImages.contains(item)) {
                                attachedImages.add(item);
                            }
                        }
                    }
                    imageList.getAdapter().notifyDataSetChanged();
                    updateSendButton();
                } else if (resultCode == PickCloudImageActivity.RESULT_LOCAL_ALBUM) { // 从云相册选完照片后去本地相册
                    pickLocalImages();
                }
                break;
        }
    }

    /**
     * 配图Adapter
     */
    public class DiaryImageAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        /**
         * Two cell types: images come first, and an add-image cell follows while there is room.
         */
        private final int viewTypeAdd = 1; // 添加图片按钮item
        private final int viewTypeImage = 2; // 图片item

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case viewTypeAdd:
                    holder = AdapterViewHolder.create(getLayoutInflater()
                            .inflate(R.layout.item_diary_post_attached_image_add, parent, false), viewType);
                    break;
                case viewTypeImage:
                    holder = AdapterViewHolder.create(getLayoutInflater()
                            .inflate(R.layout.item_diary_post_attached_image, parent, false), viewType);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder holder, final int position) {
            if (holder.viewType == viewTypeAdd) {
                holder.getView(R.id.fl_add_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPickImageDialog();
                    }
                });
            } else {
                // Image cells occupy positions 0 to size-1, so the position indexes attachedImages
                // directly.
                final DiaryUploadImage image = attachedImages.get(position);
                holder.getDraweeView(R.id.iv_image).loadImage(image.getDisplayUri());
                holder.getView(R.id.fl_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the image's current index rather than using the bound position,
                        // which can be out of date after earlier removals without a rebind.
                        int beforeSize = attachedImages.size();
                        int index = attachedImages.indexOf(image);
                        attachedImages.remove(index);
                        notifyItemRemoved(index);
                        // 由最大值降低到最大值-1时，需要显示添加图片按钮
                        if (beforeSize == maxImageCount) {
                            // E.g. deleting one of 9 images leaves 8, and the add cell comes back
                            // at index 8.
                            notifyItemInserted(beforeSize - 1);
                        }
                        // Only an empty list can change the button state; other removals leave at
                        // least one image, which keeps it enabled.
                        if (attachedImages.size() == 0) {
                            updateSendButton();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the images is the single add cell.
            return position < attachedImages.size() ? viewTypeImage : viewTypeAdd;
        }

        @Override
        public int getItemCount() {
            // E.g. 3 images give 4 items (3 plus the add cell), while 9 images give 9 and no add
            // cell.
            if (attachedImages.size() < maxImageCount) {
                return attachedImages.size() + 1;
            } else {
                return attachedImages.size();
            }
        }
    }
}
