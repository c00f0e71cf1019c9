/*
 * Shows who has replied to an invitation on four swipeable pages: everyone, attending, undecided
 * and not attending. onCreate binds the views and builds the pages and their adapters in
 * initViews, then loadAttendances fetches the replies from the server once. distributeAttendances
 * refills the shared lists in place, and then every adapter is told to redraw. The full page uses
 * StatusHeaderAdapter, which puts an export guide or an export entry above the guests, while the
 * other three pages use AttendanceAdapter over their own status list. Coming back from the export
 * screen refills the same lists from the list it returns.
 */
package com.selnoto.android.activity.tool.invitation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.GuestPagerAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniWechatInvitationAttendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationAttendanceStatisticsActivity extends BaseActivity3 {

    @BindView(R.id.tab_view)
    PagerTabView tabView;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.ll_empty)
    LinearLayout mLlEmpty;

    /**
     * Read from the launching Intent in initViews, and 0 when the extra is missing; it is sent as
     * the request parameter and passed on to the share screen.
     */
    private int invitationId;
    private String defaultCover;
    private SharedPreferences prefs;

    /**
     * The four lists are created once and after that only cleared and refilled, because each
     * adapter keeps a reference to its list; assigning a new list would leave the adapter showing
     * the old one. allAttendances holds every reply and the other three hold a subset by status.
     */
    private ArrayList<MiniWechatInvitationAttendance> allAttendances;
    private ArrayList<MiniWechatInvitationAttendance> attendAttendances;
    private ArrayList<MiniWechatInvitationAttendance> undecidedAttendances;
    private ArrayList<MiniWechatInvitationAttendance> notAttendAttendances;

    /**
     * Each page keeps its own RecyclerView and error view so that load results can switch all four
     * together.
     */
    private RecyclerView allRecyclerView;
    private View allErrorView;
    private RecyclerView attendRecyclerView;
    private View attendErrorView;
    private RecyclerView undecidedRecyclerView;
    private View undecidedErrorView;
    private RecyclerView notAttendRecyclerView;
    private View notAttendErrorView;

    /**
     * Passed to the export launcher; onActivityResult handles request code 1, which is the same
     * value.
     */
    private final int type = 1;

    /**
     * Adapter for the full page. Row 0 is a header and rows 1..n show allAttendances shifted by
     * one: for three guests getItemCount gives 4, and row 2 shows allAttendances.get(1).
     */
    private class StatusHeaderAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        private final int attendType = 1;
        private final int guideType = 2;
        private final int exportType = 3;

        // Row 0 is the export guide until it has been dismissed, then the export entry
        @Override
        public int getItemViewType(int position) {
            if (position > 0) {
                return attendType;
            } else if (prefs.getBoolean("export_attendance_statistics_guide_shown", false)) {
                return exportType;
            } else {
                return guideType;
            }
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder avh = null;
            // viewType only ever comes from getItemViewType, so one of the three cases matches.
            switch (viewType) {
                case attendType:
                    avh = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics, parent, false), viewType);
                    break;
                case guideType:
                    avh = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics_guide, parent, false), viewType);
                    break;
                case exportType:
                    avh = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics_export, parent, false), viewType);
                    break;
            }
            return avh;
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder avh, int idx) {
            switch (avh.viewType) {
                case attendType:
                    bindAttendanceItem(avh, allAttendances.get(idx - 1));
                    // Parity is counted on the adapter position. With the header at 0, the first
                    // guest (row 1) gets the tinted background, the same as the first row on the
                    // other pages, where AttendanceAdapter tints even positions.
                    avh.itemView.setBackgroundColor(idx % 2 == 0 ? Color.WHITE : InvitationPaths.backgroundColor);
                    break;
                case guideType:
                    avh.getView(R.id.tv_hide).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // commit() writes at once and returns whether the write succeeded.
                            // Only then is row 0 removed and inserted again, which makes
                            // RecyclerView ask getItemViewType anew and bind the export entry in
                            // place of the guide; if the write fails, the guide stays.
                            if (prefs.edit().putBoolean("export_attendance_statistics_guide_shown", true).commit()) {
                                allRecyclerView.getAdapter().notifyItemRemoved(0);
                                allRecyclerView.getAdapter().notifyItemInserted(0);
                            }
                        }
                    });
                    // Besides the dismiss action, the guide opens the export screen directly with
                    // the full list and the request value held in type.
                    avh.getView(R.id.tv_to_export).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitationAttendanceExportActivity.launch(InvitationAttendanceStatisticsActivity.this, allAttendances, type);
                        }
                    });
                    break;
                case exportType:
                    avh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitationAttendanceExportActivity.launch(InvitationAttendanceStatisticsActivity.this, allAttendances, type);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // With no guests nothing is shown, not even the header; otherwise there is one extra
            // row for the header.
            return allAttendances.isEmpty() ? 0 : allAttendances.size() + 1;
        }
    }

    /**
     * Adapter for a single-status page: one row per entry of its list, with no header.
     */
    private class AttendanceAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        private List<MiniWechatInvitationAttendance> attendances;

        public AttendanceAdapter(List<MiniWechatInvitationAttendance> attendances) {
            this.attendances = attendances;
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics, parent, false);
            return AdapterViewHolder.create(v, viewType);
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder avh, int idx) {
            bindAttendanceItem(avh, attendances.get(idx));
            // Even positions get the tinted background, so position 0 is tinted and position 1 is
            // white.
            avh.itemView.setBackgroundColor(idx % 2 == 0 ? InvitationPaths.backgroundColor : Color.WHITE);
        }

        @Override
        public int getItemCount() {
            return attendances.size();
        }
    }

    /**
     * Entry point; both extras are read back in initViews under the same keys.
     */
    public static void start(Context context, int invitationId, String defaultCover) {
        Intent intent = new Intent(context, InvitationAttendanceStatisticsActivity.class);
        intent.putExtra("invitationId", invitationId);
        intent.putExtra("defaultCover", defaultCover);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_attendance_statistics);
        ButterKnife.bind(this);
        // initViews must run before loadAttendances, because the callback uses the lists, recycler
        // views and error views that initViews creates.
        initViews();
        loadAttendances();
    }

    private void initViews() {
        invitationId = getIntent().getIntExtra("invitationId", 0);
        defaultCover = getIntent().getStringExtra("defaultCover");
        // This store holds the flag that records whether the export guide was dismissed, so the
        // choice lasts across launches.
        prefs = getSharedPreferences("user_behavior", Context.MODE_PRIVATE);

        allAttendances = new ArrayList<>();
        attendAttendances = new ArrayList<>();
        undecidedAttendances = new ArrayList<>();
        notAttendAttendances = new ArrayList<>();

        // All four pages use the same layout, so each one is inflated separately to get its own
        // views.
        View allPage = getLayoutInflater().inflate(R.layout.page_invitation_attendance, null);
        View attendPage = getLayoutInflater().inflate(R.layout.page_invitation_attendance, null);
        View undecidedPage = getLayoutInflater().inflate(R.layout.page_invitation_attendance, null);
        View notAttendPage = getLayoutInflater().inflate(R.layout.page_invitation_attendance, null);

        allRecyclerView = (RecyclerView) allPage.findViewById(R.id.rv_attendance);
        allErrorView = allPage.findViewById(R.id.ll_error);
        allRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        allRecyclerView.setAdapter(new StatusHeaderAdapter());

        attendRecyclerView = (RecyclerView) attendPage.findViewById(R.id.rv_attendance);
        attendErrorView = attendPage.findViewById(R.id.ll_error);
        attendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        attendRecyclerView.setAdapter(new AttendanceAdapter(attendAttendances));

        undecidedRecyclerView = (RecyclerView) undecidedPage.findViewById(R.id.rv_attendance);
        undecidedErrorView = undecidedPage.findViewById(R.id.ll_error);
        undecidedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        undecidedRecyclerView.setAdapter(new AttendanceAdapter(undecidedAttendances));

        notAttendRecyclerView = (RecyclerView) notAttendPage.findViewById(R.id.rv_attendance);
        notAttendErrorView = notAttendPage.findViewById(R.id.ll_error);
        notAttendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        notAttendRecyclerView.setAdapter(new AttendanceAdapter(notAttendAttendances));

        // The order of the pages here fixes the tab order, and the four titles are given in the
        // same order.
        viewpager.setAdapter(new GuestPagerAdapter(InvitationAttendanceStatisticsActivity.this, new ArrayList<View>() {
            {
                add(allPage);
                add(attendPage);
                add(undecidedPage);
                add(notAttendPage);
            }
        }, new String[]{"全部", "出席", "待定", "有事"}));
        tabView.setupWithViewPager(viewpager);
    }

    private void loadAttendances() {
        // The loading indicator is hidden again in both callback branches.
        showLoadingPB();
        Map<String, Object> params = new HashMap<>();
        params.put("invitationId", invitationId);

        ApiClient.get("/wechatInvitationAttendance/list", params, new ListCallback<MiniWechatInvitationAttendance>(MiniWechatInvitationAttendance.class) {
            @Override
            public void onFailure() {
                // On failure every page shows its error view, while the lists and the empty view
                // are left as they were.
                showErrorViews();
                hideLoadingPB();
            }

            @Override
            public void onListSuccess(List<MiniWechatInvitationAttendance> data) {
                hideLoadingPB();
                // A null or empty reply shows the shared empty view; the lists are not cleared and
                // the adapters are not notified.
                if (data == null || data.isEmpty()) {
                    showEmptyState();
                    return;
                }
                // Any empty or error view left from an earlier load is hidden before the new data
                // is shown.
                mLlEmpty.setVisibility(View.GONE);
                allErrorView.setVisibility(View.GONE);
                attendErrorView.setVisibility(View.GONE);
                undecidedErrorView.setVisibility(View.GONE);
                notAttendErrorView.setVisibility(View.GONE);
                distributeAttendances(data);
                // Every page is refreshed, empty ones too, so rows from an earlier load are
                // cleared.
                allRecyclerView.getAdapter().notifyDataSetChanged();
                attendRecyclerView.getAdapter().notifyDataSetChanged();
                undecidedRecyclerView.getAdapter().notifyDataSetChanged();
                notAttendRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies the given list into allAttendances and sorts each entry by status into the three
     * status lists, clearing all of them first so that repeated calls add no duplicates. For
     * statuses attend, notAttend, attend, the lists end up with 3, 2, 0 and 1 entries. An entry
     * with any other status appears only on the full page, and a null status makes the String
     * switch throw NullPointerException.
     */
    private void distributeAttendances(List<MiniWechatInvitationAttendance> given) {
        allAttendances.clear();
        allAttendances.addAll(given);

        attendAttendances.clear();
        undecidedAttendances.clear();
        notAttendAttendances.clear();
        for (MiniWechatInvitationAttendance a : given) {
            switch (a.getStatus()) {
                case "attend":
                    attendAttendances.add(a);
                    break;
                case "undecided":
                    undecidedAttendances.add(a);
                    break;
                case "notAttend":
                    notAttendAttendances.add(a);
                    break;
            }
        }
    }

    /**
     * Used when the server returns no replies: it shows the shared empty view and hides every
     * page's error view, so only one message is visible.
     */
    private void showEmptyState() {
        mLlEmpty.setVisibility(View.VISIBLE);
        allErrorView.setVisibility(View.GONE);
        attendErrorView.setVisibility(View.GONE);
        undecidedErrorView.setVisibility(View.GONE);
        notAttendErrorView.setVisibility(View.GONE);
    }

    /**
     * Leaves the empty view as it is; the caller hides the loading indicator.
     */
    private void showErrorViews() {
        allErrorView.setVisibility(View.VISIBLE);
        attendErrorView.setVisibility(View.VISIBLE);
        undecidedErrorView.setVisibility(View.VISIBLE);
        notAttendErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the value passed to the export launcher as type, is handled; other
        // results are ignored.
        switch (requestCode) {
            case 1:
                // The lists are refilled and every page is redrawn. The export screen returns
                // RESULT_OK with the list on every exit, back included (its finish()).
                distributeAttendances((List<MiniWechatInvitationAttendance>) data.getSerializableExtra("data"));
                allRecyclerView.getAdapter().notifyDataSetChanged();
                attendRecyclerView.getAdapter().notifyDataSetChanged();
                undecidedRecyclerView.getAdapter().notifyDataSetChanged();
                notAttendRecyclerView.getAdapter().notifyDataSetChanged();
                break;
        }
    }

    private void bindAttendanceItem(AdapterViewHolder avh, MiniWechatInvitationAttendance attendance) {
        // The dot marks replies that have not been read yet.
        avh.getView(R.id.iv_dot).setVisibility(attendance.isRead() ? View.GONE : View.VISIBLE);
        avh.getTextView(R.id.tv_name).setText(attendance.getGuestName());
        // Starts empty so that a status outside the three known values clears any text a recycled
        // row still shows. For status attend with an attend count of 2, the attend format string
        // is filled with 2.
        String status = "";
        switch (attendance.getStatus()) {
            case "attend":
                status = String.format("出席%s人", attendance.getAttendCount());
                break;
            case "undecided":
                status = "待定";
                break;
            case "notAttend":
                status = "有事";
        }
        avh.getTextView(R.id.tv_status).setText(status);
    }

    @OnClick({R.id.btn_share})
    public void onViewClicked() {
        // The share button is wired in the generated binding and opens the share screen with the
        // invitation id and cover taken from the launching Intent.
        InvitationShareActivity.start(InvitationAttendanceStatisticsActivity.this, invitationId, defaultCover);
    }
}
