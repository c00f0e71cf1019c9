/*
 * Lets the user write a review of one hotel: free text, three 0-based grades (environment, food,
 * service) and up to ten photos. Photos come from the picker as URIs and are held in uploadImages
 * as UploadImage entries. Each new entry uploads at once: a token is fetched, the file is
 * uploaded, and the entry's status and key are updated, with PhotoAdapter redrawing its tile. On
 * commit, validateInput checks the text, grades and upload states, and buildComment turns the
 * screen into a MiniHotelComment that is posted to the server. finish is overridden to ask before
 * discarding input, so the paths that should close without asking call super.finish directly.
 */
package com.selnoto.android.ui.hotel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.AlertDialogHelper;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.model.CommonImageTokenModel;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.photography.CommentPostPhotoActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCommentRating;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelComment;
import com.selnoto.common.mini.domain.MiniImage;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotelCommentPostActivity extends ToolbarActivity implements TextWatcher {
    /**
     * These request codes tell the picker's result apart from the preview screen's result in
     * onActivityResult.
     */
    private final int requestCodePick = 0;
    private final int requestCodePreview = 1;
    /**
     * maxTextLength is enforced by an input filter on the text box; maxImageCount is enforced by
     * addImages, by the picker it is passed to and by the adapter's tile count.
     */
    private final int maxTextLength = 2000;
    private final int maxImageCount = 10;
    @BindView(R.id.hotel_comment_post_image)
    ImageView ivHotel;
    @BindView(R.id.hotel_comment_post_name)
    TextView tvName;
    @BindView(R.id.hotel_comment_post_environment_text)
    TextView tvEnvironment;
    @BindView(R.id.hotel_comment_post_food_text)
    TextView tvFood;
    @BindView(R.id.hotel_comment_post_service_text)
    TextView tvService;
    @BindView(R.id.hotel_comment_post_environment_score)
    TextView tvEnvironmentScore;
    @BindView(R.id.hotel_comment_post_food_score)
    TextView tvFoodScore;
    @BindView(R.id.hotel_comment_post_service_score)
    TextView tvServiceScore;
    @BindView(R.id.hotel_comment_post_text)
    TextView tvEdit;
    @BindView(R.id.hotel_comment_post_text_count)
    TextView tvCount;
    @BindView(R.id.hotel_comment_post_environment_grade)
    GradeProgressView pbEnvironment;
    @BindView(R.id.hotel_comment_post_food_grade)
    GradeProgressView pbFood;
    @BindView(R.id.hotel_comment_post_service_grade)
    GradeProgressView pbService;
    @BindView(R.id.hotel_comment_post_recycler)
    RecyclerView ryImage;
    /**
     * Scale pulse played on the character counter when the text hits maxTextLength; it is built in
     * initViews.
     */
    private AnimatorSet animatorSet;
    private MiniHotel hotel;
    /**
     * Selected photos in display order. Each entry holds its URI, upload status and, after a
     * successful upload, its key. The list is shared by the adapter, validation, submit and saved
     * state.
     */
    private ArrayList<UploadImage> uploadImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_comment_post);
        ButterKnife.bind(this);

        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        if (hotel == null) {
            // The hotel must be passed as a serializable "hotel" extra; its name, id and first
            // slide image are read during setup and submit.
            throw new IllegalArgumentException("需要Hotel");
        }
        setTitle("发表评价");
        initViews(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCodePick:
                //对应于[选择图片]
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the whole new selection, not just additions, so addImages
                    // rebuilds the list from it.
                    List<Uri> uriList = data.getParcelableArrayListExtra("photoList");
                    addImages(uriList);
                }
                break;
            case requestCodePreview:
                //对应于[预览图片]
                if (resultCode == Activity.RESULT_OK) {
                    List<UploadImage> deletePhotoList = data.getParcelableArrayListExtra("deletePhotoList");
                    // The preview screen reports removed photos; each is matched by URI rather
                    // than by entry, and a URI no longer in the list is ignored.
                    for (UploadImage image : deletePhotoList) {
                        int i = indexOfImage(image.uri);
                        if (i != -1) {
                            uploadImages.remove(i);
                        }
                    }
                    // A full refresh is needed because removals shift later tiles and may bring
                    // back the add tile.
                    ryImage.getAdapter().notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hotel_comment_post_commit:
                // Nothing is sent unless every check passes; validateInput has already shown the
                // reason.
                if (!validateInput()) {
                    return;
                }
                final LoadingDialog loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                // The server answers with a Boolean; true means the comment was stored. The
                // loading dialog is dismissed on every outcome.
                HttpClient.getInstance().post(ApiUrls.commentAddUrl, buildComment(), null, new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean data) {
                        if (data) {
                            CustomToast.makeText(HotelCommentPostActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_OK);
                            // super.finish bypasses this activity's own finish, which would
                            // otherwise ask to discard a review that has just been posted.
                            HotelCommentPostActivity.super.finish();
                        } else {
                            CustomToast.show(HotelCommentPostActivity.this, "评价失败");
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call call, Exception exception) {
                        loadingDialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Updates the counter, e.g. "35/2000". Because the length filter stops input at 2000,
        // reaching exactly that length is the only case that turns the counter red and pulses it.
        tvCount.setText(String.format("%d/" + maxTextLength, s.length()));
        if (s.length() == maxTextLength) {
            tvCount.setTextColor(getResources().getColor(R.color.text_red));
            animatorSet.start();
        } else {
            tvCount.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    @Override
    public void finish() {
        // A screen with no text and no photos closes at once. Grades alone do not count as input
        // here.
        if (tvEdit.getText().length() <= 0 && uploadImages.size() <= 0) {
            super.finish();
            return;
        }
        new AlertDialogHelper(this, R.style.AlertDialog)
                .setMessage("是否放弃发表评价？")
                .setCancelable(true)
                .setPositiveButtonText("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming calls the parent's finish, so the dialog is not shown again.
                        HotelCommentPostActivity.super.finish();
                    }
                })
                .setNegativeButtonLabel("否")
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }
        // The photo list, with each entry's status and key, is what survives recreation; initViews
        // reads it back under the same key.
        outState.putParcelableArrayList("uploadImageList", uploadImages);
    }

    private void initViews(Bundle savedInstanceState) {
        animatorSet = new AnimatorSet();

        // Restoring the saved list keeps already uploaded photos instead of starting empty.
        if (savedInstanceState != null && savedInstanceState.containsKey("uploadImageList")) {
            uploadImages = savedInstanceState.getParcelableArrayList("uploadImageList");
            // Uploads that were running belong to the previous instance, so they are offered for retry.
            for (UploadImage restored : uploadImages) {
                if (restored.uploadStatus == UploadImage.Status.ongoing) {
                    restored.uploadStatus = UploadImage.Status.failure;
                }
            }
        } else {
            uploadImages = new ArrayList<>();
        }

        GlideApp
                .with(this)
                .load(hotel.getSlideImageGroup().get(0).getUrl() + "-app.b.jpg")
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.image_hold)
                .into(ivHotel);
        tvName.setText(hotel.getName());


        AnimatorSet duringAnim = new AnimatorSet();
        // The pulse grows the counter to 1.2 times its size, easing out, then shrinks it back to
        // 1.0, easing in. The 120 ms set below applies to each half, so the whole pulse takes 240
        // ms.
        duringAnim.playTogether(
                ObjectAnimator.ofFloat(tvCount, "scaleX", 1.2f),
                ObjectAnimator.ofFloat(tvCount, "scaleY", 1.2f)
        );
        duringAnim.setInterpolator(new DecelerateInterpolator());

        AnimatorSet backAnim = new AnimatorSet();
        backAnim.playTogether(
                ObjectAnimator.ofFloat(tvCount, "scaleX", 1.0f),
                ObjectAnimator.ofFloat(tvCount, "scaleY", 1.0f)
        );
        backAnim.setInterpolator(new AccelerateInterpolator());


        animatorSet.playSequentially(duringAnim, backAnim);
        animatorSet.setDuration(120);

        tvEdit.addTextChangedListener(this);
        // The length filter caps input at maxTextLength, which is what lets afterTextChanged treat
        // equality as the limit.
        tvEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
        tvCount.setText("0/" + maxTextLength);


        // Four photos per row; the recycler is made unfocusable so it does not take focus.
        ryImage.setLayoutManager(new FullyGridLayoutManager(this, 4));
        ryImage.setFocusable(false);
        ryImage.setFocusableInTouchMode(false);
        PhotoAdapter mPhotoAdapter = new PhotoAdapter();
        ryImage.setAdapter(mPhotoAdapter);
        ryImage.setItemAnimator(new DefaultItemAnimator());
        ryImage.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(6));


        pbEnvironment.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {
            @Override
            public void onGradeChanged(GradeProgressView view, float grade) {
                updateGradeViews(grade, tvEnvironmentScore, tvEnvironment, pbEnvironment);
            }
        });
        // Each bar starts at 0, the ungraded value that validateInput rejects. The listener is
        // registered first, so the labels update as soon as the grade changes.
        pbEnvironment.setGrade(0);


        pbFood.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {
            @Override
            public void onGradeChanged(GradeProgressView view, float grade) {
                updateGradeViews(grade, tvFoodScore, tvFood, pbFood);
            }
        });
        pbFood.setGrade(0);


        pbService.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {
            @Override
            public void onGradeChanged(GradeProgressView view, float grade) {
                updateGradeViews(grade, tvServiceScore, tvService, pbService);
            }
        });
        pbService.setGrade(0);
    }


    private MiniHotelComment buildComment() {
        MiniHotelComment comment = new MiniHotelComment();
        // The comment is tied to the signed-in user held by DalneLixApplicationLike.
        comment.setCid(DalneLixApplicationLike.user.getId());
        comment.setHotelId(hotel.getId());
        String userName = DalneLixApplicationLike.user.getName();
        // Without a user name, the display name masks the mobile number: its first three
        // characters, then "****", then everything from index 7. For example "12345678901" becomes
        // "123****8901".
        comment.setShowName(userName == null ? DalneLixApplicationLike.user.getMobile().substring(0, 3) + "****" + DalneLixApplicationLike.user.getMobile().substring(7) : userName);
        comment.setContent(tvEdit.getText().toString());
        comment.setImages(buildImageList());
        // Grades are truncated to int before lookup, so a fractional grade maps to the rating of
        // its whole part.
        comment.setEnvironmentRating(MiniCommentRating.lookupByRate((int) pbEnvironment.getGrade()));
        comment.setFoodRating(MiniCommentRating.lookupByRate((int) pbFood.getGrade()));
        comment.setServiceRating(MiniCommentRating.lookupByRate((int) pbService.getGrade()));
        comment.setSource("Android");
        return comment;
    }

    private List<MiniImage> buildImageList() {
        List<MiniImage> imageList = new ArrayList<>(uploadImages.size());
        for (UploadImage uploadImage : uploadImages) {
            MiniImage image = new MiniImage();
            // The uploaded key, not the local URI, is sent as the image URL. validateInput makes
            // sure every key is set before this runs.
            image.setUrl(uploadImage.key);
            imageList.add(image);
        }
        return imageList;
    }

    private void updateGradeViews(float grade, TextView tvGrade, TextView tvGradePhrase, GradeProgressView pbGrade) {
        // The numeric score is hidden at 0, so an ungraded category shows no number.
        tvGrade.setVisibility(grade == 0 ? View.INVISIBLE : View.VISIBLE);
        tvGrade.setText(grade + "");
        // An int grade with no matching rating hides the phrase label instead of showing stale
        // text.
        MiniCommentRating rating = MiniCommentRating.lookupByRate((int) grade);
        if (rating == null) {
            tvGradePhrase.setVisibility(View.INVISIBLE);
        } else {
            tvGradePhrase.setVisibility(View.VISIBLE);
            tvGradePhrase.setText(rating.getDescription());
        }
        // The phrase's background is tinted with the bar's current color, so label and bar match.
        tvGradePhrase.getBackground().setColorFilter(pbGrade.getDrawableColor(), PorterDuff.Mode.SRC_IN);
    }

    private boolean validateInput() {
        // The checks run in a fixed order: at least 10 characters, then each of the three grades,
        // then photo uploads. Only the first failure is reported.
        if (tvEdit.length() < 10) {
            showAlert("评价字数不能少于10个");
            return false;
        }
        if (pbEnvironment.getGrade() == 0) {
            showAlert("你未对“环境”进行评分");
            return false;
        }
        if (pbFood.getGrade() == 0) {
            showAlert("你未对“餐饮”进行评分");
            return false;
        }
        if (pbService.getGrade() == 0) {
            showAlert("你未对“服务”进行评分");
            return false;
        }
        // Any photo still uploading or failed blocks submission, because its key is not yet known.
        for (UploadImage image : uploadImages) {
            if (image.uploadStatus != UploadImage.Status.succeed) {
                showAlert("图片还没完成上传");
                return false;
            }
        }
        return true;
    }

    private void showAlert(String message) {
        new AlertDialogHelper(this, R.style.AlertDialog)
                .setMessage(message)
                .setCancelable(true)
                .addDefaultPositiveButton()
                .show();
    }

    /**
     * 在选择完图片后调用，用于添加进新增的图片
     */
    private void addImages(List<Uri> uriList) {
        List<UploadImage> newUploadImages = new ArrayList<>();
        for (Uri uri : uriList) {
            // Entries past maxImageCount in the picker's list are dropped.
            if (newUploadImages.size() >= maxImageCount) {
                break;
            }
            UploadImage newImage = new UploadImage(uri);
            // indexOf relies on UploadImage's equality to find a photo that is already in the
            // list, so its status and key are kept and it is not uploaded again.
            int idx = uploadImages.indexOf(newImage);
            if (idx == -1) { //首次上传
                newUploadImages.add(newImage);
                // A new photo starts uploading at once, given its index in the list being built.
                uploadImage(newImage, newUploadImages.size() - 1);
            } else { //该图片之前已添加
                newUploadImages.add(uploadImages.get(idx));
            }
        }
        //更新UI
        uploadImages.clear();
        uploadImages.addAll(newUploadImages);
        ryImage.getAdapter().notifyDataSetChanged();
    }

    private void uploadImage(final UploadImage image, final int position) {
        // The tile switches to the uploading state before the network work starts.
        image.uploadStatus = UploadImage.Status.ongoing;
        ryImage.getAdapter().notifyItemChanged(position);
        // Each upload first fetches a file name and token from the server, then uploads with them.
        // A failure at either step marks the photo as failed, and its tile then offers a retry.
        HttpClient.getInstance().get(ApiUrls.commentTokenUrl, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {
            @Override
            public void onFailure(Call call, Exception exception) {
                image.uploadStatus = UploadImage.Status.failure;
                ryImage.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onSuccess(List<CommonImageTokenModel> data) {
                if (data == null) {
                    image.uploadStatus = UploadImage.Status.failure;
                    ryImage.getAdapter().notifyDataSetChanged();
                    return;
                }
                // Only the first token entry is used.
                final String fileName = data.get(0).fileName;
                String token = data.get(0).token;
                ImageUtil.uploadImageAsync(HotelCommentPostActivity.this, image.uri, false, fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (!info.isOK()) {
                            image.uploadStatus = UploadImage.Status.failure;
                            ryImage.getAdapter().notifyDataSetChanged();
                            return;
                        }
                        // The server-assigned file name becomes the photo's key, which
                        // buildImageList later sends as its URL.
                        image.key = fileName;
                        image.uploadStatus = UploadImage.Status.succeed;
                        // A full refresh is used here instead of notifying one item.
                        ryImage.getAdapter().notifyDataSetChanged();
                    }
                }, null);
            }
        });
    }

    private int indexOfImage(Uri uri) {
        for (int i = 0; i < uploadImages.size(); i++) {
            // Matches by URI alone, unlike the equality check used by addImages.
            if (uploadImages.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    private class PhotoAdapter extends RecyclerView.Adapter {

        private final int viewTypeAdd = 0;
        private final int viewTypeImage = 1;

        @Override
        public int getItemViewType(int position) {
            // The add tile sits just after the last photo and appears only while fewer than
            // maxImageCount photos are chosen. For example, with 3 photos, position 3 is the add
            // tile.
            if (position == uploadImages.size() && uploadImages.size() != maxImageCount) {
                return viewTypeAdd;
            }
            return viewTypeImage;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case viewTypeAdd:
                    return new AddImageHolder(getLayoutInflater().inflate(R.layout.item_comment_image_holder, parent, false));
                case viewTypeImage:
                    return new UploadImageHolder(getLayoutInflater().inflate(R.layout.template_comment_item, parent, false));
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof UploadImageHolder) {
                UploadImageHolder uploadImageHolder = (UploadImageHolder) holder;
                final UploadImage image = uploadImages.get(position);

                // The overlay frame shows the upload state: hidden once uploaded, a spinner while
                // uploading, and a clickable retry hint after a failure.
                switch (image.uploadStatus) {
                    case succeed:
                        uploadImageHolder.frame.setVisibility(View.GONE);
                        break;
                    case ongoing:
                        uploadImageHolder.frame.setVisibility(View.VISIBLE);
                        uploadImageHolder.hintText.setText("正在上传");
                        uploadImageHolder.progressBar.setVisibility(View.VISIBLE);
                        uploadImageHolder.failureIcon.setVisibility(View.GONE);
                        // The retry listener set for a failed state is cleared, because holders
                        // are reused between photos.
                        uploadImageHolder.frame.setOnClickListener(null);
                        uploadImageHolder.frame.setClickable(false);
                        break;
                    case failure:
                        uploadImageHolder.frame.setVisibility(View.VISIBLE);
                        uploadImageHolder.hintText.setText("点击重试");
                        uploadImageHolder.progressBar.setVisibility(View.GONE);
                        uploadImageHolder.failureIcon.setVisibility(View.VISIBLE);
                        uploadImageHolder.frame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A retry uploads the same entry again, using the position this
                                // holder was bound with.
                                uploadImage(image, position);
                            }
                        });
                        break;
                }

                GlideApp.with(HotelCommentPostActivity.this).load(image.uri).transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.drawable.image_hold).into(uploadImageHolder.photo);
                uploadImageHolder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HotelCommentPostActivity.this, CommentPostPhotoActivity.class);
                        // The preview gets the whole list and the tapped index. The photos it
                        // deletes come back through onActivityResult under requestCodePreview.
                        intent.putParcelableArrayListExtra("uploadImageList", uploadImages);
                        intent.putExtra("position", position);
                        HotelCommentPostActivity.this.startActivityForResult(intent, requestCodePreview);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Tile count is the photos plus one add tile, capped at maxImageCount. For example, 3
            // photos give 4 tiles, and 10 photos give 10 tiles with no add tile.
            return Math.min(uploadImages.size() + 1, maxImageCount);
        }

        private class UploadImageHolder extends RecyclerView.ViewHolder {
            ImageView photo;
            LinearLayout frame;
            CircleProgressBar progressBar;
            ImageView failureIcon;
            TextView hintText;

            public UploadImageHolder(View itemView) {
                super(itemView);
                photo = (ImageView) itemView.findViewById(R.id.photo);
                frame = (LinearLayout) itemView.findViewById(R.id.frame);
                progressBar = (CircleProgressBar) itemView.findViewById(R.id.pb);
                failureIcon = (ImageView) itemView.findViewById(R.id.failure);
                hintText = (TextView) itemView.findViewById(R.id.text);
            }
        }

        private class AddImageHolder extends RecyclerView.ViewHolder {

            ImageView addButton;

            public AddImageHolder(View itemView) {
                super(itemView);
                addButton = (ImageView) itemView.findViewById(R.id.iv_add);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Uri> uriList = new ArrayList<>();
                        // The current URIs are passed so the picker opens with them already
                        // selected. Its result replaces the whole selection in addImages.
                        for (UploadImage image : uploadImages) {
                            uriList.add(image.uri);
                        }
                        PickPhotoActivity.startPick(HotelCommentPostActivity.this, maxImageCount, uriList, true, requestCodePick);
                    }
                });
            }
        }
    }
}
