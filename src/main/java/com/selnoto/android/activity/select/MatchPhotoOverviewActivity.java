/*
 * Shows the photos matched to one wedding-item package, or to each package of a series, and lets
 * the user add or delete them. initViews reads the package from the launching intent, fills the
 * collapsing header and builds a ViewPager with one page per package. Each page turns its package
 * into a flat list of PhotoItem rows (buildItems) that MatchedPhotoAdapter draws as a grid. For
 * series items, SeriesTabAdapter draws a horizontal tab strip that stays in step with the pager
 * through currentPosition. updatePhotos and removeItem edit the packages' photo lists in place,
 * and finish hands the edited package back as RESULT_OK.
 */
package com.selnoto.android.activity.select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.widget.ListDividerDecoration;
import com.dalnelix.lib.widget.TintedDrawable;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.ui.SelectNetworkDraweeView;
import com.selnoto.android.ui.dialog.ImageDetailDialog;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 配置照片总览
 */
public class MatchPhotoOverviewActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks before merging the added and removed photo lists
     * from the returned intent into the current page.
     */
    private static final int PICK_PHOTO_FOR_PRODUCT = 01;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private RecyclerView seriesRecyclerView;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Package read from the intent; for a series it also carries the series packages shown as
     * pages, and finish returns it to the caller.
     */
    private MiniPhotoWeddingItemPackage weddingItemPackage;
    /**
     * Falls back to -1 when the intent has no order id; it is only sent in tracking events and
     * passed on to SelectedPhotoActivity.
     */
    private int orderId;
    /**
     * Pager index whose series tab was last highlighted; onPageSelected reads it as the old
     * position before overwriting it.
     */
    private int currentPosition;
    /**
     * Assigned only for series items, so scrollSeriesTo may only run in that mode.
     */
    private LinearLayoutManager seriesLayoutManager;
    /**
     * Collapsed toolbar title; it is visible only while the app bar is fully collapsed.
     */
    private TextView titleView;
    private final int baseValue = 1;

    /**
     * Callers get the edited package back in onActivityResult under the same "weddingItemPackage"
     * key, because finish always sets it as the result.
     */
    public static void start(Activity context, MiniPhotoWeddingItemPackage weddingItemPackage, int orderId, int requestCode) {
        Intent intent = new Intent(context, MatchPhotoOverviewActivity.class);
        intent.putExtra("weddingItemPackage", weddingItemPackage);
        intent.putExtra("orderId", orderId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_photo_overview);
        initViews();
    }

    private void initViews() {
        // Without a package nothing else is set up; the finish override still runs and returns a
        // null package.
        weddingItemPackage = (MiniPhotoWeddingItemPackage) getIntent().getSerializableExtra("weddingItemPackage");
        orderId = getIntent().getIntExtra("orderId", -1);
        if (weddingItemPackage == null) {
            finish();
            return;
        }
        // 工具条
        toolbar = (Toolbar) $(R.id.toolbar);
        appBarLayout = (AppBarLayout) $(R.id.appbar_layout);
        titleView = (TextView) $(R.id.tv_title);
        viewPager = (ViewPager) $(R.id.viewpager);
        seriesRecyclerView = (RecyclerView) $(R.id.rv_series_items);
        final ImageView headerBg = (ImageView) $(R.id.iv_header_bg);
        final NetworkKeepDraweeView weddingItemImage = (NetworkKeepDraweeView) $(R.id.iv_wedding_item);
        LinearLayout introArea = (LinearLayout) $(R.id.ll_intro_area);
        TextView nameView = (TextView) $(R.id.tv_name);
        TextView specView = (TextView) $(R.id.tv_spec);
        ImageView previewView = (ImageView) $(R.id.iv_preview);
        // The collapsed title and the header name both show the product name; the spec line joins
        // pattern and size with a space.
        titleView.setText(weddingItemPackage.getPhotoWeddingItemProduct().getName());
        nameView.setText(weddingItemPackage.getPhotoWeddingItemProduct().getName());
        specView.setText(weddingItemPackage.getPhotoWeddingItemProduct().getPattern() + " " + weddingItemPackage.getPhotoWeddingItemProduct().getSize());
        weddingItemImage.loadImage(weddingItemPackage.getPhotoWeddingItemProduct().getPhotoWeddingItemPattern().getImageFileName());
        // The preview icon appears only when the item allows previews; taps on it reach onClick.
        previewView.setVisibility(weddingItemPackage.getPhotoWeddingItem().isCanPreview() ? View.VISIBLE : View.GONE);
        // Once the item image keeps its bitmap, the header background shows that bitmap blurred
        // twice at radius 12; the work is posted to the header view's message queue.
        weddingItemImage.setOnImageKeepListener(new NetworkKeepDraweeView.OnImageKeepListener() {
            @Override
            public void onImageKeep(Bitmap bitmap) {
                headerBg.post(new Runnable() {
                    @Override
                    public void run() {
                        headerBg.setImageBitmap(DensityUtil.blur(MatchPhotoOverviewActivity.this, DensityUtil.blur(MatchPhotoOverviewActivity.this, Bitmap.createBitmap(weddingItemImage.getBitmap()), 12.0F), 12.0F));
                    }
                });
            }
        });
        setSupportActionBar(toolbar);
        // The back arrow's level starts at 0 for the expanded header and is then driven by the
        // collapse fraction in the listener below.
        final TintedDrawable backIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black_light));
        backIcon.setLevel(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setHomeButtonEnabled(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Level is the collapsed share of the scroll range times 100, e.g. offset -150
                // with a range of 300 gives level 50.
                backIcon.setLevel((int) ((Math.abs(verticalOffset) * 100) / (float) MatchPhotoOverviewActivity.this.appBarLayout.getTotalScrollRange()));
                // The title shows only at full collapse, when the absolute offset equals the total
                // scroll range.
                if (Math.abs(verticalOffset) == MatchPhotoOverviewActivity.this.appBarLayout.getTotalScrollRange()) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Only series items get the tab strip and the page listener; otherwise the strip keeps its
        // layout visibility and seriesLayoutManager stays null.
        if (weddingItemPackage.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
            seriesRecyclerView.setVisibility(View.VISIBLE);
            seriesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            seriesRecyclerView.setLayoutManager(seriesLayoutManager);
            seriesRecyclerView.addItemDecoration(new ListDividerDecoration(this, 1, 1, 1, Color.parseColor("#dddddd"), 0, 0));
            seriesRecyclerView.setAdapter(new SeriesTabAdapter());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The old index is saved before currentPosition changes so both tabs get
                    // rebound: the old one loses its highlight and the new one gains it, since
                    // SeriesTabAdapter compares against the pager's current item.
                    int old = currentPosition;
                    seriesRecyclerView.getAdapter().notifyItemChanged(old);
                    seriesRecyclerView.getAdapter().notifyItemChanged(position);
                    currentPosition = position;
                    // Passing old and new lets scrollSeriesTo tell which way the user moved.
                    scrollSeriesTo(old, currentPosition);
                    // Every page switch is tracked together with the order id.
                    EventTracker.track(MatchPhotoOverviewActivity.this, "选配照片详情页-切换单品", "订单ID", orderId + "");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // 填充
        if (weddingItemPackage.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
            // A series shows one page per series package; any other item is wrapped in a
            // one-element list so both cases use the same pager path.
            pagerAdapter = new PhotoPagerAdapter(weddingItemPackage.getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages());
        } else {
            pagerAdapter = new PhotoPagerAdapter(new ArrayList<MiniPhotoWeddingItemPackage>() {{
                add(weddingItemPackage);
            }});
        }
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Handles the preview icon: the preview link combines the item's preview name with the file
     * name of the current page's first photo, or an empty image value when that page has no
     * photos.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_preview:
                String pattern = weddingItemPackage.getPhotoWeddingItem().getPreviewName();
                String imageUrl = "";
                if (!pagerAdapter.getPackages().get(viewPager.getCurrentItem()).getPhotoImages().isEmpty()) {
                    imageUrl = ImageUploader.getFileName(pagerAdapter.getPackages().get(viewPager.getCurrentItem()).getPhotoImages().get(0).getImageUrl());
                }
                // The URL is built as base?product=...&image=... and opened in WebActivity.
                WebActivity.start(this, String.format("%s?product=%s&image=%s", AppConfig.WEDDING_ITEM_PREVIEW_URL, pattern, imageUrl), "婚件预览");
                EventTracker.track(this, "选配照片详情页-预览", "订单ID", orderId + "");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so data is only read when the other screen
        // reported success.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case PICK_PHOTO_FOR_PRODUCT:
                    // The merge targets the page currently shown, because updatePhotos works on
                    // the pager's current item and its view.
                    pagerAdapter.updatePhotos((ArrayList<MiniPhotoImage>) data.getSerializableExtra("imagesAdded"), (ArrayList<MiniPhotoImage>) data.getSerializableExtra("imagesRemoved"));
                    break;
            }
        }
    }

    /**
     * 滚动到当前Item
     */
    private void scrollSeriesTo(int old, int newPosition) {
        // Does nothing when the position is unchanged, which also covers a tab tap on the tab that
        // is already selected.
        if (newPosition != old) {
            // Moving forward: when the new tab sits just before the last visible one, the strip
            // scrolls so the tab before it comes to the left edge, e.g. moving 3 to 4 with tab 5
            // last visible scrolls to 3 at offset 0.
            if (newPosition > old) {
                if (newPosition + 1 == seriesLayoutManager.findLastVisibleItemPosition()) {
                    seriesLayoutManager.scrollToPositionWithOffset(newPosition - 1, 0);
                }
            } else {
                // Moving back: when the new tab is the first visible one, the strip scrolls so the
                // tab before it shows at the left edge.
                if (newPosition == seriesLayoutManager.findFirstVisibleItemPosition()) {
                    seriesLayoutManager.scrollToPositionWithOffset(newPosition - 1, 0);
                }
            }
        }
    }

    /**
     * Returns null when containCount, minContainCount and maxContainCount are all zero, and
     * instantiateItem then shows the empty page. Example for an album with containCount 1, min 10,
     * max 20, one cover image and 12 album images: COVER(1/1, count 1), one ALBUM_PHOTO,
     * HEADER(10~20, count 12), 12 PHOTO rows and an ADD_PHOTO slot. There is no ADD_ALBUM slot
     * because the cover already holds containCount images.
     */
    private List<PhotoItem> buildItems(MiniPhotoWeddingItemPackage weddingItemPackage) {
        MiniPhotoWeddingItem wedding = weddingItemPackage.getPhotoWeddingItem();
        int containCount = wedding.getContainCount();
        int minContainCount = wedding.getMinContainCount();
        int maxContainCount = wedding.getMaxContainCount();
        List<PhotoItem> items = null;
        if (containCount != 0 || minContainCount != 0 || maxContainCount != 0) {
            items = new ArrayList<PhotoItem>();
            if (wedding.getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
                // For albums, a positive containCount means there is a cover section; the
                // inner-page section always follows it.
                if (containCount > 0) {
                    int inside = 0;
                    int outside = 0;
                    // Images with isAlbumImage true count as inner-page (inside) and the rest as
                    // cover (outside); the counts feed the header counters and the add-slot
                    // checks.
                    for (MiniPhotoImage image : weddingItemPackage.getPhotoImages()) {
                        if (image.isAlbumImage()) {
                            inside++;
                        } else {
                            outside++;
                        }
                    }
                    items.add(new PhotoItem(PhotoItem.TYPE_COVER, "封面", containCount, containCount, outside));
                    for (MiniPhotoImage image : weddingItemPackage.getPhotoImages()) {
                        if (!image.isAlbumImage()) {
                            items.add(new PhotoItem(PhotoItem.TYPE_ALBUM_PHOTO, image));
                        }
                    }
                    // The add-cover slot appears only while the cover is below containCount, so a
                    // full cover has no slot.
                    if (outside < containCount) {
                        items.add(new PhotoItem(PhotoItem.TYPE_ADD_ALBUM));
                    }
                    items.add(new PhotoItem(PhotoItem.TYPE_HEADER, "内页", minContainCount, maxContainCount, inside));
                    for (MiniPhotoImage image : weddingItemPackage.getPhotoImages()) {
                        if (image.isAlbumImage()) {
                            items.add(new PhotoItem(PhotoItem.TYPE_PHOTO, image));
                        }
                    }
                    // Inner pages may grow up to maxContainCount; minContainCount only appears in
                    // the header text.
                    if (inside < maxContainCount) {
                        items.add(new PhotoItem(PhotoItem.TYPE_ADD_PHOTO));
                    }
                } else {
                    // An album without a cover shows just the inner-page section, with every image
                    // as a PHOTO row.
                    items.add(new PhotoItem(PhotoItem.TYPE_HEADER, "内页", minContainCount, maxContainCount, weddingItemPackage.getPhotoImages().size()));
                    for (MiniPhotoImage image : weddingItemPackage.getPhotoImages()) {
                        items.add(new PhotoItem(PhotoItem.TYPE_PHOTO, image));
                    }
                    if (weddingItemPackage.getPhotoImages().size() < maxContainCount) {
                        items.add(new PhotoItem(PhotoItem.TYPE_ADD_PHOTO));
                    }
                }
            } else {
                // Non-album items have a fixed capacity, so containCount is both the minimum and
                // the maximum and the header shows "(count/containCount)".
                items.add(new PhotoItem(PhotoItem.TYPE_HEADER, "容纳照片", containCount, containCount, weddingItemPackage.getPhotoImages().size()));
                for (MiniPhotoImage image : weddingItemPackage.getPhotoImages()) {
                    items.add(new PhotoItem(PhotoItem.TYPE_PHOTO, image));
                }
                if (weddingItemPackage.getPhotoImages().size() < containCount) {
                    items.add(new PhotoItem(PhotoItem.TYPE_ADD_PHOTO));
                }
            }
        }
        return items;
    }

    /**
     * Creates each page on demand and rebuilds its rows from the package's current photo list, so
     * a page recreated after edits shows them.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private List<MiniPhotoWeddingItemPackage> packages;

        /**
         * setPrimaryItem stores this, and updatePhotos uses it to reach the RecyclerView of the
         * visible page.
         */
        private View currentView;

        public PhotoPagerAdapter(List<MiniPhotoWeddingItemPackage> packages) {
            this.packages = packages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MiniPhotoWeddingItemPackage weddingItemPackage = packages.get(position);
            final List<PhotoItem> items = buildItems(weddingItemPackage);
            View view;
            if (items == null) {
                view = getLayoutInflater().inflate(R.layout.page_matched_photo_empty, container, false);
            } else {
                view = getLayoutInflater().inflate(R.layout.page_matched_photo, container, false);
                RecyclerView chosenRecyclerView = (RecyclerView) view.findViewById(R.id.rv_chosen_photo);
                // Four-column grid: cover and section headers span all four columns and every
                // other row takes one cell.
                final GridLayoutManager manager = new GridLayoutManager(MatchPhotoOverviewActivity.this, 4);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int spanSize = 1;
                        // The lookup reads the same items list the adapter holds, so that list
                        // must be edited in place, never replaced.
                        int type = items.get(position).type;
                        switch (type) {
                            case PhotoItem.TYPE_COVER:
                            case PhotoItem.TYPE_HEADER:
                                spanSize = 4;
                                break;
                        }
                        return spanSize;
                    }
                });
                chosenRecyclerView.setLayoutManager(manager);
                chosenRecyclerView.setAdapter(new MatchedPhotoAdapter(packages.get(position), items));
            }
            // The page object is the view itself, which is what isViewFromObject compares.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentView = (View) object;
        }

        public View getCurrentView() {
            return currentView;
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Deletes from the current package every image that matches one in removed, appends
         * images, then rebuilds the visible page's rows. removed must be non-null because it is
         * iterated, while images may be null.
         */
        public void updatePhotos(List<MiniPhotoImage> images, List<MiniPhotoImage> removed) {
            int currentItem = viewPager.getCurrentItem();
            RecyclerView chosenRecyclerView = (RecyclerView) getCurrentView().findViewById(R.id.rv_chosen_photo);
            MiniPhotoWeddingItemPackage weddingItemPackage = packages.get(currentItem);
            List<MiniPhotoImage> oldPhotos = weddingItemPackage.getPhotoImages();
            // 安全删除
            for (Iterator<MiniPhotoImage> iterator = oldPhotos.iterator(); iterator.hasNext(); ) {
                MiniPhotoImage image = iterator.next();
                for (MiniPhotoImage removeImage : removed) {
                    // An image matches only when both its album flag and its id are equal, so the
                    // same id with the other flag is kept.
                    if (image.isAlbumImage() == removeImage.isAlbumImage() && image.getId() == removeImage.getId()) {
                        // Removing through the iterator avoids a concurrent modification error
                        // while walking the list.
                        iterator.remove();
                        break;
                    }
                }
            }
            if (images != null) {
                oldPhotos.addAll(images);
            }
            // 清空重新加载
            MatchedPhotoAdapter adapter = (MatchedPhotoAdapter) chosenRecyclerView.getAdapter();
            // Clearing and refilling the existing list keeps the span lookup, which captured this
            // list object, in step with the adapter.
            adapter.getItems().clear();
            adapter.getItems().addAll(buildItems(weddingItemPackage));
            adapter.notifyDataSetChanged();
            // The mode check uses the activity's package type, not the page's; in series mode the
            // tab is rebound so its progress bar shows the new count.
            if (MatchPhotoOverviewActivity.this.weddingItemPackage.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
                seriesRecyclerView.getAdapter().notifyItemChanged(currentItem);
            }
        }

        public List<MiniPhotoWeddingItemPackage> getPackages() {
            return packages;
        }
    }

    /**
     * 配图的Adapter
     */
    class MatchedPhotoAdapter extends RecyclerView.Adapter<AdapterViewHolder> {
        /**
         * Row list shared with the grid's span lookup and edited in place by removeItem and
         * updatePhotos.
         */
        private List<PhotoItem> items;
        /**
         * Package-private so RemovePhotoListener can read its id when building the delete request.
         */
        MiniPhotoWeddingItemPackage weddingItemPackage;

        public MatchedPhotoAdapter(MiniPhotoWeddingItemPackage weddingItemPackage, List<PhotoItem> items) {
            this.items = items;
            this.weddingItemPackage = weddingItemPackage;
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case PhotoItem.TYPE_COVER:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo_header, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_HEADER:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo_header, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_ALBUM_PHOTO:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_PHOTO:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_ADD_ALBUM:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo_add, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_ADD_PHOTO:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo_add, parent, false), viewType);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder holder, int position) {
            final PhotoItem item = items.get(position);
            switch (holder.viewType) {
                case PhotoItem.TYPE_COVER:
                case PhotoItem.TYPE_HEADER:
                    holder.getTextView(R.id.tv_header_title).setText(item.title);
                    // Equal bounds give "(count/max)", e.g. "(3/5)"; a range gives
                    // "(count/min~max)", e.g. "(12/10~20)".
                    if (item.maxCount == item.minCount) {
                        holder.getTextView(R.id.tv_matched_count).setText("(" + item.count + "/" + item.maxCount + ")");
                    } else {
                        holder.getTextView(R.id.tv_matched_count).setText(String.format("(%1$d/%2$d~%3$d)", item.count, item.minCount, item.maxCount));
                    }
                    break;
                case PhotoItem.TYPE_ALBUM_PHOTO:
                case PhotoItem.TYPE_PHOTO:
                    SelectNetworkDraweeView photoView = (SelectNetworkDraweeView) holder.getView(R.id.iv_matched_photo);
                    if (item.photo.getImageUrl() != null) {
                        // A photo with a null URL is not loaded; otherwise a fixed query suffix is
                        // appended to the URL.
                        photoView.loadImage(item.photo.getImageUrl() + "?imageView2/5/w/500/h/500");
                    }
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail dialog pages through photos of the tapped row's kind
                            // only, starting at that photo's index in the list.
                            List<MiniPhotoImage> images = getPhotosByType(item.type);
                            ImageDetailDialog imageDetailDialog = new ImageDetailDialog(MatchPhotoOverviewActivity.this, weddingItemPackage, images, images.indexOf(item.photo), new ImageDetailDialog.OnImageDeleteListener() {
                                @Override
                                public void onImageDelete(MiniPhotoImage image) {
                                    for (PhotoItem it : items) {
                                        // The deleted image is matched by type and object
                                        // identity, then removed through removeItem so counters
                                        // and add slots stay correct.
                                        if (it.type == item.type && it.photo == image) {
                                            removeItem(it);
                                            break;
                                        }
                                    }
                                }
                            });
                            imageDetailDialog.show();
                        }
                    });
                    // The remove button first asks the server to delete the photo; the row leaves
                    // the list only when DeletePhotoCallback reports success.
                    holder.getImageView(R.id.iv_remove).setOnClickListener(new RemovePhotoListener(this, item));
                    break;
                case PhotoItem.TYPE_ADD_ALBUM:
                    holder.getView(R.id.fl_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.track(MatchPhotoOverviewActivity.this, "选配照片详情页-添加图片", "订单ID", orderId + "");
                            // Opens the picker with the current cover photos, the ADD_ALBUM type
                            // and containCount as the limit.
                            SelectedPhotoActivity.start(MatchPhotoOverviewActivity.this, weddingItemPackage.getId(), orderId,
                                    weddingItemPackage.getPhotoWeddingItem().getType(),
                                    getPhotosByType(PhotoItem.TYPE_ALBUM_PHOTO), PhotoItem.TYPE_ADD_ALBUM,
                                    weddingItemPackage.getPhotoWeddingItem().getContainCount(), 1);
                        }
                    });
                    break;
                case PhotoItem.TYPE_ADD_PHOTO:
                    holder.getView(R.id.fl_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.track(MatchPhotoOverviewActivity.this, "选配照片详情页-添加图片", "订单ID", orderId + "");
                            // The limit is maxContainCount for album inner pages and containCount
                            // for other items, the same bounds buildItems uses for its add slots.
                            int maxCount = weddingItemPackage.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.album ? weddingItemPackage.getPhotoWeddingItem().getMaxContainCount() : weddingItemPackage.getPhotoWeddingItem().getContainCount();
                            SelectedPhotoActivity.start(MatchPhotoOverviewActivity.this, weddingItemPackage.getId(), orderId,
                                    weddingItemPackage.getPhotoWeddingItem().getType(),
                                    getPhotosByType(PhotoItem.TYPE_PHOTO), PhotoItem.TYPE_ADD_PHOTO,
                                    maxCount, 1);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The PhotoItem type constants double as RecyclerView view types.
            return items.get(position).type;
        }

        public List<PhotoItem> getItems() {
            return items;
        }

        /**
         * 删除照片
         */
        void removeItem(PhotoItem item) {
            // Finds the row to drop and the positions of the cover and header rows in one pass. It
            // then removes the row, lowers the matching section counter, removes the image from
            // the package, refreshes the series tab, and adds back an add slot if the section was
            // full before.
            int index = -1;
            int coverIndex = -1;
            int headerIndex = -1;
            for (PhotoItem photoItem : items) {
                if (item.type == photoItem.type) {
                    // The id is compared only among rows of the same kind, which always carry a
                    // photo; when ids repeat, the last matching row is used.
                    if (photoItem.photo.getId() == item.photo.getId()) {
                        index = items.indexOf(photoItem);
                    }
                } else if (photoItem.type == PhotoItem.TYPE_COVER) {
                    coverIndex = items.indexOf(photoItem);
                } else if (photoItem.type == PhotoItem.TYPE_HEADER) {
                    headerIndex = items.indexOf(photoItem);
                }
            }
            if (index != -1) {
                items.remove(index);
                notifyItemRemoved(index);
                // 数量删除
                if (item.type == PhotoItem.TYPE_ALBUM_PHOTO) {
                    // A cover photo lowers the cover counter and any other photo lowers the
                    // inner-page header counter; each header row is rebound to show the new count.
                    items.get(coverIndex).count -= 1;
                    notifyItemChanged(coverIndex);
                } else if (item.type == PhotoItem.TYPE_PHOTO) {
                    items.get(headerIndex).count -= 1;
                    notifyItemChanged(headerIndex);
                }
                // domain删除
                for (Iterator<MiniPhotoImage> iterator = weddingItemPackage.getPhotoImages().iterator(); iterator.hasNext(); ) {
                    MiniPhotoImage image = iterator.next();
                    // For albums the image's album flag must fit the section: a cover row matches
                    // images that are not album images, and an inner-page row matches album
                    // images. Other item types match by id alone.
                    if (weddingItemPackage.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
                        if (item.type == PhotoItem.TYPE_ALBUM_PHOTO) {
                            if (!image.isAlbumImage() && image.getId() == item.photo.getId()) {
                                iterator.remove();
                                break;
                            }
                        } else {
                            if (image.isAlbumImage() && image.getId() == item.photo.getId()) {
                                iterator.remove();
                                break;
                            }
                        }
                    } else {
                        if (image.getId() == item.photo.getId()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // Series 刷新
                if (seriesRecyclerView.getVisibility() == View.VISIBLE) {
                    seriesRecyclerView.getAdapter().notifyItemChanged(viewPager.getCurrentItem());
                }
                boolean hasCover = false;
                boolean hasAddAlbum = false;
                boolean hasAddPhoto = false;
                int albumCount = 0;
                int imageCount = 0;
                // Counts what is left after the removal, so the slot positions below are computed
                // on the shortened list.
                for (PhotoItem it : items) {
                    switch (it.type) {
                        case PhotoItem.TYPE_COVER:
                            hasCover = true;
                            break;
                        case PhotoItem.TYPE_ALBUM_PHOTO:
                            albumCount++;
                            break;
                        case PhotoItem.TYPE_ADD_ALBUM:
                            hasAddAlbum = true;
                            break;
                        case PhotoItem.TYPE_ADD_PHOTO:
                            hasAddPhoto = true;
                            break;
                        case PhotoItem.TYPE_PHOTO:
                            imageCount++;
                            break;
                    }
                }
                // An existing add slot means the section was not full, so nothing needs to be
                // inserted.
                if ((item.type == PhotoItem.TYPE_ALBUM_PHOTO && hasAddAlbum) || (item.type == PhotoItem.TYPE_PHOTO && hasAddPhoto)) {
                    // 添加图片 不需要操作
                    return;
                }
                if (hasCover) {
                    if (item.type == PhotoItem.TYPE_ALBUM_PHOTO) {
                        // 增加封面 需要维护
                        index = albumCount + 1;
                        PhotoItem photoItem = new PhotoItem(PhotoItem.TYPE_ADD_ALBUM);
                        items.add(index, photoItem);
                        notifyItemInserted(index);
                    } else if (item.type == PhotoItem.TYPE_PHOTO) {
                        // Inner-page photos are the last section, so their add slot goes at the
                        // end of the list.
                        index = items.size();
                        PhotoItem photoItem = new PhotoItem(PhotoItem.TYPE_ADD_PHOTO);
                        items.add(index, photoItem);
                        notifyItemInserted(index);
                    }
                } else {
                    // 普通 需要维护
                    index = imageCount + 1;
                    PhotoItem photoItem = new PhotoItem(PhotoItem.TYPE_ADD_PHOTO);
                    items.add(index, photoItem);
                    notifyItemInserted(index);
                }
            }
        }

        /**
         * Collects the photos of ALBUM_PHOTO or PHOTO rows in display order; any other type gives
         * an empty list.
         */
        public List<MiniPhotoImage> getPhotosByType(int type) {
            List<MiniPhotoImage> images = new ArrayList<MiniPhotoImage>();
            for (PhotoItem photoItem : items) {
                if (type == PhotoItem.TYPE_ALBUM_PHOTO) {
                    if (photoItem.type == PhotoItem.TYPE_ALBUM_PHOTO) {
                        images.add(photoItem.photo);
                    }
                } else if (type == PhotoItem.TYPE_PHOTO) {
                    if (photoItem.type == PhotoItem.TYPE_PHOTO) {
                        images.add(photoItem.photo);
                    }
                }
            }
            return images;
        }
    }

    /**
     * One tab per package in pagerAdapter, which initViews assigns after attaching this adapter.
     * Each tab shows the package name, a fill progress bar and a highlight on the pager's current
     * page.
     */
    private class SeriesTabAdapter extends RecyclerView.Adapter<AdapterViewHolder> {

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_series_item_tab, parent, false);
            return AdapterViewHolder.create(view, viewType);
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder holder, final int position) {
            final MiniPhotoWeddingItemPackage weddingItemPackage = pagerAdapter.getPackages().get(position);
            MiniPhotoWeddingItem weddingItem = weddingItemPackage.getPhotoWeddingItem();
            holder.getTextView(R.id.tv_series_item_name).setText(weddingItemPackage.getName());
            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.pb_matched);
            // The bar is hidden when the item has no capacity counts at all, or when no photos are
            // matched yet.
            if (weddingItem.getContainCount() != 0 || weddingItem.getMaxContainCount() != 0 || weddingItem.getMinContainCount() != 0) {
                if (weddingItemPackage.getPhotoImages().size() == 0) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    int max = 0;
                    if (weddingItem.getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
                        // For albums the maximum is cover plus minimum inner pages, e.g. 1 + 10 =
                        // 11, so 6 photos fill 6 of 11; other items use containCount.
                        max = weddingItem.getContainCount() + weddingItem.getMinContainCount();
                    } else {
                        max = weddingItem.getContainCount();
                    }
                    progressBar.setMax(max);
                    progressBar.setProgress(weddingItemPackage.getPhotoImages().size());
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // The highlight follows the pager's current item, which is why onPageSelected rebinds
            // both the old and the new tab.
            if (position == viewPager.getCurrentItem()) {
                ViewUtils.applySelectedStyle(holder.getView(R.id.rl_series_item));
                holder.getView(R.id.tab_indicator).setVisibility(View.VISIBLE);
            } else {
                ViewUtils.applyNormalStyle(holder.getView(R.id.rl_series_item));
                holder.getView(R.id.tab_indicator).setVisibility(View.GONE);
            }
            holder.getView(R.id.rl_series_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The strip scrolls using the still-unchanged currentPosition; setting the
                    // pager item then triggers onPageSelected, which updates currentPosition and
                    // rebinds the tabs.
                    scrollSeriesTo(currentPosition, position);
                    viewPager.setCurrentItem(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return pagerAdapter.getPackages().size();
        }
    }

    /**
     * One grid row. The type decides which fields matter: cover and header rows use title,
     * minCount, maxCount and count, photo rows use photo, and add rows use the type alone.
     */
    public class PhotoItem {
        public static final int TYPE_COVER = 1;
        public static final int TYPE_HEADER = 2;
        public static final int TYPE_ALBUM_PHOTO = 3;
        public static final int TYPE_PHOTO = 4;
        public static final int TYPE_ADD_ALBUM = 5;
        public static final int TYPE_ADD_PHOTO = 6;

        public int type;
        public String title;
        public int minCount;
        public int maxCount;
        /**
         * Number of photos in the section; removeItem decrements it in place, while updatePhotos
         * rebuilds it from the package.
         */
        public int count;
        public MiniPhotoImage photo;

        public PhotoItem(int type) {
            this.type = type;
        }

        public PhotoItem(int type, String title, int minCount, int maxCount, int count) {
            this.type = type;
            this.title = title;
            this.minCount = minCount;
            this.maxCount = maxCount;
            this.count = count;
        }

        public PhotoItem(int type, MiniPhotoImage image) {
            this.photo = image;
            this.type = type;
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("weddingItemPackage", weddingItemPackage);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen through the finish override, which sets the
            // result.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
