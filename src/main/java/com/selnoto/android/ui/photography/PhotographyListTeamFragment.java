/*
 * Shows photography teams in three paged tabs, one per photographer level, each a self-loading
 * paged list with a price fetched separately. newInstance stores an optional starting tab in the
 * arguments. onViewCreated builds the three lists and the pager, requests the three prices, then
 * starts each list. Each data callback fills the team list that was handed to its
 * PhotographyTeamAdapter, and each price callback sets the price on that adapter. TeamPagerAdapter
 * serves the three prebuilt list views as pages, indexed by the TAB constants.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.PhotographyTeamAdapter;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographyListTeamFragment extends BaseFragment {

    /**
     * Page indexes for the pager and values for newInstance's defaultPage; they match positions 0
     * to 2 handled by TeamPagerAdapter.
     */
    public static final int TAB_LICENTIATE = 0;
    public static final int TAB_ASSOCIATE = 1;
    public static final int TAB_FELLOW = 2;

    @BindView(R.id.tab)
    PagerTabView pagerTabView;
    @BindView(R.id.pager)
    ViewPager pager;

    /**
     * Built in code rather than inflated; these three views are the pager's pages.
     */
    private AutoRefreshRecyclerView directorRecycler;
    private AutoRefreshRecyclerView creativeRecycler;
    private AutoRefreshRecyclerView seniorRecycler;
    /**
     * Each list is created once and then changed in place by its data callback, never reassigned,
     * so the instance passed to the adapter's constructor is the one that gets updated.
     */
    private List<MiniPhotoTeam> seniorTeams;
    private List<MiniPhotoTeam> directorTeams;
    private List<MiniPhotoTeam> creativeTeams;
    private PhotographyTeamAdapter seniorAdapter;
    private PhotographyTeamAdapter directorAdapter;
    private PhotographyTeamAdapter creativeAdapter;

    public static PhotographyListTeamFragment newInstance() {
        // Opens on the first tab, TAB_LICENTIATE.
        return newInstance(TAB_LICENTIATE);
    }

    public static PhotographyListTeamFragment newInstance(int defaultPage) {
        PhotographyListTeamFragment fragment = new PhotographyListTeamFragment();
        // A new fragment may have no arguments bundle yet, so one is created when getArguments
        // returns null.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Read back in initViews under the same key; no range check is made, so callers pass one
        // of the TAB constants.
        args.putInt("default_page", defaultPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photography_list_team, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must come first: it creates the recyclers and adapters that the price
        // callbacks and the startRefresh calls use.
        initViews(view, getContext());

        fetchTeams();

        // Called only after every list has its request and data handler set in initViews.
        seniorRecycler.startRefresh();
        directorRecycler.startRefresh();
        creativeRecycler.startRefresh();
    }

    private void initViews(View view, Context context) {
        seniorTeams = new ArrayList<>();
        directorTeams = new ArrayList<>();
        creativeTeams = new ArrayList<>();
        seniorAdapter = new PhotographyTeamAdapter(context, seniorTeams);
        directorAdapter = new PhotographyTeamAdapter(context, directorTeams);
        creativeAdapter = new PhotographyTeamAdapter(context, creativeTeams);

        ButterKnife.bind(this, view);
        this.seniorRecycler = new AutoRefreshRecyclerView(context);
        this.directorRecycler = new AutoRefreshRecyclerView(context);
        this.creativeRecycler = new AutoRefreshRecyclerView(context);
        {
            // The three blocks differ only in level, list, adapter and handler; all use the same
            // URL and "page" argument, with photographerLevel set to the enum constant's name. The
            // senior list is the only one that leaves clip-to-padding unchanged.
            Map<String, String> params = new HashMap<>();
            params.put("photographerLevel", PhotographerLevelEnum.Licentiate.name());
            this.seniorRecycler.setRefreshEnable(false);
            this.seniorRecycler.setAdapter(seniorAdapter);
            this.seniorRecycler.setEmptyView(R.layout.fragment_photography_main_team_empty);
            this.seniorRecycler.addItemDecoration(new RowDividerDecoration(context).setFirstSpacingChain(10).setDividerColorChain(0));
            this.seniorRecycler.setupRequest("/photoTeam/list", "page", params, MiniPhotoTeam.class);
            this.seniorRecycler.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPhotoTeam>() {
                @Override
                public void onDataLoaded(List<MiniPhotoTeam> list) {
                    seniorTeams.clear();
                    seniorTeams.addAll(list);
                }
                @Override
                public void onMoreDataLoaded(List<MiniPhotoTeam> list) {
                    seniorTeams.addAll(list);
                }
            });
        }
        {
            Map<String, String> params = new HashMap<>();
            params.put("photographerLevel", PhotographerLevelEnum.Associate.name());
            this.directorRecycler.setRefreshEnable(false);
            this.directorRecycler.setClipToPadding(false);
            this.directorRecycler.setAdapter(directorAdapter);
            this.directorRecycler.setEmptyView(R.layout.fragment_photography_main_team_empty);
            this.directorRecycler.addItemDecoration(new RowDividerDecoration(context).setFirstSpacingChain(10).setDividerColorChain(0));
            this.directorRecycler.setupRequest("/photoTeam/list", "page", params, MiniPhotoTeam.class);
            this.directorRecycler.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPhotoTeam>() {
                @Override
                public void onDataLoaded(List<MiniPhotoTeam> list) {
                    directorTeams.clear();
                    directorTeams.addAll(list);
                }
                @Override
                public void onMoreDataLoaded(List<MiniPhotoTeam> list) {
                    directorTeams.addAll(list);
                }
            });
        }
        {
            Map<String, String> params = new HashMap<>();
            params.put("photographerLevel", PhotographerLevelEnum.Fellow.name());
            this.creativeRecycler.setRefreshEnable(false);
            this.creativeRecycler.setClipToPadding(false);
            this.creativeRecycler.setAdapter(creativeAdapter);
            this.creativeRecycler.setEmptyView(R.layout.fragment_photography_main_team_empty);
            this.creativeRecycler.addItemDecoration(new RowDividerDecoration(context).setFirstSpacingChain(10).setDividerColorChain(0));
            this.creativeRecycler.setupRequest("/photoTeam/list", "page", params, MiniPhotoTeam.class);
            this.creativeRecycler.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPhotoTeam>() {
                @Override
                public void onDataLoaded(List<MiniPhotoTeam> list) {
                    creativeTeams.clear();
                    creativeTeams.addAll(list);
                }
                @Override
                public void onMoreDataLoaded(List<MiniPhotoTeam> list) {
                    creativeTeams.addAll(list);
                }
            });
        }

        // With three pages and an offscreen limit of 3, the ViewPager keeps every page once
        // created, so switching tabs does not rebuild the lists.
        pager.setAdapter(new TeamPagerAdapter());
        pager.setOffscreenPageLimit(3);
        // Linked after setAdapter, so the tab view works with a pager that already has its three
        // pages and titles.
        pagerTabView.setupWithViewPager(pager);

        // Jumps to the requested tab without animation; with no default_page the pager stays on
        // tab 0.
        if (getArguments() != null && getArguments().containsKey("default_page")) {
            int defaultPage = getArguments().getInt("default_page");
            pager.setCurrentItem(defaultPage, false);
        }
    }

    /**
     * The three requests are independent and each callback touches only its own adapter and list,
     * so they may complete in any order.
     */
    private void fetchTeams() {
        // Each price goes only to the adapter of the matching level: licentiate to senior,
        // associate to director, fellow to creative. The list shows adapters' rows through its own
        // wrapping adapter, so a price that comes after the teams is shown by notifying that one.
        HttpClient.getInstance().request(ApiUrls.licentiatePriceUrl, new StringCallback() {
            @Override
            public void onSuccess(String price) {
                seniorAdapter.setPrice(price);
                seniorRecycler.getAdapter().notifyDataSetChanged();
            }
        });
        HttpClient.getInstance().request(ApiUrls.associatePriceUrl, new StringCallback() {
            @Override
            public void onSuccess(String price) {
                directorAdapter.setPrice(price);
                directorRecycler.getAdapter().notifyDataSetChanged();
            }
        });
        HttpClient.getInstance().request(ApiUrls.fellowPriceUrl, new StringCallback() {
            @Override
            public void onSuccess(String price) {
                creativeAdapter.setPrice(price);
                creativeRecycler.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Pages are the recycler views themselves: instantiateItem adds the prebuilt view to the
     * container and returns it as the page key, which is why isViewFromObject compares by
     * identity.
     */
    private class TeamPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            switch (position) {
                case TAB_LICENTIATE:
                    container.removeView(seniorRecycler);
                case TAB_ASSOCIATE:
                    container.removeView(directorRecycler);
                case TAB_FELLOW:
                    container.removeView(creativeRecycler);
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case TAB_LICENTIATE:
                    container.addView(seniorRecycler, new ViewPager.LayoutParams());
                    return seniorRecycler;
                case TAB_ASSOCIATE:
                    container.addView(directorRecycler, new ViewPager.LayoutParams());
                    return directorRecycler;
                case TAB_FELLOW:
                    container.addView(creativeRecycler, new ViewPager.LayoutParams());
                    return creativeRecycler;
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            // Fixed at three, matching TAB_LICENTIATE through TAB_FELLOW.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles shown by the tab view read senior, director and creative level, in the
            // same order as the lists.
            switch (position) {
                case TAB_LICENTIATE:
                    return "资深级";
                case TAB_ASSOCIATE:
                    return "总监级";
                case TAB_FELLOW:
                    return "创作级";
            }
            return super.getPageTitle(position);
        }
    }
}
