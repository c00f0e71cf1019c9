/*
 * Shows one guest-work issue as a scrolling list: the first row is a header with the month and
 * issue labels, and each row after it is one full-width photo. onCreate first fills the views from
 * the MiniPhotoGuestWork passed in the intent. loadData then fetches the full record by id, and
 * refreshViews redraws the labels and the list from the new guestWork and the shared images list.
 * A scroll listener fades the toolbar background and title in as the header leaves the screen. The
 * footer opens customer service, sending the user through login first when needed and resuming in
 * onActivityResult.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.StringUtils;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloudGuestWork;

import java.util.ArrayList;
import java.util.List;

public class PhotographyGuestWorkDetailActivity extends BaseActivity {

	/**
	 * Request code for LoginActivity; onActivityResult matches it to resume opening customer
	 * service after a login.
	 */
	private static final int REQUEST_LOGIN = 0;

	@BindView(R.id.recycler)
	RecyclerView recycler;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.tv_title)
	TextView titleTV;

	/**
	 * These live inside headView rather than the activity layout, so they are looked up by hand
	 * instead of bound by ButterKnife; refreshViews writes them.
	 */
	private TextView issueNumberTV, enNameTV, nameTV;
	/**
	 * Inflated once and handed to the adapter as its header row, and also measured by the scroll
	 * listener to compute the toolbar fade.
	 */
	private View headView;

	private MiniPhotoGuestWork guestWork;
	/**
	 * Backs every row after the header; the adapter reads this list directly, so loadData clears
	 * and refills the same instance.
	 */
	private List<MiniPhotoImageCloudGuestWork> images;

	/**
	 * initViews reads the record back under the same "guestWork" key. It is used right away,
	 * before loadData returns, so it must already carry the id, month and issue number.
	 */
	public static void start(Context context, MiniPhotoGuestWork guestWork) {
		Intent intent = new Intent(context, PhotographyGuestWorkDetailActivity
				.class);
		intent.putExtra("guestWork", guestWork);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photography_guest_work_detail);
		// initViews must run first: it sets guestWork and creates images, which loadData reads and
		// its callback fills.
		initViews();
		loadData();
	}

	@Override
	@CallSuper
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) arrow just closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		// Only a successful login continues to customer service; any other result leaves the user
		// on this screen.
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == RESULT_OK) {
				openCustomerService();
			}
		}
	}

	/**
	 * ll_book opens the scheme screen for this guest work. The footer needs a logged-in user, so
	 * otherwise it starts login for a result and onActivityResult finishes the job.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_book:
				PhotographySchemeGetActivity.startWithGuestWork(this, guestWork);
				break;
			case R.id.footer:
				if (DalneLixApplicationLike.isLogin()) {
					openCustomerService();
				} else {
					LoginActivity.startForResult(this, null, REQUEST_LOGIN);
				}
				break;
		}
	}

	private void initViews() {
		// The extra must be present, because refreshViews at the end of this method and loadData
		// both dereference guestWork.
		guestWork = (MiniPhotoGuestWork) getIntent().getSerializableExtra
				("guestWork");
		images = new ArrayList<>();

		ButterKnife.bind(this);

		recycler.setLayoutManager(new LinearLayoutManager(this));

		// Passing the recycler as parent with attach false gives correct layout params while
		// leaving attachment to the RecyclerView when it shows row 0.
		headView = getLayoutInflater().inflate(R.layout
				.activity_photography_guest_work_detail_head, recycler, false);
		enNameTV = (TextView) headView.findViewById(R.id.tv_en_name);
		nameTV = (TextView) headView.findViewById(R.id.tv_name);
		issueNumberTV = (TextView) headView.findViewById(R.id.tv_issue_number);

		final ColorTransitionDrawable toolbarHome = new ColorTransitionDrawable
				(getResources().getDrawable(R.drawable.icon_navigation_back),
						getResources().getColor(R.color.text_black));
		// mutate gives the toolbar its own background drawable state, so the alpha changes in
		// updateToolbarAlpha don't spread to other users of the same resource.
		toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(toolbarHome);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle("");

		recycler.setAdapter(new PhotographyGuestWorkDetailAdapter());
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// fade the toolbar in as the header scrolls out of view
				float ratio = 1f;
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
						recyclerView.getLayoutManager();
				// While the header is on screen, space is how far it has scrolled up. At rest its
				// bottom equals its height, so the ratio is 0. For a 600px header at a density
				// where 210dp is 630px, scrolling 315px gives 315 / 630 = 0.5. Once the header is
				// off screen, the ratio stays 1.
				if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
					int space = headView.getHeight();
					space -= headView.getBottom();
					int max = Math.max(headView.getHeight(), DensityUtil.dpToPx
							(210f));
					ratio = (float) space / max;
				}
				// Clamps to 0..1 so the alpha maths in updateToolbarAlpha stays within 0..255.
				ratio = Math.max(0, Math.min(ratio, 1));

				updateToolbarAlpha(toolbar, ratio);
				titleTV.setAlpha(ratio);
			}
		});

		// Shows the labels from the intent record at once; loadData calls this again when the full
		// record arrives.
		refreshViews();
	}

	private void loadData() {
		// The request URL is built by inserting the guest work id into the photoGuestWorksByIdUrl
		// format.
		String url = String.format(ApiUrls.photoGuestWorksByIdUrl,
				guestWork.getId());
		HttpClient.getInstance().get(url, new JsonCallback<MiniPhotoGuestWork>
				(MiniPhotoGuestWork.class) {

			@Override
			public void onSuccess(MiniPhotoGuestWork data) {
				// A null response leaves the intent record on screen. A null image list leaves
				// images empty, so only the header row shows.
				if (data != null) {
					guestWork = data;
					images.clear();
					if (data.getPhotoImageCloudGuestWorks() != null) {
						images.addAll(data.getPhotoImageCloudGuestWorks());
					}
					refreshViews();
				}
			}
		});
	}

	private void refreshViews() {
		// The title combines the month number and the issue number converted by toChineseNumber;
		// the header shows the same values split across three text views.
		titleTV.setText(String.format("%d月客照 第%s期", guestWork.getMonth(),
				StringUtils.toChineseNumber(guestWork.getIssueNumber())));
		enNameTV.setText(StringUtils.toEnglishMonth(guestWork.getMonth()).toUpperCase());
		nameTV.setText(guestWork.getMonth() + "月客照");
		issueNumberTV.setText(String.format("第%s期", StringUtils.toChineseNumber(guestWork
				.getIssueNumber())));
		recycler.getAdapter().notifyDataSetChanged();
	}

	private void updateToolbarAlpha(View view, float ratio) {
		Drawable background = view.getBackground();
		// Cross-fades the first two layers of the background: at ratio 0.5 both get alpha 127. Any
		// other background type is left untouched.
		if (background instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) background;
			layerDrawable.getDrawable(0).setAlpha((int) (255 * (1f - ratio)));
			layerDrawable.getDrawable(1).setAlpha((int) (255 * ratio));
		}
	}

	/**
	 * Keeps the order of images, so list index i matches adapter position i + 1. The image viewer
	 * relies on this to open at the tapped photo.
	 */
	private ArrayList<String> getImageFileNames() {
		ArrayList<String> fileNames = new ArrayList<>(images.size());
		for (MiniPhotoImageCloudGuestWork image : images) {
			fileNames.add(image.getImageCloudFileName());
		}
		return fileNames;
	}

	private void openCustomerService() {
		CustomerServiceActivity.start(this, ServiceSource.photoGuestWork,
				guestWork, true);
	}

	/**
	 * Position 0 is the header and positions 1..n map to images[0..n-1].
	 */
	private class PhotographyGuestWorkDetailAdapter extends RecyclerView
			.Adapter {

		private final int headType = 0;
		private final int itemType = 1;

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? headType : itemType;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int
				position) {
			bindItem((ItemViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
		                                                  int viewType) {
			return buildHolder(parent, viewType);
		}

		@Override
		public int getItemCount() {
			// One more than the image count, for the header row.
			return images.size() + 1;
		}

		public ItemViewHolder buildHolder(ViewGroup parent, int viewType) {
			switch (viewType) {
				case headType:
					// The single shared headView is wrapped as the header; with only one header
					// row, a single view instance is enough.
					return ItemViewHolder.create(headView, viewType);
				case itemType:
					return ItemViewHolder.create(getLayoutInflater().inflate
							(R.layout
									.activity_photography_guest_work_detail_item,
									parent, false), viewType);
			}
			// Only reached for a view type other than the two returned by getItemViewType.
			return null;
		}

		public void bindItem(ItemViewHolder holder, final int position) {
			// Only the item case binds anything; the header's text views are filled by
			// refreshViews.
			switch (holder.position) {
				case itemType:
					MiniPhotoImageCloudGuestWork image = images.get(position -
							1);
					NetworkDraweeView imageDV = (NetworkDraweeView) holder
							.getView(R.id.dv_image);
					// Scales the image height to a width of 1080. For example, a 2000 x 3000 image
					// gives 3000 * 1080 / 2000 = 1620.
					int imageHeight = (image.getImageHeight() * 1080) / image
							.getImageWidth();
					imageDV.setImageUrl(ImageUtil.scaleInside(image
							.getImageCloudFileName(), 1080, imageHeight));
					// Fixes the view's width-to-height ratio (2000 / 3000 ≈ 0.67 in the example),
					// so the row reserves the right height before the image loads.
					imageDV.setAspectRatio((float) image.getImageWidth() /
							image.getImageHeight());
					imageDV.requestLayout();

					holder.itemView.setOnClickListener(new View.OnClickListener
							() {

						@Override
						public void onClick(View v) {
							// Opens the viewer on the whole list, with position - 1 as the start
							// index, matching getImageFileNames' ordering.
							ImageDetailActivity.startWithUrls
									(PhotographyGuestWorkDetailActivity.this,
											getImageFileNames(), position - 1);
						}
					});
					break;
			}
		}
	}
}
