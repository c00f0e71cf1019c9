/*
 * Lets the user choose a hotel search, hands it back to the caller through setResult, then
 * finishes. Three paths produce a result: submitting typed text, tapping a hot tag, or tapping a
 * past query. A true "hotelName" extra means a "name" string follows; false means "index" holds
 * the tapped position in hotTags. Past queries are kept newest first in history, loaded from and
 * saved to the "search_history" preferences, so loadHistory must run before the lists are built.
 */
package com.selnoto.android.ui.hotel;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

public class HotelSearchActivity extends ToolbarActivity implements OnClickListener {

	/**
	 * The caller receives only a position, so the order of this array defines what each returned
	 * index means.
	 */
	private String[] hotTags = new String[] { "周边推荐", "四五星级", "特色酒店", "西餐场地",
			"户外场地", "浪漫游轮", "热门酒店", "地铁10分钟", "层高超5米", "含LED屏幕","送婚礼布置", "报销车费" };
	private List<String> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_search_condition);
		setTitle("酒店搜索");
		loadHistory();
		initLists();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hotel_search_condition, menu);
		MenuItem item = menu.findItem(R.id.menu_search);

		 // Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (item != null) ? (SearchView) item
				.getActionView() : null;
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setQueryHint("请输入酒店名称");
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Empty queries are still returned but not recorded. Repeats are added again
					// at the front rather than merged.
					if (!TextUtils.isEmpty(query)) {
						history.add(0,query);
						saveHistory();
					}
					Intent intent = new Intent();
					intent.putExtra("hotelName", true);
					intent.putExtra("name", query);
					setResult(RESULT_OK, intent);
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

	private void initLists() {
		GridView hotGrid = (GridView) findViewById(R.id.hotel_search_hot);
		ListView historyList = (ListView) findViewById(R.id.hotel_search_history);
		hotGrid.setAdapter(new HotTagAdapter());
		hotGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("hotelName", false);
				intent.putExtra("index", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		historyList.setAdapter(new HistoryAdapter());
		historyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("hotelName", true);
				// The position maps straight into history because HistoryAdapter shows history in
				// list order.
				intent.putExtra("name", history.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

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
			// New cells are styled once and recycled cells keep that styling, so each call only
			// sets the text.
			if (convertView == null) {
				convertView = new TextView(HotelSearchActivity.this);
				((TextView) convertView).setBackgroundResource(R.drawable.pink_border_small);
				((TextView) convertView).setTextColor(getResources().getColor(R.color.main_color));
				convertView.setPadding(5, 10, 5, 10);
				((TextView) convertView).setTextSize(15f);
				((TextView) convertView).setGravity(Gravity.CENTER);
			}
			((TextView) convertView).setText(hotTags[position]);
			return convertView;
		}
	}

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
			// Same reuse pattern as HotTagAdapter, without the border and centering.
			if (convertView == null) {
				convertView = new TextView(HotelSearchActivity.this);
				((TextView) convertView).setTextColor(getResources().getColor(R.color.text_black_light));
				convertView.setPadding(5, 5, 5, 5);
				((TextView) convertView).setTextSize(15f);
			}
			((TextView) convertView).setText(history.get(position));
			return convertView;
		}
	}

	/**
	 * Stored as an int under "count" plus strings "history0", "history1", and so on. A missing
	 * entry reads as an empty string.
	 */
	private void loadHistory() {
		SharedPreferences preferences = getSharedPreferences("search_history", Context.MODE_PRIVATE);
		int size = preferences.getInt("count", 0);
		history = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			history.add(preferences.getString("history" + i, ""));
		}
	}

	private void saveHistory() {
		SharedPreferences preferences = getSharedPreferences("search_history", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Keeps at most 50 entries by dropping the oldest from the end. For example, 51 entries
		// lose index 50 before anything is written.
		if(history.size() > 50) {
			history.subList(50, history.size()).clear();
		}
		editor.putInt("count", history.size());
		for(int i = 0; i < history.size(); i++) {
			editor.putString("history" + i, history.get(i));
		}
		// apply writes in the background, so finishing right after a submit does not wait on
		// storage.
		editor.apply();
	}
}
