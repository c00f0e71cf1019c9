/*
 * Wraps a ListView in a SpringView so the list can be pulled down to refresh and paged
 * automatically as it scrolls. Each request goes through AppClient to one url, with the page
 * number under pageKey plus any extra params. Each response goes first to a caller-supplied
 * handler, which is expected to update the adapter's data. The view then notifies the adapter,
 * finishes the spring animation and moves the footer through FootState to show loading, failure,
 * end or the empty view. Callers must set the request info, the adapter and the handlers before
 * calling refresh(); loadNextPage() asks for loadedPage + 1, so it relies on a refresh or an
 * earlier page having succeeded.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.component.RefreshAnimationHeader;
import com.selnoto.android.util.AppClient;

import java.util.Map;

public class RefreshListView extends FrameLayout implements SpringView.RefreshListener {
	private SpringView springView;
	private ListView listView;
	private Context context;

	/**
	 * Caller handlers that receive the raw responses; a null refreshResponse disables pulling, and
	 * a null nextPageResponse hides the footer and stops auto-paging.
	 */
	private TextHttpResponseHandler refreshResponse, nextPageResponse;
	private BaseAdapter adapter;
	private AbsListView.OnScrollListener scrollListener;

	private String url;
	private String pageKey;
	private int startPage;
	private Map<String, Object> params;
	/**
	 * Last page fetched successfully: set to startPage on refresh success and incremented on each
	 * next-page success, so a failed page is requested again on retry.
	 */
	private int loadedPage;

	private LinearLayout footer;
	private TextView footText;
	private ProgressBar footProgress;
	private View emptyView;

	/**
	 * Row count of the first page parsed as a JSON array, used as the full-page size; -1 means
	 * unknown. For example, a first page of 20 and a later page of 12 marks the end.
	 */
	private int lastPageSize;
	/**
	 * How many rows from the bottom trigger the next page; it defaults to 0, meaning the last row
	 * must be visible.
	 */
	private int nextPageThreshold;

	/**
	 * Only normal lets onScroll start a page load, so loading, fail, end and empty all block
	 * repeated automatic requests.
	 */
	enum FootState {
		normal, loading, empty, fail, end
	}

	private FootState footState;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startPage = 1;
		init(context, attrs);
	}

	public RefreshListView(Context context) {
		this(context,null);
	}

	public void setRequestInfo(String url, String pageKey, Map<String, Object> params) {
		this.url = url;
		this.pageKey = pageKey;
		this.params = params;
	}

	public void setRefreshPageRespnse(TextHttpResponseHandler refreshResponse) {
		this.refreshResponse = refreshResponse;

		if (this.refreshResponse == null) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}

	}

	public void setNextPageRespnse(TextHttpResponseHandler apiResponseHandler) {
		this.nextPageResponse = apiResponseHandler;
		if (this.nextPageResponse == null) {
			footer.setVisibility(View.GONE);
		} else {
			footer.setVisibility(View.VISIBLE);
		}
	}

	public void setNextPageCondition(int threshold) {
		this.nextPageThreshold = threshold;
	}

	public ListView getListView() {
		return listView;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	/**
	 * Inflating with this as parent but attachToRoot false gives the view FrameLayout layout
	 * params without adding it; the View overload does the adding.
	 */
	public void setEmptyView(int id) {
		setEmptyView(LayoutInflater.from(context).inflate(id, this, false));
	}

	/**
	 * A replacement inherits the old empty view's visibility, and a first one starts INVISIBLE.
	 * The new view is added centred and above the list only if it has no parent yet. Passing null
	 * removes the current view but keeps the field pointing at it.
	 */
	public void setEmptyView(View view) {
		int visibility;
		if (emptyView != null) {
			visibility = emptyView.getVisibility();
			removeView(emptyView);
		} else {
			visibility = View.INVISIBLE;
		}
		if (view != null) {
			emptyView = view;
			if (emptyView.getParent() == null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				addView(emptyView, params);
				emptyView.bringToFront();
			}
			emptyView.setVisibility(visibility);
		}
	}

	/**
	 * Stored rather than set on the list, because the list's own listener is taken by paging; the
	 * internal listener forwards every callback here.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.scrollListener = listener;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	/**
	 * Padding goes to the inner list instead of this frame, so the list content is inset while the
	 * spring header still spans the full frame.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		listView.setPadding(left, top, right, bottom);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		footState = FootState.normal;
		lastPageSize = -1;
		inflate(context, R.layout.refresh_listview, this);

		springView = (SpringView) findViewById(R.id.spring);
		listView = (ListView) findViewById(R.id.list);

		// Reads the XML padding before zeroing it on this frame and moving it onto the list.
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		int left = getPaddingLeft();
		int right = getPaddingRight();

		super.setPadding(0, 0, 0, 0);
		listView.setPadding(left, top, right, bottom);

		listView.setFooterDividersEnabled(false);

		springView.setHeader(new RefreshAnimationHeader());
		springView.setType(SpringView.Type.OVERLAP);
		springView.setGive(SpringView.Give.TOP);
		springView.setListener(this);

		footer = (LinearLayout) View.inflate(this.context, R.layout.refresh_foot_list, null);
		footText = (TextView) footer.findViewById(R.id.refresh_foot_text);
		footProgress = (ProgressBar) footer.findViewById(R.id.refresh_foot_pb);
		// Added in init, before any setAdapter call, and with isSelectable false so the footer is
		// not treated as a selectable row.
		listView.addFooterView(footer, null, false);

		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// listView.getAdapter() wraps the adapter with headers and footers, so they are
				// subtracted: with only the footer and no data, 1 - 0 - 1 = 0, and a click
				// refreshes instead of paging.
				if (listView.getAdapter() != null
						&& listView.getAdapter().getCount() - listView.getHeaderViewsCount()
								- listView.getFooterViewsCount() == 0) {
					refresh();
				} else {
					loadNextPage();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (nextPageResponse != null && footState == FootState.normal) {
					// totalItemCount includes the footer; with first 10, visible 8 and threshold
					// 2, 20 >= 20 triggers a load.
					if (firstVisibleItem + visibleItemCount + nextPageThreshold >= totalItemCount)
						loadNextPage();
				}
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// Enables pulling only when the list is at its very top: the first row is item 0
				// and its top edge is not above the list, or the list has no child at all.
				if (refreshResponse != null
						&& (firstVisibleItem == 0 && (listView.getChildAt(0) == null || (listView.getChildAt(0) != null && listView
								.getChildAt(0).getTop() >= 0)))) {
					setEnabled(true);
				} else {
					setEnabled(false);
				}

			}
		});
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setFootState(FootState.normal);

		if (refreshResponse == null) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}

		if (nextPageResponse == null) {
			footer.setVisibility(View.GONE);
		} else {
			footer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With no refresh handler it only disables pulling. Otherwise the footer goes to loading (its
	 * spinner shows only if rows already exist), and the spring animation is started via post so
	 * it runs on the UI thread after this call returns.
	 */
	public void refresh() {
		if (refreshResponse == null) {
			setEnabled(false);
			return;
		}
		setFootState(FootState.loading);

		post(new Runnable() {
			@Override
			public void run() {
				springView.startRefresh();
			}
		});

		RequestParams p = new RequestParams();
		// Always asks for startPage. Extra params are stringified with String.valueOf, so a null
		// value is sent as the text "null".
		p.put(pageKey, startPage);
		if (params != null) {
			for (String name : params.keySet()) {
				p.add(name, String.valueOf(params.get(name)));
			}
		}

		AppClient.sendRequest(url, p, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				// The caller's handler runs first, so the adapter data it updates is what the row
				// count below sees.
				refreshResponse.onFailure(statusCode, headers, responseBody, error);
				// Shows fail only when rows remain. A list with no adapter yet counts as having no
				// rows.
				if (listView.getAdapter() != null
						&& listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() != 0) {
					setFootState(FootState.fail);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				springView.finishRefresh();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// Set before the caller's handler runs, so a next-page call made from inside that
				// handler already asks for startPage + 1.
				loadedPage = startPage;
				refreshResponse.onSuccess(statusCode, headers, responseBody);
				try {
					// Any failure to read the body as a JSON array, including a null body, leaves
					// the page size unknown as -1.
					lastPageSize = JSON.parseArray(responseBody).size();
				} catch (Exception e) {
					lastPageSize = -1;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				springView.finishRefresh();

				// No adapter or zero real rows shows the empty view; otherwise the footer is
				// hidden.
				if (listView.getAdapter() == null
						|| listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0) {
					setFootState(FootState.empty);
				} else {
					setFootState(FootState.normal);
				}
			}

		});
	}

	public void loadNextPage() {
		if (nextPageResponse == null)
			return;
		setFootState(FootState.loading);

		RequestParams p = new RequestParams();
		// After a refresh from page 1, this requests page 2; each success moves one page further.
		p.put(pageKey, loadedPage + 1);
		if (params != null) {
			for (String name : params.keySet()) {
				p.add(name, String.valueOf(params.get(name)));
			}
		}

		AppClient.sendRequest(url, p, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				nextPageResponse.onFailure(statusCode, headers, responseBody, error);
				// Fail makes the footer clickable, and its click runs loadNextPage again for the
				// same page because loadedPage did not advance.
				setFootState(FootState.fail);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				loadedPage++;
				nextPageResponse.onSuccess(statusCode, headers, responseBody);

				// If the first page's size is unknown, this page becomes the reference size and
				// paging continues.
				if (lastPageSize == -1) {
					try {
						lastPageSize = JSON.parseArray(responseBody).size();
					} catch (Exception e) {
						lastPageSize = -1;
					}
					setFootState(FootState.normal);
				} else {
					int pageSize = -1;
					// Only JSONException is caught. A body that fails to parse leaves pageSize at
					// -1, which is below any known lastPageSize and so ends paging.
					try {
						pageSize = JSON.parseArray(responseBody).size();
					} catch (JSONException e) {
					}
					// With lastPageSize 20: a page of 20 keeps paging, a page of 7 or 0 ends it.
					// With lastPageSize 0, an empty page ends it too.
					if (pageSize == 0 || pageSize < lastPageSize) {
						setFootState(FootState.end);
					} else {
						setFootState(FootState.normal);
					}
				}

			}
		});

	}

	/**
	 * Every state but empty hides the empty view. In loading, the footer spinner is shown only
	 * when rows already exist; with no data the footer stays hidden. footState is recorded last,
	 * after the views are updated.
	 */
	private void setFootState(FootState state) {
		switch (state) {
		case normal:
			if (emptyView != null) {
				emptyView.setVisibility(View.INVISIBLE);
			}
			footer.setVisibility(View.GONE);
			break;
		case loading:
			if (emptyView != null) {
				emptyView.setVisibility(View.INVISIBLE);
			}
			if (listView.getAdapter() != null
					&& listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0) {
				footer.setVisibility(View.GONE);
			} else {
				footer.setVisibility(View.VISIBLE);
				// Not clickable while loading or at the end; only fail makes it clickable, so a
				// tap can only retry after a failure.
				footer.setClickable(false);
				footText.setText("正在加载");
				footProgress.setVisibility(View.VISIBLE);
			}
			break;
		case empty:
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
			footer.setVisibility(View.GONE);
			break;
		case fail:
			if (emptyView != null) {
				emptyView.setVisibility(View.INVISIBLE);
			}
			footer.setVisibility(View.VISIBLE);
			footer.setClickable(true);
			footText.setText("加载失败，点击重新加载");
			footProgress.setVisibility(View.GONE);
			break;
		case end:
			if (emptyView != null) {
				emptyView.setVisibility(View.INVISIBLE);
			}
			footer.setVisibility(View.VISIBLE);
			footer.setClickable(false);
			footText.setText("已经到底啦");
			footProgress.setVisibility(View.GONE);
			break;
		}
		footState = state;
	}

}
