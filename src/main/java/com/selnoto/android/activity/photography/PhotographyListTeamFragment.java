/*
 * Shows photography teams in three tabbed ViewPager pages, one for each photographer level. Each
 * page is an AutoRefreshRecyclerView built in code, with its own list and PhotographyTeamAdapter,
 * and it queries "/photoTeam/list" with only its photographerLevel differing. onViewCreated builds
 * and configures all three pages, requests the three level prices and hands each price to the
 * matching adapter, then refreshes every page at once. newInstance stores the page to open first
 * under "default_page", and initViews applies it once the pager is set up.
 */
package com.selnoto.android.activity.photography;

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

import com.dalnelix.lib.adapter.LoadMoreListener;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.PhotographyTeamAdapter;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摄影团队
 */
public class PhotographyListTeamFragment extends BaseFragment {

    /**
     * These values are the pager positions used by TeamPagerAdapter and are passed to
     * setCurrentItem through "default_page".
     */
    public final static int TAB_LICENTIATE = 0;
    public final static int TAB_ASSOCIATE = 1;
    public final static int TAB_FELLOW = 2;

    public static PhotographyListTeamFragment newInstance() {
        return newInstance(TAB_LICENTIATE);
    }

    public static PhotographyListTeamFragment newInstance(int tab) {
        PhotographyListTeamFragment fragment = new PhotographyListTeamFragment();
        // A freshly built fragment normally has no arguments yet, so a new Bundle is made. An
        // existing one would be reused and keep its other entries.
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("default_page", tab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.tab)
    PagerTabView pagerTabView;
    @BindView(R.id.pager)
    ViewPager pager;

    /**
     * These views are created in code rather than inflated, and the pager adopts them in
     * instantiateItem.
     */
    private AutoRefreshRecyclerView licentiateView;
    private AutoRefreshRecyclerView associateView;
    private AutoRefreshRecyclerView fellowView;

    private PhotographyTeamAdapter licentiateAdapter;
    private PhotographyTeamAdapter associateAdapter;
    private PhotographyTeamAdapter fellowAdapter;

    /**
     * Each list is handed to its adapter when the adapter is built. Its data handler clears it on
     * refresh and appends to it on load-more.
     */
    private List<MiniPhotoTeam> licentiates;
    private List<MiniPhotoTeam> associates;
    private List<MiniPhotoTeam> fellows;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photography_list_team, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view, getContext());
        // The price requests and the three list refreshes all start without waiting on each other,
        // so a price can reach its adapter before or after that page's items.
        loadPrices();
        // All three pages load up front rather than when their tab is first shown.
        licentiateView.callRefresh();
        associateView.callRefresh();
        fellowView.callRefresh();
    }

    private void initViews(View root, Context context) {
        licentiates = new ArrayList<>();
        associates = new ArrayList<>();
        fellows = new ArrayList<>();
        // The lists must exist before the adapters are built, since each adapter takes its list at
        // construction.
        licentiateAdapter = new PhotographyTeamAdapter(context, licentiates);
        associateAdapter = new PhotographyTeamAdapter(context, associates);
        fellowAdapter = new PhotographyTeamAdapter(context, fellows);

        ButterKnife.bind(this,root);

        licentiateView = new AutoRefreshRecyclerView(context);
        associateView = new AutoRefreshRecyclerView(context);
        fellowView = new AutoRefreshRecyclerView(context);

        // Each page gets its own map holding only its own level.
        Map<String, String> params = new HashMap<>();
        params.put("photographerLevel", PhotographerLevelEnum.Licentiate.name());
        licentiateView.setRefreshEnable(false);
        licentiateView.setAdapter(licentiateAdapter);
        licentiateView.setEmptyView(R.layout.fragment_photography_main_team_empty);
        licentiateView.addItemDecoration(new LoadMoreListener(context).setSize(10).setColor(0));
        licentiateView.setup("/photoTeam/list", "page", params, MiniPhotoTeam.class);
        licentiateView.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniPhotoTeam>() {
            @Override
            public void onRefreshed(List<MiniPhotoTeam> objects) {
                licentiates.clear();
                licentiates.addAll(objects);
            }

            @Override
            public void onLoadedMore(List<MiniPhotoTeam> objects) {
                licentiates.addAll(objects);
            }
        });

        params = new HashMap<>();
        params.put("photographerLevel", PhotographerLevelEnum.Associate.name());
        associateView.setRefreshEnable(false);
        associateView.setClipToPadding(false);
        associateView.setAdapter(associateAdapter);
        associateView.setEmptyView(R.layout.fragment_photography_main_team_empty);
        associateView.addItemDecoration(new LoadMoreListener(context).setSize(10).setColor(0));
        associateView.setup("/photoTeam/list", "page", params, MiniPhotoTeam.class);
        associateView.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniPhotoTeam>() {
            @Override
            public void onRefreshed(List<MiniPhotoTeam> objects) {
                associates.clear();
                associates.addAll(objects);
            }

            @Override
            public void onLoadedMore(List<MiniPhotoTeam> objects) {
                associates.addAll(objects);
            }
        });

        params = new HashMap<>();
        params.put("photographerLevel", PhotographerLevelEnum.Fellow.name());
        fellowView.setRefreshEnable(false);
        fellowView.setClipToPadding(false);
        fellowView.setAdapter(fellowAdapter);
        fellowView.setEmptyView(R.layout.fragment_photography_main_team_empty);
        fellowView.addItemDecoration(new LoadMoreListener(context).setSize(10).setColor(0));
        fellowView.setup("/photoTeam/list", "page", params, MiniPhotoTeam.class);
        fellowView.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniPhotoTeam>() {
            @Override
            public void onRefreshed(List<MiniPhotoTeam> objects) {
                fellows.clear();
                fellows.addAll(objects);
            }

            @Override
            public void onLoadedMore(List<MiniPhotoTeam> objects) {
                fellows.addAll(objects);
            }
        });

        pager.setAdapter(new TeamPagerAdapter());
        // With only three pages, a limit of 3 keeps every page instantiated once created.
        pager.setOffscreenPageLimit(3);
        // The pager adapter is set first, so the tab view can take its titles from getPageTitle.
        pagerTabView.setupWithViewPager(pager);

        if (getArguments() != null && getArguments().containsKey("default_page")) {
            int defaultPage = getArguments().getInt("default_page");
            // Switches without animation, and ViewPager clamps an out-of-range value to the
            // nearest page.
            pager.setCurrentItem(defaultPage, false); //切换到指定页
        }
    }

    private void loadPrices() {
        // Each request takes its price as a String and passes it to the adapter for the same
        // level; onFinish does nothing.
        ApiClient.requestWithParams("/systemParam/key/licentiatePrice", null, new ApiCallback<String>(String.class) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String object) {
                licentiateAdapter.setPrice(object);
            }
        });
        ApiClient.requestWithParams("/systemParam/key/associatePrice", null, new ApiCallback<String>(String.class) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String object) {
                associateAdapter.setPrice(object);
            }
        });
        ApiClient.requestWithParams("/systemParam/key/fellowPrice", null, new ApiCallback<String>(String.class) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String object) {
                fellowAdapter.setPrice(object);
            }
        });
    }

    /**
     * Three fixed pages, each using the view itself as its key, so isViewFromObject reduces to an
     * identity check.
     */
    private class TeamPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            switch (position) {
                case 0:
                    container.removeView(licentiateView);
                case 1:
                    container.removeView(associateView);
                case 2:
                    container.removeView(fellowView);
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object retView = null;
            switch (position) {
                case 0:
                    // The same view instance is added each time a page is created, and it is
                    // returned as that page's key.
                    container.addView(licentiateView, new ViewPager.LayoutParams());
                    retView = licentiateView;
                    break;
                case 1:
                    container.addView(associateView, new ViewPager.LayoutParams());
                    retView = associateView;
                    break;
                case 2:
                    container.addView(fellowView, new ViewPager.LayoutParams());
                    retView = fellowView;
                    break;
                default:
                    retView = super.instantiateItem(container, position);
                    break;
            }
            return retView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence ret = null;
            switch (position) {
                case 0:
                    ret = "资深级";
                    break;
                case 1:
                    ret = "总监级";
                    break;
                case 2:
                    ret = "创作级";
                    break;
                default:
                    ret = super.getPageTitle(position);
                    break;
            }
            return ret;
        }
    }
}
