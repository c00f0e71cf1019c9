package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.AutoViewHolder;
import com.prireno.R;
import com.selnoto.android.activity.photography.PhotographyWorkDetailActivity;
import com.selnoto.android.ui.NetworkImageView;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.common.mini.domain.MiniPhotoWorks;

import java.util.List;

/**
 * Lists photo works with the cover, the photographer's avatar and name, and the work name. The
 * avatar opens the team detail screen; the rest of the row opens the work detail screen.
 */
public class PhotographyWorkRecyclerAdapter extends AutoRecyclerAdapter<MiniPhotoWorks> {

    public PhotographyWorkRecyclerAdapter(Context context, List<MiniPhotoWorks> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.activity_photography_main_work_item;
    }

    @Override
    public void onBindView(AutoViewHolder holder, final MiniPhotoWorks data, int position) {
        ((NetworkImageView) holder.getView(R.id.photography_main_work_item_cover)).displayImage(data.getCoverImgFileName() + "-app.index.down.jpg");
        holder.getAvatarView(R.id.photography_main_work_item_photographer_avatar).setImageUrl(data.getTeam().getPhotographer().getHeadImgFileName());
        holder.setTextView(R.id.photography_main_work_item_photographer_name, data.getTeam().getPhotographer().getName());
        holder.setTextView(R.id.photography_main_work_item_name, data.getName());
        holder.getView(R.id.photography_main_work_item_photographer_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotographyTeamDetailActivity.class);
                intent.putExtra("photoTeam", data.getTeam());
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onItemClick(View view, MiniPhotoWorks data, int position) {
        Intent intent = new Intent(context, PhotographyWorkDetailActivity.class);
        intent.putExtra("photoWork", data);
        context.startActivity(intent);
    }
}
