/*
 * Screen for writing a post into one diary: the user types text, attaches images from a cloud
 * album or the local gallery, picks a group and a public or private setting, then submits. The
 * typed text, the uploadImages list and the chosen group form the state shared by the image
 * adapter, the draft save and load pair, and the submit chain. On submit a group must already be
 * set; images are uploaded first through UploadProgressDialog, whose returned file names go into
 * the MiniTimePost that postDiary sends, while a text-only post goes straight to postDiary.
 * Leaving with unsent content offers to save that state as a per-user JSON draft in private
 * storage, which initView restores only when it belongs to the same diary. The editor's minimum
 * height switches among three values measured after layout as the keyboard and emoji panel open
 * and close.
 */
package com.selnoto.android.ui.time;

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
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.MaxLengthFilter;
import com.selnoto.android.model.DiaryDraft;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.PickCloudImageActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.dialog.UploadProgressDialog;
import com.selnoto.android.widget.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniCloudImage;
import com.selnoto.common.mini.domain.MiniTimeCategory;
import com.selnoto.common.mini.domain.MiniTimePost;
import com.selnoto.android.common.util.IoUtil;

import okhttp3.Call;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DiaryPostActivity extends BaseActivity implements TextWatcher, KPSwitchConflictUtil.SwitchClickListener, KeyboardUtil.OnKeyboardShowingListener {

    /**
     * Attached images in display order, whether picked locally or from the cloud album; the
     * adapter, the draft file and the upload dialog all read this same list.
     */
    private ArrayList<DiaryUploadImage> uploadImages;
    /**
     * Distinct codes so onActivityResult can tell which child screen answered.
     */
    private final int photoRequestCode = 100, visibilityRequestCode = 102, groupRequestCode = 103, cloudImageRequestCode = 104;
    private TextView submitButton;
    private EditText contentEditText;
    private RecyclerView attachedImagesView;
    private TextView groupNameText;
    private ImageView pickImageButton;
    private NetworkDraweeView groupIconView;
    private ImageView emoticonButton;
    private TextView visibilityText;
    private KPSwitchPanelLinearLayout panelWrapper;
    private EmojiPanel emojiPanel;
    /**
     * Editor minimum heights in pixels for no panel, keyboard open and emoji panel open; they stay
     * 0 until the post() block in initView has run after the first layout.
     */
    private int keyboardMinHeight, fullMinHeight, emojiMinHeight;
    private String draftFileName;
    private MiniTimePost timePost;
    private MiniTimeCategory group;
    /**
     * Cap used by the adapter: once the list holds this many images, the add cell is dropped.
     */
    private final int maxImageCount = 9;
    private int diaryId;

    /**
     * The caller's requestCode gets RESULT_OK back only after a successful post, so it can refresh
     * its list.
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
        initView();
    }

    private void initView() {
        // Nothing is bound when no user is logged in, because the draft file name and the post's
        // cid both need the user id.
        if (DalneLixApplicationLike.user == null) return;
        // Keying the draft on the user id keeps separate drafts for different accounts on one
        // device.
        draftFileName = DalneLixApplicationLike.user.getId() + "_diaryDraft.json";
        // -1 is the sentinel for a missing extra; without a diary to post into, the screen closes
        // at once.
        diaryId = getIntent().getIntExtra("diaryId", -1);
        if (diaryId == -1) {
            finish();
            return;
        }
        uploadImages = new ArrayList<>();
        submitButton = (TextView) findView(R.id.tv_ok);
        contentEditText = (EditText) findView(R.id.et_content);
        attachedImagesView = (RecyclerView) findView(R.id.rv_attached_images);
        groupNameText = (TextView) findView(R.id.tv_group);
        pickImageButton = (ImageView) findView(R.id.iv_pick);
        groupIconView = (NetworkDraweeView) findView(R.id.iv_group);
        emoticonButton = (ImageView) findView(R.id.iv_emoticon);
        visibilityText = (TextView) findView(R.id.tv_visibility);
        panelWrapper = (KPSwitchPanelLinearLayout) findView(R.id.panel_wrapper);
        emojiPanel = (EmojiPanel) findView(R.id.emoji_panel);
        contentEditText.addTextChangedListener(this);
        // The filter stops input past 520 characters and shows a toast when the limit is hit.
        contentEditText.setFilters(new InputFilter[]{new MaxLengthFilter(520, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                CustomToast.show(DiaryPostActivity.this, "字数不能超过520");
            }
        })});

        panelWrapper.setIgnoreRecommendHeight(true);
        KeyboardUtil.attach(this, panelWrapper, this);
        KPSwitchConflictUtil.attach(panelWrapper, emoticonButton, contentEditText, this);
        emojiPanel.setTarget(contentEditText);
        // loadDraft can fill timePost, uploadImages and group; when no usable draft exists,
        // timePost stays null and a fresh public post for this diary and user is built below.
        loadDraft();
        if (timePost == null) {
            timePost = new MiniTimePost();
            timePost.setVisible(true);
            timePost.setDiaryId(diaryId);
            timePost.setCid(DalneLixApplicationLike.user.getId());
        }
        contentEditText.setText(timePost.getContent());
        // Places the cursor after any restored draft text; a null content gives position 0.
        contentEditText.setSelection(timePost.getContent() == null ? 0 : timePost.getContent().length());
        if (group != null) {
            groupNameText.setText(group.getName());
            groupIconView.setImageUrl(group.getIconFileName());
        } else {
            groupIconView.setUri(ImageUtil.resourceUri(R.drawable.default_group));
        }
        refreshVisibilityView();
        attachedImagesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        attachedImagesView.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
        attachedImagesView.setAdapter(new AttachedImageAdapter());
        // Heights are read in post() because views report 0 before layout. For example, with a
        // root of 1920, action bar 150, image strip 200 and bottom bar 120, fullMinHeight is 1450;
        // a 700 px keyboard gives keyboardMinHeight 750, and 200 dp at density 3 (600 px) gives
        // emojiMinHeight 850.
        attachedImagesView.post(new Runnable() {
            @Override
            public void run() {
                fullMinHeight =
                        findView(R.id.root).getHeight() -
                                findView(R.id.fl_action_bar).getHeight() -
                                findView(R.id.rv_attached_images).getHeight() -
                                findView(R.id.ll_bottom_bar).getHeight();
                keyboardMinHeight = fullMinHeight - KeyboardUtil.getKeyboardHeight(DiaryPostActivity.this);
                emojiMinHeight = fullMinHeight - DensityUtil.dpToPx(200.0F);
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // With no text and no images there is nothing worth keeping, so the screen closes
                // without asking.
                if (TextUtils.isEmpty(contentEditText.getText()) && uploadImages.size() == 0) {
                    finish();
                } else {
                    showSaveDraftDialog();
                }
                break;
            case R.id.tv_ok:
                submitPost();
                break;
            case R.id.ll_group:
                DiaryGroupSettingActivity.start(this, diaryId, groupRequestCode);
                break;
            case R.id.iv_pick:
                showPickImageDialog();
                break;
            case R.id.tv_visibility:
                SetDiaryVisibilityActivity.start(this, timePost.isVisible(), visibilityRequestCode);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji panel and gives the editor its full
        // height back; a later press handles leaving.
        if (panelWrapper.getVisibility() == View.VISIBLE) {
            panelWrapper.setVisibility(View.GONE);
            emoticonButton.setImageResource(R.drawable.diary_post_emoji);
            contentEditText.setMinimumHeight(fullMinHeight);
        } else if (!TextUtils.isEmpty(contentEditText.getText()) || uploadImages.size() > 0) {
            showSaveDraftDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showSaveDraftDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setMessage("是否保存草稿")
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFile(draftFileName);
                        finish();
                    }
                })
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On a failed save the dialog's button still dismisses it, but the screen
                        // stays open so nothing typed is lost.
                        if (saveDraft()) {
                            CustomToast.show(DiaryPostActivity.this, "保存草稿成功");
                            finish();
                        } else {
                            CustomToast.show(DiaryPostActivity.this, "保存草稿失败");
                        }
                    }
                })
                .show();
    }

    /**
     * Returns true only when the whole JSON was written. The text is copied into timePost first
     * because it lives only in the EditText, and MODE_PRIVATE replaces any earlier draft for this
     * user.
     */
    private boolean saveDraft() {
        timePost.setContent(contentEditText.getText().toString());
        String draft = JSON.toJSONString(new DiaryDraft(timePost, uploadImages, group));
        FileOutputStream out = null;
        try {
            out = openFileOutput(draftFileName, MODE_PRIVATE);
            out.write(draft.getBytes());
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the explicit close on success as well, and covers the paths where an
            // exception skipped that close.
            IoUtil.closeQuietly(out);
        }
        return false;
    }

    /**
     * Reads the whole file in one buffer sized by available(). A missing file is only logged,
     * which leaves timePost null so initView builds a new post.
     */
    private void loadDraft() {
        FileInputStream fis = null;
        try {
            fis = openFileInput(draftFileName);
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            DiaryDraft draft = JSON.parseObject(new String(buf), DiaryDraft.class);
            // A draft saved for another diary is ignored and left on disk, so it does not leak
            // into this diary's post.
            if (draft.getTimePost().getDiaryId() != diaryId) return;
            timePost = draft.getTimePost();
            uploadImages.clear();
            uploadImages.addAll(draft.getImages());
            group = draft.getGroup();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(fis);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickSwitch(boolean visible) {
        if (visible) {
            contentEditText.setMinimumHeight(keyboardMinHeight);
            emoticonButton.setImageResource(R.drawable.diary_post_emoji);
        } else {
            if (panelWrapper.getVisibility() == View.VISIBLE) {
                contentEditText.setMinimumHeight(emojiMinHeight);
            } else {
                contentEditText.setMinimumHeight(fullMinHeight);
            }
        }
    }

    @Override
    public void onKeyboardShowing(boolean showing) {
        // While the keyboard is up the button offers a way back to the keyboard icon's action, and
        // the editor takes the emoji-sized height.
        if (showing) {
            emoticonButton.setImageResource(R.drawable.keyboard);
            contentEditText.setMinimumHeight(emojiMinHeight);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Checked before the edit is applied, so the toast appears when the text is already at 520
        // characters or more.
        if (contentEditText.getText().toString().length() >= 520) {
            CustomToast.show(this, "字数不能超过520");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit so the submit button follows the text becoming empty or non-empty.
        updateSubmitState();
    }

    private void updateSubmitState() {
        // Submit stays enabled while either text or at least one image exists; the image count
        // matters as well because a post may be images only.
        if (TextUtils.isEmpty(contentEditText.getText()) && uploadImages.size() == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }


    /**
     * Horizontal strip of attached images followed by an add cell while there is room for more.
     */
    public class AttachedImageAdapter extends RecyclerView.Adapter {
        private final int viewTypeAdd = 1, viewTypeImage = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemHolder((ItemViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the last image belong to the trailing add cell.
            if (position < uploadImages.size()) {
                return viewTypeImage;
            }
            return viewTypeAdd;
        }

        @Override
        public int getItemCount() {
            int size = uploadImages.size();
            // For example, 4 images give 5 cells (the fifth is the add cell), while 9 images give
            // exactly 9 cells and no add cell.
            return size < maxImageCount ? size + 1 : size;
        }

        public ItemViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
            ItemViewHolder itemHolder = null;
            switch (viewType) {
                case viewTypeAdd:
                    itemHolder = ItemViewHolder.from(
                            getLayoutInflater().inflate(R.layout.item_diary_post_attached_image_add, viewGroup, false), viewType);
                    break;
                case viewTypeImage:
                    itemHolder = ItemViewHolder.from(
                            getLayoutInflater().inflate(R.layout.item_diary_post_attached_image, viewGroup, false), viewType);

                    break;
            }
            return itemHolder;
        }

        public void bindItemHolder(ItemViewHolder itemHolder, final int position) {
            // The holder's position field is compared with viewTypeAdd to choose between wiring
            // the add cell and binding an image.
            if (itemHolder.position == viewTypeAdd) {
                itemHolder.getView(R.id.fl_add_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPickImageDialog();
                    }
                });
            } else {
                final DiaryUploadImage uploadImage = uploadImages.get(position);
                itemHolder.getStyledTextView(R.id.iv_image).setImageUrl(uploadImage.getDisplayUri());
                itemHolder.getView(R.id.fl_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is looked up at click time rather than taken from position,
                        // because earlier removals shift items without rebinding this holder.
                        int countBefore = uploadImages.size();
                        int index = uploadImages.indexOf(uploadImage);
                        uploadImages.remove(index);
                        notifyItemRemoved(index);
                        // a full list had no add button, so it comes back after removing one
                        if (countBefore == maxImageCount) {
                            notifyItemInserted(countBefore - 1);
                        }
                        // Only an empty list can turn submit off, and even then only when the text
                        // is empty too.
                        if (uploadImages.size() == 0) {
                            updateSubmitState();
                        }
                    }
                });
            }

        }
    }

    /**
     * Names returned by the upload dialog, kept in a field so postDiary can read them after the
     * upload callback.
     */
    private String[] fileNames;
    private UploadProgressDialog uploadDialog;

    private void submitPost() {
        // categoryId 0 means no group was chosen; onActivityResult sets it from the group screen,
        // and a restored draft keeps its own value.
        if (!checkCategorySelected()) return;
        if (uploadImages.size() > 0) {
            // Images must be uploaded before the post is sent, because the post carries only the
            // file names that the upload returns.
            uploadDialog = new UploadProgressDialog(this, uploadImages, new UploadProgressDialog.UploadListener() {
                @Override
                public void onComplete(String[] fileNames) {
                    DiaryPostActivity.this.fileNames = fileNames;
                    postDiary();
                }

                @Override
                public void onError() {
                    onPostFailed();
                }
            });
            uploadDialog.show();
        } else {
            // Cleared so file names from an earlier attempt that had images are not sent with a
            // text-only post.
            fileNames = null;
            postDiary();
        }
    }

    private void postDiary() {
        // The content is read again here so edits made while the upload dialog was open are
        // included.
        timePost.setFileNames(fileNames == null ? null : Arrays.asList(fileNames));
        timePost.setContent(contentEditText.getText().toString());
        HttpClient.getInstance().post(ApiUrls.postUrl, timePost, null, new JsonCallback<MiniTimePost>(MiniTimePost.class) {

            @Override
            public void onFailure(Call call, Exception e) {
                onPostFailed();
            }

            @Override
            public void onSuccess(MiniTimePost response) {
                onPostSucceeded();
            }
        });
    }

    private void onPostFailed() {
        CustomToast.show(DiaryPostActivity.this, "发布失败，请重试");
        // The dialog is null on a text-only post that has never uploaded anything.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    private void onPostSucceeded() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        setResult(RESULT_OK);
        // The draft is removed only after the server accepts the post, so a failed post can still
        // be saved as a draft.
        deleteFile(draftFileName);
        finish();
    }

    private boolean checkCategorySelected() {
        if (timePost.getCategoryId() == 0) {
            CustomToast.show(this, "请选择分组");
            return false;
        }
        return true;
    }

    private void showPickImageDialog() {
        new AlertDialog.Builder(this)
                .setTitle("选择一个相册")
                .setCancelable(true)
                .setItems(new String[]{"云相册", "本地相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item index follows the order of the list above: 0 opens the cloud
                        // picker, 1 opens the local gallery.
                        switch (which) {
                            case 0:
                                pickCloudImages();
                                break;
                            case 1:
                                pickLocalPhotos();
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void pickCloudImages() {
        ArrayList<MiniCloudImage> selectedImages = new ArrayList<>(uploadImages.size());
        for (DiaryUploadImage i : uploadImages) {
            if (i.getCloudImage() != null) {
                selectedImages.add(i.getCloudImage());
            }
        }
        // Only cloud images are preselected, and the limit leaves room for the local ones: for
        // example, with 5 attached images of which 3 are from the cloud, the picker gets a limit
        // of 9 - (5 - 3) = 7 and those 3 preselected.
        PickCloudImageActivity.launchMultiple(this, 9 - (uploadImages.size() - selectedImages.size()), selectedImages, cloudImageRequestCode);
    }

    private void pickLocalPhotos() {
        ArrayList<Uri> selectedPhotos = new ArrayList<>(uploadImages.size());
        for (DiaryUploadImage image : uploadImages) {
            try {
                // Every attached image's display URI is offered as preselected; one that fails to
                // parse is just left out of the list.
                selectedPhotos.add(Uri.parse(image.getDisplayUri()));
            } catch (Exception e) {
            }
        }
        PickPhotoActivity.startPick(this, 9, selectedPhotos, true, photoRequestCode);
    }

    private void refreshVisibilityView() {
        // Public and private each set the background, label, text colour and left icon together,
        // so every switch restores all four.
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
            case photoRequestCode:
                if (resultCode == RESULT_OK) {
                    // 选择图片回传图片
                    ArrayList<Uri> photoList = data.getParcelableArrayListExtra("photoList");
                    if (photoList != null) {
                        for (Uri uri : photoList) {
                            DiaryUploadImage uploadImage = new DiaryUploadImage(uri.toString(), null);
                            // Skips any image the list already contains, so reopening a picker
                            // with preselected items does not attach them twice.
                            if (!uploadImages.contains(uploadImage)) {
                                uploadImages.add(uploadImage);
                            }
                        }
                    }
                    // A full refresh is used because items may be appended at any point and the
                    // add cell may disappear.
                    attachedImagesView.getAdapter().notifyDataSetChanged();
                    updateSubmitState();
                }
                break;
            case visibilityRequestCode:
                if (resultCode == RESULT_OK) {
                    // A missing extra falls back to public.
                    boolean isVisible = data.getBooleanExtra("isVisible", true);
                    timePost.setVisible(isVisible);
                    refreshVisibilityView();
                }
                break;
            case groupRequestCode:
                if (resultCode == RESULT_OK) {
                    group = (MiniTimeCategory) data.getSerializableExtra("group");
                    groupNameText.setText(group.getName());
                    groupIconView.setImageUrl(group.getIconFileName());
                    // The category id is what checkCategorySelected tests, so choosing a group
                    // here is what allows a submit.
                    timePost.setCategoryId(group.getId());
                }
                break;
            case cloudImageRequestCode:
                if (resultCode == RESULT_OK) {
                    ArrayList<MiniCloudImage> imageList = (ArrayList<MiniCloudImage>) data.getSerializableExtra("imageList");
                    if (imageList != null) {
                        for (MiniCloudImage cloudImage : imageList) {
                            // Cloud images keep their MiniCloudImage, so pickCloudImages can
                            // preselect them again next time.
                            DiaryUploadImage uploadImage = new DiaryUploadImage(cloudImage.getUrl(), cloudImage);
                            if (!uploadImages.contains(uploadImage)) {
                                uploadImages.add(uploadImage);
                            }
                        }
                    }
                    attachedImagesView.getAdapter().notifyDataSetChanged();
                    updateSubmitState();
                } else if (resultCode == -5) {
                    // the cloud picker asked to switch to the local album
                    pickLocalPhotos();
                }
                break;

        }
    }
}
