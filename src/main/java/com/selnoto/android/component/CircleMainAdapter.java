/*
 * Binds a list of circle posts to feed rows and wires each row's buttons to screens, dialogs and
 * server calls. getView reuses rows through a Holder, fills them from one MiniCirclePost, and
 * attaches listeners that capture that post and Holder. Like, unlike, move and delete post to
 * AppClient and change the shared post object or mCirclePostList only after the server reports
 * success. Move and delete then call notifyDataSetChanged, and delete also asks the owning
 * fragment to refresh its empty view. Opening another screen requires mContext to be an Activity.
 */
package com.selnoto.android.component;

import com.selnoto.android.ui.circle.CircleImageDetailActivity;
import com.selnoto.android.ui.circle.CircleMainFragment;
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

import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.util.Toaster;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.circle.CircleContentDetailActivity;
import com.selnoto.android.ui.circle.CirclePraiseDetailActivity;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.tool.CircleUtil;
import com.selnoto.android.tool.DateUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.tool.ZhugeUtil;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.CircleAtView;
import com.selnoto.android.widget.CircleIdentityView;
import com.selnoto.android.ui.NetworkImageView;
import com.selnoto.android.widget.dialog.CircleAlbumDialog;
import com.selnoto.android.widget.dialog.CircleReportDialog;
import com.selnoto.common.mini.domain.MiniCircleAlbum;
import com.selnoto.common.mini.domain.MiniCircleComment;
import com.selnoto.common.mini.domain.MiniCircleMember;
import com.selnoto.common.mini.domain.MiniCirclePost;
import com.selnoto.common.mini.domain.MiniCircleUp;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListView adapter for the feed. Its only source of data is the post list passed in, which it
 * reads on every bind and may shrink after a move or delete.
 */
public class CircleMainAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owning fragment. It is used to show the join guide for ghost users and to refresh the empty
     * view after a delete.
     */
    private CircleMainFragment mCircleMainFragment;
    /**
     * Kept by reference, not copied. Removals made here change the caller's list, and any change
     * the caller makes needs notifyDataSetChanged before the ListView sees it.
     */
    private List<MiniCirclePost> mCirclePostList;
    /**
     * Album filter for this feed. It only matters after a move: if it is nonzero, the moved post
     * is dropped from the list.
     */
    private int mAlbumId;

    /**
     * mContext must be an Activity, because the click handlers cast it to start activities for a
     * result.
     */
    public CircleMainAdapter(Context mContext, CircleMainFragment fragment, List<MiniCirclePost> mCirclePostList,
            int mAlbumId) {
        this.mContext = mContext;
        this.mCircleMainFragment = fragment;
        this.mCirclePostList = mCirclePostList;
        this.mAlbumId = mAlbumId;
    }

    @Override
    public int getCount() {
        // The row count equals the list size, so the list must not be null.
        return mCirclePostList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position. getView reads the post straight from mCirclePostList by
        // index instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Returns 0 for every position, so row ids cannot tell posts apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // Inflating and running findViewById happen only for new rows. A recycled row gets its
        // cached views back from the Holder stored in its tag.
        if (convertView == null) {
            holder = new Holder();
            // Inflated with a null parent, so the row's layout size is set by the ListView rather
            // than by the item layout's root params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_circle_main_item, null);
            holder.writerAvatarIV = (AvatarImageView) convertView.findViewById(R.id.circle_main_item_writer_avatar);
            holder.imageIV = (NetworkImageView) convertView.findViewById(R.id.circle_main_item_image);
            holder.moreIV = (ImageView) convertView.findViewById(R.id.circle_main_item_more);
            holder.writerNameTV = (TextView) convertView.findViewById(R.id.circle_main_item_writer_name);
            holder.writerIdentityTV = (CircleIdentityView) convertView
                    .findViewById(R.id.circle_main_item_writer_identity);
            holder.timeTV = (TextView) convertView.findViewById(R.id.circle_main_item_time);
            holder.albumTV = (TextView) convertView.findViewById(R.id.circle_main_item_album);
            holder.contentTV = (CircleAtView) convertView.findViewById(R.id.circle_main_item_content);
            holder.viewerPraiseTV = (TextView) convertView.findViewById(R.id.circle_main_item_viewer_praise);
            holder.viewerPraiseDetailIV = (ImageView) convertView
                    .findViewById(R.id.circle_main_item_viewer_praise_detail);
            holder.viewerCommentDetailTV = (TextView) convertView
                    .findViewById(R.id.circle_main_item_viewer_comment_detail);
            holder.viewerCommentNameTV1 = (TextView) convertView
                    .findViewById(R.id.circle_main_item_viewer_comment_name1);
            holder.viewerCommentContentTV1 = (CircleAtView) convertView
                    .findViewById(R.id.circle_main_item_viewer_comment_content1);
            holder.viewerCommentNameTV2 = (TextView) convertView
                    .findViewById(R.id.circle_main_item_viewer_comment_name2);
            holder.viewerCommentContentTV2 = (CircleAtView) convertView
                    .findViewById(R.id.circle_main_item_viewer_comment_content2);
            holder.praiseTV = (TextView) convertView.findViewById(R.id.circle_main_item_praise);
            holder.commentTV = (TextView) convertView.findViewById(R.id.circle_main_item_comment);
            holder.shareTV = (TextView) convertView.findViewById(R.id.circle_main_item_share);
            holder.commentTR1 = (TableRow) convertView.findViewById(R.id.circle_main_item_viewer_comment_row1);
            holder.commentTR2 = (TableRow) convertView.findViewById(R.id.circle_main_item_viewer_comment_row2);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // These finals are captured by the listeners below. Each listener acts on the post bound
        // at this moment, not on whatever the row shows later.
        final MiniCirclePost circlePost = mCirclePostList.get(i);
        MiniCustomer writer = circlePost.getMiniCustomer();
        final List<MiniCircleComment> commentList = circlePost.getMiniCircleComments();

        holder.writerAvatarIV.setCustomerAvatar(writer);
        // The image box takes the post's width/height ratio, for example 800x600 gives 1.333. If
        // either side is 0 it falls back to a square 1.0, which avoids a zero ratio or a division
        // by zero.
        if (circlePost.getImageWidth() != 0 && circlePost.getImageHeight() != 0) {
            holder.imageIV
                    .setAspectRatio((float) circlePost.getImageWidth() / (float) circlePost.getImageHeight());
            holder.imageIV.displayImage(circlePost.getImageFileName());
        } else {
            holder.imageIV.setAspectRatio(1.0f);
            holder.imageIV.displayImage(circlePost.getImageFileName());
        }
        holder.writerNameTV.setText(CircleUtil.getShowName(writer.getName(), circlePost.getIdentity()));
        holder.writerIdentityTV.setIdentity(circlePost.getIdentity());
        holder.timeTV.setText(DateUtil.format(circlePost.getCreateTime()));
        holder.albumTV.setText(circlePost.getAlbumName());
        // Text is hidden entirely when it is null or empty, so a recycled row never shows the
        // previous post's text.
        if (circlePost.getContent() != null && !circlePost.getContent().equals("")) {
            holder.contentTV.setVisibility(View.VISIBLE);
            holder.contentTV.setText(circlePost.getContent());
        } else {
            holder.contentTV.setVisibility(View.GONE);
        }

        // The counts come from the post's own counters, not from the size of its up or comment
        // lists. The comment list below may hold only a preview.
        holder.viewerPraiseTV.setText(String.format("%d次赞", circlePost.getUpCount()));
        holder.viewerCommentDetailTV.setText(String.format("查看所有%d条评价", circlePost.getCommentCount()));

        // At most two comments show inline. Zero hides both rows, one shows row 1, and two or more
        // show the first two in list order. commentList must not be null.
        if (commentList.size() == 0) {
            holder.commentTR1.setVisibility(View.GONE);
            holder.commentTR2.setVisibility(View.GONE);
        } else if (commentList.size() == 1) {
            holder.commentTR1.setVisibility(View.VISIBLE);
            holder.commentTR2.setVisibility(View.GONE);
            holder.viewerCommentNameTV1.setText(CircleUtil.getShowName(commentList.get(0).getMiniCustomer().getName(),
                    commentList.get(0).getIdentity()));
            holder.viewerCommentContentTV1.setText(commentList.get(0).getContent());
        } else {
            holder.commentTR1.setVisibility(View.VISIBLE);
            holder.commentTR2.setVisibility(View.VISIBLE);
            holder.viewerCommentNameTV1.setText(CircleUtil.getShowName(commentList.get(0).getMiniCustomer()
                    .getName(), commentList.get(0).getIdentity()));
            holder.viewerCommentContentTV1.setText(commentList.get(0).getContent());

            holder.viewerCommentNameTV2.setText(CircleUtil.getShowName(commentList.get(1).getMiniCustomer()
                    .getName(), commentList.get(1).getIdentity()));
            holder.viewerCommentContentTV2.setText(commentList.get(1).getContent());
        }

        // The like icon's filled or empty state comes from isUp. The like handler flips both the
        // flag and the icon together.
        if (circlePost.isUp()) {
            ViewUtils.setLeftDrawable(holder.praiseTV, R.drawable.circle_post_uped);
        } else {
            ViewUtils.setLeftDrawable(holder.praiseTV, R.drawable.circle_post_up);
        }

        // Request code 2 is also used by the comment-count and comment buttons, so whoever handles
        // the result cannot tell these three launches apart by code.
        holder.imageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CircleImageDetailActivity.class);
                intent.putExtra("circlePost", circlePost);
                ((Activity) mContext).startActivityForResult(intent, 2);
            }
        });

        holder.viewerPraiseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like list screen opens only when the post carries a non-empty up list. A
                // null or empty list makes this tap do nothing.
                if (circlePost.getMiniCircleUps() != null && circlePost.getMiniCircleUps().size() > 0) {
                    Intent intent = new Intent(mContext, CirclePraiseDetailActivity.class);
                    intent.putExtra("circlePost", circlePost);
                    mContext.startActivity(intent);
                }
            }
        });

        // Does the same as the like-count label, so tapping the arrow icon or the count opens the
        // same screen.
        holder.viewerPraiseDetailIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (circlePost.getMiniCircleUps() != null && circlePost.getMiniCircleUps().size() > 0) {
                    Intent intent = new Intent(mContext, CirclePraiseDetailActivity.class);
                    intent.putExtra("circlePost", circlePost);
                    mContext.startActivity(intent);
                }
            }
        });

        holder.viewerCommentDetailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll extra is set here. The comment button sets input instead, so the same
                // detail screen opens in a different state.
                Intent intent = new Intent(mContext, CircleContentDetailActivity.class);
                intent.putExtra("circlePost", circlePost);
                intent.putExtra("scroll", true);
                ((Activity) mContext).startActivityForResult(intent, 2);
            }
        });

        holder.praiseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ghost users cannot like posts. They get a prompt whose positive button hands off
                // to the fragment's join-circle guide, and the negative button just closes it.
                if (CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.ghost) {
                    new AlertDialog.Builder(mContext, R.style.AlertDialog)
                            .setMessage("想体验完整功能？马上创建或加入婚礼圈吧！")
                            .setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mCircleMainFragment.showJoinCircleGuide();
                                }
                            }).setNegativeButton("继续看看", null).show();
                } else {
                    // Turned off until the request's callback runs, on either success or failure,
                    // so a second tap cannot send a duplicate like or unlike.
                    holder.praiseTV.setClickable(false);
                    // isUp decides which endpoint to call. Not liked posts to /circleUp, already
                    // liked posts to /circleUp/delete, both with the post and current circle ids.
                    if (!circlePost.isUp()) {
                        ZhugeUtil.track(mContext, "婚礼圈点赞");
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("postId", circlePost.getId());
                        params.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
                        AppClient.post("/circleUp", null, params, new ObjectHttpResponseHandler<MiniCircleUp>(
                                MiniCircleUp.class) {
                            @Override
                            public void onSuccess(MiniCircleUp baseMessageForObject) {
                                // A null body counts as no change. The icon, flag and count stay
                                // as they were, and only clickability comes back.
                                if (baseMessageForObject != null) {
                                    ViewUtils.setLeftDrawable(holder.praiseTV, R.drawable.circle_post_uped);
                                    circlePost.setUp(true);
                                    // The count changes locally instead of being fetched again.
                                    // For example, 4 likes becomes 5 and the label is redrawn
                                    // right away.
                                    circlePost.setUpCount(circlePost.getUpCount() + 1);
                                    holder.viewerPraiseTV.setText(String.format("%d次赞", circlePost.getUpCount()));
                                    List<MiniCircleUp> miniCircleUps = circlePost.getMiniCircleUps();
                                    if (miniCircleUps != null) {
                                        MiniCircleUp up = new MiniCircleUp();
                                        up.setMiniCustomer(DalneLixApplicationLike.user);
                                        miniCircleUps.add(up);
                                    }
                                }
                                holder.praiseTV.setClickable(true);
                            }

                            @Override
                            public void onFailure() {
                                holder.praiseTV.setClickable(true);
                            }
                        });
                    } else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("postId", circlePost.getId());
                        params.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
                        AppClient.post("/circleUp/delete", null, params, new ObjectHttpResponseHandler<Boolean>(
                                Boolean.class) {
                            @Override
                            public void onSuccess(Boolean baseMessageVO) {
                                // The Boolean is unboxed here, so only a true body undoes the
                                // like. false leaves the state as it was.
                                if (baseMessageVO) {
                                    ViewUtils.setLeftDrawable(holder.praiseTV, R.drawable.circle_post_up);
                                    circlePost.setUp(false);
                                    circlePost.setUpCount(circlePost.getUpCount() - 1);
                                    holder.viewerPraiseTV.setText(String.format("%d次赞", circlePost.getUpCount()));
                                    List<MiniCircleUp> miniCircleUps = circlePost.getMiniCircleUps();
                                    if (miniCircleUps != null) {
                                        // Removes only the first up whose customer id matches the
                                        // current user, then breaks. Breaking right after the
                                        // remove also ends the loop before the iterator is used
                                        // again on the changed list.
                                        for (MiniCircleUp miniCircleUp : miniCircleUps) {
                                            if (miniCircleUp.getMiniCustomer().getId() == DalneLixApplicationLike.user
                                                    .getId()) {
                                                miniCircleUps.remove(miniCircleUp);
                                                break;
                                            }
                                        }
                                    }
                                }
                                holder.praiseTV.setClickable(true);
                            }

                            @Override
                            public void onFailure() {
                                holder.praiseTV.setClickable(true);
                            }
                        });
                    }
                }
            }
        });

        holder.commentTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ZhugeUtil.track(mContext, "婚礼圈评论");
                Intent intent = new Intent(mContext, CircleContentDetailActivity.class);
                intent.putExtra("circlePost", circlePost);
                // Opens the same detail screen as the comment count, but flagged for input instead
                // of scrolling.
                intent.putExtra("input", true);
                ((Activity) mContext).startActivityForResult(intent, 2);
            }
        });

        // Sharing uses whatever bitmap the image view holds now. It writes that bitmap to a temp
        // JPEG and offers it through a chooser.
        holder.shareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure in the try block shows one toast and prints the stack trace.
                    // That includes file creation, a null bitmap before the image loads, and
                    // stream errors.
                    File file = FileUtil.createTempFile(AppConstants.appStorageDir);
                    Bitmap bitmap = holder.imageIV.getBitmap();
                    FileOutputStream shareOut = new FileOutputStream(file);
                    try {
                        // Quality 100 keeps the shared copy as close to the shown bitmap as JPEG
                        // allows. The finally block closes the stream even if compress throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, shareOut);
                    } finally {
                        shareOut.close();
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setType("image/jpg");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(Intent.createChooser(shareIntent, "分享到"));
                    ZhugeUtil.track(mContext, "婚礼圈分享");
                } catch (Exception e) {
                    Toaster.makeText(mContext, "分享失败", Toaster.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        // One object both builds the popup and handles its items, so the menu listener is this
        // same instance and can reach the bound post and holder.
        holder.moreIV.setOnClickListener(new OnViewAndMenuItemClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                Menu menu = popupMenu.getMenu();
                // Circle creators, admins and the post's author may move or delete it
                if (CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.creator
                        || CircleManager.getInstance().getCurrentRole() == MiniCircleMember.Role.admin
                        || circlePost.getMiniCustomer().getId() == DalneLixApplicationLike.user.getId()) {
                    // Each item's order equals its id, so the menu reads move, save, report,
                    // delete. Move and delete appear only for the roles and author checked above.
                    menu.add(0, 0, 0, "移动到其他相册");
                    menu.add(0, 3, 3, "删除图片");
                }
                // Save and report appear for every viewer, ghost users included.
                menu.add(0, 1, 1, "保存图片");
                menu.add(0, 2, 2, "举报不良内容");
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ids match the menu built above: 0 move, 1 save, 2 report, 3 delete.
                switch (item.getItemId()) {
                    case 0:
                        // The final argument to the album dialog is true. Choosing an album sends
                        // the move request from inside the listener.
                        CircleAlbumDialog albumDialog = new CircleAlbumDialog(mContext, CircleManager.getInstance()
                                .getCurrentCircle(), true);
                        albumDialog.setListener(new CircleAlbumDialog.OnAlbumSelectedListener() {
                            @Override
                            public void onAlbumSelected(final MiniCircleAlbum album) {
                                // Choosing the album the post is already in sends nothing.
                                if (album.getId() != circlePost.getCircleAlbumId()) {
                                    AppClient.post(
                                            String.format("/circlePost/%d/circleAlbumId/%d", circlePost.getId(),
                                                    album.getId()), null, new ObjectHttpResponseHandler<String>(
                                                    String.class) {
                                                @Override
                                                public void onSuccess(String baseMessageForString) {
                                                    // The server answers with a string. Only the exact
                                                    // string success changes local state, and any other
                                                    // text is shown as a toast.
                                                    if (baseMessageForString.equals("success")) {
                                                        circlePost.setAlbumName(album.getName());
                                                        circlePost.setCircleAlbumId(album.getId());
                                                        // With a nonzero mAlbumId the moved post is dropped
                                                        // from the list. With 0 it stays, and only its album
                                                        // label changes on the redraw.
                                                        if (mAlbumId != 0) {
                                                            mCirclePostList.remove(circlePost);
                                                        }
                                                        notifyDataSetChanged();
                                                        Toaster.makeText(mContext, "移动成功", Toaster.LENGTH_SHORT).show();
                                                    } else {
                                                        Toaster.makeText(mContext, baseMessageForString, Toaster.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure() {
                                                }
                                            });
                                }
                            }
                        });
                        albumDialog.show();
                        break;
                    case 1:
                        try {
                            // Save writes a full-quality JPEG of the displayed bitmap into app
                            // storage and toasts its absolute path. Any exception, including a
                            // null bitmap, shows the failure toast instead.
                            File file = FileUtil.createPhotoFile(AppConstants.appStorageDir, ".jpg");
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            Bitmap bitmap = holder.imageIV.getBitmap();
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                // Flushes before the close in finally, so the data is written out
                                // before the success toast names the path.
                                fileOutputStream.flush();
                            } finally {
                                fileOutputStream.close();
                            }
                            Toaster.makeText(mContext, "图片已保存到" + file.getAbsolutePath(), Toaster.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toaster.makeText(mContext, "保存失败", Toaster.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        // Reporting is handed entirely to the dialog, which gets the bound post.
                        new CircleReportDialog(mContext, circlePost).show();
                        break;
                    case 3:
                        // Deleting asks for confirmation first. Only the positive button sends the
                        // request, with the post id in the path and the current circle id as a
                        // parameter.
                        new AlertDialog.Builder(mContext, R.style.AlertDialog).setMessage("确定删除图片？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
                                        AppClient.post(String.format("/circlePost/%d/delete", circlePost.getId()),
                                                null, params, new ObjectHttpResponseHandler<String>(String.class) {
                                                    @Override
                                                    public void onSuccess(String baseMessageForString) {
                                                        if (baseMessageForString.equals("success")) {
                                                            // Removes the post itself, so changes to the list
                                                            // since this row was bound do not matter.
                                                            mCirclePostList.remove(circlePost);
                                                            notifyDataSetChanged();
                                                            // The empty view is refreshed only after a delete,
                                                            // because a delete is the only step here that can
                                                            // leave the list empty. A move with a nonzero
                                                            // mAlbumId can too, but it does not refresh it.
                                                            mCircleMainFragment.updateEmptyView();
                                                            Toaster.makeText(mContext, "删除成功", Toaster.LENGTH_SHORT).show();
                                                        } else {
                                                            Toaster.makeText(mContext, baseMessageForString, Toaster.LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                    }
                                                });
                                    }
                                }).setNegativeButton("取消", null).show();
                        break;
                }
                // Returns true for every item, including unknown ids, so the menu treats every
                // click as handled.
                return true;
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views so a recycled row skips findViewById. It is stored as the row
     * view's tag and read back in getView.
     */
    private class Holder {
        AvatarImageView writerAvatarIV;
        NetworkImageView imageIV;
        ImageView moreIV;
        TextView writerNameTV;
        CircleIdentityView writerIdentityTV;
        TextView timeTV;
        TextView albumTV;
        CircleAtView contentTV;
        TextView viewerPraiseTV;
        ImageView viewerPraiseDetailIV;
        TextView viewerCommentDetailTV;
        TextView viewerCommentNameTV1;
        CircleAtView viewerCommentContentTV1;
        TextView viewerCommentNameTV2;
        CircleAtView viewerCommentContentTV2;
        TextView praiseTV;
        TextView commentTV;
        TextView shareTV;
        TableRow commentTR1;
        TableRow commentTR2;
    }

    /**
     * Has no body. It only joins the view-click and menu-item-click interfaces into one type, so a
     * single anonymous listener can both show the popup and handle its items.
     */
    private abstract class OnViewAndMenuItemClickListener implements View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {
    }

}
