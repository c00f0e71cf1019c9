/*
 * Shows a team's work images at full screen width, scaling each row's height to keep the image's
 * aspect ratio. Tapping an image opens an image viewer over all of the team's images.
 */
package com.selnoto.android.component;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;

import java.util.ArrayList;
import java.util.List;

public class PhotographyTeamWorkAdapter extends BaseRecyclerAdapter<MiniPhotoImageCloud> {

    public PhotographyTeamWorkAdapter(Context context, List<MiniPhotoImageCloud> items) {
        super(context, items);
    }

    @Override
    public void bindItem(ItemViewHolder holder, MiniPhotoImageCloud item, int position) {
        // Height is screen width × image height ÷ image width in integer arithmetic, so a 1080px
        // screen and an 800×600 image give 810. The result is written into the layout params and
        // reused to request a matching scaled URL. The context must be an Activity for the cast,
        // and an image width of 0 throws ArithmeticException.
        ImageView imageView = holder.getImageView(R.id.dv_image);
        //按屏幕宽度等比缩放高度
        int height = imageView.getLayoutParams().height = DensityUtil.getScreenWidth((Activity) context) * item.getHeight() / item.getWidth();
        String imageUrl = ImageUtil.scaleInside(item.getFileName(), DensityUtil.getScreenWidth((Activity) context), height);
        GlideApp.with(context).load(imageUrl).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).placeholder(R.drawable.image_hold).into(imageView);
    }

    @Override
    protected void onItemClick(ItemViewHolder holder, MiniPhotoImageCloud item, int position) {
        // Passes every file name in list order together with the tapped position, so the viewer
        // opens on that image and can page through all of them.
        ArrayList<String> imageUrls = new ArrayList<>();
        for (MiniPhotoImageCloud image : items) {
            imageUrls.add(image.getFileName());
        }
        ImageDetailActivity.startWithUrls(context, imageUrls, position);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.activity_photography_team_detail_work_item;
    }

}
