/*
 * Shows and edits the settings of one cached invitation. It picks a loading animation from a
 * horizontal list, turns attendance statistics on or off, opens the wedding-info editor, and can
 * delete the invitation. The invitation is read from InvitationCache using the id passed to start.
 * Each change is posted to the server, and only a true response updates the cached copy through
 * InvitationCache.saveInvitation. The fields animations, selectedAnimation and invitation are
 * shared between setupViews, the save methods and the inner adapter, so setupViews must run before
 * any click can reach them.
 */
package com.selnoto.android.activity.tool.invitation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.SpaceItemDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.api.InvitationCache;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.event.EventDeleteInvitation;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationAnimation;
import com.selnoto.android.ui.dialog.CommonDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationSettingActivity extends BaseActivity3 {

    @BindView(R.id.rv_animation)
    RecyclerView mRvAnimation;
    @BindView(R.id.sc_close_present_statistics)
    SwitchCompat mScOpenPresentStatistics;


    /**
     * Holds a copy of the animations from InvitationCache. The adapter reads items by position
     * from this list and takes its item count from its size.
     */
    private List<InvitationAnimation> animations;
    /**
     * Always points to an element of animations, because it is only set from that list. This is
     * why bindAnimationItem can find the selected item with a reference comparison (==).
     */
    private InvitationAnimation selectedAnimation;
    private Invitation invitation;
    private final int requestCode = 1;

    /**
     * Passes the invitation id under the "id" key, which setupViews reads back. The caller's
     * requestCode is what this activity's RESULT_OK is reported against.
     */
    public static void start(Activity activity, int invitationId, int requestCode) {
        Intent intent = new Intent(activity, InvitationSettingActivity.class);
        intent.putExtra("id", invitationId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_setting);
        ButterKnife.bind(this);

        setupViews();
    }

    private void setupViews() {
        // A missing extra gives id 0. If the cache has no invitation for the id, the screen closes
        // before any view is wired, so every later method can assume invitation is non-null.
        invitation = InvitationCache.getInvitation(getIntent().getIntExtra("id", 0));
        if (invitation == null) {
            finish();
            return;
        }
        setTitle("设置");

        animations = new ArrayList<>();
        animations.addAll(InvitationCache.getAnimations(this));
        // Finds the animation whose image name equals the invitation's stored loading value; the
        // first match wins.
        for (InvitationAnimation animation : animations) {
            if (animation.getImgName().equals(invitation.getLoading())) {
                selectedAnimation = animation;
                break;
            }
        }
        // When nothing matches, the first animation becomes the selection. This requires the cache
        // to return at least one animation.
        if (selectedAnimation == null) {
            selectedAnimation = animations.get(0);
        }
        mRvAnimation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvAnimation.addItemDecoration(new SpaceItemDecoration(this).setSpace(10).setTop(0).setBottom(0));
        mRvAnimation.setAdapter(new InvitationAnimationAdapter());
        // The switch means "statistics open" while the stored flag means "closed", so the value is
        // inverted. The switch is set before the listener is attached, so this initial value does
        // not trigger a save.
        mScOpenPresentStatistics.setChecked(!invitation.isCloseAttendanceStatistics());
        mScOpenPresentStatistics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked == !invitation.isCloseAttendanceStatistics()) {
                    return;
                }
                saveStatisticsSetting(isChecked);
            }
        });
    }

    /**
     * Posts the new statistics setting and keeps the local copy unchanged until the server
     * confirms it.
     */
    private void saveStatisticsSetting(final boolean isChecked) {
        showLoadingPB();
        Map<String, Object> form = new HashMap<>();
        // Inverts again: a checked switch sends closeAttendanceStatistics=false.
        form.put("closeAttendanceStatistics", !isChecked);
        ApiClient.post(String.format("/wechatInvitation/%d/closeAttendanceStatistics", invitation.getId()), null, form, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object object) {
                handleResult((Boolean) object);
            }

            @Override
            public void onFailure() {
                hideLoadingPB();
                // Puts the switch back to the state it had before the user toggled it.
                mScOpenPresentStatistics.setChecked(!isChecked);
            }

            private void handleResult(Boolean isSuccess) {
                hideLoadingPB();
                // Only a true response updates and re-caches the invitation. A false response is
                // handled exactly like a failed request.
                if (isSuccess) {
                    invitation.setCloseAttendanceStatistics(!isChecked);
                    InvitationCache.saveInvitation(invitation);
                } else {
                    onFailure();
                }
            }
        });
    }

    /**
     * Posts the chosen animation's image name as the invitation's loading animation. The cached
     * invitation is updated only when the server returns true.
     */
    private void saveLoadingAnimation(final InvitationAnimation animation) {
        final InvitationAnimation previous = selectedAnimation;
        showLoadingPB();
        Map<String, Object> form = new HashMap<>();
        form.put("loading", animation.getImgName());
        ApiClient.post(String.format("/wechatInvitation/%d/loading", invitation.getId()), null, form, new ApiCallback(Boolean.class) {

            @Override
            public void onSuccess(Object object) {
                handleResult((Boolean) object);
            }

            @Override
            public void onFailure() {
                hideLoadingPB();
                selectedAnimation = previous;
                mRvAnimation.getAdapter().notifyDataSetChanged();
            }

            private void handleResult(Boolean isSuccess) {
                // The loading indicator is hidden here only on success. A false response reaches
                // onFailure, which hides it instead.
                if (isSuccess) {
                    hideLoadingPB();
                    invitation.setLoading(animation.getImgName());
                    InvitationCache.saveInvitation(invitation);
                } else {
                    onFailure();
                }
            }
        });
    }

    @OnClick({R.id.btn_delete, R.id.tv_update_info})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                new CommonDialog(this).setTitle("确认删除？")
                        .setMessage("删除喜帖将同时删除祝福与出席统计，已发出去的喜帖也将无法打开。")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteInvitation();
                            }
                        }).show();
                break;
            case R.id.tv_update_info:
                // Uses request code 1, which is the case onActivityResult handles.
                InvitationWeddingInfoActivity.start(this, invitation.getId(), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the wedding-info editor is passed on with setResult, so whoever started
        // this screen also sees that the invitation changed.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                }
                break;
        }
    }

    private void deleteInvitation() {
        showLoadingPB();
        ApiClient.delete(String.format("/wechatInvitation/%d", invitation.getId()), null, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object object) {
                handleResult((Boolean) object);
            }

            @Override
            public void onFailure() {
                hideLoadingPB();
            }

            private void handleResult(Boolean isSuccess) {
                hideLoadingPB();
                if (isSuccess) {
                    // After a confirmed delete, the invitation is removed from the cache and the
                    // id is broadcast on EventBus. Screens listening for EventDeleteInvitation can
                    // then drop it before this screen closes.
                    InvitationCache.deleteInvitation(invitation.getId());
                    EventBus.getDefault().post(new EventDeleteInvitation(invitation.getId()));
                    showToast("删除喜帖成功");
                    finish();
                }
            }
        });
    }


    /**
     * Shows every entry of animations in order. The selected one plays its image; the others show
     * a still frame with a play icon.
     */
    private class InvitationAnimationAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAnimationItem((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAnimationItem(parent, viewType);
        }

        public AdapterViewHolder createAnimationItem(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_animation, parent, false), viewType);
        }

        public void bindAnimationItem(AdapterViewHolder holder, int position) {
            final InvitationAnimation animation = animations.get(position);
            final ImageView ivAnim = (ImageView) holder.getView(R.id.iv_anim);
            ivAnim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection changes and the save starts at once. notifyDataSetChanged
                    // re-binds every item, so the previously selected one switches back to a still
                    // frame.
                    saveLoadingAnimation(animation);
                    selectedAnimation = animation;
                    notifyDataSetChanged();
                }
            });
            ImageView ivPlay = (ImageView) holder.getView(R.id.iv_play);
            // Decides whether the selected item is loaded as an animated GIF. For example, an
            // image name ending in "gif" goes through asGif, while any other name is loaded
            // normally.
            boolean isGif = animation.getImgName().endsWith("gif");
            if (animation == selectedAnimation) {
                ivPlay.setVisibility(View.GONE);
                if (isGif) {
                    Glide.with(InvitationSettingActivity.this).load(animation.getImgUrl()).asGif().into(ivAnim);
                } else {
                    Glide.with(InvitationSettingActivity.this).load(animation.getImgUrl()).into(ivAnim);
                }
            } else {
                ivPlay.setVisibility(View.VISIBLE);
                // asBitmap loads only a static frame, so unselected items do not animate.
                Glide.with(InvitationSettingActivity.this).load(animation.getImgUrl()).asBitmap().into(ivAnim);
            }
        }

        @Override
        public int getItemCount() {
            return animations.size();
        }
    }
}
