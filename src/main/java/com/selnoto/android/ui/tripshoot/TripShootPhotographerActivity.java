/*
 * Shows trip-shoot photography teams in a paged list whose first row holds city filter labels.
 * Cities come from the launching Intent, or from the city-list API when none were passed, and a
 * synthetic "全部" entry with id 0 is always put first. The first team page loads only once cities
 * are known. loadTeams fetches one page for selectedCityId, replaces or appends to teams, and
 * reports back to RefreshRecyclerView. PhotographerAdapter reads cities, teams and selectedCityId
 * directly, and tapping a city label changes selectedCityId and starts a refresh that reloads page
 * 1.
 */
package com.selnoto.android.ui.tripshoot;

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

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.transform.CornerTransformation;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class TripShootPhotographerActivity extends ToolbarActivity {

    @BindView(R.id.rv_photographer)
    RefreshRecyclerView mRvPhotographer;

    /**
     * City labels for the header, in display order; index 0 is always the id-0 "全部" entry added in
     * initData, and label i in the header corresponds to cities.get(i).
     */
    private List<MiniPhotoTripCity> cities;
    /**
     * Teams loaded so far across all pages; list row n (n >= 1) shows teams.get(n - 1) because row
     * 0 is the header.
     */
    private List<MiniPhotoTeam> teams;
    /**
     * Size of the last first-page response, used as the page size: a later page returning fewer
     * items than this is treated as the final page.
     */
    private int teamTotal;
    /**
     * Id of the filtered city, sent as tripCityId; it starts at 0, which matches the "全部" entry,
     * so that label is selected initially.
     */
    private int selectedCityId;
    private LinearLayoutManager layoutManager;

    /**
     * Passes the city list through the Intent so this screen can skip the city-list request; the
     * cast requires callers to supply an ArrayList, since putExtra needs a Serializable.
     */
    public static void start(Context context, List<MiniPhotoTripCity> cities) {
        Intent intent = new Intent(context, TripShootPhotographerActivity.class);
        if (cities != null) {
            intent.putExtra("cities", (ArrayList<MiniPhotoTripCity>) cities);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_shoot_photographer_list);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    private void initViews() {
        // Without the extra, cities starts empty and initData will fetch the list from the server.
        if (getIntent().hasExtra("cities")) {
            cities = (List<MiniPhotoTripCity>) getIntent().getSerializableExtra("cities");
        } else {
            cities = new ArrayList<MiniPhotoTripCity>();
        }
        teams = new ArrayList<MiniPhotoTeam>();
        // Bottom padding with clipToPadding off lets the last card scroll clear of the bottom edge
        // instead of being cut off.
        mRvPhotographer.getRecyclerView().setPadding(0, 0, 0, DensityUtil.dpToPxGlobal(32.0F));
        mRvPhotographer.getRecyclerView().setClipToPadding(false);
        mRvPhotographer.addItemDecoration(
                new DefaultItemDecoration(this)
                        .setSpacingChain(8)
                        .setMiddleSpacing(0)
                        .setLastSpacing(0)
        );
        layoutManager = new LinearLayoutManager(this);
        mRvPhotographer.setLayoutManager(layoutManager);
        mRvPhotographer.setAdapter(new PhotographerAdapter());
        // Pull-to-refresh is turned off, but onRefresh below is still reached through
        // startRefresh() when a city label is tapped.
        mRvPhotographer.setRefreshEnable(false);
        // Both callbacks load with the current selectedCityId; onRefresh always restarts from page
        // 1, which clears teams in loadTeams.
        mRvPhotographer.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                loadTeams(1, false);
            }

            @Override
            public void loadPage(int page) {
                loadTeams(page, false);
            }
        });
    }

    /**
     * Must run after initViews, which guarantees cities is non-null. The "全部" entry is inserted at
     * index 0 so it leads the header whichever source the cities come from.
     */
    private void initData() {
        MiniPhotoTripCity miniPhotoTripCity = new MiniPhotoTripCity();
        miniPhotoTripCity.setId(0);
        miniPhotoTripCity.setName("全部");
        cities.add(0, miniPhotoTripCity);
        // More than one entry means cities were passed in (besides "全部"), so teams can load right
        // away; otherwise the cities are fetched first and teams load once they arrive.
        if (cities.size() > 1) {
            loadTeams(1, false);
        } else {
            showProgress();
            HttpClient.getInstance().get(ApiUrls.tripCityListAllUrl, new ListCallback<MiniPhotoTripCity>(MiniPhotoTripCity.class) {

                @Override
                public void onFailure(Call e, Exception exception) {
                    // On failure only the progress is hidden; no team page is requested, so the
                    // list stays empty.
                    hideProgress();
                }

                @Override
                public void onSuccess(List<MiniPhotoTripCity> domains) {
                    hideProgress();
                    // Server cities are appended after "全部", keeping it at index 0.
                    cities.addAll(domains);
                    loadTeams(1, false);
                }
            });
        }
    }

    /**
     * Loads one page of teams for selectedCityId. Page 1 replaces the list and ends a refresh;
     * later pages append and end a load-more. scrollToSelected only matters for page 1.
     */
    private void loadTeams(final int page, final boolean scrollToSelected) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        final int requestCityId = selectedCityId;
        params.put("tripCityId", String.valueOf(requestCityId));
        HttpClient.getInstance().get(ApiUrls.tripTeamListUrl, params, new ListCallback<MiniPhotoTeam>(MiniPhotoTeam.class) {

            @Override
            public void onFailure(Call e, Exception exception) {
                // Failure is reported to whichever loading state started it: load-more for pages
                // after the first, refresh for page 1.
                if (page > 1) {
                    mRvPhotographer.finishLoadMore(false);
                } else {
                    mRvPhotographer.refresh(false);
                }
            }

            @Override
            public void onSuccess(List<MiniPhotoTeam> domains) {
                if (requestCityId != selectedCityId) {
                    return;
                }
                // The first page resets the list and records its size as the page size; for
                // example, 10 teams on page 1 sets teamTotal to 10.
                if (page == 1) {
                    teamTotal = domains.size();
                    teams.clear();
                }
                teams.addAll(domains);
                if (page > 1) {
                    // With teamTotal 10, a page 2 of 4 items marks the end of the data, while a
                    // full page of 10 leaves load-more enabled for page 3.
                    if (domains.isEmpty() || domains.size() < teamTotal) {
                        mRvPhotographer.setLoadEnd();
                    } else {
                        mRvPhotographer.finishLoadMore(true);
                    }
                } else {
                    mRvPhotographer.refresh(true);
                    if (scrollToSelected) {
                        // Scrolling is posted so it runs after the refreshed data has been laid
                        // out. Position 1 is the first team, just below the header.
                        mRvPhotographer.post(new Runnable() {
                            @Override
                            public void run() {
                                layoutManager.scrollToPositionWithOffset(1, 0);
                                // A second post lets the positioning settle before nudging the
                                // list 7dp back up, so a sliver of the header stays visible above
                                // the first team.
                                mRvPhotographer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRvPhotographer.getRecyclerView().scrollBy(0, -DensityUtil.dpToPxGlobal(7.0F));
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_search:
                // The search item only smooth-scrolls back to row 0, the header with the city
                // filter.
                mRvPhotographer.getRecyclerView().smoothScrollToPosition(0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter with one header row (the city filter) followed by one row per team; it holds no data
     * of its own and reads the activity's lists.
     */
    private class PhotographerAdapter extends RecyclerView.Adapter {

        /**
         * View-type constants returned by getItemViewType and matched in createHolder and
         * bindHolder.
         */
        private final int headerViewType = 1;
        private final int itemViewType = 2;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case headerViewType:
                    return ItemViewHolder.create(
                            getLayoutInflater().inflate(R.layout.item_trip_shoot_photographer_list_header, parent, false),
                            viewType);
                case itemViewType:
                    return ItemViewHolder.create(
                            getLayoutInflater().inflate(R.layout.item_trip_shoot_photographer, parent, false),
                            viewType);
                // Any other view type gets no holder; getItemViewType only ever returns the two
                // constants above.
                default:
                    return null;
            }
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            // Dispatches on holder.viewType, compared against the same header and item constants
            // that createHolder passes to ItemViewHolder.create.
            switch (holder.viewType) {
                case headerViewType:
                    final FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.fl_city);
                    // the city labels are only built once
                    if (flowLayout.getChildCount() == 0) {
                        for (final MiniPhotoTripCity city : cities) {
                            TextView tvCity = (TextView) getLayoutInflater().inflate(R.layout.item_trip_shoot_photographer_list_header_label, flowLayout, false);
                            tvCity.setText(city.getName());
                            // The initial selection mark comes from selectedCityId at build time;
                            // later changes are applied by the click loop below, not by rebinding.
                            tvCity.setSelected(city.getId() == selectedCityId);
                            tvCity.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedCityId = city.getId();
                                    // Index i of the FlowLayout children matches index i of cities
                                    // because the labels were added in cities order, so exactly
                                    // the tapped city's label ends up selected.
                                    for (int i = 0; i < flowLayout.getChildCount(); i++) {
                                        flowLayout.getChildAt(i).setSelected(cities.get(i).getId() == selectedCityId);
                                    }
                                    // startRefresh goes through the refresh handler's onRefresh,
                                    // which reloads page 1 for the new selectedCityId.
                                    mRvPhotographer.startRefresh();
                                }
                            });
                            flowLayout.addView(tvCity);
                        }
                    }
                    break;
                case itemViewType:
                    // Subtracting 1 skips the header row: row 3 shows teams.get(2).
                    final MiniPhotoTeam teamInfo = teams.get(position - 1);
                    {
                        // The image URL is the photographer's head image name with its suffix
                        // stripped and a fixed "-index.c.jpg" suffix appended.
                        String url = ImageUtil.stripSuffix(teamInfo.getPhotographer().getHeadImgFileName()) + "-index.c.jpg";
                        GlideApp.with(TripShootPhotographerActivity.this).load(url)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .transform(
                                        new CenterCrop(),
                                        new CornerTransformation(DensityUtil.dpToPx(TripShootPhotographerActivity.this, 2.0F), 0,
                                                CornerTransformation.CornerPosition.LEFT)).placeholder(R.drawable.image_hold)
                                .into(holder.getImageView(R.id.iv_avatar));
                    }
                    holder.getTextView(R.id.tv_name).setText(teamInfo.getPhotographer().getName());
                    holder.getTextView(R.id.tv_work_count).setText(String.format("作品 %d", teamInfo.getImageCloudCount()));
                    holder.getTextView(R.id.tv_book_count).setText(String.format("预约 %d", teamInfo.getOrderCount()));
                    holder.getTextView(R.id.tv_positive_comment_count).setText(String.format("好评 %d", teamInfo.getGoodCommentCount()));
                    holder.getTextView(R.id.tv_location).setText(teamInfo.getCity());
                    {
                        String score = String.valueOf(teamInfo.getTotalGrade());
                        TextView tvScore = holder.getTextView(R.id.tv_score);
                        // Only the first character of the grade text is highlighted; for a grade
                        // shown as "4.8", the "4" is styled in white at size 14.
                        ViewUtils.highlightTextByColorRes(tvScore, score, score.substring(0, 1), R.color.white, 14);
                        // The score badge background depends on the photographer level; a level
                        // not listed here keeps whatever background the view already had.
                        switch (teamInfo.getPhotographerLevel()) {
                            case Associate:
                                tvScore.setBackgroundResource(R.drawable.associate_rectangle);
                                break;
                            case Licentiate:
                                tvScore.setBackgroundResource(R.drawable.licentiate_rectangle);
                                break;
                            case Fellow:
                                tvScore.setBackgroundResource(R.drawable.fellow_rectangle);
                                break;
                        }
                    }
                    // Tapping a card opens the team detail screen with this row's team, passing
                    // false as the third argument.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PhotographyTeamDetailActivity.start(TripShootPhotographerActivity.this, teamInfo, false);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Once cities are known the city header is always shown; one extra row is added for
            // it, so 10 teams give 11 rows.
            return teams.size() == 0 && cities.size() <= 1 ? 0 : teams.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only row 0 is the header; every other row is a team.
            return position == 0 ? headerViewType : itemViewType;
        }

    }

}
