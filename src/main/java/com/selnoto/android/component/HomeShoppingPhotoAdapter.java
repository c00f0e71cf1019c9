/*
 * An adapter that shows MiniPhotoWorks as rows with a cover, the photographer's avatar and name,
 * and the work name. Tapping the avatar opens the team detail screen for the work's team, and
 * tapping elsewhere on the row opens the work detail screen. Rows are reused through a Holder kept
 * in the view tag. Images are loaded only when the inherited isAllowRefresh flag is set or the
 * position is not yet in mLoadList.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.activity.photography.PhotographyWorkDetailActivity;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.ui.NetworkImageView;
import com.selnoto.common.mini.domain.MiniPhotoWorks;

import java.util.List;

public class HomeShoppingPhotoAdapter extends ControlLoadAdapter {

    private Context mContext;
    private List<MiniPhotoWorks> mDataList;

    public HomeShoppingPhotoAdapter(Context context, List<MiniPhotoWorks> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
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
    public View getView(int position, View position_v, ViewGroup parent) {
        final Holder holder;
        if (position_v == null) {
            holder = new Holder();
            position_v = LayoutInflater.from(mContext).inflate(R.layout.activity_photography_main_work_item, null);

            holder.coverIV = (NetworkImageView) position_v.findViewById(R.id.photography_main_work_item_cover);
            // Fading is turned off once, when the row is created, so it applies to every later
            // bind of this recycled view.
            holder.coverIV.setIsFadeIn(false);
            holder.photographerAvatarIV = (AvatarImageView) position_v.findViewById(R.id.photography_main_work_item_photographer_avatar);
            holder.photographerNameTV = (TextView) position_v.findViewById(R.id.photography_main_work_item_photographer_name);
            holder.nameTV = (TextView) position_v.findViewById(R.id.photography_main_work_item_name);

            position_v.setTag(holder);
        } else
            holder = (Holder) position_v.getTag();

        final MiniPhotoWorks work = mDataList.get(position);
        // This check uses whether the position is already in mLoadList, not whether the recycled
        // view already holds an image as the hotel adapter checks. Once a position has loaded, its
        // images are set again only while refresh is allowed.
        if (isAllowRefresh || !mLoadList.contains(position)) {
            holder.coverIV.displayImage(work.getCoverImgFileName() + "-app.index.down.jpg");
            // The avatar and the cover are loaded together under the same condition, so both are
            // either refreshed or both left as they are.
            holder.photographerAvatarIV.setImageUrl(work.getTeam().getPhotographer().getHeadImgFileName());
            if (!mLoadList.contains(position)) {
                mLoadList.add(position);
            }
        }
        // Text fields are set on every bind regardless of the image check, so names always match
        // the current work.
        holder.photographerNameTV.setText(work.getTeam().getPhotographer().getName());
        holder.nameTV.setText(work.getName());

        // The avatar has its own click listener, so a tap on it opens the team screen and does not
        // also fire the row click.
        holder.photographerAvatarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photographerInter = new Intent(mContext, PhotographyTeamDetailActivity.class);
                photographerInter.putExtra("photoTeam", work.getTeam());
                mContext.startActivity(photographerInter);
            }
        });

        // Listeners are rebuilt on each bind so they capture the work at this position, not one
        // from the recycled row's earlier use.
        position_v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PhotographyWorkDetailActivity.class);
                intent.putExtra("work", work);
                mContext.startActivity(intent);
            }
        });

        return position_v;
    }

    private class Holder {
        NetworkImageView coverIV;
        AvatarImageView photographerAvatarIV;
        TextView photographerNameTV;
        TextView nameTV;
    }

}
