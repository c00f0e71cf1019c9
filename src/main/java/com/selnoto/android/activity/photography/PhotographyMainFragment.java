/*
 * Builds a three-page photography browser: a works page with style and sort drop-down filters, a
 * photographer team page with four sort toggles, and a package page. init wires each
 * AutoRefreshRecyclerView to a list endpoint, a parameter map and a callback that copies loaded
 * data into a list shared with its adapter. onViewCreated then starts the first refresh of each
 * page. Filter and sort taps rewrite the shared parameter maps, push them back with setParams and
 * restart that page's refresh. The style tag list starts with a local entry at index 0, and tags
 * fetched from the server are appended after it.
 */
package com.selnoto.android.activity.photography;

import com.dalnelix.lib.component.AutoViewHolder;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.ui.base.WebActivity;
import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.DividerItemDecoration;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.component.PhotographyPackageRecyclerAdapter;
import com.selnoto.android.component.PhotographyTeamRecyclerAdapter;
import com.selnoto.android.component.PhotographyWorkRecyclerAdapter;
import com.selnoto.android.util.AppClient;
import com.dalnelix.lib.view.PagerTabView;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoWorks;
import com.selnoto.common.mini.domain.MiniTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts three pager pages: works, photo teams and packages. Each page is an AutoRefreshRecyclerView that
 * pages through a server list endpoint and copies the results into a backing list shared with its
 * adapter.
 */
public class PhotographyMainFragment extends Fragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, Toolbar.OnMenuItemClickListener {

    private Toolbar mToolbar;
    private PagerTabView pagerTabView;
    private ViewPager viewPager;

    /**
     * The work and team lists are found inside inflated page layouts, while the package list is
     * built in code and is itself the third pager page.
     */
    private AutoRefreshRecyclerView workLV, teamLV, packageLV;
    private View workPageView, teamPageView;
    private View workShadowView;
    /**
     * Team sort toggles. Each path that selects a new toggle calls clearTeamSort first, so no more
     * than one is selected at a time.
     */
    private TextView teamPriceTV, teamWorkTV, teamGradeTV, teamBookTV;
    private TextView workStyleTV, workSortTV;

    /**
     * Index 0 holds the local all-styles tag with id 0, and server tags follow it; selectWorkStyle
     * indexes this list.
     */
    private List<MiniTag> workStyleTagList;
    private List<MiniPhotoWorks> workList;
    private List<MiniPhotoTeam> teamList;
    private List<MiniPhotoPackage> packageList;

    private PhotographyWorkRecyclerAdapter workAdapter;
    private PhotographyTeamRecyclerAdapter teamAdapter;
    private PhotographyPackageRecyclerAdapter packageAdapter;
    private RecyclerView.Adapter workStyleAdapter;

    /**
     * Maps handed to setupRequest and setParams; they are changed in place and sent again on every
     * filter change.
     */
    private Map<String, String> workParams;
    private Map<String, String> teamParams;

    /**
     * Sort options for the works page, shown by SortAdapter and indexed by selectWorkSort.
     */
    private final SortTag[] WORK_STYLE_TAG = new SortTag[]{
            new SortTag("智能排序", "rank", "desc"),
            new SortTag("最多浏览", "viewCount", "desc"),
            new SortTag("最多点赞", "upCount", "desc"),
            new SortTag("最新作品", "id", "desc")
    };

    private PopupWindow workStylePopup, workSortPopup;
    /**
     * Positions of the current choice in workStyleTagList and WORK_STYLE_TAG; both start at 0,
     * meaning the all-styles tag and rank ordering.
     */
    private int selectWorkStyle = 0;
    private int selectWorkSort = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_photography_main, container, false);
        init(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init has already set up every request, so refreshes can start here. The tag fetch runs
        // alongside them and only grows the style list.
        getTagData();
        workLV.startRefresh();
        teamLV.startRefresh();
        packageLV.startRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.photography_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes activity menu selections into the same switch used by the toolbar listener.
        return PhotographyMainFragment.this.onMenuItemClick(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                result = false;
                break;
            case R.id.menu_process:
                View dialogView = View.inflate(getActivity(), R.layout.dialog_photography_service_procedures, null);
                // The dialog reference is final so the close button's listener can dismiss it.
                final Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog).setView(dialogView).setCancelable(true).show();
                dialogView.findViewById(R.id.dialog_photography_service_procedures_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.menu_store:
                startActivity(new Intent(getActivity(), PhotographyExperienceStoreActivity.class));
                break;
            case R.id.menu_question:
                // Opens the question page in the web activity with an empty title; buildUrl gets
                // no query parameters.
                WebActivity.openWithTitle(getActivity(), AppClient.buildUrl("/service/question", null), "");
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photography_main_team_sort_price:
                // The price toggle keeps a three-state cycle in the level of its right compound
                // drawable: level 0 sorts ascending, level 1 descending, and level 2 goes back to
                // the default priority order. For example, starting at level 0, three taps give
                // asc (now 1), desc (now 2), then default (now 0). The TextView must have a right
                // drawable.
                Drawable drawable = teamPriceTV.getCompoundDrawables()[2];
                switch (drawable.getLevel()) {
                    case 0:
                        // Only the first state clears the other toggles. clearTeamSort also sets
                        // this drawable to level 0, which the increment below then moves to 1.
                        clearTeamSort();
                        teamPriceTV.setSelected(true);
                        updateTeamParams("servicePrice", "asc");
                        break;
                    case 1:
                        teamPriceTV.setSelected(true);
                        updateTeamParams("servicePrice", "desc");
                        break;
                    case 2:
                        teamPriceTV.setSelected(false);
                        updateDefaultTeamParams();
                        break;
                }
                // The cycle advances after the parameters are set, and the modulo wraps level 2
                // back to 0.
                drawable.setLevel((drawable.getLevel() + 1) % 3);
                teamLV.startRefresh();
                break;
            case R.id.photography_main_team_sort_work:
                // The other three toggles have two states. Tapping the selected one goes back to
                // priority order; tapping another clears the rest and sorts descending by its
                // field.
                if (teamWorkTV.isSelected()) {
                    teamWorkTV.setSelected(false);
                    updateDefaultTeamParams();
                } else {
                    clearTeamSort();
                    teamWorkTV.setSelected(true);
                    updateTeamParams("worksCount", "desc");
                }
                teamLV.startRefresh();
                break;
            case R.id.photography_main_team_sort_grade:
                if (teamGradeTV.isSelected()) {
                    teamGradeTV.setSelected(false);
                    updateDefaultTeamParams();
                } else {
                    clearTeamSort();
                    teamGradeTV.setSelected(true);
                    updateTeamParams("totalGrade", "desc");
                }
                teamLV.startRefresh();
                break;
            case R.id.photography_main_team_sort_book:
                if (teamBookTV.isSelected()) {
                    teamBookTV.setSelected(false);
                    updateDefaultTeamParams();
                } else {
                    clearTeamSort();
                    teamBookTV.setSelected(true);
                    updateTeamParams("orderCount", "desc");
                }
                teamLV.startRefresh();
                break;
            case R.id.photography_main_work_style:
                // Both drop-downs highlight their label and fade the shadow in over 200 ms; the
                // popup dismiss listeners undo both.
                view.setSelected(true);
                ObjectAnimator.ofFloat(workShadowView, "alpha", new float[]{1.0f})
                        .setDuration(200).start();
                workStylePopup.showAsDropDown(view);
                break;
            case R.id.photography_main_work_sort:
                view.setSelected(true);
                ObjectAnimator.ofFloat(workShadowView, "alpha", new float[]{1.0f})
                        .setDuration(200).start();
                workSortPopup.showAsDropDown(view);
                break;
            default:
                break;
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    private void init(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.photography_main_toolbar);
        pagerTabView = (PagerTabView) view.findViewById(R.id.photography_main_pager_tab);
        viewPager = (ViewPager) view.findViewById(R.id.photography_main_pager);

        // Page layouts are inflated against the root only for layout params and are not attached;
        // the pager adds them in instantiateItem.
        workPageView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photography_main_work, (ViewGroup) view, false);
        workLV = (AutoRefreshRecyclerView) workPageView.findViewById(R.id.photography_main_work_list);

        teamPageView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photography_main_team, (ViewGroup) view, false);
        teamLV = (AutoRefreshRecyclerView) teamPageView.findViewById(R.id.photography_main_team_list);

        packageLV = new AutoRefreshRecyclerView(getActivity());
        workStyleTV = (TextView) workPageView.findViewById(R.id.photography_main_work_style);
        workSortTV = (TextView) workPageView.findViewById(R.id.photography_main_work_sort);
        workShadowView = workPageView.findViewById(R.id.photography_main_work_shadow);
        teamPriceTV = (TextView) teamPageView.findViewById(R.id.photography_main_team_sort_price);
        teamWorkTV = (TextView) teamPageView.findViewById(R.id.photography_main_team_sort_work);
        teamGradeTV = (TextView) teamPageView.findViewById(R.id.photography_main_team_sort_grade);
        teamBookTV = (TextView) teamPageView.findViewById(R.id.photography_main_team_sort_book);

        workStyleTagList = new ArrayList<>();
        workList = new ArrayList<>();
        teamList = new ArrayList<>();
        packageList = new ArrayList<>();

        workAdapter = new PhotographyWorkRecyclerAdapter(getActivity(), workList);
        teamAdapter = new PhotographyTeamRecyclerAdapter(getActivity(), teamList);
        packageAdapter = new PhotographyPackageRecyclerAdapter(getActivity(), packageList);

        workStyleAdapter = new StyleAdapter();

        workParams = new HashMap<>();
        teamParams = new HashMap<>();

        mToolbar.inflateMenu(R.menu.photography_main);
        mToolbar.setOnMenuItemClickListener(this);
        getActivity().setTitle("");
        setHasOptionsMenu(true);

        // Local all-styles entry at index 0; its id 0 is sent as tagId while no style filter is
        // chosen.
        MiniTag tag = new MiniTag();
        tag.setId(0);
        tag.setCategory(MiniTag.TagCategory.photo);
        tag.setName("全部风格");
        workStyleTagList.add(tag);

        // Needs the entry above, since it reads workStyleTagList at selectWorkStyle. It fills
        // workParams before setupRequest is handed the same map.
        updateWorkParams();
        workLV.setAdapter(workAdapter);
        workLV.setEmptyView(R.layout.fragment_home_photography_empty);
        workLV.setupRequest("/photoWorks/list", "page", workParams, MiniPhotoWorks.class);
        // The first load replaces the contents of the backing list and later pages are appended.
        // The list passed to the adapter is changed in place and never reassigned.
        workLV.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPhotoWorks>() {
            @Override
            public void onDataLoaded(List<MiniPhotoWorks> dataList) {
                workList.clear();
                workList.addAll(dataList);
            }

            @Override
            public void onMoreDataLoaded(List<MiniPhotoWorks> dataList) {
                workList.addAll(dataList);
            }
        });

        // The team list starts in priority order with no toggle selected.
        updateDefaultTeamParams();
        teamLV.setAdapter(teamAdapter);
        teamLV.setEmptyView(R.layout.fragment_home_photography_empty);
        teamLV.getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity()));
        teamLV.setupRequest("/photoTeam/list", "page", teamParams, MiniPhotoTeam.class);
        teamLV.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPhotoTeam>() {
            @Override
            public void onDataLoaded(List<MiniPhotoTeam> dataList) {
                teamList.clear();
                teamList.addAll(dataList);
            }

            @Override
            public void onMoreDataLoaded(List<MiniPhotoTeam> dataList) {
                teamList.addAll(dataList);
            }
        });
        packageLV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        packageLV.setAdapter(packageAdapter);
        packageLV.setEmptyView(R.layout.fragment_home_photography_empty);
        packageLV.getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity()).size(10).color(getResources().getColor(R.color.background)));
        // Packages are requested with no extra parameters and have no sort controls.
        packageLV.setupRequest("/photoPackage/list", "page", null, MiniPhotoPackage.class);
        packageLV.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPhotoPackage>() {
            @Override
            public void onDataLoaded(List<MiniPhotoPackage> dataList) {
                packageList.clear();
                packageList.addAll(dataList);
            }

            @Override
            public void onMoreDataLoaded(List<MiniPhotoPackage> dataList) {
                packageList.addAll(dataList);
            }
        });

        viewPager.setAdapter(new PhotographyMainAdapter());
        // A limit of 3 keeps every page alive, since the pager has only three pages.
        viewPager.setOffscreenPageLimit(3);
        pagerTabView.setupWithViewPager(viewPager);

        RecyclerView styleRecycler = new RecyclerView(getActivity());
        styleRecycler.setVerticalScrollBarEnabled(true);
        styleRecycler.setAdapter(workStyleAdapter);
        styleRecycler.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        styleRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));
        // Full-width popup sized to its content. On dismiss it clears the label highlight and
        // fades the shadow out over 300 ms.
        workStylePopup = new PopupWindow(styleRecycler, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        workStylePopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        workStylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                workStyleTV.setSelected(false);
                ObjectAnimator.ofFloat(workShadowView, "alpha", new float[]{0.0f})
                        .setDuration(300).start();
            }
        });

        RecyclerView sortRecycler = new RecyclerView(getActivity());
        sortRecycler.setVerticalScrollBarEnabled(true);
        sortRecycler.setAdapter(new SortAdapter());
        sortRecycler.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        sortRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));
        // Same setup as the style popup, but over the fixed sort options, and it clears the sort
        // label on dismiss.
        workSortPopup = new PopupWindow(sortRecycler, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        workSortPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        workSortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                workSortTV.setSelected(false);
                ObjectAnimator.ofFloat(workShadowView, "alpha", new float[]{0.0f})
                        .setDuration(300).start();
            }
        });
    }

    /**
     * Fetches photo-category tags and appends them after the local entry. Notifying from position
     * 1 keeps the all-styles row and the current selectWorkStyle index unchanged. A failure or an
     * empty result leaves only the local entry.
     */
    private void getTagData() {
        RequestParams params = new RequestParams();
        params.put("category", "photo");
        AppClient.get("/tag", params, new ObjectListHttpResponseHandler<MiniTag>(MiniTag.class, false) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(List<MiniTag> response) {
                if (response != null && response.size() > 0) {
                    workStyleTagList.addAll(response);
                    workStyleAdapter.notifyItemRangeInserted(1, response.size());
                }
            }
        });
    }

    private void updateWorkParams() {
        // Rebuilds the works query from both selections. For example, style index 0 and sort index
        // 1 give tagId=0, sort=viewCount, order=desc.
        workParams.put("tagId", "" + workStyleTagList.get(selectWorkStyle).getId());
        workParams.put("sort", WORK_STYLE_TAG[selectWorkSort].sort);
        workParams.put("order", WORK_STYLE_TAG[selectWorkSort].order);
        workLV.setParams(workParams);
    }

    private void updateTeamParams(String sort, String order) {
        // teamParams is written only here, always with just these two keys, and is then pushed to
        // the list.
        teamParams.put("sort", sort);
        teamParams.put("order", order);
        teamLV.setParams(teamParams);
    }

    private void updateDefaultTeamParams() {
        // Priority descending is the team order used when no toggle is selected.
        updateTeamParams("priority", "desc");
    }

    /**
     * Resets all four toggles, including the price drawable's level, so the next price tap starts
     * with ascending.
     */
    private void clearTeamSort() {
        teamPriceTV.setSelected(false);
        teamPriceTV.getCompoundDrawables()[2].setLevel(0);
        teamWorkTV.setSelected(false);
        teamGradeTV.setSelected(false);
        teamBookTV.setSelected(false);
    }

    /**
     * Style drop-down rows. The adapter is built over workStyleTagList itself, so tags appended by
     * getTagData appear after notifyItemRangeInserted.
     */
    private class StyleAdapter extends AutoRecyclerAdapter<MiniTag> {
        public StyleAdapter() {
            super(getActivity(), workStyleTagList);
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.fragment_photography_main_work_popup_item;
        }

        @Override
        public void onBindView(AutoViewHolder holder, MiniTag data, int position) {
            ((TextView) holder.itemView).setText(data.getName());
            // Highlights the row that matches the current style choice.
            if (selectWorkStyle == position)
                holder.itemView.setSelected(true);
            else
                holder.itemView.setSelected(false);
        }

        @Override
        protected void onItemClick(View view, MiniTag data, int position) {
            // Dismissing also runs the popup's dismiss listener, which clears the label and fades
            // the shadow. Tapping the current choice only closes the popup.
            if (workStylePopup.isShowing()) {
                workStylePopup.dismiss();
                workStyleTV.setSelected(false);
            }
            if (selectWorkStyle != position) {
                selectWorkStyle = position;
                workStyleTV.setText(data.getName());
                // Rebinds every row so the highlight moves, then applies the new filter and
                // reloads the works list.
                notifyDataSetChanged();
                updateWorkParams();
                workLV.startRefresh();
            }
        }
    }

    /**
     * Sort drop-down rows, backed by a fixed-size list view of WORK_STYLE_TAG.
     */
    private class SortAdapter extends AutoRecyclerAdapter<SortTag> {
        public SortAdapter() {
            super(getActivity(), Arrays.asList(WORK_STYLE_TAG));
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.fragment_photography_main_work_popup_item;
        }

        @Override
        public void onBindView(AutoViewHolder holder, SortTag data, int position) {
            ((TextView) holder.itemView).setText(data.name);
            // Highlights the row that matches the current sort choice.
            if (selectWorkSort == position)
                holder.itemView.setSelected(true);
            else
                holder.itemView.setSelected(false);
        }

        @Override
        protected void onItemClick(View view, SortTag data, int position) {
            // Same pattern as the style adapter: close the popup, and refresh only when the choice
            // changes.
            if (workSortPopup.isShowing()) {
                workSortPopup.dismiss();
                workSortTV.setSelected(false);
            }
            if (selectWorkSort != position) {
                selectWorkSort = position;
                workSortTV.setText(data.name);
                notifyDataSetChanged();
                updateWorkParams();
                workLV.startRefresh();
            }
        }
    }

    /**
     * Serves the three prebuilt page views instead of creating new ones. Each view is its own key
     * object, which matches the identity test in isViewFromObject.
     */
    private class PhotographyMainAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at three: works, teams and packages.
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
                    container.removeView(workPageView);
                case 1:
                    container.removeView(teamPageView);
                case 2:
                    container.removeView(packageLV);
                default:
                    break;
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions 0 to 2 add and return the matching prebuilt view; other positions fall
            // through to the base class.
            Object object;
            switch (position) {
                case 0:
                    container.addView(workPageView);
                    object = workPageView;
                    break;
                case 1:
                    container.addView(teamPageView);
                    object = teamPageView;
                    break;
                case 2:
                    container.addView(packageLV);
                    object = packageLV;
                    break;
                default:
                    object = super.instantiateItem(container, position);
                    break;
            }
            return object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position) {
                case 0:
                    title = "作品";
                    break;
                case 1:
                    title = "摄影师";
                    break;
                case 2:
                    title = "套系";
                    break;
                default:
                    title = super.getPageTitle(position);
                    break;
            }
            return title;
        }
    }

    /**
     * Holds the label shown in the drop-down, plus the sort field and order sent as query
     * parameters.
     */
    private class SortTag {
        public String name;
        public String sort;
        public String order;

        SortTag(String name, String sort, String order) {
            this.name = name;
            this.sort = sort;
            this.order = order;
        }
    }
}
