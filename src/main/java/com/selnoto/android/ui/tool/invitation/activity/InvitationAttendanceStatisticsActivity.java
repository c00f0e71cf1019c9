/*
 * Shows the replies to one invitation on four swipeable pages: every guest, then guests grouped by
 * the status strings "attend", "undecided" and "notAttend". onCreate reads the intent extras,
 * builds the four pages and then requests the list from the server. A successful response is split
 * by classifyGuests into four lists that belong to the activity and that the page adapters read
 * directly, so each refill must be followed by notifyDataSetChanged on all four adapters. The
 * all-guests page has a header row that is either a one-time export guide or an export entry,
 * chosen by a flag in the "user_behavior" preferences. Coming back from the export screen with
 * request code 1 refills the lists from the returned data.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.view.PagerTabView;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.PageViewAdapter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.PhoneHelper;
import com.selnoto.common.mini.domain.MiniWechatInvitationAttendance;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationAttendanceStatisticsActivity extends ToolbarActivity {

    /**
     * Both extras are read back in initViews under the same key strings, so the keys here and
     * there must stay in step.
     */
    public static void start(Context context, int invitationId, String defaultCover) {
        Intent intent = new Intent(context, InvitationAttendanceStatisticsActivity.class);
        intent.putExtra("invitationId", invitationId);
        intent.putExtra("defaultCover", defaultCover);
        context.startActivity(intent);
    }

    /**
     * Sent as the invitationId request parameter and passed on to the share screen together with
     * defaultCover; it is 0 when the extra is missing.
     */
    private int invitationId;
    private String defaultCover;
    @BindView(R.id.tab_view)
    PagerTabView tabView;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    private final int type = 1;
    /**
     * The four lists are created once and afterwards only cleared and refilled in place, because
     * each GuestListAdapter keeps the list object it was given; assigning a new list to one of
     * these fields would leave its page drawing the old one.
     */
    private ArrayList<MiniWechatInvitationAttendance> allGuests;
    private ArrayList<MiniWechatInvitationAttendance> attendGuests;
    private ArrayList<MiniWechatInvitationAttendance> undecidedGuests;
    private ArrayList<MiniWechatInvitationAttendance> notAttendGuests;

    /**
     * Holds the flag that decides whether the all-guests header row is the guide or the export
     * entry.
     */
    private SharedPreferences prefs;
    private RecyclerView allRecycler;
    private RecyclerView attendRecycler;
    private RecyclerView undecidedRecycler;
    private RecyclerView notAttendRecycler;
    private View allErrorView;
    private View attendErrorView;
    private View undecidedErrorView;
    private View notAttendErrorView;
    /**
     * The empty panel is made visible only by showEmptyState, that is, by a successful load with
     * no rows.
     */
    @BindView(R.id.ll_empty)
    LinearLayout mLlEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_attendance_statistics);
        ButterKnife.bind(this);
        // initViews must run before loadAttendance, since the callbacks use the recyclers and
        // error panels that it creates.
        initViews();
        loadAttendance();
    }

    private void initViews() {
        invitationId = getIntent().getIntExtra("invitationId", 0);
        defaultCover = getIntent().getStringExtra("defaultCover");
        prefs = getSharedPreferences("user_behavior", 0);
        allGuests = new ArrayList<>();
        attendGuests = new ArrayList<>();
        undecidedGuests = new ArrayList<>();
        notAttendGuests = new ArrayList<>();

        // All four pages come from the same layout, so each page has its own rv_attendance list,
        // ll_error panel and btn_reload button.
        View allView = getLayoutInflater().inflate(R.layout.page_invitation_attendance, null);
        View attendView = getLayoutInflater().inflate(R.layout.page_invitation_attendance, null);
        View undecidedView = getLayoutInflater().inflate(R.layout.page_invitation_attendance, null);
        View notAttendView = getLayoutInflater().inflate(R.layout.page_invitation_attendance, null);

        allRecycler = (RecyclerView) allView.findViewById(R.id.rv_attendance);
        allErrorView = allView.findViewById(R.id.ll_error);
        allRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The all-guests page reads allGuests through StatisticsListAdapter, which adds a header
        // row; the other three pages each wrap their own list.
        allRecycler.setAdapter(new StatisticsListAdapter());

        attendRecycler = (RecyclerView) attendView.findViewById(R.id.rv_attendance);
        attendErrorView = attendView.findViewById(R.id.ll_error);
        attendRecycler.setLayoutManager(new LinearLayoutManager(this));
        attendRecycler.setAdapter(new GuestListAdapter(attendGuests));

        undecidedRecycler = (RecyclerView) undecidedView.findViewById(R.id.rv_attendance);
        undecidedErrorView = undecidedView.findViewById(R.id.ll_error);
        undecidedRecycler.setLayoutManager(new LinearLayoutManager(this));
        undecidedRecycler.setAdapter(new GuestListAdapter(undecidedGuests));

        notAttendRecycler = (RecyclerView) notAttendView.findViewById(R.id.rv_attendance);
        notAttendErrorView = notAttendView.findViewById(R.id.ll_error);
        notAttendRecycler.setLayoutManager(new LinearLayoutManager(this));
        notAttendRecycler.setAdapter(new GuestListAdapter(notAttendGuests));

        // The page order must match the order of the title array, so tab index 0 is the all-guests
        // page.
        viewpager.setAdapter(new PageViewAdapter(this, new ArrayList<View>() {{
            add(allView);
            add(attendView);
            add(undecidedView);
            add(notAttendView);
        }}, new String[]{"全部", "出席", "待定", "有事"}));
        tabView.setupWithViewPager(viewpager);

        // Every reload button runs the whole request again, since one response fills all four
        // pages.
        allView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAttendance();
            }
        });
        attendView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAttendance();
            }
        });
        undecidedView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAttendance();
            }
        });
        notAttendView.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAttendance();
            }
        });
    }

    /**
     * Requests the attendance list for invitationId. hideProgress is called on both the failure
     * path and the success path, which balances the showProgress call. On failure every page shows
     * its error panel and the lists keep whatever the previous load put in them.
     */
    private void loadAttendance() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("invitationId", String.valueOf(invitationId));
        HttpClient.getInstance().request(ApiUrls.wechatInvitationAttendanceListUrl, params, new ListCallback<MiniWechatInvitationAttendance>(MiniWechatInvitationAttendance.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                showErrorViews();
                hideProgress();
            }

            @Override
            public void onSuccess(List<MiniWechatInvitationAttendance> list) {
                hideProgress();
                // A null response and an empty list are handled the same way.
                if (list == null || list.isEmpty()) {
                    showEmptyState();
                } else {
                    // The error panels are hidden before the refill, so a successful reload after
                    // a failure removes them from every page.
                    mLlEmpty.setVisibility(View.GONE);
                    allErrorView.setVisibility(View.GONE);
                    attendErrorView.setVisibility(View.GONE);
                    undecidedErrorView.setVisibility(View.GONE);
                    notAttendErrorView.setVisibility(View.GONE);
                    classifyGuests(list);
                    allRecycler.getAdapter().notifyDataSetChanged();
                    // Every category adapter is notified, including empty ones, so rows from an
                    // earlier load are cleared.
                    attendRecycler.getAdapter().notifyDataSetChanged();
                    undecidedRecycler.getAdapter().notifyDataSetChanged();
                    notAttendRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * allGuests takes every entry in server order, and each guest then goes into at most one
     * category by exact, case-sensitive match on its status; any other value appears only on the
     * all-guests page. Example: statuses attend, notAttend, maybe give allGuests 3, attendGuests
     * 1, notAttendGuests 1, undecidedGuests 0. A null status makes the string switch throw
     * NullPointerException.
     */
    private void classifyGuests(List<MiniWechatInvitationAttendance> list) {
        allGuests.clear();
        allGuests.addAll(list);
        attendGuests.clear();
        undecidedGuests.clear();
        notAttendGuests.clear();

        for (MiniWechatInvitationAttendance guest : list) {
            switch (guest.getStatus()) {
                case "attend":
                    attendGuests.add(guest);
                    break;
                case "undecided":
                    undecidedGuests.add(guest);
                    break;
                case "notAttend":
                    notAttendGuests.add(guest);
                    break;
            }
        }
    }

    /**
     * The error panels are hidden as well, so an empty result after a failure does not show both
     * panels at once.
     */
    private void showEmptyState() {
        mLlEmpty.setVisibility(View.VISIBLE);
        allErrorView.setVisibility(View.GONE);
        attendErrorView.setVisibility(View.GONE);
        undecidedErrorView.setVisibility(View.GONE);
        notAttendErrorView.setVisibility(View.GONE);
    }

    /**
     * The empty panel is left as it is.
     */
    private void showErrorViews() {
        allErrorView.setVisibility(View.VISIBLE);
        attendErrorView.setVisibility(View.VISIBLE);
        undecidedErrorView.setVisibility(View.VISIBLE);
        notAttendErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 1 is the one passed when starting the export screen; the returned list is
     * reclassified and every adapter is notified.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code falls through and nothing changes.
        switch (requestCode) {
            case 1:
                // The export screen returns RESULT_OK with the list on every exit (its finish()).
                // The lists are refilled and every page is redrawn.
                classifyGuests((List<MiniWechatInvitationAttendance>) data.getSerializableExtra("data"));
                allRecycler.getAdapter().notifyDataSetChanged();
                attendRecycler.getAdapter().notifyDataSetChanged();
                undecidedRecycler.getAdapter().notifyDataSetChanged();
                notAttendRecycler.getAdapter().notifyDataSetChanged();
                break;
        }
    }

    /**
     * Opens the share screen for the same invitation and cover; the generated binding routes
     * clicks through a debouncing listener.
     */
    @OnClick(R.id.btn_share)
    public void onViewClicked() {
        InvitationShareActivity.start(this, invitationId, defaultCover);
    }

    /**
     * Used by both adapters, so a guest row looks the same on every page. The dot is shown only
     * for guests whose isRead is false, and the phone icon is hidden when the mobile number is
     * null or empty.
     */
    private void bindGuestItem(ItemViewHolder holder, MiniWechatInvitationAttendance guest) {
        holder.getView(R.id.iv_dot).setVisibility(guest.isRead() ? View.GONE : View.VISIBLE);
        holder.getTextView(R.id.tv_name).setText(guest.getGuestName());
        if (TextUtils.isEmpty(guest.getMobile())) {
            holder.getView(R.id.iv_phone).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.iv_phone).setVisibility(View.VISIBLE);
            holder.getImageView(R.id.iv_phone).setImageDrawable(new ColorTransitionDrawable(
                    getResources().getDrawable(R.drawable.consult_phone),
                    getResources().getColor(R.color.main_color)));
        }
        // The listener is attached even when the icon is GONE; a view that is gone receives no
        // taps, so only guests with a number can open the dialog.
        holder.getView(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first dialog offers three actions on the guest's number. Choosing the call
                // action opens a second dialog that shows only the number, and PhoneHelper.call
                // runs only after that second confirmation.
                new AlertDialog.Builder(InvitationAttendanceStatisticsActivity.this, R.style.AlertDialog)
                        .setMessage(String.format("%s是%s的电话号码，你可以：", guest.getMobile(), guest.getGuestName()))
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new AlertDialog.Builder(InvitationAttendanceStatisticsActivity.this, R.style.AlertDialog)
                                        .setMessage(guest.getMobile())
                                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                PhoneHelper.call(InvitationAttendanceStatisticsActivity.this, guest.getMobile());
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .create()
                                        .show();
                            }
                        })
                        .setNeutralButton("复制此号码", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PhoneHelper.copy(InvitationAttendanceStatisticsActivity.this, guest.getMobile());
                            }
                        })
                        .setNegativeButton("添加到通讯录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PhoneHelper.addContact(InvitationAttendanceStatisticsActivity.this, guest.getGuestName(), guest.getMobile());
                            }
                        })
                        .create()
                        .show();
            }
        });
        // The label defaults to an empty string, so any status other than the three handled values
        // shows no text. For "attend" the count is inserted with %s; a count of 3 gives 出席3人.
        String status = "";
        switch (guest.getStatus()) {
            case "attend":
                status = String.format("出席%s人", guest.getAttendCount());
                break;
            case "notAttend":
                status = "有事";
                break;
            case "undecided":
                status = "待定";
                break;
        }
        holder.getTextView(R.id.tv_status).setText(status);
    }

    /**
     * Row 0 is the header and rows 1..n show allGuests[row - 1]. With 5 guests getItemCount gives
     * 6 rows; with none it gives 0, so the header disappears as well.
     */
    private class StatisticsListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * These are the only values getItemViewType returns, which is why the null return in
         * onCreateViewHolder is never reached.
         */
        private final int itemType = 1;
        private final int guideType = 2;
        private final int exportType = 3;

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            switch (viewType) {
                case itemType:
                    view = getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics, viewGroup, false);
                    return ItemViewHolder.from(view, viewType);
                case guideType:
                    view = getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics_guide, viewGroup, false);
                    return ItemViewHolder.from(view, viewType);
                case exportType:
                    view = getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics_export, viewGroup, false);
                    return ItemViewHolder.from(view, viewType);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            switch (holder.position) {
                case itemType:
                    bindGuestItem(holder, allGuests.get(position - 1));
                    // The header shifts the stripes by one: the first guest sits at row 1, which
                    // is odd, so it gets InvitationPaths.backgroundColor. GuestListAdapter gives
                    // list index 0 that same colour, so the stripes match across pages.
                    holder.itemView.setBackgroundColor(position % 2 == 0 ? 0xffffffff : InvitationPaths.backgroundColor);
                    break;
                case guideType:
                    holder.getView(R.id.tv_hide).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Once the guide is dismissed, the header row is rebuilt as the export entry
                            if (prefs.edit().putBoolean("export_attendance_statistics_guide_shown", true).commit()) {
                                // commit() writes synchronously and returns true only if the write
                                // succeeded; after a failed write the guide stays. Removing and
                                // inserting row 0 makes the list build the header again, and
                                // getItemViewType now reads the flag as true.
                                allRecycler.getAdapter().notifyItemRemoved(0);
                                allRecycler.getAdapter().notifyItemInserted(0);
                            }
                        }
                    });
                    holder.getView(R.id.tv_to_export).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request code 1 is the value onActivityResult handles. The guide's
                            // link and the export row both open the export screen with the current
                            // allGuests.
                            InvitationAttendanceExportActivity.start(InvitationAttendanceStatisticsActivity.this, allGuests, 1);
                        }
                    });
                    break;
                case exportType:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InvitationAttendanceExportActivity.start(InvitationAttendanceStatisticsActivity.this, allGuests, 1);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return allGuests.isEmpty() ? 0 : allGuests.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The flag is read from preferences on each call for row 0, so the header switches
            // type the next time that row is rebuilt.
            if (position > 0) {
                return itemType;
            } else {
                if (prefs.getBoolean("export_attendance_statistics_guide_shown", false)) {
                    return exportType;
                } else {
                    return guideType;
                }
            }
        }
    }

    private class GuestListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * This is the activity's list object itself, read at bind time, so refilling it in place
         * and notifying is enough to update the page.
         */
        private List<MiniWechatInvitationAttendance> guests;

        public GuestListAdapter(List<MiniWechatInvitationAttendance> guests) {
            this.guests = guests;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_attendance_statistics, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindGuestItem(holder, guests.get(position));
            // Even indices get InvitationPaths.backgroundColor and odd ones white, e.g. index 0
            // coloured and index 1 white.
            holder.itemView.setBackgroundColor(position % 2 == 0 ? InvitationPaths.backgroundColor : 0xffffffff);
        }

        @Override
        public int getItemCount() {
            return guests.size();
        }
    }

}
