/*
 * Builds a screen for composing a time post: text checked against a 140-character limit, an
 * optional mood picked from five emoji views, and attached images for the loveId passed in the
 * launch intent. Image results arrive in onActivityResult and are merged into uploadImages without
 * duplicates. ImageAdapter and refreshControls both redraw from that one list. Keyboard and
 * emoji-panel switching go through the kpswitch helpers, whose callbacks resize the text box using
 * heights measured after the first layout. Posting checks length and login, then hands the post
 * and images to PostTimeService and closes the screen.
 */
package com.selnoto.android.ui.time;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.android.service.PostTimeService;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.widget.dialog.TimePhotoSourceSelector;
import com.selnoto.android.widget.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniCloudImage;
import com.selnoto.common.mini.domain.MiniTimePost;

import java.util.ArrayList;

public class TimeInfoCreateActivity extends com.selnoto.android.ui.base.BaseActivity implements TextWatcher, View.OnClickListener, KPSwitchConflictUtil.SwitchClickListener, KeyboardUtil.OnKeyboardShowingListener {

    /**
     * Request code for launchPhotoPicker; onActivityResult handles it together with 60002, since
     * both return a "photoList" of Uris.
     */
    private final int pickPhotoRequestCode = 100;
    private final int extraRequestCode = 104;
    private KPSwitchPanelLinearLayout panelWrapper;
    private ImageView pickEmoticonButton;
    private EditText contentEditText;
    private EmojiPanel emojiPanel;
    private RecyclerView attachedImagesView;
    private View rootLayout;
    private TextView postTimeButton;
    private TextView contentLengthText;
    private ImageView pickPhotoButton;

    /**
     * The three min-height fields stay 0 until the post-layout Runnable in initData has run, so a
     * keyboard callback that fires earlier sets a minimum height of 0.
     */
    private int emojiMinHeight;
    private int keyboardMinHeight;
    private int fullMinHeight;

    private final int panelHeightDp = 200;
    private final String moodKey = "mood";
    private int loveId;

    private ArrayList<DiaryUploadImage> uploadImages;

    private InputMethodManager inputMethodManager;

    /**
     * Upper bound used by refreshControls, pickPhoto, the selector dialog and ImageAdapter's add
     * tile; at this count the add tile disappears.
     */
    private final int maxImageCount = 9;

    private String mood;

    private static final String UPLOAD_IMAGES_KEY = "mUploadImages";

    /**
     * The loveId extra set here is read back in initData, defaulting to 0 when absent.
     */
    public static void start(Context context, int loveId) {
        context.startActivity(createIntent(context, loveId));
    }

    public static Intent createIntent(Context context, int loveId) {
        Intent intent = new Intent(context,TimeInfoCreateActivity.class);
        intent.putExtra("loveId", loveId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_info_create);

        // initViews must run first because initData attaches the text watcher to contentEditText.
        // refreshControls must come last because it reads uploadImages, which is null until
        // initData creates it.
        initViews();
        initData();
        refreshControls();
    }

    /**
     * Example: with no text and 0 images, posting is disabled and the pick button shows; with 9
     * images the pick button is hidden whatever the text.
     */
    private void refreshControls() {
        if (uploadImages.size() >= maxImageCount) {
            pickPhotoButton.setVisibility(View.GONE);
        } else {
            pickPhotoButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(contentEditText.getText()) && uploadImages.size() == 0) {
            postTimeButton.setEnabled(false);
        } else {
            postTimeButton.setEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("loveId", loveId);
        // Writes loveId and mood, and restore reads both back.
        outState.putString(moodKey, mood);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so a saved loveId replaces the one initData read from the intent;
        // the intent value is kept only if the bundle lacks the key.
        super.onRestoreInstanceState(savedInstanceState);
        loveId = savedInstanceState.getInt("loveId", loveId);
        mood = savedInstanceState.getString(moodKey);
    }

    private void initData() {
        loveId = getIntent().getIntExtra("loveId", 0);
        uploadImages = new ArrayList<>();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        contentEditText.addTextChangedListener(this);

        // heights left for the text box, computed once the layout has been measured
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Example: a 1800 px root with bars and image row totalling 600 px gives 1200; at
                // a density of 3, the 200 dp panel is 600 px, so keyboardMinHeight becomes 600.
                fullMinHeight = rootLayout.getHeight()
                        - findView(R.id.fl_action_bar).getHeight()
                        - findView(R.id.layout_select_mood).getHeight()
                        - findView(R.id.rv_attached_images).getHeight()
                        - findView(R.id.layout_bottom_bar).getHeight();

                // This is the room left for the text box while the emoji panel is open, taken from
                // the value returned by KeyboardUtil.getKeyboardHeight.
                emojiMinHeight = fullMinHeight - KeyboardUtil.getKeyboardHeight(TimeInfoCreateActivity.this);
                keyboardMinHeight = fullMinHeight - DensityUtil.dipToPx(panelHeightDp);
            }
        });
    }

    private void initViews() {
        panelWrapper = (KPSwitchPanelLinearLayout) findView(R.id.panel_wrapper);
        pickEmoticonButton = (ImageView) findView(R.id.img_pick_emoticon);
        contentEditText = (EditText) findView(R.id.et_content);
        emojiPanel = (EmojiPanel) findView(R.id.emoji_panel);
        attachedImagesView = (RecyclerView) findView(R.id.rv_attached_images);
        rootLayout = findView(R.id.layout_root);
        postTimeButton = (TextView) findView(R.id.tv_post_time);
        contentLengthText = (TextView) findView(R.id.tv_content_length);
        contentLengthText.setText(R.string.time_content_init_length);

        pickPhotoButton = (ImageView) findView(R.id.img_pick_photo);
        pickPhotoButton.setOnClickListener(this);
        postTimeButton.setOnClickListener(this);
        findView(R.id.img_back).setOnClickListener(this);
        findView(R.id.emoji_angry).setOnClickListener(this);
        findView(R.id.emoji_happy).setOnClickListener(this);
        findView(R.id.emoji_laugh).setOnClickListener(this);
        findView(R.id.emoji_numb).setOnClickListener(this);
        findView(R.id.emoji_sad).setOnClickListener(this);

        initKeyboard();
        initRecycler();
    }

    private void initRecycler() {
        attachedImagesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        attachedImagesView.addItemDecoration(new DefaultItemDecoration(this).setSpacing(10));
        attachedImagesView.setAdapter(new ImageAdapter());
    }

    private void initKeyboard() {
        // The panel keeps its own layout height rather than one suggested from the measured
        // keyboard height.
        panelWrapper.setIgnoreRecommendHeight(true);

        // Registers this activity for keyboard show and hide callbacks;
        // KPSwitchConflictUtil.attach then ties the emoticon button to toggling between panel and
        // keyboard, reporting each toggle through onClickSwitch.
        KeyboardUtil.attach(this, panelWrapper, this);
        KPSwitchConflictUtil.attach(panelWrapper, pickEmoticonButton, contentEditText, this);
        emojiPanel.setTarget(contentEditText);
    }


    /**
     * Returns early at the cap. It hides the soft keyboard first so the selector dialog is not
     * drawn under it; the dialog receives the current list and the cap.
     */
    private void pickPhoto() {
        if (uploadImages.size() >= maxImageCount)
            return;

        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        new TimePhotoSourceSelector(this)
                .addSource(TimePhotoSource.Camera)
                .addSource(TimePhotoSource.PhotoAlbum)
                .addSource(TimePhotoSource.Cloud)
                .setDiaryImages(uploadImages)
                .setMaxCount(maxImageCount)
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_post_time:
                submitPost();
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
                pickPhoto();
                break;
        }
    }

    /**
     * Tapping the selected mood again clears it. Tapping a different one replaces it and moves the
     * highlight, because highlightMood resets all five backgrounds first.
     */
    private void selectMood(String mineMood, int viewId) {
        if (mood == null || !(mood.equals(mineMood))) {
            mood = mineMood;
            highlightMood(viewId);
        } else {
            clearMood(viewId);
        }
    }

    private void submitPost() {
        if (!validateInput()) return;

        // The content sent is the raw EditText text and may be empty when only images are
        // attached, since refreshControls enables posting for either.
        MiniTimePost post = new MiniTimePost();
        post.setContent(contentEditText.getText().toString());
        post.setMood(mood);
        // DalneLixApplicationLike.user is read here only after validateInput has confirmed that
        // the user is logged in.
        post.setCid(DalneLixApplicationLike.user.getId());
        post.setLoverId(loveId);

        // The activity finishes right after handing the post and uploadImages to PostTimeService,
        // so nothing on this screen observes the outcome.
        PostTimeService.start(this,post,1,uploadImages);

        CustomToast.show(this, "正在发布时光");
        finish();
    }

    private boolean validateInput() {
        // Mirrors the counter in afterTextChanged: 140 characters passes, 141 is rejected with a
        // toast.
        if (contentEditText.getText().toString().length() > 140) {
            CustomToast.show(this, "字数不能超过140");
            return false;
        }
        // If the user is logged out, the login screen is opened with request code 6277.
        // onActivityResult calls submitPost again for that code once the user is logged in.
        if (!DalneLixApplicationLike.isLogin()) {
            CustomToast.show(this, "请重新登录");
            LoginActivity.startForLoginResult(this, true, 6277);
            return false;
        }
        return true;
    }

    private void highlightMood(int viewId) {
        resetMoodBackgrounds();
        findView(viewId).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_press));
    }

    /**
     * Resets only the given view; the other four are already normal because highlightMood keeps at
     * most one highlighted.
     */
    private void clearMood(int viewId) {
        mood = null;
        findView(viewId).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
    }

    private void resetMoodBackgrounds() {
        findView(R.id.emoji_angry).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
        findView(R.id.emoji_happy).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
        findView(R.id.emoji_numb).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
        findView(R.id.emoji_laugh).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
        findView(R.id.emoji_sad).setBackground(getResources().getDrawable(R.drawable.bg_time_image_pick_normal));
    }

    private void launchPhotoPicker() {
        // A display Uri that fails to parse is skipped with a toast, and the picker opens with the
        // rest as its preselection.
        ArrayList<Uri> uris = new ArrayList<>(uploadImages.size());
        for (DiaryUploadImage image : uploadImages) {
            try {
                uris.add(Uri.parse(image.getDisplayUri()));
            } catch (Exception e) {
                CustomToast.show(this, "操作失败，请检查手机内存卡是否正常");
            }
        }

        PickPhotoActivity.startPick(this, 9, uris, true, pickPhotoRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch that adds images skips duplicates through List.contains, which relies on
        // DiaryUploadImage.equals, then refreshes the adapter and the buttons.
        switch (requestCode) {
            case 60001:
                if (resultCode == RESULT_OK) {
                    // A single Uri in data.getData(); the third constructor argument true marks
                    // this image apart from the list-based branches.
                    Uri uri = data.getData();
                    DiaryUploadImage image = new DiaryUploadImage(uri.toString(), null, true);
                    if (!uploadImages.contains(image)) {
                        uploadImages.add(image);
                    }
                    attachedImagesView.getAdapter().notifyDataSetChanged();
                    refreshControls();
                }
                break;
            case 60003:
                if (resultCode == RESULT_OK) {
                    // Cloud images are kept as both their URL and the MiniCloudImage object. A
                    // null list still refreshes the view without adding anything.
                    ArrayList<MiniCloudImage> images = (ArrayList<MiniCloudImage>) data.getSerializableExtra("imageList");
                    if (images != null) {
                        for (MiniCloudImage image : images) {
                            DiaryUploadImage uploadImage = new DiaryUploadImage(image.getUrl(), image);
                            if (!uploadImages.contains(uploadImage)) {
                                uploadImages.add(uploadImage);
                            }
                        }
                    }
                    attachedImagesView.getAdapter().notifyDataSetChanged();
                    refreshControls();
                } else if (resultCode == -5) {
                    // open the local photo picker instead
                    launchPhotoPicker();
                }
                break;
            case pickPhotoRequestCode:
            case 60002:
                if (resultCode == RESULT_OK) {
                    ArrayList<Uri> urisList = data.getParcelableArrayListExtra("photoList");
                    if (urisList != null && urisList.size() > 0) {
                        for (Uri uri : urisList) {
                            DiaryUploadImage image = new DiaryUploadImage(uri.toString(), null);
                            if (!uploadImages.contains(image)) {
                                uploadImages.add(image);
                            }
                        }
                    }
                    attachedImagesView.getAdapter().notifyDataSetChanged();
                    refreshControls();
                }
                break;
            case 6277:
                // back from the login screen, try posting again once logged in
                if (DalneLixApplicationLike.isLogin()) {
                    submitPost();
                }
                break;
            default:
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every edit so the post button follows whether the box is empty.
        refreshControls();
        int length = contentEditText.getText().toString().length();
        // Shows the count as, for example, "23/140"; the text turns red from 141 characters,
        // matching the rejection in validateInput.
        contentLengthText.setText(String.format("%1$s/140", length));
        if (length > 140) {
            contentLengthText.setTextColor(getResources().getColor(R.color.red));
        } else {
            contentLengthText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void onKeyboardShowing(boolean shown) {
        // Only the showing case is handled; when the keyboard hides, the text box keeps its last
        // minimum height until onClickSwitch changes it.
        if (shown) {
            pickEmoticonButton.setImageResource(R.drawable.keyboard);
            contentEditText.setMinimumHeight(keyboardMinHeight);
        }
    }

    @Override
    public void onClickSwitch(boolean shown) {
        // true means the emoji panel was switched in, so the icon changes back to the emoji image.
        // Otherwise the box takes keyboardMinHeight while the panel wrapper is visible, or the
        // full height when both are gone.
        if (shown) {
            contentEditText.setMinimumHeight(emojiMinHeight);
            pickEmoticonButton.setImageResource(R.drawable.diary_post_emoji);
        } else if(panelWrapper.getVisibility() == View.VISIBLE) {
            contentEditText.setMinimumHeight(keyboardMinHeight);
        } else {
            contentEditText.setMinimumHeight(fullMinHeight);
        }
    }

    /**
     * Lists the attached images, followed by one add tile while fewer than maxImageCount are
     * attached.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_ADD = 1;
        private final int VIEW_TYPE_IMAGE = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Any view type other than the two constants leaves holder null; getItemViewType only ever
         * returns those two.
         */
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;
            switch (viewType) {
                case VIEW_TYPE_ADD:
                    holder = ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_time_info_create_add_image, parent, false), viewType);
                    break;
                case VIEW_TYPE_IMAGE:
                    holder = ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_time_info_uoload_image, parent, false), viewType);
                    break;
            }
            return holder;
        }

        public void bindViewHolder(ItemViewHolder holder, int position) {
            if (holder.position == VIEW_TYPE_ADD) {
                // With no images the add tile is INVISIBLE, so it still takes up its space but
                // cannot be tapped.
                if (uploadImages.size() == 0) {
                    holder.getView(R.id.img_time_add_image).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.img_time_add_image).setVisibility(View.VISIBLE);
                    holder.getView(R.id.img_time_add_image).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            pickPhoto();
                        }
                    });
                }
            } else {
                // Captures the image object rather than the position, so a delete after earlier
                // removals still finds the right entry with indexOf.
                final DiaryUploadImage image = uploadImages.get(position);
                holder.getStyledTextView(R.id.iv_image).setImageUrl(image.getDisplayUri());
                holder.getView(R.id.delete_image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int oldCount = uploadImages.size();
                        int index = uploadImages.indexOf(image);
                        if (index < 0) return;
                        uploadImages.remove(index);
                        notifyItemRemoved(index);
                        // Example: at 9 images there is no add tile. Removing one leaves 8 images
                        // plus the tile, so the tile is announced as inserted at position 8 after
                        // the removal.
                        if (oldCount == maxImageCount) {
                            notifyItemInserted(oldCount - 1);
                        } else if (oldCount == 1) {
                            notifyDataSetChanged();
                        }
                        refreshControls();
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 3 images, positions 0 to 2 are images and position 3 is the add tile.
            if (position < uploadImages.size()) {
                return VIEW_TYPE_IMAGE;
            } else {
                return VIEW_TYPE_ADD;
            }
        }

        @Override
        public int getItemCount() {
            // Example: 3 images give 4 items; 9 give 9, because the add tile is dropped at the
            // cap.
            int count = uploadImages.size();
            if (count < maxImageCount) {
                return count + 1;
            }
            return count;
        }
    }
}
