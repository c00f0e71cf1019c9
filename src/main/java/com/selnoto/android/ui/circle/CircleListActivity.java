/*
 * Shows the user's circles in two swipe lists. Circles where the user's role is creator go in one
 * list, and circles where it is admin or normal go in the other; circles with any other role are
 * dropped. Cached circles from CircleManager appear at once, and a fetch refreshes both lists when
 * it succeeds. Picking a circle, or getting RESULT_OK back from the create or join screens, ends
 * this activity with RESULT_OK. Row pre-draw listeners record the delete button width in a shared
 * field, and each list's pre-draw listener then turns that width into the list's left swipe offset
 * once.
 */
package com.selnoto.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.ui.swipelistview.SwipeListView;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CircleListActivity extends ToolbarActivity {

    SwipeListView createListView;
    SwipeListView joinListView;
    CircleAdapter createAdapter;
    CircleAdapter joinAdapter;
    TextView createEmptyView;
    TextView joinEmptyView;
    /**
     * The activity owns both lists and shares them by reference with the adapters and with the
     * delete and exit callbacks, so they are only ever changed in place.
     */
    List<MiniCircle> createCircles;
    List<MiniCircle> joinCircles;
    LoadingDialog loadingDialog;
    /**
     * These are constant variables, which lets onActivityResult use them as case labels.
     */
    private final int requestCreate = 0;
    private final int requestJoin = 1;
    /**
     * Zero means not yet measured. It is set from the first row whose delete button reports a
     * nonzero width.
     */
    private float deleteButtonWidth = 0;
    /**
     * Each flag makes its list's offset apply only once, on the first pre-draw after the button
     * width is known.
     */
    private boolean createOffsetApplied = false;
    private boolean joinOffsetApplied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_list);
        setTitle("我参与的婚礼");
        initViews();
        loadCircles();
    }

    /**
     * Dispatches by view id: the create-empty text opens the create flow and the join view opens
     * the join search, and both expect a result.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_list_list_create_empty:
                startActivityForResult(new Intent(this, CircleCreateFirstActivity.class), requestCreate);
                break;
            case R.id.circle_list_join:
                startActivityForResult(new Intent(this, CircleJoinSearchActivity.class), requestJoin);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestJoin:
            case requestCreate:
                // A successful create or join is passed up to the caller and this list closes; any
                // other result leaves the list open and unchanged.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void initViews() {
        createCircles = new ArrayList<>();
        joinCircles = new ArrayList<>();
        createAdapter = new CircleAdapter(createCircles);
        joinAdapter = new CircleAdapter(joinCircles);

        createListView = (SwipeListView) findViewById(R.id.circle_list_list_create);
        joinListView = (SwipeListView) findViewById(R.id.circle_list_list_join);
        createEmptyView = (TextView) findViewById(R.id.circle_list_list_create_empty);
        joinEmptyView = (TextView) findViewById(R.id.circle_list_list_join_empty);
        loadingDialog = new LoadingDialog(this);
        createListView.setAdapter(createAdapter);
        joinListView.setAdapter(joinAdapter);

        SpannableString s = new SpannableString("你还没有创建过婚礼 点击创建>>");
        // Colors the text from character index 10, just after the space, to the end.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 10, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        createEmptyView.setText(s);
        // Each empty view takes the place of its list whenever the adapter reports no rows.
        createListView.setEmptyView(createEmptyView);
        joinListView.setEmptyView(joinEmptyView);

        createListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Waits until a row has reported the delete button width. For example, a 1080px
                // list with a 180px button gets an offset of 900.
                if (deleteButtonWidth != 0 && !createOffsetApplied) {
                    createListView.setOffsetLeft(createListView.getWidth() - deleteButtonWidth);
                    createOffsetApplied = true;
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });

        joinListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (deleteButtonWidth != 0 && !joinOffsetApplied) {
                    joinListView.setOffsetLeft(joinListView.getWidth() - deleteButtonWidth);
                    joinOffsetApplied = true;
                }
                return true;
            }
        });

    }

    private void loadCircles() {
        // Shows cached circles right away so the screen is not blank while the fetch runs.
        refreshLists(CircleManager.getInstance().getCircles());
        CircleManager.getInstance().fetchCircles(new CircleManager.CircleCallback() {
            @Override
            public void onSuccess() {
                // Reads the manager's list again after the fetch rather than taking data from the
                // callback.
                refreshLists(CircleManager.getInstance().getCircles());
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void refreshLists(List<MiniCircle> circles) {
        // The lists are cleared in place rather than replaced so the adapters keep pointing at the
        // same lists.
        createCircles.clear();
        joinCircles.clear();

        if (circles != null && circles.size() > 0) {
            for (MiniCircle c : circles) {
                // The role decides the list; a circle with a null or other role lands in neither.
                if (c.getRole() == MiniCircleMember.Role.creator) {
                    createCircles.add(c);
                } else if (c.getRole() == MiniCircleMember.Role.admin || c.getRole() == MiniCircleMember.Role.normal) {
                    joinCircles.add(c);
                }
            }
        }


        createAdapter.notifyDataSetChanged();
        joinAdapter.notifyDataSetChanged();
    }

    /**
     * Backs both lists. The only way to tell which list an adapter serves is the list reference it
     * was given, which the click handler compares by identity.
     */
    class CircleAdapter extends BaseAdapter {

        private class CircleItemHolder {
            NetworkDraweeView cover;
            ImageView deleteButton;
            TextView nameText;
            TextView memberCountText;
            TextView photoCountText;
            TextView countdownText;
            RelativeLayout frontLayout;
        }

        List<MiniCircle> circles;

        public CircleAdapter(List<MiniCircle> circles) {
            this.circles = circles;
        }

        @Override
        public int getCount() {
            return this.circles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The circle id serves as the stable row id.
            return this.circles.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CircleItemHolder holder;
            // On first use this inflates the row and caches its child views in a holder; a
            // recycled row reuses the holder from its tag.
            if (convertView == null) {
                holder = new CircleItemHolder();
                convertView = LayoutInflater.from(CircleListActivity.this).inflate(R.layout.activity_circle_list_item, null);
                holder.cover = (NetworkDraweeView) convertView.findViewById(R.id.circle_list_item_cover);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.circle_list_item_delete);
                holder.nameText = (TextView) convertView.findViewById(R.id.circle_list_item_name);
                holder.memberCountText = (TextView) convertView.findViewById(R.id.circle_list_item_count_member);
                holder.photoCountText = (TextView) convertView.findViewById(R.id.circle_list_item_count_photo);
                holder.countdownText = (TextView) convertView.findViewById(R.id.circle_list_item_countdown);
                holder.frontLayout = (RelativeLayout) convertView.findViewById(R.id.circle_list_item_front);
                convertView.setTag(holder);
            } else {
                holder = (CircleItemHolder) convertView.getTag();
            }

            final MiniCircle circle = this.circles.get(position);
            holder.cover.setImageUrl(circle.getImageFileName());
            holder.nameText.setText(String.format("%s&%s的婚礼", circle.getGroom(), circle.getBride()));
            holder.memberCountText.setText(String.format("%d人", circle.getMemberCount()));
            holder.photoCountText.setText(String.format("%d张", circle.getPostCount()));
            // Without a date the text is cleared, so a recycled row does not keep an old
            // countdown.
            if (circle.getWeddingDate() != null) {
                String date = new SimpleDateFormat("yyyy.MM.dd").format(circle.getWeddingDate());
                // The day count comes from DateFormatter.daysUntil, and the date is shown as
                // year.month.day.
                holder.countdownText.setText(String.format("还有%d天（%s）", DateFormatter.daysUntil(circle.getWeddingDate()), date));
            } else {
                holder.countdownText.setText("");
            }
            holder.frontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Circles from the created list are stored with Role.creator; every other
                    // circle, admin ones included, is stored with Role.normal.
                    CircleManager.getInstance().putCircle(
circle, CircleAdapter.this.circles == createCircles ? MiniCircleMember.Role.creator : MiniCircleMember.Role.normal);
                    setResult(RESULT_OK);
                    finish();
                }
            });
            // DeleteClickListener handles delete or exit for this row and is given the activity,
            // this adapter and the circle.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(CircleListActivity.this, this, circle));

            final View itemView = convertView;
            // Remember the delete button width once it is laid out, to offset the swipe lists
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // A button that is not yet laid out reports width 0, so the check repeats on
                    // later draws until a real width appears.
                    if (deleteButtonWidth == 0) {
                        CircleItemHolder holder = (CircleItemHolder) itemView.getTag();
                        deleteButtonWidth = ((float) holder.deleteButton.getWidth());
                    }
                    return true;
                }
            });
            return convertView;
        }


    }

}
