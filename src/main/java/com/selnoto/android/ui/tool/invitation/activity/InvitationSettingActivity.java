/*
 * Settings screen for one stored invitation, loaded by id. From here the user picks the loading
 * animation, toggles attendance statistics and required mobile numbers, opens the wedding-info
 * editor, or deletes the invitation. Each change fires an ApiRequests call, and the reply arrives
 * later as an EventBus event on the main thread. Handlers act only on replies whose requestId
 * equals createdCount's current value, or the invitation id for deletion; they then save the
 * invitation locally or roll the switch back. EventBus registration spans onCreate to onDestroy.
 */
package com.selnoto.android.ui.tool.invitation.activity;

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
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.request.ApiRequests;
import com.selnoto.android.api.result.ResultTypes;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationAnimation;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.android.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InvitationSettingActivity extends ToolbarActivity
{
    /**
     * Request code of InvitationWeddingInfoActivity, whose result onActivityResult forwards.
     */
    private final int requestCode = 1;
    
    /**
     * The id goes in the "id" extra; initViews reads it with a default of 0.
     */
    public static void start(Activity activity, int invitationId, int requestCode)
    {
        Intent intent = new Intent(activity, InvitationSettingActivity.class);
        intent.putExtra("id", invitationId);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @BindView(R.id.rv_animation)
    RecyclerView mRvAnimation;
    /**
     * Checked means attendance statistics are on, the inverse of the invitation's close flag.
     */
    @BindView(R.id.sc_close_present_statistics)
    SwitchCompat mScOpenPresentStatistics;
    @BindView(R.id.sc_require_mobile_no)
    SwitchCompat mScMobileRequire;
    
    private Invitation invitation;
    private List<InvitationAnimation> animations;
    /**
     * Compared by reference in bindHolder to decide which item animates.
     */
    private InvitationAnimation selectedAnimation;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_setting);
        ButterKnife.bind(this);
        // Registered before initViews, so the early finish path still reaches the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }
    
    private void initViews()
    {
        invitation = InvitationHelper.loadInvitation(getIntent().getIntExtra("id", 0));
        // No stored invitation for this id: close before any view or listener is set up.
        if (invitation == null)
        {
            finish();
            return;
        }
        
        setTitle("设置");
        
        animations = new ArrayList<>();
        animations.addAll(InvitationHelper.loadAnimations(this));
        
        // The invitation's loading field holds an image name, and the first animation with that
        // name is preselected.
        for (InvitationAnimation animation : animations)
        {
            if (animation.getImgName().equals(invitation.getLoading()))
            {
                selectedAnimation = animation;
                break;
            }
        }
        
        // Falls back to the first animation, so the loaded list needs at least one entry.
        if (selectedAnimation == null)
        {
            selectedAnimation = animations.get(0);
        }
        
        mRvAnimation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvAnimation.addItemDecoration(new DefaultItemDecoration(this).setSpacing(10).setEdgeInsets(0, 0));
        mRvAnimation.setAdapter(new AnimationAdapter());
        
        
        // The initial state is set before the listeners are attached, so it sends no request.
        mScOpenPresentStatistics.setChecked(!invitation.isCloseAttendanceStatistics());
        mScOpenPresentStatistics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // The switch put back after a failure already matches the stored flag.
                if (isChecked == !invitation.isCloseAttendanceStatistics())
                {
                    return;
                }
                updateAttendanceStatistics(isChecked);
            }
        });
        
        mScMobileRequire.setChecked(invitation.isMobileRequired());
        mScMobileRequire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked == invitation.isMobileRequired())
                {
                    return;
                }
                updateMobileRequired(isChecked);
            }
        });
    }
    
    private void updateAttendanceStatistics(boolean enabled)
    {
        // Passes createdCount's current value as the request id; onAttendanceStatisticEvent
        // applies only a reply carrying that id.
        ApiRequests.setCloseAttendanceStatistics(enabled, invitation.getId(), createdCount.get());
    }
    
    private void updateMobileRequired(boolean enabled)
    {
        ApiRequests.setMobileRequired(enabled, invitation.getId(), createdCount.get());
    }
    
    private void updateAnimation(InvitationAnimation animation)
    {
        // The local invitation changes only when onInvitationAnimEvent reports success.
        ApiRequests.updateLoadingMode(invitation.getId(), animation.getImgName(), createdCount.get());
    }
    
    @OnClick({R.id.tv_update_info, R.id.btn_delete})
    public void onViewClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_update_info:
                // The request code ties the editor's result to onActivityResult.
                InvitationWeddingInfoActivity.startForResult(this, invitation.getId(), requestCode);
                break;
            
            case R.id.btn_delete:
                // Deletion runs only from the dialog's positive button.
                new CommonDialog(this).setTitle("确认删除？")
                        .setMessage("删除喜帖将同时删除祝福与出席统计，已发出去的喜帖也将无法打开。")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                deleteInvitation();
                            }
                        }).show();
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes the editor's success on to this screen's caller without finishing.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK)
        {
            setResult(Activity.RESULT_OK);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    
    private void deleteInvitation()
    {
        // The progress indicator stays up until onDeleteInvitationEvent receives a result for this
        // invitation id.
        showProgress();
        ApiRequests.deleteInvitation(invitation.getId());
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteInvitationEvent(ResultTypes.FlagRequestResult result)
    {
        int invitationId = invitation.getId();
        if (invitationId != result.requestId)
        {
            return;
        }
        
        hideProgress();
        if (result.flag)
        {
            // The local copy is removed only after the server confirms.
            InvitationHelper.deleteInvitation(invitationId);
            showToast("删除喜帖成功");
        
            Intent intent = new Intent(this, InvitationMainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP returns to an existing InvitationMainActivity and
            // closes the activities stacked above it, instead of creating another instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
        else
        {
            showToast("删除喜帖失败");
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttendanceStatisticEvent(ResultTypes.ToggleResult result)
    {
        if (createdCount.get() != result.requestId)
        {
            return;
        }
        
        if (result.flag)
        {
            // Stored inverted: enabled true saves the close flag as false.
            invitation.setCloseAttendanceStatistics(!result.enabled);
            InvitationHelper.saveInvitation(invitation);
        }
        else
        {
            // On failure the switch goes back to its state before the tap.
            mScOpenPresentStatistics.setChecked(!result.enabled);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequireMobileEvent(ResultTypes.FlagPairResult result)
    {
        if (createdCount.get() != result.requestId)
        {
            return;
        }
    
        if (result.flag)
        {
            invitation.setMobileRequired(result.enabled);
            InvitationHelper.saveInvitation(invitation);
        }
        else
        {
            // On failure the switch is restored and the invitation is left unchanged.
            mScMobileRequire.setChecked(!result.enabled);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInvitationAnimEvent(ResultTypes.TextResult result)
    {
        if (createdCount.get() != result.requestId)
        {
            return;
        }
        
        if (result.flag)
        {
            // Only success updates the stored loading name; the list selection already changed
            // when the item was tapped.
            invitation.setLoading(result.text);
            InvitationHelper.saveInvitation(invitation);
        }
        else
        {
            // On failure the selection goes back to the stored animation, chosen as in initViews.
            selectedAnimation = animations.get(0);
            for (InvitationAnimation animation : animations)
            {
                if (animation.getImgName().equals(invitation.getLoading()))
                {
                    selectedAnimation = animation;
                    break;
                }
            }
            mRvAnimation.getAdapter().notifyDataSetChanged();
        }
    }
    
    private class AnimationAdapter extends RecyclerView.Adapter
    {
    
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return inflateHolder(parent, viewType);
        }
    
        public ItemViewHolder inflateHolder(ViewGroup parent, int viewType)
        {
            return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_animation, parent, false), viewType);
        }
    
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindHolder((ItemViewHolder) holder, position);
        }
    
        public void bindHolder(ItemViewHolder holder, int position)
        {
            final InvitationAnimation animation = animations.get(position);
            ImageView ivImage = (ImageView) holder.getView(R.id.iv_anim);
            ImageView ivPlay = (ImageView) holder.getView(R.id.iv_play);
        
            ivImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Selection changes locally at once. The full refresh rebinds every item so
                    // that only the new selection animates.
                    selectedAnimation = animation;
                    updateAnimation(selectedAnimation);
                    notifyDataSetChanged();
                }
            });
        
            // Only images whose name ends in "gif" are loaded as animations.
            boolean hasAnim = animation.getImgName().endsWith("gif");
            
            if (animation == selectedAnimation)
            {
                // The selected item hides the play icon and shows its full image, animated when it
                // is a gif.
                ivPlay.setVisibility(View.GONE);
                if (hasAnim)
                {
                    Glide.with(InvitationSettingActivity.this).asGif().load(animation.getImgUrl()).into(ivImage);
                }
                else
                {
                    Glide.with(InvitationSettingActivity.this).load(animation.getImgUrl()).into(ivImage);
                }
            }
            else
            {
                ivPlay.setVisibility(View.VISIBLE);
                // Unselected items load as a still bitmap, so a gif shows a single frame beside a
                // visible play icon.
                Glide.with(InvitationSettingActivity.this).asBitmap().load(animation.getImgUrl()).into(ivImage);
            }
        }
    
        @Override
        public int getItemCount()
        {
            return animations.size();
        }
    }
}
