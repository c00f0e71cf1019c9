/*
 * Lists the current circle's albums with their post counts, adds new albums by name, and deletes
 * existing ones through the API. onCreate builds a loading dialog, attaches the one AlbumAdapter
 * to the ListView, and fetches the albums. The albums field is shared by the fetch callback, the
 * add handler and the adapter. Every change goes through adapter.notifyDataSetChanged, which also
 * recomputes the total post count shown on a leading summary row. A delete is refused when one
 * album or fewer remains, needs confirmation in a dialog, and sets RESULT_OK once the server
 * reports success.
 */
package com.selnoto.android.activity.circle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.manager.CircleManager;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.CircleAlbumView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleAlbum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleAlbumActivity extends BaseActivity3 implements View.OnClickListener {

	private EditText addText;
	/**
	 * Null until the first fetch returns data. The adapter treats null as having no rows at all,
	 * not even the summary row.
	 */
	List<MiniCircleAlbum> albums;
	private ListView albumList;
	/**
	 * Built during field initialization, while albums is still null, so its constructor sums
	 * nothing and totalCount starts at 0.
	 */
	AlbumAdapter adapter = new AlbumAdapter();
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_album);
		setTitle("相册管理");
		initDialog();
		initViews();
		loadAlbums();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the add button is handled here; any other click does nothing.
		switch (v.getId()) {
			case R.id.circle_album_add:
				final String name = addText.getText().toString();
				// An empty name is ignored without feedback. The name is not trimmed, so
				// whitespace-only text still gets sent.
				if (name.length() > 0) {
					progressDialog.show();
					MiniCircleAlbum album = new MiniCircleAlbum();
					album.setCircleId(CircleManager.getInstance().getCircle().getId());
					album.setName(name);
					// A new album starts with zero posts, so appending it leaves the total
					// unchanged.
					album.setPostCount(0);
					// The raw ApiCallback delivers onSuccess an Object, which is cast back to
					// MiniCircleAlbum below.
					ApiClient.request("/circleAlbum", album, null, new ApiCallback
							(MiniCircleAlbum.class) {
						@Override
						public void onSuccess(Object data) {
							onAlbumAdded((MiniCircleAlbum) data);
						}

						@Override
						public void onError() {
							progressDialog.dismiss();
						}

						public void onAlbumAdded(MiniCircleAlbum album) {
							if (album != null) {
								// If the initial fetch has not filled albums yet, the created
								// album is not kept locally, though the text is still cleared.
								if (albums != null) {
									albums.add(album);
								}
								adapter.notifyDataSetChanged();
								addText.setText("");
								ToastUtil.makeText(CircleAlbumActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
							} else {
								ToastUtil.makeText(CircleAlbumActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
							}
							// Runs for both a null and a non-null result. onError dismisses the
							// dialog on its own path.
							progressDialog.dismiss();
						}
					});
				}
				break;
		}
	}

	private void initDialog() {
		progressDialog = new LoadingDialog(this);
	}

	private void initViews() {
		addText = (EditText) findViewById(R.id.circle_album_add_text);
		albumList = (ListView) findViewById(R.id.circle_album_list);
		albumList.setAdapter(adapter);
	}

	class AlbumAdapter extends BaseAdapter {

		/**
		 * Sum of getPostCount over all albums, shown on the summary row.
		 */
		private int totalCount = 0;

		public AlbumAdapter() {
			super();
			if (albums != null) {
				for (MiniCircleAlbum album : albums) {
					totalCount += album.getPostCount();
				}
			}
		}

		@Override
		public void notifyDataSetChanged() {
			// Resetting before summing stops the total from accumulating across refreshes. For
			// example, albums with 2, 5 and 0 posts give 7.
			totalCount = 0;
			if (albums != null) {
				for (MiniCircleAlbum album : albums) {
					totalCount += album.getPostCount();
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public int getCount() {
			// Adds one row for the summary at position 0. For example, 3 albums give 4 rows, and
			// row 2 shows albums.get(1).
			return albums == null ? 0 : albums.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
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
				convertView = View.inflate(CircleAlbumActivity.this, R.layout
						.activity_circle_album_item, null);
				holder.nameView = (CircleAlbumView) convertView.findViewById(R.id
						.circle_album_item_name);
				holder.countView = (TextView) convertView.findViewById(R.id
						.circle_album_item_count);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id
						.circle_album_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row 0 is the summary row. Its delete button uses INVISIBLE rather than GONE, so it
			// keeps its space in the row.
			if (position == 0) {
				holder.nameView.setText("全部相册");
				holder.countView.setText(String.format("（%d）", totalCount));
				holder.deleteButton.setVisibility(View.INVISIBLE);
			} else {
				// Album rows are offset by one to step past the summary row.
				final MiniCircleAlbum album = albums.get(position - 1);
				holder.nameView.setText(album.getName());
				holder.countView.setText(String.format("（%d）", album.getPostCount()));
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// At least one album must remain. When only one is left, the tap just
						// shows a toast.
						if (albums.size() <= 1) {
							ToastUtil.makeText(CircleAlbumActivity.this,
									"相册数量不能为零", Toast.LENGTH_SHORT).show();
						} else {
							final View view = View.inflate(CircleAlbumActivity.this, R
									.layout.dialog_circle_album_delete, null);
							final AlertDialog dialog = new AlertDialog.Builder
									(CircleAlbumActivity.this, R.style.AlertDialog).setView
									(view).show();
							view.findViewById(R.id.dialog_circle_album_delete_cancel)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
							view.findViewById(R.id.dialog_circle_album_delete_ok)
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Map<String, Object> arg = new HashMap<String,
													Object>();
											arg.put("circleId", CircleManager.getInstance()
													.getCircle().getId());
											// The album id goes in the path and the circle id in
											// the arguments.
											ApiClient.request(String.format("/circleAlbum/%d" +
													"/delete", album.getId()), null, arg, new
													ApiCallback<String>(String.class) {
														@Override
														public void onSuccess(String data) {
															// The outcome is read from the response body: any
															// string other than "success" shows the failure
															// toast.
															if (data.equals("success")) {
																// Removal is by object, and the refresh (which also
																// recomputes the total) runs only if the album was
																// still in the list.
																if (albums.remove(album)) {
																	adapter
																			.notifyDataSetChanged();
																}
																ToastUtil.makeText
																		(CircleAlbumActivity
																				.this,
																				"删除成功", Toast
																				.LENGTH_SHORT)
																		.show();
																// Tells the calling screen that the album set
																// changed.
																setResult(Activity
																		.RESULT_OK);
															} else {
																ToastUtil.makeText
																		(CircleAlbumActivity
																				.this,
																				"删除失败", Toast
																				.LENGTH_SHORT)
																		.show();
															}
														}

														@Override
														public void onError() {

														}
													});
											// The confirmation dialog closes as soon as the
											// request is issued, without waiting for the response.
											dialog.dismiss();
										}
									});
						}
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			CircleAlbumView nameView;
			TextView countView;
			ImageView deleteButton;
		}
	}

	public void loadAlbums() {
		MiniCircle circle = CircleManager.getInstance().getCircle();
		// Without a current circle there is nothing to load, so the screen closes.
		if (circle == null) {
			finish();
		} else {
			RequestParams params = new RequestParams();
			params.add("circleId", String.valueOf(circle.getId()));
			ApiClient.request("/circleAlbum", params, new ListCallback<MiniCircleAlbum>
					(MiniCircleAlbum.class) {
				@Override
				public void onSuccess(List<MiniCircleAlbum> data) {
					// A null response keeps whatever albums were already shown, as does an error.
					if (data != null) {
						albums = data;
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onError() {

				}
			});
		}
	}
}
