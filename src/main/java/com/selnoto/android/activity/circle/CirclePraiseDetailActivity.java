/*
 * Lists the people who liked a circle post, using the MiniCirclePost passed in the "circlePost"
 * extra. onCreate runs initData before initViews, because initViews hands the adapter that
 * initData creates to the ListView. PraiseAdapter reads the ups field on every call. loadPraises
 * replaces that field with a list fetched from "/circleUp" and closes the screen when the fetch
 * fails or returns null.
 */
package com.selnoto.android.activity.circle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.tool.CircleUtil;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.common.mini.domain.MiniCirclePost;
import com.selnoto.common.mini.domain.MiniCircleUp;

import java.util.ArrayList;
import java.util.List;

public class CirclePraiseDetailActivity extends BaseActivity3 {

  private MiniCirclePost post;

  private List<MiniCircleUp> ups;

  private ListView listView;

  private PraiseAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_circle_praise_detail);
    setTitle("赞过的亲友");
    initData();
    initViews();
  }

  private void initData() {
    // The extra must be present. A null post would fail on the next line.
    post = (MiniCirclePost) getIntent().getSerializableExtra("circlePost");
    ups = post.getMiniCircleUps();
    // A post with no like list gets an empty one, so getCount returns 0 instead of failing.
    if (ups == null) {
      ups = new ArrayList<MiniCircleUp>();
    }
    adapter = new PraiseAdapter();
  }

  private void initViews() {
    listView = (ListView) findViewById(R.id.circle_praise_detail_list);
    listView.setAdapter(adapter);
  }

  private void loadPraises() {
    RequestParams params = new RequestParams();
    // The post id is the only request parameter.
    params.add("postId", String.valueOf(post.getId()));
    ApiClient.request("/circleUp", params, new ListCallback<MiniCircleUp>(MiniCircleUp.class) {

      @Override
      public void onSuccess(List<MiniCircleUp> list) {
        // A null list is handled like a failed request, so the screen closes instead of showing
        // stale data.
        if (list != null) {
          ups = list;
          adapter.notifyDataSetChanged();
        } else {
          onFailure();
        }
      }

      @Override
      public void onFailure() {
        finish();
      }

    });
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
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = LayoutInflater.from(CirclePraiseDetailActivity.this).inflate(
            R.layout.activity_circle_praise_detail_item, null);
        holder.avatar = (AvatarImageView) convertView.findViewById(R.id.circle_member_item_avatar);
        holder.nameView = (TextView) convertView.findViewById(R.id.circle_member_item_name);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      MiniCircleUp up = ups.get(position);
      holder.avatar.setCustomerAvatar(up.getMiniCustomer());
      // The shown name combines the customer's name with the liker's identity through
      // CircleUtil.getShowName.
      holder.nameView.setText(CircleUtil.getShowName(up.getMiniCustomer().getName(), up.getIdentity()));
      return convertView;
    }

    private class ViewHolder {

      AvatarImageView avatar;

      TextView nameView;

    }

  }

}
