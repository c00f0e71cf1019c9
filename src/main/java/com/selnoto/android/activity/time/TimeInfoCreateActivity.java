/*
 * Screen for composing a text-and-photo post, then handing it to PostTimeService for upload. Text,
 * mood and photos from camera, album or cloud feed one shared list, uploadImages, and each change
 * runs updateViewState so the photo and post buttons follow that list and the text. Photo pickers
 * and login are started for a result, and onActivityResult merges what comes back into the list
 * without duplicates. Keyboard and emoji-panel switching re-sizes the text box using heights
 * measured once, after the first layout pass.
 */
package com.selnoto.android.activity.time;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.tool.PickCloudImageActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.android.service.PostTimeService;
import com.selnoto.android.ui.dialog.TimePhotoSourceSelector;
import com.selnoto.android.ui.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniCloudImage;
import com.selnoto.common.mini.domain.MiniTimePost;

import java.util.ArrayList;

/**
 * Serves as its own text watcher, click handler and keyboard/panel listener, so every callback
 * reads and writes the same fields directly.
 */
public class TimeInfoCreateActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener,
        KPSwitchConflictUtil.SwitchClickListener, KeyboardUtil.OnKeyboardShowingListener {
    /**
     * Bundle key under which the photo list is saved and restored across re-creation.
     */
    private static final String UPLOAD_IMAGES_KEY = "mUploadImages";
    private KPSwitchPanelLinearLayout panelWrapper;
    private ImageView emoticonButton;
    private EditText contentEditText;
    private TextView contentLengthText;
    private EmojiPanel emojiPanel;
    private RecyclerView attachedImagesView;
    private InputMethodManager inputMethodManager;
    private View rootLayout;
    /**
     * Minimum text-box height applied while the soft keyboard is showing; computed in initData.
     */
    private int emojiPanelMinHeight;
    /**
     * Height left for the text box once the action bar, mood row, photo strip and bottom bar are
     * subtracted from the root layout.
     */
    private int contentMaxHeight;
    /**
     * Minimum text-box height applied while the emoji panel is open, 200dp less than
     * contentMaxHeight.
     */
    private int keyboardMinHeight;
    private TextView postTimeView;
    /**
     * Single source of truth for attached photos: the adapter, the buttons and the upload all read
     * this list, capped at maxImageCount.
     */
    private ArrayList<DiaryUploadImage> uploadImages;
    private int loverId;
    /**
     * Null means no mood chosen; otherwise one of the keys passed by onClick to selectMood.
     */
    private String mood;
    private ImageView pickPhotoButton;
    /**
     * Request code for PickPhotoActivity, handled by the same branch as album picks from the
     * source selector.
     */
    private final int photoRequestCode = 100;
    private final int cameraRequestCode = 104;
    private final int maxImageCount = 9;
    private final String defaultMood = "mood";
    private final int keyboardOffsetDp = 200;

    public static void start(Context context, int loveId) {
        context.startActivity(createIntent(context, loveId));
    }

    public static Intent createIntent(Context context, int loveId) {
        Intent intent = new Intent(context, TimeInfoCreateActivity.class);
        intent.putExtra("loveId", loveId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_info_create);
        initViews();
        initData();
        updateViewState();
    }

    /**
     * Hides the pick button once 9 photos are attached, and enables posting only when there is
     * text or at least one photo; e.g. empty text with 2 photos enables it.
     */
    private void updateViewState() {
        if (uploadImages.size() >= maxImageCount) {
            pickPhotoButton.setVisibility(View.GONE);
        } else {
            pickPhotoButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(contentEditText.getText()) && uploadImages.size() == 0) {
            postTimeView.setEnabled(false);
        } else {
            postTimeView.setEnabled(true);
        }
    }

    /**
     * Saves the lover id, mood and photo list so a re-created screen keeps the draft photos; the
     * EditText keeps its own text.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("loveId", loverId);
        outState.putString("mood", mood);
        outState.putSerializable(UPLOAD_IMAGES_KEY, uploadImages);
    }

    /**
     * Same three values as the one-argument variant, for the persistable-state path.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt("loveId", loverId);
        outState.putString("mood", mood);
        outState.putSerializable(UPLOAD_IMAGES_KEY, uploadImages);
    }

    /**
     * Android calls this after onCreate, so these values replace the fresh list and intent id that
     * initData set.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loverId = savedInstanceState.getInt("loveId");
        mood = savedInstanceState.getString("mood");
        uploadImages = (ArrayList<DiaryUploadImage>) savedInstanceState.getSerializable(UPLOAD_IMAGES_KEY);
    }

    /**
     * Must run after initViews, because it attaches the watcher to the EditText and reads views
     * for measuring.
     */
    private void initData() {
        loverId = getIntent().getIntExtra("loveId", 0);
        uploadImages = new ArrayList<DiaryUploadImage>();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        contentEditText.addTextChangedListener(this);
        // Posted to the decor view so it runs after the first layout; measured before that, every
        // height would read as zero.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                contentMaxHeight = rootLayout.getHeight() -
                        $(R.id.fl_action_bar).getHeight() -
                        $(R.id.layout_select_mood).getHeight() -
                        $(R.id.rv_attached_images).getHeight() -
                        $(R.id.layout_bottom_bar).getHeight();
                // Example: root 1800px minus bars of 150, 120, 200 and 130 gives contentMaxHeight
                // 1200; with a 700px keyboard this is 500.
                emojiPanelMinHeight = contentMaxHeight - KeyboardUtil.getKeyboardHeight(TimeInfoCreateActivity.this);
                // With the same 1200px and a 3.0 density, 200dp is 600px, leaving 600.
                keyboardMinHeight = contentMaxHeight - DensityUtil.dip2px(keyboardOffsetDp);
            }
        });
    }

    /**
     * Binds views and click targets; initKeyboard and initRecyclerView come last because they use
     * the views bound here.
     */
    private void initViews() {
        panelWrapper = (KPSwitchPanelLinearLayout) $(R.id.panel_wrapper);
        emoticonButton = (ImageView) $(R.id.img_pick_emoticon);
        contentEditText = (EditText) $(R.id.et_content);
        emojiPanel = (EmojiPanel) $(R.id.emoji_panel);
        attachedImagesView = (RecyclerView) $(R.id.rv_attached_images);
        rootLayout = $(R.id.layout_root);
        postTimeView = (TextView) $(R.id.tv_post_time);
        contentLengthText = (TextView) $(R.id.tv_content_length);
        contentLengthText.setText(R.string.time_content_init_length);
        pickPhotoButton = (ImageView) $(R.id.img_pick_photo);
        pickPhotoButton.setOnClickListener(this);
        postTimeView.setOnClickListener(this);
        $(R.id.img_back).setOnClickListener(this);
        $(R.id.emoji_happy).setOnClickListener(this);
        $(R.id.emoji_laugh).setOnClickListener(this);
        $(R.id.emoji_sad).setOnClickListener(this);
        $(R.id.emoji_angry).setOnClickListener(this);
        $(R.id.emoji_numb).setOnClickListener(this);

        initKeyboard();
        initRecyclerView();
    }

    private void initRecyclerView() {
        attachedImagesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        attachedImagesView.addItemDecoration(new ItemDecoration(this).setSpace(10));
        attachedImagesView.setAdapter(new ImageAdapter());
    }

    private void initKeyboard() {
        // Keeps the panel height from being replaced by the library's recommended keyboard height.
        panelWrapper.setIgnoreRecommendHeight(true);
        KeyboardUtil.attach(this, panelWrapper, this);
        // Lets the emoticon button toggle between the soft keyboard and the panel, reporting each
        // toggle to onClickSwitch.
        KPSwitchConflictUtil.attach(panelWrapper, emoticonButton, contentEditText, this);
        // Emoji picks from the panel are written into the content EditText.
        emojiPanel.setTarget(contentEditText);
    }

    /**
     * Does nothing once the limit is reached; otherwise hides the keyboard so the dialog isn't
     * covered.
     */
    private void showPhotoSourceDialog() {
        if (uploadImages.size() < maxImageCount) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            new TimePhotoSourceSelector(TimeInfoCreateActivity.this)
                    .addSource(TimePhotoSource.Camera)
                    .addSource(TimePhotoSource.PhotoAlbum)
                    .addSource(TimePhotoSource.Cloud)
                    .setUploadImages(uploadImages)
                    .setMaxSelectCount(maxImageCount)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_post_time:
                postTime();
                break;
            case R.id.emoji_happy:
                selectMood("smile", R.id.emoji_happy);
                break;
            case R.id.emoji_laugh:
                selectMood("happy", R.id.emoji_laugh);
                break;
            case R.id.emoji_sad:
                selectMood("sad", R.id.emoji_sad);
                break;
            case R.id.emoji_angry:
                selectMood("angry", R.id.emoji_angry);
                break;
            case R.id.emoji_numb:
                selectMood("numb", R.id.emoji_numb);
                break;
            case R.id.img_pick_photo:
                showPhotoSourceDialog();
                break;
        }
    }

    /**
     * Toggles: tapping the emoji of the current mood clears it; tapping any other first resets all
     * five backgrounds, then highlights the new one.
     */
    private void selectMood(String targetMood, int viewId) {
        if (mood != null && mood.equals(targetMood)) {
            clearMood(viewId);
        } else {
            mood = targetMood;
            highlightEmoji(viewId);
        }
    }

    /**
     * Posting is handed to a background service and the screen closes at once, so upload success
     * or failure isn't reported here.
     */
    private void postTime() {
        if (checkPostable()) {
            MiniTimePost timePost = new MiniTimePost();
            timePost.setContent(contentEditText.getText().toString());
            timePost.setMood(mood);
            // Safe to read the user here only because checkPostable has just required a login.
            timePost.setCid(DalneLixApplicationLike.user.getId());
            timePost.setLoverId(loverId);
            PostTimeService.start(TimeInfoCreateActivity.this, timePost, 1, uploadImages);
            ToastUtil.show(TimeInfoCreateActivity.this, "正在发布时光");
            finish();
        }
    }

    /**
     * Checks length first, then login; exactly 140 characters passes, 141 shows the limit toast.
     * Returns false after either toast.
     */
    private boolean checkPostable() {
        if (contentEditText.getText().toString().length() > 140) {
            ToastUtil.show(TimeInfoCreateActivity.this, "字数不能超过140");
        } else if (!DalneLixApplicationLike.isLogin()) {
            ToastUtil.show(TimeInfoCreateActivity.this, "请重新登录");
            // Request code 6277 sends the result back to onActivityResult, which calls postTime
            // again once the user is logged in.
            LoginActivity.startForLoginResult(TimeInfoCreateActivity.this, true, 6277);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Resets all five emoji backgrounds before highlighting, so at most one shows as selected.
     */
    private void highlightEmoji(int viewId) {
        resetEmojiBackgrounds();
        Drawable redBG = getResources().getDrawable(R.drawable.bg_time_image_pick_press);
        $(viewId).setBackground(redBG);
    }

    /**
     * Only the tapped view is reset, which is enough because at most one is highlighted.
     */
    private void clearMood(int viewId) {
        mood = null;
        Drawable basicEmojiBG = getResources().getDrawable(R.drawable.bg_time_image_pick_normal);
        $(viewId).setBackground(basicEmojiBG);
    }

    private void resetEmojiBackgrounds() {
        $(R.id.emoji_angry).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
        $(R.id.emoji_happy).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
        $(R.id.emoji_numb).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
        $(R.id.emoji_laugh).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
        $(R.id.emoji_sad).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
    }

    /**
     * Passes the current photos' URIs as the picker's preselection; a URI that fails to parse only
     * triggers the toast, and the loop goes on with the rest.
     */
    private void openPhotoPicker() {
        ArrayList<Uri> uriList = new ArrayList<>(uploadImages.size());
        for (DiaryUploadImage image : uploadImages) {
            try {
                uriList.add(Uri.parse(image.getDisplayUri()));
            } catch (Exception e) {
                ToastUtil.show(TimeInfoCreateActivity.this, "操作失败，请检查手机内存卡是否正常");
            }
        }
        PickPhotoActivity.startForResult(TimeInfoCreateActivity.this, maxImageCount, uriList, true, photoRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch merges results with contains, so a photo already in the list is not added
        // twice, then refreshes the strip and buttons.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from login retries the post only when the user is now logged in.
            case 6277:
                if (DalneLixApplicationLike.isLogin()) {
                    postTime();
                }
                break;
            // The camera returns a single URI in getData; the extra true flag marks the image as
            // coming from the camera.
            case TimePhotoSourceSelector.REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Assumes a non-null Intent whenever the result is RESULT_OK.
                    Uri uri = data.getData();
                    DiaryUploadImage uploadImage = new DiaryUploadImage(uri.toString(), null, true);
                    if (!uploadImages.contains(uploadImage)) {
                        uploadImages.add(uploadImage);
                    }
                    attachedImagesView.getAdapter().notifyDataSetChanged();
                    updateViewState();
                }
                break;
            // Album picks from the selector and re-picks from openPhotoPicker both return URIs
            // under "photoList".
            case photoRequestCode:
            case TimePhotoSourceSelector.REQUEST_CODE_ALBUM:
                if (resultCode == RESULT_OK) {
                    ArrayList<Uri> list = data.getParcelableArrayListExtra("photoList");
                    if (list != null && list.size() > 0) {
                        for (Uri uri : list) {
                            DiaryUploadImage uploadImage = new DiaryUploadImage(uri.toString(), null);
                            if (!uploadImages.contains(uploadImage)) {
                                uploadImages.add(uploadImage);
                            }
                        }
                    }
                    attachedImagesView.getAdapter().notifyDataSetChanged();
                    updateViewState();
                }
                break;
            case TimePhotoSourceSelector.REQUEST_CODE_CLOUD:
                // Cloud images keep their MiniCloudImage alongside the URL.
                if (resultCode == RESULT_OK) {
                    ArrayList<MiniCloudImage> list = (ArrayList<MiniCloudImage>) data.getSerializableExtra("imageList");
                    if (list != null) {
                        for (MiniCloudImage image : list) {
                            DiaryUploadImage uploadImage = new DiaryUploadImage(image.getUrl(), image);
                            if (!uploadImages.contains(uploadImage)) {
                                uploadImages.add(uploadImage);
                            }
                        }
                    }
                    attachedImagesView.getAdapter().notifyDataSetChanged();
                    updateViewState();

                } else if (resultCode == PickCloudImageActivity.RESULT_LOCAL_ALBUM) {
                    openPhotoPicker();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs on every edit, so the post button and counter always match the text; e.g. 141
     * characters shows "141/140" in red.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateViewState();
        int length = contentEditText.getText().toString().length();
        // update content text length
        contentLengthText.setText(String.format("%1$s/140", length));
        if (length > 140) {
            contentLengthText.setTextColor(getResources().getColor(R.color.red));
        } else {
            contentLengthText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Only the opening of the panel is handled here; closing it is handled in onKeyboardShowing.
     */
    @Override
    public void onClickSwitch(boolean isShown) {
        if (isShown) {
            emoticonButton.setImageResource(R.drawable.keyboard);
            contentEditText.setMinimumHeight(keyboardMinHeight);
        }
    }

    @Override
    public void onKeyboardShowing(boolean isShown) {
        if (isShown) {
            contentEditText.setMinimumHeight(emojiPanelMinHeight);
            emoticonButton.setImageResource(R.drawable.diary_post_emoji);
        } else {
            if (panelWrapper.getVisibility() == View.VISIBLE) {
                contentEditText.setMinimumHeight(keyboardMinHeight);
            } else {
                contentEditText.setMinimumHeight(contentMaxHeight);
            }
        }
    }

    /**
     * Lays out positions 0 to size-1 as photos, plus one trailing add slot while fewer than 9 are
     * attached; e.g. 3 photos give 4 items with the add slot at position 3.
     */
    private class ImageAdapter extends RecyclerView.Adapter {
        private final int ADD_IMAGE_VIEW_TYPE = 1;
        private final int IMAGE_VIEW_TYPE = 2;

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Unknown view types return null; getItemViewType only produces these two.
            switch (viewType) {
                case ADD_IMAGE_VIEW_TYPE:
                    View footView = getLayoutInflater().inflate(R.layout.item_time_info_create_add_image, parent, false);
                    return AdapterViewHolder.create(footView, viewType);
                case IMAGE_VIEW_TYPE:
                    View v = getLayoutInflater().inflate(R.layout.item_time_info_uoload_image, parent, false);
                    return AdapterViewHolder.create(v, viewType);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            AdapterViewHolder holder = (AdapterViewHolder) viewHolder;
            if (holder.viewType == ADD_IMAGE_VIEW_TYPE) {
                // With no photos the add slot stays in place but invisible, leaving the bottom-bar
                // button as the way to add the first photo.
                if (uploadImages.size() == 0) {
                    holder.getView(R.id.img_time_add_image).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.img_time_add_image).setVisibility(View.VISIBLE);
                    holder.getView(R.id.img_time_add_image).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPhotoSourceDialog();
                        }
                    });
                }
            } else {
                // For photo items, position is always below uploadImages.size(), so get is in
                // range.
                final DiaryUploadImage image = uploadImages.get(position);
                holder.getImage(R.id.iv_image).load(image.getDisplayUri());
                holder.getView(R.id.delete_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int oldCount = uploadImages.size();
                        // Looks the image up again instead of using position, because the captured
                        // position goes stale after earlier removals.
                        int removeIndex = uploadImages.indexOf(image);
                        if (removeIndex < 0) return;
                        uploadImages.remove(removeIndex);
                        notifyItemRemoved(removeIndex);
                        // Example: with 9 photos, deleting one leaves 8, and the add slot
                        // reappears at position 8, which is oldCount - 1.
                        if (oldCount == maxImageCount) {
                            // the add slot comes back once the list drops below the limit
                            notifyItemInserted(oldCount - 1);
                        } else if (oldCount == 1) {
                            notifyDataSetChanged();
                        }
                        updateViewState();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            int count = uploadImages.size();
            // one extra slot for the add button while below the limit
            return count < maxImageCount ? count + 1 : count;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or past the photo count is the add slot, which exists only below the
            // limit.
            return position < uploadImages.size() ? IMAGE_VIEW_TYPE : ADD_IMAGE_VIEW_TYPE;
        }
    }
}
