/*
 * Lets the user pick the circle a draft topic goes to, then posts the topic and hands it back to
 * the caller. start passes the topic as a serializable extra, and onCreate reads it back, sets up
 * the list and fetches all circles. If that fetch fails, the screen finishes. Row binding and the
 * menu share the selectedCircle field: the adapter marks one row at a time, and the finish item
 * copies that circle's id into the topic and posts it. On success the server's topic goes back as
 * the "topic" extra with RESULT_OK.
 */
package com.selnoto.android.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.LoadMoreListener;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniDiscoverCircle;
import com.selnoto.common.mini.domain.MiniDiscoverTopic;

import java.util.ArrayList;
import java.util.List;

public class DiscoverPostTopicCircleActivity extends BaseActivity3 {

    @BindView(R.id.recycler_circle)
    RecyclerView circleRecycler;

    /**
     * Draft read from the launching intent; its circle id is overwritten on finish and it is sent
     * as the post body.
     */
    private MiniDiscoverTopic topic;
    private List<MiniDiscoverCircle> circles;
    /**
     * The row last chosen, compared by reference against list items; it is null until a row is
     * chosen, and while it is null the finish item does nothing.
     */
    private MiniDiscoverCircle selectedCircle;
    private LoadingDialog progressDialog;

    /**
     * The caller reads the posted topic from the result intent's "topic" extra when this
     * requestCode comes back with RESULT_OK.
     */
    public static void start(Activity activity, MiniDiscoverTopic topic, int requestCode) {
        Intent intent = new Intent(activity, DiscoverPostTopicCircleActivity.class);
        intent.putExtra("topic", topic);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_post_topic_circle);
        setTitle("选择发布圈子");

        initViews();
        loadCircles();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_finish:
                // With no circle chosen the tap is still consumed, since result stays true, but
                // nothing is posted.
                if (selectedCircle != null) {
                    topic.setCircleId(selectedCircle.getId());
                    publishTopic(topic);

                    // Tracked right after the request is sent, not after it succeeds, so it counts
                    // attempts.
                    EventTracker.trackEvent(DiscoverPostTopicCircleActivity.this, "帖子发布-选择频道", "频道名称", selectedCircle.getName());
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void initViews() {
        topic = (MiniDiscoverTopic) getIntent().getSerializableExtra("topic");

        // Created before the adapter so the adapter gets a non-null list; later loads refill this
        // same instance rather than replacing it.
        circles = new ArrayList<>();
        progressDialog = new LoadingDialog(this);

        circleRecycler.setLayoutManager(new LinearLayoutManager(this));
        circleRecycler.setAdapter(new CircleAdapter());
        circleRecycler.setItemAnimator(new DefaultItemAnimator());
        circleRecycler.addItemDecoration(new LoadMoreListener(this).setSpacing(16));
    }

    private void loadCircles() {
        showLoadingPB();
        // No query parameters; the whole circle list comes in one request.
        ApiClient.get(AppConfig.DISCOVER_BASE_URL + "/circle/list", null, new ListCallback<MiniDiscoverCircle>(MiniDiscoverCircle.class) {

            @Override
            public void onFailure() {
                hideLoadingPB();
                // Without circles there is nothing to choose, so a failed load closes the screen
                // with no result set.
                finish();
            }

            @Override
            public void onSuccess(List<MiniDiscoverCircle> circleList) {
                // Cleared first so a repeated success does not append duplicates; a null list
                // leaves it empty.
                circles.clear();
                if (circleList != null) {
                    circles.addAll(circleList);
                }
                circleRecycler.getAdapter().notifyDataSetChanged();
                hideLoadingPB();
            }
        });
    }

    private void publishTopic(MiniDiscoverTopic topic) {
        // The dialog stays up until the request ends; a failure only dismisses it, leaving the
        // user on this screen to try again.
        progressDialog.show();
        ApiClient.post(AppConfig.DISCOVER_BASE_URL + "/topic", topic, null, new ApiCallback(MiniDiscoverTopic.class) {

            @Override
            public void onFailure() {
                progressDialog.dismiss();
            }

            @Override
            public void onResult(Object result) {
                onPublished((MiniDiscoverTopic) result);
            }

            // The caller receives the topic the server returned, not the local draft.
            public void onPublished(MiniDiscoverTopic topic) {
                progressDialog.dismiss();
                ToastUtil.show(DiscoverPostTopicCircleActivity.this, "发表成功");

                Intent intent = new Intent();
                intent.putExtra("topic", topic);
                setResult(RESULT_OK, intent);
                // Bypass any subclass finish handling and close directly
                DiscoverPostTopicCircleActivity.super.finish();
            }
        });
    }

    private class CircleAdapter extends BaseRecyclerAdapter<MiniDiscoverCircle> {

        public CircleAdapter() {
            super(DiscoverPostTopicCircleActivity.this, circles);
        }

        @Override
        public int getItemLayoutRes(int viewType) {
            return R.layout.activity_community_post_topic_circle_item_circle;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, final MiniDiscoverCircle item, int position) {
            // The tag lets the previously selected row be found again
            holder.itemView.setTag(item);
            // The cover is requested with a size suffix appended to the stored file name.
            holder.setImage(R.id.dv_cover, item.getCoverImageFileName() + "-app.small");
            holder.setText(R.id.tv_name, item.getName());
            holder.setText(R.id.tv_hot, item.getHotValue() + "");
            // Identity check: only the exact instance held in selectedCircle shows the mark, so a
            // recycled row gets the right state each time it is rebound.
            holder.getView(R.id.iv_select).setVisibility(item == selectedCircle ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        protected long getItemId(MiniDiscoverCircle item, int position) {
            // Row ids come from circle ids, so ids must be unique within the list.
            return item.getId();
        }

        /**
         * Moves the check mark from the old row to this one. The old row is found by its tag; if
         * it has scrolled off, no view matches and bindItem hides its mark when it is rebound.
         * Choosing the circle that is already selected changes nothing.
         */
        @Override
        protected void selectCircle(AdapterViewHolder holder, MiniDiscoverCircle item, int position) {
            if (selectedCircle != item) {
                View selectedItemView = circleRecycler.findViewWithTag(selectedCircle);
                if (selectedItemView != null) {
                    selectedItemView.findViewById(R.id.iv_select).setVisibility(View.INVISIBLE);
                }

                selectedCircle = item;
                holder.getView(R.id.iv_select).setVisibility(View.VISIBLE);
            }
        }

    }

}
