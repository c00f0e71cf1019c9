/*
 * Shows one monthly guest-work issue inside the detail activity. When attached to a
 * TripShootGuestWorkDetailActivity, the fragment forwards scroll progress from its
 * PullToZoomScrollView to that activity and requests the work whose id came in through
 * newInstance. On success it hands the work to the activity and fills the title, month labels and
 * a vertical list of images. When the work has a next id, an over-scroll handler lets the user
 * drag the content up past the bottom and then asks the activity to show that issue. The activity
 * reference must be set in onAttach before onViewCreated, because every later step uses it.
 */
package com.selnoto.android.activity.tripshoot;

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
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.widget.OverScrollView;
import com.selnoto.android.ui.PullToZoomScrollView;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;

import java.util.Map;

public class TripShootGuestWorkDetailFragment extends BaseFragment {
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
   * Set only when the host is a TripShootGuestWorkDetailActivity; otherwise it stays null and
   * onViewCreated neither sets up scrolling nor loads data.
   */
  private TripShootGuestWorkDetailActivity activity;
  /**
   * Null until the request succeeds; bindWork, the image click listeners and the over-scroll
   * handler all read it afterwards.
   */
  private MiniPhotoTripGuestWork guestWork;

  /**
   * The id travels in the arguments bundle under "guestWorkId", and onViewCreated reads it back
   * with that same key.
   */
  public static TripShootGuestWorkDetailFragment newInstance(int guestWorkId) {
    TripShootGuestWorkDetailFragment fragment = new TripShootGuestWorkDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("guestWorkId", guestWorkId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment's view is attached to the container by the
    // fragment machinery, not here.
    return inflater.inflate(R.layout.activity_trip_shoot_guest_work_detail_content, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Binding must run first, because initScroll and bindWork use the bound views.
    ButterKnife.bind(this, view);
    if(this.activity != null) {
      this.initScroll();
      this.loadGuestWork(this.getArguments().getInt("guestWorkId"));
    }

  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if(activity instanceof TripShootGuestWorkDetailActivity) {
      this.activity = (TripShootGuestWorkDetailActivity)activity;
    }

  }

  private void initScroll() {
    // The title stays empty until bindWork sets the month and issue title after loading.
    this.activity.setTitle("");
    this.contentSV.setOnScrollProgressListener(new PullToZoomScrollView.OnScrollProgressListener() {
      @Override
      public void onScrollProgress(float progress) {
        TripShootGuestWorkDetailFragment.this.activity.setScrollProgress(progress);
      }
    });
    // The scroll view targets the container holding the name label, not the label itself.
    this.contentSV.setTargetView((View)this.nameTV.getParent());
  }

  private void loadGuestWork(int guestWorkId) {
    // The id is appended to the path, so id 12 requests "/tripGuestWork/monthly/12"; the null map
    // sends no extra parameters.
    ApiClient.request("/tripGuestWork/monthly/" + guestWorkId, (Map)null, new ApiCallback(MiniPhotoTripGuestWork.class) {
      @Override
      public void onSuccess(Object result) {
        this.onWorkLoaded((MiniPhotoTripGuestWork)result);
      }

      @Override
      public void onFailure() {
      }

      // A null result is ignored, which leaves the labels and images as they were.
      public void onWorkLoaded(MiniPhotoTripGuestWork work) {
        if(work != null) {
          TripShootGuestWorkDetailFragment.this.guestWork = work;
          // The activity receives the work before the views are bound.
          TripShootGuestWorkDetailFragment.this.activity.setGuestWork(TripShootGuestWorkDetailFragment.this.guestWork);
          TripShootGuestWorkDetailFragment.this.bindWork();
        }

      }
    });
  }

  private void bindWork() {
    // Example: month 3 and issue 2 give the month number, the fixed text, and toChineseNumber(2)
    // placed between the issue markers.
    this.activity.setTitle(String.format("%d月客照 第%s期", new Object[]{Integer.valueOf(this.guestWork.getMonth()), StringUtils.toChineseNumber(this.guestWork.getIssueNumber())}));
    this.enNameTV.setText(StringUtils.toEnglishMonth(this.guestWork.getMonth()).toUpperCase());
    this.nameTV.setText(String.format("%d月客照", new Object[]{Integer.valueOf(this.guestWork.getMonth())}));
    this.issueNumberTV.setText(String.format("第%s期", new Object[]{StringUtils.toChineseNumber(this.guestWork.getIssueNumber())}));
    // Cleared first so that binding again does not stack a second copy of the images.
    this.imageLL.removeAllViews();
    if(this.guestWork.getImages() != null) {
      for(int index = 0; index < this.guestWork.getImages().size(); ++index) {
        // Each image URL gets the "-app.mall.work.jpg" suffix appended before loading.
        NetworkDraweeView imageView = this.createImageView(this.guestWork.getImages().get(index).getUrl() + "-app.mall.work.jpg");
        // Every image after the first gets a 5dp gap above it. The cast works because
        // createImageView sets LinearLayout.LayoutParams, which is a kind of MarginLayoutParams.
        if(index != 0) {
          ((ViewGroup.MarginLayoutParams)imageView.getLayoutParams()).topMargin = DensityUtil.dpToPx(5.0F);
        }

        this.imageLL.addView(imageView);
        // A final copy of the loop index is needed for the anonymous listener to capture.
        final int position = index;
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Opens the whole image list, starting at the tapped image.
            ImageDetailActivity.startWithImages(TripShootGuestWorkDetailFragment.this.activity, TripShootGuestWorkDetailFragment.this.guestWork.getImages(), position);
          }
        });
      }
    }

    // The handler is installed only when a positive next id exists; otherwise over-scroll is left
    // alone and the label shows the end-of-list text.
    if(this.guestWork.getNextId() > 0) {
      this.moreTV.setText("继续上滑浏览上期客照");
      this.contentSV.setOverScrollHandler(new TripShootGuestWorkDetailFragment.OverScrollHandler());
    } else {
      this.moreTV.setText("再拽尾巴就断啦");
    }

  }

  private NetworkDraweeView createImageView(String url) {
    // Uses the activity as the context, so it depends on onAttach having set it.
    NetworkDraweeView imageView = new NetworkDraweeView(this.activity);
    imageView.loadImage(url);
    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return imageView;
  }

  // Pulling up past the end by 200px switches to the previous issue.
  private class OverScrollHandler implements OverScrollView.OverScrollListener {
    /**
     * The upward distance dragged in the current gesture, added up from each deltaY.
     */
    float dragOffset;
    /**
     * True from the moment a qualifying drag starts until onOverScrollEnd resets it.
     */
    boolean dragging;
    /**
     * True while the current drag reaches at least maxOffset; onOverScrollEnd checks it to decide
     * whether to switch issues.
     */
    boolean pendingNext;
    private final int maxOffset;

    private OverScrollHandler() {
      this.maxOffset = 200;
    }

    @Override
    public boolean onOverScroll(int deltaY, int scrollY, int scrollRange, int maxOverScrollY, boolean isTouchEvent) {
      // A drag starts only on a touch event, at or past the end of the scroll range, while moving
      // further up (positive deltaY).
      if(isTouchEvent && scrollY >= scrollRange && deltaY > 0) {
        this.dragging = true;
      }

      if(this.dragging) {
        // Example: deltas of 80, 70 and 60 add up to 210, which is at least 200, so pendingNext
        // becomes true; pulling back down to 190 sets it false again.
        this.dragOffset += deltaY;
        this.pendingNext = this.dragOffset >= this.maxOffset;
        // The content moves up by the dragged distance so it follows the finger.
        TripShootGuestWorkDetailFragment.this.contentSV.setTranslationY(-this.dragOffset);
      }

      // Returns true only while a drag is in progress.
      return this.dragging;
    }

    @Override
    public void onOverScrollEnd() {
      if(this.pendingNext) {
        this.pendingNext = false;
        // Released past the threshold: the activity is asked to show the next issue, and the
        // content is not animated back.
        TripShootGuestWorkDetailFragment.this.activity.showGuestWork(TripShootGuestWorkDetailFragment.this.guestWork.getNextId());
      } else {
        // Released short of the threshold: the content animates back to its resting position.
        TripShootGuestWorkDetailFragment.this.contentSV.animate().translationY(0.0F).start();
      }

      // Reset for the next gesture whichever branch ran.
      this.dragging = false;
      this.dragOffset = 0.0F;
    }
  }
}
