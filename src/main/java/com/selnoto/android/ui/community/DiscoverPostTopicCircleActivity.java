/*
 * Lets the user pick which discovery circle a drafted topic is published to, then posts it. The
 * topic arrives in the launching intent, and the circle list is fetched on creation into a list
 * that the adapter shares. A row tap records the chosen circle in selectedCircle, and the finish
 * menu item writes that circle's id into the topic and sends it. On a successful post the returned
 * topic goes back to the caller as a RESULT_OK result, while a failed list load closes the screen.
 */
package com.selnoto.android.ui.community;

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

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniDiscoverCircle;
import com.selnoto.common.mini.domain.MiniDiscoverTopic;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class DiscoverPostTopicCircleActivity extends ToolbarActivity {

    /**
     * Launches for a result. The topic must be Serializable because initViews reads it back with
     * getSerializableExtra, and the caller receives the published topic under the same "topic" key
     * in onActivityResult.
     */
    public static void start(Activity activity, MiniDiscoverTopic topic, int requestCode) {
        Intent intent = new Intent(activity, DiscoverPostTopicCircleActivity.class);
        intent.putExtra("topic", topic);
        activity.startActivityForResult(intent, requestCode);
    }

    private MiniDiscoverTopic topic;

    @BindView(R.id.recycler_circle)
    RecyclerView circleRecycler;

    private List<MiniDiscoverCircle> circles;
    /**
     * Matched by object identity: bindItem and onItemClick compare with ==, so it only matches an
     * element of the current circles list, and it stays null until a row is tapped.
     */
    private MiniDiscoverCircle selectedCircle;
    private LoadingDialog loadingDialog;

    // --------------------------------------------------------------
    // 生命周期方法

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_post_topic_circle);
        setTitle("选择发布圈子");
        // initViews must run before loadCircles, since the load callback writes into circles and
        // into the adapter that initViews creates.
        initViews();
        loadCircles();
    }

    // --------------------------------------------------------------
    // 和Menu相关的方法

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_finish) {
            // With no circle chosen the tap is consumed but nothing is sent, so the screen simply
            // stays open.
            if (selectedCircle != null) {
                // The topic object from the intent is changed in place before posting, so a second
                // attempt after a failed post resends it with the latest choice.
                topic.setCircleId(selectedCircle.getId());
                publishTopic(topic);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // --------------------------------------------------------------
    // 初始化相关的方法

    private void initViews() {
        topic = (MiniDiscoverTopic) getIntent().getSerializableExtra("topic");
        // The list must exist before CircleAdapter is built, because the adapter is constructed
        // around this same instance. loadCircles later refills it rather than replacing it, so the
        // adapter sees the new rows.
        circles = new ArrayList<>();
        loadingDialog = new LoadingDialog(this);
        circleRecycler.setLayoutManager(new LinearLayoutManager(this));
        circleRecycler.setAdapter(new CircleAdapter());
        circleRecycler.setItemAnimator(new DefaultItemAnimator());
        circleRecycler.addItemDecoration(new RowDividerDecoration(this).setUniformInsetsChain(16));
    }

    private void loadCircles() {
        showProgress();
        HttpClient.getInstance().get(ApiUrls.circleListAltUrl, new ListCallback<MiniDiscoverCircle>(MiniDiscoverCircle.class) {
            @Override
            public void onSuccess(List<MiniDiscoverCircle> circles) {
                // Cleared before refilling, and a null body leaves the list empty instead of
                // failing.
                DiscoverPostTopicCircleActivity.this.circles.clear();
                if (circles != null) {
                    DiscoverPostTopicCircleActivity.this.circles.addAll(circles);
                }
                circleRecycler.getAdapter().notifyDataSetChanged();
                hideProgress();
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                hideProgress();
                // Without the circle list nothing can be chosen, so a failed load closes the
                // screen with no result set.
                finish();
            }
        });
    }

    private void publishTopic(MiniDiscoverTopic topic) {
        loadingDialog.show();
        HttpClient.getInstance().post(ApiUrls.topicUrl, topic, null, new JsonCallback<MiniDiscoverTopic>(MiniDiscoverTopic.class) {
            @Override
            public void onSuccess(MiniDiscoverTopic topic) {
                loadingDialog.dismiss();
                CustomToast.show(DiscoverPostTopicCircleActivity.this, "发表成功");
                Intent data = new Intent();
                // The topic the server returned is handed back, not the local draft.
                data.putExtra("topic", topic);
                setResult(RESULT_OK, data);
                DiscoverPostTopicCircleActivity.super.finish();
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                // Only the dialog is closed; the screen stays open so the user can tap finish
                // again.
                loadingDialog.dismiss();
            }
        });
    }

    // --------------------------------------------------------------
    // 其他必要的类

    private class CircleAdapter extends BaseRecyclerAdapter<MiniDiscoverCircle> {

        public CircleAdapter() {
            super(DiscoverPostTopicCircleActivity.this, circles);
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.activity_community_post_topic_circle_item_circle;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniDiscoverCircle circle, int position) {
            // The tag lets onItemClick find this row again by its circle when a different circle
            // is picked.
            holder.itemView.setTag(circle);

            // The cover file name gets the "-app.small" suffix appended before it is passed to
            // setStyledText.
            holder.setStyledText(R.id.dv_cover, circle.getCoverImageFileName() + "-app.small");
            holder.setText(R.id.tv_name, circle.getName());
            holder.setText(R.id.tv_hot, "" + circle.getHotValue());

            // Rows are recycled, so visibility is set both ways on every bind. A row scrolled back
            // into view shows the check mark only if its circle is the selected object.
            holder.getView(R.id.iv_select).setVisibility(circle == selectedCircle ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        protected long getStableId(MiniDiscoverCircle circle, int position) {
            // Stable ids come from the circle id, so two circles sharing an id would collide.
            return circle.getId();
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniDiscoverCircle circle, int position) {
            // Re-tapping the selected circle changes nothing.
            if (selectedCircle == circle) {
                return;
            }
            // Only the old row's check mark is cleared here. When that row is off screen, or
            // nothing was selected yet, no view is found, and bindItem hides its mark once the row
            // is bound again.
            View lastView = circleRecycler.findViewWithTag(selectedCircle);
            if (lastView != null) {
                lastView.findViewById(R.id.iv_select).setVisibility(View.INVISIBLE);
            }
            selectedCircle = circle;
            holder.getView(R.id.iv_select).setVisibility(View.VISIBLE);
        }
    }
}
