/*
 * Shows a hotel's user comments in a paged list, with a header of the hotel's overall and
 * per-category grades taken from the MiniHotel passed in the intent. initViews wires the list to
 * the "/comment" request and registers two callbacks: one replaces the comment list on refresh,
 * the other appends the next page. comments and upFlags are parallel lists kept at equal length,
 * because CommentAdapter reads upFlags.get(position) for every row. Liking a comment posts to
 * "/comment/addUpCount", and errors from the callbacks are shown as toasts through messageHandler.
 * The menu opens the comment-posting screen, going through login when no user is signed in.
 */
package com.selnoto.android.activity.hotel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.AppToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.ToolbarActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ObjectResponseCallback;
import com.selnoto.android.component.ListResponseCallback;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.ui.RefreshListView;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelComment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotelCommentActivity extends ToolbarActivity implements OnClickListener {

	/**
	 * Read from the "hotel" extra in onCreate; initViews and the menu both depend on it, so the
	 * extra must be present.
	 */
	private MiniHotel hotel;
	private View ratingView;
	private TextView averageScoreView;
	private TextView averageWordsView;
	private TextView photographyScoreView;
	private TextView styleScoreView;
	private TextView serviceScoreView;
	private ProgressBar firstBar;
	private ProgressBar secondBar;
	private ProgressBar thirdBar;
	private TextView emptyView;
	private RefreshListView listView;
	private CommentAdapter adapter;
	List<MiniHotelComment> comments;
	/**
	 * One flag per entry of comments, true once the user has tapped like on that row in this
	 * screen; padded with false whenever comments grows.
	 */
	List<Boolean> upFlags;

	/**
	 * Created while the activity is constructed on the main thread, so callbacks can post here to
	 * show toasts on the UI thread. Codes: 3 already liked today, 4 list load failed, 5 statistics
	 * failed, 6 like failed.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					AppToast.makeText(HotelCommentActivity.this, "今天你已经对这个酒店点过赞了", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					AppToast.makeText(HotelCommentActivity.this, "获取评价列表失败", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					AppToast.makeText(HotelCommentActivity.this, "获取评价统计失败", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					AppToast.makeText(HotelCommentActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_comment);
		hotel = (MiniHotel) getIntent().getExtras().getSerializable("hotel");
		setTitle("用户评价");
		// Created before initViews so the list callbacks registered there find it.
		upFlags = new ArrayList<Boolean>();
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hotel_comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// Posting a comment needs a signed-in user; otherwise the same intent is handed to
			// LoginActivity.startWithIntent instead of being started directly.
			case R.id.menu_comment:
				Intent intent = new Intent(this, HotelCommentPostActivity.class);
				intent.putExtra("hotel", hotel);
				if (DalneLixApplicationLike.isLogin()) {
					startActivity(intent);
				} else {
					LoginActivity.startWithIntent(this, null, intent);
				}
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * Scrolls back to the top, points the list at the given rating filter, then calls
	 * loadRefreshPage.
	 */
	private void refreshWithRating(final String rating) {
		listView.getListView().setSelection(0);
		requestCommentsByRating(rating);
		listView.loadRefreshPage();
	}

	/**
	 * Builds the "/comment" parameters, the hotel's id and the rating filter, and passes them to
	 * setRequest with "page".
	 */
	private void requestCommentsByRating(final String rating) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hotelId", hotel.getId());
		params.put("rating", rating);
		listView.setRequest("/comment", "page", params);
	}

	private void initViews() {
		// Inflated without a parent because it is added as a list header at the end of initViews.
		ratingView = LayoutInflater.from(this).inflate(R.layout.common_comment_rating, null);
		averageScoreView = (TextView) ratingView.findViewById(R.id.rating_average_score);
		averageWordsView = (TextView) ratingView.findViewById(R.id.rating_average_words);
		photographyScoreView = (TextView) ratingView.findViewById(R.id.rating_photography_score);
		styleScoreView = (TextView) ratingView.findViewById(R.id.rating_style_score);
		serviceScoreView = (TextView) ratingView.findViewById(R.id.rating_service_score);
		firstBar = (ProgressBar) ratingView.findViewById(R.id.rating_first_bar);
		secondBar = (ProgressBar) ratingView.findViewById(R.id.rating_second_bar);
		thirdBar = (ProgressBar) ratingView.findViewById(R.id.rating_third_bar);
		emptyView = (TextView) findViewById(R.id.hotel_comment_empty_view);
		listView = (RefreshListView) findViewById(R.id.hotel_comment_list);
		comments = new ArrayList<MiniHotelComment>();
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
		// Refresh result: replaces the whole list, so upFlags is cleared too and the loop refills
		// it from index 0; 20 loaded comments give 20 false flags. A null result leaves the screen
		// unchanged.
		listView.setRefreshPageRespnse(new ListResponseCallback<MiniHotelComment>(MiniHotelComment.class) {
			@Override
			public void onSuccess(List<MiniHotelComment> loaded) {
				if (loaded != null) {
					// request 50x50 avatar thumbnails
					for (MiniHotelComment each : loaded) {
						each.setHeadImageFileName(each.getHeadImageFileName() + "?imageView2/1/w/50/h/50");
					}
					HotelCommentActivity.this.comments.clear();
					HotelCommentActivity.this.upFlags.clear();
					HotelCommentActivity.this.comments.addAll(loaded);
					for (int i = HotelCommentActivity.this.upFlags.size(); i < HotelCommentActivity.this.comments.size(); i++) {
						HotelCommentActivity.this.upFlags.add(false);
					}
					adapter.notifyDataSetChanged();
					// An empty result hides the rating header and the list and shows emptyView
					// instead.
					if (HotelCommentActivity.this.comments.isEmpty()) {
						ratingView.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						ratingView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure() {
				messageHandler.sendEmptyMessage(4);
			}

		});
		// Next-page result: appends, so the loop starts at the old upFlags size and pads only the
		// new rows; 20 existing plus 10 loaded adds flags 20 to 29.
		listView.setNextPageRespnse(new ListResponseCallback<MiniHotelComment>(MiniHotelComment.class) {
			@Override
			public void onSuccess(List<MiniHotelComment> loaded) {
				if (loaded != null) {
					// request 50x50 avatar thumbnails
					for (MiniHotelComment each : loaded) {
						each.setHeadImageFileName(each.getHeadImageFileName() + "?imageView2/1/w/50/h/50");
					}
					HotelCommentActivity.this.comments.addAll(loaded);
					for (int i = HotelCommentActivity.this.upFlags.size(); i < HotelCommentActivity.this.comments.size(); i++) {
						HotelCommentActivity.this.upFlags.add(false);
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure() {
				messageHandler.sendEmptyMessage(4);
			}

		});
		// Sets the request for the unfiltered list; refreshWithRating then sets it again and
		// starts the first load.
		requestCommentsByRating("");
		refreshWithRating("");
		// For a grade of 4.5 the text is "4.5 分" (length 5): the size span covers only the last
		// character, the unit, and the color span covers indexes 0 to 2, the number without the
		// space.
		SpannableString ss = new SpannableString(hotel.getTotalGrade() + " 分");
		ss.setSpan(new AbsoluteSizeSpan(14, true), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 0, ss.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		averageScoreView.setText(ss);
		// The bands overlap at their edges and the checks run in order, so a later match overrides
		// an earlier one: 1.55 passes the first and second tests and ends with the second label. A
		// grade of 0 or less, or above 5.0, sets no label.
		double totalGrade = hotel.getTotalGrade();
		if (totalGrade > 0 && totalGrade < 1.6) {
			averageWordsView.setText("很糟糕");
		}
		if (totalGrade > 1.5 && totalGrade < 2.6) {
			averageWordsView.setText("挺一般");
		}
		if (totalGrade > 2.5 && totalGrade < 3.6) {
			averageWordsView.setText("还不错");
		}
		if (totalGrade > 3.5 && totalGrade < 4.6) {
			averageWordsView.setText("非常棒");
		}
		if (totalGrade > 4.5 && totalGrade <= 5.0) {
			averageWordsView.setText("棒极了");
		}
		photographyScoreView.setText("环境 " + hotel.getEnvironmentGrade());
		// Each bar shows its grade as a percentage of 5, truncated to int; 3.0 gives 60.
		firstBar.setProgress((int) (hotel.getEnvironmentGrade() / 5.0 * 100));
		styleScoreView.setText("餐饮 " + hotel.getFoodGrade());
		secondBar.setProgress((int) (hotel.getFoodGrade() / 5.0 * 100));
		serviceScoreView.setText("服务 " + hotel.getServiceGrade());
		thirdBar.setProgress((int) (hotel.getServiceGrade() / 5.0 * 100));
		// The rating header becomes the first row of the underlying ListView.
		listView.getListView().addHeaderView(ratingView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Serves rows straight from comments; getView also reads upFlags at the same position, so both
	 * lists must match in length.
	 */
	class CommentAdapter extends BaseAdapter {

		private CommentAdapter() {
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through the CommentViewHolder in its tag, then rebinds every field,
		 * since a recycled row still carries the previous comment's line limit, image visibility
		 * and click listeners.
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CommentViewHolder holder;
			if (convertView == null) {
				holder = new CommentViewHolder();

				convertView = LayoutInflater.from(HotelCommentActivity.this).inflate(R.layout.common_comment_item, null);
				holder.avatar = (AvatarImageView) convertView.findViewById(R.id.common_comment_user_avatar);
				holder.userName = (TextView) convertView.findViewById(R.id.common_comment_user_name);
				holder.userScore = (TextView) convertView.findViewById(R.id.common_comment_user_score);
				holder.content = (TextView) convertView.findViewById(R.id.common_comment_content);
				holder.spreadButton = (TextView) convertView.findViewById(R.id.common_comment_spread);
				holder.imageCount = (TextView) convertView.findViewById(R.id.common_comment_image_counts);
				holder.date = (TextView) convertView.findViewById(R.id.common_comment_date);
				holder.upCount = (TextView) convertView.findViewById(R.id.common_comment_up);
				holder.imageGroup = (LinearLayout) convertView.findViewById(R.id.common_comment_image_group);
				holder.image1 = (NetworkDraweeView) convertView.findViewById(R.id.common_comment_image_1);
				holder.image2 = (NetworkDraweeView) convertView.findViewById(R.id.common_comment_image_2);
				holder.image3 = (NetworkDraweeView) convertView.findViewById(R.id.common_comment_image_3);
				holder.image4 = (NetworkDraweeView) convertView.findViewById(R.id.common_comment_image_4);
				holder.image5 = (NetworkDraweeView) convertView.findViewById(R.id.common_comment_image_5);

				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			holder.avatar.setAvatarUri(comments.get(position).getHeadImageFileName());
			holder.userName.setText(comments.get(position).getShowName());
			SpannableString ss = new SpannableString(comments.get(position).getTotalGrade() + " 分");
			ss.setSpan(new AbsoluteSizeSpan(12, true), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.userScore.setText(ss);
			holder.content.setText(comments.get(position).getContent());
			// Resets to unlimited lines so the count measured after layout is the full text's, not
			// a recycled row's collapsed value.
			holder.content.setMaxLines(Integer.MAX_VALUE);
			// Runs after layout, when getLineCount is known: more than 3 lines collapses the text
			// to 3 with an ellipsis and shows the toggle.
			holder.content.post(new Runnable() {
				@Override
				public void run() {
					if (holder.content.getLineCount() > 3) {
						holder.spreadButton.setVisibility(View.VISIBLE);
						holder.content.setMaxLines(3);
						holder.content.setEllipsize(TruncateAt.END);
					} else {
						holder.spreadButton.setVisibility(View.GONE);
					}
				}
			});
			holder.spreadButton.setText("展开");
			// The line count serves as the toggle state: above 3 means the text is expanded, so a
			// tap collapses it; otherwise the tap expands it.
			holder.spreadButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.content.getLineCount() > 3) {
						holder.content.setMaxLines(3);
						holder.content.setEllipsize(TruncateAt.END);
						holder.spreadButton.setText("展开");
					} else {
						holder.content.setMaxLines(Integer.MAX_VALUE);
						holder.spreadButton.setText("收起");
					}
				}
			});
			NetworkDraweeView imageViews[] = new NetworkDraweeView[] { holder.image1, holder.image2, holder.image3, holder.image4, holder.image5 };
			// No images hides both the image strip and the count.
			if (comments.get(position).getImages() == null || comments.get(position).getImages().size() == 0) {
				holder.imageGroup.setVisibility(View.GONE);
				holder.imageCount.setVisibility(View.GONE);
			} else {
				holder.imageGroup.setVisibility(View.VISIBLE);
				holder.imageCount.setVisibility(View.VISIBLE);
				int imageCount = comments.get(position).getImages().size();
				holder.imageCount.setText(imageCount + "");
				// The break after index 4 keeps i within the five slots. Each slot with a URL
				// opens HotelCommentImageDetailActivity at its own index; a null URL hides that
				// slot.
				for (int i = 0; i < imageCount; i++) {
					if (comments.get(position).getImages().get(i).getUrl() != null) {
						imageViews[i].setImageUrl(comments.get(position).getImages().get(i).getUrl());
						imageViews[i].setVisibility(View.VISIBLE);
						final int index = i;
						imageViews[i].setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(HotelCommentActivity.this, HotelCommentImageDetailActivity.class);
								intent.putExtra("hotelComment", (Serializable) comments.get(position));
								intent.putExtra("position", index);
								startActivity(intent);
							}
						});
					} else {
						imageViews[i].setVisibility(View.GONE);
					}
					if (i > 3) {
						break;
					}
				}
				// With more than five images the count stays visible to show the total; with five
				// or fewer it is hidden and unused slots are hidden, so 2 images hide slots 2 to
				// 4.
				if (imageCount <= 5) {
					holder.imageCount.setVisibility(View.GONE);
					for (int i = imageCount; i < 5; i++) {
						imageViews[i].setVisibility(View.GONE);
					}
				}
			}
			// Month and day are not zero-padded.
			holder.date.setText(new SimpleDateFormat("yyyy-M-d").format(comments.get(position).getCreateTime()));
			holder.upCount.setText(comments.get(position).getUpCount() + "");
			Drawable drawable;
			// A row already liked here shows the pink icon and takes no taps; other rows get a
			// listener that sends the like.
			if (HotelCommentActivity.this.upFlags.get(position)) {
				drawable = getResources().getDrawable(R.drawable.icon_up_pink);
				holder.upCount.setClickable(false);
			} else {
				drawable = getResources().getDrawable(R.drawable.icon_up_gray);
				holder.upCount.setClickable(true);
				holder.upCount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is set before the request, so a second tap during or after it
						// cannot send again. A failure clears it, so the like can be retried.
						if (HotelCommentActivity.this.upFlags.get(position)) {
							return;
						}
						HotelCommentActivity.this.upFlags.set(position, true);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("id", comments.get(position).getId());
						ApiClient.request("/comment/addUpCount", null, params, new ObjectResponseCallback<Integer>(Integer.class) {

							@Override
							public void onSuccess(Integer object) {
								onUpCountResult(object);
							}

							public void onUpCountResult(Integer count) {
								// A result of 0 shows the already-liked-today toast and leaves
								// upCount as is; any other value adds 1 locally. The flag stays
								// true in both cases.
								if (count != 0) {
									comments.get(position).setUpCount(comments.get(position).getUpCount() + 1);
								} else {
									messageHandler.sendEmptyMessage(3);
								}
								// holder may be bound to another position by the time the response
								// arrives, so the list is rebound instead of updating holder.
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onFailure() {
								// Clearing the flag makes the row gray and tappable again the next
								// time it is bound.
								HotelCommentActivity.this.upFlags.set(position, false);
								messageHandler.sendEmptyMessage(6);
							}
						});
					}
				});
			}
			// setCompoundDrawables draws with the drawable's own bounds, set here to its minimum
			// size; without them the icon would have empty bounds.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.upCount.setCompoundDrawables(drawable, null, null, null);
			return convertView;
		}
	}

	/**
	 * Caches a row's subviews in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	class CommentViewHolder {
		AvatarImageView avatar;
		TextView userName;
		TextView userScore;
		TextView content;
		TextView spreadButton;
		TextView imageCount;
		TextView date;
		TextView upCount;
		LinearLayout imageGroup;
		NetworkDraweeView image1;
		NetworkDraweeView image2;
		NetworkDraweeView image3;
		NetworkDraweeView image4;
		NetworkDraweeView image5;

		private CommentViewHolder() {
		}
	}

}
