/*
 * Shows one lover's anniversaries in a three-column grid. The header sits at adapter position 0,
 * entries at positions 1 to size, and an add cell follows them except in edit mode. The list is
 * fetched once, lazily, the first time the page is visible and its views exist. Adds and edits of
 * non-preset entries go through TimeAnniversaryPostActivity and come back through
 * onActivityResult, while a preset entry gets its date chosen in a dialog and saved straight to
 * the server. Each change to the list is followed by an adapter notification shifted by one for
 * the header, and a tab title update where the count can change.
 */
package com.selnoto.android.ui.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.TimeSelectDateDialog;
import com.selnoto.common.mini.domain.MiniTimeAnniversary;
import com.selnoto.common.mini.domain.MiniTimeLover;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TimeInfoAnniversaryFragment extends BaseFragment {

    /**
     * Tells onActivityResult whether the returning editor created a new entry or changed an
     * existing one.
     */
    private static final int REQUEST_CODE_ADD = 0;
    private static final int REQUEST_CODE_EDIT = 1;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.pb_loading)
    CircleProgressBar loadingPB;

    private MiniTimeLover lover;

    /**
     * Set the first time the page becomes visible, even if the view does not exist yet, so that
     * onViewCreated can start the deferred load.
     */
    private boolean loadRequested;

    /**
     * Edit mode shows delete icons, drops the add cell and turns off item clicks; it is toggled
     * from the header cell.
     */
    private boolean editing;

    LoadingDialog progressDialog;

    /**
     * Backs adapter positions 1 to size. It is created in initViews, so it is null until the view
     * has been created.
     */
    private List<MiniTimeAnniversary> anniversaries;
    /**
     * Date the preset entry had before the dialog changed it, put back onto the entry if the save
     * fails.
     */
    private Date dateBeforeSave;

    /**
     * The lover travels as a serializable argument and is read back in initViews, which
     * loadAnniversaries and the editor intents depend on.
     */
    public static TimeInfoAnniversaryFragment newInstance(MiniTimeLover lover) {
        TimeInfoAnniversaryFragment fragment = new TimeInfoAnniversaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("lover", lover);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_info_memory, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        initViews();
        // Covers the order where the page became visible before its view existed: the flag was set
        // then, but the load was left for here.
        if (loadRequested) {
            loadAnniversaries();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // loadingPB is non-null only after binding, so before onViewCreated this only records the
        // request; together with onViewCreated the load starts once per fragment.
        if (isVisibleToUser && !loadRequested) {
            if (loadingPB != null) {
                loadAnniversaries();
            }
            loadRequested = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ADD:
                if (resultCode == Activity.RESULT_OK) {
                    MiniTimeAnniversary anniversary = (MiniTimeAnniversary) data.getSerializableExtra("anniversary");
                    // The new entry's adapter position is its index plus one for the header, which
                    // equals the new size; e.g. growing from 2 to 3 entries inserts at position 3,
                    // just before the add cell.
                    anniversaries.add(anniversary);
                    recycler.getAdapter().notifyItemInserted(anniversaries.size());
                    updateTitle();
                }
                break;
            case REQUEST_CODE_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    MiniTimeAnniversary anniversary = (MiniTimeAnniversary) data.getSerializableExtra("anniversary");
                    // Matches the edited entry by id and replaces it at the same index, so the
                    // count and the positions of the other cells stay the same.
                    for (int i = 0; i < anniversaries.size(); i++) {
                        if (anniversaries.get(i).getId() == anniversary.getId()) {
                            anniversaries.remove(i);
                            anniversaries.add(i, anniversary);
                            // adapter position 0 is the header
                            recycler.getAdapter().notifyItemChanged(i + 1);
                            updateTitle();
                            break;
                        }
                    }
                }
                break;
        }
    }

    private void initViews() {
        // Must run before any load or result, since it creates the list and reads the lover that
        // the requests and intents use.
        lover = (MiniTimeLover) getArguments().getSerializable("lover");
        anniversaries = new ArrayList<>();
        progressDialog = new LoadingDialog(getSafeActivity());
        GridLayoutManager manager = new GridLayoutManager(getSafeActivity(), 3);
        // With 3 columns, the header at position 0 fills a whole row and each other cell takes a
        // third.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        });
        recycler.setLayoutManager(manager);
        recycler.setAdapter(new AnniversaryAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new DefaultItemDecoration(getSafeActivity()).setSpacingChain(15));
        // Change animations are off so that an in-place rebind, such as a new date, redraws the
        // cell without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recycler.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Results are appended with addAll and the list is never cleared, which relies on this running
     * only once per fragment.
     */
    private void loadAnniversaries() {
        loadingPB.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("loverId", String.valueOf(lover.getId()));
        HttpClient.getInstance().request(ApiUrls.timeAnniversaryListUrl, map, new ListCallback<MiniTimeAnniversary>(MiniTimeAnniversary.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingPB.setVisibility(View.GONE);
                showOperationFailed();
            }

            @Override
            public void onSuccess(List<MiniTimeAnniversary> t) {
                loadingPB.setVisibility(View.GONE);
                // A null body leaves the list as it was, but the title and the grid are still
                // refreshed.
                if (t != null) {
                    anniversaries.addAll(t);
                }
                updateTitle();
                recycler.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * itemView is the delete icon that was tapped, not the whole cell; it is hidden when a preset
     * entry loses its date.
     */
    private void deleteAnniversary(final MiniTimeAnniversary anniversary, final View itemView) {
        progressDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("id", anniversary.getId());
        HttpClient.getInstance().request(ApiUrls.timeAnniversaryDeleteUrl, null, map, new JsonCallback<Void>(Void.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.cancel();
                showOperationFailed();
            }

            @Override
            public void onSuccess(Void aVoid) {
                progressDialog.cancel();
                // The index is taken before any removal because the notification needs the old
                // position plus one for the header.
                int indexOf = anniversaries.indexOf(anniversary);
                if (anniversary.isPreset()) {
                    // preset entries stay in the list and only lose their date
                    anniversary.setDate(null);
                    itemView.setVisibility(View.GONE);
                    recycler.getAdapter().notifyItemChanged(indexOf + 1);
                } else {
                    anniversaries.remove(anniversary);
                    recycler.getAdapter().notifyItemRemoved(indexOf + 1);
                    updateTitle();
                }
            }
        });
    }

    private void showOperationFailed() {
        CustomToast.show(getSafeActivity(), "操作失败");
    }

    /**
     * The entry already holds the new date when this is called. On success the server reply is not
     * applied; the dialog closes and the entry's cell is rebound.
     */
    private void saveAnniversary(final MiniTimeAnniversary anniversary) {
        progressDialog.show();
        HttpClient.getInstance().request(ApiUrls.timeAnniversaryUpdateUrl, anniversary, null, new JsonCallback(MiniTimeAnniversary.class) {
            @Override
            public void onSuccess(Object obj) {
                onSaved((MiniTimeAnniversary) obj);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                progressDialog.cancel();
                // Rolls back the date set in the dialog callback, so the in-memory entry matches
                // the server again; the cell is not rebound here.
                anniversary.setDate(dateBeforeSave);
                showOperationFailed();
            }

            public void onSaved(MiniTimeAnniversary saved) {
                progressDialog.cancel();
                recycler.getAdapter().notifyItemChanged(anniversaries.indexOf(anniversary) + 1);
            }
        });
    }

    private class AnniversaryAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final int VIEW_TYPE_HEAD = 0;
        private final int VIEW_TYPE_NORMAL = 1;
        private final int VIEW_TYPE_ADD = 2;

        @Override
        public int getItemCount() {
            // header plus entries, plus the add cell when not editing
            return editing ? anniversaries.size() + 1 : anniversaries.size() + 2;
        }

        /**
         * Example with 3 entries: position 0 is the header, 1 to 3 are entries and 4 is the add
         * cell. In edit mode the count is 4, so position 4 is never requested.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEAD;
            } else if (position == anniversaries.size() + 1) {
                return VIEW_TYPE_ADD;
            } else {
                return VIEW_TYPE_NORMAL;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater(null);
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return ItemViewHolder.from(inflater.inflate(R.layout.fragment_time_info_memory_item_head, parent, false), viewType);
                case VIEW_TYPE_NORMAL:
                    return ItemViewHolder.from(inflater.inflate(R.layout.fragment_time_info_memory_item_normal, parent, false), viewType);
                case VIEW_TYPE_ADD:
                    return ItemViewHolder.from(inflater.inflate(R.layout.fragment_time_info_memory_item_add, parent, false), viewType);
            }
            // Reached only for a view type other than the three constants.
            return null;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            // Picks the binding by comparing holder.position with the same constants
            // getItemViewType returns.
            switch (holder.position) {
                case VIEW_TYPE_HEAD:
                    holder.setText(R.id.tv_edit, editing ? "完成" : "编辑");
                    holder.getView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editing = !editing;
                            ((TextView) v).setText(editing ? "完成" : "编辑");
                            if (editing) {
                                // Entering edit mode drops the trailing add cell, which sat at
                                // position size + 1; leaving edit mode announces its reinsertion
                                // at the same position.
                                recycler.getAdapter().notifyItemRemoved(anniversaries.size() + 1);
                            } else {
                                recycler.getAdapter().notifyItemInserted(anniversaries.size() + 1);
                            }
                            // Rebinds every entry cell so that the delete icons and the click
                            // listeners follow the new mode.
                            recycler.getAdapter().notifyItemRangeChanged(1, anniversaries.size());
                        }
                    });
                    break;
                case VIEW_TYPE_NORMAL:
                    // Entry cells are shifted by one for the header, so adapter position 1 is list
                    // index 0.
                    final MiniTimeAnniversary anniversary = anniversaries.get(position - 1);
                    holder.setStyledText(R.id.dv_cover, anniversary.getCoverImageFileName());
                    if (anniversary.getDate() != null) {
                        holder.getView(R.id.tv_year).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_date).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_no_date).setVisibility(View.INVISIBLE);
                        // Year and month-day come from the same date in two text views; the second
                        // uses the Chinese locale with fixed characters between the month and the
                        // day.
                        holder.setText(R.id.tv_year, String.format("%tY", anniversary.getDate()));
                        holder.setText(R.id.tv_date, String.format(Locale.CHINA, "%1$tm月%1$td日", anniversary.getDate()));
                    } else {
                        holder.getView(R.id.tv_year).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.tv_date).setVisibility(View.INVISIBLE);
                        holder.getView(R.id.tv_no_date).setVisibility(View.VISIBLE);
                    }
                    holder.setText(R.id.tv_title, anniversary.getContent());
                    // A preset entry without a date has nothing to delete, so it never shows the
                    // delete icon.
                    if (!anniversary.isPreset() || anniversary.getDate() != null) {
                        holder.getView(R.id.iv_delete).setVisibility(editing ? View.VISIBLE : View.GONE);
                    } else {
                        holder.getView(R.id.iv_delete).setVisibility(View.GONE);
                    }
                    // Item clicks work only outside edit mode: a preset entry opens the date
                    // dialog and is saved in place, any other entry opens the editor for a result.
                    if (!editing) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (anniversary.isPreset()) {
                                    TimeSelectDateDialog dialog = new TimeSelectDateDialog(getSafeActivity(), null, new TimeSelectDateDialog.OnDateSelectedListener() {
                                        @Override
                                        public void onDateSelected(Date date) {
                                            // The old date is kept before the entry is changed, so
                                            // that a failed save can restore it.
                                            dateBeforeSave = anniversary.getDate();
                                            anniversary.setDate(date);
                                            saveAnniversary(anniversary);
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    startActivityForResult(TimeAnniversaryPostActivity.createIntent(getSafeActivity(), lover, anniversary), REQUEST_CODE_EDIT);
                                }
                            }
                        });
                    } else {
                        holder.itemView.setOnClickListener(null);
                    }
                    // The delete listener is always set; the icon's visibility above decides
                    // whether it can be tapped.
                    holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAnniversary(anniversary, holder.getView(R.id.iv_delete));
                        }
                    });
                    break;
                case VIEW_TYPE_ADD:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null anniversary asks the editor for a new entry, which comes back
                            // under REQUEST_CODE_ADD.
                            startActivityForResult(TimeAnniversaryPostActivity.createIntent(getSafeActivity(), lover, null), REQUEST_CODE_ADD);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Puts the entry count, which includes presets without a date, into the anniversary tab label.
     * It does nothing when the host activity is not TimeInfoActivity.
     */
    private void updateTitle() {
        Activity activity = getSafeActivity();
        if (activity instanceof TimeInfoActivity) {
            ((TimeInfoActivity) activity).setTabText(TimeInfoActivity.TAB_ANNIVERSARY, "纪念日 " + anniversaries.size());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight for each of the three endpoints this fragment calls.
        HttpClient.getInstance().cancel(ApiUrls.timeAnniversaryUpdateUrl);
        HttpClient.getInstance().cancel(ApiUrls.timeAnniversaryListUrl);
        HttpClient.getInstance().cancel(ApiUrls.timeAnniversaryDeleteUrl);
    }
}
