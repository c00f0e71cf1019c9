/*
 * A full-screen dialog that shows one row per configured photo source and launches the matching
 * picker activity for a result when a row is tapped. It is built with chained setters, which must
 * run before the first show, because onCreate reads sources, size and count settings at that
 * point. uploadImages and maxSelectCount are shared between the album and cloud paths: the images
 * already chosen from one source are preselected, and images from other sources reduce the number
 * still allowed. onShow slides the content up and fades in the dim, and dismiss reverses both
 * before the window really closes.
 */
package com.selnoto.android.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.ui.tool.BeforeTakePhotoActivity;
import com.selnoto.android.activity.tool.PickCloudImageActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.common.mini.domain.MiniCloudImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimePhotoSourceSelector extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {

    @BindView(R.id.rl_root)
    RelativeLayout rootRL;
    @BindView(R.id.ll_content)
    LinearLayout contentLL;

    /**
     * These request codes are passed to the launchers so the activity's result handler can tell
     * which source returned.
     */
    public static final int REQUEST_CODE_CAMERA = 60001;
    public static final int REQUEST_CODE_ALBUM = 60002;
    public static final int REQUEST_CODE_CLOUD = 60003;

    // 用于控制选择上传的照片来源是相册还是云图库还是拍照
    ArrayList<MiniCloudImage> cloudImages;
    /**
     * Rebuilt on each album tap from the upload images that have no cloud image and are not camera
     * shots; it is null when nothing is uploaded.
     */
    private ArrayList<Uri> albumUris;
    private ArrayList<DiaryUploadImage> uploadImages;

    private Activity activity;
    private List<TimePhotoSource> sources;

    // Defaults
    private final float defaultDimAlpha = 0.57f;
    private final int defaultSelectCount = 1;
    private boolean showDimAnimation = true;
    /**
     * Zero in either dimension means a free pick; when both are nonzero, album and camera switch
     * to the aspect-constrained launchers.
     */
    private int targetWidth, targetHeight;
    /**
     * The fully faded background alpha is (int)(255 * 0.57) = 145 out of 255.
     */
    private float dimAlpha = 0.57f;

    /**
     * The upper limit on images across all sources, used to work out how many more each picker may
     * return.
     */
    private int maxSelectCount = 1;

    public TimePhotoSourceSelector(@NonNull Activity activity) {
        super(activity, R.style.NormalFullDialog);
        this.activity = activity;
        sources = new ArrayList<>();
    }

    public TimePhotoSourceSelector setUploadImages(ArrayList<DiaryUploadImage> images){
        this.uploadImages = images;
        return this;
    }

    public TimePhotoSourceSelector setShowDimAnimation(boolean show) {
        showDimAnimation = show;
        return this;
    }

    public TimePhotoSourceSelector setMaxSelectCount(int count) {
        maxSelectCount = count;
        return this;
    }

    public TimePhotoSourceSelector setDimAlpha(float value) {
        dimAlpha = value;
        return this;
    }

    public TimePhotoSourceSelector addSource(TimePhotoSource source) {
        // Duplicates are skipped here, but addSources below appends every source given, repeats
        // included, and each copy is inflated as its own row.
        if (!sources.contains(source)) sources.add(source);
        return this;
    }

    public TimePhotoSourceSelector addSources(TimePhotoSource... source) {
        sources.addAll(new ArrayList<>(Arrays.asList(source)));
        return this;
    }

    public TimePhotoSourceSelector setTargetSize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_time_photo_source);
        ButterKnife.bind(this);
        // Each row is inserted at index i, so the rows stay in the order they were added, ahead of
        // any children the layout already placed in contentLL.
        for (int i = 0; i < sources.size(); i++) {
            TimePhotoSource source = sources.get(i);
            View item = LayoutInflater.from(activity).inflate(source.getLayoutResId(), contentLL, false);
            // The click arrives with the inflated row root, and onClick switches on that view's
            // id. Each source layout's root therefore needs the id tv_album, tv_camera or
            // tv_cloud, or the tap only dismisses.
            item.setOnClickListener(this);
            contentLL.addView(item, i);
        }
        // The dialog registers itself so onShow runs once the window is visible and contentLL has
        // a measured height.
        super.setOnShowListener(this);
    }

    /**
     * The root and cancel ids match no case below, so tapping the dim area or cancel only
     * dismisses.
     */
    @OnClick({R.id.rl_root, R.id.tv_cancel})
    @Override
    public void onClick(View v) {
        // Counts the already uploaded images that belong to the tapped source; they are
        // preselected and do not use up new slots.
        int selected = 0;
        switch (v.getId()) {
            case R.id.tv_album:
                if (targetWidth == 0 || targetHeight == 0) {
                    if( uploadImages!=null&&uploadImages.size()>0 ){
                        albumUris = new ArrayList<>();
                        for (DiaryUploadImage image: uploadImages){
                            if( image.getCloudImage()==null&&!image.isCamera() ){
                                Uri uri = Uri.parse(image.getDisplayUri());
                                albumUris.add(uri);
                            }
                        }
                        selected = albumUris.size();
                    }else {
                        albumUris = null;
                    }
                    if( uploadImages!=null ){
                        // Example: max 9 with 5 uploads, 2 of them cloud, gives 3 album URIs,
                        // selected = 3, and a limit of 9 - (5 - 3) = 7, which includes the 3
                        // preselected.
                        PickPhotoActivity.startPickWithSelection(activity, maxSelectCount - (uploadImages.size()-selected), albumUris, false, REQUEST_CODE_ALBUM);
                    }else {
                        PickPhotoActivity.startPickWithSelection(activity, maxSelectCount, albumUris, false, REQUEST_CODE_ALBUM);
                    }
                } else {
                    // The aspect-constrained pick passes no count or preselection.
                    PickPhotoActivity.startPickWithAspect(activity, targetWidth, targetHeight, false, REQUEST_CODE_ALBUM);
                }
                break;
            case R.id.tv_camera:
                if (targetWidth == 0 || targetHeight == 0) {
                    BeforeTakePhotoActivity.start(activity, REQUEST_CODE_CAMERA);
                } else {
                    BeforeTakePhotoActivity.startWithAspect(activity, targetWidth, targetHeight, REQUEST_CODE_CAMERA);
                }
                break;
            case R.id.tv_cloud:
                // Preselection and a count are only passed when more than one image may be picked;
                // single-select uses the plain cloud picker.
                if( maxSelectCount>1 ){
                    if( uploadImages!=null&&uploadImages.size()>0 ){
                        cloudImages = new ArrayList<>(uploadImages.size());
                        for (DiaryUploadImage image: uploadImages){
                            if( image.getCloudImage()!=null ){
                                cloudImages.add(image.getCloudImage());
                            }
                        }
                        selected = cloudImages.size();
                    }else {
                        cloudImages = null;
                    }
                    if( uploadImages!=null ){
                        // This is the same arithmetic as the album path, but only images carrying
                        // a cloud image count as selected here.
                        PickCloudImageActivity.startPickForResultWithSelection(activity, maxSelectCount - (uploadImages.size()-selected), cloudImages, REQUEST_CODE_CLOUD);
                    }else {
                        PickCloudImageActivity.startPickForResultWithSelection(activity, maxSelectCount, cloudImages, REQUEST_CODE_CLOUD);
                    }
                }else {
                    PickCloudImageActivity.startPickForResult(activity, REQUEST_CODE_CLOUD);
                }
                break;
        }
        // Runs for every click, including ids that match no case.
        dismiss();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // 弹出Dialog时，从下到上动画
        ObjectAnimator.ofFloat(contentLL, "translationY", contentLL.getHeight(), 0).setDuration(200).start();
        // 弹出Dialog时，背景渐变黑色
        if (showDimAnimation) {
            ValueAnimator va = ValueAnimator.ofFloat(0, 1).setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float animatedValue = (Float) animation.getAnimatedValue();
                    // Scales the dim alpha with animation progress; for example, halfway with a
                    // dim alpha of 0.57 gives (int)(255 * 0.5 * 0.57) = 72.
                    rootRL.setBackgroundColor(Color.argb((int) (255 * animatedValue * dimAlpha), 0, 0, 0));
                }
            });
            va.start();
        }
    }

    @Override
    public void dismiss() {
        // 取消Dialog时，从上到下动画
        contentLL.animate().translationY(contentLL.getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The qualified super call is needed because calling dismiss() here would reach
                // this override again from inside the anonymous listener.
                TimePhotoSourceSelector.super.dismiss();
            }
        }).start();
        // 取消Dialog时，背景渐变恢复透明
        if (showDimAnimation) {
            ValueAnimator va = ValueAnimator.ofFloat(1, 0).setDuration(200);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float animatedValue = (Float) animation.getAnimatedValue();
                    rootRL.setBackgroundColor(Color.argb((int) (255 * animatedValue * dimAlpha), 0, 0, 0));
                }
            });
            va.start();
        }
    }

}
