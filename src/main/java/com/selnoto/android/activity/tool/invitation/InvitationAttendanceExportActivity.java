/*
 * Lets the user pick guests from a list of invitation replies and export them to the guest list
 * over the network. The caller passes the replies as an intent extra. initList sorts them so
 * replies not yet exported come first, and shows them in a RecyclerView whose decoration draws a
 * header above the first exported row. Row taps add rows to or remove them from
 * selectedAttendances, and the export button sends their ids. On success the rows are marked
 * exported and re-sorted, and a dialog offers to close or to open the user's guest group; finish
 * hands the possibly updated list back to the caller.
 */
package com.selnoto.android.activity.tool.invitation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.http.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.dialog.ExportGuestCompleteDialog;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniWechatInvitationAttendance;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.random.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationAttendanceExportActivity extends BaseActivity {

    /**
     * Puts the list under the "data" key, which initList reads back and finish writes again, so
     * the caller gets the result through onActivityResult with this requestCode.
     */
    public static void launch(Activity activity, ArrayList<MiniWechatInvitationAttendance> attendances, int requestCode) {
        Intent intent = new Intent(activity, InvitationAttendanceExportActivity.class);
        intent.putExtra("data", attendances);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Filled in by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.rv_guest)
    RecyclerView mRvGuest;

    /**
     * Holds only rows that are not yet exported, because the click handler ignores exported rows;
     * it is emptied after a successful export.
     */
    private List<MiniWechatInvitationAttendance> selectedAttendances;
    /**
     * The received list, sorted in place. Adapter positions index it directly, so whenever export
     * flags change it must be re-sorted and the adapter notified together.
     */
    private ArrayList<MiniWechatInvitationAttendance> attendances;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_export_guest);
        // Must run before initList, which uses mRvGuest.
        ButterKnife.bind(this);
        initList();
    }

    private void initList() {
        // The "data" extra is required. Sorting before the adapter is attached makes positions
        // match the sorted order from the first layout.
        attendances = (ArrayList<MiniWechatInvitationAttendance>) getIntent().getSerializableExtra("data");
        selectedAttendances = new ArrayList<>();
        // Collections.sort is stable, so rows A(exported), B, C(exported), D become B, D, A, C,
        // and each group keeps its incoming order.
        Collections.sort(attendances, new ExportedComparator());
        mRvGuest.setLayoutManager(new LinearLayoutManager(this));
        mRvGuest.addItemDecoration(new ExportedHeaderDecoration());
        mRvGuest.setAdapter(new AttendanceAdapter());
    }

    @OnClick({R.id.iv_back, R.id.tv_export})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_export:
                exportSelected();
                break;
        }
    }

    /**
     * Joins the selected ids with commas and posts them, so ids 12 and 7 give "12,7"; the server's
     * Boolean answer decides whether the export counts as done.
     */
    private void exportSelected() {
        // Shows a toast and sends no request when nothing is ticked.
        if (selectedAttendances.isEmpty()) {
            showToast("请选择宾客");
        } else {
            showLoadingPB();
            Map<String, Object> params = new HashMap<>();
            String[] ids = new String[selectedAttendances.size()];
            for (int i = 0; i < selectedAttendances.size(); i++) {
                ids[i] = String.valueOf(selectedAttendances.get(i).getId());
            }
            params.put("attendanceIds", TextUtils.join(",", ids));
            ApiClient.requestWithParams("/wechatInvitationAttendance/exportToGuest",
                    null,
                    params,
                    new ApiCallback(Boolean.class) {
                        @Override
                        public void onSuccess(Object o) {
                            handleExported((Boolean) o);
                        }

                        @Override
                        public void onFailure() {
                            hideLoadingPB();
                            showToast("网络错误");
                        }

                        // A false answer is handled exactly like a network failure, which hides
                        // the progress indicator and shows an error toast.
                        public void handleExported(Boolean value) {
                            if (value) {
                                hideLoadingPB();
                                for (MiniWechatInvitationAttendance attendance : selectedAttendances) {
                                    // Flags are set before the list is cleared and re-sorted, so
                                    // newly exported rows move below the header and are drawn
                                    // disabled and unticked on rebind.
                                    attendance.setExportedToGuest(true);
                                }
                                selectedAttendances.clear();
                                Collections.sort(attendances, new ExportedComparator());
                                mRvGuest.getAdapter().notifyDataSetChanged();
                                // Closing the dialog finishes and returns the updated list;
                                // choosing to view the guest list leaves this activity open.
                                new ExportGuestCompleteDialog(InvitationAttendanceExportActivity.this, new ExportGuestCompleteDialog.OnExportCompleteListener() {
                                    @Override
                                    public void onClose() {
                                        finish();
                                    }

                                    @Override
                                    public void onViewGuestList() {
                                        openMineGuestList();
                                    }
                                }).show();
                            } else {
                                onFailure();
                            }
                        }
            });
        }
    }

    /**
     * Fetches the current user's customer group. A null group counts as a failure and only shows a
     * toast; otherwise the guest screen opens for that group id with a source tag.
     */
    private void openMineGuestList() {
        ApiClient.request("/customerGroup/mine", (Map) null, new ApiCallback(MiniCustomerGroup.class) {
            @Override
            public void onSuccess(Object o) {
                handleGroup((MiniCustomerGroup) o);
            }

            @Override
            public void onFailure() {
                showToast("网络错误");
            }

            public void handleGroup(MiniCustomerGroup result) {
                if (result == null) {
                    onFailure();
                } else {
                    ToolGuestMainActivity.startWithSource(InvitationAttendanceExportActivity.this, result.getId(), "from_invitation");
                }
            }
        });
    }

    /**
     * Every path that calls finish, including the back icon and the dialog's close button, reports
     * RESULT_OK with the list whose export flags may have changed.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("data", attendances);
        setResult(RESULT_OK, data);
        super.finish();
    }

    private class AttendanceAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics, parent, false), viewType);
        }

        /**
         * Views are recycled, so the dot, enablement, selection and background are set on every
         * bind rather than only when they change.
         */
        public void bindHolder(AdapterViewHolder holder, int position) {
            final MiniWechatInvitationAttendance attendance = attendances.get(position);
            holder.getView(R.id.iv_dot).setVisibility(attendance.isRead() ? View.GONE : View.VISIBLE);
            String status = "";
            // The "attend" reply includes the attend count in its text, for example 3. Any status
            // other than the three known ones leaves the text empty.
            switch (attendance.getStatus()) {
                case "attend":
                    status = String.format("出席%s人", attendance.getAttendCount());
                    break;
                case "undecided":
                    status = "待定";
                    break;
                case "notAttend":
                    status = "有事";
                    break;
            }
            holder.getTextView(R.id.tv_status).setText(status);
            final TextView nameView = holder.getTextView(R.id.tv_name);
            nameView.setText(attendance.getGuestName());
            final ImageView checkView = (ImageView) holder.getView(R.id.iv_check);
            checkView.setVisibility(View.VISIBLE);
            // Exported rows are shown disabled and unchecked, whatever state the recycled view had.
            if (attendance.isExportedToGuest()) {
                checkView.setEnabled(false);
                checkView.setSelected(false);
                nameView.setEnabled(false);
            } else {
                checkView.setEnabled(true);
                nameView.setEnabled(true);
                checkView.setSelected(selectedAttendances.contains(attendance));
            }
            // Alternates by position: even rows get the shared background color and odd rows get
            // white.
            holder.itemView.setBackgroundColor(position % 2 == 0 ? InvitationPaths.backgroundColor : Color.WHITE);
            // The listener captures this row's attendance and checkView. Exported rows ignore
            // taps; other rows toggle both the tick and their membership in selectedAttendances,
            // which the next bind reads back through contains.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!attendance.isExportedToGuest()) {
                        if (selectedAttendances.contains(attendance)) {
                            checkView.setSelected(false);
                            selectedAttendances.remove(attendance);
                        } else {
                            checkView.setSelected(true);
                            selectedAttendances.add(attendance);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return attendances.size();
        }
    }

    // Orders guests not yet exported before exported ones.
    private class ExportedComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareExported((MiniWechatInvitationAttendance) o1, (MiniWechatInvitationAttendance) o2);
        }

        /**
         * Only the export flag is compared, so two rows with the same flag count as equal and keep
         * their relative order under a stable sort.
         */
        public int compareExported(MiniWechatInvitationAttendance att1, MiniWechatInvitationAttendance att2) {
            if (att1.isExportedToGuest() && !att2.isExportedToGuest()) {
                return 1;
            } else if (!att1.isExportedToGuest() && att2.isExportedToGuest()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Works together with getItemOffsets: the offset leaves a 44 dp gap above the boundary row,
     * and onDraw paints the header into that gap.
     */
    private class ExportedHeaderDecoration extends RecyclerView.ItemDecoration {

        private Paint textPaint;
        private Paint bgPaint;

        public ExportedHeaderDecoration() {
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(getResources().getColor(R.color.text_black_light));
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_4));
            textPaint.setStyle(Paint.Style.FILL);

            bgPaint = new Paint();
            bgPaint.setColor(Color.parseColor("#f5f5f5"));
            bgPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                // Uses the position from the latest layout pass, so it matches the child as it is
                // currently placed on screen.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (isExportBoundary(position)) {
                    // The band spans the full width, from 44 dp above the row's top down to that
                    // top. The label's baseline sits 15 dp above the row and 20 dp from the left
                    // edge.
                    c.drawRect(0, view.getTop() - DensityUtil.dpToPx(44.0F), parent.getWidth(), view.getTop(), bgPaint);
                    c.drawText("已导入", DensityUtil.dpToPx(20.0F), view.getTop() - DensityUtil.dpToPx(15.0F), textPaint);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            if (isExportBoundary(position)) {
                // Only the boundary row gets extra top space; outRect is left unchanged for every
                // other row.
                outRect.set(0, DensityUtil.dpToPx(44.0F), 0, 0);
            }
        }

        // True for the first exported item of the sorted list, above which the header is drawn.
        private boolean isExportBoundary(int position) {
            // With flags not, not, exported, exported, only position 2 matches. If every row is
            // exported, position 0 matches. If no row is exported, no header is drawn.
            return position > 0 && attendances.get(position).isExportedToGuest() != attendances.get(position - 1).isExportedToGuest() ||
                    position == 0 && attendances.get(position).isExportedToGuest();
        }
    }
}
