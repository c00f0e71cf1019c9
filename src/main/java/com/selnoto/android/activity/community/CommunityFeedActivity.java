/*
 * Shows one community post and its comments in a RecyclerView whose position 0 is a header view
 * holding the post body, with one comment row per later position. onCreate reads the FeedItem from
 * the "feed" intent extra and renders it at once. It then calls loadFeed, which fetches the post
 * and its comments in ascending order; a successful post fetch also loads the creator's profile.
 * Actions that need a login (collect, reply, follow) start LoginActivity for a result, and
 * onActivityResult resumes the action by request code. The feedItem field, the two comment lists
 * and showCreatorOnly are shared between the network callbacks and the adapter.
 */
package com.selnoto.android.activity.community;

import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.util.DensityUtils;
import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.CommentResponse;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.responses.SimpleResponse;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.activity.photography.PhotographyImageDetailActivity;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.model.event.NotifyRefreshEvent;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.UserGroupTextView;
import com.selnoto.android.util.AnalyticsUtil;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.FormatUtils;
import com.selnoto.android.util.ViewUtil;
import com.selnoto.android.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommunityFeedActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult; each value is a separate case in onActivityResult,
	 * so the five values must stay distinct.
	 */
	private static final int REQUEST_REFRESH = 0;
	private static final int REQUEST_REPLY = 1;
	private static final int REQUEST_COLLECT = 2;
	private static final int REQUEST_FOLLOW = 3;
	private static final int REQUEST_SHARE = 4;

	/**
	 * Lives in the activity layout, while most view fields below are looked up in the separately
	 * inflated headView.
	 */
	private ImageView collectIcon;
	private RecyclerView recyclerView;
	private View headView;
	private AvatarImageView avatarView;
	private TextView nameText;
	private TextView descriptionText;
	private TextView titleText;
	private TextView timeText;
	private TextView contentText;
	private UserGroupTextView userGroupText;
	private GridLayout imageLayout;
	private TextView replyCountText;
	private WebView richContentView;
	private ImageView likeIcon;
	private TextSwitcher likeCountSwitcher;
	private ImageView followButton;

	private FeedAdapter adapter;

	/**
	 * Comes first from the intent extra. loadFeed replaces it as a whole, and the like, collect
	 * and follow callbacks change its fields in place.
	 */
	private FeedItem feedItem;
	/**
	 * Full comment list in server (ascending) order; cleared and refilled on each successful
	 * comment fetch.
	 */
	private List<Comment> comments;
	/**
	 * Subset of comments written by the post's creator. It is filled lazily by the menu toggle, or
	 * by loadFeed when that mode is already on.
	 */
	private List<Comment> creatorComments;
	/**
	 * Chooses which of the two lists the adapter counts and indexes.
	 */
	private boolean showCreatorOnly;

	// 登录成功后要回复的评论
	private Comment pendingReplyComment;

	/**
	 * Puts the post under the "feed" key, which initViews reads back with getParcelableExtra.
	 */
	public static void start(Context context, FeedItem feedItem) {
		Intent intent = new Intent(context, CommunityFeedActivity.class);
		intent.putExtra("feed", (Parcelable) feedItem);
		context.startActivity(intent);
	}

	/**
	 * Same as start but adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is
	 * not an Activity.
	 */
	public static void startNewTask(Context context, FeedItem feedItem) {
		Intent intent = new Intent(context, CommunityFeedActivity.class);
		intent.putExtra("feed", (Parcelable) feedItem);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_feed);
		// initViews must run first: it sets feedItem and the lists that loadFeed reads, and it
		// draws the intent copy so the header shows before the network replies.
		initViews();
		loadFeed(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every case acts only on RESULT_OK, so a cancelled login or reply drops the pending
		// action.
		switch (requestCode) {
		case REQUEST_REPLY:
			if (resultCode == RESULT_OK) {
				// A null pendingReplyComment means the reply goes to the post itself, and a set
				// one means it goes to that comment. The field is cleared so a later login does
				// not reuse it.
				CommunityReplyActivity.startReply(this, feedItem, pendingReplyComment, REQUEST_REFRESH);
				pendingReplyComment = null;
			}
			break;
		case REQUEST_COLLECT:
			if (resultCode == RESULT_OK) {
				toggleCollect();
			}
			break;
		case REQUEST_FOLLOW:
			if (resultCode == RESULT_OK) {
				// Passing true makes the profile callback follow the creator only if the fresh
				// profile says they are not followed yet, so an existing follow is never undone
				// here.
				loadCreatorProfile(true);
			}
			break;
		case REQUEST_REFRESH:
			// 回复主帖已成功，本Activity需要刷新
			if (resultCode == RESULT_OK) {
				loadFeed(true);
			}
			break;
		case REQUEST_SHARE:
			if (resultCode == RESULT_OK) {
				requestSharePoint();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_feed_menu:
			// The title of the show-creator item reflects the current mode, so the same item
			// switches between the filtered and full lists.
			PopupMenu popupMenu = new PopupMenu(this, v);
			popupMenu.getMenuInflater().inflate(R.menu.community_feed, popupMenu.getMenu());
			if (showCreatorOnly) {
				popupMenu.getMenu().findItem(R.id.menu_show_creator).setTitle("查看全部");
			} else {
				popupMenu.getMenu().findItem(R.id.menu_show_creator).setTitle("只看楼主");
			}
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_report_user:
						reportUser();
						return true;
					case R.id.menu_report_feed:
						reportFeed();
						return true;
					case R.id.menu_show_creator:
						// An empty list triggers the scan of comments by matching creator id. For
						// example, with comments by A, B, A and post creator A, two comments are
						// copied.
						if (creatorComments.isEmpty()) {
							for (Comment comment : comments) {
								if (comment.creator.id.equals(feedItem.creator.id)) {
									creatorComments.add(comment);
								}
							}
						}
						// Flip the mode only after the list is filled, because getItemCount and
						// bindHolder read showCreatorOnly to decide which list to index.
						showCreatorOnly = !showCreatorOnly;
						recyclerView.getAdapter().notifyDataSetChanged();
						break;
					}
					return false;
				}
			});
			popupMenu.show();
			break;
		case R.id.community_feed_back:
			finish();
			break;
		case R.id.community_feed_collect:
			// Both login and a non-null creator are needed; otherwise login is started, and a
			// RESULT_OK there calls toggleCollect again.
			if (DalneLixApplicationLike.isLogin() && feedItem.creator != null) {
				toggleCollect();
			} else {
				LoginActivity.startForResult(this, null, REQUEST_COLLECT);
			}
			break;
		case R.id.community_feed_share:
			if (feedItem.creator != null) {
				RequestParams params = new RequestParams();
				params.put("postId", feedItem.id);
				// The share URL comes from the server for this postId. Only on success does
				// ShareActivity open, using the first image's origin URL, or
				// AppConfig.SHARE_IMAGE_URL when the post has no images.
				ApiClient.get("/community/post/share", params, new JsonCallback<String>(String.class) {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String url) {
						ShareActivity.startForResult(CommunityFeedActivity.this,
								getString(R.string.app_name) + "-" + feedItem.title,
								feedItem.text,
								feedItem.imageUrls.isEmpty() ? AppConfig.SHARE_IMAGE_URL : feedItem.imageUrls.get(0).originImageUrl,
								url, REQUEST_SHARE);
					}
				});
				// Logged as soon as the request is sent, whether or not the share URL arrives.
				AnalyticsUtil.onEventValue(this, "分享帖子", "帖子名", feedItem.title);
			}
			break;
		case R.id.community_feed_reply:
			if (DalneLixApplicationLike.isLogin() && feedItem.creator != null) {
				CommunityReplyActivity.startReply(this, feedItem, null, REQUEST_REFRESH);
				AnalyticsUtil.onEvent(this, "回帖");
			} else {
				// Clearing the field makes the reply after login target the post rather than a
				// comment chosen earlier.
				pendingReplyComment = null;
				LoginActivity.startForResult(this, null, REQUEST_REPLY);
			}
			break;
		case R.id.avatar:
			if (feedItem.creator != null) {
				// Tapping one's own avatar opens the personal page; any other creator opens their
				// user center.
				if (CommConfig.getConfig().loginedUser != null && feedItem.creator.id.equals(CommConfig.getConfig().loginedUser.id)) {
					startActivity(new Intent(this, CommunityMineActivity.class));
				} else {
					CommUserCenterActivity.start(this, feedItem.creator);
				}
			}
			break;
		case R.id.follow_user_btn:
			if (DalneLixApplicationLike.isLogin()) {
				toggleFollow();
			} else {
				LoginActivity.startForResult(this, null, REQUEST_FOLLOW);
			}
			break;
		case R.id.ll_like_area:
			AnalyticsUtil.onEvent(this, "点赞");
			if (feedItem.creator != null) {
				if (feedItem.isLiked) {
					// The local flag, count and icon change only after errCode 0, so a failed
					// request leaves the display as it was.
					CommunityApi.getSdk().postUnLike(feedItem.id, new Listeners.SimpleFetchListener() {
						@Override
						public void onComplete(Object response) {
							handleResponse((SimpleResponse) response);
						}

						public void handleResponse(SimpleResponse response) {
							if (response.errCode == 0) {
								feedItem.isLiked = false;
								feedItem.likeCount--;

								likeIcon.setImageResource(R.drawable.like_copy);
								likeCountSwitcher.setText(feedItem.likeCount + "");
							} else {
								ToastUtils.show(CommunityFeedActivity.this, "取消点赞失败");
							}
						}
					});
				} else {
					CommunityApi.getSdk().postLike(feedItem.id, new Listeners.SimpleFetchListener() {
						@Override
						public void onComplete(Object response) {
							handleResponse((SimpleResponse) response);
						}

						public void handleResponse(SimpleResponse response) {
							if (response.errCode == 0) {
								feedItem.isLiked = true;
								feedItem.likeCount++;

								// Rotation runs 0 to 360 degrees over 300 ms. Then scaleX and
								// scaleY grow from 0.2 to 1 together with overshoot, so the whole
								// effect lasts about 600 ms.
								AnimatorSet animatorSet = new AnimatorSet();
								ObjectAnimator animatorRotation = ObjectAnimator.ofFloat(likeIcon, "rotation", 0f, 360f).setDuration(300);
								animatorRotation.setInterpolator(new AccelerateInterpolator());
								ObjectAnimator animatorX = ObjectAnimator.ofFloat(likeIcon, "scaleX", 0.2f, 1f).setDuration(300);
								animatorX.setInterpolator(new OvershootInterpolator(4f));
								ObjectAnimator animatorY = ObjectAnimator.ofFloat(likeIcon, "scaleY", 0.2f, 1f).setDuration(300);
								animatorY.setInterpolator(new OvershootInterpolator(4f));
								// The icon and count are swapped when the scale phase starts, at
								// about 300 ms, so the new state appears while the icon is still
								// small.
								animatorY.addListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationStart(Animator animation) {
										likeIcon.setImageResource(R.drawable.like_copy_2);
										likeCountSwitcher.setText(feedItem.likeCount + "");
									}
								});
								animatorSet.play(animatorRotation);
								animatorSet.play(animatorX).with(animatorY).after(animatorRotation);
								animatorSet.start();
							} else {
								ToastUtils.show(CommunityFeedActivity.this, "点赞失败");
							}
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * Asks the server for share points with no parameters; a toast appears only when "point" is
	 * above 0 and a "message" key exists.
	 */
	private void requestSharePoint() {
		ApiClient.post("/pointTask/communityShare", null, new JsonCallback<Map>(Map.class) {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Map map) {
				handlePointResult(map);
			}

			private void handlePointResult(Map<String, Object> map) {
				if (map != null && map.containsKey("point")) {
					try {
						// If "point" is not an Integer the cast throws, the empty catch swallows
						// it, and no toast appears.
						if ((int) map.get("point") > 0 && map.containsKey("message")) {
							ToastUtils.show(CommunityFeedActivity.this, map.get("message").toString());
						}
					} catch (Exception ex) {
					}
				}
			}
		});
	}

	private void initViews() {
		// Paired with the unregister in onDestroy; without it refreshCreator would never receive
		// events.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		feedItem = intent.getParcelableExtra("feed");

		comments = new ArrayList<Comment>();
		creatorComments = new ArrayList<Comment>();

		collectIcon = findView(R.id.community_feed_collect);
		recyclerView = findView(R.id.community_feed_recycler);
		replyCountText = findView(R.id.community_feed_count_reply);

		// Inflated with no parent, so the root's XML layout params are dropped; the params set
		// below give it full width and wrapped height inside the RecyclerView.
		headView = getLayoutInflater().inflate(R.layout.activity_community_feed_head, null);
		followButton = (ImageView) headView.findViewById(R.id.follow_user_btn);
		avatarView = (AvatarImageView) headView.findViewById(R.id.avatar);
		nameText = (TextView) headView.findViewById(R.id.name);
		descriptionText = (TextView) headView.findViewById(R.id.description);
		titleText = (TextView) headView.findViewById(R.id.title);
		timeText = (TextView) headView.findViewById(R.id.time);
		contentText = (TextView) headView.findViewById(R.id.content);
		imageLayout = (GridLayout) headView.findViewById(R.id.image_layout);
		richContentView = (WebView) headView.findViewById(R.id.rich_content);
		userGroupText = (UserGroupTextView) headView.findViewById(R.id.user_group_text);
		likeIcon = (ImageView) headView.findViewById(R.id.iv_like_icon);
		likeCountSwitcher = (TextSwitcher) headView.findViewById(R.id.ts_like_count);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new FeedAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headView.setLayoutParams(params);

		// Draws the intent's copy of the post right away; loadFeed redraws it later with fresh
		// data.
		renderFeed();
	}

	private void loadFeed(final boolean refresh) {
		// The post and comment requests are sent together and can complete in either order.
		CommunityApi.getSdk().fetchFeedWithId(feedItem.id, new Listeners.FetchListener<FeedItemResponse>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(FeedItemResponse response) {
				handleFeed(response);
			}

			public void handleFeed(FeedItemResponse response) {
				if (response.errCode == 0) {
					// Replaces the intent copy with the fetched post before the profile reload and
					// redraw, since both read feedItem.creator.
					feedItem = response.result;
					loadCreatorProfile(false);
					renderFeed();
					if (refresh) {
						// Posted so the scroll runs after layout has counted the new rows. With
						// five comments the count is 6 and the target is position 5, the newest
						// comment in ascending order.
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, recyclerView.getLayoutManager().getItemCount() - 1);
							}
						});
						replyCountText.setText(String.format("已有%1$d条回帖", feedItem.commentCount));
					}
				}
			}
		});

		CommunityApi.getSdk().fetchFeedComments(feedItem.id, Comment.CommentOrder.ASC, new Listeners.SimpleFetchListener<CommentResponse>() {
			@Override
			public void onComplete(CommentResponse response) {
				if (response.errCode == 0) {
					comments.clear();
					comments.addAll(response.result);
					// Always emptied so a stale subset never stays. When the mode is off it stays
					// empty until the menu toggle fills it.
					creatorComments.clear();
					if (showCreatorOnly) {
						for (Comment comment : comments) {
							if (comment.creator.id.equals(feedItem.creator.id)) {
								creatorComments.add(comment);
							}
						}
					}
					recyclerView.getAdapter().notifyDataSetChanged();
				}
			}
		});
	}

	private void loadCreatorProfile(final boolean autoFollow) {
		// autoFollow is true only when returning from a login started by the follow button.
		CommunityApi.getSdk().fetchUserProfile(feedItem.creator.id, new Listeners.FetchListener<ProfileResponse>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(ProfileResponse response) {
				handleProfile(response);
			}

			public void handleProfile(ProfileResponse response) {
				if (response.errCode == 0) {
					// Replaces the creator with the fresh profile, so later follow calls and
					// isFollowed checks use server state.
					feedItem.creator = response.result;
					// The follow button appears only when the creator is someone other than the
					// logged-in user, or when no user is logged in.
					if (CommConfig.getConfig().loginedUser == null || !feedItem.creator.id.equals(CommConfig.getConfig().loginedUser.id)) {
						followButton.setVisibility(View.VISIBLE);
						if (feedItem.creator.isFollowed) {
							followButton.setImageResource(R.drawable.ico_community_me_following);
						} else {
							followButton.setImageResource(R.drawable.ico_community_me_follow);
							if (autoFollow) {
								follow();
							}
						}
					}
				}
			}
		});
	}

	private void renderFeed() {
		// Collect and like icon states are set before the early return, so they update even for a
		// post with no title and no text.
		if (feedItem.isCollected) {
			ViewUtil.activateRecursively(collectIcon);
		} else {
			ViewUtil.deactivateRecursively(collectIcon);
		}

		if (feedItem.isLiked) {
			ViewUtil.activateRecursively(likeIcon);
		} else {
			ViewUtil.deactivateRecursively(likeIcon);
		}

		// A post with neither title nor text leaves the header fields untouched.
		if (TextUtils.isEmpty(feedItem.title) && TextUtils.isEmpty(feedItem.text)) {
			return;
		}

		CommUser creator = feedItem.creator;

		avatarView.setImageUrl(creator.iconUrl);
		if (FormatUtils.isVerified(creator.customField)) {
			// Only ever made visible here; nothing in this method hides it again.
			headView.findViewById(R.id.verified_user_icon).setVisibility(View.VISIBLE);
		}
		nameText.setText(creator.name);
		String creatorInfo = buildCreatorInfo(creator);
		if (StringUtils.isEmpty(creatorInfo)) {
			descriptionText.setVisibility(View.GONE);
		} else {
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setText(creatorInfo);
		}
		titleText.setText(feedItem.title);

		// publishTime is a string of epoch milliseconds parsed with Long.valueOf; the topic list
		// follows the date.
		timeText.setText(String.format("%s 发布于 %s", DateFormatter.format(new Date(Long.valueOf(feedItem.publishTime))), joinTopics(feedItem.topics)));
		userGroupText.setup(feedItem.creator.customField);

		// setCurrentText changes the switcher without its animation, unlike the setText used after
		// a like.
		likeCountSwitcher.setCurrentText(feedItem.likeCount + "");
		likeIcon.setImageResource(feedItem.isLiked ? R.drawable.like_copy_2 : R.drawable.like_copy);

		replyCountText.setText(String.format("已有%1$d条回帖", feedItem.commentCount));

		// An empty rich_content means plain text plus an image grid; otherwise the HTML is loaded
		// into the WebView and the other two views are hidden.
		if (TextUtils.isEmpty(feedItem.rich_content)) {
			contentText.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.VISIBLE);
			richContentView.setVisibility(View.GONE);

			contentText.setText(feedItem.text);
			// The grid is rebuilt only when images exist, and notifyItemChanged(0) asks the list
			// to rebind the header row.
			if (feedItem.imageUrls.size() > 0) {
				imageLayout.setVisibility(View.VISIBLE);
				imageLayout.removeAllViews();
				showImages(feedItem.imageUrls, imageLayout);
				recyclerView.getAdapter().notifyItemChanged(0);
			}
		} else {
			contentText.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
			richContentView.setVisibility(View.VISIBLE);
			richContentView.loadData(feedItem.rich_content, "text/html;charset=utf-8", null);
		}
	}

	/**
	 * Names already starting with "#" are kept; others are wrapped. For example, "travel" and
	 * "#photo" give "#travel#，#photo". An empty topic list gives "".
	 */
	private String joinTopics(List<Topic> topics) {
		final List<String> list = new ArrayList<String>();
		for (Topic topic : topics) {
			if (topic.name.startsWith("#")) {
				list.add(topic.name);
			} else {
				String topicName = "#" + topic.name + "#";
				list.add(topicName);
			}
		}
		return TextUtils.join("，", list);
	}

	/**
	 * Builds square, center-cropped image tiles; each tapped tile opens the detail viewer at its
	 * own index with origin URLs.
	 */
	private void showImages(final List<ImageItem> images, GridLayout container) {
		container.removeAllViews();

		for (int i = 0; i < images.size(); i++) {
			ImageItem image = images.get(i);
			NetworkDraweeView imageView = new NetworkDraweeView(this);
			imageView.setAspectRatio(1f);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageUrl(image.middleImageUrl);
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotographyImageDetailActivity.startWithUrlList(CommunityFeedActivity.this, toUrlList(images), index);
				}
			});
			// Column weight 1 shares the row width equally between tiles.
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
			// Margins follow three tiles per row. For i = 4, i % 3 = 1 adds a left margin, and i
			// >= 3 adds a top margin because the tile is not in the first row.
			if (i % 3 > 0) {
				params.leftMargin = DensityUtils.dpToPx(this, 5);
			}
			if (i >= 3) {
				params.topMargin = DensityUtils.dpToPx(this, 5);
			}
			container.addView(imageView, params);
		}
	}

	/**
	 * Post and user reports share SpamReportListener, which only toasts success or failure.
	 */
	private void reportFeed() {
		CommunityApi.getSdk().spammerFeed(feedItem.id, new SpamReportListener());
	}

	private void reportUser() {
		CommunityApi.getSdk().spamUser(feedItem.creator.id, new SpamReportListener());
	}

	private class SpamReportListener implements Listeners.FetchListener<SimpleResponse> {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SimpleResponse response) {
			handleResponse(response);
		}

		public void handleResponse(SimpleResponse response) {
            ToastUtils.show(CommunityFeedActivity.this, response.errCode == 0 ? "举报成功" : "举报失败");
		}
	}

	/**
	 * Position 0 is the header; any later position p maps to index p - 1 of the list that
	 * showCreatorOnly selects.
	 */
	private class FeedAdapter extends RecyclerView.Adapter {

		private final int headerViewType = 0;
		private final int itemViewType = 1;
		/**
		 * The "HH" pattern is a 24-hour clock.
		 */
		private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return headerViewType;
			} else {
				return itemViewType;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((ItemViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			// The + 1 is the header, so with no comments the count is 1 and only the post shows.
			return showCreatorOnly ? creatorComments.size() + 1 : comments.size() + 1;
		}

		@Override
		public long getItemId(int position) {
			// The header gets -1 and each comment row gets its id's hashCode, taken from the same
			// list bindHolder uses.
			return position == 0 ? -1 : showCreatorOnly ? (long) creatorComments.get(position - 1).id.hashCode() : (long) comments.get(position - 1).id.hashCode();
		}

		public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
			ItemViewHolder holder = null;
			switch (viewType) {
			case headerViewType:
				// Every header holder wraps the one headView instance built in initViews.
				holder = ItemViewHolder.create(headView, viewType);
				break;
			case itemViewType:
				holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.activity_community_feed_item, parent, false), viewType);
				break;
			}
			return holder;
		}

		/**
		 * Only comment rows are bound here; header content is written directly by renderFeed.
		 */
		public void bindHolder(final ItemViewHolder holder, final int position) {
			switch (holder.viewType) {
			case itemViewType:
				final Comment comment;
				if (showCreatorOnly) {
					comment = creatorComments.get(position - 1);
				} else {
					comment = comments.get(position - 1);
				}
				final CommUser creator = comment.creator;
				holder.getTextView(R.id.floor).setText(comment.floor + "楼");
				holder.getStyledTextView(R.id.avatar).setImageUrl(creator.iconUrl);
				holder.getTextView(R.id.name).setText(creator.name);
				String description = buildCreatorInfo(creator);
				if (StringUtils.isEmpty(description)) {
					holder.getTextView(R.id.description).setVisibility(View.GONE);
				} else {
					holder.getTextView(R.id.description).setVisibility(View.VISIBLE);
					holder.getTextView(R.id.description).setText(description);
				}
				holder.getTextView(R.id.content).setText(comment.text);

				LinearLayout commentImageArea = (LinearLayout) holder.getView(R.id.comment_image_area);
				boolean hasImage = false;
				// The item layout's image views are reused, so each bind must reset the visibility
				// of all of them.
				if (comment.imageUrls.isEmpty()) {
					commentImageArea.setVisibility(View.GONE);
				} else {
					hasImage = true;
					commentImageArea.setVisibility(View.VISIBLE);
					for (int i = 0; i < commentImageArea.getChildCount(); i++) {
						// Comment images fill ImageViews that already exist in the item layout,
						// one per index. Images beyond the layout's children are not shown.
						NetworkDraweeView imageView = (NetworkDraweeView) commentImageArea.getChildAt(i);
						// Only the first imageUrls.size() children are made visible and rebound
						// here. The other children are hidden.
						if (i >= comment.imageUrls.size()) {
							imageView.setVisibility(View.GONE);
							continue;
						}
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageUrl(comment.imageUrls.get(i).middleImageUrl);
						final Comment commentItem = comment;
						final int index = i;
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PhotographyImageDetailActivity.startWithUrlList(CommunityFeedActivity.this, toUrlList(commentItem.imageUrls), index);
							}
						});
					}
				}

				boolean hasReply = false;
				// The quoted reply block shows only for a child comment with non-empty text.
				if (comment.childComment == null || TextUtils.isEmpty(comment.childComment.text)) {
					holder.getView(R.id.reply_layout).setVisibility(View.GONE);
				} else {
					hasReply = true;
					holder.getView(R.id.reply_layout).setVisibility(View.VISIBLE);
					holder.getTextView(R.id.reply_name).setText(comment.childComment.creator.name);
					holder.getTextView(R.id.reply_content).setText(comment.childComment.text);
					holder.getTextView(R.id.reply_floor).setText(comment.childComment.floor + "楼");
				}

				// The container for images and the quoted reply is hidden when a row has neither.
				if (!(hasImage || hasReply)) {
					holder.getView(R.id.other_layout).setVisibility(View.GONE);
				} else {
					holder.getView(R.id.other_layout).setVisibility(View.VISIBLE);
				}

				try {
					// createTime must match the adapter's "yyyy-MM-dd HH:mm:ss" pattern; on
					// ParseException the date text is not set.
					holder.getTextView(R.id.date).setText(DateFormatter.format(dateFormat.parse(comment.createTime)));
				} catch (ParseException ex) {
				}
				holder.getTextView(R.id.count_like).setText("" + comment.likeCount);
				if (comment.liked) {
					ViewUtil.activateRecursively(holder.getView(R.id.count_like));
				} else {
					ViewUtil.deactivateRecursively(holder.getView(R.id.count_like));
				}
				holder.getView(R.id.avatar).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommConfig.getConfig().loginedUser != null && creator.id.equals(CommConfig.getConfig().loginedUser.id)) {
							CommunityFeedActivity.this.startActivity(new Intent(CommunityFeedActivity.this, CommunityMineActivity.class));
						} else {
							CommUserCenterActivity.start(CommunityFeedActivity.this, creator);
						}
					}
				});

				// Final copy so the click closures below refer to this row's comment.
				final Comment target = comment;
				holder.getTextView(R.id.count_like).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommunityApi.getSdk().likeComment(target, new Listeners.FetchListener<SimpleResponse>() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SimpleResponse response) {
								handleResponse(response);
							}

							public void handleResponse(SimpleResponse response) {
								if (response.errCode == 0) {
									// 修改本地comment数据
									if (target.liked) {
										target.likeCount--;
									} else {
										target.likeCount++;
									}
									target.liked = !target.liked;
									// Uses the position captured when this row was bound.
									recyclerView.getAdapter().notifyItemChanged(position);
									ToastUtils.show(CommunityFeedActivity.this, "点赞成功");
								} else {
									ToastUtils.show(CommunityFeedActivity.this, "点赞失败");
								}
							}
						});
					}
				});
				holder.getView(R.id.count_comment).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (DalneLixApplicationLike.isLogin()) {
							CommunityReplyActivity.startReply(CommunityFeedActivity.this, feedItem, target, REQUEST_REFRESH);
						} else {
							// Stored so onActivityResult can open the reply to this comment once
							// login succeeds.
							pendingReplyComment = target;
							LoginActivity.startForResult(CommunityFeedActivity.this, null, REQUEST_REPLY);
						}
					}
				});
				break;
			}
		}
	}

	/**
	 * Reads the creator's customField as JSON: "w" is taken as epoch milliseconds and formatted
	 * with %tF (yyyy-MM-dd), and "h" is used as text. With both keys the parts are joined by " |
	 * "; with neither, or a null parse, the result is "".
	 */
	private String buildCreatorInfo(CommUser creator) {
		String description = "";
		JSONObject userInfo = JSONObject.parseObject(creator.customField);
		if (userInfo != null) {
			List<String> infos = new ArrayList<String>();
			if (userInfo.containsKey("w")) {
				infos.add(String.format("婚期 %tF", new Date(userInfo.getLongValue("w"))));
			}
			if (userInfo.containsKey("h")) {
				infos.add(userInfo.getString("h"));
			}
			description = TextUtils.join(" | ", infos);
		}
		return description;
	}

	private void toggleCollect() {
		// Branches on the current local flag; the flag and icon change only after the server
		// reports errCode 0.
		if (feedItem.isCollected) {
			CommunityApi.getSdk().cancelFavoriteFeed(feedItem.id, new Listeners.SimpleFetchListener<SimpleResponse>() {
				@Override
				public void onComplete(SimpleResponse response) {
					if (response.errCode == 0) {
						feedItem.isCollected = false;
						ViewUtil.deactivateRecursively(collectIcon);
						ToastUtils.show(CommunityFeedActivity.this, "取消收藏成功");
					} else {
						ToastUtils.show(CommunityFeedActivity.this, "取消收藏失败");
					}
				}
			});
		} else {
			AnalyticsUtil.onEventValue(this, "收藏", "帖子名", feedItem.title);
			CommunityApi.getSdk().favoriteFeed(feedItem.id, new Listeners.SimpleFetchListener<SimpleResponse>() {
				@Override
				public void onComplete(SimpleResponse response) {
					if (response.errCode == 0) {
						feedItem.isCollected = true;
						ViewUtil.activateRecursively(collectIcon);
						ToastUtils.show(CommunityFeedActivity.this, "收藏成功");
					} else {
						ToastUtils.show(CommunityFeedActivity.this, "收藏失败");
					}
				}
			});
		}
	}

	/**
	 * Keeps the image order so the index passed to the detail viewer points at the tapped image.
	 */
	private ArrayList<String> toUrlList(List<ImageItem> images) {
		final ArrayList<String> origins = new ArrayList<String>();
		for (ImageItem imageItem : images) {
			origins.add(imageItem.originImageUrl);
		}
		return origins;
	}

	/**
	 * Chooses by the creator's isFollowed, as last set by the profile load or a successful follow
	 * call.
	 */
	private void toggleFollow() {
		if (feedItem.creator.isFollowed) {
			cancelFollow();
		} else {
			follow();
			AnalyticsUtil.onEvent(this, "关注用户");
		}
	}

	/**
	 * 取消关注作者
	 */
	private void cancelFollow() {
		// On success the icon switches to the follow image and isFollowed is flipped. One specific
		// error code selects a separate message from the generic failure.
		CommunityApi.getSdk().cancelFollowUser(feedItem.creator, new Listeners.SimpleFetchListener<Response>() {
			@Override
			public void onComplete(Response response) {
				if (response.errCode == 0) {
					followButton.setImageResource(R.drawable.ico_community_me_follow);
					feedItem.creator.isFollowed = !feedItem.creator.isFollowed;

					ToastUtils.make(CommunityFeedActivity.this, getString(R.string.community_user_cancel_follow_success_tips), Toast.LENGTH_SHORT).show();
				} else if (response.errCode == 110000) {
					ToastUtils.make(CommunityFeedActivity.this, getString(R.string.community_user_not_followed_tips), Toast.LENGTH_SHORT).show();
				} else {
					ToastUtils.make(CommunityFeedActivity.this, getString(R.string.community_user_cancel_follow_fail_tips), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 关注作者
	 */
	private void follow() {
		// Mirrors cancelFollow: success sets the following image and flips isFollowed, and one
		// specific error code has its own message.
		CommunityApi.getSdk().followUser(feedItem.creator, new Listeners.SimpleFetchListener<Response>() {
			@Override
			public void onComplete(Response response) {
				if (response.errCode == 0) {
					followButton.setImageResource(R.drawable.ico_community_me_following);
					feedItem.creator.isFollowed = !feedItem.creator.isFollowed;

					ToastUtils.make(CommunityFeedActivity.this, getString(R.string.community_user_follow_success_tips), Toast.LENGTH_SHORT).show();
				} else if (response.errCode == 10007) {
					ToastUtils.make(CommunityFeedActivity.this, getString(R.string.community_user_followed_tips), Toast.LENGTH_SHORT).show();
				} else {
					ToastUtils.make(CommunityFeedActivity.this, getString(R.string.community_user_follow_fail_tips), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no event arrives for a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void refreshCreator(NotifyRefreshEvent notifyRefreshEvent) {
		if (notifyRefreshEvent != null) {
			// Only events for this screen's creator location reload the profile, without
			// auto-follow; other events are ignored.
			if (notifyRefreshEvent.getLocation() == LocationPost.COMMUNITY_FEED_ACTIVITY_CREATOR) {
				loadCreatorProfile(false);
			}
		}
	}
}
