/*
 * Shows one monthly guest work inside TripShootGuestWorkDetailActivity. The fragment takes a work
 * ID as its argument and fetches that work once its views are bound, then fills the title, labels
 * and a column of images from the result. It shares state with its host both ways: it sends
 * toolbar alpha from the scroll progress and hands the loaded work to the activity. When the work
 * has a positive next ID, an inner handler tracks pulls past the bottom and asks the activity to
 * swap in the next work on release.
 */
package com.selnoto.android.ui.tripshoot;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.OverScrollView;
import com.selnoto.android.widget.PullToZoomScrollView;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;

public class TripShootGuestWorkDetailFragment extends BaseFragment{

    @BindView(R.id.sv_content)
    PullToZoomScrollView contentSV;
    @BindView(R.id.tv_en_name)
    TextView enNameTV;
    @BindView(R.id.tv_name)
    TextView nameTV;
    @BindView(R.id.tv_issue_number)
    TextView issueNumberTV;
    @BindView(R.id.ll_image)
    LinearLayout imageLL;
    @BindView(R.id.tv_more)
    TextView moreTV;

    /**
     * Set in onAttach only when the host is a TripShootGuestWorkDetailActivity; otherwise it stays
     * null and onViewCreated skips all setup.
     */
    private TripShootGuestWorkDetailActivity activity;

    /**
     * Filled by the load callback before showGuestWork runs. showGuestWork, the image click
     * listeners and the overscroll handler all read it, so none of them may run before a
     * successful load.
     */
    private MiniPhotoTripGuestWork guestWork;

    /**
     * Stores the ID under the key "guestWorkId", which onViewCreated reads back. Because it goes
     * through setArguments, the ID survives the fragment being re-created.
     */
    public static TripShootGuestWorkDetailFragment newInstance(int guestWorkId) {
        TripShootGuestWorkDetailFragment fragment = new TripShootGuestWorkDetailFragment();
        Bundle args = new Bundle();
        args.putInt("guestWorkId", guestWorkId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_trip_shoot_guest_work_detail_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        if (activity != null) {
            initViews();
            loadGuestWork(getArguments().getInt("guestWorkId"));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TripShootGuestWorkDetailActivity) {
            this.activity = (TripShootGuestWorkDetailActivity) activity;
        }
    }

    private void initViews() {
        activity.setTitle("");

        contentSV.setOnScrollProgressListener(new PullToZoomScrollView.ScrollProgressListener() {
            @Override
            public void onProgress(float progress) {
                activity.applyToolbarAlpha(progress);
            }
        });
        contentSV.setTargetView((View) nameTV.getParent());

    }

    private void loadGuestWork(int guestWorkId) {
        HttpClient.getInstance().request(String.format(ApiUrls.tripGuestWorkMonthlyByIdUrl, guestWorkId), new JsonCallback<MiniPhotoTripGuestWork>(MiniPhotoTripGuestWork.class) {
            @Override
            public void onSuccess(MiniPhotoTripGuestWork guestWork) {
                // A null body is ignored, which leaves the blank title and empty views from
                // initViews.
                if (guestWork != null) {
                    TripShootGuestWorkDetailFragment.this.guestWork = guestWork;
                    activity.setGuestWork(guestWork);
                    showGuestWork();
                }
            }
        });
    }

    private void showGuestWork() {
        activity.setTitle(String.format("%d月客照 第%s期", guestWork.getMonth(), StringUtils.formatNumber(guestWork.getIssueNumber())));

        enNameTV.setText(StringUtils.getEnglishMonthName(guestWork.getMonth()).toUpperCase());
        nameTV.setText(String.format("%d月客照", guestWork.getMonth()));
        issueNumberTV.setText(String.format("第%s期", StringUtils.formatNumber(guestWork.getIssueNumber())));

        // Clears earlier images so that a repeated call does not append a second set.
        imageLL.removeAllViews();
        if (guestWork.getImages() != null) {
            for (int i = 0; i < guestWork.getImages().size(); i++) {
                // Copied to a final local so the anonymous listener below can capture this loop's
                // position.
                final int index = i;
                NetworkDraweeView imageView = createImageView(guestWork.getImages().get(i).getUrl()+"-app.mall.work.jpg");
                if (i != 0) {
                    // The cast holds because createImageView gives each view
                    // LinearLayout.LayoutParams, which is a MarginLayoutParams subclass. Every
                    // image except the first gets a 5dp gap above it.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                    layoutParams.topMargin = DensityUtil.dp2px(5.0f);
                }
                imageLL.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageDetailActivity.startWithImages(activity, guestWork.getImages(), index);
                    }
                });
            }
        }


        // Only a positive next ID installs the overscroll handler. Otherwise only the end text is
        // set, and pulling cannot open another work.
        if (guestWork.getNextId() > 0) {
            moreTV.setText("继续上滑浏览上期客照");
            contentSV.setOverScrollHandler(new OverScrollHandler());
        }else {
            moreTV.setText("再拽尾巴就断啦");
        }
    }

    private NetworkDraweeView createImageView(String url) {
        NetworkDraweeView imageView = new NetworkDraweeView(activity);
        imageView.setImageUrl(url);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    // Pulling past the bottom by the threshold opens the next guest work on release.
    private class OverScrollHandler implements OverScrollView.OverScrollHandler {

        float offset;
        boolean overscrolling;
        boolean shouldLoadNext;
        private final int threshold = 200;

        @Override
        public boolean onOverScroll(int deltaY, int scrollY, int scrollRangeY, int maxOverScrollY, boolean isTouchEvent) {
            if (isTouchEvent) {
                // Tracking starts only from a touch that moves further down while already at or
                // past the bottom of the scroll range. Once it has started, later calls keep
                // adding deltas even when they do not come from touch.
                if (scrollY >= scrollRangeY && deltaY > 0) {
                    overscrolling = true;
                }
            }
            if (overscrolling) {
                offset += deltaY;
                // Example: deltas of 80, 70 and 60 give an offset of 210, so the flag is true and
                // the content shifts up by 210. A following delta of -30 drops the offset to 180
                // and clears the flag again.
                shouldLoadNext = offset >= threshold;
                contentSV.setTranslationY(-offset);
            }
            return overscrolling;
        }

        @Override
        public void onOverScrollEnd() {
            // When the next work loads, the translation is left as it is because the fragment is
            // replaced. Otherwise the content animates back to its resting position.
            if (shouldLoadNext) {
                shouldLoadNext = false;
                activity.replaceFragment(guestWork.getNextId());
            } else {
                contentSV.animate().translationY(0).start();
            }
            // Reset so the next gesture starts from zero and has to begin again at the bottom by
            // touch.
            overscrolling = false;
            offset = 0;
        }
    }
}
