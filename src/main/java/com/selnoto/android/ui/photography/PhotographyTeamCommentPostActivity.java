/*
 * Screen where a user rates a photography team in three categories, writes a text review and
 * attaches up to ten photos, then posts the comment. Picked photos are kept in the uploadImages
 * list, which is the single shared state: each new photo gets an upload token from the server and
 * is uploaded in the background, and its status drives how the grid cell is drawn. The grid and
 * this activity both read and change that list, and a result from the picker or the photo viewer
 * rebuilds or prunes it. Posting is allowed only once every photo has finished uploading, since
 * each photo is sent by the file name the server issued.
 */
package com.selnoto.android.ui.photography;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.model.CommonImageTokenModel;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.android.widget.TouchImageView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCommentRating;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTeamComment;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the TextWatcher for the review field so it can keep the character counter current;
 * onClick is public and reacts only to the commit button id.
 */
public class PhotographyTeamCommentPostActivity extends ToolbarActivity implements TextWatcher {

    /**
     * The followOrderId extra is read back in buildComment, where -1 is used if it is absent.
     */
    public static void start(Context context, MiniPhotoTeam photoTeam, int followOrderId) {
        Intent intent = new Intent(context, PhotographyTeamCommentPostActivity.class);
        intent.putExtra("photoTeam", photoTeam);
        intent.putExtra("followOrderId", followOrderId);
        context.startActivity(intent);
    }

    /**
     * View types for the photo grid: the trailing add tile versus an uploaded or uploading photo.
     */
    private final int VIEW_TYPE_ADD = 0;
    private final int VIEW_TYPE_IMAGE = 1;
    /**
     * Enforced by the LengthFilter set in initViews; afterTextChanged writes 2000 literally in its
     * format string, so the two must change together.
     */
    private final int MAX_TEXT_LENGTH = 2000;
    /**
     * Caps the picker selection, the list built by addImages and the number of grid cells.
     */
    private final int MAX_IMAGES = 10;

    private NetworkDraweeView photographerImage;
    private TextView nameView, photoScoreView, modelScoreView, serviceScoreView;
    private TextView textCountView;
    private TextView photoTextView, modelTextView, serviceTextView;
    private GradeProgressView photoGrade, modelGrade, serviceGrade;
    private EditText contentEdit;
    private RecyclerView imageRecycler;
    /**
     * Pulse on the counter, played each time the text reaches the length cap.
     */
    private AnimatorSet pulseAnimator;

    private MiniPhotoTeam photoTeam;
    /**
     * Order here equals adapter position; saved in onSaveInstanceState so a recreated activity
     * keeps its photos and their upload state.
     */
    private ArrayList<UploadImage> uploadImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_team_comment_post);
        // The team is required: a missing extra throws instead of showing an empty form.
        photoTeam = (MiniPhotoTeam) getIntent().getSerializableExtra("photoTeam");
        if (photoTeam == null) {
            throw new IllegalArgumentException("\u9700\u8981PhotoTeam");
        }
        setTitle("\u53d1\u8868\u8bc4\u4ef7");
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        pulseAnimator = new AnimatorSet();
        // Restores photos saved by onSaveInstanceState; a fresh start begins with an empty list.
        if (savedInstanceState != null && savedInstanceState.containsKey("uploadImageList")) {
            uploadImages = savedInstanceState.getParcelableArrayList("uploadImageList");
            for (UploadImage restoredImage : uploadImages) {
                // An upload that was running belonged to the previous instance; offer a retry.
                if (restoredImage.uploadStatus == UploadImage.Status.ongoing) {
                    restoredImage.uploadStatus = UploadImage.Status.failure;
                }
            }
        } else {
            uploadImages = new ArrayList<>();
        }
        photographerImage = findView(R.id.photography_team_comment_post_image);
        nameView = findView(R.id.photography_team_comment_post_name);
        photoScoreView = findView(R.id.photography_team_comment_post_photo_score);
        photoGrade = findView(R.id.photography_team_comment_post_photo_grade);
        photoTextView = findView(R.id.photography_team_comment_post_photo_text);
        modelScoreView = findView(R.id.photography_team_comment_post_model_score);
        modelGrade = findView(R.id.photography_team_comment_post_model_grade);
        modelTextView = findView(R.id.photography_team_comment_post_model_text);
        serviceScoreView = findView(R.id.photography_team_comment_post_service_score);
        serviceGrade = findView(R.id.photography_team_comment_post_service_grade);
        serviceTextView = findView(R.id.photography_team_comment_post_service_text);
        contentEdit = findView(R.id.photography_team_comment_post_text);
        textCountView = findView(R.id.photography_team_comment_post_text_count);
        imageRecycler = findView(R.id.photography_team_comment_post_recycler);
        photographerImage.setImageUrl(photoTeam.getPhotographer().getHeadImgFileName());
        nameView.setText(photoTeam.getPhotographer().getName());

        // 动画
        AnimatorSet enlarge = new AnimatorSet();
        // Grows the counter to 1.2x, then shrinks it back to 1x; setDuration on the outer set
        // gives each child 120 ms, so a pulse runs about 240 ms.
        enlarge.playTogether(
                ObjectAnimator.ofFloat(textCountView, "scaleX", 1.2f),
                ObjectAnimator.ofFloat(textCountView, "scaleY", 1.2f)
        );
        enlarge.setInterpolator(new DecelerateInterpolator());
        AnimatorSet scale = new AnimatorSet();
        scale.playTogether(
                ObjectAnimator.ofFloat(textCountView, "scaleX", 1f),
                ObjectAnimator.ofFloat(textCountView, "scaleY", 1f)
        );
        scale.setInterpolator(new AccelerateInterpolator());
        pulseAnimator.playSequentially(enlarge, scale);
        pulseAnimator.setDuration(120);

        // With the LengthFilter the text can never exceed MAX_TEXT_LENGTH, so afterTextChanged
        // sees at most 2000 characters.
        contentEdit.addTextChangedListener(this);
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        textCountView.setText("0/" + MAX_TEXT_LENGTH);
        // Four photos per row; the grid is kept from taking focus.
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(this, 4);
        imageRecycler.setLayoutManager(layoutManager);
        imageRecycler.setFocusable(false);
        imageRecycler.setFocusableInTouchMode(false);
        imageRecycler.setAdapter(new CommentImageAdapter());
        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        imageRecycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(6));
        // Each of the three grades updates its own score label and description through
        // updateGrade.
        photoGrade.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {

            @Override
            public void onGradeChanged(GradeProgressView progressBar, float grade) {
                updateGrade(grade, photoScoreView, photoTextView, photoGrade);
            }
        });
        // A grade of 0 means not rated, which validateInput rejects.
        photoGrade.setGrade(0);
        modelGrade.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {

            @Override
            public void onGradeChanged(GradeProgressView progressBar, float grade) {
                updateGrade(grade, modelScoreView, modelTextView, modelGrade);
            }
        });
        modelGrade.setGrade(0);
        serviceGrade.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {

            @Override
            public void onGradeChanged(GradeProgressView progressBar, float grade) {
                updateGrade(grade, serviceScoreView, serviceTextView, serviceGrade);
            }
        });
        serviceGrade.setGrade(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the photo viewer opened in onBindViewHolder; code 0 handles
        // the selection list returned under photoList.
        switch (requestCode) {
            case 0: {
                if (resultCode == Activity.RESULT_OK) {
                    // The returned list is the full selection, so addImages replaces the current
                    // list rather than appending to it.
                    addImages(data.<Uri>getParcelableArrayListExtra("photoList"));
                }
                break;
            }
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    // Removes each deleted photo by uri; a uri no longer in the list is ignored,
                    // and one refresh follows all removals.
                    ArrayList<UploadImage> deleteImages = data.getParcelableArrayListExtra("deletePhotoList");
                    for (UploadImage image : deleteImages) {
                        int index = indexOfImage(image.uri);
                        if (index != -1) {
                            uploadImages.remove(index);
                        }
                    }
                    imageRecycler.getAdapter().notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Nothing is sent unless validateInput passes, which includes every photo having finished
     * uploading.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photography_team_comment_post_commit: {
                if (validateInput()) {
                    final LoadingDialog loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                    HttpClient.getInstance().post(ApiUrls.photoTeamCommentAddUrl, buildComment(), null, new StringCallback() {

                        @Override
                        public void onSuccess(String result) {
                            // Only the exact body "success" counts as posted; super.finish skips
                            // the discard prompt in finish, which would otherwise appear because
                            // the text is non-empty.
                            if ("success".equals(result)) {
                                CustomToast.makeText(PhotographyTeamCommentPostActivity.this, "\u8bc4\u4ef7\u6210\u529f", Toast.LENGTH_SHORT).show();
                                setResult(Activity.RESULT_OK);
                                PhotographyTeamCommentPostActivity.super.finish();
                            } else {
                                // Any other body is shown to the user as a toast, and the form
                                // stays open for another try.
                                CustomToast.makeText(PhotographyTeamCommentPostActivity.this, result, Toast.LENGTH_SHORT).show();
                            }
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Call httpCall, Exception exception) {
                            // A network failure only closes the loading dialog and shows no
                            // message.
                            loadingDialog.dismiss();
                        }
                    });
                }
                break;
            }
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
        // Example: after typing 37 characters the counter reads 37/2000.
        textCountView.setText(String.format("%d/2000", s.length()));
        // Because of the filter, equality happens only when the text is full; the counter turns
        // red and pulses, and any shorter text resets it to black.
        if (s.length() == MAX_TEXT_LENGTH) {
            textCountView.setTextColor(getResources().getColor(R.color.text_red));
            pulseAnimator.start();
        } else {
            textCountView.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    @Override
    public void finish() {
        // Leaving with typed text or any photo asks for confirmation; "yes" calls super.finish
        // directly so the prompt is not shown twice.
        if (contentEdit.getText().length() > 0 || uploadImages.size() > 0) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setMessage("\u662f\u5426\u653e\u5f03\u53d1\u8868\u8bc4\u4ef7\uff1f")
                    .setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PhotographyTeamCommentPostActivity.super.finish();
                        }
                    })
                    .setNegativeButton("\u5426", null)
                    .show();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The framework passes a non-null bundle; a new bundle made here would not be saved.
        if (outState == null) {
            outState = new Bundle();
        }
        // Saves the photo list together with each photo's upload status and key.
        outState.putParcelableArrayList("uploadImageList", uploadImages);
    }

    /**
     * Collects all form state into the request body; assumes validateInput has already passed.
     */
    private MiniPhotoTeamComment buildComment() {
        MiniPhotoTeamComment comment = new MiniPhotoTeamComment();
        comment.setTeamId(photoTeam.getId());
        comment.setSource("Android");
        // Falls back to -1 when the activity was started without a followOrderId.
        comment.setFollowOrderId(getIntent().getIntExtra("followOrderId", -1));
        comment.setContent(contentEdit.getText().toString());
        comment.setImages(buildImages());
        // The float grade is cut to an int before lookup, so a grade of 4.5 is sent as the rating
        // for 4.
        comment.setPhotoRating(MiniCommentRating.lookupByRate((int) photoGrade.getGrade()));
        comment.setModelRating(MiniCommentRating.lookupByRate((int) modelGrade.getGrade()));
        comment.setServiceRating(MiniCommentRating.lookupByRate((int) serviceGrade.getGrade()));
        return comment;
    }

    /**
     * Each image URL is the key stored when its upload succeeded, so this relies on validateInput
     * having checked that every upload is done.
     */
    private List<MiniImage> buildImages() {
        List<MiniImage> images = new ArrayList<>(uploadImages.size());
        for (UploadImage uploadImage : uploadImages) {
            MiniImage image = new MiniImage();
            image.setUrl(uploadImage.key);
            images.add(image);
        }
        return images;
    }

    /**
     * Refreshes one rating row from its grade: the numeric score, the description text and the
     * tint of the description's background.
     */
    private void updateGrade(float grade, TextView scoreView, TextView textView, GradeProgressView gradeProgress) {
        // The score is hidden but keeps its space at 0, so the layout does not shift when a grade
        // is first chosen.
        scoreView.setVisibility(grade == 0 ? View.INVISIBLE : View.VISIBLE);
        // Shown as a float, so a grade of 3 displays as "3.0".
        scoreView.setText("" + grade);
        // Uses the same truncated int lookup as buildComment, so the description shown matches the
        // rating that will be sent.
        MiniCommentRating commentRating = MiniCommentRating.lookupByRate((int) grade);
        if (commentRating == null) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(commentRating.getDescription());
        }
        // SRC_IN tints the background with the grade view's current colour while keeping the
        // background's shape.
        textView.getBackground().setColorFilter(gradeProgress.getDrawableColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own dialog:
     * length of at least 10, then the photo, model and service grades, then uploads.
     */
    private boolean validateInput() {
        if (contentEdit.length() < 10) {
            new AlertDialog.Builder(PhotographyTeamCommentPostActivity.this, R.style.AlertDialog)
                    .setCancelable(true)
                    .setMessage("\u8bc4\u4ef7\u5b57\u6570\u4e0d\u80fd\u5c11\u4e8e10\u4e2a")
                    .setPositiveButton("\u786e\u5b9a", null)
                    .show();
            return false;
        }
        if (photoGrade.getGrade() == 0) {
            new AlertDialog.Builder(PhotographyTeamCommentPostActivity.this, R.style.AlertDialog)
                    .setCancelable(true)
                    .setMessage("\u4f60\u672a\u5bf9\u201c\u6444\u5f71\u201d\u8fdb\u884c\u8bc4\u5206")
                    .setPositiveButton("\u786e\u5b9a", null)
                    .show();
            return false;
        }
        if (modelGrade.getGrade() == 0) {
            new AlertDialog.Builder(PhotographyTeamCommentPostActivity.this, R.style.AlertDialog)
                    .setCancelable(true)
                    .setMessage("\u4f60\u672a\u5bf9\u201c\u9020\u578b\u201d\u8fdb\u884c\u8bc4\u5206")
                    .setPositiveButton("\u786e\u5b9a", null)
                    .show();
            return false;
        }
        if (serviceGrade.getGrade() == 0) {
            new AlertDialog.Builder(PhotographyTeamCommentPostActivity.this, R.style.AlertDialog)
                    .setCancelable(true)
                    .setMessage("\u4f60\u672a\u5bf9\u201c\u670d\u52a1\u201d\u8fdb\u884c\u8bc4\u5206")
                    .setPositiveButton("\u786e\u5b9a", null)
                    .show();
            return false;
        }
        // A photo that is still uploading or has failed blocks posting; the user has to wait or
        // tap it to retry.
        for (UploadImage uploadImage : uploadImages) {
            if (uploadImage.uploadStatus != UploadImage.Status.succeed) {
                new AlertDialog.Builder(PhotographyTeamCommentPostActivity.this, R.style.AlertDialog)
                        .setCancelable(true)
                        .setMessage("\u56fe\u7247\u8fd8\u6ca1\u5b8c\u6210\u4e0a\u4f20")
                        .setPositiveButton("\u786e\u5b9a", null)
                        .show();
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the list in the picker's order, capped at MAX_IMAGES, reusing entries equal to an
     * existing one so their upload state is kept. Example: current [A done, B done], picker
     * returns [B, C]; the result is [B kept, C new and uploading at position 1], and A is dropped.
     */
    private void addImages(List<Uri> photoList) {
        List<UploadImage> images = new ArrayList<>();
        for (Uri photo : photoList) {
            if (images.size() >= MAX_IMAGES) {
                break;
            }
            UploadImage uploadImage = new UploadImage(photo);
            // Matches with UploadImage.equals, unlike indexOfImage, which compares uris directly.
            int index = uploadImages.indexOf(uploadImage);
            if (index != -1) {
                images.add(uploadImages.get(index));
                continue;
            }
            images.add(uploadImage);
            // Starts the upload for new photos only, using the position the photo will have once
            // the list is replaced below.
            uploadImage(uploadImage, images.size() - 1);
        }
        // Replaces the list in place so that the adapter and the saved state keep using the same
        // list object.
        uploadImages.clear();
        uploadImages.addAll(images);
        imageRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Two steps: fetch an upload token and file name from the server, then upload the file under
     * that name. Any failure marks the photo failed, which makes its cell offer a retry.
     */
    private void uploadImage(final UploadImage image, final int position) {
        // Marked ongoing right away so validateInput blocks posting and the cell shows progress
        // while the token is fetched.
        image.uploadStatus = UploadImage.Status.ongoing;
        imageRecycler.getAdapter().notifyItemChanged(position);
        HttpClient.getInstance().get(ApiUrls.photoTeamCommentTokenUrl, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {

            @Override
            public void onFailure(Call httpCall, Exception exception) {
                image.uploadStatus = UploadImage.Status.failure;
                imageRecycler.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onSuccess(List<CommonImageTokenModel> data) {
                // Only the first token entry is used, and it must carry both a token and a file
                // name, or the photo is marked failed.
                if (data == null || data.size() == 0 || TextUtils.isEmpty(data.get(0).token) || TextUtils.isEmpty(data.get(0).fileName)) {
                    image.uploadStatus = UploadImage.Status.failure;
                    imageRecycler.getAdapter().notifyDataSetChanged();
                    return;
                }
                final String fileName = data.get(0).fileName;
                String uploadToken = data.get(0).token;
                // The false argument and the trailing null are passed to
                // ImageUtil.uploadImageAsync as they stand.
                ImageUtil.uploadImageAsync(PhotographyTeamCommentPostActivity.this, image.uri, false, fileName, uploadToken, new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                        if (!respInfo.isOK()) {
                            image.uploadStatus = UploadImage.Status.failure;
                            imageRecycler.getAdapter().notifyDataSetChanged();
                        } else {
                            // Stores the server-issued file name rather than the key from the
                            // callback; buildImages sends this as the image URL.
                            image.key = fileName;
                            image.uploadStatus = UploadImage.Status.succeed;
                            imageRecycler.getAdapter().notifyDataSetChanged();
                        }
                    }
                }, null);
            }
        });
    }

    /**
     * Linear search by uri, used to match deletions from the photo viewer; returns -1 if no photo
     * has that uri.
     */
    private int indexOfImage(Uri uri) {
        for (int i = 0; i < uploadImages.size(); i++) {
            if (uploadImages.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows one cell per photo plus a trailing add tile while fewer than MAX_IMAGES photos are
     * present.
     */
    private class CommentImageAdapter extends RecyclerView.Adapter {

        private class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView photoView, failureIcon;
            LinearLayout frameLayout;
            CircleProgressBar progressBar;
            TextView statusText;

            public ImageViewHolder(View itemView) {
                super(itemView);
                photoView = (ImageView) itemView.findViewById(R.id.photo);
                frameLayout = (LinearLayout) itemView.findViewById(R.id.frame);
                progressBar = (CircleProgressBar) itemView.findViewById(R.id.pb);
                failureIcon = (ImageView) itemView.findViewById(R.id.failure);
                statusText = (TextView) itemView.findViewById(R.id.text);
            }
        }

        private class AddImageViewHolder extends RecyclerView.ViewHolder {

            TouchImageView addImageView;

            public AddImageViewHolder(View itemView) {
                super(itemView);
                // The add tile is a square TouchImageView built in code with no layout; its image
                // is fitted inside it.
                addImageView = (TouchImageView) itemView;
                addImageView.setAspectRatio(1.0f);
                addImageView.invalidate();
                addImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                addImageView.setImageResource(R.drawable.photo_team_comment_post_upload);
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current uris so the picker opens with them already selected;
                        // its result then replaces the whole list in addImages.
                        ArrayList<Uri> selectedPhotos = new ArrayList<>();
                        for (UploadImage image : uploadImages) {
                            selectedPhotos.add(image.uri);
                        }
                        PickPhotoActivity.startPick(PhotographyTeamCommentPostActivity.this, MAX_IMAGES, selectedPhotos, true, 0);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The add tile sits just past the last photo and disappears once the list is full.
            // Example: with 3 photos, position 3 is the add tile.
            if (position == uploadImages.size() && uploadImages.size() != MAX_IMAGES) {
                return VIEW_TYPE_ADD;
            }
            return VIEW_TYPE_IMAGE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_ADD: {
                    return new AddImageViewHolder(new TouchImageView(PhotographyTeamCommentPostActivity.this));
                }
                case VIEW_TYPE_IMAGE: {
                    // Photo cells come from template_comment_item, which holds the progress and
                    // failure overlay.
                    View v = getLayoutInflater().inflate(R.layout.template_comment_item, parent, false);
                    return new ImageViewHolder(v);
                }
            }
            return null;
        }

        /**
         * Draws a photo cell from its upload status, then loads the photo and sets its tap to open
         * the viewer; the add tile needs no binding.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ImageViewHolder) {
                final UploadImage image = uploadImages.get(position);
                switch (image.uploadStatus) {
                    // A finished upload hides the overlay entirely.
                    case succeed: {
                        ((ImageViewHolder) holder).frameLayout.setVisibility(View.GONE);
                        break;
                    }
                    // While uploading, the overlay shows a spinner and ignores taps, so the same
                    // photo cannot be uploaded twice at once.
                    case ongoing: {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.frameLayout.setVisibility(View.VISIBLE);
                        imageViewHolder.statusText.setText("\u6b63\u5728\u4e0a\u4f20");
                        imageViewHolder.progressBar.setVisibility(View.VISIBLE);
                        imageViewHolder.failureIcon.setVisibility(View.GONE);
                        imageViewHolder.frameLayout.setOnClickListener(null);
                        imageViewHolder.frameLayout.setClickable(false);
                        break;
                    }
                    // After a failure, the overlay shows the failure icon, and a tap on it
                    // restarts the whole token and upload sequence for that photo.
                    case failure: {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.frameLayout.setVisibility(View.VISIBLE);
                        imageViewHolder.statusText.setText("\u70b9\u51fb\u91cd\u8bd5");
                        imageViewHolder.progressBar.setVisibility(View.GONE);
                        imageViewHolder.failureIcon.setVisibility(View.VISIBLE);
                        imageViewHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uploadImage(image, position);
                            }
                        });
                        break;
                    }
                }
                GlideApp.with(PhotographyTeamCommentPostActivity.this)
                        .load(image.uri)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.image_hold)
                        .into(((ImageViewHolder) holder).photoView);
                ((ImageViewHolder) holder).photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the viewer at the tapped position with the full list; the photos
                        // deleted there come back with request code 1 under deletePhotoList.
                        Intent intent = new Intent(PhotographyTeamCommentPostActivity.this, CommentPostPhotoActivity.class);
                        intent.putParcelableArrayListExtra("uploadImageList", uploadImages);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One cell for the add tile on top of the photos, capped at MAX_IMAGES. Example: 4
            // photos give 5 cells, while 10 photos give 10 cells and no add tile.
            return Math.min(uploadImages.size() + 1, MAX_IMAGES);
        }
    }
}
