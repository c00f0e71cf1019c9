/*
 * Lets a user pick up to 30 photos, uploads them one at a time, then posts a description,
 * location, cost and the uploaded image keys as a topic. Picked URIs become UploadImage entries in
 * images and are also queued in pendingUploads. Each upload first asks the API for a file name and
 * token, then hands the file to ImageUploader. Success records the key and size and starts the
 * next queued image. The grid adapter draws each image's status from the same images list. The
 * submit action posts everything and returns the created topic to the caller as the activity
 * result.
 */
package com.selnoto.android.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniDiscoverTopic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public class DiscoverPostWeddingPhotoActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_ok)
    TextView mTvOk;
    @BindView(R.id.et_desc)
    EditText mEtDesc;
    @BindView(R.id.et_location)
    EditText mEtLocation;
    @BindView(R.id.et_cost)
    EditText mEtCost;
    @BindView(R.id.rv_photo)
    RecyclerView mRvPhoto;
    @BindView(R.id.fl_title)
    FrameLayout mFlTitle;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    private LoadingDialog loadingDialog;

    /**
     * Backs the grid: one entry per picked photo, in picker order, holding each photo's status,
     * key and size.
     */
    private List<UploadImage> images;
    /**
     * Images still waiting to upload; only one upload runs at a time, and the next is polled after
     * a success or a delete.
     */
    private Queue<UploadImage> pendingUploads;
    /**
     * Maps a photo URI string to its uploaded key, so a URI picked again resolves at once without
     * another request; entries are never removed.
     */
    private Map<String, String> uploadedKeys;
    private final int maxPhotos = 30;
    /**
     * Passed to the picker on every call; onActivityResult handles request code 1.
     */
    private final int pickMode = 1;

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DiscoverPostWeddingPhotoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, DiscoverPostWeddingPhotoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_wedding_photo);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);

        // Opens the picker as soon as the screen is created, so the grid starts empty until
        // onActivityResult fills it.
        PickPhotoActivity.startPick(this, maxPhotos, null, false, pickMode);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_cancel);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        images = new ArrayList<>();
        pendingUploads = new LinkedList<>();
        uploadedKeys = new HashMap<>();
        // Three columns; the adapter adds one extra "add" tile after the photos while fewer than
        // maxPhotos are picked.
        mRvPhoto.setLayoutManager(new GridLayoutManager(this, 3));
        mRvPhoto.addItemDecoration(new ItemDecoration(this).setSpace(4));
        mRvPhoto.setAdapter(new PhotoAdapter());

        // Keeps the currency prefix in the cost field and caps the amount
        mEtCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Re-inserts the prefix whenever it is missing, e.g. typing "5" in an empty field
                // becomes "￥5" with the cursor moved to the end.
                if (!charSequence.toString().contains("￥")) {
                    mEtCost.setText("￥" + charSequence.toString());
                    mEtCost.setSelection(mEtCost.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Strips the prefix before parsing, so "￥1234567" parses as 1234567, which exceeds
                // the cap and is replaced by the capped text.
                String amount = editable.toString().replace("￥", "");
                if (!TextUtils.isEmpty(amount) && !".".equals(amount) && Double.parseDouble(amount) > 999999.99d) {
                    mEtCost.setText("￥" + 999999.99d);
                    mEtCost.setSelection(mEtCost.getText().length());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so it runs after layout, when mFlTitle.getLeft() holds a measured value; the
        // title's right margin is set to match that left offset.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup.MarginLayoutParams) mTvTitle.getLayoutParams()).rightMargin = mFlTitle.getLeft();
                mTvTitle.requestLayout();
            }
        });
    }

    @OnClick({R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                submitTopic();
        }
    }

    private void submitTopic() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("cid", DalneLixApplicationLike.user.getId());
        params.put("content", mEtDesc.getText().toString());
        params.put("scenic", mEtLocation.getText().toString());
        // A field holding only the prefix is sent as an empty cost rather than a bare currency
        // sign.
        params.put("cost", "￥".equals(mEtCost.getText().toString()) ? "" : mEtCost.getText().toString());
        List<Map<String, Object>> imageData = new ArrayList<>();
        // Each image contributes its upload key and measured size, which onUploadSuccess fills in.
        for (UploadImage uploadImage : images) {
            Map<String, Object> map = new HashMap<>();
            map.put("fileName", uploadImage.key);
            map.put("height", uploadImage.height);
            map.put("width", uploadImage.width);
            imageData.add(map);
        }
        params.put("images", imageData);
        ApiClient.post(AppConfig.apiUrl + "/topic/show", params, null, new ApiCallback<MiniDiscoverTopic>(MiniDiscoverTopic.class) {
            @Override
            public void onSuccess(MiniDiscoverTopic miniDiscoverTopic) {
                onTopicLoaded(miniDiscoverTopic);
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }

            // Hands the created topic back under the "topic" extra with RESULT_OK and closes the
            // screen, after dismissing the loading dialog.
            public void onTopicLoaded(MiniDiscoverTopic miniDiscoverTopic) {
                loadingDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("topic", miniDiscoverTopic);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private class PhotoAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        private final int viewTypePhoto = 1;
        private final int viewTypeAdd = 2;

        /**
         * The view type comes from getItemViewType, so photo rows and the add tile inflate
         * different layouts.
         */
        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case viewTypePhoto:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_post_wedding_photo, parent, false), viewType);
                    break;
                case viewTypeAdd:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_post_wedding_photo_add, parent, false), viewType);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case viewTypePhoto: {
                    final UploadImage image = images.get(position);
                    // The tag lets uploadImage and the progress callbacks find this row later with
                    // findViewWithTag; a row scrolled off screen is not found and its update is
                    // skipped.
                    holder.itemView.setTag(image);
                    holder.imageLoader(R.id.iv_photo).load(image.uri.toString());
                    // Passes -1 so an ongoing image shows an empty progress label until the next
                    // progress callback arrives.
                    updateItemProgress(holder.itemView, image, -1);

                    holder.findView(R.id.tv_reupload).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying restarts this one image directly rather than requeuing it;
                            // on success onUploadSuccess then continues with the queue.
                            image.uploadStatus = UploadImage.Status.ongoing;
                            uploadImage(image);
                        }
                    });

                    holder.findView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int previousSize = images.size();
                            int position = images.indexOf(image);
                            images.remove(image);
                            mRvPhoto.getAdapter().notifyItemRemoved(position);
                            // Going from 30 photos to 29 makes getItemCount grow the add tile
                            // back, so an insertion is announced as well as the removal.
                            if (previousSize == maxPhotos) {
                                // 图片总数由最大值减少至小于最大值时：add子项会显示出来
                                mRvPhoto.getAdapter().notifyItemInserted(maxPhotos - 1);
                            }
                            updateSubmitButton();

                            // Deleting also advances the queue, so a removed image does not leave
                            // the remaining uploads waiting.
                            if (!pendingUploads.isEmpty()) {
                                uploadImage(pendingUploads.poll());
                            }
                        }
                    });

                    break;
                }
                case viewTypeAdd: {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-picking is blocked until every upload has succeeded, since the
                            // picker result replaces the whole list.
                            boolean allSuccess = true;
                            for (UploadImage image : images) {
                                if (image.uploadStatus != UploadImage.Status.succeed) {
                                    allSuccess = false;
                                    break;
                                }
                            }
                            if (!allSuccess) {
                                ToastUtil.show(DiscoverPostWeddingPhotoActivity.this, "请等待全部图片上传完成");
                                return;
                            }

                            ArrayList<Uri> currentUris = new ArrayList<>();
                            for (UploadImage image : images) {
                                currentUris.add(image.uri);
                            }
                            // The current URIs are passed so the picker can start from the
                            // existing selection; photos kept in the new result resolve from
                            // uploadedKeys without re-uploading.
                            PickPhotoActivity.startPick(DiscoverPostWeddingPhotoActivity.this, maxPhotos, currentUris, false, pickMode);
                        }
                    });
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // With 5 images the grid shows 6 items, the last being the add tile; at 30 images it
            // shows exactly 30 and no add tile.
            return images.size() < maxPhotos ? images.size() + 1 : images.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position just past the last image is the add tile, and only while fewer
            // than maxPhotos images exist.
            return (images.size() >= maxPhotos || position != images.size()) ? viewTypePhoto : viewTypeAdd;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case pickMode: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker result replaces the list entirely; every returned URI is queued,
                    // and only the first is started here because each success starts the next.
                    final List<Uri> photoList = data.getParcelableArrayListExtra("photoList");
                    if (photoList != null) {
                        images.clear();
                        for (Uri uri : photoList) {
                            UploadImage image = new UploadImage(uri);
                            images.add(image);
                            pendingUploads.add(image);
                        }
                        mRvPhoto.getAdapter().notifyDataSetChanged();
                        updateSubmitButton();

                        if (!pendingUploads.isEmpty()) {
                            uploadImage(pendingUploads.poll());
                        }
                    }
                }
                break;
            }
        }
    }

    private void uploadImage(final UploadImage image) {
        // An image uploaded before is not sent again
        final String cachedKey = uploadedKeys.get(image.uri.toString());
        if (!TextUtils.isEmpty(cachedKey)) {
            onUploadSuccess(image, cachedKey);
            return;
        }
        // Shows 0% immediately so the row reflects the upload before the token request returns.
        updateItemProgress(mRvPhoto.findViewWithTag(image), image, 0.0);

        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        ApiClient.post(AppConfig.apiUrl + "/image/getImageFileNameAndToken", params, new ListCallback<Map<String, String>>(Map.class) {
            @Override
            public void onFailure() {
                image.uploadStatus = UploadImage.Status.failure;
                updateItemProgress(mRvPhoto.findViewWithTag(image), image, 0.0);
            }

            @Override
            public void onSuccess(List<Map<String, String>> list) {
                // An empty or missing token list counts as a failed upload; the image is marked
                // failure and its row shows the retry option.
                if (list == null || list.size() == 0) {
                    onFailure();
                } else {
                    String fileName = list.get(0).get("fileName");
                    String token = list.get(0).get("token");

                    UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (!info.isOK()) {
                                onFailure();
                            } else {
                                onUploadSuccess(image, key);
                            }
                        }
                    };

                    // Each progress callback reasserts the ongoing status and redraws the row,
                    // e.g. a percent of 0.456 is shown as "45%".
                    UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            image.uploadStatus = UploadImage.Status.ongoing;
                            updateItemProgress(mRvPhoto.findViewWithTag(image), image, percent);
                        }
                    }, null);

                    // The file name and token from the API go with the file; the completion
                    // handler decides between the failure path and onUploadSuccess.
                    ImageUploader.upload(DiscoverPostWeddingPhotoActivity.this, image.uri, false, fileName, token, upCompletionHandler, uploadOptions);
                }
            }
        });
    }

    /**
     * Shows or hides the progress label, the failure text and the retry button, and switches the
     * delete icon colour, all from the image's status; progress is used only in the ongoing state
     * and a negative value blanks the label.
     */
    private void updateItemProgress(View parent, UploadImage image, double progress) {
        if (parent == null) {
            return;
        }

        TextView tvProgress = (TextView) parent.findViewById(R.id.tv_progress);
        View tvFail = parent.findViewById(R.id.tv_fail);
        View tvReupload = parent.findViewById(R.id.tv_reupload);
        ImageView ivDelete = (ImageView) parent.findViewById(R.id.iv_delete);

        switch (image.uploadStatus) {
            case ongoing: {
                tvProgress.setVisibility(View.VISIBLE);
                tvFail.setVisibility(View.GONE);
                tvReupload.setVisibility(View.GONE);
                ivDelete.setImageResource(R.drawable.post_wedding_photo_close_black);
                tvProgress.setText(progress >= 0 ? ((int) (progress * 100)) + "%" : "");
                break;
            }

            case succeed: {
                tvProgress.setVisibility(View.GONE);
                tvFail.setVisibility(View.GONE);
                tvReupload.setVisibility(View.GONE);
                ivDelete.setImageResource(R.drawable.post_wedding_photo_close_pink);
                break;
            }
            case failure: {
                tvProgress.setVisibility(View.GONE);
                tvFail.setVisibility(View.VISIBLE);
                tvReupload.setVisibility(View.VISIBLE);
                ivDelete.setImageResource(R.drawable.post_wedding_photo_close_black);
                break;
            }
        }
    }

    private void onUploadSuccess(UploadImage image, String key) {
        // The key is cached before the membership check, so even an image deleted mid-upload can
        // be reused if its URI is picked again.
        uploadedKeys.put(image.uri.toString(), key);

        // An image no longer in the list has been deleted while uploading, so its row and the
        // submit button are not touched.
        if (!images.contains(image)) {
            return;
        }
        image.uploadStatus = UploadImage.Status.succeed;
        image.key = key;

        // Width and height are measured from the local file here because the submit request sends
        // them with each image key.
        int[] size = ImageUploader.getImageSize(DiscoverPostWeddingPhotoActivity.this, image.uri);
        image.width = size[0];
        image.height = size[1];

        // The succeed branch ignores the progress value, so 100 only matters if the status is
        // ongoing.
        updateItemProgress(mRvPhoto.findViewWithTag(image), image, 100);
        updateSubmitButton();

        if (!pendingUploads.isEmpty()) {
            uploadImage(pendingUploads.poll());
        }
    }

    /**
     * Enables submit only when every image has succeeded; an empty list counts as all succeeded,
     * so the button is enabled with no photos.
     */
    private void updateSubmitButton() {
        boolean allSuccess = true;
        for (UploadImage uploadImage : images) {
            if (uploadImage.uploadStatus != UploadImage.Status.succeed) {
                allSuccess = false;
                break;
            }
        }
        mTvOk.setEnabled(allSuccess);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
