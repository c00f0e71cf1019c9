/*
 * Binds a list of circle posts to reusable row views, each showing the author, the image, the
 * text, praise and comment counts and up to two comments. A row's views are looked up once, cached
 * in a ViewHolder stored as the view's tag, and rebound on every getView call. Each call also
 * reassigns all click listeners, so they act on the post bound at that moment. Praising, moving
 * and deleting send requests through HttpClient. On success they change the post object or the
 * shared posts list, then call notifyDataSetChanged so the list redraws. Detail screens get the
 * post as an extra, and a deletion is also reported to the owning fragment.
 */
package com.selnoto.android.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.ui.circle.CircleContentDetailActivity;
import com.selnoto.android.ui.circle.CircleImageDetailActivity;
import com.selnoto.android.ui.circle.CircleMainFragment;
import com.selnoto.android.ui.circle.CirclePraiseDetailActivity;
import com.selnoto.android.util.CircleNameResolver;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.CircleAtView;
import com.selnoto.android.widget.CircleIdentityView;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.widget.dialog.CircleAlbumDialog;
import com.selnoto.android.widget.dialog.CircleReportDialog;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCircleComment;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCirclePost;
import com.selnoto.common.mini.domain.MiniCircleUp;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.FileUtil;

import okhttp3.Call;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CirclePostAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, start activities and build dialogs; clicks that call
	 * startActivityForResult cast it to Activity, so it must be one.
	 */
	Context context;
	/**
	 * Receives the join-circle guide request from guests and the onPostDeleted notice after a
	 * deletion.
	 */
	CircleMainFragment fragment;
	/**
	 * Decides what a move does: with a nonzero value a moved post is dropped from this list, with
	 * zero it stays and only its album label changes.
	 */
	int albumId;
	/**
	 * Held by reference and changed in place by the move and delete callbacks, so the caller's
	 * list shrinks too.
	 */
	List<MiniCirclePost> posts;

	public CirclePostAdapter(Context context, CircleMainFragment fragment, List<MiniCirclePost> posts, int albumId) {
		this.context = context;
		this.fragment = fragment;
		this.posts = posts;
		this.albumId = albumId;
	}

	@Override
	public int getCount() {
		// The row count follows the live list, so removals show up after notifyDataSetChanged.
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and
		// every child view is looked up once and cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_circle_main_item, null);
			holder.avatar = (AvatarImageView) convertView.findViewById(R.id.circle_main_item_writer_avatar);
			holder.image = (NetworkKeepDraweeView) convertView.findViewById(R.id.circle_main_item_image);
			holder.moreButton = (ImageView) convertView.findViewById(R.id.circle_main_item_more);
			holder.writerName = (TextView) convertView.findViewById(R.id.circle_main_item_writer_name);
			holder.writerIdentity = (CircleIdentityView) convertView.findViewById(R.id.circle_main_item_writer_identity);
			holder.time = (TextView) convertView.findViewById(R.id.circle_main_item_time);
			holder.album = (TextView) convertView.findViewById(R.id.circle_main_item_album);
			holder.content = (CircleAtView) convertView.findViewById(R.id.circle_main_item_content);
			holder.praiseCount = (TextView) convertView.findViewById(R.id.circle_main_item_viewer_praise);
			holder.praiseDetailButton = (ImageView) convertView.findViewById(R.id.circle_main_item_viewer_praise_detail);
			holder.commentDetail = (TextView) convertView.findViewById(R.id.circle_main_item_viewer_comment_detail);
			holder.commentName1 = (TextView) convertView.findViewById(R.id.circle_main_item_viewer_comment_name1);
			holder.comment1Content = (CircleAtView) convertView.findViewById(R.id.circle_main_item_viewer_comment_content1);
			holder.commentName2 = (TextView) convertView.findViewById(R.id.circle_main_item_viewer_comment_name2);
			holder.comment2Content = (CircleAtView) convertView.findViewById(R.id.circle_main_item_viewer_comment_content2);
			holder.praiseButton = (TextView) convertView.findViewById(R.id.circle_main_item_praise);
			holder.commentButton = (TextView) convertView.findViewById(R.id.circle_main_item_comment);
			holder.shareButton = (TextView) convertView.findViewById(R.id.circle_main_item_share);
			holder.commentRow1 = (TableRow) convertView.findViewById(R.id.circle_main_item_viewer_comment_row1);
			holder.commentRow2 = (TableRow) convertView.findViewById(R.id.circle_main_item_viewer_comment_row2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners and callbacks below capture this holder and the post at this position as
		// finals.
		final ViewHolder holderCopy = holder;
		final MiniCirclePost post = posts.get(position);
		MiniCustomer customer = post.getMiniCustomer();
		List<MiniCircleComment> comments = post.getMiniCircleComments();
		holder.avatar.setCustomerAvatar(customer);
		// Uses the stored dimensions as the image's aspect ratio, for example 800 by 600 gives
		// 1.333. A zero width or height falls back to a square ratio instead of an infinite or NaN
		// one.
		if (post.getImageWidth() != 0 && post.getImageHeight() != 0) {
			holder.image.setAspectRatio((float) post.getImageWidth() / (float) post.getImageHeight());
			holder.image.setImageUrl(post.getImageFileName());
		} else {
			holder.image.setAspectRatio(1);
			holder.image.setImageUrl(post.getImageFileName());
		}
		holder.writerName.setText(CircleNameResolver.resolveCircleName(customer.getName(), post.getIdentity()));
		holder.writerIdentity.setIdentity(post.getIdentity());
		holder.time.setText(DateUtils.formatTime(post.getCreateTime()));
		holder.album.setText(post.getAlbumName());
		// Hides the text view for a null or empty body so no blank gap is left in the row.
		if (post.getContent() != null && !post.getContent().equals("")) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(post.getContent());
		} else {
			holder.content.setVisibility(View.GONE);
		}
		// Both counts come from the post's stored totals, not from the sizes of its embedded
		// lists.
		holder.praiseCount.setText(String.format("%d次赞", post.getUpCount()));
		holder.commentDetail.setText(String.format("查看所有%d条评价", post.getCommentCount()));
		// Shows at most the first two comments, for example five comments fill both rows with
		// comments 0 and 1. Rows left unused are hidden, so a recycled view never keeps another
		// post's comments.
		if (comments.size() == 0) {
			holder.commentRow1.setVisibility(View.GONE);
			holder.commentRow2.setVisibility(View.GONE);
		} else if (comments.size() == 1) {
			holder.commentRow1.setVisibility(View.VISIBLE);
			holder.commentRow2.setVisibility(View.GONE);
			holder.commentName1.setText(CircleNameResolver.resolveCircleName(comments.get(0).getMiniCustomer().getName(),
					comments.get(0).getIdentity()));
			holder.comment1Content.setText(comments.get(0).getContent());
		} else {
			holder.commentRow1.setVisibility(View.VISIBLE);
			holder.commentRow2.setVisibility(View.VISIBLE);
			holder.commentName1.setText(CircleNameResolver.resolveCircleName(comments.get(0).getMiniCustomer().getName(),
					comments.get(0).getIdentity()));
			holder.comment1Content.setText(comments.get(0).getContent());
			holder.commentName2.setText(CircleNameResolver.resolveCircleName(comments.get(1).getMiniCustomer().getName(),
					comments.get(1).getIdentity()));
			holder.comment2Content.setText(comments.get(1).getContent());
		}
		// The praise icon reflects the post's own isUp flag, which the praise callbacks flip
		// before redrawing.
		if (post.isUp()) {
			ViewUtils.setLeftDrawable(holder.praiseButton, R.drawable.circle_post_uped);
		} else {
			ViewUtils.setLeftDrawable(holder.praiseButton, R.drawable.circle_post_up);
		}
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Results come back to the hosting activity's onActivityResult with request code
				// 2, as they do for the comment screens below.
				Intent i = new Intent(context, CircleImageDetailActivity.class);
				i.putExtra("circlePost", post);
				((Activity) context).startActivityForResult(i, 2);
			}
		});
		holder.praiseCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The praise list screen opens only when the post carries at least one praise
				// entry; the detail button below uses the same check.
				if (post.getMiniCircleUps() != null && post.getMiniCircleUps().size() > 0) {
					Intent i = new Intent(context, CirclePraiseDetailActivity.class);
					i.putExtra("circlePost", post);
					context.startActivity(i);
				}
			}
		});
		holder.praiseDetailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (post.getMiniCircleUps() != null && post.getMiniCircleUps().size() > 0) {
					Intent i = new Intent(context, CirclePraiseDetailActivity.class);
					i.putExtra("circlePost", post);
					context.startActivity(i);
				}
			}
		});
		holder.commentDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scroll extra sets how CircleContentDetailActivity opens, and the comment
				// button later passes input instead.
				Intent i = new Intent(context, CircleContentDetailActivity.class);
				i.putExtra("circlePost", post);
				i.putExtra("scroll", true);
				((Activity) context).startActivityForResult(i, 2);
			}
		});
		holder.praiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests are asked to create or join a circle instead of praising
				if (CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.ghost) {
					new AlertDialog.Builder(context, R.style.AlertDialog).setMessage("想体验完整功能？马上创建或加入婚礼圈吧！")
							.setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									fragment.showJoinCircleGuide();
								}
							}).setNegativeButton("继续看看", null).show();
					return;
				}
				// Disabled until the request finishes, whether it succeeds or fails, so repeated
				// taps cannot send overlapping praise requests.
				holderCopy.praiseButton.setClickable(false);
				if (!post.isUp()) {
					Map<String, Object> map = new HashMap<>();
					map.put("postId", post.getId());
					map.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
					// Adds a praise for the post in the current circle. A non-null result marks it
					// praised and raises the count by one.
					HttpClient.getInstance().post(ApiUrls.circleUpUrl, null, map, new JsonCallback<MiniCircleUp>(MiniCircleUp.class) {
						@Override
						public void onSuccess(MiniCircleUp result) {
							if (result != null) {
								post.setUp(true);
								post.setUpCount(post.getUpCount() + 1);
								CirclePostAdapter.this.notifyDataSetChanged();
								// Adds an entry for DalneLixApplicationLike.user so the
								// praise-detail check above finds a non-empty list without
								// reloading.
								List<MiniCircleUp> ups = post.getMiniCircleUps();
								if (ups != null) {
									MiniCircleUp miniCircleUp = new MiniCircleUp();
									miniCircleUp.setMiniCustomer(DalneLixApplicationLike.user);
									ups.add(miniCircleUp);
								}
							}
							holderCopy.praiseButton.setClickable(true);
						}

						@Override
						public void onFailure(Call call, Exception e) {
							holderCopy.praiseButton.setClickable(true);
						}
					});
				} else {
					Map<String, Object> map = new HashMap<>();
					map.put("postId", post.getId());
					map.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
					// Removes the praise. The server's Boolean result must be true before the
					// local flag and the count are rolled back.
					HttpClient.getInstance().post(ApiUrls.circleUpDeleteUrl, null, map, new JsonCallback<Boolean>(Boolean.class) {
						@Override
						public void onSuccess(Boolean result) {
							if (result) {
								post.setUp(false);
								post.setUpCount(post.getUpCount() - 1);
								CirclePostAdapter.this.notifyDataSetChanged();
								List<MiniCircleUp> ups = post.getMiniCircleUps();
								if (ups != null) {
									// Removes the first entry whose customer id matches the
									// current user. The break right after the removal ends the
									// loop before the iterator is used again on the changed list.
									Iterator<MiniCircleUp> iterator = ups.iterator();
									while (iterator.hasNext()) {
										MiniCircleUp miniCircleUp = iterator.next();
										if (miniCircleUp.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()) {
											ups.remove(miniCircleUp);
											break;
										}
									}
								}
							}
							holderCopy.praiseButton.setClickable(true);
						}

						@Override
						public void onFailure(Call call, Exception e) {
							holderCopy.praiseButton.setClickable(true);
						}
					});
				}
			}
		});
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same detail screen as the comment summary, with the input extra
				// instead of scroll.
				Intent i = new Intent(context, CircleContentDetailActivity.class);
				i.putExtra("circlePost", post);
				i.putExtra("input", true);
				((Activity) context).startActivityForResult(i, 2);
			}
		});
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Writes the currently shown bitmap to a cache file at JPEG quality 100. The
					// stream is closed in finally even if compression throws, and any failure
					// shows a toast.
					File tempFile = FileUtil.createCacheFile(context, ".jpg");
					FileOutputStream shareOut = new FileOutputStream(tempFile);
					try {
						holderCopy.image.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, shareOut);
					} finally {
						shareOut.close();
					}
					Intent intent = new Intent();
					intent.setType("image/jpg");
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
					// Needed when starting an activity from a context that may not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(Intent.createChooser(intent, "分享到"));
				} catch (Exception e) {
					CustomToast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
		// One listener object both shows the popup and, through setOnMenuItemClickListener(this),
		// handles its items.
		holder.moreButton.setOnClickListener(new PostMenuListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(context, v);
				Menu menu = popupMenu.getMenu();
				// Moving and deleting are offered to circle managers and the post's author
				if (CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.creator
						|| CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.admin
						|| post.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()) {
					// Item ids choose the action in onMenuItemClick, and the order arguments place
					// save and report between move and delete for managers and authors.
					menu.add(0, 0, 0, "移动到其他相册");
					menu.add(0, 3, 3, "删除图片");
				}
				menu.add(0, 1, 1, "保存图片");
				menu.add(0, 2, 2, "举报不良内容");
				popupMenu.setOnMenuItemClickListener(this);
				popupMenu.show();
			}

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case 0: {
						CircleAlbumDialog dialog = new CircleAlbumDialog(context, CircleManager.getInstance().getCurrentCircle(), true);
						dialog.setListener(new CircleAlbumDialog.OnAlbumSelectedListener() {
							@Override
							public void onAlbumSelected(final MiniCircleAlbum miniCircleAlbum) {
								// Picking the album the post is already in returns without any
								// request.
								if (miniCircleAlbum.getId() == post.getCircleAlbumId()) {
									return;
								}
								// Only the exact reply success counts as done; any other reply
								// text is shown to the user as a toast.
								HttpClient.getInstance().put(String.format(ApiUrls.circlePostAlbumUrl, post.getId(),
										miniCircleAlbum.getId()), null, new StringCallback() {
									@Override
									public void onSuccess(String result) {
										if (result.equals("success")) {
											post.setAlbumName(miniCircleAlbum.getName());
											post.setCircleAlbumId(miniCircleAlbum.getId());
											if (albumId != 0) {
												posts.remove(post);
											}
											CirclePostAdapter.this.notifyDataSetChanged();
											CustomToast.makeText(context, "移动成功", Toast.LENGTH_SHORT).show();
										} else {
											CustomToast.makeText(context, result, Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
						dialog.show();
					}
					break;
					case 1: {
						try {
							// Saves the shown bitmap into AppConstants.appStorageDir with the same
							// compress-then-close pattern as sharing, and the toast shows the full
							// path.
							File photoFile = FileUtil.createPhotoFile(AppConstants.appStorageDir, ".jpg");
							FileOutputStream out = new FileOutputStream(photoFile);
							try {
								holderCopy.image.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();
							} finally {
								out.close();
							}
							CustomToast.makeText(context, "图片已保存到" + photoFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							CustomToast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
					break;
					case 2: {
						CircleReportDialog dialog = new CircleReportDialog(context, post);
						dialog.show();
					}
					break;
					case 3: {
						// Deletion first asks for confirmation, and the request is sent only from
						// the positive button.
						new AlertDialog.Builder(context, R.style.AlertDialog).setMessage("确定删除图片？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Map<String, Object> map = new HashMap<>();
										map.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
										// Sends the current circle id with the post id formatted
										// into the URL. On success, fragment.onPostDeleted is
										// called after the list is updated.
										HttpClient.getInstance().post(String.format(ApiUrls.circlePostDeleteUrl, post.getId()), null, map, new StringCallback() {
											@Override
											public void onSuccess(String result) {
												if (result.equals("success")) {
													// Removes the post object itself, so changes to the
													// list since bind time do not affect which post is
													// removed.
													posts.remove(post);
													CirclePostAdapter.this.notifyDataSetChanged();
													fragment.onPostDeleted();
													CustomToast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
												} else {
													CustomToast.makeText(context, result, Toast.LENGTH_SHORT).show();
												}
											}
										});
									}
								}).setNegativeButton("取消", null).show();
					}
					break;
				}
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Combines the click and popup-item interfaces so one anonymous class can implement both.
	 */
	abstract class PostMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

	}

	/**
	 * Caches the row's child views so rebinding a recycled row needs no further findViewById
	 * lookups.
	 */
	class ViewHolder {

		AvatarImageView avatar;
		NetworkKeepDraweeView image;
		ImageView praiseDetailButton;
		ImageView moreButton;
		TextView writerName;
		TextView time;
		TextView album;
		TextView praiseCount;
		TextView commentName1;
		TextView commentName2;
		TextView commentDetail;
		TextView praiseButton;
		TextView commentButton;
		TextView shareButton;
		CircleIdentityView writerIdentity;
		TableRow commentRow1;
		TableRow commentRow2;
		CircleAtView content;
		CircleAtView comment1Content;
		CircleAtView comment2Content;

		/**
		 * The outer adapter can still call this private constructor, because Java lets an
		 * enclosing class reach its inner class's private members.
		 */
		private ViewHolder() {
		}

	}

}
