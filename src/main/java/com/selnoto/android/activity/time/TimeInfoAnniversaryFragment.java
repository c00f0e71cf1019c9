/*
 * Shows one lover's anniversaries in a three-column grid and lets the user add, edit, re-date and
 * delete them. The list is fetched from the server when the page is first shown to the user and is
 * kept in the anniversaries field. AnniversaryAdapter draws that list behind a full-width header
 * at position 0, so list index i sits at adapter position i+1. Create and edit go through
 * TimeAnniversaryPostActivity and come back in onActivityResult, while deletes and date changes
 * call the API directly and then patch the list and the adapter. Each change to the item count
 * also refreshes the host activity's tab title.
 */
package com.selnoto.android.activity.time;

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

import com.loopj.android.http.RequestHandle;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseFragment;
import com.selnoto.android.network.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.ui.dialog.TimeSelectDateDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniTimeAnniversary;
import com.selnoto.common.mini.domain.MiniTimeLover;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TimeInfoAnniversaryFragment extends BaseFragment {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_CREATE = 0;
	private static final int REQUEST_EDIT = 1;

	@BindView(R.id.recycler)
	RecyclerView recycler;

	@BindView(R.id.pb_loading)
	CircleProgressBar loadingPB;

	private MiniTimeLover lover;
	private List<MiniTimeAnniversary> anniversaries;
	/**
	 * True while edit mode is on; the adapter reads it to hide the add tile, show delete icons and
	 * drop row click handlers.
	 */
	private boolean editing;
	/**
	 * Set once the page has first been shown; it stops setUserVisibleHint from loading twice and
	 * tells onViewCreated to load when the view is created after the page became visible.
	 */
	private boolean loaded;

	private RequestHandle listRequest;
	private RequestHandle listCall;
	private RequestHandle updateRequest;
	/**
	 * The date a preset anniversary held before the date dialog overwrote it, so a failed update
	 * can put it back.
	 */
	private Date dateBeforeUpdate;

	LoadingDialog loadingDialog;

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
		setupViews();
		// setupViews starts a new empty list, so a recreated view refetches the data whenever the
		// page has already been shown.
		if (loaded) {
			loadAnniversaries();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility can be reported before the view exists; then loadingPB is still unbound, so
		// only the flag is set and onViewCreated does the load.
		if (isVisibleToUser && !loaded) {
			if (loadingPB != null) {
				loadAnniversaries();
			}
			loaded = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CREATE:
				if (resultCode == Activity.RESULT_OK) {
					MiniTimeAnniversary anniversary = (MiniTimeAnniversary) data.getSerializableExtra("anniversary");
					anniversaries.add(anniversary);
					// After the add, the new item is the last list entry, one position further on
					// in the adapter; with two items before, it is list index 2 and adapter
					// position 3.
					recycler.getAdapter().notifyItemInserted(anniversaries.size());
					updateActivityTitle();
				}
				break;
			case REQUEST_EDIT:
				if (resultCode == Activity.RESULT_OK) {
					MiniTimeAnniversary anniversary = (MiniTimeAnniversary) data.getSerializableExtra("anniversary");
					// Finds the shown item with the same id as the returned copy and swaps it in
					// place; the +1 skips the header.
					for (int i = 0; i < anniversaries.size(); i++) {
						if (anniversaries.get(i).getId() == anniversary.getId()) {
							anniversaries.remove(i);
							anniversaries.add(i, anniversary);
							recycler.getAdapter().notifyItemChanged(i + 1);
							updateActivityTitle();
							break;
						}
					}
				}
				break;
		}

	}

	private void setupViews() {
		// prepare data
		lover = (MiniTimeLover) getArguments().getSerializable("lover");
		anniversaries = new ArrayList<>();

		// setup dialog
		loadingDialog = new LoadingDialog(getSafeActivity());

		// setup recycler view
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getSafeActivity(), 3);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The header fills all three columns; every other cell, including the add tile,
				// takes one.
				return position == 0 ? 3 : 1;
			}
		});
		recycler.setLayoutManager(gridLayoutManager);
		recycler.setAdapter(new AnniversaryAdapter());
		recycler.setItemAnimator(new DefaultItemAnimator());
		recycler.addItemDecoration(new ItemDecoration(getSafeActivity()).withSpacing(15));
		final RecyclerView.ItemAnimator itemAnimator = recycler.getItemAnimator();
		// Turning off change animations stops notifyItemChanged from cross-fading a row when its
		// date or delete icon changes.
		if (itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}
	}

	private void loadAnniversaries() {
		loadingPB.setVisibility(View.VISIBLE);

		Map<String, Object> param = new HashMap<>();
		param.put("loverId", lover.getId());

		listCall = listRequest = ApiClient.request("/timeAnniversary/list", param, new ListCallback<MiniTimeAnniversary>(MiniTimeAnniversary.class) {
			@Override
			public void onFailure() {
				loadingPB.setVisibility(View.GONE);
				showOperationFailed();
			}

			@Override
			public void onListSuccess(List<MiniTimeAnniversary> data) {
				loadingPB.setVisibility(View.GONE);
				// A null result counts as empty; results are appended to the list created in
				// setupViews.
				if (data != null) {
					anniversaries.addAll(data);
				}
				updateActivityTitle();
				recycler.getAdapter().notifyDataSetChanged();
			}
		});
	}

	private void deleteAnniversary(final MiniTimeAnniversary anniversary, final View deleteView) {
		loadingDialog.show();

		Map<String, Object> param = new HashMap<>();
		param.put("id", anniversary.getId());

		ApiClient.requestWithBody("/timeAnniversary/delete", null, param, new ApiCallback(Void.class) {
			@Override
			public void onSuccess(Object result) {
				onDeleted((Void) result);
			}

			@Override
			public void onFailure() {
				loadingDialog.cancel();
				showOperationFailed();
			}

			public void onDeleted(Void data) {
				loadingDialog.cancel();
				// The index is read before any removal so that index+1 is still the row's adapter
				// position.
				int index = anniversaries.indexOf(anniversary);
				// A preset anniversary is kept and only loses its date, so its row switches to the
				// no-date state and its delete icon is hidden.
				if (anniversary.isPreset()) {
					anniversary.setDate(null);
					deleteView.setVisibility(View.GONE);
					recycler.getAdapter().notifyItemChanged(index + 1);
				} else {
					anniversaries.remove(anniversary);
					recycler.getAdapter().notifyItemRemoved(index + 1);
					updateActivityTitle();
				}
			}
		});
	}

	private void showOperationFailed() {
		ToastUtil.show(getSafeActivity(), "操作失败", Toast.LENGTH_SHORT);
	}

	private void updateAnniversary(final MiniTimeAnniversary anniversary) {
		loadingDialog.show();
		// The anniversary already carries the new date set from the date dialog; on failure the
		// saved dateBeforeUpdate is restored into it.
		updateRequest = ApiClient.requestWithBody("/timeAnniversary/update", anniversary, null, new ApiCallback(MiniTimeAnniversary.class) {
			@Override
			public void onSuccess(Object result) {
				onUpdated((MiniTimeAnniversary) result);
			}

			@Override
			public void onFailure() {
				loadingDialog.cancel();
				anniversary.setDate(dateBeforeUpdate);
				showOperationFailed();
			}

			public void onUpdated(MiniTimeAnniversary data) {
				loadingDialog.cancel();
				recycler.getAdapter().notifyItemChanged(anniversaries.indexOf(anniversary) + 1);
			}
		});
	}

	private void updateActivityTitle() {
		Activity activity = getSafeActivity();
		// Tab 2 of the host gets the label plus the current count, e.g. the label followed by 5
		// for five items; any other host activity is left unchanged.
		if (activity instanceof TimeInfoActivity) {
			((TimeInfoActivity) activity).updateTabTitle(2, "纪念日 " + anniversaries.size());
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the list and update requests still held; each handle is checked for null because
		// its request may never have been started.
		if (listRequest != null) {
			listRequest.cancel(true);
		}
		if (listCall != null) {
			listCall.cancel(true);
		}
		if (updateRequest != null) {
			updateRequest.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Positions are 0 for the header, 1 to n for the anniversaries and n+1 for the add tile, which
	 * exists only outside edit mode.
	 */
	private class AnniversaryAdapter extends RecyclerView.Adapter {

		private final int viewTypeHead = 0;
		private final int viewTypeNormal = 1;
		private final int viewTypeAdd = 2;

		@Override
		public int getItemCount() {
			// With 4 items there are 6 positions normally (header, 4 rows, add tile) and 5 in edit
			// mode.
			return editing ? anniversaries.size() + 1 : anniversaries.size() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			// In edit mode the count ends at size, so position size+1 is never requested and no
			// add tile is built.
			return position == 0 ? viewTypeHead : position == (anniversaries.size() + 1) ? viewTypeAdd : viewTypeNormal;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItemViewHolder((AdapterViewHolder) holder, position);
		}

		public AdapterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			AdapterViewHolder holder = null;
			LayoutInflater inflater = getLayoutInflater(null);
			switch (viewType) {
				case viewTypeHead:
					holder = AdapterViewHolder.create(inflater.inflate(R.layout.fragment_time_info_memory_item_head, parent, false), viewType);
					break;
				case viewTypeNormal:
					holder = AdapterViewHolder.create(inflater.inflate(R.layout.fragment_time_info_memory_item_normal, parent, false), viewType);
					break;
				case viewTypeAdd:
					holder = AdapterViewHolder.create(inflater.inflate(R.layout.fragment_time_info_memory_item_add, parent, false), viewType);
					break;
			}
			return holder;
		}

		public void bindItemViewHolder(final AdapterViewHolder holder, int position) {
			switch (holder.viewType) {
				case viewTypeHead:
					holder.setText(R.id.tv_edit, !editing ? "编辑" : "完成");
					holder.getView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							editing = !editing;
							((TextView) v).setText(!editing ? "编辑" : "完成");
							if (editing) {
								// Entering edit mode drops the add tile at position size+1 before
								// rebinding the rows. Leaving edit mode announces its
								// reinsertion at the same position.
								recycler.getAdapter().notifyItemRemoved(anniversaries.size() + 1);
							} else {
								recycler.getAdapter().notifyItemInserted(anniversaries.size() + 1);
							}
							// Rebinds all anniversary rows, positions 1 to size, so their delete
							// icons and click handlers match the new mode.
							recycler.getAdapter().notifyItemRangeChanged(1, anniversaries.size());
						}
					});
					break;
				case viewTypeNormal:
					// position - 1 undoes the header offset.
					final MiniTimeAnniversary anniversary = anniversaries.get(position - 1);
					holder.setImage(R.id.dv_cover, anniversary.getCoverImageFileName());
					if (anniversary.getDate() != null) {
						holder.getView(R.id.tv_year).setVisibility(View.VISIBLE);
						holder.getView(R.id.tv_date).setVisibility(View.VISIBLE);
						holder.getView(R.id.tv_no_date).setVisibility(View.INVISIBLE);
						// %tY gives the four-digit year; the next line adds the zero-padded month
						// and day with Chinese month and day markers.
						holder.setText(R.id.tv_year, String.format("%tY", anniversary.getDate()));
						holder.setText(R.id.tv_date, String.format(Locale.CHINA, "%1$tm月%1$td日", anniversary.getDate()));
					} else {
						holder.getView(R.id.tv_year).setVisibility(View.INVISIBLE);
						holder.getView(R.id.tv_date).setVisibility(View.INVISIBLE);
						holder.getView(R.id.tv_no_date).setVisibility(View.VISIBLE);
					}
					holder.setText(R.id.tv_title, anniversary.getContent());
					// A preset anniversary with no date never shows the delete icon. Other rows
					// show the icon only while editing.
					if (!anniversary.isPreset() || anniversary.getDate() != null) {
						holder.getView(R.id.iv_delete).setVisibility(!editing ? View.GONE : View.VISIBLE);
					} else {
						holder.getView(R.id.iv_delete).setVisibility(View.GONE);
					}
					// Holders are recycled, so the listener is cleared in edit mode rather than
					// left from an earlier bind.
					if (!editing) {
						holder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Preset items only get a new date picked in place; other items
								// open the full editor under REQUEST_EDIT.
								if (anniversary.isPreset()) {
									new TimeSelectDateDialog(getSafeActivity(), null, new TimeSelectDateDialog.DateSelectListener() {
										@Override
										public void onDateSelected(Date date) {
											// The old date is saved before it is overwritten so
											// the failure path in updateAnniversary can roll it
											// back.
											dateBeforeUpdate = anniversary.getDate();
											anniversary.setDate(date);
											updateAnniversary(anniversary);
										}
									}).show();
								} else {
									startActivityForResult(TimeAnniversaryPostActivity.createIntent(getSafeActivity(), lover, anniversary), REQUEST_EDIT);
								}
							}
						});
					} else {
						holder.itemView.setOnClickListener(null);
					}

					holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The icon view is passed along so that deleting a preset item can
							// hide the icon at once.
							deleteAnniversary(anniversary, holder.getView(R.id.iv_delete));
						}
					});
					break;
				case viewTypeAdd:
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivityForResult(TimeAnniversaryPostActivity.createIntent(getSafeActivity(), lover, null), REQUEST_CREATE);
						}
					});
					break;
			}
		}
	}
}
