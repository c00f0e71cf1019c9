/*
 * Runs the screen where a signed-in user rates a hotel on environment, food and service, writes a
 * review and attaches up to ten photos. Each photo picked is uploaded at once: a token and file
 * name come from "/comment/token", then the upload runs, and the image's status drives its grid
 * cell (spinner, retry, or plain photo). The shared uploadImages list feeds the photo grid, the
 * preview screen, the submit check and the posted comment, and it survives rotation through the
 * saved state. Submitting is blocked until the text is long enough, all three grades are set and
 * every photo has uploaded; leaving with unsent input asks for confirmation first.
 */
package com.selnoto.android.activity.hotel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.photography.CommentPostPhotoActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.GradeProgressView;
import com.selnoto.android.widget.TouchImageView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCommentRating;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelComment;
import com.selnoto.common.mini.domain.MiniImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotelCommentPostActivity extends BaseActivity3 implements TextWatcher {

    /**
     * Request codes that onActivityResult uses to tell the photo picker's result from the photo
     * preview's result.
     */
    private final int REQUEST_PICK_PHOTO = 0;
    private final int REQUEST_PREVIEW_PHOTO = 1;
    /**
     * Enforced by the LengthFilter in initViews, so the text can reach this length but never pass
     * it.
     */
    private final int MAX_TEXT_LENGTH = 2000;
    /**
     * Caps both how many photos addImages keeps and the grid size in PhotoAdapter.
     */
    private final int MAX_IMAGES = 10;

    private NetworkDraweeView hotelImage;
    private TextView nameText;

    private TextView environmentScoreText;
    private GradeProgressView environmentGrade;
    private TextView environmentText;

    private TextView foodScoreText;
    private GradeProgressView foodGrade;
    private TextView foodText;

    private TextView serviceScoreText;
    private GradeProgressView serviceGrade;
    private TextView serviceText;

    private EditText contentEdit;
    private TextView countText;
    /**
     * Pulses the counter when the text hits MAX_TEXT_LENGTH; built once in initViews and restarted
     * on each hit.
     */
    private AnimatorSet countAnimator;

    private RecyclerView recyclerView;

    private MiniHotel hotel;

    /**
     * Ordered photo list shared by the adapter (position i is photo i), validateInput, buildImages
     * and the preview screen; each entry holds its URI, upload status and, once uploaded, its
     * server key.
     */
    private ArrayList<UploadImage> uploadImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_comment_post);
        // A MiniHotel extra is required; without it the activity throws rather than show an empty
        // form, because initViews reads its image and name.
        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        if (hotel == null) {
            throw new IllegalArgumentException("需要Hotel");
        }
        setTitle("发表评价");
        initViews(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_PHOTO: {
                if (resultCode == RESULT_OK) {
                    // The picker returns the full selection, including photos already attached, so
                    // addImages treats it as the new list rather than an addition.
                    ArrayList<Uri> selectedUris = data.getParcelableArrayListExtra("photoList");
                    addImages(selectedUris);

                }
            }
            break;
            case REQUEST_PREVIEW_PHOTO: {
                if (resultCode == RESULT_OK) {
                    // The preview screen returns the photos the user deleted; each one is matched
                    // by URI, not by object, because the list came back through a Parcel as new
                    // objects.
                    ArrayList<UploadImage> deleteImages = data.getParcelableArrayListExtra("deletePhotoList");
                    for (UploadImage deleteImage : deleteImages) {
                        int idx = indexOfImage(deleteImage.uri);
                        if (idx != -1) {
                            uploadImages.remove(idx);
                        }
                    }
                    // Several items may have been removed, so the whole grid is refreshed rather
                    // than single positions.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_comment_post_commit: {
                // validateInput shows its own dialog for the first failed check, so this only
                // needs to stop.
                if (!validateInput()) {
                    return;
                }
                final LoadingDialog dialog = new LoadingDialog(this);
                dialog.show();
                ApiClient.post("/comment/add", buildComment(), null, new ApiCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onResult(Boolean success) {
                        if (success) {
                            ToastUtil.makeText(HotelCommentPostActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                            // super.finish() skips the discard prompt in the overridden finish(),
                            // which would otherwise fire because the text and images are still
                            // filled in.
                            setResult(RESULT_OK);
                            HotelCommentPostActivity.super.finish();
                        } else {
                            ToastUtil.show(HotelCommentPostActivity.this, "评价失败");
                        }
                        // The dialog is dismissed on both the true and false results; onFailure
                        // also dismisses it, so the form stays open for another try.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                    }
                });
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

    @Override
    public void afterTextChanged(Editable s) {
        // Shown as "typed/limit", for example "150/2000".
        countText.setText(String.format("%d/%d", s.length(), MAX_TEXT_LENGTH));
        // Equality is enough because the LengthFilter stops the text at 2000 characters, so this
        // fires each time an edit lands exactly on the limit.
        if (s.length() == MAX_TEXT_LENGTH) {
            countText.setTextColor(getResources().getColor(R.color.text_red));
            countAnimator.start();
        } else {
            countText.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    @Override
    public void finish() {
        // Closes at once only when both the text and the photo list are empty; any input asks for
        // confirmation before it is thrown away.
        if (contentEdit.getText().length() <= 0 && uploadImages.size() <= 0) {
            super.finish();
        } else {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setMessage("是否放弃发表评价？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Calls the parent's finish directly, because calling this.finish()
                            // again would show the same dialog.
                            HotelCommentPostActivity.super.finish();
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The photo list, with each photo's upload status and key, goes in the saved state so
        // initViews can restore the grid after a recreate.
        Bundle bundle = outState == null ? new Bundle() : outState;
        bundle.putParcelableArrayList("uploadImageList", uploadImages);
    }

    /**
     * Restores or creates the photo list, looks up the views, shows the hotel, and builds the
     * counter animation, text limit, photo grid and the three grade listeners. uploadImages must
     * be set before the adapter is attached, because every adapter method reads it.
     */
    private void initViews(Bundle savedInstanceState) {
        countAnimator = new AnimatorSet();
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

        hotelImage = $(R.id.hotel_comment_post_image);
        nameText = $(R.id.hotel_comment_post_name);

        environmentScoreText = $(R.id.hotel_comment_post_environment_score);
        environmentGrade = $(R.id.hotel_comment_post_environment_grade);
        environmentText = $(R.id.hotel_comment_post_environment_text);

        foodScoreText = $(R.id.hotel_comment_post_food_score);
        foodGrade = $(R.id.hotel_comment_post_food_grade);
        foodText = $(R.id.hotel_comment_post_food_text);

        serviceScoreText = $(R.id.hotel_comment_post_service_score);
        serviceGrade = $(R.id.hotel_comment_post_service_grade);
        serviceText = $(R.id.hotel_comment_post_service_text);

        contentEdit = $(R.id.hotel_comment_post_text);
        countText = $(R.id.hotel_comment_post_text_count);
        recyclerView = $(R.id.hotel_comment_post_recycler);

        // Expects the hotel to have at least one slide image; the suffix is added to the first
        // image's URL.
        hotelImage.loadUrl(hotel.getSlideImageGroup().get(0).getUrl() + "-app" + ".b.jpg");
        nameText.setText(hotel.getName());

        AnimatorSet increaseAnimatorSet = new AnimatorSet();
        increaseAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(countText, "scaleX", 1.2f),
                ObjectAnimator.ofFloat(countText, "scaleY", 1.2f));
        increaseAnimatorSet.setInterpolator(new DecelerateInterpolator());
        AnimatorSet decreaseAnimatorSet = new AnimatorSet();
        decreaseAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(countText, "scaleX", 1f),
                ObjectAnimator.ofFloat(countText, "scaleY", 1f));
        decreaseAnimatorSet.setInterpolator(new AccelerateInterpolator());
        // The counter grows to 1.2x, easing out, then shrinks back to 1x, easing in.
        // ObjectAnimator.ofFloat with one value starts from the current scale.
        countAnimator.playSequentially(increaseAnimatorSet, decreaseAnimatorSet);
        // The duration is given to each child animation, so the pulse takes 120 ms up plus 120 ms
        // down, 240 ms in total.
        countAnimator.setDuration(120);

        contentEdit.addTextChangedListener(this);
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        countText.setText("0/" + MAX_TEXT_LENGTH);

        // Four photos to a row; the add button takes the slot after the last photo.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        // Keeps the grid from taking focus away from the review text.
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setAdapter(new PhotoAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemDecoration(this).spacing(6));

        environmentGrade.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {
            @Override
            public void onGradeChanged(GradeProgressView gradeProgressView, float grade) {
                // Each grade view updates only its own score label and description, but all three
                // share updateGradeView.
                updateGradeView(grade, environmentScoreText, environmentText, environmentGrade);
            }
        });
        // Starts each category at 0, the ungraded value that validateInput rejects.
        environmentGrade.setGrade(0);

        foodGrade.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {
            @Override
            public void onGradeChanged(GradeProgressView gradeProgressView, float grade) {
                updateGradeView(grade, foodScoreText, foodText, foodGrade);
            }
        });
        foodGrade.setGrade(0);

        serviceGrade.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {
            @Override
            public void onGradeChanged(GradeProgressView gradeProgressView, float grade) {
                updateGradeView(grade, serviceScoreText, serviceText, serviceGrade);
            }
        });
        serviceGrade.setGrade(0);
    }

    /**
     * Builds the request body from the signed-in user, the hotel, the text, the uploaded image
     * keys and the three grades. It is only called after validateInput passes, so every image has
     * a key.
     */
    private MiniHotelComment buildComment() {
        MiniHotelComment comment = new MiniHotelComment();
        comment.setCid(DalneLixApplicationLike.user.getId());
        comment.setHotelId(hotel.getId());
        String name = DalneLixApplicationLike.user.getName();
        // For example, an 11-character mobile "12345678901" becomes "123****8901"; substring(7)
        // needs a number at least 7 characters long.
        if (name == null) {
            // Without a user name, show the mobile number with its middle digits masked
            name = DalneLixApplicationLike.user.getMobile().substring(0, 3) + "****" + DalneLixApplicationLike.user.getMobile().substring(7);
        }
        comment.setShowName(name);
        comment.setContent(contentEdit.getText().toString());
        comment.setImages(buildImages());
        // Grades are cut down to whole numbers before the rating lookup, so 4.5 is looked up as 4.
        comment.setEnvironmentRating(MiniCommentRating.lookupByRate((int) environmentGrade.getGrade()));
        comment.setFoodRating(MiniCommentRating.lookupByRate((int) foodGrade.getGrade()));
        comment.setServiceRating(MiniCommentRating.lookupByRate((int) serviceGrade.getGrade()));
        comment.setSource("Android");
        return comment;
    }

    /**
     * Sends only each photo's key, the file name the server gave for the upload, as the image URL;
     * the local URI is left out.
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
     * Shows the raw grade (for example "4.5"), hides it at 0, and shows the description of the
     * rating for the whole-number grade. A missing rating hides the description. The description's
     * background is tinted with the grade view's colour.
     */
    private void updateGradeView(float grade, TextView scoreText, TextView gradeText, GradeProgressView gradeProgressView) {
        scoreText.setVisibility(grade == 0 ? View.INVISIBLE : View.VISIBLE);
        scoreText.setText(grade + "");
        MiniCommentRating rating = MiniCommentRating.lookupByRate((int) grade);
        if (rating == null) {
            gradeText.setVisibility(View.INVISIBLE);
        } else {
            gradeText.setVisibility(View.VISIBLE);
            gradeText.setText(rating.getDescription());
        }
        gradeText.getBackground().setColorFilter(gradeProgressView.getDrawableColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The checks run in this order and stop at the first failure, so the user sees one message at
     * a time.
     */
    private boolean validateInput() {
        // Requires at least 10 characters of review text.
        if (contentEdit.length() < 10) {
            new AlertDialog.Builder(HotelCommentPostActivity.this, R.style.AlertDialog)
                    .setCancelable(true)
                    .setMessage("评价字数不能少于10个")
                    .setPositiveButton("确定", null)
                    .show();
            return false;
        }
        if (environmentGrade.getGrade() == 0) {
            new AlertDialog.Builder(HotelCommentPostActivity.this, R.style.AlertDialog)
                    .setCancelable(true)
                    .setMessage("你未对“环境”进行评分")
                    .setPositiveButton("确定", null)
                    .show();
            return false;
        }
        if (foodGrade.getGrade() == 0) {
            new AlertDialog.Builder(HotelCommentPostActivity.this, R.style.AlertDialog)
                    .setCancelable(true)
                    .setMessage("你未对“餐饮”进行评分")
                    .setPositiveButton("确定", null)
                    .show();
            return false;
        }
        if (serviceGrade.getGrade() == 0) {
            new AlertDialog.Builder(HotelCommentPostActivity.this, R.style.AlertDialog)
                    .setCancelable(true)
                    .setMessage("你未对“服务”进行评分")
                    .setPositiveButton("确定", null)
                    .show();
            return false;
        }
        for (UploadImage uploadImage : uploadImages) {
            // Both uploads still running and failed uploads block submitting; the user must wait
            // or tap the failed photo to retry.
            if (uploadImage.uploadStatus != UploadImage.Status.succeed) {
                new AlertDialog.Builder(HotelCommentPostActivity.this, R.style.AlertDialog)
                        .setCancelable(true)
                        .setMessage("图片还没完成上传")
                        .setPositiveButton("确定", null)
                        .show();
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the list in picker order, at most MAX_IMAGES long. Photos already in the list keep
     * their existing entry, so their status and key carry over and they are not uploaded again.
     * Each new photo starts uploading at its index in the new list. For example, if the list holds
     * A (uploaded) and the picker returns A, B, the result is A (kept) and B (uploading at
     * position 1).
     */
    private void addImages(List<Uri> uris) {
        ArrayList<UploadImage> keptImages = new ArrayList<>();
        for (Uri uri : uris) {
            if (keptImages.size() < MAX_IMAGES) {
                UploadImage image = new UploadImage(uri);
                // Matching uses UploadImage's equals on a new object built from the URI.
                int existIdx = uploadImages.indexOf(image);
                if (existIdx != -1) {
                    keptImages.add(uploadImages.get(existIdx));
                } else {
                    keptImages.add(image);
                    uploadImage(image, keptImages.size() - 1);
                }
            }
        }
        // Cleared and refilled in place rather than replaced, so every reference to uploadImages
        // sees the new contents.
        uploadImages.clear();
        uploadImages.addAll(keptImages);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets the image to ongoing, gets an upload token and file name, then uploads the file under
     * that name. The image is marked succeed with its key or marked failure. The position passed
     * in is refreshed when the call starts; when the upload ends, the image's current cell is
     * refreshed. Calling
     * it again on a failed image retries the whole sequence.
     */
    private void uploadImage(final UploadImage image, final int position) {
        image.uploadStatus = UploadImage.Status.ongoing;
        recyclerView.getAdapter().notifyItemChanged(position);
        ApiClient.get("/comment/token", (RequestParams) null, new ListCallback<Map<String, String>>(Map.class) {
            @Override
            public void onFailure() {
                image.uploadStatus = UploadImage.Status.failure;
                notifyImageChanged(image);
            }

            @Override
            public void onSuccess(List<Map<String, String>> data) {
                // Only the first map is read, and it must hold both "token" and "fileName";
                // anything else counts as a failure.
                if (data != null && data.size() != 0 && data.get(0).containsKey("token") && data.get(0).containsKey("fileName")) {
                    final String fileName = data.get(0).get("fileName");
                    String token = data.get(0).get("token");
                    ImageUploader.upload(HotelCommentPostActivity.this, image.uri, false, fileName, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                // The key stored is the file name the server gave, not the key the
                                // upload handler passes back.
                                image.key = fileName;
                                image.uploadStatus = UploadImage.Status.succeed;
                                notifyImageChanged(image);
                            } else {
                                // Any upload response that is not OK uses the same failure path as
                                // a token request that fails, so the cell shows the retry prompt.
                                onFailure();
                            }
                        }
                    }, null);
                } else {
                    onFailure();
                }
            }
        });
    }

    /**
     * Finds a photo by URI alone, so a deleted photo coming back from the preview can be matched;
     * returns -1 when no photo matches.
     */
    private int indexOfImage(Uri deleteUri) {
        for (int i = 0; i < uploadImages.size(); i++) {
            if (uploadImages.get(i).uri.equals(deleteUri)) {
                return i;
            }
        }
        return -1;
    }

    private void notifyImageChanged(UploadImage image) {
        int idx = indexOfImage(image.uri);
        if (idx != -1) {
            recyclerView.getAdapter().notifyItemChanged(idx);
        }
    }

    /**
     * Lays out the photos in list order and then one add button, which disappears once MAX_IMAGES
     * photos are attached.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_ADD = 0;
        private final int VIEW_TYPE_PHOTO = 1;

        @Override
        public int getItemViewType(int position) {
            // The slot after the photos is the add button, shown while the limit is not reached
            int viewType;
            // With 3 photos, position 3 is the add button. With 10 photos there is no position 10
            // (see getItemCount), so every cell is a photo.
            if (position == uploadImages.size() && uploadImages.size() != MAX_IMAGES) {
                viewType = VIEW_TYPE_ADD;
            } else {
                viewType = VIEW_TYPE_PHOTO;
            }
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case VIEW_TYPE_ADD:
                    final TouchImageView addImageView = new TouchImageView(HotelCommentPostActivity.this);
                    viewHolder = new AddViewHolder(addImageView);
                    break;
                case VIEW_TYPE_PHOTO:
                    View photoView = getLayoutInflater().inflate(R.layout.template_comment_item, parent, false);
                    viewHolder = new PhotoViewHolder(photoView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Add-button holders need no binding; their click handler is set once in
            // AddViewHolder.
            if (holder instanceof PhotoViewHolder) {
                final UploadImage image = uploadImages.get(position);
                switch (image.uploadStatus) {
                    case succeed:
                        ((PhotoViewHolder) holder).frameLayout.setVisibility(View.GONE);
                        break;
                    case ongoing:
                        ((PhotoViewHolder) holder).frameLayout.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).statusText.setText("正在上传");
                        ((PhotoViewHolder) holder).progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                ((PhotoViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        ((PhotoViewHolder) holder).failureIcon.setVisibility(View.GONE);
                        ((PhotoViewHolder) holder).frameLayout.setOnClickListener(null);
                        ((PhotoViewHolder) holder).frameLayout.setClickable(false);
                        break;
                    case failure:
                        ((PhotoViewHolder) holder).frameLayout.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).statusText.setText("点击重试");
                        ((PhotoViewHolder) holder).progressBar.setVisibility(View.GONE);
                        ((PhotoViewHolder) holder).failureIcon.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).frameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uploadImage(image, position);
                            }
                        });
                        break;
                }

                ((PhotoViewHolder) holder).photoView.loadUri(image.uri);
                ((PhotoViewHolder) holder).photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the preview on the tapped photo with the whole list; deleted
                        // photos come back to onActivityResult under REQUEST_PREVIEW_PHOTO.
                        Intent intent = new Intent(HotelCommentPostActivity.this, CommentPostPhotoActivity.class);
                        intent.putParcelableArrayListExtra("uploadImageList", uploadImages);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, REQUEST_PREVIEW_PHOTO);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the add button, capped at MAX_IMAGES: 3 photos give 4 items, 9
            // give 10 and 10 give 10, so the add button disappears at the limit.
            return Math.min(uploadImages.size() + 1, MAX_IMAGES);
        }

        /**
         * Holds one photo cell: the image, and the cover over it that shows the upload status with
         * a spinner or a failure icon.
         */
        private class PhotoViewHolder extends RecyclerView.ViewHolder {

            NetworkDraweeView photoView;
            LinearLayout frameLayout;
            CircleProgressBar progressBar;
            ImageView failureIcon;
            TextView statusText;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                photoView = (NetworkDraweeView) itemView.findViewById(R.id.photo);
                frameLayout = (LinearLayout) itemView.findViewById(R.id.frame);
                progressBar = (CircleProgressBar) itemView.findViewById(R.id.pb);
                failureIcon = (ImageView) itemView.findViewById(R.id.failure);
                statusText = (TextView) itemView.findViewById(R.id.text);
            }
        }

        /**
         * The add button is a square image view built in code rather than inflated; a tap opens
         * the picker.
         */
        private class AddViewHolder extends RecyclerView.ViewHolder {

            TouchImageView addImageView;

            public AddViewHolder(View itemView) {
                super(itemView);
                addImageView = (TouchImageView) itemView;
                addImageView.setAspectRatio(1.0f);
                addImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                addImageView.setImageResource(R.drawable.photo_team_comment_post_upload);
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current URIs are passed as the preselection so the picker returns
                        // the whole wanted set, which addImages then takes as the new list.
                        ArrayList<Uri> selectedUris = new ArrayList<>();
                        for (UploadImage uploadImage : uploadImages) {
                            selectedUris.add(uploadImage.uri);
                        }
                        PickPhotoActivity.startPick(HotelCommentPostActivity.this, MAX_IMAGES, selectedUris, true, REQUEST_PICK_PHOTO);
                    }
                });
            }

        }
    }
}
