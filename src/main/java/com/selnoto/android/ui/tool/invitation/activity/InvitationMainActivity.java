/*
 * Lists the user's invitations and sends each tap to a follow-up screen. Network work goes through
 * ApiRequests, and results come back as EventBus events that are handled on the main thread.
 * onCreate registers for events before firing its first request. Every onResume asks for the list
 * again, and its result replaces the shared invitations list that the inner adapter reads. Opening
 * an invitation runs a chain: a local or freshly fetched copy is version-checked, and the returned
 * code chooses between a toast, a refetch, or a theme update followed by a loading screen whose
 * result is handled in onActivityResult.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.config.InvitationPaths;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.util.AppPrefs;
import com.selnoto.android.common.util.EmptyUtil;
import com.selnoto.android.component.DualActionListener;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationMainActivity extends BaseActivity {

    @BindView(R.id.rv_invitation)
    RecyclerView rvInvitation;
    @BindView(R.id.iv_empty)
    ImageView ivEmpty;
    @BindView(R.id.ll_empty)
    LinearLayout llyEmpty;
    @BindView(R.id.rl_root)
    RelativeLayout rlyRoot;
    @BindView(R.id.tv_old_version)
    TextView tvOldVersion;

    /**
     * Kept as a field so onInvitationMoreEvent can set its expanded flag directly; the other
     * handlers reach it through rvInvitation.getAdapter().
     */
    private InvitationAdapter adapter;
    private final int viewTypeInvitation = 1;
    private final int viewTypeCreate = 2;
    /**
     * Request code for the apply-code screen, started from both the create button and the create
     * row; in onActivityResult a RESULT_OK for it opens the theme list.
     */
    private final int applyCodeRequestCode = 3;
    /**
     * Shared by the event handlers, which replace or shrink it, and the adapter, which takes its
     * item count and bound rows from it. Every subscriber uses ThreadMode.MAIN, so it is only
     * touched on the main thread.
     */
    private List<Invitation> invitations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_main);

        // Registered before any request starts, so results of the requests fired below cannot
        // arrive before this activity listens.
        EventBus.getDefault().register(this);
        // Binding must come before setupRecyclerView, which dereferences rvInvitation.
        ButterKnife.bind(this);

        InvitationPaths.createBaseDirs(this);

        // Hidden again by onUserInvitationListEvent when the list request started in onResume
        // answers.
        showProgress();
        setupRecyclerView();
        ApiRequests.checkAvailability();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so counts and new-guest dots refresh after a detail
        // screen closes; the answer arrives as InvitationListResult.
        ApiRequests.loadInvitations();
    }

    private PopupWindow oldVersionPopup;

    /**
     * Shows a tip popup beside the old-version entry whenever the window gains focus, until the
     * preference flag is set. Waiting for focus means layout has run, so tvOldVersion.getHeight()
     * is real. The isShowing check stops a second popup from stacking when focus returns while one
     * is open.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !AppPrefs.getBehaviorBoolean(this, "oldVersionTipsShowed")
                && (oldVersionPopup == null || !oldVersionPopup.isShowing())) {
            View v = this.getLayoutInflater().inflate(R.layout.window_old_version_invitation_tips, null);
            oldVersionPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is written asynchronously; once set, later focus changes and
                    // launches skip the popup.
                    AppPrefs.putBehaviorBooleanAsync(InvitationMainActivity.this, "oldVersionTipsShowed", true);
                    oldVersionPopup.dismiss();
                }
            });
            oldVersionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Anchored from the root's top-right corner: 24dp in from the right edge and just
            // below the old-version entry. For example, a 40px-high entry at 2x density puts the
            // tip at y = 40 + 16 = 56px.
            oldVersionPopup.showAtLocation(rlyRoot, Gravity.RIGHT | Gravity.TOP, DensityUtil.dp2px(24.0F), tvOldVersion.getHeight() + DensityUtil.dp2px(8.0F));
        }
    }

    private void setupRecyclerView() {
        adapter = new InvitationAdapter();
        rvInvitation.setLayoutManager(new LinearLayoutManager(this));
        rvInvitation.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity's window goes away, so it is not left
        // attached to a destroyed window.
        if (oldVersionPopup != null && oldVersionPopup.isShowing()) {
            oldVersionPopup.dismiss();
        }
        super.onDestroy();
        // Unregistering only here means events posted while this activity sits in the back stack
        // still reach it and update the list.
        EventBus.getDefault().unregister(this);
    }

    /**
     * One handler for four views, wired by InvitationMainActivity_ViewBinding. Tapping the
     * old-version entry also marks the tip as seen, so the popup does not come back.
     */
    @OnClick({R.id.iv_back, R.id.tv_help, R.id.tv_old_version, R.id.btn_create})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_create:
                InvitationApplyCodeActivity.start(this, applyCodeRequestCode);
                break;
            case R.id.tv_help:
                WebActivity.openWithTitle(this, ServerConfig.questionsUrl, null);
                break;
            case R.id.tv_old_version:
                WebActivity.open(this, AppSession.getInvitationUrl((Context) this));
                if (oldVersionPopup != null && oldVersionPopup.isShowing()) {
                    oldVersionPopup.dismiss();
                }
                AppPrefs.putBehaviorBooleanAsync(this, "oldVersionTipsShowed", true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches by request code. applyCodeRequestCode comes from the create button or row,
        // and 2 from the loading screen opened in onCheckInvitationEvent. For 6277, any non-OK
        // result closes this screen.
        switch (requestCode) {
            case applyCodeRequestCode:
                if (resultCode == RESULT_OK) {
                    IntentNavigator.openThemeList(this, 1);
                }
                break;
            case 6277:
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
            case 2:
                // The loading screen reports the invitation id in its result Intent; without data
                // there is no id to act on.
                if (data == null) {
                    return;
                }
                // Falls back to 0 when the extra is missing.
                int id = data.getIntExtra("id", 0);
                if (resultCode == RESULT_OK) {
                    IntentNavigator.openInvitationOverview(this, id, false);
                } else {
                    // On any non-OK result, the local cache for that invitation is cleared through
                    // InvitationHelper, using the locally stored copy.
                    InvitationHelper.clearInvitationCache(this, InvitationHelper.loadInvitation(id));
                }
                break;
        }
    }

    /**
     * Starts the open chain. With no local copy, the invitation is fetched, answered by
     * onInvitationEvent. With a local copy, its stored update version goes straight to the version
     * check, answered by onCheckInvitationEvent.
     */
    private void openInvitation(final int invitationId) {
        showProgress();
        final Invitation localInvitation = InvitationHelper.loadInvitation(invitationId);
        if (localInvitation == null) {
            ApiRequests.loadInvitation(invitationId);
        } else {
            ApiRequests.updateInvitationVersion(localInvitation.getId(), localInvitation.getUpdateVersion(), localInvitation);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteInvitationEvent(ResultTypes.FlagRequestResult event) {
        // Only a confirmed delete removes the row, as the settings screen judges it.
        if (!event.flag) {
            return;
        }
        // If several entries share the id, the last match is removed; if none match, remove(null)
        // leaves this list unchanged.
        Invitation deleted = null;
        for (Invitation i : invitations) {
            if (i.getId() == event.requestId) {
                deleted = i;
            }
        }
        invitations.remove(deleted);
        // A full refresh is used because a removal can also move or reveal the create row. For
        // example, going from five invitations to four keeps getItemCount at 5, but the last row
        // becomes the create row.
        rvInvitation.getAdapter().notifyDataSetChanged();
        if (invitations.isEmpty()) {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        rvInvitation.setVisibility(View.GONE);
        llyEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the whole list on success. An empty answer only switches to the empty view without
     * touching the stored list, and a failed request just hides progress, keeping what is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInvitationListEvent(ResultTypes.InvitationListResult event) {
        hideProgress();
        if (event.isSuccess()) {
            List<Invitation> list = event.invitations;
            if (EmptyUtil.isEmpty(list)) {
                showEmptyView();
            } else {
                rvInvitation.setVisibility(View.VISIBLE);
                llyEmpty.setVisibility(View.GONE);
                invitations.clear();
                invitations.addAll(list);
                rvInvitation.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Second step of opening an invitation that had no local copy. The fetched invitation is saved
     * locally and passed to the version check, with progress still visible; a failure or null
     * invitation ends the chain here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationEvent(ResultTypes.InvitationSingleResult event) {
        if (event.isSuccess()) {
            Invitation invitation = event.invitation;
            if (invitation != null) {
                InvitationHelper.saveInvitation(invitation);
                ApiRequests.updateInvitationVersion(invitation.getId(), invitation.getUpdateVersion(), invitation);
            } else {
                hideProgress();
            }
        } else {
            hideProgress();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationMoreEvent(ResultTypes.FlagOnlyResult event) {
        if (event.isSuccess()) {
            adapter.expanded = event.flag;
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckInvitationEvent(ResultTypes.InvitationCountResult event) {
        if (event.isSuccess()) {
            Integer count = event.count;
            Invitation invitation = event.invitation;
            // Copied into a final local so the anonymous listener below can use it after this
            // method returns.
            final int invitationId = invitation.getId();
            if (count == 1) {
                hideProgress();
                CustomToast.show(this, "喜帖被锁");
            } else if (count == 2) {
                hideProgress();
                CustomToast.show(this, "喜帖已删");
            } else if (count == 3) {
                ApiRequests.loadInvitation(invitationId);
            } else if (count == 4) {
                // Both outcomes hide progress, but only onPrimaryAction goes on to the loading
                // screen, whose result returns to onActivityResult under request code 2.
                InvitationHelper.updateThemes(invitation.getTheme(), new DualActionListener() {
                    @Override
                    public void onPrimaryAction() {
                        hideProgress();
                        IntentNavigator.openInvitationLoading(InvitationMainActivity.this, invitationId, 2);
                    }

                    @Override
                    public void onSecondaryAction() {
                        hideProgress();
                    }
                });
            }
        } else {
            hideProgress();
        }
    }

    /**
     * Adapter over the activity's invitations list plus one create row after the last invitation;
     * that row is left out at five or more invitations while expanded is false.
     */
    private class InvitationAdapter extends RecyclerView.Adapter {

        private final int viewTypeInvitation = 1;
        private final int viewTypeCreate = 2;
        /**
         * Only set by onInvitationMoreEvent.
         */
        private boolean expanded;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Returns null for any view type other than the two that getItemViewType produces.
         */
        public ItemViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
            switch (viewType) {
                case viewTypeInvitation:
                    View invitationView = getLayoutInflater().inflate(R.layout.item_invitation_main, parent, false);
                    return ItemViewHolder.from(invitationView, viewType);
                case viewTypeCreate:
                    View createView = getLayoutInflater().inflate(R.layout.item_invitation_create, parent, false);
                    return ItemViewHolder.from(createView, viewType);
            }
            return null;
        }

        /**
         * Each bind sets fresh click listeners that capture the bound invitation, so a recycled
         * row acts on its current entry. The row buttons open screens keyed by the invitation id
         * and cover file name, and the row itself goes through openInvitation.
         */
        public void bindItemViewHolder(ItemViewHolder holder, int position) {
            switch (holder.position) {
                case viewTypeInvitation:
                    final Invitation invitation = invitations.get(position);
                    holder.getTextView(R.id.tv_name).setText(invitation.getTitle());
                    ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
                    Uri coverUri = InvitationHelper.getCoverUri(InvitationMainActivity.this, invitation);
                    GlideImageLoader.loadImageWithResId(InvitationMainActivity.this, coverUri, ivCover, 720);
                    // The number is highlighted in main_color inside its label; for example, 12
                    // guests gives a label ending in 12 with just those digits colored.
                    String attendanceText = String.format("出席人数  %d", invitation.getGuestCount());
                    String attendanceCount = String.valueOf(invitation.getGuestCount());
                    ViewUtils.highlightTextByColorRes(holder.getTextView(R.id.tv_attendance), attendanceText, attendanceCount, R.color.main_color, 13);
                    String commentText = String.format("亲友祝福  %d", invitation.getCommentCount());
                    String commentCount = String.valueOf(invitation.getCommentCount());
                    ViewUtils.highlightTextByColorRes(holder.getTextView(R.id.tv_comment_count), commentText, commentCount, R.color.main_color, 13);
                    holder.getView(R.id.dot_attendance).setVisibility(invitation.isHasNewGuest() ? View.VISIBLE : View.GONE);
                    holder.getView(R.id.dot_blessing).setVisibility(invitation.isHasNewComment() ? View.VISIBLE : View.GONE);
                    holder.getView(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitationCommentActivity.start(InvitationMainActivity.this, invitation.getId(), invitation.getImgFileName4CoverPage());
                        }
                    });
                    holder.getView(R.id.tv_present).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitationAttendanceStatisticsActivity.start(InvitationMainActivity.this, invitation.getId(), invitation.getImgFileName4CoverPage());
                        }
                    });
                    holder.getView(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitationShareActivity.start(InvitationMainActivity.this, invitation.getId(), invitation.getImgFileName4CoverPage());
                        }
                    });
                    holder.getView(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentNavigator.openInvitationPreview(InvitationMainActivity.this, invitation.getId(), invitation.getImgFileName4CoverPage());
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openInvitation(invitation.getId());
                        }
                    });
                    break;
                case viewTypeCreate:
                    // Opens the same screen with the same request code as the create button.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitationApplyCodeActivity.start(InvitationMainActivity.this, applyCodeRequestCode);
                        }
                    });
                    break;
            }
        }

        // The trailing "create" item is dropped once five invitations exist, unless expanded.
        @Override
        public int getItemCount() {
            if (expanded) {
                return invitations.size() + 1;
            }
            // For example, 3 invitations give 4 items, 5 give 5 and 7 give 7; when expanded, 7
            // give 8.
            return invitations.size() < 5 ? invitations.size() + 1 : invitations.size();
        }

        @Override
        public int getItemViewType(int position) {
            int size = invitations.size();
            return position == size ? viewTypeCreate : viewTypeInvitation;
        }

    }

}
