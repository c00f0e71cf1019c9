/*
 * Shows a trip city's comments in a full-screen dialog over a blurred screenshot of the calling
 * activity. The constructor stores the city and builds the view right away, so the root view
 * exists before show(Activity) sets its background. An inner adapter fills one row per comment
 * from the city's comment list. Tapping the background or any row closes the dialog.
 */
package com.selnoto.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.AutoViewHolder;
import com.dalnelix.lib.component.DividerItemDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripCityComment;

public class TripShootCityCommentDialog extends FullScreenDialog {
    private MiniPhotoTripCity tripCity;
    private View rootView;

    public TripShootCityCommentDialog(Context context, MiniPhotoTripCity tripCity) {
        super(context);
        this.tripCity = tripCity;

        init();
    }

    /**
     * Captures the activity's current screen, blurs it with a factor of 5.0 and uses it as the
     * background. If any exception is thrown, it is printed and the dialog still opens with the
     * layout's own background.
     */
    public void show(Activity activity) {
        try {
            Bitmap bitmap = DensityUtil.fastScreenShotAndBlur(activity, 5.0F);
            rootView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        show();
    }

    private void init() {
        rootView = View.inflate(getContext(), R.layout.dialog_trip_shoot_city_comment, null);
        setContentView(rootView);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CommentAdapter());
        // Separates the rows with white dividers padded by 20.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()).color(Color.WHITE).padding(20));

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private class CommentAdapter extends AutoRecyclerAdapter<MiniPhotoTripCityComment> {
        public CommentAdapter() {
            // The adapter gets the list that getComments() returns when the dialog is built, so
            // the city must already hold its comments at that point.
            super(TripShootCityCommentDialog.this.getContext(), tripCity.getComments());
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.dialog_trip_shoot_city_comment_item;
        }

        @Override
        public void onBindView(AutoViewHolder holder, MiniPhotoTripCityComment data, int i) {
            holder.getDraweeView(R.id.avatar).setImageUrl(data.getHeadImageFileName());
            holder.getTextView(R.id.name).setText(data.getDisplayName());
            holder.getTextView(R.id.content).setText(data.getContent());
        }

        @Override
        protected void onItemClick(View view, MiniPhotoTripCityComment data, int i) {
            dismiss();
        }
    }
}
