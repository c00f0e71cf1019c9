/*
 * Shows the user's followed photo teams, hotels and photo works as three swipeable tabs, each a
 * RecyclerView over a list that loadFollows refills from the server on every resume. The three
 * adapters share the activity's selection lists and the actionMode field: a long press starts a
 * contextual action mode and selects that row, and while the mode is active a tap toggles
 * selection instead of opening a detail screen. The action menu either toggles select-all on the
 * visible tab or sends delete requests for the selections of all three tabs and then finishes the
 * mode. Finishing the mode clears every selection, and a successful delete removes the matching
 * rows by id and shows that tab's empty view once its list runs out.
 */
package com.selnoto.android.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.hotel.HotelSearchResultActivity;
import com.selnoto.android.ui.photography.PhotographyMainActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.activity.photography.PhotographyWorkDetailActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniFollow;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTeamFollow;
import com.selnoto.common.mini.domain.MiniPhotoWorks;
import com.selnoto.common.mini.domain.MiniPhotoWorksFollow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Owns the three pre-inflated pages, their recyclers, adapters and backing lists, and the
 * selection state; the adapters and the action-mode callback are inner classes so they read and
 * write these fields directly.
 */
@Deprecated
public class PersonalFollowActivityPre extends BaseActivity {

    private PagerTabView tabView;
    private ViewPager viewPager;
    private View photoPage;
    private View hotelPage;
    private View workPage;
    private RecyclerView photoRecycler;
    private RecyclerView hotelRecycler;
    private RecyclerView workRecycler;
    private BaseRecyclerAdapter photoAdapter;
    private BaseRecyclerAdapter hotelAdapter;
    private BaseRecyclerAdapter workAdapter;
    private View photoEmptyView;
    private View hotelEmptyView;
    private View workEmptyView;
    /**
     * The same list instances are handed to the adapters in initViews; later code only clears,
     * adds to and removes from them and never reassigns the fields.
     */
    private List<MiniHotel> hotels;
    private List<MiniPhotoTeam> photoTeams;
    private List<MiniPhotoWorks> works;

    /**
     * Non-null only while the contextual mode is running: a long-click handler sets it and
     * onDestroyActionMode resets it, and every onItemClick checks it to choose between opening a
     * detail screen and toggling selection.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionCallback;
    /**
     * Selections are held as adapter positions, not ids, so each list is cleared whenever its data
     * is reloaded, because a position would then point at a different row.
     */
    private List<Integer> selectedHotelIndexes;
    private List<Integer> selectedTeamIndexes;
    private List<Integer> selectedWorkIndexes;

    /**
     * Constant values, so they can serve as switch case labels in the pager adapter and the
     * select-all handler; their order must match the page order that getCount and getPageTitle
     * expose.
     */
    private final int photoPageIndex = 0;
    private final int hotelPageIndex = 1;
    private final int workPageIndex = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs here, before onResume, because the load callbacks started in onResume
        // write into the lists, selections and adapters that initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_follow_pre);
        setTitle("我的关注");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up follows that changed while another screen was in
        // front, and it also drops any selection made before leaving.
        loadFollows();
    }

    private void initViews() {
        tabView = (PagerTabView) findViewById(R.id.personal_follow_tab);
        viewPager = (ViewPager) findViewById(R.id.personal_follow_pager);
        hotels = new ArrayList<>();
        photoTeams = new ArrayList<>();
        works = new ArrayList<>();

        // The pages are inflated without a parent; FollowPagerAdapter attaches them to the pager
        // container when it asks for them.
        LayoutInflater inflater = LayoutInflater.from(this);
        photoPage = inflater.inflate(R.layout.activity_personal_follow_photo, null);
        hotelPage = inflater.inflate(R.layout.activity_personal_follow_hotel, null);
        workPage = inflater.inflate(R.layout.activity_personal_follow_work, null);

        photoRecycler = (RecyclerView) photoPage.findViewById(R.id.personal_follow_photo_recycler);
        hotelRecycler = (RecyclerView) hotelPage.findViewById(R.id.personal_follow_hotel_recycler);
        workRecycler = (RecyclerView) workPage.findViewById(R.id.personal_follow_work_recycler);
        photoAdapter = new PhotoTeamAdapter(this, photoTeams);
        hotelAdapter = new HotelAdapter(this, hotels);
        workAdapter = new PhotoWorksAdapter(this, works);

        photoEmptyView = photoPage.findViewById(R.id.personal_follow_photo_empty);
        hotelEmptyView = hotelPage.findViewById(R.id.personal_follow_hotel_empty);
        workEmptyView = workPage.findViewById(R.id.personal_follow_work_empty);

        // The selection lists must exist before the recyclers get adapters, since every bindItem
        // call reads them.
        actionCallback = new ActionModeCallback();
        selectedHotelIndexes = new ArrayList<>();
        selectedTeamIndexes = new ArrayList<>();
        selectedWorkIndexes = new ArrayList<>();

        photoRecycler.setLayoutManager(new LinearLayoutManager(this));
        photoRecycler.setItemAnimator(new DefaultItemAnimator());
        hotelRecycler.setLayoutManager(new LinearLayoutManager(this));
        hotelRecycler.setItemAnimator(new DefaultItemAnimator());
        workRecycler.setLayoutManager(new LinearLayoutManager(this));
        workRecycler.setItemAnimator(new DefaultItemAnimator());

        photoRecycler.setAdapter(photoAdapter);
        hotelRecycler.setAdapter(hotelAdapter);
        workRecycler.setAdapter(workAdapter);

        // getPageTitle of the pager adapter supplies the tab labels that setupWithViewPager shows.
        viewPager.setAdapter(new FollowPagerAdapter());
        tabView.setupWithViewPager(viewPager);


        // All empty views stay hidden until a load response decides whether its list has any rows.
        photoEmptyView.setVisibility(View.GONE);
        hotelEmptyView.setVisibility(View.GONE);
        workEmptyView.setVisibility(View.GONE);
    }

    private void loadFollows() {
        // The same params object, with type set to customer, is sent with all three GET requests.
        RequestParams params = new RequestParams();
        params.put("type", "customer");
        ApiClient.get("/photoTeamFollow", params, new ListCallback<MiniPhotoTeamFollow>(MiniPhotoTeamFollow.class) {
            @Override
            public void onSuccess(List<MiniPhotoTeamFollow> list) {
                // The flag is true when the list held no rows before this response; then the new
                // rows are announced as an insert range so they animate in. Example: a first load
                // of 4 teams gives notifyItemRangeInserted(0, 4), while a reload over existing
                // rows uses a full notifyDataSetChanged.
                boolean needNotifyDataSetChanged = photoTeams.size() == 0;
                photoTeams.clear();
                // Old selections are dropped along with the old rows, since the positions they
                // record would now refer to the new data.
                selectedTeamIndexes.clear();
                // A null or empty result leaves photoTeams cleared and sends a full notify, so
                // rows shown earlier are dropped from the adapter.
                if (list != null && list.size() > 0) {
                    for (MiniPhotoTeamFollow follow : list) {
                        // Each follow record contributes its team, in the order the server
                        // returned them.
                        photoTeams.add(follow.getPhotoTeam());
                    }
                    if (needNotifyDataSetChanged) {
                        photoAdapter.notifyItemRangeInserted(0, photoTeams.size());
                    } else {
                        photoAdapter.notifyDataSetChanged();
                    }
                    photoEmptyView.setVisibility(View.GONE);
                } else {
                    photoAdapter.notifyDataSetChanged();
                    photoEmptyView.setVisibility(View.VISIBLE);
                }
            }

            // No completion work is done; success and empty handling happen entirely in onSuccess.
            @Override
            public void onFinish() {

            }
        });

        // Same refresh pattern for hotels: each MiniFollow yields its hotel, the hotel selections
        // are reset, and the empty view shows when the response has no rows.
        ApiClient.get("/follow", params, new ListCallback<MiniFollow>(MiniFollow.class) {
            @Override
            public void onSuccess(List<MiniFollow> list) {
                boolean needNotifyDataSetChanged = hotels.size() == 0;
                hotels.clear();
                selectedHotelIndexes.clear();
                if (list != null && list.size() > 0) {
                    for (MiniFollow follow : list) {
                        hotels.add(follow.getHotel());
                    }
                    if (needNotifyDataSetChanged) {
                        hotelAdapter.notifyItemRangeInserted(0, hotels.size());
                    } else {
                        hotelAdapter.notifyDataSetChanged();
                    }
                    hotelEmptyView.setVisibility(View.GONE);
                } else {
                    hotelAdapter.notifyDataSetChanged();
                    hotelEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {

            }
        });

        // Same refresh pattern for photo works, taken from each MiniPhotoWorksFollow.
        ApiClient.get("/photoWorksFollow", params, new ListCallback<MiniPhotoWorksFollow>(MiniPhotoWorksFollow.class) {
            @Override
            public void onSuccess(List<MiniPhotoWorksFollow> list) {
                boolean needNotifyDataSetChanged = works.size() == 0;
                works.clear();
                selectedWorkIndexes.clear();
                if (list != null && list.size() > 0) {
                    for (MiniPhotoWorksFollow follow : list) {
                        works.add(follow.getPhotoWorks());
                    }
                    if (needNotifyDataSetChanged) {
                        workAdapter.notifyItemRangeInserted(0, works.size());
                    } else {
                        workAdapter.notifyDataSetChanged();
                    }
                    workEmptyView.setVisibility(View.GONE);
                } else {
                    workAdapter.notifyDataSetChanged();
                    workEmptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Serves exactly three fixed pages, reusing the views inflated in initViews rather than
     * creating new ones; each page view is also the key object returned from instantiateItem, so
     * isViewFromObject is an identity check.
     */
    private class FollowPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page;
            switch (position) {
                case photoPageIndex:
                    container.addView(photoPage);
                    page = photoPage;
                    break;
                case hotelPageIndex:
                    container.addView(hotelPage);
                    page = hotelPage;
                    break;
                case workPageIndex:
                    container.addView(workPage);
                    page = workPage;
                    break;
                default:
                    // getCount returns 3, so positions 0 to 2 are the ones the pager requests;
                    // this branch only defers to the base class for anything else.
                    page = super.instantiateItem(container, position);
                    break;
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view stays in its field, so a later instantiateItem can add the same
            // page back with its recycler and adapter already in place.
            switch (position) {
                case photoPageIndex:
                    container.removeView(photoPage);
                    break;
                case hotelPageIndex:
                    container.removeView(hotelPage);
                    break;
                case workPageIndex:
                    container.removeView(workPage);
                    break;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position) {
                case photoPageIndex:
                    title = "婚纱摄影";
                    break;
                case hotelPageIndex:
                    title = "婚宴酒店";
                    break;
                case workPageIndex:
                    title = "案例作品";
                    break;
                default:
                    title = super.getPageTitle(position);
                    break;
            }
            return title;
        }

    }

    /**
     * Binds followed photo teams into the shared collection-item layout and turns taps and long
     * presses into either navigation or selection changes.
     */
    public class PhotoTeamAdapter extends BaseRecyclerAdapter<MiniPhotoTeam> {

        public PhotoTeamAdapter(Context context, List<MiniPhotoTeam> data) {
            super(context, data);
        }

        @Override
        public int getLayoutId(int type) {
            return R.layout.my_collection_team_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoTeam item, int position) {
            // The selected state is set in both directions on every bind because holders are
            // recycled; a holder reused from a selected row would otherwise keep its highlight.
            if (selectedTeamIndexes.contains(position)) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            // Image, name, order count and good-comment count all come from the team; the image
            // and name are read from its photographer, so a team without one cannot be bound.
            holder.getStyledTextView(R.id.my_collection_team_item_image).setImageUrl(item.getPhotographer().getHeadImgFileName());
            holder.setText(R.id.my_collection_team_item_name, item.getPhotographer().getName());
            holder.setText(R.id.my_collection_team_item_order, "订单 " + item.getOrderCount());
            holder.setText(R.id.my_collection_team_item_praise, "好评 " + item.getGoodCommentCount());
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoTeam data, int position) {
            // Outside the action mode a tap opens the team's detail screen with the team as the
            // photoTeam extra.
            if (actionMode == null) {
                Intent intent = new Intent(context, PhotographyTeamDetailActivity.class);
                intent.putExtra("photoTeam", data);
                context.startActivity(intent);
            } else {
                if (!selectedTeamIndexes.contains(position)) {
                    holder.itemView.setSelected(true);
                    selectedTeamIndexes.add(position);
                } else {
                    holder.itemView.setSelected(false);
                    // The cast makes this remove(Object), deleting the value; with a plain int it
                    // would be remove(int index). Example: selection [5] and position 5 would
                    // otherwise try to remove the element at index 5 instead of the value 5.
                    selectedTeamIndexes.remove((Integer)position);
                }
            }
        }

        @Override
        protected boolean onItemLongClick(ItemViewHolder holder, MiniPhotoTeam data, int position) {
            boolean handled;
            // A long press while the mode is already running returns false and changes nothing;
            // only the first long press selects a row and starts the mode.
            if (actionMode != null) {
                handled = false;
            } else {
                holder.itemView.setSelected(true);
                selectedTeamIndexes.add(position);
                // The row is added to the selection before the mode starts, so the first pressed
                // row is already part of it when the menu appears.
                actionMode = PersonalFollowActivityPre.this.startActionMode(actionCallback);
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Binds followed hotels into the same layout and view ids as the photo-team rows, with the
     * same click, selection and long-press rules over the hotel selection list.
     */
    private class HotelAdapter extends BaseRecyclerAdapter<MiniHotel> {

        public HotelAdapter(Context context, List<MiniHotel> data) {
            super(context, data);
        }

        @Override
        public int getLayoutId(int type) {
            return R.layout.my_collection_team_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniHotel item, int position) {
            if (selectedHotelIndexes.contains(position)) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            // Rows with no first image pass a null url, so a recycled holder does not keep the
            // image from an earlier hotel.
            if(item.getFirstImage() != null) {
                // The image url is the first image's url with a fixed suffix appended.
                holder.getStyledTextView(R.id.my_collection_team_item_image).setImageUrl(item.getFirstImage().getUrl() + "-app.c.jpg");
            } else {
                holder.getStyledTextView(R.id.my_collection_team_item_image).setImageUrl(null);
            }
            holder.setText(R.id.my_collection_team_item_name, item.getName());
            holder.setText(R.id.my_collection_team_item_order, "订单 " + item.getOrderCount());
            holder.setText(R.id.my_collection_team_item_praise, "好评 " + item.getGoodCommentCount());
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniHotel data, int position) {
            if (actionMode == null) {
                Intent intent = new Intent(context, HotelDetailActivity.class);
                // A tap outside the action mode opens the hotel detail screen with the hotel as
                // the hotel extra.
                intent.putExtra("hotel", data);
                context.startActivity(intent);
            } else {
                if (!selectedHotelIndexes.contains(position)) {
                    holder.itemView.setSelected(true);
                    selectedHotelIndexes.add(position);
                } else {
                    holder.itemView.setSelected(false);
                    selectedHotelIndexes.remove((Integer)position);
                }
            }
        }

        @Override
        protected boolean onItemLongClick(ItemViewHolder holder, MiniHotel data, int position) {
            boolean handled;
            if (actionMode != null) {
                handled = false;
            } else {
                holder.itemView.setSelected(true);
                selectedHotelIndexes.add(position);
                actionMode = PersonalFollowActivityPre.this.startActionMode(actionCallback);
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Binds followed photo works into the works-item layout, with the same click, selection and
     * long-press rules over the work selection list.
     */
    private class PhotoWorksAdapter extends BaseRecyclerAdapter<MiniPhotoWorks> {

        public PhotoWorksAdapter(Context context, List<MiniPhotoWorks> data) {
            super(context, data);
        }

        @Override
        public int getLayoutId(int type) {
            return R.layout.my_collection_works_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniPhotoWorks item, int position) {
            if (selectedWorkIndexes.contains(position)) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            holder.getStyledTextView(R.id.my_collection_works_item_image).setImageUrl(item.getCoverImgFileName());
            holder.setText(R.id.my_collection_works_item_name, item.getName());
            // The team line is read through the work's team and that team's photographer, so both
            // must be present for every work in the list.
            holder.setText(R.id.my_collection_works_item_team, item.getTeam().getPhotographer().getName());
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoWorks data, int position) {
            if (actionMode == null) {
                Intent intent = new Intent(context, PhotographyWorkDetailActivity.class);
                // A tap outside the action mode opens the work's detail screen with the work as
                // the photoWork extra.
                intent.putExtra("photoWork", data);
                context.startActivity(intent);
            } else {
                if (!selectedWorkIndexes.contains(position)) {
                    holder.itemView.setSelected(true);
                    selectedWorkIndexes.add(position);
                } else {
                    holder.itemView.setSelected(false);
                    selectedWorkIndexes.remove((Integer)position);
                }
            }
        }

        @Override
        protected boolean onItemLongClick(ItemViewHolder holder, MiniPhotoWorks data, int position) {
            boolean handled;
            if (actionMode != null) {
                handled = false;
            } else {
                holder.itemView.setSelected(true);
                selectedWorkIndexes.add(position);
                actionMode = PersonalFollowActivityPre.this.startActionMode(actionCallback);
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Drives the contextual mode started by a long press: it inflates the action menu, handles
     * delete and select-all, and resets all selection state when the mode ends.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.personal_follow_action, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed on prepare; the menu stays as
            // onCreateActionMode inflated it.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled;
            switch (item.getItemId()) {
                // All three delete methods run whatever tab is showing, so selections made on
                // different tabs during one mode are all sent; each one returns at once when its
                // selection is empty. finish then runs onDestroyActionMode, which clears the
                // selection lists; the delete callbacks use the ids collected before that.
                case R.id.menu_delete:
                    deleteSelectedTeams();
                    deleteSelectedHotels();
                    deleteSelectedWorks();
                    mode.finish();
                    handled = true;
                    break;
                case R.id.menu_select_all:
                    // Select-all acts only on the visible tab and toggles: if not every row is
                    // selected, all positions 0 to n-1 are selected, otherwise the selection is
                    // cleared. Example: 3 teams with 1 selected gives [0, 1, 2]; pressing again
                    // gives []; with 0 rows the sizes are equal and the list is just cleared.
                    switch (viewPager.getCurrentItem()) {
                        case photoPageIndex:
                            if (selectedTeamIndexes.size() != photoTeams.size()) {
                                selectedTeamIndexes.clear();
                                for (int i = 0; i < photoTeams.size(); i++) {
                                    selectedTeamIndexes.add(i);
                                }
                            } else {
                                selectedTeamIndexes.clear();
                            }
                            // A full notify makes every visible row rebind and pick up its new
                            // selected state.
                            photoAdapter.notifyDataSetChanged();
                            break;
                        case hotelPageIndex:
                            if (selectedHotelIndexes.size() != hotels.size()) {
                                selectedHotelIndexes.clear();
                                for (int i = 0; i < hotels.size(); i++) {
                                    selectedHotelIndexes.add(i);
                                }
                            } else {
                                selectedHotelIndexes.clear();
                            }
                            hotelAdapter.notifyDataSetChanged();
                            break;
                        case workPageIndex:
                            if (selectedWorkIndexes.size() != works.size()) {
                                selectedWorkIndexes.clear();
                                for (int i = 0; i < works.size(); i++) {
                                    selectedWorkIndexes.add(i);
                                }
                            } else {
                                selectedWorkIndexes.clear();
                            }
                            workAdapter.notifyDataSetChanged();
                            break;
                    }
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Only adapters whose selection was non-empty are refreshed, so rows lose their
            // highlight without rebinding untouched lists.
            if (selectedHotelIndexes.size() > 0) {
                selectedHotelIndexes.clear();
                hotelAdapter.notifyDataSetChanged();
            }
            if (selectedTeamIndexes.size() > 0) {
                selectedTeamIndexes.clear();
                photoAdapter.notifyDataSetChanged();
            }
            if (selectedWorkIndexes.size() > 0) {
                selectedWorkIndexes.clear();
                workAdapter.notifyDataSetChanged();
            }
            // Clearing the field returns taps to navigation and lets the next long press start a
            // new mode.
            actionMode = null;
        }
    }

    /**
     * Dispatches clicks by view id: the photo and work ids both open PhotographyMainActivity, the
     * hotel id opens HotelSearchResultActivity, and any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_follow_photo_look:
                startActivity(new Intent(this, PhotographyMainActivity.class));
                break;
            case R.id.personal_follow_hotel_look:
                startActivity(new Intent(this, HotelSearchResultActivity.class));
                break;
            case R.id.personal_follow_work_look:
                startActivity(new Intent(this, PhotographyMainActivity.class));
                break;
        }
    }

    /**
     * Sends the ids of the selected teams to the team-follow delete endpoint; on a true result the
     * matching rows leave the list, on false a failure toast is shown and the list is left as it
     * was.
     */
    private void deleteSelectedTeams(){
        if(selectedTeamIndexes != null && selectedTeamIndexes.size() != 0){
            // The selection is sorted in place and then copied. The
            // copy is taken before the request because onDestroyActionMode clears this list when
            // mode.finish() runs, which happens before the response arrives.
            Collections.sort(selectedTeamIndexes);
            // This snapshot keeps the selected positions after the request is sent. It
            // must be a separate list because the live selection list is emptied when the action
            // mode ends.
            final List<Integer> sortedIndexes = new ArrayList<>(selectedTeamIndexes);
            final List<Integer> teamIds = new ArrayList<>();
            // The ids are read at the current positions. The removal below matches rows by id, so
            // a list reload before the response comes back does not change which rows are dropped.
            for (int index : selectedTeamIndexes) {
                teamIds.add(photoTeams.get(index).getId());
            }
            // onSuccess branches on the Boolean in the response: true removes the rows, false only
            // shows the toast.
            ApiClient.post("/photoTeamFollow/deleteList", teamIds, null, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean data) {
                    if(data){
                        // remove from the highest index down so lower indexes stay valid
                        for (int i = photoTeams.size() - 1; i >= 0; i--) {
                            // Rows are matched against the id list rather than the stored
                            // positions. Example: ids [7, 9] over a list with ids [3, 7, 9]
                            // removes index 2, then index 1, leaving [3].
                            if (teamIds.contains(photoTeams.get(i).getId())) {
                                photoTeams.remove(i);
                                // Each removal is reported on its own so the item animator can
                                // animate that row out.
                                photoAdapter.notifyItemRemoved(i);
                            }
                        }
                        if (photoTeams.size() == 0) {
                            // The empty view is shown 300 ms later, so it appears after the
                            // removal animation has had time to run.
                            photoRecycler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    photoEmptyView.setVisibility(View.VISIBLE);
                                }
                            }, 300);

                        }
                    }else{
                        ToastUtils.makeText(PersonalFollowActivityPre.this, "取消关注失败", Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Same delete flow for hotels: the selection is sorted and copied, the ids are read at the
     * selected positions, and a true result removes every hotel whose id was sent.
     */
    private void deleteSelectedHotels(){
        if(selectedHotelIndexes != null && selectedHotelIndexes.size() != 0){
            Collections.sort(selectedHotelIndexes);
            final List<Integer> sortedIndexes = new ArrayList<>(selectedHotelIndexes);
            final List<Integer> hotelIds = new ArrayList<>();
            for (int index : selectedHotelIndexes) {
                // Ids are read at the current positions while the selection still holds them;
                // removal in the callback matches on these ids.
                hotelIds.add(hotels.get(index).getId());
            }
            ApiClient.post("/follow/deleteList", hotelIds, null, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean data) {
                    if(data){
                        // remove from the highest index down so lower indexes stay valid
                        for (int i = hotels.size() - 1; i >= 0; i--) {
                            // Walking down from the last index keeps the indexes still to be
                            // visited valid as rows are removed.
                            if (hotelIds.contains(hotels.get(i).getId())) {
                                hotels.remove(i);
                                hotelAdapter.notifyItemRemoved(i);
                            }
                        }
                        if (hotels.size() == 0) {
                            // As with teams, the empty view appears after a delay once the last
                            // hotel row is gone.
                            hotelRecycler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hotelEmptyView.setVisibility(View.VISIBLE);
                                }
                            }, 300);

                        }
                    }else{
                        ToastUtils.makeText(PersonalFollowActivityPre.this, "取消关注失败", Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }


    /**
     * Same delete flow for photo works against the work-follow delete endpoint.
     */
    private void deleteSelectedWorks(){
        if(selectedWorkIndexes != null && selectedWorkIndexes.size() != 0){
            Collections.sort(selectedWorkIndexes);
            final List<Integer> sortedIndexes = new ArrayList<>(selectedWorkIndexes);
            final List<Integer> workIds = new ArrayList<>();
            for (int index : selectedWorkIndexes) {
                // Ids are collected while the selection positions still line up with the works
                // list.
                workIds.add(works.get(index).getId());
            }
            ApiClient.post("/photoWorksFollow/deleteList", workIds, null, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean data) {
                    if(data){
                        // remove from the highest index down so lower indexes stay valid
                        for (int i = works.size() - 1; i >= 0; i--) {
                            // Matching by id means any row whose id was sent is removed, wherever
                            // it now sits in the list.
                            if (workIds.contains(works.get(i).getId())) {
                                works.remove(i);
                                workAdapter.notifyItemRemoved(i);
                            }
                        }
                        if (works.size() == 0) {
                            // The works empty view is shown 300 ms after the last row is removed.
                            workRecycler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    workEmptyView.setVisibility(View.VISIBLE);
                                }
                            }, 300);

                        }
                    }else{
                        ToastUtils.makeText(PersonalFollowActivityPre.this, "取消关注失败", Toast.LENGTH_SHORT).show();

                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

}
