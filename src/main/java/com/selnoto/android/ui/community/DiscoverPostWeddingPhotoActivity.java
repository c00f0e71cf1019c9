/*
 * Lets the user pick up to 30 wedding photos, uploads them one at a time, collects a description,
 * location and cost, and posts them all as a topic. The picker result fills both photos, which
 * drives the grid, and uploadQueue; uploadImage takes one entry, asks the server for a file name
 * and token, then uploads. Only onUploadSuccess or deleting a tile polls the next queued image, so
 * at most one upload runs per chain. uploadedKeys lets re-picked images skip the network. The ok
 * button is enabled only once every photo in photos has succeeded, and submit sends their keys and
 * sizes.
 */
package com.selnoto.android.ui.community;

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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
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
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniDiscoverTopic;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

/**
 * Every grid tile is tagged with its UploadImage, so upload callbacks find the tile to refresh
 * with findViewWithTag.
 */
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
    /**
     * Photos in grid order; the adapter reads this list directly, so every change to it must be
     * followed by an adapter notify.
     */
    private List<UploadImage> photos;
    /**
     * Images still waiting to upload, in pick order; entries are not removed when a tile is
     * deleted.
     */
    private Queue<UploadImage> uploadQueue;
    private LoadingDialog loadingDialog;
    // upload key of every image already uploaded, by image uri
    private Map<String, String> uploadedKeys;

    /**
     * Caps the picker and the grid; at this count the add tile disappears.
     */
    private final int maxPhotoCount = 30;
    /**
     * Passed to the picker as the mode and used as the request code checked in onActivityResult.
     */
    private final int pickMode = 1;

    public static void startForResult(Activity startActivity, int requestCode) {
        Intent intent = new Intent(startActivity, DiscoverPostWeddingPhotoActivity.class);
        startActivity.startActivityForResult(intent, requestCode);
    }

    public static Intent createIntent(Activity startActivity) {
        return new Intent(startActivity, DiscoverPostWeddingPhotoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_wedding_photo);
        ButterKnife.bind(this);

        loadingDialog = new LoadingDialog(this);

        // Opens the picker at once with nothing preselected; the grid stays empty until its result
        // arrives.
        PickPhotoActivity.startPick(this, maxPhotoCount, null, false, pickMode);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_cancel);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photos = new ArrayList<>();
        uploadQueue = new LinkedList<>();
        uploadedKeys = new HashMap<>();

        mRvPhoto.setLayoutManager(new GridLayoutManager(this, 3));
        mRvPhoto.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(4));
        mRvPhoto.setAdapter(new PhotoAdapter());

        // keeps the "￥" prefix in the cost field and caps the amount at 999999.99
        mEtCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText re-enters this watcher, but the new text contains the prefix, so the
                // recursion stops after one pass.
                if (!s.toString().contains("￥")) {
                    mEtCost.setText("￥".concat(s.toString()));
                    mEtCost.setSelection(mEtCost.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips the prefix before parsing, e.g. "￥1234567" gives 1234567, which exceeds
                // the cap and is replaced by "￥999999.99".
                String input = s.toString().replace("￥", "");
                if (TextUtils.isEmpty(input) || ".".equals(input)) {
                    return;
                }
                if (Double.parseDouble(input) > 999999.99) {
                    mEtCost.setText("￥".concat(String.valueOf(999999.99)));
                    mEtCost.setSelection(mEtCost.getText().length());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so that it runs after layout, when mFlTitle.getLeft() has its real value instead
        // of 0.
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
                submit();
                break;
        }
    }

    private void submit() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("cid", DalneLixApplicationLike.user.getId());
        params.put("content", mEtDesc.getText().toString());
        params.put("scenic", mEtLocation.getText().toString());
        // A field holding only the prefix is sent as an empty cost.
        params.put("cost", "￥".equals(mEtCost.getText().toString()) ? "" : mEtCost.getText().toString());

        // Each image is sent by its upload key with the size measured in onUploadSuccess.
        List<Map<String, Object>> post_images = new ArrayList<>();
        for (UploadImage photo : photos) {
            Map<String, Object> image = new HashMap<>();
            image.put("fileName", photo.key);
            image.put("height", photo.height);
            image.put("width", photo.width);
            post_images.add(image);
        }
        params.put("images", post_images);

        HttpClient.getInstance().post(ApiUrls.topicShowUrl, params, null, new JsonCallback<MiniDiscoverTopic>(MiniDiscoverTopic.class) {
            @Override
            public void onSuccess(MiniDiscoverTopic response) {
                loadingDialog.dismiss();
                Intent intent = new Intent();
                // The created topic goes back to the caller as the "topic" extra, and the activity
                // closes.
                intent.putExtra("topic", response);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickMode && resultCode == RESULT_OK) {
            ArrayList<Uri> photoList = data.getParcelableArrayListExtra("photoList");
            if (photoList != null) {
                // A new pick replaces the whole list, and every image is queued again; images
                // uploaded earlier finish at once through uploadedKeys.
                photos.clear();

                for (Uri uri : photoList) {
                    UploadImage photo = new UploadImage(uri);
                    photos.add(photo);
                    uploadQueue.add(photo);
                }
                mRvPhoto.getAdapter().notifyDataSetChanged();
                updateOkButton();

                // Starts the chain with one image; the rest start from onUploadSuccess.
                if (!uploadQueue.isEmpty()) {
                    uploadImage(uploadQueue.poll());
                }
            }
        }
    }

    private void uploadImage(final UploadImage image) {
        // Cache hit: reuses the key from an earlier upload of the same uri and skips both
        // requests.
        String uploadedKey = uploadedKeys.get(image.uri.toString());
        if (!TextUtils.isEmpty(uploadedKey)) {
            onUploadSuccess(image, uploadedKey);
            return;
        }

        // Status is left as is here; with ongoing, the tile shows "0%".
        updateItemProgress(mRvPhoto.findViewWithTag(image), image, 0);
        Map<String, String> params = new HashMap<>();
        params.put("count", "1");
        // Asks for one file name and token, then uploads under that name.
        HttpClient.getInstance().request(ApiUrls.imageFileNameAndTokenAltUrl, params, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                image.uploadStatus = UploadImage.Status.failure;
                updateItemProgress(mRvPhoto.findViewWithTag(image), image, 0);
            }

            @Override
            public void onSuccess(List<CommonImageTokenModel> response) {
                // An empty answer counts as a failure; the queue does not advance, and the tile
                // offers reupload.
                if (response == null || response.size() == 0) {
                    image.uploadStatus = UploadImage.Status.failure;
                    updateItemProgress(mRvPhoto.findViewWithTag(image), image, 0);
                    return;
                }
                String fileName = response.get(0).fileName;
                String token = response.get(0).token;
                ImageUtil.uploadImageAsync(DiscoverPostWeddingPhotoActivity.this, image.uri, false, fileName, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A failed upload marks only this image; the remaining queue waits until a
                        // success or a deletion.
                        if (!info.isOK()) {
                            image.uploadStatus = UploadImage.Status.failure;
                            updateItemProgress(mRvPhoto.findViewWithTag(image), image, 0);
                            return;
                        }
                        onUploadSuccess(image, key);
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // Progress callbacks also set the status, so a tile that was bound earlier
                        // switches to the ongoing look.
                        image.uploadStatus = UploadImage.Status.ongoing;
                        updateItemProgress(mRvPhoto.findViewWithTag(image), image, percent);
                    }
                }, null));
            }
        });
    }

    private void updateItemProgress(View itemView, UploadImage image, double percent) {
        // Null when the image's tile is not on screen; binding later calls this again with the
        // stored status.
        if (itemView == null) {
            return;
        }
        TextView tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        View tvFail = itemView.findViewById(R.id.tv_fail);
        View tvReupload = itemView.findViewById(R.id.tv_reupload);
        ImageView ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);

        switch (image.uploadStatus) {
            case ongoing:
                tvProgress.setVisibility(View.VISIBLE);
                tvFail.setVisibility(View.GONE);
                tvReupload.setVisibility(View.GONE);
                ivDelete.setImageResource(R.drawable.post_wedding_photo_close_black);

                // percent runs from 0 to 1, so 0.42 shows "42%"; a negative value, passed on bind,
                // shows an empty label.
                tvProgress.setText(percent >= 0 ? (int) (percent * 100) + "%" : "");
                break;
            case succeed:
                tvProgress.setVisibility(View.GONE);
                tvFail.setVisibility(View.GONE);
                tvReupload.setVisibility(View.GONE);
                ivDelete.setImageResource(R.drawable.post_wedding_photo_close_pink);
                break;
            case failure:
                tvProgress.setVisibility(View.GONE);
                tvFail.setVisibility(View.VISIBLE);
                tvReupload.setVisibility(View.VISIBLE);
                ivDelete.setImageResource(R.drawable.post_wedding_photo_close_black);
                break;
        }
    }

    /**
     * Records the key before the membership check, so an image deleted mid-upload is still reused
     * if it is picked again.
     */
    private void onUploadSuccess(UploadImage image, String key) {
        uploadedKeys.put(image.uri.toString(), key);

        // A deleted image stops here without polling the queue, because the delete handler already
        // started the next upload.
        if (!photos.contains(image)) {
            return;
        }
        image.uploadStatus = UploadImage.Status.succeed;
        image.key = key;
        // Width and height are read from the local file and later sent with the key.
        int[] imageSize = ImageUtil.getImageSize(this, image.uri);
        image.width = imageSize[0];
        image.height = imageSize[1];
        updateItemProgress(mRvPhoto.findViewWithTag(image), image, 100);


        // Recomputed on each success, so the button enables when the last photo finishes.
        updateOkButton();
        if (uploadQueue.isEmpty()) {
            return;
        }
        uploadImage(uploadQueue.poll());
    }

    /**
     * With no photos the loop finds nothing pending, so the button is enabled.
     */
    private void updateOkButton() {
        boolean isAllUploadSucceed = true;
        for (UploadImage image : photos) {
            if (image.uploadStatus != UploadImage.Status.succeed) {
                isAllUploadSucceed = false;
                break;
            }
        }
        mTvOk.setEnabled(isAllUploadSucceed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow, drawn as a cancel icon, closes without setting a result.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one tile per photo plus a trailing add tile while fewer than maxPhotoCount photos are
     * present.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {

        private final int viewTypePhoto = 1;
        private final int viewTypeAdd = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case viewTypePhoto:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_post_wedding_photo, parent, false), viewType);
                case viewTypeAdd:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_post_wedding_photo_add, parent, false), viewType);
            }
            // Reached only for a view type other than the two this adapter returns.
            return null;
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            // Compared against the view-type constants that createHolder passed to
            // ItemViewHolder.create.
            switch (holder.position) {
                case viewTypePhoto:
                    final UploadImage image = photos.get(position);
                    // The tag ties the recycled view to the current image so that later progress
                    // updates reach it.
                    holder.itemView.setTag(image);

                    holder.getStyledTextView(R.id.iv_photo).setImageUrl(image.uri.toString());
                    // -1 redraws from the stored status without a percentage.
                    updateItemProgress(holder.itemView, image, -1);

                    holder.getView(R.id.tv_reupload).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retries this image directly, outside the queue; on success it also
                            // polls the next queued image.
                            image.uploadStatus = UploadImage.Status.ongoing;
                            uploadImage(image);
                        }
                    });

                    holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The size before removal decides whether the add tile has to
                            // reappear.
                            int originSize = photos.size();
                            int index = photos.indexOf(image);
                            photos.remove(image);
                            mRvPhoto.getAdapter().notifyItemRemoved(index);
                            // At the cap there was no add tile, so removing a photo brings it back
                            // and an insertion is notified.
                            if (originSize == maxPhotoCount) {
                                mRvPhoto.getAdapter().notifyItemInserted(maxPhotoCount - 1);
                            }
                            updateOkButton();
                            // Starts the next queued image.
                            if (!uploadQueue.isEmpty()) {
                                uploadImage(uploadQueue.poll());
                            }
                        }
                    });
                    break;
                case viewTypeAdd:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-picking is blocked while any upload is unfinished or failed, and
                            // a toast is shown instead.
                            for (UploadImage image : photos) {
                                if (image.uploadStatus != UploadImage.Status.succeed) {
                                    CustomToast.show(DiscoverPostWeddingPhotoActivity.this, "请等待全部图片上传完成");
                                    return;
                                }
                            }

                            ArrayList<Uri> pickedImages = new ArrayList<>();
                            for (UploadImage image : photos) {
                                pickedImages.add(image.uri);
                            }
                            // The picker opens with the current uris preselected; its result
                            // replaces photos in onActivityResult.
                            PickPhotoActivity.startPick(DiscoverPostWeddingPhotoActivity.this, maxPhotoCount, pickedImages, false, pickMode);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // E.g. 5 photos give 6 items and 30 photos give 30, with no add tile.
            return photos.size() < maxPhotoCount ? photos.size() + 1 : photos.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Below the cap, the position just past the last photo is the add tile.
            if (photos.size() < maxPhotoCount) {
                if (position == photos.size()) {
                    return viewTypeAdd;
                }
                return viewTypePhoto;
            }
            return viewTypePhoto;
        }
    }
}
