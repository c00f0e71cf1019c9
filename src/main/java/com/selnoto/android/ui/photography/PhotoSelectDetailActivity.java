/*
 * Shows a swipeable pager of image-cloud photos passed in through the launching intent, opening at
 * a chosen index. Each page holds a photo with a draggable detail panel showing photographer info,
 * tags, a like button and a two-column grid of related recommendations. A page whose record has no
 * recommendations fetches the full record from the server, puts it back into the shared photos
 * list, and then binds likes and recommendations. Liking and consulting both need a login, and
 * login results come back through onActivityResult. There a REQUEST_DETAIL result clears cached
 * recommendations and rebuilds every page, and a REQUEST_LOGIN result resumes a pending consult.
 */
package com.selnoto.android.ui.photography;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.util.ScreenUtil;
import com.dalnelix.lib.view.FixedTouchViewPager;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PhotoDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.ui.DragMoreScrollView;
import com.selnoto.android.widget.LikeButton;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoImageCloudRelatedRecommend;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniPhotoSpecialAlbum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class PhotoSelectDetailActivity extends BaseActivity {

    /**
     * Set by the view binding when ButterKnife.bind runs in onCreate, so it is null before that
     * call.
     */
    @BindView(R.id.vp_photos)
    FixedTouchViewPager mVpPhotos;

    /**
     * The two request codes tell login results apart: REQUEST_LOGIN resumes the consult for
     * pendingLikeCloud, and REQUEST_DETAIL, launched from the like button, refreshes all pages.
     */
    private static final int REQUEST_LOGIN = 2;
    private final int REQUEST_DETAIL = 1;
    /**
     * Shared by every page: loadAndBind replaces entries in place with fetched records, and the
     * like callbacks change the records' like flag and count.
     */
    private List<MiniPhotoImageCloud> photos;
    private int position;
    /**
     * The cloud whose consult waits for a login; the interested button sets it, and
     * onActivityResult uses it and then clears it.
     */
    private MiniPhotoImageCloud pendingLikeCloud;

    /**
     * The list is cast to ArrayList so it can travel as a Serializable extra, so a caller passing
     * another List type gets a ClassCastException.
     */
    public static void start(Activity activity, List<MiniPhotoImageCloud> photos, int position, Bundle options) {
        Intent intent = new Intent(activity, PhotoSelectDetailActivity.class);
        intent.putExtra("images", (ArrayList) photos);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select_detail);
        // Binding has to come before initData, which uses mVpPhotos.
        ButterKnife.bind(this);

        initData();
    }

    private void initData() {
        // Passing zero for both resources removes the window transition animation.
        overridePendingTransition(0, 0);
        // The index is read from the extras; an index outside the list makes the get in the
        // tracking call throw.
        photos = (List<MiniPhotoImageCloud>) getIntent().getSerializableExtra("images");
        position = getIntent().getIntExtra("position", 0);
        EventTracker.onEvent(this, "美图-进入", "图片ID", "" + photos.get(position).getId());

        // The adapter is set before setCurrentItem so that the requested index exists in the
        // pager.
        mVpPhotos.setAdapter(new PhotoPagerAdapter());
        mVpPhotos.setCurrentItem(position);
    }

    /**
     * Builds each page from the record at its index in photos. Several members read that shared
     * list again later, so they always see the latest fetched record.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The parameter shadows the activity's position field, so from here on every use
            // refers to this page's index.
            final MiniPhotoImageCloud cloud = photos.get(position);
            View view = getLayoutInflater().inflate(R.layout.item_photo_select_detail, container, false);
            final PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.iv_detail);
            final DragMoreScrollView dragScrollView = (DragMoreScrollView) view.findViewById(R.id.sv_drag_more);
            final LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.ll_detail);
            AvatarImageView ivUser = (AvatarImageView) view.findViewById(R.id.iv_user);
            TextView tvLevelName = (TextView) view.findViewById(R.id.tv_level_name);
            TextView tvStatement = (TextView) view.findViewById(R.id.tv_statement);
            FlowLayout flTags = (FlowLayout) view.findViewById(R.id.fl_tags);
            TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
            LinearLayout tlRecommend = (LinearLayout) view.findViewById(R.id.tl_recommend);
            final RelativeLayout rlBottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
            LikeButton likeButton = (LikeButton) view.findViewById(R.id.btn_like);
            TextView tvLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
            ImageView ivShare = (ImageView) view.findViewById(R.id.iv_share);
            TextView tvInterested = (TextView) view.findViewById(R.id.tv_interested);
            final TextView tvPhotographer = (TextView) view.findViewById(R.id.tv_photographer);

            photoView.setImageUrl(cloud.getFileName());
            // If there is no photographer, the label reads "Photo by " followed by an empty name.
            tvPhotographer.setText(String.format("Photo by %s", cloud.getPhotoTeam().getPhotographer() == null ? "" : cloud.getPhotoTeam().getPhotographer().getName()));
            tvPhotographer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the drag panel depending on its current mode
                    switch (dragScrollView.getMode()) {
                        // A collapsed panel expands and an expanded one collapses; any other mode
                        // leaves the tap with no effect.
                        case DragMoreScrollView.STATE_COLLAPSED:
                            dragScrollView.expand();
                            break;
                        case DragMoreScrollView.STATE_EXPANDED:
                            dragScrollView.collapse();
                            break;
                    }
                }
            });

            // set draggable more's height
            dragScrollView.setPhotoRatio((float) cloud.getWidth() / cloud.getHeight());
            // set drag listener
            dragScrollView.setOnDragListener(new DragMoreScrollView.OnDragListener() {
                @Override
                public void onDragSettled(float percentage, final View dragButton) {

                    // detail layout translate to bottom
                    detailLayout.animate().translationY(percentage).setInterpolator(new DecelerateInterpolator()).setDuration(250).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dragButton.setVisibility(View.GONE);
                            tvPhotographer.setVisibility(View.VISIBLE);
                        }
                    }).start();

                    // bottom layout translate out of view
                    rlBottom.animate().translationY(rlBottom.getHeight()).setInterpolator(new DecelerateInterpolator()).setDuration(250).start();

                }

                @Override
                public void onDragProgress(float percentage) {

                    tvPhotographer.setVisibility(View.GONE);

                    // detail layout translate to percentage
                    detailLayout.setTranslationY(percentage);
                    detailLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(350).setListener(null).start();

                    // bottom bar translate to normal
                    rlBottom.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(250).start();
                }

                @Override
                public void onStateChanged(int state) {
                    switch (state) {
                        case DragMoreScrollView.STATE_COLLAPSED:
                            // While expanded the photo stops taking touch, so only the drag panel
                            // handles gestures; collapsing gives touch back to the photo.
                            photoView.setEnabled(true);
                            break;
                        case DragMoreScrollView.STATE_EXPANDED:
                            photoView.setEnabled(false);
                            break;
                    }
                }
            });
            // Setting a listener makes the bar clickable, so taps on it are consumed and do not
            // reach views beneath it.
            rlBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // bind user
            ivUser.setImageUrl(cloud.getPhotoTeam().getPhotographer() == null ? "" : cloud.getPhotoTeam().getPhotographer().getHeadImgFileName() + "-index.c.jpg");
            // Joins the level name and the photographer name with one space, using empty strings
            // for missing parts; a missing level gives " Name".
            tvLevelName.setText(new StringBuilder().append(cloud.getPhotoTeam().getPhotographerLevel() == null ? "" : cloud.getPhotoTeam().getPhotographerLevel().getName()).append(" ").append(cloud.getPhotoTeam().getPhotographer() == null ? "" : cloud.getPhotoTeam().getPhotographer().getName()).toString());
            tvStatement.setText(cloud.getPhotoTeam().getPhotographer() == null ? "" : cloud.getPhotoTeam().getPhotographer().getStatement());
            // A count of 3 fills the format as "3" followed by the suffix; zero or less hides the
            // view.
            if (cloud.getOrderCount() > 0) {
                tvCount.setText(String.format("%d人想拍", cloud.getOrderCount()));
            } else {
                tvCount.setVisibility(View.GONE);
            }


            // bind like button
            tvLikeCount.setText("" + cloud.getUpCount());
            if (cloud.isUp()) {
                likeButton.setLiked(false);
            } else {
                likeButton.showUnlikedIcon();
            }

            // bind tags
            if (cloud.getPhotoTags() != null) {
                // A page is inflated fresh every time, so tags are added only once per page view.
                for (String tag : cloud.getPhotoTags()) {
                    TextView tvTag = (TextView) getLayoutInflater().inflate(R.layout.item_select_photo_detail_tag, flTags, false);
                    tvTag.setText(tag);
                    flTags.addView(tvTag);
                }
            }

            // bind recommends and like button
            loadAndBind(tlRecommend, likeButton, tvLikeCount, position);

            // set on click listener
            tvInterested.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in user goes straight to the consult. Otherwise the cloud is kept,
                    // and the REQUEST_LOGIN result resumes the consult after a successful login.
                    if (DalneLixApplicationLike.isLogin()) {
                        startOnlineConsult(cloud);
                    } else {
                        pendingLikeCloud = cloud;
                        LoginActivity.startForResult(PhotoSelectDetailActivity.this, null, REQUEST_LOGIN);
                    }
                }
            });
            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed page is built again from photos if the pager needs it later.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which runs
            // loadAndBind again after onActivityResult has cleared the recommendations.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Needs a non-null list and hides the parent when the list is empty. Each row holds two
         * items with weightSum 2. For example, 5 recommends give rows at i = 0, 2 and 4, and the
         * last row holds one item at half width.
         */
        private void bindRecommends(LinearLayout parent, List<MiniPhotoImageCloudRelatedRecommend> recommends) {
            if (recommends.isEmpty()) {
                parent.setVisibility(View.GONE);
                return;
            }
            for (int i = 0; i < recommends.size(); i += 2) {
                LinearLayout row = new LinearLayout(PhotoSelectDetailActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(2);
                for (int j = 0; j < 2; j++) {
                    int pos = i + j;
                    if (pos < recommends.size()) {
                        final MiniPhotoImageCloudRelatedRecommend recommend = recommends.get(pos);
                        View itemView = getLayoutInflater().inflate(R.layout.item_select_photo_detail_recommend, parent, false);
                        NetworkDraweeView ivRecommend = (NetworkDraweeView) itemView.findViewById(R.id.iv_recommend);
                        TextView tvRecommend = (TextView) itemView.findViewById(R.id.tv_issue);
                        ivRecommend.setImageUrl(recommend.getImageUrl());
                        tvRecommend.setText(recommend.getName());
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each case opens a detail screen with a new object that has only
                                // its id set; any other type does nothing.
                                switch (recommend.getType()) {
                                    case specialAlbum:
                                        MiniPhotoSpecialAlbum album = new MiniPhotoSpecialAlbum();
                                        album.setId(recommend.getId());
                                        PhotographyAlbumDetailActivity.start(PhotoSelectDetailActivity.this, album);
                                        break;
                                    case scenic:
                                        MiniPhotoScenic scenic = new MiniPhotoScenic();
                                        scenic.setId(recommend.getId());
                                        PhotographyScenicDetailActivity.start(PhotoSelectDetailActivity.this, scenic);
                                        break;
                                    case guestWorks:
                                        MiniPhotoGuestWork guestWork = new MiniPhotoGuestWork();
                                        guestWork.setId(recommend.getId());
                                        PhotographyGuestWorkDetailActivity.start(PhotoSelectDetailActivity.this,guestWork);
                                        break;
                                }
                            }
                        });
                        // Zero width with weight 1 makes the two items share the row equally.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        layoutParams.topMargin = ScreenUtil.dpToPx(2);
                        layoutParams.bottomMargin = ScreenUtil.dpToPx(2);
                        layoutParams.leftMargin = ScreenUtil.dpToPx(2);
                        layoutParams.rightMargin = ScreenUtil.dpToPx(2);
                        row.addView(itemView, layoutParams);
                    }
                }
                parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Reads the cloud from photos at call time, so after a fetch it must run after the entry
         * is replaced. The listener captures that cloud object.
         */
        private void bindLikeButton(final LikeButton likeButton, final TextView tvLikeCount, final int position) {

            final MiniPhotoImageCloud cloud = photos.get(position);
            tvLikeCount.setText(cloud.getUpCount() + "");
            if (cloud.isUp()) {
                likeButton.setLiked(false);
            } else {
                likeButton.showUnlikedIcon();
            }

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out tap opens login with REQUEST_DETAIL; on success
                    // onActivityResult rebuilds every page.
                    if (!DalneLixApplicationLike.isLogin()) {
                        LoginActivity.startForResult(PhotoSelectDetailActivity.this, null, REQUEST_DETAIL);
                        return;
                    }

                    // A liked photo sends a delete request; otherwise an add request is sent.
                    if (cloud.isUp()) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("imageCloudId", cloud.getId());
                        ApiClient.post("/photoImageCloudUp/delete", null, params, new ApiCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess(Boolean ok) {
                                if (ok) {
                                    // The views change only when this page is the current item or
                                    // next to it, which are the pages the pager keeps attached.
                                    // The record is updated in every case, so a rebuilt page shows
                                    // the new state.
                                    if (position >= mVpPhotos.getCurrentItem() - 1 && position <= mVpPhotos.getCurrentItem() + 1) {
                                        // likeButton undo like
                                        likeButton.showUnlikedIcon();
                                        // The count shown comes from the record before it is
                                        // lowered; 10 shows 9, and then the record becomes 9.
                                        tvLikeCount.setText((cloud.getUpCount() - 1) + "");
                                    }
                                    // update cloud status
                                    cloud.setUp(false);
                                    cloud.setUpCount(cloud.getUpCount() - 1);
                                }
                            }
                        });
                    } else {
                        // The event is logged before the request, whatever the request's result.
                        EventTracker.onEvent(PhotoSelectDetailActivity.this, "婚照美图-喜欢", "图片ID", "" + cloud.getId());
                        Map<String, Object> params = new HashMap<>();
                        params.put("imageCloudId", cloud.getId());

                        ApiClient.post("/photoImageCloudUp/add", null, params, new ApiCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess(Boolean ok) {
                                if (ok) {
                                    if (position >= mVpPhotos.getCurrentItem() - 1 && position <= mVpPhotos.getCurrentItem() + 1) {
                                        likeButton.setLiked(true);
                                        // Same order as the unlike path: a count of 10 shows 11,
                                        // and then the record is raised to 11.
                                        tvLikeCount.setText((cloud.getUpCount() + 1) + "");
                                    }
                                    // update cloud status
                                    cloud.setUp(true);
                                    cloud.setUpCount(cloud.getUpCount() + 1);
                                }
                            }
                        });
                    }
                }
            });

        }

        /**
         * A null recommendation list marks a record that has not yet been fetched in full.
         */
        private void loadAndBind(final LinearLayout recommendLayout, final LikeButton likeButton, final TextView tvLikeCount, final int position) {

            final MiniPhotoImageCloud cloud = photos.get(position);
            if (cloud.getRelatedRecommends() == null) {
                ApiClient.get("/photoImageCloud/" + photos.get(position).getId(), null, new ApiCallback<MiniPhotoImageCloud>(MiniPhotoImageCloud.class) {

                    // bind recommends and like button and likeCount
                    @Override
                    public void onSuccess(MiniPhotoImageCloud cloud) {
                        // replace cloud data
                        photos.set(position, cloud);

                        // Runs after the replacement because bindLikeButton reads
                        // photos.get(position).
                        bindLikeButton(likeButton, tvLikeCount, position);
                        // The grid is rebuilt only when the child count minus one differs from the
                        // number of recommends and the page is the current item or next to it.
                        // Otherwise, an empty list still hides the layout. The server record must
                        // carry a non-null list, or this line throws.
                        if (recommendLayout.getChildCount() - 1 != cloud.getRelatedRecommends().size() && (position >= mVpPhotos.getCurrentItem() - 1 && position <= mVpPhotos.getCurrentItem() + 1)) {
                            bindRecommends(recommendLayout, cloud.getRelatedRecommends());
                        }else if (cloud.getRelatedRecommends().isEmpty()) {
                            recommendLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        // hide recommendLayout
                        recommendLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                // A record that already has recommendations is bound right away, with no request.
                bindLikeButton(likeButton, tvLikeCount, position);
                bindRecommends(recommendLayout, cloud.getRelatedRecommends());
            }
        }

    }

    /**
     * Opens customer service with the photoSelect source and this cloud, then logs a tracking
     * event with the cloud's id.
     */
    private void startOnlineConsult(MiniPhotoImageCloud cloud) {
        CustomerServiceActivity.start(this, ServiceSource.photoSelect,cloud,true);
        EventTracker.onEvent(this, "摄影-在线咨询", "类型", "美图", "对象ID", cloud.getId() + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DETAIL:
                if (resultCode == RESULT_OK) {
                    // The current index is saved before the rebuild so the same photo stays in
                    // view.
                    int currentItem = mVpPhotos.getCurrentItem();
                    // reset recommends
                    for (MiniPhotoImageCloud photo : photos) {
                        // Clearing the lists makes each rebuilt page fetch its record again
                        // through loadAndBind, which refreshes the like state.
                        photo.setRelatedRecommends(null);
                    }
                    mVpPhotos.getAdapter().notifyDataSetChanged();
                    mVpPhotos.setCurrentItem(currentItem);
                }
                break;
            case REQUEST_LOGIN:
                // The null check ignores a login result when no consult is waiting.
                if (resultCode == RESULT_OK && pendingLikeCloud != null) {
                    startOnlineConsult(pendingLikeCloud);
                    // Cleared so that a later login result does not start the same consult again.
                    pendingLikeCloud = null;
                }
                break;
        }
    }
}
