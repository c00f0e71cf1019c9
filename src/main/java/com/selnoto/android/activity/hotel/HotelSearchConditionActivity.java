/*
 * Lets the user pick a hotel search condition and hands it back to the calling activity as a
 * result, then finishes. Query history is read from the "search_history" preferences before the
 * views are built, because the history list's adapter reads that list directly. There are three
 * ways to return a result. Tapping a fixed tag sends "hotelName" false with the tag's position as
 * "index". Submitting a query or tapping a history row sends "hotelName" true with the text as
 * "name". Only a non-empty submitted query is written back to history, newest first, capped at 50
 * entries.
 */
package com.selnoto.android.activity.hotel;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HotelSearchConditionActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView hotGrid;
	private ListView historyList;
	private String[] hotTags = new String[] { "周边推荐", "四五星级", "特色酒店", "西餐场地",
			"户外场地", "浪漫游轮", "热门酒店", "地铁10分钟", "层高超5米", "含LED屏幕", "送婚礼布置",
			"报销车费" };
	private List<String> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_search_condition);
		setTitle("酒店搜索");

		// Must run before initViews, because HistoryAdapter reads the history list and that list
		// is null until this call.
		loadHistory();

		initViews();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.hotel_search_condition, menu);
		MenuItem item = menu.findItem(R.id.menu_search);
		// 获取系统的搜索服务
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView searchView = null;
		if (item != null) {
			searchView = (SearchView) item.getActionView();
		}
		if (searchView != null) {
			// Binds the view to the searchable configuration registered for this activity's own
			// component.
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setQueryHint("请输入酒店名称");
			searchView
					.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
						@Override
						public boolean onQueryTextSubmit(String newText) {
							// An empty query still returns a result with an empty name, but it is
							// not recorded. Repeated queries are not merged, so the same text can
							// appear several times in history.
							if (!TextUtils.isEmpty(newText)) {
								history.add(0, newText);
								saveHistory();
							}
							Intent result = new Intent();
							result.putExtra("hotelName", true);
							result.putExtra("name", newText);
							setResult(RESULT_OK, result);
							finish();
							return true;
						}

						@Override
						public boolean onQueryTextChange(String newText) {
							return false;
						}
					});
		}
		return true;
	}

	private void initViews() {
		hotGrid = (GridView) findViewById(R.id.hotel_search_hot);
		historyList = (ListView) findViewById(R.id.hotel_search_history);
		hotGrid.setAdapter(new HotTagAdapter());
		hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent result = new Intent();
				result.putExtra("hotelName", false);
				// Only the position is sent, not the tag text, so its meaning depends on the order
				// of hotTags.
				result.putExtra("index", position);
				setResult(RESULT_OK, result);
				finish();
			}
		});
		historyList.setAdapter(new HistoryAdapter());
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent result = new Intent();
				result.putExtra("hotelName", true);
				result.putExtra("name", history.get(position));
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	private void loadHistory() {
		SharedPreferences sp = getSharedPreferences("search_history",
				MODE_PRIVATE);
		// The stored count decides how many "history"+i keys are read, and a missing key yields an
		// empty string.
		int count = sp.getInt("count", 0);
		history = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			history.add(sp.getString("history" + i, ""));
		}
	}

	private void saveHistory() {
		SharedPreferences sp = getSharedPreferences("search_history",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// 最多保留50条记录
		if (history.size() > 50) {
			history.subList(50, history.size()).clear();
		}
		editor.putInt("count", history.size());
		for (int i = 0; i < history.size(); i++) {
			editor.putString("history" + i, history.get(i));
		}
		// commit writes synchronously, so the history is stored before finish() runs right after
		// this call.
		editor.commit();
	}

	/**
	 * Shows the fixed hotTags in the grid. Styling is applied only when a new TextView is created;
	 * a recycled view just gets its text replaced.
	 */
	private class HotTagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotTags.length;
		}

		@Override
		public Object getItem(int position) {
			return hotTags[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			if (convertView == null) {
				view = new TextView(HotelSearchConditionActivity.this);
				view.setBackgroundResource(R.drawable.pink_border_small);
				view.setTextColor(getResources()
						.getColor(R.color.main_color));
				view.setPadding(5, 10, 5, 10);
				view.setTextSize(15);
				view.setGravity(Gravity.CENTER);
			} else {
				view = (TextView) convertView;
			}
			view.setText(hotTags[position]);
			return view;
		}
	}

	/**
	 * Reads the activity's history field directly, so it reflects whatever loadHistory produced.
	 */
	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return history.size();
		}

		@Override
		public Object getItem(int position) {
			return history.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			if (convertView == null) {
				view = new TextView(HotelSearchConditionActivity.this);
				view.setTextColor(getResources().getColor(
						R.color.text_black_light));
				view.setPadding(5, 5, 5, 5);
				view.setTextSize(15);
			} else {
				view = (TextView) convertView;
			}
			view.setText(history.get(position));
			return view;
		}
	}
}
