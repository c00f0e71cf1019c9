/*
 * Shows every image of one photo team comment as a three-column grid of square thumbnails and
 * opens the full-size viewer on tap. The comment arrives as the serializable extra
 * photoTeamComment and is kept in a field. The adapter reads its image list both for the count and
 * for each cell. Tapping a cell forwards the same comment, together with the tapped index, to
 * PhotographyTeamCommentImageDetailActivity.
 */
package com.selnoto.android.ui.photography;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.common.mini.domain.MiniPhotoTeamComment;

/**
 * PackageName : com.selnoto.android.ui.photography
 */
public class PhotographyTeamCommentImageActivity extends ToolbarActivity {

    private MiniPhotoTeamComment comment;
    private RecyclerView list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's root is the RecyclerView itself, so it is inflated without a parent and
        // used directly as the content view.
        list = (RecyclerView) getLayoutInflater().inflate(R.layout.activity_photography_team_comment_image, null);
        setContentView(list);

        comment = (MiniPhotoTeamComment) getIntent().getSerializableExtra("photoTeamComment");
        // A missing extra fails fast here, before the title and the adapter would dereference
        // comment.
        if (comment == null) {
            throw new IllegalArgumentException("需要photoTeamComment");
        }

        // The title gives the image count; for example, 12 images produce 共12张图片.
        setTitle(String.format("共%d张图片", comment.getImages().size()));
        setupList();
    }

    private void setupList() {
        getWindow().setBackgroundDrawableResource(R.color.background);
        list.setLayoutManager(new GridLayoutManager(this, 3));

        list.setAdapter(new ImageAdapter());
        list.setItemAnimator(new DefaultItemAnimator());
        // Spacing of 8 between cells; together with the 1:1 aspect ratio set in ImageHolder, each
        // cell is a square one column wide.
        list.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(8));
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            bindImage(holder, position);
        }

        @Override
        public int getItemCount() {
            return comment.getImages().size();
        }

        public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare NetworkDraweeView created in code with no layout file, which is
            // why ImageHolder and bindImage cast itemView back to it.
            return new ImageHolder(new NetworkDraweeView(PhotographyTeamCommentImageActivity.this));
        }

        public class ImageHolder extends RecyclerView.ViewHolder {

            protected ImageHolder(View itemView) {
                super(itemView);
                ((NetworkDraweeView) itemView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((NetworkDraweeView) itemView).setAspectRatio(1f);
            }
        }

        /**
         * Loads a 300 by 300 scaled version of the image URL, enough for a grid cell; the click
         * listener sends the position of this bind, which the detail screen uses as its starting
         * page.
         */
        public void bindImage(ImageHolder holder, final int position) {
            holder.itemView.setTag(position);
            ((NetworkDraweeView) holder.itemView).setImageUrl(ImageUtil.scaleInside(comment.getImages().get(position).getUrl(), 300, 300));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PhotographyTeamCommentImageActivity.this, PhotographyTeamCommentImageDetailActivity.class);
                    intent.putExtra("photoTeamComment", comment);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }
    }

}
