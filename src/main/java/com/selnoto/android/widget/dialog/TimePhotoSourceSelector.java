/*
 * Shows a bottom sheet of photo sources. The caller adds TimePhotoSource entries and options
 * through chained setters before showing it, and onCreate inflates one row per source. A tap on a
 * row opens the camera, album or cloud picker on the host Activity with one of three request
 * codes. The album and cloud paths read diaryImages to preselect images already chosen and to
 * shrink the pick limit by the images the other sources hold. onShow slides the sheet up over a
 * fading dark background. Every click ends in the overridden dismiss, which reverses both
 * animations before the window really closes.
 */
package com.selnoto.android.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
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
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.model.TimePhotoSource;
import com.selnoto.android.ui.tool.BeforeTakePhotoActivity;
import com.selnoto.android.ui.tool.PickCloudImageActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.common.mini.domain.MiniCloudImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimePhotoSourceSelector extends ActivityDialog implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Results come back to the host Activity's onActivityResult under these codes, so they have to
     * differ from its other request codes.
     */
    public static final int CAMERA_REQUEST_CODE = 60001;
    public static final int ALBUM_REQUEST_CODE = 60002;
    public static final int CLOUD_REQUEST_CODE = 60003;
    @BindView(R.id.ll_content)
    LinearLayout contentLL;
    @BindView(R.id.rl_root)
    RelativeLayout rootRL;
    private Activity activity;
    private List<TimePhotoSource> sources;
    /**
     * When false, this class never changes the root's background, so the root keeps whatever its
     * layout gives it.
     */
    private boolean animateBackground = true;
    /**
     * Factor for the peak opacity of the black background; the alpha drawn is fraction × 255 ×
     * this value. The default of 0.57 peaks at 145 of 255.
     */
    private float backgroundAlpha;
    private final float initialRatio = 0.57f;
    /**
     * Both are zero by default; the camera and album paths switch to a fixed size only when both
     * are non-zero.
     */
    private int photoWidth;
    private int photoHeight;
    /**
     * Rebuilt on each album tap without a crop size; null means nothing is preselected.
     */
    private ArrayList<Uri> pickedUris;
    ArrayList<MiniCloudImage> cloudImages;
    // 默认是单选
    private int maxCount = 1;
    private final int minCount = 1;
    /**
     * Images the caller already attached. Null leaves the limit at maxCount untouched; an empty
     * list preselects nothing and also gives a limit of maxCount.
     */
    private ArrayList<DiaryUploadImage> diaryImages;

    public TimePhotoSourceSelector(@NonNull Activity activity) {
        super(activity, R.style.NormalFullDialog);
        backgroundAlpha = initialRatio;
        this.activity = activity;
        this.sources = new ArrayList<>();
    }

    public TimePhotoSourceSelector setDiaryImages(ArrayList<DiaryUploadImage> diaryImages) {
        this.diaryImages = diaryImages;
        return this;
    }

    public TimePhotoSourceSelector setAnimateBackground(boolean animateBackground) {
        this.animateBackground = animateBackground;
        return this;
    }

    public TimePhotoSourceSelector setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public TimePhotoSourceSelector setBackgroundAlpha(float backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        return this;
    }

    /**
     * A source already in the list is skipped, as judged by equals; addSources below appends
     * without this check.
     */
    public TimePhotoSourceSelector addSource(TimePhotoSource source) {
        if (!sources.contains(source)) {
            sources.add(source);
        }
        return this;
    }

    /**
     * 增加图片来源
     */
    public TimePhotoSourceSelector addSources(TimePhotoSource... sources) {
        // Appends in the given order, and onCreate shows the rows in that order.
        this.sources.addAll(new ArrayList<TimePhotoSource>(Arrays.asList(sources)));
        return this;
    }

    /**
     * 设置拍照或者相册下图片的宽高
     */
    public TimePhotoSourceSelector setPhotoSize(int width, int height) {
        this.photoWidth = width;
        this.photoHeight = height;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_time_photo_source);
        ButterKnife.bind(this);
        // Each row goes in at index i, so the sources sit first, in call order, ahead of any
        // children the layout already holds. onClick switches on the row's root view id, so a
        // source layout whose root id is not tv_camera, tv_album or tv_cloud only closes the sheet
        // when tapped.
        for (int i = 0; i < sources.size(); i++) {
            TimePhotoSource source = sources.get(i);
            View itemView = LayoutInflater.from(activity).inflate(source.getLayoutResId(), contentLL, false);
            itemView.setOnClickListener(this);
            contentLL.addView(itemView, i);
        }
        // onShow slides contentLL by its own height, so it is registered only once the rows are in
        // place.
        super.setOnShowListener(this);
    }

    /**
     * Handles the inflated rows through setOnClickListener(this), and the root and cancel views
     * through the binding; those last two match no case and only close the sheet.
     */
    @Override
    @OnClick({R.id.rl_root, R.id.tv_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera:
                // With both sizes set the camera opens with that aspect; otherwise it opens with
                // no size.
                if (photoWidth != 0 && photoHeight != 0) {
                    BeforeTakePhotoActivity.startWithAspect(activity, photoWidth, photoHeight, CAMERA_REQUEST_CODE);
                } else {
                    BeforeTakePhotoActivity.start(activity, CAMERA_REQUEST_CODE);
                }
                break;
            case R.id.tv_album:
                // A crop size opens the album in clip mode, which takes neither maxCount nor
                // diaryImages.
                if (photoWidth != 0 && photoHeight != 0) {
                    PickPhotoActivity.startClip(activity, photoWidth, photoHeight, false, ALBUM_REQUEST_CODE);
                } else {
                    // Local images are those with no cloud image that are not from the camera;
                    // they are preselected, and the limit is maxCount minus the other diary
                    // images. Example: maxCount 9 and five diary images (two local, two cloud, one
                    // camera) give two preselected URIs and a limit of 9 - (5 - 2) = 6.
                    int diaryUsedCount = 0;
                    if (diaryImages != null && diaryImages.size() > 0) {
                        pickedUris = new ArrayList<>();
                        for (DiaryUploadImage diaryImage : diaryImages) {
                            if (diaryImage.getCloudImage() == null && !diaryImage.isCamera()) {
                                Uri uri = Uri.parse(diaryImage.getDisplayUri());
                                pickedUris.add(uri);
                            }
                        }
                        diaryUsedCount = pickedUris.size();
                    } else {
                        pickedUris = null;
                    }
                    if (diaryImages == null) {
                        PickPhotoActivity.startPick(activity, maxCount, pickedUris, false, ALBUM_REQUEST_CODE);
                    } else {
                        PickPhotoActivity.startPick(activity, maxCount - (diaryImages.size() - diaryUsedCount), pickedUris, false, ALBUM_REQUEST_CODE);
                    }
                }
                break;
            case R.id.tv_cloud:
                // Only multi-select passes preselected cloud images and a limit; with maxCount at
                // 1 or below, single pick opens without them.
                if (maxCount > 1) {
                    int diaryUsedCount = 0;
                    if (diaryImages == null || diaryImages.size() <= 0) {
                        cloudImages = null;
                    } else {
                        // Same rule as the album path: with maxCount 9 and the five images above,
                        // two cloud images are preselected and the limit is 9 - (5 - 2) = 6.
                        cloudImages = new ArrayList<>(diaryImages.size());
                        for (DiaryUploadImage diaryImage : diaryImages) {
                            if (diaryImage.getCloudImage() != null) {
                                cloudImages.add(diaryImage.getCloudImage());
                            }
                        }
                        diaryUsedCount = cloudImages.size();
                    }
                    if (diaryImages == null) {
                        PickCloudImageActivity.launchMultiple(activity, maxCount, cloudImages, CLOUD_REQUEST_CODE);
                    } else {
                        PickCloudImageActivity.launchMultiple(activity, maxCount - (diaryImages.size() - diaryUsedCount), cloudImages, CLOUD_REQUEST_CODE);
                    }
                } else {
                    PickCloudImageActivity.launchSingle(activity, CLOUD_REQUEST_CODE);
                }
                break;
        }
        // Runs after every click, including a row with no matching case, so the sheet closes after
        // any tap.
        dismiss();
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // The container starts one full height below its place and slides to 0 over 200 ms.
        ObjectAnimator.ofFloat(contentLL, "translationY", contentLL.getHeight(), 0).setDuration(200).start();

        if (animateBackground) {
            ValueAnimator alphaAnim = ValueAnimator.ofFloat(0, 1).setDuration(200);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // At the end of the fade with the default factor, the alpha is (int) (1 × 255
                    // × 0.57) = (int) 145.35 = 145, a partly see-through black.
                    rootRL.setBackgroundColor(Color.argb((int) (((Float) animation.getAnimatedValue()).floatValue() * 255 * backgroundAlpha), 0, 0, 0));
                }
            });
            alphaAnim.start();
        }
    }

    /**
     * Every close, including the one in onClick, animates first; the real dismiss runs only when
     * the slide-down ends. The background fade runs alongside on its own 200 ms animator, and
     * nothing waits for it.
     */
    @Override
    public void dismiss() {
        contentLL.animate().translationY(contentLL.getHeight()).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                TimePhotoSourceSelector.super.dismiss();
            }
        }).start();
        if (animateBackground) {
            ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0).setDuration(200);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rootRL.setBackgroundColor(Color.argb((int) (((Float) animation.getAnimatedValue()).floatValue() * 255 * backgroundAlpha), 0, 0, 0));
                }
            });
            alphaAnim.start();
        }
    }

}
