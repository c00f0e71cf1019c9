/*
 * Shows one special photo album as a scrolling list: a header with cover, name, tags and
 * description, one row per album image, and a footer with recommended albums. initViews renders
 * the album passed in the start intent at once, then loadAlbum fetches the full album by id and
 * refreshViews renders it again from the response. The album field and the imageAlbums list are
 * shared by the network callback, refreshViews and DetailAdapter, which reads them on every bind.
 * A scroll listener fades the toolbar background, title and back icon according to how far the
 * header has scrolled.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.util.ScreenHelper;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.common.mini.domain.MiniPhotoImageCloudSpecialAlbum;
import com.selnoto.common.mini.domain.MiniPhotoSpecialAlbum;

import java.util.ArrayList;
import java.util.List;

public class PhotographyAlbumDetailActivity extends BaseActivity {

    /**
     * Links the login request started from the footer to the result handled in onActivityResult,
     * so customer service opens only after a successful login.
     */
    private static final int REQUEST_CODE = 0;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView titleTV;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Starts as the intent album and is replaced by the fetched one; it must be non-null, since
     * initViews and loadAlbum dereference it.
     */
    private MiniPhotoSpecialAlbum album;
    /**
     * Image rows for the adapter; adapter position p shows element p - 1 because position 0 is the
     * header.
     */
    private List<MiniPhotoImageCloudSpecialAlbum> imageAlbums;
    /**
     * footView and headView are single inflated instances handed to the adapter, so refreshViews
     * updates them in place rather than through binding.
     */
    private View footView;
    private GridLayout moreGrid;
    private View headView;
    private NetworkDraweeView coverView;
    private TextView nameTV;
    private TextView tagTV;
    private TextView descriptionTV;

    /**
     * The album travels as a Serializable extra under "specialAlbum", the key initViews reads
     * back.
     */
    public static void start(Context context, MiniPhotoSpecialAlbum album) {
        Intent intent = new Intent(context, PhotographyAlbumDetailActivity.class);
        intent.putExtra("specialAlbum", album);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_album_detail);
        initViews();
        loadAlbum();
    }

    @Override
    @CallSuper
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow closes the screen rather than navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a login that did not return RESULT_OK, is ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            openCustomerService();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.footer:
                // A logged-out user is sent to log in first; customer service then opens from
                // onActivityResult when login returns RESULT_OK.
                if (DalneLixApplicationLike.isLogin()) {
                    openCustomerService();
                } else {
                    LoginActivity.startForResult(this, null, REQUEST_CODE);
                }
                break;
            case R.id.ll_book:
                // Passes the album field, which is the fetched album once loadAlbum has succeeded.
                PhotographySchemeGetActivity.startWithSpecialAlbum(this, album);
                break;
        }
    }

    private void initViews() {
        // Must be read before refreshViews at the end of this method, which renders it immediately
        // so the header is filled before the network reply.
        album = (MiniPhotoSpecialAlbum) getIntent().getSerializableExtra("specialAlbum");
        // Starts empty, so until loadAlbum succeeds the list holds only the header and footer.
        imageAlbums = new ArrayList<>();
        // Binding must come before every use of toolbar, titleTV and recycler below.
        ButterKnife.bind(this);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Inflated against recycler without attaching, so it gets RecyclerView layout params and
        // joins the list only when the adapter creates the header holder.
        headView = getLayoutInflater().inflate(R.layout.activity_photography_album_detail_head, recycler, false);
        coverView = (NetworkDraweeView) headView.findViewById(R.id.dv_cover);
        nameTV = (TextView) headView.findViewById(R.id.tv_name);
        tagTV = (TextView) headView.findViewById(R.id.tv_tag);
        descriptionTV = (TextView) headView.findViewById(R.id.tv_description);
        footView = getLayoutInflater().inflate(R.layout.activity_photography_album_detail_foot, recycler, false);
        moreGrid = (GridLayout) footView.findViewById(R.id.gl_more);

        // Built from white and the text_black color; the scroll listener below drives its level
        // from 0 to 100.
        final ColorTransitionDrawable backIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black));
        // Mutating gives the toolbar its own drawable state, so the per-layer alpha set in
        // applyToolbarAlpha does not reach other users of the same background resource.
        toolbar.setBackgroundDrawable(toolbar.getBackground().mutate());
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Clears the activity title; the visible title is titleTV, which refreshViews fills.
        setTitle("");

        recycler.setAdapter(new DetailAdapter());
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fade the toolbar, title and back icon in as the header scrolls away
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                final float alpha;
                // While the header is at least partly visible, its bottom edge gives the scroll
                // offset: a header of height h whose bottom sits at b has scrolled h - b pixels
                // off the top.
                if (firstVisibleItemPosition == 0) {
                    int headHeight = headView.getHeight();
                    int visibleHeight = headHeight - headView.getBottom();
                    // The divisor is never less than 210 dp, so a short header fades more slowly.
                    // Example: header 600 px, scrolled 150 px, with 210 dp under 600 px, gives 150
                    // / 600 = 0.25.
                    alpha = visibleHeight / (float) Math.max(headHeight, DensityUtil.dpToPxGlobal(210.0F));
                } else {
                    // Once the header is off screen, the toolbar is fully opaque.
                    alpha = 1F;
                }
                // Clamped to 0..1 so alpha and icon level stay in range; 0.25 gives icon level 25.
                float roundAlpha = Math.max(0, Math.min(alpha, 1));
                applyToolbarAlpha(toolbar, roundAlpha);
                titleTV.setAlpha(roundAlpha);
                backIcon.setLevel((int) (roundAlpha * 100));
            }
        });

        refreshViews();
    }

    private void loadAlbum() {
        // The URL template is filled with the intent album's id; only the success callback is
        // handled here.
        HttpClient.getInstance().get(String.format(ApiUrls.photoSpecialAlbumByIdUrl, album.getId()), new JsonCallback<MiniPhotoSpecialAlbum>(MiniPhotoSpecialAlbum.class) {
            @Override
            public void onSuccess(MiniPhotoSpecialAlbum album) {
                // A null response leaves the intent album and the current rows on screen.
                if (album != null) {
                    PhotographyAlbumDetailActivity.this.album = album;
                    // Cleared before refilling so repeated loads never duplicate rows; a null
                    // image list leaves it empty.
                    imageAlbums.clear();
                    if (album.getImageCloudSpecialAlbums() != null) {
                        imageAlbums.addAll(album.getImageCloudSpecialAlbums());
                    }
                    refreshViews();
                }
            }
        });
    }

    /**
     * Renders the header and footer again from the album field and notifies the adapter; it is
     * called once from initViews and again after each successful load.
     */
    private void refreshViews() {
        titleTV.setText(album.getName());

        coverView.setImageUrl(album.getCoverImgFileName());
        nameTV.setText(album.getName());
        // With no tag names, the previous tag text stays as it was.
        if (album.getTagNames() != null) {
            tagTV.setText(TextUtils.join("/", album.getTagNames()));
        }
        descriptionTV.setText(album.getDescription());

        // Clearing first stops recommendations from piling up when this method runs again.
        moreGrid.removeAllViews();
        if (album.getRecommendSpecialAlbums() != null) {
            // The loop variable shadows the album field, so each createMoreItem call gets the
            // recommended album, not the current one.
            for (MiniPhotoSpecialAlbum album : album.getRecommendSpecialAlbums()) {
                View view = createMoreItem(album, moreGrid);
                moreGrid.addView(view);
            }
        }

        // Needed because imageAlbums may have changed size; the header and footer views are
        // already updated in place.
        recycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Expects a two-layer background and cross-fades it, with layer 0 fading out while layer 1
     * fades in. At alpha 0.25, layer 0 gets 191 and layer 1 gets 63. Any other background type is
     * left untouched.
     */
    private void applyToolbarAlpha(View toolbar, float alpha) {
        Drawable background = toolbar.getBackground();
        if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            Drawable bottom = layerDrawable.getDrawable(0);
            bottom.setAlpha((int) (255 * (1 - alpha)));
            Drawable top = layerDrawable.getDrawable(1);
            top.setAlpha((int) (255 * alpha));
        }
    }

    /**
     * Builds one recommended-album tile; its cover URL goes through ImageUtil.indexAltUrl, while
     * the header cover uses the raw file name.
     */
    private View createMoreItem(MiniPhotoSpecialAlbum album, ViewGroup parent) {
        View view = getLayoutInflater().inflate(R.layout.activity_photography_album_detail_more_item, parent, false);
        ((NetworkDraweeView) view.findViewById(R.id.dv_cover)).setImageUrl(ImageUtil.indexAltUrl(album.getCoverImgFileName()));
        ((TextView) view.findViewById(R.id.tv_name)).setText(album.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recommended album as a new detail screen and finishes this one, so the
                // back stack does not grow as the user moves between albums.
                PhotographyAlbumDetailActivity.start(PhotographyAlbumDetailActivity.this, album);
                finish();
            }
        });
        return view;
    }

    /**
     * Rebuilt on each click, so the viewer gets the image list as it stands then, in row order.
     */
    private ArrayList<String> getImageUrls() {
        ArrayList<String> imageUrls = new ArrayList<>(imageAlbums.size());
        for (MiniPhotoImageCloudSpecialAlbum imageAlbum : imageAlbums) {
            imageUrls.add(imageAlbum.getImageCloudFileName());
        }
        return imageUrls;
    }

    private void openCustomerService() {
        CustomerServiceActivity.start(this, ServiceSource.photoAlbum, album, true);
    }

    /**
     * With n images there are n + 2 positions: 0 is the header, n + 1 is the footer, and 1..n map
     * to imageAlbums[p - 1].
     */
    private class DetailAdapter extends RecyclerView.Adapter {

        private final int TYPE_HEADER = 0;
        private final int TYPE_ITEM = 1;
        private final int TYPE_FOOTER = 2;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // With no images the count is 2, so the header and footer always show.
            return imageAlbums.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEADER:
                    // The header and footer holders wrap the single prebuilt views; each of these
                    // types occurs at exactly one position.
                    return ItemViewHolder.create(headView, viewType);
                case TYPE_ITEM:
                    return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.activity_photography_album_detail_item, parent, false), viewType);
                case TYPE_FOOTER:
                    return ItemViewHolder.create(footView, viewType);
            }
            // Not reached for the three types that getItemViewType returns.
            return null;
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            // The header and footer need no binding because refreshViews fills them directly.
            if (holder.viewType == TYPE_ITEM) {
                final MiniPhotoImageCloudSpecialAlbum imageAlbum = imageAlbums.get(position - 1);

                int windowWidth = ScreenHelper.getScreenWidth(PhotographyAlbumDetailActivity.this);

                int imageWidth = imageAlbum.getImageWidth();
                int imageHeight = imageAlbum.getImageHeight();

                int scaleWidth = windowWidth;
                // Scales to the screen width while keeping proportions, multiplying before
                // dividing in integer math. Example: a 1080 px screen and a 2000 by 3000 image
                // give 1080 * 3000 / 2000 = 1620.
                int scaleHeight = scaleWidth * imageHeight / imageWidth;

                String scaleImageUrl = ImageUtil.scaleInside(imageAlbum.getImageCloudFileName(), scaleWidth, scaleHeight);
                ((NetworkDraweeView) holder.getStyledTextView(R.id.dv_image)).setAspectRatio((float) imageWidth / imageHeight);
                holder.setStyledText(R.id.dv_image, scaleImageUrl);
                ((NetworkDraweeView) holder.getStyledTextView(R.id.dv_image)).requestLayout();
                holder.setText(R.id.tv_description, imageAlbum.getDescription());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured final position minus 1 is this image's index in
                        // getImageUrls.
                        ImageDetailActivity.startWithUrls(PhotographyAlbumDetailActivity.this, getImageUrls(), position - 1);
                    }
                });
            }
        }
    }
}
