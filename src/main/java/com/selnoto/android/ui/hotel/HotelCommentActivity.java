/*
 * Shows a paged list of comments for one hotel and lets the user open the screen for posting a
 * comment. Loading happens in two steps. loadComments only fires ApiRequests.loadHotelComments,
 * and the results come back as HotelCommentListResult events on the main thread. That is why the
 * activity registers with EventBus in onCreate and unregisters in onDestroy. The event handler
 * merges each page into the adapter. It then tells the RefreshRecyclerView whether to end the
 * refresh, end a page load or stop loading.
 */
package com.selnoto.android.ui.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.hotel.adapter.HotelCommentAdapter;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelComment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description 酒店点评
 *
 */
public class HotelCommentActivity extends ToolbarActivity {

    @BindView(R.id.hotel_comment_list)
    RefreshRecyclerView recyclerView;

    private MiniHotel hotel;
    /**
     * This is the list handed to the adapter, and it is checked after each adapter update to
     * decide whether refresh stays enabled.
     */
    private List<MiniHotelComment> comments;
    private List<Boolean> pageFlags;
    private HotelCommentAdapter adapter;

    /**
     * The lists are created in the constructor so they already exist when initRecyclerView passes
     * them to the adapter.
     */
    public HotelCommentActivity() {
        comments = new ArrayList<>();
        pageFlags = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_comment);
        // Registration happens before initRecyclerView starts loading, so the first result event
        // has a subscriber.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        hotel = (MiniHotel) getIntent().getExtras().getSerializable("hotel");
        setTitle("用户评价");
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initRecyclerView() {
        adapter = new HotelCommentAdapter(this, comments, pageFlags, hotel);
        adapter.setHasStableIds(true);
        recyclerView.addItemDecoration(new ItemDividerDecoration(this).setUniformInsets(20));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(findViewById(R.id.hotel_comment_empty_view));
        recyclerView.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads page 1.
                loadComments(1);
            }

            @Override
            public void loadPage(int page) {
                loadComments(page);
            }
        });
        recyclerView.autoRefresh();
    }

    public void loadComments(int pageIndex) {
        // Returns at once; the page arrives later through onHotelCommentEvent.
        ApiRequests.loadHotelComments(hotel, pageIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hotel_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_comment) {
            Intent intent = new Intent(this, HotelCommentPostActivity.class);
            intent.putExtra("hotel", hotel);
            // Without a login, the post intent is handed to LoginActivity.startWithIntent instead
            // of being started here.
            if (DalneLixApplicationLike.isLogin()) {
                startActivity(intent);
            } else {
                LoginActivity.startWithIntent(this, null, intent);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotelCommentEvent(ResultTypes.HotelCommentListResult result) {
        List<MiniHotelComment> data = result.comments;

        // A failed result, or one with no comment list, ends loading and shows a toast; the list
        // already shown stays as it is.
        if (result.hasError() || data == null) {
            recyclerView.setLoadEnd();
            CustomToast.makeText(this, "获取评价列表失败", CustomToast.LENGTH_SHORT).show();
            return;
        }

        for (MiniHotelComment comment : data) {
            // Each head image name gets a 50 by 50 thumbnail suffix before it reaches the adapter.
            comment.setHeadImageFileName(comment.getHeadImageFileName() + "?imageView2/1/w/50/h/50");
        }

        // A requestId of 1 marks the first page, and that flag is passed to the adapter with the
        // data.
        adapter.addComments(data, result.requestId == 1);

        // A first-page result ends the refresh. A later page with no items ends paging. Otherwise
        // the load-more finishes so further pages can be requested.
        if (result.requestId == 1) {
            recyclerView.refresh(true);
        } else if (data.isEmpty()) {
            recyclerView.setLoadEnd();
        } else {
            recyclerView.finishLoadMore(true);
        }

        // If the list is still empty after the update, pull-to-refresh is switched off.
        if (comments.isEmpty()) {
            recyclerView.setRefreshEnable(false);
        }
    }
}
