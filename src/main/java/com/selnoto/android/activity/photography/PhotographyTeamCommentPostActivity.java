/*
 * Runs the screen where a user reviews a photography team: it shows the photographer, takes three
 * ratings (photo, styling, service), a text of up to 2000 characters and up to 10 photos, then
 * posts the comment. Photos come back from the picker through onActivityResult; addImages merges
 * them into uploadImages and starts uploadImage for each new one. uploadImage fetches a token,
 * uploads the file and records the server key on the shared UploadImage object. PhotoAdapter draws
 * uploadImages plus an add tile. On commit, validateComment must pass (text, all three ratings,
 * every upload finished) before buildComment is sent. uploadImages is shared by the adapter, the
 * upload callbacks, saved state and the discard prompt in finish.
 */
package com.selnoto.android.activity.photography;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.GradeProgressView;
import com.selnoto.android.widget.TouchImageView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCommentRating;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTeamComment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 团队点评发布
 */
public class PhotographyTeamCommentPostActivity extends BaseActivity3 implements TextWatcher {
    /**
     * Request codes tell the two results apart in onActivityResult: 0 comes back from the photo
     * picker and 1 from the photo preview screen, which can delete images.
     */
    private final int pickPhotoRequestCode = 0;
    private final int deletePhotoRequestCode = 1;
    /**
     * Enforced by the LengthFilter on contentEdit and shown in the counter; a text of exactly this
     * length turns the counter red and pulses it.
     */
    private final int maxContentLength = 2000;
    /**
     * Caps the picker selection, the list built by addImages and the adapter's item count, so the
     * add tile disappears at 10 images.
     */
    private final int maxImageCount = 10;

    /**
     * Read from the launching intent in onCreate; initViews and buildComment dereference it.
     */
    private MiniPhotoTeam photoTeam;
    /**
     * Scale pulse on the character counter, built in initViews and started from afterTextChanged.
     */
    private AnimatorSet textCountAnimator;

    /**
     * Order here is the adapter order: position i in the grid is uploadImages.get(i). The list is
     * restored from saved state when present.
     */
    private ArrayList<UploadImage> uploadImages;

    private NetworkDraweeView photographerImage;
    private TextView photographerName;
    private TextView photoScoreView;
    private GradeProgressView photoGrade;
    private TextView photoTextView;
    private TextView modelScoreView;
    private GradeProgressView modelGrade;
    private TextView modelTextView;
    private TextView serviceScoreView;
    private GradeProgressView serviceGrade;
    private TextView serviceTextView;
    private EditText contentEdit;
    private TextView textCountView;
    private RecyclerView imageRecycler;

    /**
     * Launches the screen; followOrderId is not used until buildComment reads it back from the
     * intent, with -1 as its default.
     */
    public static void start(Context context, MiniPhotoTeam photoTeam, int followOrderId) {
        Intent intent = new Intent(context, PhotographyTeamCommentPostActivity.class);
        intent.putExtra("photoTeam", photoTeam);
        intent.putExtra("followOrderId", followOrderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_team_comment_post);

        // A missing team is rejected at once, because the header views and buildComment both need
        // it.
        photoTeam = (MiniPhotoTeam) getIntent().getSerializableExtra("photoTeam");
        if (photoTeam == null) {
            throw new IllegalArgumentException("需要PhotoTeam");
        }

        setTitle("发表评价");

        // The saved bundle is passed on so initViews can restore the image list instead of
        // starting empty.
        initViews(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case pickPhotoRequestCode:
                if (resultCode == RESULT_OK) {
                    // The picker receives the URIs already chosen and returns the full selection,
                    // so addImages treats this list as the new complete set, not as additions.
                    addImages(data.<Uri>getParcelableArrayListExtra("photoList"));
                }
                break;
            case deletePhotoRequestCode:
                if (resultCode == RESULT_OK) {
                    // Deleted entries are matched by URI through indexOfImage; an entry whose URI
                    // is no longer in the list is skipped.
                    List<UploadImage> deleteImages = data.getParcelableArrayListExtra("deletePhotoList");
                    for (UploadImage deleteImage : deleteImages) {
                        int index = indexOfImage(deleteImage.uri);
                        if (index != -1) uploadImages.remove(index);
                    }
                    // A full refresh is used because several positions may have been removed at
                    // once.
                    imageRecycler.getAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photography_team_comment_post_commit:
                // validateComment shows its own dialog on the first problem it finds, so nothing
                // else is needed here on failure.
                boolean validateComment = validateComment();
                if (validateComment) {
                    final LoadingDialog dialog = new LoadingDialog(this);
                    dialog.show();
                    // The server answers with a string: "success" means the comment was stored;
                    // any other string is shown to the user as the error text.
                    ApiClient.request("/photoTeamComment/add", buildComment(), null, new ApiCallback<String>(String.class) {
                        @Override
                        public void onSuccess(String result) {
                            if ("success".equals(result)) {
                                ToastUtil.makeText(PhotographyTeamCommentPostActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                // Calls the base finish directly so the overridden finish does not
                                // ask about discarding a comment that was just posted.
                                PhotographyTeamCommentPostActivity.super.finish();
                            } else {
                                ToastUtil.makeText(PhotographyTeamCommentPostActivity.this, result, Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure() {
                            // On failure only the loading dialog closes; the form keeps its
                            // content so the user can press commit again.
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
        // Counter text is the current length over the limit, e.g. 37 characters gives "37/2000".
        textCountView.setText(String.format("%d/" + maxContentLength, s.length()));
        // Because the LengthFilter stops input at 2000, length equal to the limit is the full
        // state; every edit that leaves the text at the limit replays the pulse.
        if (s.length() == maxContentLength) {
            textCountView.setTextColor(getResources().getColor(R.color.text_red));
            textCountAnimator.start();
        } else {
            textCountView.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    @Override
    public void finish() {
        // Any typed text or any attached image, whether its upload succeeded or not, triggers the
        // confirmation before leaving.
        if (contentEdit.getText().length() > 0 || uploadImages.size() > 0) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setMessage("是否放弃发表评价？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The base finish is called directly here, because calling this
                            // override again would show the prompt once more.
                            PhotographyTeamCommentPostActivity.super.finish();
                        }
                    })
                    .setNegativeButton("否", null)
                    .show();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState == null) {
            outState = new Bundle();
        }
        // Stored under the same key that initViews reads when the activity is recreated.
        outState.putParcelableArrayList("uploadImageList", uploadImages);
    }

    private void initViews(Bundle savedInstanceState) {
        // Created before the text listener is attached, since afterTextChanged starts this
        // animator.
        textCountAnimator = new AnimatorSet();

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

        photographerImage = $(R.id.photography_team_comment_post_image);
        photographerName = $(R.id.photography_team_comment_post_name);
        photoScoreView = $(R.id.photography_team_comment_post_photo_score);
        photoGrade = $(R.id.photography_team_comment_post_photo_grade);
        photoTextView = $(R.id.photography_team_comment_post_photo_text);
        modelScoreView = $(R.id.photography_team_comment_post_model_score);
        modelGrade = $(R.id.photography_team_comment_post_model_grade);
        modelTextView = $(R.id.photography_team_comment_post_model_text);
        serviceScoreView = $(R.id.photography_team_comment_post_service_score);
        serviceGrade = $(R.id.photography_team_comment_post_service_grade);
        serviceTextView = $(R.id.photography_team_comment_post_service_text);
        contentEdit = $(R.id.photography_team_comment_post_text);
        textCountView = $(R.id.photography_team_comment_post_text_count);
        imageRecycler = $(R.id.photography_team_comment_post_recycler);

        photographerImage.setImageUrl(photoTeam.getPhotographer().getHeadImgFileName());
        photographerName.setText(photoTeam.getPhotographer().getName());

        // The pulse grows the counter to 1.2x with deceleration, then shrinks it back to 1x with
        // acceleration; each ObjectAnimator has only a target value, so it starts from the current
        // scale.
        AnimatorSet largeTextCountAnim = new AnimatorSet();
        largeTextCountAnim.playTogether(
                ObjectAnimator.ofFloat(textCountView, "scaleX", 1.2f),
                ObjectAnimator.ofFloat(textCountView, "scaleY", 1.2f));
        largeTextCountAnim.setInterpolator(new DecelerateInterpolator());
        AnimatorSet smallTextCountAnim = new AnimatorSet();
        smallTextCountAnim.playTogether(
                ObjectAnimator.ofFloat(textCountView, "scaleX", 1f),
                ObjectAnimator.ofFloat(textCountView, "scaleY", 1f));
        smallTextCountAnim.setInterpolator(new AccelerateInterpolator());
        textCountAnimator.playSequentially(largeTextCountAnim, smallTextCountAnim);
        // Applied to the child animations, so each of the two steps lasts 120 ms and a pulse takes
        // about 240 ms.
        textCountAnimator.setDuration(120);

        contentEdit.addTextChangedListener(this);
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxContentLength)});
        // Set directly because afterTextChanged does not run until the first edit.
        textCountView.setText("0/" + maxContentLength);

        // Four-column grid; the recycler is kept from taking focus so it does not draw focus away
        // from the text field.
        imageRecycler.setLayoutManager(new FullyGridLayoutManager(this, 4));
        imageRecycler.setFocusable(false);
        imageRecycler.setFocusableInTouchMode(false);
        imageRecycler.setAdapter(new PhotoAdapter());
        imageRecycler.setItemAnimator(new DefaultItemAnimator());
        imageRecycler.addItemDecoration(new ItemDecoration(this).setSpacing(6));

        // Each grade bar updates only its own score and label views through updateGradeView.
        photoGrade.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {
            @Override
            public void onGradeChanged(GradeProgressView gradeProgressView, float grade) {
                updateGradeView(grade, photoScoreView, photoTextView, photoGrade);
            }
        });
        // Every rating starts at 0, which validateComment treats as not rated.
        photoGrade.setGrade(0);

        modelGrade.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {
            @Override
            public void onGradeChanged(GradeProgressView gradeProgressView, float grade) {
                updateGradeView(grade, modelScoreView, modelTextView, modelGrade);
            }
        });
        modelGrade.setGrade(0);

        serviceGrade.setOnGradeChangeListener(new GradeProgressView.OnGradeChangeListener() {
            @Override
            public void onGradeChanged(GradeProgressView gradeProgressView, float grade) {
                updateGradeView(grade, serviceScoreView, serviceTextView, serviceGrade);
            }
        });
        serviceGrade.setGrade(0);
    }

    /**
     * Assembles the request body from the current form state; it runs only after validateComment
     * passed, so all images already have server keys.
     */
    private MiniPhotoTeamComment buildComment() {
        MiniPhotoTeamComment comment = new MiniPhotoTeamComment();
        comment.setTeamId(photoTeam.getId());
        comment.setSource("Android");
        // -1 when the launching intent carried no followOrderId.
        comment.setFollowOrderId(getIntent().getIntExtra("followOrderId", -1));
        comment.setContent(contentEdit.getText().toString());
        comment.setImages(buildImageList());
        // Grades are truncated to int before the lookup, e.g. a grade of 4.5 is sent as the rating
        // for 4.
        comment.setPhotoRating(MiniCommentRating.lookupByRate((int) photoGrade.getGrade()));
        comment.setModelRating(MiniCommentRating.lookupByRate((int) modelGrade.getGrade()));
        comment.setServiceRating(MiniCommentRating.lookupByRate((int) serviceGrade.getGrade()));
        return comment;
    }

    /**
     * Each image is sent by its server key, which uploadImage sets only after a successful upload;
     * the result has the same order as uploadImages.
     */
    private List<MiniImage> buildImageList() {
        List<MiniImage> images = new ArrayList<>(uploadImages.size());
        for (UploadImage uploadImage : uploadImages) {
            MiniImage image = new MiniImage();
            image.setUrl(uploadImage.key);
            images.add(image);
        }
        return images;
    }

    /**
     * The score is hidden at 0 and otherwise shows the float as text, e.g. "4.0". The label comes
     * from lookupByRate on the truncated grade and is hidden when that returns null. Its
     * background is tinted with the bar's current colour using SRC_IN.
     */
    private void updateGradeView(float grade, TextView scoreView, TextView textView, GradeProgressView gradeView) {
        scoreView.setVisibility(grade == 0 ? View.INVISIBLE : View.VISIBLE);
        scoreView.setText(grade + "");
        MiniCommentRating gradeText = MiniCommentRating.lookupByRate((int) grade);
        if (gradeText == null) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(gradeText.getDescription());
        }
        textView.getBackground().setColorFilter(gradeView.getDrawableColor(), PorterDuff.Mode.SRC_IN);
    }

    private boolean validateComment() {
        // Checks run in this order and stop at the first failure: text under 10 characters, then
        // each of the three ratings left at 0, then unfinished uploads.
        if (contentEdit.length() < 10) {
            new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(true)
                    .setMessage("评价字数不能少于10个")
                    .setPositiveButton("确定", null)
                    .show();
            return false;
        }
        if (photoGrade.getGrade() == 0) {
            new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(true)
                    .setMessage("你未对“摄影”进行评分")
                    .setPositiveButton("确定", null)
                    .show();
            return false;
        }
        if (modelGrade.getGrade() == 0) {
            new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(true)
                    .setMessage("你未对“造型”进行评分")
                    .setPositiveButton("确定", null)
                    .show();
            return false;
        }
        if (serviceGrade.getGrade() == 0) {
            new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(true)
                    .setMessage("你未对“服务”进行评分")
                    .setPositiveButton("确定", null)
                    .show();
            return false;
        }
        // 检查图片
        for (UploadImage uploadImage : uploadImages) {
            if (uploadImage.uploadStatus != UploadImage.Status.succeed) {
                new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(true)
                        .setMessage("图片还没完成上传")
                        .setPositiveButton("确定", null)
                        .show();
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the list in the order the picker returned it. Images already present (found by
     * indexOf, i.e. UploadImage.equals) keep their object and upload state; new ones start
     * uploading. Images left out of the selection are dropped. Example: current [A done, B done],
     * picked [B, C] gives [B done, C ongoing].
     */
    private void addImages(List<Uri> selectedImages) {
        ArrayList<UploadImage> newUploadImages = new ArrayList<>();
        for (Uri selectedImage : selectedImages) {
            // At most maxImageCount entries are kept; any further URIs from the picker are
            // ignored.
            if (newUploadImages.size() >= maxImageCount) {
                break;
            }
            UploadImage tempUploadImage = new UploadImage(selectedImage);
            int index = uploadImages.indexOf(tempUploadImage);
            if (index != -1) {
                newUploadImages.add(uploadImages.get(index));
            } else {
                newUploadImages.add(tempUploadImage);
                UploadImage newImage = newUploadImages.get(newUploadImages.size() - 1);
                // The index passed is the image's place in the new list, which becomes its adapter
                // position once the list is replaced below.
                uploadImage(newImage, newUploadImages.size() - 1);
            }
        }
        // The same list object is cleared and refilled, so the adapter and the preview intent keep
        // working on the instance they read from.
        uploadImages.clear();
        uploadImages.addAll(newUploadImages);

        imageRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Uploads in two steps: ask the server for a token and file name, then upload the file under
     * that name. The callbacks change the same UploadImage object that sits in uploadImages, so
     * status changes show up wherever the image is now placed.
     */
    private void uploadImage(final UploadImage uploadImage, final int newUploadImageIndex) {
        uploadImage.uploadStatus = UploadImage.Status.ongoing;
        imageRecycler.getAdapter().notifyItemChanged(newUploadImageIndex);
        ApiClient.request("/photoTeamComment/token", (RequestParams) null, new ListCallback<Map<String, String>>(Map.class) {
            @Override
            public void onFailure() {
                // The failure status makes the cell show its retry overlay; a full refresh is used
                // since the image's position may have changed.
                uploadImage.uploadStatus = UploadImage.Status.failure;
                imageRecycler.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onSuccess(List<Map<String, String>> result) {
                // The reply must be a non-empty list whose first map has both "token" and
                // "fileName"; anything else goes down the same failure path.
                if (result == null || result.size() == 0 || !result.get(0).containsKey("token") || !result.get(0).containsKey("fileName")) {
                    onFailure();
                    return;
                }
                final String fileName = result.get(0).get("fileName");
                String token = result.get(0).get("token");
                // The file name from the server is used as the upload key and is kept as the
                // image's key on success; the key passed back to complete is not read.
                ImageUploader.upload(PhotographyTeamCommentPostActivity.this, uploadImage.uri, false, fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (!info.isOK()) {
                            // Resolves to the token callback's onFailure, so a failed upload marks
                            // the image just as a failed token request does.
                            onFailure();
                        } else {
                            uploadImage.key = fileName;
                            uploadImage.uploadStatus = UploadImage.Status.succeed;
                            imageRecycler.getAdapter().notifyDataSetChanged();
                        }
                    }
                }, null);
            }
        });
    }

    /**
     * Linear search by URI equality; returns -1 when no image has that URI.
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
     * Positions 0 to n-1 show images and position n shows the add tile, but only while n is below
     * maxImageCount.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {
        private final int addType = 0;
        private final int imageType = 1;

        @Override
        public int getItemViewType(int position) {
            // Example: with 3 images, position 3 is the add tile; with 10 images no position
            // equals the list size, so every cell is an image.
            if (position == uploadImages.size() && uploadImages.size() != maxImageCount) {
                return addType;
            } else {
                return imageType;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the two view types above occur, so the switch always assigns a holder.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case addType:
                    TouchImageView addImageView = new TouchImageView(PhotographyTeamCommentPostActivity.this);
                    holder = new AddImageViewHolder(addImageView);
                    break;
                case imageType:
                    View imageView = getLayoutInflater().inflate(R.layout.template_comment_item, parent, false);
                    holder = new ItemViewHolder(imageView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemViewHolder) {
                // Only image cells are bound; the add tile is fully set up in its holder's
                // constructor.
                final UploadImage image = uploadImages.get(position);
                switch (image.uploadStatus) {
                    case succeed:
                        ((ItemViewHolder) holder).frameView.setVisibility(View.GONE);
                        break;
                    case failure:
                        ((ItemViewHolder) holder).frameView.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).statusText.setText("点击重试");
                        ((ItemViewHolder) holder).progressBar.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).failureIcon.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).frameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry uses the position captured when this cell was bound.
                                uploadImage(image, position);
                            }
                        });
                        break;
                    case ongoing:
                        ((ItemViewHolder) holder).frameView.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).statusText.setText("正在上传");
                        ((ItemViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).failureIcon.setVisibility(View.GONE);
                        ((ItemViewHolder) holder).frameView.setOnClickListener(null);
                        ((ItemViewHolder) holder).frameView.setClickable(false);
                        break;
                }
                ((ItemViewHolder) holder).photoView.setImageUrl(image.uri);
                ((ItemViewHolder) holder).photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the preview on the tapped image with the whole list; the images it
                        // deletes come back in onActivityResult under deletePhotoRequestCode.
                        Intent intent = new Intent(PhotographyTeamCommentPostActivity.this, CommentPostPhotoActivity.class);
                        intent.putParcelableArrayListExtra("uploadImageList", uploadImages);
                        intent.putExtra("position", position);
                        startActivityForResult(intent, deletePhotoRequestCode);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the add tile, capped at maxImageCount: 3 images give 4 items, 10
            // images give 10.
            return Math.min(uploadImages.size() + 1, maxImageCount);
        }

        private class AddImageViewHolder extends RecyclerView.ViewHolder {
            TouchImageView photoTouchView;

            public AddImageViewHolder(View itemView) {
                super(itemView);

                photoTouchView = (TouchImageView) itemView;
                photoTouchView.setAspectRatio(1);
                photoTouchView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoTouchView.setImageResource(R.drawable.photo_team_comment_post_upload);
                photoTouchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URIs already chosen are passed on so the picker starts with them
                        // selected; its result replaces the whole selection in addImages.
                        ArrayList<Uri> pickedFiles = new ArrayList<>();
                        for (UploadImage item : uploadImages) {
                            pickedFiles.add(item.uri);
                        }

                        PickPhotoActivity.startPick(PhotographyTeamCommentPostActivity.this, maxImageCount, pickedFiles, true, 0);
                    }
                });
            }
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            NetworkDraweeView photoView;
            LinearLayout frameView;
            CircleProgressBar progressBar;
            ImageView failureIcon;
            TextView statusText;

            public ItemViewHolder(View itemView) {
                super(itemView);

                // The ids come from template_comment_item: the photo, the status overlay and,
                // inside it, the spinner, failure icon and status text.
                photoView = (NetworkDraweeView) itemView.findViewById(R.id.photo);
                frameView = (LinearLayout) itemView.findViewById(R.id.frame);
                progressBar = (CircleProgressBar) itemView.findViewById(R.id.pb);
                failureIcon = (ImageView) itemView.findViewById(R.id.failure);
                statusText = (TextView) itemView.findViewById(R.id.text);
            }

        }
    }
}
