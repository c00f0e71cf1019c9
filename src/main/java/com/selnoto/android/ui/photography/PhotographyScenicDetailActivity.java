/*
 * Shows one photography scenic spot as a single RecyclerView: a header row with cover, name,
 * recommend grade, description and a grid of element images, followed by one row per cloud image.
 * The scenic passed in the intent is bound right away in initViews, then loadScenic fetches the
 * full record by id and binds again. The adapter has no list of its own and reads the shared
 * imageClouds list, so that list is changed in place before notifyDataSetChanged. A footer tap
 * opens customer service, going through login with REQUEST_LOGIN when the user is not logged in,
 * and the book row opens the scheme request form for this scenic.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.util.ScreenHelper;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoImageCloudScenic;
import com.selnoto.common.mini.domain.MiniPhotoScenic;

import java.util.ArrayList;
import java.util.List;

public class PhotographyScenicDetailActivity extends ToolbarActivity {

    /**
     * Request code handed to LoginActivity; onActivityResult matches it to resume opening customer
     * service after login.
     */
    private static final int REQUEST_LOGIN = 0;


    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Inflated once and given to the adapter as the position 0 row; the fields below are looked up
     * in it once, so bindViews can refresh them directly without rebinding that row.
     */
    private View headerView;
    private NetworkDraweeView coverView;
    private TextView nameView;
    private GradeProgressView recommendView;
    private TextView descriptionView;
    private GridLayout elementGrid;
    private View elementLine;
    private View elementTitle;

    /**
     * Starts as the intent copy and is replaced by the server response in loadScenic.
     */
    private MiniPhotoScenic scenic;
    /**
     * Rows after the header; only cleared and refilled, never reassigned, so the adapter always
     * reads the current contents.
     */
    private List<MiniPhotoImageCloudScenic> imageClouds;

    /**
     * The "scenic" key must match the one initViews reads with getSerializableExtra.
     */
    public static void start(Context context, MiniPhotoScenic scenic) {
        Intent i = new Intent(context, PhotographyScenicDetailActivity.class);
        i.putExtra("scenic", scenic);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_scenic_detail);
        setTitle("景点详情");
        // initViews must run before loadScenic, since loadScenic reads scenic.getId() and its
        // callback writes into imageClouds and the header views.
        initViews();

        loadScenic();
    }

    @Override
    @CallSuper
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login continues into customer service; a cancelled login leaves the
        // screen as it was.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            openService();
        }
    }

    /**
     * The footer opens customer service at once when logged in; otherwise login is started for a
     * result and the service opens later from onActivityResult.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.footer:
                if (DalneLixApplicationLike.isLogin()) {
                    openService();
                } else {
                    LoginActivity.startForResult(this, null, REQUEST_LOGIN);
                }

                break;
            case R.id.ll_book:
                PhotographySchemeGetActivity.startWithScenic(this, scenic);
                break;
        }
    }

    private void initViews() {
        // The "scenic" extra is required: bindViews at the end of this method and loadScenic both
        // dereference it.
        scenic = (MiniPhotoScenic) getIntent().getSerializableExtra("scenic");

        // Starts empty, so the first bind shows only the header (getItemCount returns 1).
        imageClouds = new ArrayList<>();

        recycler.setLayoutManager(new LinearLayoutManager(this));

        // Passing the recycler as parent with attachToRoot false gives the header proper layout
        // params without adding it; the adapter places it as row 0.
        headerView = getLayoutInflater().inflate(R.layout.activity_photography_scenic_detail_head, recycler, false);
        coverView = (NetworkDraweeView) headerView.findViewById(R.id.dv_cover);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        recommendView = (GradeProgressView) headerView.findViewById(R.id.pv_recommend);
        descriptionView = (TextView) headerView.findViewById(R.id.tv_description);
        elementGrid = (GridLayout) headerView.findViewById(R.id.gl_element);
        elementLine = headerView.findViewById(R.id.view_element_line);
        elementTitle = headerView.findViewById(R.id.tv_element_title);

        recycler.setAdapter(new ScenicDetailAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());

        // Fills the header from the intent copy so content shows before the network reply arrives.
        bindViews();
    }

    private void loadScenic() {
        // The scenic id is formatted into the URL pattern; only a non-null success replaces the
        // data, and no failure handler is overridden here, so the intent copy stays on screen.
        HttpClient.getInstance().get(String.format(ApiUrls.photoScenicByIdUrl, scenic.getId()), new JsonCallback<MiniPhotoScenic>(MiniPhotoScenic.class) {
            @Override
            public void onSuccess(MiniPhotoScenic data) {
                if (data != null) {
                    scenic = data;
                    // Clearing before addAll keeps repeated loads from duplicating rows; a null
                    // image list from the server leaves the list empty.
                    imageClouds.clear();
                    if (data.getImageCloudScenics() != null) {
                        imageClouds.addAll(data.getImageCloudScenics());
                    }
                    bindViews();
                }
            }
        });
    }

    private void bindViews() {
        // The cover URL is the file name with a fixed suffix appended.
        coverView.setImageUrl(scenic.getCoverImageFileName() + "-mWeddingItem.a.jpg");
        nameView.setText(scenic.getName());
        recommendView.setGrade(scenic.getRecommendLevel());
        descriptionView.setText(scenic.getDescription());

        // Line, title and grid are toggled together so the whole element section disappears when
        // there are no element images.
        if (scenic.getElementImages() == null || scenic.getElementImages().isEmpty()) {
            elementLine.setVisibility(View.GONE);
            elementTitle.setVisibility(View.GONE);
            elementGrid.setVisibility(View.GONE);
        } else {
            elementLine.setVisibility(View.VISIBLE);
            elementTitle.setVisibility(View.VISIBLE);
            elementGrid.setVisibility(View.VISIBLE);
            // bindViews runs twice (from initViews and after the load), so old children are
            // removed first to avoid a duplicated grid.
            elementGrid.removeAllViews();
            for (MiniImage image : scenic.getElementImages()) {
                View child = createElementView(image.getUrl(), image.getRemark(), elementGrid);
                elementGrid.addView(child);
            }
        }

        // Header views were updated directly above; this refreshes the image rows after
        // imageClouds changed.
        recycler.getAdapter().notifyDataSetChanged();
    }

    private View createElementView(String url, String name, ViewGroup parent) {
        // Inflated against the grid for layout params but not attached; the caller adds it.
        View view = getLayoutInflater().inflate(R.layout.activity_photography_scenic_detail_element, parent, false);
        ((AvatarImageView) view.findViewById(R.id.iv_image)).setImageUrl(ImageUtil.indexThumbUrl(url));
        ((TextView) view.findViewById(R.id.tv_name)).setText(name);
        return view;
    }

    /**
     * Keeps the same order as imageClouds, so an adapter row's index selects the matching image in
     * the viewer.
     */
    private ArrayList<String> getImageFileNames() {
        ArrayList<String> list = new ArrayList<>(imageClouds.size());
        for (MiniPhotoImageCloudScenic scenic : imageClouds) {
            list.add(scenic.getImageCloudFileName());
        }
        return list;
    }

    private void openService() {
        // Passes the current scenic, which is the server copy once loadScenic has succeeded.
        CustomerServiceActivity.start(this, ServiceSource.photoScenic, scenic, true);
    }

    /**
     * Row 0 is the header and row n shows imageClouds[n-1]; for example three images give four
     * rows.
     */
    private class ScenicDetailAdapter extends RecyclerView.Adapter {

        private final int typeHeader = 0;
        private final int typeItem = 1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return imageClouds.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return typeHeader;
            } else {
                return typeItem;
            }
        }

        /**
         * The header type wraps the pre-inflated headerView instead of inflating a new one; item
         * rows inflate their own layout.
         */
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;

            switch (viewType) {
                case typeHeader:
                    holder = ItemViewHolder.create(headerView, viewType);
                    break;
                case typeItem:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(
                            R.layout.activity_photography_scenic_detail_item, parent, false), viewType);
                    break;
            }
            return holder;
        }

        /**
         * Only holders whose position field is 1, the typeItem value given at creation, are
         * filled; the header is filled by bindViews. Adapter position 3 maps to imageClouds index
         * 2.
         */
        public void bindHolder(ItemViewHolder holder, int _position) {
            if (holder.position == 1) {
                final int position = _position - 1;
                MiniPhotoImageCloudScenic item = imageClouds.get(position);
                // Row height scales the image to the display width with integer math: width 1080
                // and an 800x600 image give 1080 * 600 / 800 = 810.
                int height = ScreenHelper.getDisplayWidth(PhotographyScenicDetailActivity.this) * item.getImageHeight() / item.getImageWidth();
                String url = ImageUtil.scaleInside(item.getImageCloudFileName(), ScreenHelper.getScreenWidth(PhotographyScenicDetailActivity.this), height);
                ((NetworkDraweeView) holder.getStyledTextView(R.id.dv_cover)).setAspectRatio((float) item.getImageWidth() / item.getImageHeight());
                holder.setStyledText(R.id.dv_cover, url);

                // TextUtils.isEmpty covers both null and empty names, hiding the description row
                // in either case.
                if (TextUtils.isEmpty(item.getScenicElementName())) {
                    holder.getView(R.id.ll_description).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.ll_description).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_location, item.getScenicElementName());
                }

                // The listener is set again on every bind, so a recycled view opens the viewer at
                // its current index among all file names.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageDetailActivity.startWithUrls(PhotographyScenicDetailActivity.this, getImageFileNames(), position);
                    }
                });
            }
        }
    }
}
