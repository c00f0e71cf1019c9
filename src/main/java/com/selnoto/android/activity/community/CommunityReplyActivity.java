/*
 * Shows a screen for writing a reply to a community feed item, or to one comment on it, with text,
 * emoji and up to three photos. Picked photos are uploaded one by one as soon as they are added,
 * and each UploadPhoto keeps its own status, which PhotoAdapter reads to draw its progress or
 * retry overlay. Submitting is allowed only when the text is non-empty and every photo has reached
 * the succeed status. The comment is then built from the feed, the reply target and the uploaded
 * keys. On success the new comment goes back to the caller as the result, and a separate points
 * request is fired.
 */
package com.selnoto.android.activity.community;

import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.photography.CommentPostPhotoActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.PostCommentResponse;
import com.umeng.common.ui.emoji.EmojiBean;
import com.umeng.common.ui.emoji.EmojiBorad;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.UploadPhoto;
import com.selnoto.android.widget.TouchImageView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CommunityApi;
import com.selnoto.android.util.KeyboardHeightListener;
import com.selnoto.android.common.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The photos list is shared by the picker and preview results, the upload callbacks and
 * PhotoAdapter, and every change to it is followed by notifyDataSetChanged.
 */
public class CommunityReplyActivity extends BaseActivity {
	/**
	 * Request codes used to tell the photo picker result apart from the photo preview result,
	 * where photos may have been deleted.
	 */
	private static final int REQUEST_PICK_PHOTO = 0;
	private static final int REQUEST_DELETE_PHOTO = 1;
	/**
	 * Used only for the remaining-characters counter; nothing in this class cuts the text at this
	 * length.
	 */
	private final int MAX_LENGTH = 500;
	private final int MAX_PHOTOS = 3;
	private EditText contentEdit;
	private RecyclerView photoRecycler;
	private TextView countText;
	private ImageView expressionButton;
	private EmojiBorad emojiBoard;
	private BaseInputConnection inputConnection;
	/**
	 * Each entry pairs a local Uri with its upload state and, once uploaded, the remote key used
	 * by buildImageItems.
	 */
	private ArrayList<UploadPhoto> photos;
	private FeedItem feedItem;
	/**
	 * Null when the reply targets the feed itself rather than one of its comments.
	 */
	private Comment replyComment;

	/**
	 * Passing a null replyComment makes the reply go to the feed's creator; the caller gets the
	 * posted comment back under the "comment" extra with RESULT_OK.
	 */
	public static void startReply(Activity activity, FeedItem feedItem, @Nullable Comment replyComment, int requestCode) {
		Intent intent = new Intent(activity, CommunityReplyActivity.class);
		intent.putExtra("feed", (Parcelable) feedItem);
		intent.putExtra("comment", (Parcelable) replyComment);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_reply);
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PICK_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the complete new selection, not only the additions, so
				// addPhotos rebuilds the list from it.
				addPhotos(data.<Uri>getParcelableArrayListExtra("photoList"));
			}
			break;
		case REQUEST_DELETE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// Deleted photos are matched by Uri through indexOfPhoto; entries not found are
				// skipped, so an empty or stale list leaves the photos unchanged.
				for (UploadPhoto photo : data.<UploadPhoto>getParcelableArrayListExtra("deletePhotoList")) {
					int index = indexOfPhoto(photo.uri);
					if (index != -1) {
						photos.remove(index);
					}
				}
				photoRecycler.getAdapter().notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void finish() {
		// Asks for confirmation only when there is a draft to lose, meaning some text or at least
		// one photo.
		if (contentEdit.getText().length() > 0 || photos.size() > 0) {
			new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("是否放弃回复帖子？").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Calls the superclass directly so the confirmation is not shown again.
					CommunityReplyActivity.super.finish();
				}
			}).setNegativeButton("否", null).show();
		} else {
			super.finish();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.community_reply_back:
			finish();
			break;
		case R.id.community_reply_ok:
			// canSubmit already shows its own message when it refuses, so nothing else happens
			// here in that case.
			if (canSubmit()) {
				final LoadingDialog dialog = new LoadingDialog(this);
				dialog.show();
				CommunityApi.getInstance().postCommentforResult(buildComment(), new Listeners.FetchListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(Object o) {
						handleResponse((PostCommentResponse) o);
					}

					public void handleResponse(PostCommentResponse response) {
						// An errCode of 0 means the comment was posted; any other code keeps the
						// screen open so the user can retry.
						if (response.errCode == 0) {
							ToastUtils.makeText(CommunityReplyActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
							// Fired and not awaited, so the points toast may appear after this
							// screen has closed.
							requestCommentPoint();
							Intent intent = new Intent();
							intent.putExtra("comment", (Parcelable) response.getComment());
							setResult(Activity.RESULT_OK, intent);
							// Skips the overridden finish, whose discard prompt would otherwise
							// appear because the draft is still filled in.
							CommunityReplyActivity.super.finish();
						} else {
							ToastUtils.makeText(CommunityReplyActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
						}
						// Reached on both branches, so the loading dialog is dismissed whether or
						// not posting succeeded.
						dialog.dismiss();
					}
				});
			}
			break;
		case R.id.community_reply_image:
			// The current Uris are passed so the picker can start from the existing selection,
			// limited to MAX_PHOTOS.
			ArrayList<Uri> uriList = new ArrayList<>();
			for (UploadPhoto photo : photos) {
				uriList.add(photo.uri);
			}
			PickPhotoActivity.startPick(this, MAX_PHOTOS, uriList, true, REQUEST_PICK_PHOTO);
			break;
		case R.id.community_expression_image:
			// Toggles between the emoji board and the soft keyboard so that only one of them is
			// visible at a time.
			if (emojiBoard.getVisibility() == View.VISIBLE) {
				emojiBoard.setVisibility(View.GONE);
				KeyboardUtil.showKeyboard(this, contentEdit);
			} else {
				KeyboardUtil.hideKeyboard(contentEdit);
				// The 100 ms delay lets the keyboard start closing before the board appears, so
				// the two are not shown together.
				emojiBoard.postDelayed(new Runnable() {
					@Override
					public void run() {
						emojiBoard.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
			break;
		}
	}

	private void requestCommentPoint() {
		// No parameters are sent. A failure is ignored because the points are only a bonus on top
		// of an already posted reply.
		ApiClient.post("/pointTask/communityComment", (RequestParams) null, new JsonCallback(Map.class) {
			@Override
			public void onFailure() {
			}

			@Override
			public void onSuccess(Object o) {
                handlePoint((Map<String, Object>) o);
			}

            public void handlePoint(Map<String, Object> data) {
                // The message is shown only when points were actually awarded; for example, a
                // point value of 0 shows nothing.
                if (data != null && (Integer) data.get("point") > 0) {
                    ToastUtils.show(CommunityReplyActivity.this, (String) data.get("message"));
                }
            }
		});
	}

	private void initViews() {
		// Both extras come from startReply; the feed extra is assumed present, since the hint and
		// buildComment read it without a check.
		feedItem = (FeedItem) getIntent().getParcelableExtra("feed");
		replyComment = getIntent().getParcelableExtra("comment");
		photos = new ArrayList<>();
		contentEdit = findView(R.id.community_reply_content);
		photoRecycler = findView(R.id.community_reply_recycler);
		countText = findView(R.id.community_reply_count);
		expressionButton = findView(R.id.community_expression_image);
		emojiBoard = findView(R.id.emojiboard);

        // Used to send a delete key event into contentEdit, so the emoji board's delete key
        // removes text the same way a keyboard backspace does.
        inputConnection = new BaseInputConnection(contentEdit,true);
        emojiBoard.setOnEmojiItemClickListener(new EmojiBorad.OnEmojiItemClickListener() {
            @Override
            public void onItemClick(EmojiBean emoji) {
                //按下的是删除
                if("delete".equals(emoji.getEmoji())){
                    // Only the key-down event is sent.
                    inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
                }else{
                    // When there is no cursor the emoji is appended at the end; otherwise it
                    // replaces the selection.
                    int index = contentEdit.getSelectionStart();
                    int secondIndex = contentEdit.getSelectionEnd();
                    if(index < 0){
                        contentEdit.append(emoji.getEmoji());
                    }else{
                        Editable editable = contentEdit.getText();
                        // Selection start and end can arrive in either order, so they are sorted.
                        // For example, start 5 and end 2 replace the range 2 to 5, and equal
                        // values simply insert at the cursor.
                        int start = Math.min(index,secondIndex);
                        int end = Math.max(index,secondIndex);
                        editable.replace(start, end, emoji.getEmoji(),
                                0, emoji.getEmoji().length());
                    }
                }
            }
        });
		// When the soft keyboard appears, the emoji board is hidden, which keeps the board and
		// keyboard from overlapping even when the keyboard is opened by tapping the text field.
		new KeyboardHeightListener(this).setListener(new KeyboardHeightListener.OnKeyboardVisibilityListener() {
			@Override
			public void onVisibilityChanged(boolean visible, int height) {
				if (visible) {
					emojiBoard.setVisibility(View.GONE);
				}
			}
		});
		photoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		photoRecycler.setAdapter(new PhotoAdapter());
		photoRecycler.setItemAnimator(new DefaultItemAnimator());
		// The hint names the comment author when replying to a comment, and otherwise the feed
		// creator.
		contentEdit.setHint(String.format("回复 %s", replyComment == null ? feedItem.creator.name : replyComment.creator.name));
		countText.setText(MAX_LENGTH + "");
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Shows the characters left; for example, 12 characters typed shows 488.
				countText.setText((MAX_LENGTH - editable.length()) + "");
			}
		});

	}

	/**
	 * Keeps the picker's order, caps the result at MAX_PHOTOS, and drops any current photo missing
	 * from uriList.
	 */
	private void addPhotos(List<Uri> uriList) {
		List<UploadPhoto> uploadPhotos = new ArrayList<>();
		for (Uri uri : uriList) {
			// Stops after MAX_PHOTOS entries, so a longer picker result is cut to its first three.
			if (uploadPhotos.size() >= MAX_PHOTOS) {
				break;
			}
			UploadPhoto photo = new UploadPhoto(uri);
			// An equal existing entry is reused so its upload status and key are kept and it is
			// not uploaded again; only new Uris start an upload.
			int index = photos.indexOf(photo);
			if (index != -1) {
				uploadPhotos.add(photos.get(index));
			} else {
				uploadPhotos.add(photo);
				uploadPhoto(photo);
			}
		}
		// Cleared and refilled in place rather than replaced, because the adapter and callbacks
		// read this same list object.
		photos.clear();
		photos.addAll(uploadPhotos);
		photoRecycler.getAdapter().notifyDataSetChanged();
	}

	private void uploadPhoto(final UploadPhoto photo) {
		// Marked ongoing before the network call so the overlay shows progress at once; this also
		// applies to retries started from the failure overlay.
		photo.uploadStatus = UploadPhoto.Status.ongoing;
		photoRecycler.getAdapter().notifyDataSetChanged();
		RequestParams params = new RequestParams();
		params.put("count", 1);
		// Asks for one file name, token and bucket, then uploads the file to storage under that
		// name.
		ApiClient.get("/community/getImageFileNameAndToken", params, new ListCallback<Map<String, String>>(Map.class) {
			@Override
			public void onFailure() {
				photo.uploadStatus = UploadPhoto.Status.failure;
				photoRecycler.getAdapter().notifyDataSetChanged();
			}

			@Override
			public void onSuccess(List<Map<String, String>> list) {
				// An empty answer is treated like a network failure, so the photo shows the retry
				// overlay.
				if (list == null || list.size() == 0) {
					onFailure();
				} else {
					String fileName = list.get(0).get("fileName");
					String token = list.get(0).get("token");
					final String bucket = list.get(0).get("bucket");
					// Every failure path ends in the outer onFailure, which marks the photo failed
					// and lets the user retry it.
					ImageUploader.upload(CommunityReplyActivity.this, photo.uri, false, fileName, token, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response) {
							if (!info.isOK()) {
								onFailure();
							} else {
								// The stored key joins the bucket and the returned key directly;
								// buildImageItems adds size suffixes to it.
								photo.key = bucket + key;
								photo.uploadStatus = UploadPhoto.Status.succeed;
								photoRecycler.getAdapter().notifyDataSetChanged();
							}
						}
					}, null);
				}
			}
		});
	}

	/**
	 * Checked before posting: empty text blocks submission even when photos are attached, and any
	 * photo still uploading or failed blocks it too.
	 */
	private boolean canSubmit() {
		if (contentEdit.getText().length() == 0) {
			ToastUtils.show(this, "内容不能为空");
			return false;
		}
		for (UploadPhoto photo : photos) {
			if (photo.uploadStatus != UploadPhoto.Status.succeed) {
				new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(true).setMessage("图片还没完成上传").setPositiveButton("确定", null).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the request body from the current text, the uploaded images and the reply target. The
	 * creator is set only for a logged-in user, using the current customer id as a string.
	 */
	private Comment buildComment() {
		Comment comment = new Comment();
		comment.text = contentEdit.getText().toString();
		comment.imageUrls = buildImageItems();
		comment.feedId = feedItem.id;
		if (DalneLixApplicationLike.isLogin()) {
			comment.creator = new CommUser();
			comment.creator.id = DalneLixApplicationLike.user.getId() + "";
		}
		// A reply to a comment targets that comment's author and id; a reply to the feed targets
		// the feed's creator with no comment id.
		if (replyComment != null) {
			comment.replyUser = replyComment.creator;
			comment.replyCommentId = replyComment.id;
		} else {
			comment.replyUser = feedItem.creator;
		}
		return comment;
	}

	/**
	 * Relies on canSubmit having confirmed that every photo has a key. For a key of "bk/abc", the
	 * thumbnail and middle URLs are "bk/abc-middle" and the origin URL is "bk/abc-origin".
	 */
	private List<ImageItem> buildImageItems() {
		List<ImageItem> items = new ArrayList<>(photos.size());
		for (UploadPhoto photo : photos) {
			ImageItem item = new ImageItem();
			item.thumbnail = photo.key + "-middle";
			item.middleImageUrl = photo.key + "-middle";
			item.originImageUrl = photo.key + "-origin";
			items.add(item);
		}
		return items;
	}

	/**
	 * Compares by Uri alone and returns -1 when there is no match, unlike addPhotos, which uses
	 * UploadPhoto equality.
	 */
	private int indexOfPhoto(Uri uri) {
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).uri.equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Lays out an add button in the first slot while fewer than MAX_PHOTOS photos exist, followed
	 * by one item per photo.
	 */
	private class PhotoAdapter extends RecyclerView.Adapter {
		private final int ADD_TYPE = 0;
		private final int PHOTO_TYPE = 1;

		@Override
		public int getItemViewType(int position) {
			// With 2 photos, position 0 is the add button; with 3 photos, every position is a
			// photo.
			return (position == 0 && photos.size() < MAX_PHOTOS) ? ADD_TYPE : PHOTO_TYPE;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
			case ADD_TYPE:
				holder = new AddPhotoViewHolder(getLayoutInflater().inflate(R.layout.activity_community_post_add, parent, false));
				break;
			case PHOTO_TYPE:
				holder = new PhotoViewHolder(getLayoutInflater().inflate(R.layout.activity_community_post_image, parent, false));
				break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			if (viewHolder instanceof PhotoViewHolder) {
				// the add button occupies the first slot while more photos can be added
				if (photos.size() < MAX_PHOTOS) {
					// For example, with 2 photos, adapter position 2 maps to photos index 1.
					position--;
				}
				final UploadPhoto photo = photos.get(position);
				final int photoIndex = position;
				// A succeeded photo hides the overlay; an ongoing one shows a spinner and ignores
				// taps; a failed one shows a retry prompt that restarts its upload.
				switch (photo.uploadStatus) {
				case ongoing:
					((PhotoViewHolder) viewHolder).frameLayout.setVisibility(View.VISIBLE);
					((PhotoViewHolder) viewHolder).statusText.setText("正在上传");
					((PhotoViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
					((PhotoViewHolder) viewHolder).failureIcon.setVisibility(View.GONE);
					((PhotoViewHolder) viewHolder).frameLayout.setOnClickListener(null);
					((PhotoViewHolder) viewHolder).frameLayout.setClickable(false);
					break;
				case succeed:
					((PhotoViewHolder) viewHolder).frameLayout.setVisibility(View.GONE);
					break;
				case failure:
					((PhotoViewHolder) viewHolder).frameLayout.setVisibility(View.VISIBLE);
					((PhotoViewHolder) viewHolder).statusText.setText("点击重试");
					((PhotoViewHolder) viewHolder).progressBar.setVisibility(View.GONE);
					((PhotoViewHolder) viewHolder).failureIcon.setVisibility(View.VISIBLE);
					((PhotoViewHolder) viewHolder).frameLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							uploadPhoto(photo);
						}
					});
					break;
				}
				((PhotoViewHolder) viewHolder).photoView.setImageUrl(photo.uri.toString());
				((PhotoViewHolder) viewHolder).photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the preview at this photo with the whole list; photos removed
						// there come back through the REQUEST_DELETE_PHOTO result.
						Intent intent = new Intent(CommunityReplyActivity.this, CommentPostPhotoActivity.class);
						intent.putParcelableArrayListExtra("uploadPhotoList", photos);
						intent.putExtra("position", photoIndex);
						startActivityForResult(intent, REQUEST_DELETE_PHOTO);
					}
				});
				((PhotoViewHolder) viewHolder).deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by the index captured at bind time; the full refresh then
						// rebinds every item with fresh indexes.
						photos.remove(photoIndex);
						photoRecycler.getAdapter().notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			// With no photos the list is empty and the add button is not shown. Otherwise, 1 photo
			// gives 2 items and 2 or 3 photos give 3 items.
			return photos.isEmpty() ? 0 : Math.min(photos.size() + 1, MAX_PHOTOS);
		}

		@Override
		public long getItemId(int position) {
			// The add slot gets id -1 and photos use their Uri hash, mapping positions in the same
			// way as onBindViewHolder.
			if (photos.size() < MAX_PHOTOS) {
				return position == 0 ? -1 : photos.get(position - 1).uri.hashCode();
			} else {
				return photos.get(position).uri.hashCode();
			}
		}

		/**
		 * Holds the thumbnail, the upload status overlay with its spinner, failure icon and text,
		 * and the delete button for one photo.
		 */
		private class PhotoViewHolder extends RecyclerView.ViewHolder {
			NetworkDraweeView photoView;
			LinearLayout frameLayout;
			CircleProgressBar progressBar;
			ImageView failureIcon;
			TextView statusText;
			ImageView deleteButton;

			public PhotoViewHolder(View itemView) {
				super(itemView);
				photoView = (NetworkDraweeView) itemView.findViewById(R.id.photo);
				frameLayout = (LinearLayout) itemView.findViewById(R.id.frame);
				progressBar = (CircleProgressBar) itemView.findViewById(R.id.pb);
				failureIcon = (ImageView) itemView.findViewById(R.id.failure);
				statusText = (TextView) itemView.findViewById(R.id.text);
				deleteButton = (ImageView) itemView.findViewById(R.id.delete);
			}
		}

		/**
		 * Its click opens the picker in the same way as the community_reply_image button, starting
		 * from the current selection.
		 */
		private class AddPhotoViewHolder extends RecyclerView.ViewHolder {
			TouchImageView addPhotoView;

			public AddPhotoViewHolder(View itemView) {
				super(itemView);
				addPhotoView = (TouchImageView) itemView.findViewById(R.id.photo);
				addPhotoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<Uri> uriList = new ArrayList<>();
						for (UploadPhoto photo : photos) {
							uriList.add(photo.uri);
						}
						PickPhotoActivity.startPick(CommunityReplyActivity.this, MAX_PHOTOS, uriList, true, REQUEST_PICK_PHOTO);
					}
				});
			}
		}
	}
}
