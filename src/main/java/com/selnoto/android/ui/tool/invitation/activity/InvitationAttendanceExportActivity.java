/*
 * Lets the user pick invitation attendance replies and export them to the guest list on the
 * server. The list arrives through the intent and is sorted so entries not yet exported come
 * first. An adapter and a divider decoration both read that shared attendances list, while the
 * current picks live in selectedAttendances. A successful export marks the entries, re-sorts and
 * redraws, then offers to go back or open the guest main screen. finish() puts the possibly
 * updated list in the result.
 */
package com.selnoto.android.ui.tool.invitation.activity;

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

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.guest.ToolGuestMainActivity;
import com.selnoto.android.widget.dialog.ExportGuestCompleteDialog;
import com.selnoto.common.mini.domain.MiniCustomerGroup;
import com.selnoto.common.mini.domain.MiniWechatInvitationAttendance;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导出至宾客列表
 */

public class InvitationAttendanceExportActivity extends BaseActivity {

    @BindView(R.id.rv_guest)
    RecyclerView mRvGuest;

    /**
     * Shared by the adapter, the decoration and finish(). It must stay sorted by export state so
     * the single exported header lands in the right place.
     */
    private ArrayList<MiniWechatInvitationAttendance> attendances;// 出欠统计数据
    /**
     * Holds only entries not yet exported. Rows toggle membership with contains, add and remove,
     * so membership depends on the entries' equality.
     */
    private List<MiniWechatInvitationAttendance> selectedAttendances;//选中未导出的

    public static void start(Activity activity, ArrayList<MiniWechatInvitationAttendance> attendances, int requestCode) {
        Intent intent = new Intent(activity, InvitationAttendanceExportActivity.class);
        // The caller receives any changes through the result set in finish(), under the same
        // "data" key.
        intent.putExtra("data", attendances);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_export_guest);
        ButterKnife.bind(this);
        setupList();
    }

    /**
     * 设置列表
     */
    private void setupList() {
        // start() must have put the list under "data".
        attendances = (ArrayList<MiniWechatInvitationAttendance>) getIntent().getSerializableExtra("data");
        selectedAttendances = new ArrayList<>();
        // Collections.sort is stable, so entries keep their incoming order within each group; for
        // example, [A exported, B, C exported, D] becomes [B, D, A, C].
        Collections.sort(attendances, new ExportedStatusComparator());
        mRvGuest.setLayoutManager(new LinearLayoutManager(this));
        // The decoration reads positions from attendances, so it relies on the sort just done.
        mRvGuest.addItemDecoration(new ExportedDividerDecoration());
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
     * 导出选中的
     */
    private void exportSelected() {
        // Nothing is sent and no progress is shown when no row is picked.
        if (selectedAttendances.isEmpty()) {
            showToast("请选择宾客");
            return;
        }
        showProgress();
        Map<String, Object> params = new HashMap<>();
        // Ids are joined with commas into one parameter in selection order; for example, picking
        // ids 12 then 7 gives "12,7".
        String[] idStr = new String[selectedAttendances.size()];
        for (int i = 0; i < selectedAttendances.size(); i++) {
            idStr[i] = String.valueOf(selectedAttendances.get(i).getId());
        }
        params.put("attendanceIds", TextUtils.join(",", idStr));
        // Both callbacks hide the progress shown above. A false result leaves the list and the
        // selection unchanged and shows nothing.
        HttpClient.getInstance().request(ApiUrls.wechatInvitationAttendanceExportUrl, null, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                hideProgress();
                showToast("网络错误");
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    hideProgress();
                    // Marking, clearing the selection and re-sorting must all happen before
                    // notifyDataSetChanged, so rows rebind with disabled checks and the header
                    // moves to the new boundary.
                    for (MiniWechatInvitationAttendance attendance : selectedAttendances) {
                        attendance.setExportedToGuest(true);
                    }
                    selectedAttendances.clear();
                    Collections.sort(attendances, new ExportedStatusComparator());
                    mRvGuest.getAdapter().notifyDataSetChanged();

                    // Choosing back goes through finish(), which returns the updated list. Opening
                    // the guest screen leaves this screen open.
                    new ExportGuestCompleteDialog(InvitationAttendanceExportActivity.this, new ExportGuestCompleteDialog.ExportGuestListener() {
                        @Override
                        public void onBackClicked() {
                            finish();
                        }

                        @Override
                        public void onGotoGuestClicked() {
                            openGuestMain();
                        }

                    }).show();


                } else {
                    hideProgress();
                }
            }
        });
    }

    /**
     * 打开宾客主页
     */
    private void openGuestMain() {
        // Fetches the user's customer group first because the guest screen is started with its id.
        // A null body is treated like a network error.
        HttpClient.getInstance().request(ApiUrls.customerGroupMineUrl, new JsonCallback<MiniCustomerGroup>(MiniCustomerGroup.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                showToast("网络错误");
            }

            @Override
            public void onSuccess(MiniCustomerGroup miniCustomerGroup) {
                if (miniCustomerGroup == null) {
                    showToast("网络错误");
                } else {
                    ToolGuestMainActivity.startFromSource(InvitationAttendanceExportActivity.this, miniCustomerGroup.getId(), "from_invitation");
                }
            }
        });
    }

    /**
     * 携带数据返回
     */
    @Override
    public void finish() {
        // The result is always RESULT_OK with the full list, even if nothing was exported, so the
        // caller can take over the exported flags.
        Intent intent = new Intent();
        intent.putExtra("data", attendances);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * 导出状态比较:排序优先未导出，然后导出
     */
    private class ExportedStatusComparator implements Comparator<MiniWechatInvitationAttendance> {

        @Override
        public int compare(MiniWechatInvitationAttendance one, MiniWechatInvitationAttendance another) {
            return compareExported(one, another);
        }

        /**
         * Orders unexported before exported and treats two entries with the same state as equal;
         * for example, exported against unexported returns 1, which moves the exported one later.
         */
        public int compareExported(MiniWechatInvitationAttendance one, MiniWechatInvitationAttendance another) {
            if (one.isExportedToGuest() && !another.isExportedToGuest()) {
                return 1;
            } else if (!one.isExportedToGuest() && another.isExportedToGuest()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * 列表分割条：已导出
     */
    private class ExportedDividerDecoration extends RecyclerView.ItemDecoration {
        private Paint textPaint;
        private Paint bgPaint;

        public ExportedDividerDecoration() {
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
            int pos;
            View child;
            // Only attached children are checked, so the header is drawn only while the first
            // exported row is laid out on screen.
            for (int i = 0; i < parent.getChildCount(); i++) {
                child = parent.getChildAt(i);
                pos = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
                if (isGroupStart(pos)) {
                    // The band fills the gap reserved by getItemOffsets: a rectangle 44dp high
                    // that ends at the child's top and spans the full width. The label's baseline
                    // sits 15dp above the child and 20dp from the left.
                    c.drawRect(0, child.getTop() - DensityUtil.dpToPxGlobal(44), parent.getWidth(), child.getTop(), bgPaint);
                    c.drawText("已导入", DensityUtil.dpToPxGlobal(20), child.getTop() - DensityUtil.dpToPxGlobal(15), textPaint);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
            // Uses the layout position, the same value onDraw checks, so the offset and the drawn
            // band line up.
            int pos = ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewLayoutPosition();
            if (isGroupStart(pos)) {
                // Reserves the 44dp band above the group's first row; every other row gets no
                // offset.
                outRect.set(0, DensityUtil.dpToPxGlobal(44), 0, 0);
            }
        }

        /**
         * True for the first exported row: a row whose export state differs from the row above, or
         * row 0 when it is exported. In a sorted list [B, D, A*, C*] only position 2 qualifies,
         * and with no exported entries none does.
         */
        private boolean isGroupStart(int pos) {
            return (pos > 0
                    && attendances.get(pos).isExportedToGuest() != attendances.get(pos - 1).isExportedToGuest())
                    || (pos == 0 && attendances.get(pos).isExportedToGuest());
        }

    }

    /**
     * 宾客列表
     */
    private class AttendanceAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            // viewType is 0 here, since the adapter does not override getItemViewType.
            return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics, parent, false), viewType);
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            final MiniWechatInvitationAttendance attendance = attendances.get(position);
            // 未读标记
            holder.getView(R.id.iv_dot).setVisibility(attendance.isRead() ? View.GONE : View.VISIBLE);
            // 状态
            String status = "";
            // An unknown status leaves the status text empty. For "attend", the attend count is
            // inserted into the format string.
            switch (attendance.getStatus()) {
                case "attend":
                    status = String.format("出席%s人", attendance.getAttendCount());
                    break;
                case "notAttend":
                    status = "有事";
                    break;
                case "undecided":
                    status = "待定";
                    break;
                default:
                    break;
            }

            holder.getTextView(R.id.tv_status).setText(status);
            // 姓名、选择框
            TextView nameTV = holder.getTextView(R.id.tv_name);
            nameTV.setText(attendance.getGuestName());
            final ImageView checkIV = (ImageView) holder.getView(R.id.iv_check);
            checkIV.setVisibility(View.VISIBLE);
            // Exported rows are disabled and their clicks are ignored below, so only unexported
            // rows can be picked. Holders are reused, so the check state of unexported rows is
            // restored from selectedAttendances.
            if (attendance.isExportedToGuest()) {
                checkIV.setEnabled(false);
                nameTV.setEnabled(false);
            } else {
                checkIV.setEnabled(true);
                nameTV.setEnabled(true);
                checkIV.setSelected(selectedAttendances.contains(attendance));
            }
            // 条目背景颜色
            holder.itemView.setBackgroundColor(position % 2 == 0 ? InvitationPaths.backgroundColor : Color.WHITE);
            // 条目点击监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Export state is checked at click time, so a row marked exported after it was
                    // bound still ignores clicks.
                    if (attendance.isExportedToGuest()) {
                        return;
                    }
                    // Toggles the check icon captured at bind time and the selection list
                    // together, so the two stay in step.
                    if (selectedAttendances.contains(attendance)) {
                        checkIV.setSelected(false);
                        selectedAttendances.remove(attendance);
                    } else {
                        checkIV.setSelected(true);
                        selectedAttendances.add(attendance);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return attendances.size();
        }
    }
}
