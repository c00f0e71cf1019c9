/*
 * Shows the details of one photography scenic spot: a header with cover image, name,
 * recommendation grade, description and a grid of element images, followed by a list of cloud
 * images. The screen first renders the scenic object passed in the intent, then fetches the full
 * record by its id and renders again with that record's image list. The header occupies adapter
 * position 0, so each list position n maps to index n - 1 of imageCloudScenics. The footer opens
 * customer service directly when logged in; otherwise it routes through login and opens customer
 * service only after a successful login result.
 */
package com.selnoto.android.activity.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.meiqia.CustomerServiceActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.GradeProgressView;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoImageCloudScenic;
import com.selnoto.common.mini.domain.MiniPhotoScenic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotographyScenicDetailActivity extends BaseActivity3 {

	/**
	 * Request code for the login screen; onActivityResult opens customer service only when this
	 * request returns RESULT_OK.
	 */
	private static final int REQUEST_LOGIN = 0;

	@BindView(R.id.recycler) RecyclerView recycler;
	private View headView;
	private NetworkDraweeView coverImage;
	private TextView nameView;
	private GradeProgressView recommendView;
	private TextView descriptionView;
	private GridLayout elementLayout;
	private View elementLineView;
	private View elementTitleView;

	private MiniPhotoScenic scenic;
	private List<MiniPhotoImageCloudScenic> imageCloudScenics;

	/**
	 * The scenic travels as a serializable extra under "scenic", which initViews reads back; it
	 * must carry an id, because loadScenic builds the request path from it.
	 */
	public static void start(Context context, MiniPhotoScenic scenic) {
		Intent intent = new Intent(context, PhotographyScenicDetailActivity.class);
		intent.putExtra("scenic", scenic);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photography_scenic_detail);
		setTitle("景点详情");
		// initViews must run before loadScenic, since it sets scenic from the intent (loadScenic
		// reads its id) and creates the list that the callback fills.
		initViews();
		loadScenic();
	}

	@Override
	@CallSuper
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_LOGIN:
				if (resultCode == RESULT_OK) {
					openCustomerService();
				}
				break;
		}
	}

	/**
	 * Handles the booking and footer clicks; any other view id falls through and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_book:
				EventTracker.onEvent(this, "摄影-预约", "类型", "景点", "对象", "" + scenic.getId());
				PhotographySchemeGetActivity.start(this, scenic);
				break;
			case R.id.footer:
				if (DalneLixApplicationLike.isLogin()) {
					openCustomerService();
				} else {
					// The login result returns to onActivityResult under REQUEST_LOGIN, which
					// resumes the customer service flow.
					LoginActivity.startForResult(this, null, REQUEST_LOGIN);
				}
				break;
		}
	}

	private void initViews() {
		scenic = (MiniPhotoScenic) getIntent().getSerializableExtra("scenic");
		imageCloudScenics = new ArrayList<>();
		recycler.setLayoutManager(new LinearLayoutManager(this));
		// The header is inflated once without attaching it; the adapter wraps this same view as
		// its header holder, so the RecyclerView adds it.
		headView = getLayoutInflater().inflate(R.layout.activity_photography_scenic_detail_head, recycler, false);
		coverImage = (NetworkDraweeView) headView.findViewById(R.id.dv_cover);
		nameView = (TextView) headView.findViewById(R.id.tv_name);
		recommendView = (GradeProgressView) headView.findViewById(R.id.pv_recommend);
		descriptionView = (TextView) headView.findViewById(R.id.tv_description);
		elementLayout = (GridLayout) headView.findViewById(R.id.gl_element);
		elementLineView = headView.findViewById(R.id.view_element_line);
		elementTitleView = headView.findViewById(R.id.tv_element_title);
		recycler.setAdapter(new ScenicAdapter());
		recycler.setItemAnimator(new DefaultItemAnimator());
		// Renders the intent's scenic right away, so the header shows before the network responds;
		// the image list is still empty, so only the header appears.
		refreshViews();
	}

	private void loadScenic() {
		// The response is deserialized as MiniPhotoScenic; onSuccess casts it and delegates to
		// onScenicLoaded.
		ApiClient.get("/photoScenic/" + scenic.getId(), (Map) null, new ApiCallback(MiniPhotoScenic.class) {

			public void onScenicLoaded(MiniPhotoScenic scenic) {
				// A null result leaves the intent's data on screen unchanged.
				if (scenic != null) {
					PhotographyScenicDetailActivity.this.scenic = scenic;
					// The adapter reads this same list, so it is cleared and refilled in place
					// rather than replaced; clearing first keeps repeated loads from duplicating
					// images.
					imageCloudScenics.clear();
					if (scenic.getImageCloudScenics() != null) {
						imageCloudScenics.addAll(scenic.getImageCloudScenics());
					}
					refreshViews();
					EventTracker.onEvent(PhotographyScenicDetailActivity.this, "景点-进入", "景点", PhotographyScenicDetailActivity.this.scenic.getName());
				}
			}

			@Override
			public void onSuccess(Object result) {
				onScenicLoaded((MiniPhotoScenic) result);
			}

			// On failure nothing changes, and the initial render from the intent stays.
			@Override
			public void onFailure() {

			}

		});
	}

	private void refreshViews() {
		// The cover URL is the stored file name with a fixed suffix appended.
		coverImage.setImageUrl(scenic.getCoverImageFileName() + "-mWeddingItem.a.jpg");
		nameView.setText(scenic.getName());
		recommendView.setGrade(scenic.getRecommendLevel());
		descriptionView.setText(scenic.getDescription());
		// The divider line, title and grid of the element section are shown or hidden together; a
		// null or empty element list hides all three.
		if (scenic.getElementImages() == null || scenic.getElementImages().isEmpty()) {
			elementLineView.setVisibility(View.GONE);
			elementTitleView.setVisibility(View.GONE);
			elementLayout.setVisibility(View.GONE);
		} else {
			elementLineView.setVisibility(View.VISIBLE);
			elementTitleView.setVisibility(View.VISIBLE);
			elementLayout.setVisibility(View.VISIBLE);
			// Old element views are removed before new ones are added; without this, a second
			// refresh would show every element twice.
			elementLayout.removeAllViews();
			for (MiniImage elementImage : scenic.getElementImages()) {
				elementLayout.addView(createElementView(elementImage.getUrl(), elementImage.getRemark(), elementLayout));
			}
		}
		// Rebinds the header and all items, because the image list may have changed.
		recycler.getAdapter().notifyDataSetChanged();
	}

	private View createElementView(String imageUrl, String name, ViewGroup parent) {
		View view = getLayoutInflater().inflate(R.layout.activity_photography_scenic_detail_element, parent, false);
		((AvatarImageView) view.findViewById(R.id.iv_image)).setImageUrl(imageUrl);
		((TextView) view.findViewById(R.id.tv_name)).setText(name);
		return view;
	}

	/**
	 * Position 0 is the header, and every later position is one cloud image; for example, 3 images
	 * give an item count of 4, with positions 1 to 3 mapped to indexes 0 to 2.
	 */
	private class ScenicAdapter extends RecyclerView.Adapter {
		private final int TYPE_HEADER = 0;
		private final int TYPE_ITEM = 1;

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((AdapterViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		// One extra position for the header view
		@Override
		public int getItemCount() {
			return imageCloudScenics.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_HEADER : TYPE_ITEM;
		}

		public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
			AdapterViewHolder holder = null;
			switch (viewType) {
				case TYPE_HEADER:
					// The header holder wraps the single headView; bindHolder does nothing for it,
					// because refreshViews fills the header directly.
					holder = AdapterViewHolder.create(headView, viewType);
					break;
				case TYPE_ITEM:
					holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_scenic_detail_item, parent, false), viewType);
					break;
			}
			return holder;
		}

		public void bindHolder(AdapterViewHolder holder, final int position) {
			switch (holder.viewType) {
				case TYPE_ITEM:
					// Subtracts one to skip the header; position 1 reads index 0.
					final MiniPhotoImageCloudScenic imageCloudScenic = imageCloudScenics.get(position - 1);
					((NetworkDraweeView) holder.findView(R.id.dv_cover)).setAspectRatio((float) imageCloudScenic.getImageWidth() / imageCloudScenic.getImageHeight());
					holder.setImage(R.id.dv_cover, imageCloudScenic.getImageCloudFileName());

					// The location row shows only when the element name is non-null and non-empty.
					if (TextUtils.isEmpty(imageCloudScenic.getScenicElementName())) {
						holder.getView(R.id.ll_description).setVisibility(View.GONE);
					} else {
						holder.getView(R.id.ll_description).setVisibility(View.VISIBLE);
						holder.setText(R.id.tv_location, imageCloudScenic.getScenicElementName());
					}

					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the viewer with every image file name and the tapped image's
							// list index, so the viewer starts on that image.
							ImageDetailActivity.startWithUrls(PhotographyScenicDetailActivity.this, getImageFileNames(), position - 1);
						}
					});
					break;
			}
		}

	}

	/**
	 * Builds the names in list order, so each name's index matches the adapter index passed to the
	 * viewer.
	 */
	private ArrayList<String> getImageFileNames() {
		ArrayList<String> imageFileNames = new ArrayList<>(imageCloudScenics.size());
		for (MiniPhotoImageCloudScenic imageCloudScenic : imageCloudScenics) {
			imageFileNames.add(imageCloudScenic.getImageCloudFileName());
		}
		return imageFileNames;
	}

	/**
	 * Logs the consultation event, then opens customer service with this scenic as the subject.
	 */
	private void openCustomerService() {
		EventTracker.onEvent(this, "摄影-在线咨询", "类型", "景点", "对象ID", scenic.getId() + "");
		CustomerServiceActivity.start(this, ServiceSource.photoScenic, scenic, true);
	}

}
