/*
 * Lists the people who liked a circle post, taken from the MiniCirclePost passed in the launching
 * Intent under "circlePost". onCreate runs initData before initViews, because initData builds the
 * adapter that initViews attaches to the ListView. PraiseAdapter reads the ups list for each row,
 * showing the liker's avatar and a display name resolved from their customer name and identity.
 */
package com.selnoto.android.ui.circle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.CircleNameResolver;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.common.mini.domain.MiniCirclePost;
import com.selnoto.common.mini.domain.MiniCircleUp;

import java.util.ArrayList;
import java.util.List;

public class CirclePraiseDetailActivity extends ToolbarActivity {

	private ListView listView;
	private PraiseAdapter adapter;
	private List<MiniCircleUp> ups;
	private MiniCirclePost post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_praise_detail);

		setTitle("赞过的亲友");
		initData();
		initViews();
	}

	private void initData(){
		// Requires the "circlePost" extra; the post's likes are read from it straight away.
		post = (MiniCirclePost)getIntent().getSerializableExtra("circlePost");
		ups = post.getMiniCircleUps();
		// A null likes list becomes empty, so getCount returns 0 instead of failing.
		if(ups == null){
			ups = new ArrayList<>();
		}
		adapter = new PraiseAdapter();
	}

	private void initViews(){
		listView = (ListView)findViewById(R.id.circle_praise_detail_list);
		listView.setAdapter(adapter);
	}

	private class PraiseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ups.size();
		}

		@Override
		public Object getItem(int position) {
			return ups.get(position);
		}

		@Override
		public long getItemId(int whichItem) {
			// Uses the row position as the item id.
			return whichItem;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the
			// ViewHolder tag.
			if(convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(CirclePraiseDetailActivity.this).inflate(R.layout.activity_circle_praise_detail_item, null);
				holder.avatar = (AvatarImageView)convertView.findViewById(R.id.circle_member_item_avatar);
				holder.nameText = (TextView)convertView.findViewById(R.id.circle_member_item_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			MiniCircleUp up = ups.get(position);
			holder.avatar.setCustomerAvatar(up.getMiniCustomer());
			// CircleNameResolver combines the customer's name with their identity in the circle to
			// give the displayed name.
			holder.nameText.setText(CircleNameResolver.resolveCircleName(up.getMiniCustomer().getName(),up.getIdentity()));

			return convertView;
		}

		private class ViewHolder {
			AvatarImageView avatar;
			TextView nameText;
		}
	}
}
