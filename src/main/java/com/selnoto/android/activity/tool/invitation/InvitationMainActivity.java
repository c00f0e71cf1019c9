/*
 * Shows the logged-in user's invitation list and sends taps on each row to the comment,
 * attendance, share, preview or editing screens. The list is reloaded from the server on every
 * resume. Opening an invitation for editing is a chain of steps: take it from InvitationCache or
 * fetch it, post its update version to the startEditing endpoint, load its theme, then start
 * InvitationLoadingActivity for a result that either opens the overview or cancels editing. The
 * adapter, the load callback and the EventBus delete handler all share the invitations list, so
 * each change to it is followed by notifyDataSetChanged. A user who is not logged in is sent to
 * login first, and the screen closes when that login result is not RESULT_OK.
 */
package com.selnoto.android.activity.tool.invitation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.a.AppColors;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.c.ApiClient;
import com.selnoto.android.c.InvitationCache;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.ResultCallback;
import com.selnoto.android.model.event.EventDeleteInvitation;
import com.selnoto.android.model.invitation.Invitation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InvitationMainActivity extends BaseActivity {
    /**
     * Passed to LoginActivity and matched in onActivityResult, which closes this screen unless
     * login returned RESULT_OK.
     */
    private static final int REQUEST_CODE_LOGIN = 6277;

    @BindView(R.id.rv_invitation)
    RecyclerView mRvInvitation;
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;
    @BindView(R.id.ll_empty)
    LinearLayout mLlEmpty;

    /**
     * Request code used to open the theme list, from both the create button and the create entry
     * in the list.
     */
    private final int REQUEST_THEME = 1;
    /**
     * Request code for InvitationLoadingActivity, whose result decides between opening the
     * overview and cancelling the edit.
     */
    private final int REQUEST_LOADING = 2;

    /**
     * Backing list for InvitationAdapter, filled by loadInvitations and shrunk by
     * onInvitationDeleted; it must exist before the adapter first asks for its size.
     */
    private List<Invitation> invitations;

    public static void start(Context context) {
        Intent intent = new Intent(context, InvitationMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_main);
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list whenever the screen comes back,
        // including right after a successful login, because onResume follows onActivityResult.
        if (DalneLixApplicationLike.isLogin()) {
            loadInvitations();
        }
    }

    private void setupViews() {
        if (!DalneLixApplicationLike.isLogin()) {
            // Login is only started here and setup goes on, so the views and adapter are ready
            // when the user returns.
            LoginActivity.startForLoginResult(this, true, REQUEST_CODE_LOGIN);
        }
        // Paired with the unregister in onDestroy, so onInvitationDeleted receives delete events
        // for the activity's whole lifetime.
        EventBus.getDefault().register(this);
        AppColors.apply(this);
        // Created before setAdapter because the adapter reads its size as soon as it is attached.
        invitations = new ArrayList<>();
        mRvInvitation.setLayoutManager(new LinearLayoutManager(this));
        mRvInvitation.setAdapter(new InvitationAdapter());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadInvitations() {
        showLoadingPB();
        ApiClient.request("/wechatInvitation/listByCid", null, new ListCallback<Invitation>(Invitation.class) {
            @Override
            public void onSuccess(List<Invitation> result) {
                hideLoadingPB();
                // A null or empty reply switches to the empty layout. Otherwise the contents are
                // replaced in place, which keeps the same list object the adapter reads.
                if (result == null || result.isEmpty()) {
                    showEmptyState();
                } else {
                    mRvInvitation.setVisibility(View.VISIBLE);
                    mLlEmpty.setVisibility(View.GONE);
                    invitations.clear();
                    invitations.addAll(result);
                    mRvInvitation.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                // Also hides the loading bar when the request fails and onSuccess is not called.
                hideLoadingPB();
            }
        });
    }

    private void showEmptyState() {
        mRvInvitation.setVisibility(View.GONE);
        mLlEmpty.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.iv_back, R.id.btn_create, R.id.tv_use_old})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_use_old:
                String url = LoginHelper.getOldInvitationUrl(this);
                WebActivity.start(this, url);
                break;
            case R.id.btn_create:
                InvitationThemeListActivity.start(this, REQUEST_THEME);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The loading screen returns the invitation id in the "id" extra, which defaults to 0.
            // RESULT_OK opens the overview for that id, and any other result cancels the edit
            // started by startEditing, using the cached copy.
            case REQUEST_LOADING:
                if (data != null) {
                    int invitationId = data.getIntExtra("id", 0);
                    if (resultCode == RESULT_OK) {
                        InvitationOverviewActivity.start(this, invitationId, false);
                    } else {
                        InvitationCache.cancelEditing(this, InvitationCache.get(invitationId));
                    }
                }
                break;
            case REQUEST_CODE_LOGIN:
                // leave the screen when the user does not log in
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    /**
     * Runs when a row is tapped. It uses the cached invitation if there is one, otherwise it
     * fetches it first, and then begins editing. The loading bar shown here is hidden by whichever
     * callback ends the chain.
     */
    private void loadInvitation(int invitationId) {
        showLoadingPB();
        Invitation invitation = InvitationCache.get(invitationId);
        if (invitation == null) {
            fetchInvitation(invitationId, new ApiCallback<Invitation>(Invitation.class) {
                @Override
                public void onSuccess(Invitation invitation) {
                    startEditing(invitation);
                }

                @Override
                public void onFinish() {
                    hideLoadingPB();
                }
            });
        } else {
            startEditing(invitation);
        }
    }

    @Subscribe
    public void onInvitationDeleted(EventDeleteInvitation event) {
        // Linear search by id. If several rows match, the last one is kept; if none match,
        // remove(null) finds nothing and the list stays as it was.
        Invitation invitation = null;
        for (Invitation i : invitations) {
            if (i.getId() == event.getInvitationId()) {
                invitation = i;
            }
        }
        invitations.remove(invitation);
        mRvInvitation.getAdapter().notifyDataSetChanged();
        // Removing the last invitation switches to the empty layout.
        if (invitations.isEmpty()) {
            showEmptyState();
        }
    }

    /**
     * Fetches one invitation by id and puts it in InvitationCache before passing it on, so
     * loadInvitation and the cancel path in onActivityResult can find it later. onFinish is
     * forwarded to the caller unchanged.
     */
    final void fetchInvitation(int invitationId, final ApiCallback<Invitation> callback) {
        ApiClient.request("/wechatInvitation/" + invitationId, null, new ApiCallback<Invitation>(Invitation.class) {
            @Override
            public void onSuccess(Invitation invitation) {
                InvitationCache.put(invitation);
                callback.onSuccess(invitation);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    private void startEditing(final Invitation invitation) {
        Map params = new HashMap<>();
        // The reply code picks the next step. 1 and 2 only show a toast. 3 means the copy is
        // outdated, so it is fetched again and startEditing runs again with the new version. 4
        // loads the theme and then opens the loading screen.
        params.put("version", invitation.getUpdateVersion());
        ApiClient.requestWithBody("/wechatInvitation/" + invitation.getId() + "/startEditing", null, params, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer result) {
                switch (result) {
                    case 1:
                        ToastUtil.show(InvitationMainActivity.this, "喜帖被锁");
                        break;
                    case 2:
                        ToastUtil.show(InvitationMainActivity.this, "喜帖已删");
                        break;
                    case 3:
                        // the local copy is outdated: fetch it again and retry
                        fetchInvitation(invitation.getId(), new ApiCallback<Invitation>(Invitation.class) {
                            @Override
                            public void onSuccess(Invitation invitation) {
                                startEditing(invitation);
                            }

                            @Override
                            public void onFinish() {
                                hideLoadingPB();
                            }
                        });
                        break;
                    case 4:
                        // The loading bar stays visible until the theme loads or fails. Only on
                        // success is InvitationLoadingActivity started, under REQUEST_LOADING.
                        InvitationCache.loadTheme(invitation.getTheme(), new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                hideLoadingPB();
                                InvitationLoadingActivity.startForResult(InvitationMainActivity.this, invitation.getId(), REQUEST_LOADING);
                            }

                            @Override
                            public void onFailure() {
                                hideLoadingPB();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onFinish() {
                hideLoadingPB();
            }
        });
    }

    private void openPreview(Invitation invitation) {
        // The preview gets only the id and the cover image file name, not the whole invitation.
        InvitationPreviewActivity.start(this, invitation.getId(), invitation.getImgFileName4CoverPage());
    }

    /**
     * Shows one row per invitation, plus a trailing create entry while there is room, and wires
     * each row's buttons to the screens of this activity.
     */
    class InvitationAdapter extends RecyclerView.Adapter {
        private final int itemViewType = 1;
        private final int createViewType = 2;

        @Override
        public int getItemViewType(int position) {
            // The position just past the last invitation is the create entry. For example, with 3
            // invitations, positions 0 to 2 are items and position 3 is create.
            return position == invitations.size() ? createViewType : itemViewType;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        // the create entry is appended while there are fewer than 5 invitations
        @Override
        public int getItemCount() {
            // For example, 3 invitations give 4 rows, while 5 or more give exactly the list size,
            // so position == size is never reached and no create entry appears.
            return invitations.size() < 5 ? invitations.size() + 1 : invitations.size();
        }

        /**
         * AdapterViewHolder stores the viewType it was created with, and bindHolder switches on
         * that value rather than on the position.
         */
        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case itemViewType:
                    View view = getLayoutInflater().inflate(R.layout.item_invitation_main, parent, false);
                    holder = AdapterViewHolder.create(view, viewType);
                    break;
                case createViewType:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_create, parent, false), viewType);
                    break;
            }
            return holder;
        }

        public void bindHolder(final AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case itemViewType:
                    // Each listener captures this row's invitation, so binding a recycled holder
                    // replaces the listeners with ones for the new row.
                    final Invitation invitation = invitations.get(position);
                    holder.getTextView(R.id.tv_name).setText(invitation.getTitle());
                    NetworkDraweeView draweeView = (NetworkDraweeView) holder.getView(R.id.iv_cover);
                    draweeView.setImageUrl(InvitationCache.getCoverUrl(InvitationMainActivity.this, invitation));

                    // Each label embeds the count, and the count's own text is passed as the part
                    // to color with main_color.
                    ViewUtils.highlight(holder.getTextView(R.id.tv_attendance), String.format("出席人数  %d", invitation.getGuestCount()), String.valueOf(invitation.getGuestCount()), R.color.main_color, 13);
                    ViewUtils.highlight(holder.getTextView(R.id.tv_comment_count), String.format("亲友祝福  %d", invitation.getCommentCount()), String.valueOf(invitation.getCommentCount()), R.color.main_color, 13);
                    // The dots show only while the invitation reports new guests or new comments.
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
                            // Sharing fetches a fresh copy from the server, which also updates the
                            // cache, instead of using the row's data. onFinish is empty because no
                            // loading bar is shown for this request.
                            fetchInvitation(invitation.getId(), new ApiCallback<Invitation>(Invitation.class) {
                                @Override
                                public void onSuccess(Invitation result) {
                                    openShareActivity(result);
                                }

                                @Override
                                public void onFinish() {
                                }

                                public void openShareActivity(Invitation fetched) {
                                    InvitationShareActivity.start(InvitationMainActivity.this, fetched.getId(), fetched.getImgFileName4CoverPage());
                                }
                            });
                        }
                    });
                    holder.getView(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPreview(invitation);
                        }
                    });
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the row itself starts the editing chain through
                            // loadInvitation.
                            loadInvitation(invitation.getId());
                        }
                    });
                    break;
                case createViewType:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Does the same as the create button in onViewClicked.
                            InvitationThemeListActivity.start(InvitationMainActivity.this, REQUEST_THEME);
                        }
                    });
                    break;
            }
        }


    }
}
