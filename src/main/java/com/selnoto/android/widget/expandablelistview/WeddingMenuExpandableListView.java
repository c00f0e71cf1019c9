/*
 * Shows wedding menus as list rows, each with a title, a price and a footer that lists the menu's
 * detail lines; only the row at groupPosition has its footer expanded. setMenus sets both the data
 * and the expanded position and builds a fresh adapter, and refresh re-binds the rows but needs
 * setMenus to have run first. For each row, getView splits the detail text into lines and hands
 * them to a nested ListView. It then sums their heights to size the footer and collapses the
 * footers of other rows with a negative bottom margin, the form ExpandAnswerAnimation animates.
 * The expanded footer is exposed through getCurrentFooterList.
 */
package com.selnoto.android.widget.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.common.mini.domain.MiniWeddingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class WeddingMenuExpandableListView extends ListView {
	private Context context;
	private LayoutInflater inflater;
	private List<MiniWeddingMenu> menus = new ArrayList<MiniWeddingMenu>();
	private MenuAdapter adapter;
	/**
	 * Footer of the expanded row as last bound by getView; only setGroupPosition(-1) resets it to
	 * null.
	 */
	private View currentFooter = null;
	private int groupPosition;
	public WeddingMenuExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupPosition = -1;
	}
	
	/**
	 * groupPosition is stored before the adapter is set, so the first bind already expands that
	 * row; pass -1 for none.
	 */
	public void setMenus(List<MiniWeddingMenu> menus, int groupPosition) {
		this.menus = menus;
		this.groupPosition = groupPosition;
		adapter = new MenuAdapter();
		this.setAdapter(adapter);
	}
	
	public int getGroupPosition() {
		return groupPosition;
	}
	
	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
		if (groupPosition == -1) {
			currentFooter = null;
		}
	}
	
	public View getCurrentFooterList() {
		return currentFooter;
	}
	
	public void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	private class MenuAdapter extends BaseAdapter {
		private int width = 0;
		private float density = 0;
		
		public MenuAdapter()
		{
			DisplayMetrics dis = context.getResources().getDisplayMetrics();
			width = dis.widthPixels;
			density = dis.density;
		}
		
		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return getMenuName(position);
		}
		
		public String getMenuName(int position) {
			return menus.get(position).getName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			View v = convertView;
			if (v == null)
			{
				holder = new GroupViewHolder();
				v = inflater.inflate(R.layout.hotel_weddingmenu_group_temp, null);
				holder.titleView = (TextView)v.findViewById(R.id.weddingmenu_group_temp_title);
				holder.priceView = (TextView)v.findViewById(R.id.weddingmenu_group_temp_price);
				holder.arrowView = (ImageView)v.findViewById(R.id.weddingmenu_group_temp_arrow);
				holder.footerList = (ListView)v.findViewById(R.id.weddingmenu_group_temp_footer_list);
				v.setTag(holder);
			}
			else
			{
				holder = (GroupViewHolder) v.getTag();
			}
			holder.titleView.setText(menus.get(position).getName());
			holder.priceView.setText("￥" + menus.get(position).getPrice() + "/桌");
			if (groupPosition == position)
			{
				holder.arrowView.setImageResource(R.drawable.arrow_up_gray);
			}
			else
			{
				holder.arrowView.setImageResource(R.drawable.arrow_down_gray);
			}
			
			List<String> detailList = new ArrayList<String>();
			// Splits the detail text on newlines. StringTokenizer returns no empty tokens, so
			// blank lines produce no rows.
			StringTokenizer tokenizer = new StringTokenizer(menus.get(position).getDetail(), "\n");
			while(tokenizer.hasMoreTokens())
			{
				detailList.add(tokenizer.nextToken());
			}
			// A new DetailAdapter is built on every bind, whether or not the row view was
			// recycled.
			DetailAdapter detailAdapter = new DetailAdapter(detailList);
			holder.footerList.setAdapter(detailAdapter);
			
			// Sum the item heights so the footer can show the whole detail list
			int measuredHeight = 0;
			// Example: three detail lines measuring 40 px each with a 2 px divider give 3 × (40 +
			// 2) = 126 px. A divider is counted for every item, including the last.
			for (int i = 0; i < detailAdapter.getCount(); i++)
			{
				// Items are requested without a convertView, so each one is a new TextView made
				// only for measuring.
				View item = detailAdapter.getView(i, null, holder.footerList);
				// measure(0, 0) passes UNSPECIFIED for both sides, so each line reports its
				// unconstrained size.
				item.measure(0, 0);
				measuredHeight += item.getMeasuredHeight() + holder.footerList.getDividerHeight();
			}
			RelativeLayout footer =  (RelativeLayout)v.findViewById(R.id.weddingmenu_group_temp_footer);
			footer.measure(MeasureSpec.makeMeasureSpec((int)(width - 10 * density), MeasureSpec.EXACTLY), 0);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer.getLayoutParams();
			params.height = measuredHeight;
			if (groupPosition == position)
			{
				params.bottomMargin = 0;
				footer.setVisibility(View.VISIBLE);
				currentFooter = footer;
			}
			else
			{
				// Collapsed footers get a bottom margin of minus the summed height, e.g. -126, and
				// are set to GONE.
				params.bottomMargin = -params.height;
				footer.setVisibility(View.GONE);
			}
			
			return v;
		}
		
	}
	
	private class GroupViewHolder
	{
		TextView titleView;
		TextView priceView;
		ImageView arrowView;
		ListView footerList;
	}
	
	/**
	 * Supplies plain TextView rows for the detail lines of one menu.
	 */
	private class DetailAdapter extends BaseAdapter
	{
		private List<String> details;
		
		public DetailAdapter(List<String> details)
		{
			this.details = details;
		}
		
		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public Object getItem(int position) {
			return getDetail(position);
		}
		
		public String getDetail(int position)
		{
			return details.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null)
			{
				// Styling is applied only when a view is created; recycled views keep it and only
				// receive new text.
				v = new TextView(context);
				TextView detailView = (TextView)v;
				// Padding here is in pixels and the text size is in scaled pixels, the units these
				// TextView setters take.
				detailView.setPadding(50, 10, 0, 10);
				detailView.setTextSize(13);
				detailView.setTextColor(getResources().getColor(R.color.text_black));
			}
			((TextView) v).setText(details.get(position));
			
			return v;
		}
		
	}
}
