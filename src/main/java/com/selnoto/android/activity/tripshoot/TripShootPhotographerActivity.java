/*
 * Shows trip-shoot photographer teams under a header of city filter labels. Cities come from the
 * launching intent or, if none were passed, from /tripCity/listAll, always with a "全部" entry of id
 * 0 put in front. Teams are paged from /tripTeam/list filtered by tripCityId. The adapter shows
 * the header at position 0 and teams from position 1. Tapping a city changes tripCityId and
 * triggers a refresh that reloads page 1.
 */
package com.selnoto.android.activity.tripshoot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.recycler.DividerDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class TripShootPhotographerActivity extends BaseActivity3 {

	/**
	 * Index i here lines up with child i of the header FlowLayout, because the labels are added in
	 * this list's order.
	 */
	private List<MiniPhotoTripCity> cities;
	private List<MiniPhotoTeam> teams;
	/**
	 * Starts at 0, which matches the prepended "全部" entry, so all cities are selected and queried
	 * at first.
	 */
	private int tripCityId;
	/**
	 * Size of the first page, used as the page size when deciding whether later pages reached the
	 * end.
	 */
	private int teamTotal;
	private LinearLayoutManager layoutManager;
	@BindView(R.id.rv_photographer)
	RefreshRecyclerView mRvPhotographer;

	/**
	 * A non-null list must be an ArrayList at runtime; otherwise the cast throws. The cast is what
	 * lets it go into the intent as a Serializable extra.
	 */
	public static void start(Context context, List<MiniPhotoTripCity> cities) {
		Intent intent = new Intent(context, TripShootPhotographerActivity.class);
		if (cities != null)
			intent.putExtra("cities", (ArrayList) cities);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_shoot_photographer_list);
		ButterKnife.bind(this);
		initViews();
		// This must come after initViews, which is where cities is created.
		loadCities();
	}

	private void initViews() {
		if (getIntent().hasExtra("cities")) {
			cities = (List<MiniPhotoTripCity>) getIntent().getSerializableExtra("cities");
		} else {
			cities = new ArrayList<MiniPhotoTripCity>();
		}
		EventTracker.track(this, "旅拍摄影师列表-进入");
		teams = new ArrayList<MiniPhotoTeam>();
		// Bottom padding combined with clipToPadding off lets the last card scroll clear of a 32dp
		// strip at the bottom instead of the padding clipping the list.
		mRvPhotographer.getRecyclerView().setPadding(0, 0, 0, DensityUtil.dpToPx(32.0F));
		mRvPhotographer.getRecyclerView().setClipToPadding(false);
		DividerDecoration divider = new DividerDecoration(this).dividerHeight(8).marginLeft(0).marginRight(0);
		mRvPhotographer.addItemDecoration(divider);
		layoutManager = new LinearLayoutManager(this);
		mRvPhotographer.setLayoutManager(layoutManager);
		mRvPhotographer.setAdapter(new PhotographerAdapter());
		mRvPhotographer.setRefreshEnable(false);
		mRvPhotographer.setRefreshHandler(new RefreshRecyclerView.RefreshHandler() {
			@Override
			public void onRefresh() {
				// Both callbacks pass false, so only the first load after the cities are known
				// scrolls to the teams.
				loadTeams(1, false);
			}

			@Override
			public void onLoadMore(int page) {
				loadTeams(page, false);
			}
		});
	}

	private void loadCities() {
		MiniPhotoTripCity all = new MiniPhotoTripCity();
		all.setId(0);
		all.setName("全部");
		// The "全部" entry always sits at index 0, ahead of the passed or fetched cities.
		cities.add(0, all);
		// A size above 1 means the intent gave at least one real city. An empty or absent list
		// falls through to the network fetch.
		if (cities.size() > 1) {
			loadTeams(1, true);
		} else {
			showLoadingPB();
			ApiClient.request("/tripCity/listAll", (Map) null, new ListCallback<MiniPhotoTripCity>(MiniPhotoTripCity.class) {
				@Override
				public void onFailure() {
					hideLoadingPB();
				}

				@Override
				public void onListSuccess(List<MiniPhotoTripCity> cityList) {
					hideLoadingPB();
					cities.addAll(cityList);
					// Teams are requested only after the cities are in place, so the header can
					// render the full label set when it is first bound.
					loadTeams(1, true);
				}
			});
		}
	}

	private void loadTeams(final int page, final boolean scrollToTeams) {
		Map<String, Object> params = new HashMap<String, Object>();
		final int requestCityId = tripCityId;
		params.put("page", page);
		params.put("tripCityId", requestCityId);
		ApiClient.request("/tripTeam/list", params, new ListCallback<MiniPhotoTeam>(MiniPhotoTeam.class) {
			@Override
			public void onFailure() {
				if (page > 1) {
					mRvPhotographer.finishLoadMore(false);
				} else {
					mRvPhotographer.finishRefresh(false);
				}
			}

			@Override
			public void onListSuccess(List<MiniPhotoTeam> result) {
				if (requestCityId != tripCityId) {
					return;
				}
				// Page 1 replaces the list and records the page size. Any later page only appends.
				if (page == 1) {
					teamTotal = result.size();
					teams.clear();
				}
				teams.addAll(result);
				if (page > 1) {
					// Example: if page 1 returned 10 teams, teamTotal is 10. A page 2 with 6 teams
					// marks the end of the list, while a page 2 with 10 teams leaves loading more
					// enabled.
					if (result.isEmpty() || result.size() < teamTotal) {
						mRvPhotographer.setLoadEnd();
					} else {
						mRvPhotographer.finishLoadMore(true);
					}
				} else {
					mRvPhotographer.finishRefresh(true);
					if (scrollToTeams) {
						// The first post waits for the new rows to be laid out before scrolling
						// team 1 to the top. The nested post runs after that scroll and moves the
						// list down by 7dp so a strip above the first team stays visible.
						mRvPhotographer.post(new Runnable() {
							@Override
							public void run() {
								layoutManager.scrollToPositionWithOffset(1, 0);
								mRvPhotographer.post(new Runnable() {
									@Override
									public void run() {
										mRvPhotographer.getRecyclerView().scrollBy(0, -DensityUtil.dpToPx(7.0F));
									}
								});
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Position 0 is always the city header, and position p > 0 shows teams.get(p - 1).
	 */
	private class PhotographerAdapter extends RecyclerView.Adapter {
		private final int headerViewType = 1;
		private final int teamViewType = 2;

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? headerViewType : teamViewType;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((AdapterViewHolder) holder, position);
		}

		public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
			AdapterViewHolder vh = null;
			// Only types 1 and 2 come from getItemViewType, so the null result for any other type
			// is never reached.
			switch (viewType) {
				case headerViewType:
					View headerView = getLayoutInflater().inflate(R.layout.item_trip_shoot_photographer_list_header, parent, false);
					vh = AdapterViewHolder.create(headerView, viewType);
					break;
				case teamViewType:
					View teamView = getLayoutInflater().inflate(R.layout.item_trip_shoot_photographer, parent, false);
					vh = AdapterViewHolder.create(teamView, viewType);
					break;
			}
			return vh;
		}

		public void bindHolder(AdapterViewHolder holder, int position) {
			switch (holder.viewType) {
				case headerViewType:
					final FlowLayout cityLayout = (FlowLayout) holder.getView(R.id.fl_city);
					// Labels are built only for an empty FlowLayout, so rebinding the header does
					// not add duplicates. Later changes to cities are not reflected once the
					// labels exist.
					if (cityLayout.getChildCount() == 0) {
						TextView cityView;
						for (final MiniPhotoTripCity city : cities) {
							cityView = (TextView) getLayoutInflater().inflate(R.layout.item_trip_shoot_photographer_list_header_label, cityLayout, false);
							cityView.setText(city.getName());
							// A label is selected only when its city id equals tripCityId, so
							// exactly one label is highlighted.
							cityView.setSelected(city.getId() == tripCityId);
							cityView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									tripCityId = city.getId();
									// Selection is reapplied to every label by index, relying on
									// child i being cities.get(i).
									for (int i = 0; i < cityLayout.getChildCount(); i++) {
										cityLayout.getChildAt(i).setSelected(cities.get(i).getId() == tripCityId);
									}
									// callRefresh leads to onRefresh, which reloads page 1 with
									// the newly chosen tripCityId.
									mRvPhotographer.callRefresh();
								}
							});
							cityLayout.addView(cityView);
						}
					}
					break;
				case teamViewType:
					// The header takes position 0, so team indices are shifted by one.
					final MiniPhotoTeam team = teams.get(position - 1);
					holder.getImageView(R.id.iv_avatar).setImageUrl(ImageUploader.getImageUrl(team.getPhotographer().getHeadImgFileName()) + "-index.c.jpg");
					holder.getTextView(R.id.tv_name).setText(team.getPhotographer().getName());
					holder.getTextView(R.id.tv_work_count).setText(String.format("作品 %d", team.getImageCloudCount()));
					holder.getTextView(R.id.tv_book_count).setText(String.format("预约 %d", team.getOrderCount()));
					holder.getTextView(R.id.tv_positive_comment_count).setText(String.format("好评 %d", team.getGoodCommentCount()));
					holder.getTextView(R.id.tv_location).setText(team.getCity());
					// Example: a grade of 4.8 gives "4.8", and its first character "4" is passed
					// to highlightText together with R.color.white and 14.
					String gradeString = String.valueOf(team.getTotalGrade());
					TextView scoreView = holder.getTextView(R.id.tv_score);
					ViewUtils.highlightText(scoreView, gradeString, gradeString.substring(0, 1), R.color.white, 14);
					// The photographer level decides the score badge's background drawable.
					switch (team.getPhotographerLevel()) {
						case Associate:
							scoreView.setBackgroundResource(R.drawable.associate_rectangle);
							break;
						case Licentiate:
							scoreView.setBackgroundResource(R.drawable.licentiate_rectangle);
							break;
						case Fellow:
							scoreView.setBackgroundResource(R.drawable.fellow_rectangle);
							break;
					}
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EventTracker.track(TripShootPhotographerActivity.this, "旅拍摄影师-进入");
							PhotographyTeamDetailActivity.startWithTeam(TripShootPhotographerActivity.this, team, false);
						}
					});
					break;
			}
		}

		@Override
		public int getItemCount() {
			// Once cities are known the header row is always shown, one row ahead of the teams.
			return teams.size() == 0 && cities.size() <= 1 ? 0 : teams.size() + 1;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.normal_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_search:
				// The search item scrolls back to position 0, where the city filter header is.
				mRvPhotographer.getRecyclerView().smoothScrollToPosition(0);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
