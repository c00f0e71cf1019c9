/*
 * Lets the user pick photos from the device's JPEG and PNG images, or crop a single one, and
 * returns them to the calling activity. The static starters pack options into extras, which
 * initViews reads back. Once storage permission is granted, LoadPhotosTask fills allPhotos and
 * groups the photos by parent directory into albums. The album strip then decides which list the
 * grid shows through currentPhotos. Grid taps add to or remove from selectedPhotos, or open
 * preview, crop or camera screens whose results come back through onActivityResult.
 * finishWithSelection builds the result, and hasTakePhotoItem shifts every grid position by one
 * whenever the camera tile is shown.
 */
package com.selnoto.android.ui.tool;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.AspectRatioImageView;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.dialog.PermissionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PickPhotoActivity extends BaseActivity {
    /**
     * Request codes for the child screens; for REQUEST_PREVIEW the code checks its own result
     * codes 200 and 100 rather than RESULT_OK.
     */
    private static final int REQUEST_PREVIEW = 0;
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CROP = 3;

    /**
     * One folder per parent directory of the loaded images; coverUri holds the directory's own
     * file URI, not one of its photos.
     */
    private class AlbumFolder {
        String name;
        Uri coverUri;
        List<Uri> photos = new ArrayList<>();

        @Override
        public boolean equals(Object o) {
            if (o instanceof AlbumFolder) {
                // Equality rests on coverUri alone, so two folders built from the same directory
                // are equal, and two with null coverUri are equal too.
                return coverUri == null ? ((AlbumFolder) o).coverUri == null : coverUri.equals(((AlbumFolder) o).coverUri);
            } else {
                return super.equals(o);
            }
        }
    }

    RecyclerView photoRecycler;
    RecyclerView albumRecycler;
    TextView countText;
    LinearLayout okLayout;

    /**
     * currentPhotos is assigned, not copied: it is either the same list as allPhotos or one
     * album's photos list, and the grid always reads from it.
     */
    private List<Uri> currentPhotos;
    private List<Uri> allPhotos;
    private List<AlbumFolder> albums;
    /**
     * Order matters: crop always uses the first entry, and finishWithSelection returns the first
     * entry as the result data when there is no camera or crop URI.
     */
    private ArrayList<Uri> selectedPhotos;

    /**
     * null stands for the "all" entry; the adapters compare it by reference to decide which album
     * tile is highlighted.
     */
    private AlbumFolder currentAlbum;
    private boolean clipMode;
    private boolean limitCount;
    private int maxCount;
    private int aspectX;
    private int aspectY;
    private boolean canTakePhoto;
    /**
     * When true, grid position 0 is the camera tile and every photo sits one position later than
     * its index in currentPhotos.
     */
    private boolean hasTakePhotoItem;

    /**
     * Set in initViews and applied to every album tile when it is bound.
     */
    private int itemWidth;

    private File cameraFile;
    /**
     * When set by a camera or crop result, this URI is appended to the caller's original selection
     * in place of the grid picks.
     */
    private Uri resultUri;

    /**
     * 选择图片
     *
     * @param activity
     * @param maxCount  最大选择数量
     * @param selected  已经选择的图片
     * @param canCamera 能否使用相机
     * @param requestCode 请求码
     */
    public static void startPick(Activity activity, int maxCount, @Nullable ArrayList<Uri> selected,
                                 boolean canCamera, int requestCode) {
        // The extra keys must match those read in initViews; limitCount is not set here, so it
        // falls back to false.
        Intent intent = new Intent(activity, PickPhotoActivity.class);
        intent.putExtra("maxCount", maxCount);
        if (selected != null) {
            intent.putParcelableArrayListExtra("selectPhotoList", selected);
        }
        intent.putExtra("isToClip", false);
        intent.putExtra("canTakePhoto", canCamera);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择指定数量的图片
     *
     * @param activity
     * @param maxCount  最大选择数量
     * @param selected  已经选择的图片
     * @param canCamera 能否使用相机
     * @param requestCode 请求码
     */
    public static void startPickWithLimit(Activity activity, int maxCount, @Nullable ArrayList<Uri> selected,
                                          boolean canCamera, boolean limit, int requestCode) {
        // Same as startPick, except that a true limit means OK only finishes once exactly maxCount
        // photos are chosen.
        Intent intent = new Intent(activity, PickPhotoActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("limitCount", limit);
        if (selected != null) {
            intent.putParcelableArrayListExtra("selectPhotoList", selected);
        }
        intent.putExtra("isToClip", false);
        intent.putExtra("canTakePhoto", canCamera);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择1张图片
     *
     * @param activity
     * @param canCamera 能否使用相机
     * @param requestCode 请求码
     */
    public static void startSinglePick(Activity activity, boolean canCamera, int requestCode) {
        startPick(activity, 1, null, canCamera, requestCode);
    }

    /**
     * Clip mode allows a single photo with no preselection; the aspect ratio is passed to both the
     * crop screen and the camera screen.
     */
    public static void startClip(Activity activity, int aspectX, int aspectY, boolean canCamera, int requestCode) {
        Intent intent = new Intent(activity, PickPhotoActivity.class);
        intent.putExtra("maxCount", 1);
        intent.putExtra("isToClip", true);
        intent.putExtra("canTakePhoto", canCamera);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_photo);
        setTitle("选择图片");
        // Lists and recyclers are created here before the permission check, because a granted
        // result leads to loadPhotos, which fills and refreshes them.
        initViews();
        checkAndRequestPermissions(10006, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        // Hides the OK bar when no preselected photos were passed in.
        updateSelectionCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning under request code 10000 runs the check again, this time for the read
            // storage permission only.
            case 10000:
                checkAndRequestPermissions(10006, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                break;
            case REQUEST_PREVIEW:
                // 200 means the user confirmed in preview. Clip mode crops the first selected
                // photo; otherwise the selection is returned at once, but only if it is not empty.
                if (resultCode == 200) {
                    //点击选择
                    if (selectedPhotos.size() != 0) {
                        if (clipMode) {
                            startCrop(selectedPhotos.get(0));
                        } else {
                            finishWithSelection();
                        }
                    }
                } else if (resultCode == 100) {
                    //点击取消
                    ArrayList<Uri> changedUris = data.getParcelableArrayListExtra("change");
                    // Each URI reported under "change" is mapped to its grid slot through
                    // toAdapterPosition, so the offset from the camera tile is respected.
                    for (Uri img : changedUris) {
                        photoRecycler.getAdapter().notifyItemChanged(toAdapterPosition(currentPhotos.indexOf(img)));
                    }
                    updateSelectionCount();
                }
                break;
            case REQUEST_TAKE_PHOTO:
                if (resultCode == 200) {
                    // The file written by the camera becomes resultUri and is added to the
                    // caller's original list.
                    resultUri = Uri.fromFile(cameraFile);
                    finishWithSelection();
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The URI returned by the camera screen launched from the camera tile becomes
                    // the result.
                    resultUri = data.getData();
                    finishWithSelection();
                }
                break;
            case REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The cropped image URI replaces the grid picks in finishWithSelection.
                    resultUri = data.getData();
                    finishWithSelection();
                }
                break;
        }
    }

    /**
     * Handles the cancel and OK views by id. Cancel finishes without setting a result.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.ll_ok:
                if (selectedPhotos.size() == 0) {
                    return;
                }
                // Example: with limitCount true and maxCount 3, two selected photos show a toast
                // asking for all 3, and the screen stays open.
                if (limitCount && selectedPhotos.size() != maxCount) {
                    showToast(String.format("请选满%d张照片", maxCount));
                } else {
                    if (clipMode) {
                        startCrop(selectedPhotos.get(0));
                    } else {
                        finishWithSelection();
                    }
                }
                break;
        }
    }

    private void initViews() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        currentPhotos = new ArrayList<>();
        allPhotos = new ArrayList<>();
        albums = new ArrayList<>();
        selectedPhotos = new ArrayList<>();

        photoRecycler = (RecyclerView) findView(R.id.pick_photo_recycler);
        albumRecycler = (RecyclerView) findView(R.id.rv_album);
        countText = (TextView) findView(R.id.tv_count);
        okLayout = (LinearLayout) findView(R.id.ll_ok);

        if (getIntent().hasExtra("selectPhotoList")) {
            // Preselected URIs are restored so their tiles show as checked, as long as they equal
            // the loaded URIs exactly.
            selectedPhotos.addAll(getIntent().getParcelableArrayListExtra("selectPhotoList"));
        }
        clipMode = getIntent().getBooleanExtra("isToClip", false);
        // Clip mode forces a single photo whatever maxCount was passed.
        maxCount = clipMode ? 1 : getIntent().getIntExtra("maxCount", 1);
        limitCount = getIntent().getBooleanExtra("limitCount", false);
        if (clipMode) {
            // The aspect ratio defaults to 1:1 only in clip mode; otherwise both values stay 0.
            aspectX = getIntent().getIntExtra("aspectX", 1);
            aspectY = getIntent().getIntExtra("aspectY", 1);
        }
        // Defaults to true when the extra is absent; it only decides whether the "all" view gets
        // the camera tile.
        canTakePhoto = getIntent().getBooleanExtra("canTakePhoto", true);

        photoRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        photoRecycler.setAdapter(new PhotoAdapter());
        photoRecycler.setItemAnimator(new DefaultItemAnimator());
        photoRecycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(12));

        albumRecycler.setAdapter(new AlbumAdapter());
        albumRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        albumRecycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(12));

        // The count is hidden in clip mode, since at most one photo can be chosen there.
        countText.setVisibility(clipMode ? View.GONE : View.VISIBLE);

        // Album tile width is a quarter of the screen after 60dp of spacing. Example: 1080px width
        // with 60dp = 180px at density 3 gives (1080 - 180) / 4 = 225px.
        itemWidth = (display.getWidth() - DensityUtil.dpToPxGlobal(60.0F)) / 4;
    }

    private void loadPhotos() {
        // Each call creates a new cached thread pool, so loading runs off the UI thread.
        new LoadPhotosTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean result) {
        // 10006 is the code used by both permission requests. A grant loads the photos; a denial
        // shows the dialog for the read permission.
        if (requestCode == 10006) {
            if (result) {
                loadPhotos();
            } else {
                new PermissionDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE).show();
            }
        }
    }

    /**
     * Grid adapter with two view types: the camera tile and local photos.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {
        private final int viewTypeTake = 0;
        private final int viewTypeLocal = 1;

        @Override
        public int getItemViewType(int position) {
            // Example: with the camera tile on, position 0 is the tile and position 1 is
            // currentPhotos[0].
            return hasTakePhotoItem && position == 0 ? viewTypeTake : viewTypeLocal;
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            public AspectRatioImageView photo;
            public ImageView mark;
            public View cover;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                photo = (AspectRatioImageView) itemView.findViewById(R.id.pick_photo_item_drawee);
                mark = (ImageView) itemView.findViewById(R.id.pick_photo_item_mark);
                cover = itemView.findViewById(R.id.pick_photo_item_cover);
            }
        }

        class TakePhotoViewHolder extends RecyclerView.ViewHolder {
            public TakePhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera result comes back under REQUEST_CAMERA, using the current
                        // aspect ratio.
                        BeforeTakePhotoActivity.startWithAspect(PickPhotoActivity.this, aspectX, aspectY, REQUEST_CAMERA);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only returns 0 or 1, so one of the cases always fills viewHolder.
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case viewTypeTake:
                    viewHolder = new TakePhotoViewHolder(getLayoutInflater().inflate(R.layout.activity_pick_photo_item_take,
                            parent, false));
                    break;
                case viewTypeLocal:
                    viewHolder = new PhotoViewHolder(getLayoutInflater().inflate(R.layout.activity_pick_photo_item_local,
                            parent, false));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PhotoViewHolder) {
                // Converts back to a list index; with the camera tile, adapter position 5 becomes
                // currentPhotos index 4.
                final int listPosition = toListPosition(position);
                final Uri photoUri = currentPhotos.get(listPosition);
                Glide.with(PickPhotoActivity.this).load(photoUri).into(((PhotoViewHolder) holder).photo);
                // Clip mode hides the checkmark and overlay, because tapping a photo goes straight
                // to crop.
                if (clipMode) {
                    ((PhotoViewHolder) holder).mark.setVisibility(View.GONE);
                    ((PhotoViewHolder) holder).cover.setVisibility(View.GONE);
                } else {
                    ((PhotoViewHolder) holder).mark.setVisibility(View.VISIBLE);
                    // Checked state comes from selectedPhotos by Uri equality, so the tile
                    // reflects any change made elsewhere when it is next bound.
                    if (selectedPhotos.contains(photoUri)) {
                        ((PhotoViewHolder) holder).cover.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).mark.setImageResource(R.drawable.check_yes_pink);
                    } else {
                        ((PhotoViewHolder) holder).cover.setVisibility(View.GONE);
                        ((PhotoViewHolder) holder).mark.setImageResource(R.drawable.check_no);
                    }
                }
                ((PhotoViewHolder) holder).photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clip mode replaces any selection with the tapped photo and crops it at
                        // once.
                        if (clipMode) {
                            selectedPhotos.clear();
                            selectedPhotos.add(photoUri);
                            startCrop(selectedPhotos.get(0));
                        } else {
                            // Opens the preview on the whole current list at the tapped index; its
                            // answer arrives as REQUEST_PREVIEW.
                            PickPhotoDetailActivity.start(PickPhotoActivity.this, currentPhotos,
                                    selectedPhotos, listPosition, maxCount, limitCount, REQUEST_PREVIEW);
                        }
                    }
                });
                ((PhotoViewHolder) holder).mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the selection and updates this tile's views directly instead of
                        // notifying the adapter.
                        if (selectedPhotos.contains(photoUri)) {
                            selectedPhotos.remove(photoUri);
                            ((PhotoViewHolder) holder).cover.setVisibility(View.GONE);
                            ((PhotoViewHolder) holder).mark.setImageResource(R.drawable.check_no);
                        } else {
                            // Adding is refused at the limit. Example: with maxCount 9 and 9
                            // already chosen, a toast shows and nothing changes.
                            if (selectedPhotos.size() >= maxCount) {
                                CustomToast.show(PickPhotoActivity.this, String.format("最多只能选择%d张图片", maxCount));
                                return;
                            }
                            selectedPhotos.add(photoUri);
                            ((PhotoViewHolder) holder).cover.setVisibility(View.VISIBLE);
                            ((PhotoViewHolder) holder).mark.setImageResource(R.drawable.check_yes_pink);
                        }
                        updateSelectionCount();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the camera tile.
            return hasTakePhotoItem ? currentPhotos.size() + 1 : currentPhotos.size();
        }
    }

    private void updateSelectionCount() {
        // The OK bar is hidden when nothing is selected, and the count is only rewritten when the
        // bar is shown.
        if (selectedPhotos.size() == 0) {
            okLayout.setVisibility(View.GONE);
        } else {
            okLayout.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(selectedPhotos.size()));
        }
    }

    private void startCrop(Uri uri) {
        // The cropped result comes back under REQUEST_CROP in onActivityResult.
        CropPhotoActivity.start(this, uri, aspectX, aspectY, REQUEST_CROP);
    }

    /**
     * 通知启动的Activity并结束该Activity
     */
    private void finishWithSelection() {
        // Example: the caller passed [a, b], then the user crops c into c2, giving photoList [a,
        // b, c2]. startClip passes no list, so clip mode returns just [c2].
        if (resultUri != null) {
            selectedPhotos.clear();
            if (getIntent().hasExtra("selectPhotoList")) {
                selectedPhotos.addAll(getIntent().getParcelableArrayListExtra("selectPhotoList"));
            }
            selectedPhotos.add(resultUri);
        }

        Intent result = new Intent();
        result.putParcelableArrayListExtra("photoList", selectedPhotos);
        if (resultUri != null) {
            result.setData(resultUri);
        } else {
            // Callers reach this point only with a non-empty selection when resultUri is null, so
            // get(0) has an entry.
            result.setData(selectedPhotos.get(0));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private int toAdapterPosition(int listPosition) {
        // Example: with the camera tile, list index 0 sits at adapter position 1.
        return hasTakePhotoItem ? listPosition + 1 : listPosition;
    }

    private int toListPosition(int adapterPosition) {
        return hasTakePhotoItem ? adapterPosition - 1 : adapterPosition;
    }

    /**
     * Horizontal album strip: position 0 is "all", and position n is albums.get(n - 1).
     */
    private class AlbumAdapter extends RecyclerView.Adapter {
        class AlbumViewHolder extends RecyclerView.ViewHolder {
            AspectRatioImageView cover;
            TextView name;
            View mask;

            public AlbumViewHolder(View itemView) {
                super(itemView);
                cover = (AspectRatioImageView) itemView.findViewById(R.id.pick_photo_folder_item_drawee);
                name = (TextView) itemView.findViewById(R.id.tv_album);
                mask = itemView.findViewById(R.id.mask_view);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(getLayoutInflater().inflate(R.layout.activity_pick_photo_album_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Forces each tile to itemWidth, so tiles keep a quarter-screen width whatever the
            // layout sets.
            if (holder.itemView.getLayoutParams().width != itemWidth) {
                holder.itemView.getLayoutParams().width = itemWidth;
            }
            final AlbumFolder selectedFolder;
            // A null folder marks "all". Its cover is the newest photo, because loading sorts by
            // modification date descending.
            if (position == 0) {
                selectedFolder = null;
                if (allPhotos.size() > 0) {
                    Glide.with(PickPhotoActivity.this).load(allPhotos.get(0)).into(((AlbumViewHolder) holder).cover);
                }
                ((AlbumViewHolder) holder).name.setText("全部");
            } else {
                selectedFolder = albums.get(position - 1);
                ((AlbumViewHolder) holder).name.setText(selectedFolder.name);
                // Every folder is created holding one photo, so get(0) always has an entry.
                Glide.with(PickPhotoActivity.this).load(selectedFolder.photos.get(0)).into
                        (((AlbumViewHolder) holder).cover);
            }
            // Reference comparison: null == null highlights "all" while no album is chosen.
            if (currentAlbum == selectedFolder) {
                ((AlbumViewHolder) holder).mask.setVisibility(View.GONE);
                ((AlbumViewHolder) holder).name.setSelected(true);
            } else {
                ((AlbumViewHolder) holder).name.setSelected(false);
                ((AlbumViewHolder) holder).mask.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current album does nothing. Otherwise currentPhotos is pointed
                    // at the chosen list, and the camera tile only returns for "all" when
                    // canTakePhoto is true.
                    if (currentAlbum == selectedFolder) {
                        return;
                    }
                    currentAlbum = selectedFolder;
                    if (position == 0) {
                        currentPhotos = allPhotos;
                        if (canTakePhoto) {
                            hasTakePhotoItem = true;
                        }
                    } else {
                        currentPhotos = albums.get(position - 1).photos;
                        hasTakePhotoItem = false;
                    }

                    // Both adapters are refreshed so the highlight moves, and the grid scrolls
                    // back to the top of the new list.
                    albumRecycler.getAdapter().notifyDataSetChanged();
                    photoRecycler.getAdapter().notifyDataSetChanged();
                    photoRecycler.scrollToPosition(0);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The strip stays empty until at least one folder is loaded, then shows all folders
            // plus the "all" entry.
            return albums.isEmpty() ? 0 : albums.size() + 1;
        }
    }

    /**
     * 相册列表
     */
    private class FolderAdapter extends RecyclerView.Adapter {

        /**
         * 相册列表视图
         */
        class FolderViewHolder extends RecyclerView.ViewHolder {

            public NetworkDraweeView cover;
            public View selectMark;
            public TextView name;
            public TextView count;

            public FolderViewHolder(View itemView) {
                super(itemView);
                cover = (NetworkDraweeView) itemView.findViewById(R.id.pick_photo_folder_item_drawee);
                name = (TextView) itemView.findViewById(R.id.pick_photo_folder_item_name);
                count = (TextView) itemView.findViewById(R.id.pick_photo_folder_item_count);
                selectMark = itemView.findViewById(R.id.pick_photo_folder_item_select);
            }
        }

        /**
         * Folder list adapter that also shows photo counts; its click logic matches AlbumAdapter
         * but refreshes only the grid.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(getLayoutInflater().inflate(R.layout.activity_pick_photo_folder_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final AlbumFolder selectedFolder;
            if (position == 0) {
                selectedFolder = null;
                if (allPhotos.size() > 0) {
                    ((FolderViewHolder) holder).cover.setUri(allPhotos.get(0));
                }
                ((FolderViewHolder) holder).name.setText("全部图片");
                ((FolderViewHolder) holder).count.setVisibility(View.GONE);
            } else {
                selectedFolder = albums.get(position - 1);
                ((FolderViewHolder) holder).cover.setUri(selectedFolder.photos.get(0));
                ((FolderViewHolder) holder).name.setText(selectedFolder.name);
                ((FolderViewHolder) holder).count.setVisibility(View.VISIBLE);
                ((FolderViewHolder) holder).count.setText(selectedFolder.photos.size() + "张");
            }
            if (currentAlbum == selectedFolder) {
                ((FolderViewHolder) holder).selectMark.setVisibility(View.VISIBLE);
            } else {
                ((FolderViewHolder) holder).selectMark.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentAlbum == selectedFolder) {
                        return;
                    }
                    currentAlbum = selectedFolder;
                    if (position == 0) {
                        currentPhotos = allPhotos;
                        if (canTakePhoto) {
                            hasTakePhotoItem = true;
                        }
                    } else {
                        currentPhotos = albums.get(position - 1).photos;
                        hasTakePhotoItem = false;
                    }
                    photoRecycler.getAdapter().notifyDataSetChanged();
                    photoRecycler.scrollToPosition(0);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Always at least one row, the "all" entry, even with no folders, unlike AlbumAdapter.
            return albums.size() + 1;
        }

    }

    /**
     * Loads images from MediaStore in the background and rebuilds allPhotos and albums.
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, Void> {
        private final List<Uri> loadedPhotos = new ArrayList<>();
        private final List<AlbumFolder> loadedAlbums = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = getContentResolver();
            // JPEG and PNG only, newest modified first, so allPhotos and every album list are in
            // that order.
            Cursor photoCursor = resolver.query(photoUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " +
                    MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            Map<String, AlbumFolder> folderMap = new HashMap<>();
            while (photoCursor.moveToNext()) {
                // The DATA column gives the file path on disk.
                String path = photoCursor.getString(photoCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                File file = new File(path);
                File folder = file.getParentFile();
                // Rows whose file no longer exists, or that have no parent directory, are skipped.
                if (!file.exists() || folder == null) {
                    continue;
                }
                // The file URI is decoded and parsed again, so escaped characters become literal,
                // unless the path holds '%', '#' or '?', which would not parse back to the same
                // path; preselected URIs must use this same form to count as selected.
                Uri uri = path.matches("(?s).*[%#?].*") ? Uri.fromFile(file)
                        : Uri.parse(Uri.decode(Uri.fromFile(file).toString()));
                loadedPhotos.add(uri);
                // Photos are grouped by the absolute path of their parent directory.
                if (folderMap.containsKey(folder.getAbsolutePath())) {
                    folderMap.get(folder.getAbsolutePath()).photos.add(uri);
                } else {
                    AlbumFolder albumFolder = new AlbumFolder();
                    albumFolder.name = folder.getName();
                    albumFolder.coverUri = Uri.fromFile(folder);
                    albumFolder.photos.add(uri);
                    folderMap.put(folder.getAbsolutePath(), albumFolder);
                }
            }
            photoCursor.close();
            // Albums follow HashMap iteration order, not name or date.
            for (String key : folderMap.keySet()) {
                AlbumFolder albumFolder = folderMap.get(key);
                loadedAlbums.add(albumFolder);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            // Cancels the load if the views are not set up yet.
            if (photoRecycler == null) {
                cancel(true);
                return;
            }
            // The grid stays hidden until its top padding has been set.
            photoRecycler.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            hideProgress();
            // Clearing first keeps a repeated load from duplicating entries.
            allPhotos.clear();
            allPhotos.addAll(loadedPhotos);
            albums.clear();
            albums.addAll(loadedAlbums);
            // Resets the view to "all", with the camera tile shown according to canTakePhoto.
            currentPhotos = allPhotos;
            currentAlbum = null;
            hasTakePhotoItem = canTakePhoto;
            albumRecycler.getAdapter().notifyDataSetChanged();
            photoRecycler.getAdapter().notifyDataSetChanged();
            // Posted so the album strip has been laid out after its refresh. The grid's top
            // padding becomes the strip height plus 32dp; for example, a 300px strip plus 96px
            // (32dp at density 3) gives 396px, so the first row is not under the strip.
            albumRecycler.post(new Runnable() {
                @Override
                public void run() {
                    photoRecycler.setPadding(photoRecycler.getPaddingLeft(),
                            albumRecycler.getHeight() + DensityUtil.dpToPxGlobal(32.0F),
                            photoRecycler.getPaddingRight(), photoRecycler.getPaddingBottom());
                    photoRecycler.setVisibility(View.VISIBLE);
                    photoRecycler.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }
}
