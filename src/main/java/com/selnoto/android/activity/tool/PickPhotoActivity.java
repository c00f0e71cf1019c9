/*
 * Lets the user pick local JPEG and PNG images from a three-column grid, either several up to a
 * count limit or one image that is then sent to a cropping screen, and returns the picks to the
 * caller as "photoList" plus a single data Uri. The static start methods pack the options into
 * Intent extras, which initViews reads back. The media scan runs only after READ_EXTERNAL_STORAGE
 * is granted. LoadPhotosTask scans in the background and then fills allPhotos and folders, and
 * PhotoAdapter draws currentPhotos while FolderAdapter switches which list currentPhotos points at.
 * Results from the camera, preview and crop screens all come back through onActivityResult and
 * end in finishWithResult.
 */
package com.selnoto.android.activity.tool;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.decoration.ListDividerDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.ui.dialog.PermissionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PickPhotoActivity extends BaseActivity3 {
    /**
     * Request codes for the screens started from here; each one is matched in onActivityResult to
     * decide how its result is handled.
     */
    private final static int REQUEST_PREVIEW = 0;
    private final static int REQUEST_TAKE_PHOTO = 1;
    private final static int REQUEST_BEFORE_TAKE = 2;
    private final static int REQUEST_CROP = 3;

    /**
     * Upper bound on selectedPhotos; initViews forces it to 1 in clip mode whatever the caller
     * passed.
     */
    private int maxCount;
    private boolean clipMode;
    /**
     * When true, OK is refused unless exactly maxCount photos are selected.
     */
    private boolean limitCount;
    /**
     * The live selection, shared by the grid, the OK menu, the preview button and
     * PickPhotoDetailActivity, which receives this same list object.
     */
    private ArrayList<Uri> selectedPhotos;
    private boolean canTakePhoto;
    /**
     * Points at allPhotos or at one folder's photos list rather than holding a copy, so grid
     * positions index straight into the list chosen in the folder dialog.
     */
    private List<Uri> currentPhotos;
    private List<Uri> allPhotos;
    private List<PhotoFolder> folders;

    private int aspectX;//裁剪横向比例
    private int aspectY;//裁剪纵向比例

    RecyclerView gridRecycler;
    TextView folderButton;
    TextView previewButton;
    Dialog folderDialog;
    RecyclerView folderRecycler;

    private File cameraFile;
    /**
     * Set only by camera, pre-take or crop results; when it is non-null, finishWithResult builds
     * the result around it instead of around the grid selection.
     */
    private Uri photoUri;
    /**
     * Null means the "all photos" row; FolderAdapter compares it by reference against each row's
     * folder.
     */
    private PhotoFolder selectedFolder;
    /**
     * True only while the full list is shown and the camera is allowed; it shifts every photo one
     * adapter position down to make room for the take-photo cell.
     */
    private boolean hasTakeItem;

    /**
     * 启动多张图片选择
     *
     * @param activity
     * @param maxCount             最大选择数量
     * @param oldSelectedPhotoList 已经选中的图片list
     * @param canTakePhoto         是否可以拍摄照片
     * @param requestCode          请求码
     */
    public static void startPick(Activity activity, int maxCount, @Nullable ArrayList<Uri> oldSelectedPhotoList, boolean canTakePhoto, int requestCode) {
        // Multi-pick launch; the old selection is sent only when present so initViews can start
        // with those photos already ticked.
        Intent intent = new Intent(activity, PickPhotoActivity.class);
        intent.putExtra("maxCount", maxCount);
        if (oldSelectedPhotoList != null) {
            intent.putParcelableArrayListExtra("selectPhotoList", oldSelectedPhotoList);
        }
        intent.putExtra("isToClip", false);
        intent.putExtra("canTakePhoto", canTakePhoto);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * 启动多张图片选择
     *
     * @param activity
     * @param maxCount             最大选择数量
     * @param oldSelectedPhotoList 已经选中的图片list
     * @param canTakePhoto         是否可以拍摄照片
     * @param limitCount           是否限制恰好选中数量，选中数量和最大数量相等即为true
     * @param requestCode          请求码
     */
    public static void startPickLimited(Activity activity, int maxCount,
                                        @Nullable ArrayList<Uri> oldSelectedPhotoList,
                                        boolean canTakePhoto, boolean limitCount, int requestCode) {
        // Same as startPick but also sends limitCount, so OK demands exactly maxCount picks, e.g.
        // maxCount 4 with 3 picked shows a toast.
        Intent intent = new Intent(activity, PickPhotoActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("limitCount", limitCount);
        if (oldSelectedPhotoList != null) {
            intent.putParcelableArrayListExtra("selectPhotoList", oldSelectedPhotoList);
        }
        intent.putExtra("isToClip", false);
        intent.putExtra("canTakePhoto", canTakePhoto);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动单张图片选择
     *
     * @param activity             父页面
     * @param canTakePhoto         是否可以拍摄照片
     * @param requestCode          请求码
     */
    public static void startPickSingle(Activity activity, boolean canTakePhoto, int requestCode) {
        // Single pick is multi-pick with maxCount 1 and no prior selection; tapping a thumbnail
        // still opens the preview rather than returning at once.
        startPick(activity, 1, null, canTakePhoto, requestCode);
    }

    /**
     * 启动图片裁剪选择器
     *
     * @param activity     父页面
     * @param aspectX      横向比例
     * @param aspectY      纵向比例
     * @param canTakePhoto 是否可以拍照
     */
    public static void startClipPick(Activity activity, int aspectX, int aspectY, boolean canTakePhoto, int requestCode) {
        // Clip launch sends no prior selection, so finishWithResult later returns only the cropped
        // image.
        Intent intent = new Intent(activity, PickPhotoActivity.class);
        intent.putExtra("maxCount", 1);
        intent.putExtra("isToClip", true);
        intent.putExtra("canTakePhoto", canTakePhoto);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before refreshPreviewButton because it creates selectedPhotos and
        // looks up previewButton; photo loading waits for the permission callback.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_photo);
        setTitle("选择图片");
        initViews();
        // The result arrives in onRequestPermissionsResult under code 10006, which starts
        // loadPhotos.
        needPermissions(10006, Manifest.permission.READ_EXTERNAL_STORAGE);
        //在没有开权限前，预览按钮没有文字，会出现空白
        refreshPreviewButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_ok, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The OK item is hidden in clip mode, where a thumbnail tap goes straight to cropping, and
        // while nothing is selected.
        if (clipMode || selectedPhotos.size() == 0) {
            menu.findItem(R.id.menu_ok).setVisible(false);
        } else {
            menu.findItem(R.id.menu_ok).setVisible(true);
            if (maxCount == 1) {
                menu.findItem(R.id.menu_ok).setTitle("确定");
            } else {
                // Shows progress against the limit, e.g. 2 selected of 9 gives "确定(2/9)".
                menu.findItem(R.id.menu_ok).setTitle(String.format("确定(%d/%d)", selectedPhotos.size(), maxCount));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ok:
                if (selectedPhotos.size() != 0) {
                    // Breaking out here passes the item on to super instead of returning true, so
                    // the activity stays open with the toast.
                    if (limitCount && selectedPhotos.size() != maxCount) {
                        showToast(String.format("请选满%d张照片", maxCount));
                        break;
                    }
                    // Clip mode crops the single selected image first; the crop result then
                    // finishes the activity via REQUEST_CROP.
                    if (clipMode) {
                        startCrop(selectedPhotos.get(0));
                    } else {
                        finishWithResult();
                    }
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The pre-take screen returns the new photo as the Intent data, which finishWithResult
            // appends to the caller's original list.
            case REQUEST_BEFORE_TAKE:
                if (resultCode == Activity.RESULT_OK) {
                    photoUri = data.getData();
                    finishWithResult();
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // This branch checks for result code 200, not RESULT_OK, and builds the Uri from
                // cameraFile instead of reading the Intent.
                if (resultCode == 200) {
                    photoUri = Uri.fromFile(cameraFile);
                    finishWithResult();
                }
                break;
            case REQUEST_PREVIEW:
                switch (resultCode) {
                    // Code 200 from the preview screen means confirm: return the selection, or
                    // crop it in clip mode.
                    case 200:
                        if (selectedPhotos.size() != 0) {
                            if (clipMode) {
                                startCrop(selectedPhotos.get(0));
                            } else {
                                finishWithResult();
                            }
                        }
                        break;
                    // Code 100 means the selection was edited in the preview; only the grid cells
                    // whose Uris are listed under "change" are rebound, then the button and menu
                    // are refreshed.
                    case 100:
                        ArrayList<Uri> changeList = data.getParcelableArrayListExtra("change");
                        for (Uri uri : changeList) {
                            gridRecycler.getAdapter().notifyItemChanged(toAdapterPosition(currentPhotos.indexOf(uri)));
                        }
                        refreshPreviewButton();
                        break;
                }
                break;
            case REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    photoUri = data.getData();
                    finishWithResult();
                }
                break;
            // Coming back under request code 10000 runs the storage permission request again,
            // which loads photos if it is now granted.
            case 10000:
                needPermissions(10006, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_photo_folder:
                folderDialog.show();
                break;
            case R.id.pick_photo_preview:
                // The browse list is a copy of the selection so it keeps every entry even if the
                // preview unticks some; request code 0 equals REQUEST_PREVIEW, so the result takes
                // that branch.
                PickPhotoDetailActivity.start(this, new ArrayList<Uri>(selectedPhotos), selectedPhotos, 0, maxCount, limitCount, 0);
                break;
        }
    }

    private void initViews() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        currentPhotos = new ArrayList<>();
        allPhotos = new ArrayList<>();
        folders = new ArrayList<>();
        // Created here before the extras are read, so the old selection in "selectPhotoList" is
        // added to an empty list.
        selectedPhotos = new ArrayList<>();
        gridRecycler = (RecyclerView) $(R.id.pick_photo_recycler);
        folderButton = (TextView) $(R.id.pick_photo_folder);
        previewButton = (TextView) $(R.id.pick_photo_preview);
        folderRecycler = new RecyclerView(this);
        folderDialog = new Dialog(this, R.style.CircleAlbumDialog);
        if (getIntent().hasExtra("selectPhotoList")) {
            this.selectedPhotos.addAll(getIntent().<Uri>getParcelableArrayListExtra("selectPhotoList"));
        }
        clipMode = getIntent().getBooleanExtra("isToClip", false);
        // Clip mode always allows one image, so a maxCount extra is ignored there.
        maxCount = clipMode ? 1 : getIntent().getIntExtra("maxCount", 1);
        limitCount = getIntent().getBooleanExtra("limitCount", false);
        if (clipMode) {
            aspectX = getIntent().getIntExtra("aspectX", 1);
            aspectY = getIntent().getIntExtra("aspectY", 1);
        }
        // The camera cell is shown unless the caller passes false explicitly.
        canTakePhoto = getIntent().getBooleanExtra("canTakePhoto", true);

        //初始化图片选择滑动列表
        gridRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Each cell binds photos through toPhotoIndex, so this adapter relies on hasTakeItem
        // matching the list currentPhotos points at.
        gridRecycler.setAdapter(new PhotoAdapter());
        gridRecycler.setItemAnimator(new DefaultItemAnimator());
        gridRecycler.addItemDecoration(new ItemDecoration(this).setSpacing(1));

        //初始化文件夹选择滑动列表
        folderRecycler.setVerticalScrollBarEnabled(true);
        folderRecycler.setAdapter(new FolderAdapter());
        folderRecycler.setLayoutManager(new LinearLayoutManager(this));
        folderRecycler.addItemDecoration(new ListDividerDecoration(this));
        folderRecycler.setBackgroundResource(R.color.white);

        //初始化弹出窗口
        folderDialog.setCancelable(true);
        folderDialog.setCanceledOnTouchOutside(true);
        // The folder list fills the whole dialog, and the dialog window is then sized and docked
        // to the bottom of the screen.
        folderDialog.setContentView(folderRecycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window dialogWindow = folderDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = mDisplay.getWidth();// 宽度
        // The folder sheet covers two thirds of the screen height, e.g. 1920 px tall gives 1280
        // px.
        lp.height = mDisplay.getHeight() * 2 / 3;
        dialogWindow.setAttributes(lp);
        // Clip mode has no multi-selection to preview, so the button is removed from the layout.
        previewButton.setVisibility(clipMode ? View.GONE : View.VISIBLE);
    }

    private void loadPhotos() {
        // Each call builds a new cached thread pool to run the scan.
        new LoadPhotosTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, boolean granted) {
        switch (requestCode) {
            case 10006:
                // Photos load only once the storage permission is granted; otherwise a dialog
                // explains the missing permission and the grid stays empty.
                if (granted) {
                    loadPhotos();
                } else {
                    new PermissionDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE).show();
                }
                break;
        }
    }

    /**
     * 刷新预览按钮的状态
     */
    private void refreshPreviewButton() {
        // An empty selection disables preview, because PickPhotoDetailActivity would get nothing
        // to show.
        if (selectedPhotos.size() == 0) {
            previewButton.setText("预览");
            previewButton.setEnabled(false);
        } else {
            previewButton.setText(String.format("预览(%d)", selectedPhotos.size()));
            previewButton.setEnabled(true);
        }
        // Makes the framework call onPrepareOptionsMenu again so the OK item and its count follow
        // the selection.
        invalidateOptionsMenu();
    }

    /**
     * 开始裁剪:起始
     */
    private void startCrop(Uri uri) {
        // The crop result comes back under REQUEST_CROP with the cropped image as the Intent data.
        CropPhotoActivity.start(this, uri, aspectX, aspectY, REQUEST_CROP);
    }

    /**
     * 结束图片选择
     */
    private void finishWithResult() {
        // With a new photo from camera, pre-take or crop, the result is the caller's original list
        // plus that photo, e.g. original [a, b] and new c gives [a, b, c] with c as data.
        if (photoUri != null) {
            selectedPhotos.clear();
            if (getIntent().hasExtra("selectPhotoList")) {
                selectedPhotos.addAll(getIntent().<Uri>getParcelableArrayListExtra("selectPhotoList"));
            }
            selectedPhotos.add(photoUri);
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("photoList", selectedPhotos);
        if (photoUri != null) {
            intent.setData(photoUri);
        } else {
            // Without a new photo the data Uri is the first selected image; every call path
            // reaches here only with a non-empty selection.
            intent.setData(selectedPhotos.get(0));
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 加载图片的工具类
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, Void> {
        private final List<Uri> loadedPhotos = new ArrayList<>();
        private final List<PhotoFolder> loadedFolders = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Hides the grid while the scan runs so the old lists are not drawn while they are
            // being cleared and refilled.
            showLoadingPB();
            if (gridRecycler == null) {
                cancel(true);
            } else {
                gridRecycler.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = getContentResolver();
            String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?";
            String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
            // Only JPEG and PNG rows are queried, newest modified first, so allPhotos and each
            // folder's photo list come out in that order.
            Cursor cursor = mContentResolver.query(mImageUri, null, selection,
                    selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            //map key是文件夹路径，value是对应的文件夹
            Map<String, PhotoFolder> folderMap = new HashMap<>();
            // Builds one PhotoFolder per parent directory, keyed by absolute path, while also
            // collecting every photo in allPhotos.
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File picFile = new File(path);
                File picParentFile = picFile.getParentFile();
                // Rows whose file is gone from disk or has no parent directory are skipped, so
                // counts reflect existing files only.
                if (!picFile.exists() || picParentFile == null) {
                    continue;
                }
                // The file Uri is decoded back to literal characters, unless the path holds '%',
                // '#' or '?', which would not parse back to the same path; the same form is stored
                // in allPhotos and in the folder list and compares equal in contains and indexOf.
                Uri picUri = path.matches("(?s).*[%#?].*") ? Uri.fromFile(picFile)
                        : Uri.parse(Uri.decode(Uri.fromFile(picFile).toString()));
                loadedPhotos.add(picUri);
                if (folderMap.containsKey(picParentFile.getAbsolutePath())) {
                    folderMap.get(picParentFile.getAbsolutePath()).photos.add(picUri);
                } else {
                    PhotoFolder newFolder = new PhotoFolder();
                    newFolder.name = picParentFile.getName();
                    newFolder.coverUri = Uri.fromFile(picParentFile);
                    newFolder.photos.add(picUri);
                    folderMap.put(picParentFile.getAbsolutePath(), newFolder);
                }
            }
            cursor.close();
            // Folders are listed in HashMap iteration order, not by name or date.
            for (String folderPath : folderMap.keySet()) {
                PhotoFolder newFolder = folderMap.get(folderPath);
                loadedFolders.add(newFolder);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            hideLoadingPB();
            // Both lists are cleared so that repeated loads rebuild them instead of appending
            // duplicates.
            allPhotos.clear();
            allPhotos.addAll(loadedPhotos);
            folders.clear();
            folders.addAll(loadedFolders);
            // A reload always returns to the "all photos" view with the camera cell if allowed, so
            // selectedFolder and hasTakeItem are reset to match.
            currentPhotos = allPhotos;
            selectedFolder = null;
            hasTakeItem = canTakePhoto;
            gridRecycler.setVisibility(View.VISIBLE);
            // A full rebind is needed because both the list and the camera-cell offset may have
            // changed.
            gridRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 图片选择列表的适配器
     */
    private class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * The take-photo cell and the photo cells use different layouts and holders, chosen by
         * view type.
         */
        final int TYPE_TAKE = 0;
        final int TYPE_PHOTO = 1;

        @Override
        public int getItemViewType(int position) {
            // Only position 0 can be the camera cell, and only while hasTakeItem is set.
            if (hasTakeItem && position == 0) {
                return TYPE_TAKE;
            } else {
                return TYPE_PHOTO;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_TAKE:
                    holder = new TakePhotoViewHolder(getLayoutInflater().inflate(R.layout.activity_pick_photo_item_take, parent, false));
                    break;
                case TYPE_PHOTO:
                    holder = new PhotoViewHolder(getLayoutInflater().inflate(R.layout.activity_pick_photo_item_local, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof PhotoViewHolder) {
                // Converts the adapter position to a list index, e.g. with the camera cell shown
                // position 1 is photo 0.
                final int photoIndex = toPhotoIndex(position);
                final Uri uri = currentPhotos.get(photoIndex);
                ((PhotoViewHolder) holder).thumbnail.loadImage(uri);
                // In clip mode selection marks are hidden, since a tap picks the image directly.
                if (clipMode) {
                    ((PhotoViewHolder) holder).coverView.setVisibility(View.GONE);
                    ((PhotoViewHolder) holder).markImage.setVisibility(View.GONE);
                } else {
                    ((PhotoViewHolder) holder).markImage.setVisibility(View.VISIBLE);
                    // The cover and tick show whether this Uri is in the shared selection, so
                    // rebinding after the preview restores the correct state.
                    if (selectedPhotos.contains(uri)) {
                        ((PhotoViewHolder) holder).coverView.setVisibility(View.VISIBLE);
                        ((PhotoViewHolder) holder).markImage.setImageResource(R.drawable.check_yes_green);
                    } else {
                        ((PhotoViewHolder) holder).coverView.setVisibility(View.GONE);
                        ((PhotoViewHolder) holder).markImage.setImageResource(R.drawable.check_no);
                    }
                }

                ((PhotoViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In clip mode a tap replaces the selection with this image and starts
                        // cropping at once; otherwise it opens the preview at this photo's index
                        // within the current list.
                        if (clipMode) {
                            selectedPhotos.clear();
                            selectedPhotos.add(uri);
                            startCrop(selectedPhotos.get(0));
                        } else {
                            PickPhotoDetailActivity.start(PickPhotoActivity.this, currentPhotos, selectedPhotos, photoIndex, maxCount, limitCount, REQUEST_PREVIEW);
                        }
                    }
                });
                ((PhotoViewHolder) holder).markImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tick toggles membership and updates this holder's views directly
                        // instead of asking the adapter to rebind.
                        if (selectedPhotos.contains(uri)) {
                            selectedPhotos.remove(uri);
                            ((PhotoViewHolder) holder).coverView.setVisibility(View.GONE);
                            ((PhotoViewHolder) holder).markImage.setImageResource(R.drawable.check_no);
                        } else {
                            // Adding is refused once the limit is reached, e.g. maxCount 9 with 9
                            // selected shows a toast and returns before the preview button is
                            // refreshed.
                            if (selectedPhotos.size() >= maxCount) {//选中数量超过限制
                                ToastUtil.show(PickPhotoActivity.this, String.format("最多只能选择%d张图片", maxCount));
                                return;
                            } else {
                                selectedPhotos.add(uri);
                                ((PhotoViewHolder) holder).coverView.setVisibility(View.VISIBLE);
                                ((PhotoViewHolder) holder).markImage.setImageResource(R.drawable.check_yes_green);
                            }
                        }
                        // Keeps the preview count and the OK title in step with the selection.
                        refreshPreviewButton();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the camera cell, e.g. 20 photos plus the camera cell gives 21
            // items.
            return hasTakeItem ? currentPhotos.size() + 1 : currentPhotos.size();
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            public NetworkDraweeView thumbnail;
            public ImageView markImage;
            public View coverView;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                thumbnail = (NetworkDraweeView) itemView.findViewById(R.id.pick_photo_item_drawee);
                markImage = (ImageView) itemView.findViewById(R.id.pick_photo_item_mark);
                coverView = itemView.findViewById(R.id.pick_photo_item_cover);
            }
        }

        class TakePhotoViewHolder extends RecyclerView.ViewHolder {

            public TakePhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pre-take screen gets the crop ratio, which is set only in clip mode,
                        // and answers under REQUEST_BEFORE_TAKE.
                        BeforeTakePhotoActivity.startWithAspect(PickPhotoActivity.this, aspectX, aspectY, REQUEST_BEFORE_TAKE);
                    }
                });
            }
        }
    }

    /**
     * Row 0 is the "all photos" entry and row i shows folders.get(i - 1), so the folder count plus
     * one rows are shown.
     */
    private class FolderAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            PhotoFolder tmpFolder = null;
            // The "all photos" row uses the newest photo as its thumbnail when there is one and
            // shows no count.
            if (position == 0) {
                if (allPhotos.size() > 0) {
                    folderHolder.thumbnail.loadImage(allPhotos.get(0));
                }
                folderHolder.nameText.setText("全部图片");
                folderHolder.countText.setVisibility(View.GONE);
            } else {
                // Each folder was created with one photo already in it, so get(0) always has a
                // cover.
                tmpFolder = folders.get(position - 1);
                folderHolder.thumbnail.loadImage(tmpFolder.photos.get(0));
                folderHolder.nameText.setText(tmpFolder.name);
                folderHolder.countText.setVisibility(View.VISIBLE);
                folderHolder.countText.setText(tmpFolder.photos.size() + "张");
            }
            // Row 0 has a null folder, so it shows as selected while selectedFolder is null.
            if (selectedFolder == tmpFolder) {
                folderHolder.selectView.setVisibility(View.VISIBLE);
            } else {
                folderHolder.selectView.setVisibility(View.GONE);
            }
            final PhotoFolder clickedFolder = tmpFolder;
            folderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already current only closes the dialog.
                    if (selectedFolder != clickedFolder) {
                        selectedFolder = clickedFolder;
                        // Only the full list can show the camera cell; switching to a folder
                        // removes it, so every grid position moves by one.
                        if (position == 0) {
                            currentPhotos = allPhotos;
                            if (canTakePhoto) {
                                hasTakeItem = true;
                            }
                        } else {
                            currentPhotos = folders.get(position - 1).photos;
                            hasTakeItem = false;
                        }
                        // Both lists are redrawn: the folder list to move the selection mark, the
                        // grid for the new contents and offset.
                        folderRecycler.getAdapter().notifyDataSetChanged();
                        gridRecycler.getAdapter().notifyDataSetChanged();
                        gridRecycler.scrollToPosition(0);
                        folderButton.setText(selectedFolder == null ? "全部图片" : selectedFolder.name);
                    }
                    folderDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The leading "all photos" row makes the count one more than the number of folders.
            return folders.size() + 1;
        }

        class FolderViewHolder extends RecyclerView.ViewHolder {
            NetworkDraweeView thumbnail;
            TextView nameText;
            TextView countText;
            View selectView;

            public FolderViewHolder(View itemView) {
                super(itemView);
                thumbnail = (NetworkDraweeView) itemView.findViewById(R.id.pick_photo_folder_item_drawee);
                nameText = (TextView) itemView.findViewById(R.id.pick_photo_folder_item_name);
                countText = (TextView) itemView.findViewById(R.id.pick_photo_folder_item_count);
                selectView = itemView.findViewById(R.id.pick_photo_folder_item_select);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderViewHolder(getLayoutInflater().inflate(R.layout.activity_pick_photo_folder_item, parent, false));
        }
    }

    /**
     * Inverse of toPhotoIndex: adds one when the camera cell occupies position 0, e.g. photo 4 is
     * at position 5.
     */
    private int toAdapterPosition(int photoIndex) {
        return hasTakeItem ? photoIndex + 1 : photoIndex;
    }

    /**
     * Subtracts the camera-cell offset, e.g. position 5 is photo 4 when hasTakeItem is true.
     */
    private int toPhotoIndex(int adapterPosition) {
        return hasTakeItem ? adapterPosition - 1 : adapterPosition;
    }

    /**
     * One directory of images; coverUri holds the directory's own file Uri and the list is filled
     * in scan order.
     */
    private class PhotoFolder {
        String name;
        Uri coverUri;
        List<Uri> photos = new ArrayList<Uri>();

        @Override
        public boolean equals(Object o) {
            if (o instanceof PhotoFolder) {
                if (this.coverUri == null) {
                    return ((PhotoFolder) o).coverUri == null;
                }
                return this.coverUri.equals(((PhotoFolder) o).coverUri);
            }
            return super.equals(o);
        }
    }
}
