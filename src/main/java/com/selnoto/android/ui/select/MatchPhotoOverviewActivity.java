/*
 * Shows the photos matched to one wedding item package: a collapsing header with the item's name,
 * spec, image and a blurred background, above a pager with one page per package (the package
 * itself, or each member of a series). Each page is a 4-column grid whose rows buildPhotoItems
 * derives from the package's photo list, as section headers, photo cells and "add" tiles. Add
 * tiles open SelectedPhotoActivity, whose result comes back through onActivityResult to
 * PhotoPagerAdapter.updatePhotos; deletions go through MatchedPhotoAdapter.removeItem. Both paths
 * edit the package's photo list in place and refresh the series tab strip, whose selection is kept
 * in step with the pager through currentPosition. finish always hands the package back as
 * RESULT_OK.
 */
package com.selnoto.android.ui.select;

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
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.widget.SelectNetworkDraweeView;
import com.selnoto.android.widget.dialog.ImagePreviewDialog;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItemPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MatchPhotoOverviewActivity extends BaseActivity{
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private RecyclerView seriesRecyclerView;
    private LinearLayoutManager seriesLayoutManager;
    private AppBarLayout appBarLayout;
    private TextView titleView;
    private Toolbar toolbar;
    /**
     * Package read from the intent. For a non-series item the pager's single page is this same
     * object, so photo edits on that page show up in what finish returns.
     */
    private MiniPhotoWeddingItemPackage weddingItemPackage;
    /**
     * Request code passed by both add tiles; onActivityResult acts only on results carrying it.
     */
    private final int REQUEST_SELECT_PHOTOS =1;
    /**
     * Page last reported by onPageSelected. It starts at 0, the pager's first page, and is only
     * updated in series mode.
     */
    private int currentPosition;
    /**
     * Stays -1 when the extra is absent; it is only forwarded to SelectedPhotoActivity.
     */
    private int orderId;

    /**
     * The extra keys must match those read back in initViews. The package goes in as a
     * Serializable extra, and the caller receives it again in onActivityResult with the
     * requestCode given here.
     */
    public static void start(Activity activity,MiniPhotoWeddingItemPackage miniPhotoWeddingItemPackage,int orderId,int requestCode){
        Intent intent = new Intent(activity,MatchPhotoOverviewActivity.class);
        intent.putExtra("weddingItemPackage",miniPhotoWeddingItemPackage);
        intent.putExtra("orderId",orderId);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_photo_overview);
        initViews();
    }

    private void initViews(){
        weddingItemPackage = (MiniPhotoWeddingItemPackage) getIntent().getSerializableExtra("weddingItemPackage");
        orderId= getIntent().getIntExtra("orderId",-1);
        // With no package the activity ends at once; the finish override still sets RESULT_OK,
        // with a null package.
        if (weddingItemPackage == null){
            finish();
            return;
        }

        toolbar = findView(R.id.toolbar);
        appBarLayout = findView(R.id.appbar_layout);
        titleView = findView(R.id.tv_title);
        viewPager = findView(R.id.viewpager);

        seriesRecyclerView = findView(R.id.rv_series_items);

        ImageView bgImage = findView(R.id.iv_header_bg);
        NetworkKeepDraweeView imageView = findView(R.id.iv_wedding_item);
        LinearLayout titleContainer = findView(R.id.ll_intro_area);
        TextView itemName = findView(R.id.tv_name);
        TextView itemSpec = findView(R.id.tv_spec);
        ImageView preview = findView(R.id.iv_preview);

        titleView.setText(weddingItemPackage.getPhotoWeddingItemProduct().getName());
        itemName.setText(weddingItemPackage.getPhotoWeddingItemProduct().getName());
        itemSpec.setText(weddingItemPackage.getPhotoWeddingItemProduct().getPattern() + " " + weddingItemPackage.getPhotoWeddingItemProduct().getSize());
        imageView.setImageUrl(weddingItemPackage.getPhotoWeddingItemProduct().getPhotoWeddingItemPattern().getImageFileName());
        // The preview icon is shown only when the item allows preview; its click is handled in
        // onClick.
        preview.setVisibility(weddingItemPackage.getPhotoWeddingItem().isCanPreview()?View.VISIBLE:View.GONE);

        imageView.setOnImageKeepListener(new NetworkKeepDraweeView.OnImageKeepListener() {
            @Override
            public void onImageKept(final Bitmap result) {
                // Posting makes the blur run later from bgImage's message queue rather than inside
                // the keep callback.
                bgImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // blurred twice from a copy of the kept bitmap
                        Bitmap blur = DensityUtil.blur(MatchPhotoOverviewActivity.this, Bitmap.createBitmap(imageView.getBitmap()), 12);
                        blur = DensityUtil.blur(MatchPhotoOverviewActivity.this, blur, 12);
                        bgImage.setImageBitmap(blur);

                    }
                });
            }
        });

        setSupportActionBar(toolbar);

        // The back icon blends from white to the dark text color as its level rises; level 0
        // matches the fully expanded bar.
        final ColorTransitionDrawable navigationIcon = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE, getResources().getColor(R.color.text_black_light));
        navigationIcon.setLevel(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(navigationIcon);
        getSupportActionBar().setHomeButtonEnabled(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Maps collapse progress to a level from 0 to 100, e.g. offset -150 with a total
                // scroll range of 300 gives 150 * 100 / 300 = 50.
                navigationIcon.setLevel((int) ((float) (Math.abs(offset) * 100) / MatchPhotoOverviewActivity.this.appBarLayout.getTotalScrollRange()));
                // The toolbar title appears only once the bar is fully collapsed, when the
                // offset's magnitude equals the whole scroll range.
                if (Math.abs(offset) == MatchPhotoOverviewActivity.this.appBarLayout.getTotalScrollRange()) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Only series items get the tab strip and the page listener. For other types
        // seriesLayoutManager stays null; scrollSeriesTo is reached only from this listener and
        // from tab clicks, so it never sees the null.
        if (weddingItemPackage.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
            seriesRecyclerView.setVisibility(View.VISIBLE);
            seriesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            seriesRecyclerView.setLayoutManager(seriesLayoutManager);
            seriesRecyclerView.addItemDecoration(new ItemDividerDecoration(this, 1, 1, 1, Color.parseColor("#dddddd"), 0, 0));
            // The tab adapter reads its rows from pagerAdapter, which is assigned further down in
            // this method.
            seriesRecyclerView.setAdapter(new SeriesTabAdapter());

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Both the old tab and the new one are redrawn, because bindTab decides the
                    // selected look from viewPager.getCurrentItem().
                    int lastPosition = currentPosition;
                    seriesRecyclerView.getAdapter().notifyItemChanged(lastPosition);
                    seriesRecyclerView.getAdapter().notifyItemChanged(position);
                    currentPosition = position;
                    scrollSeriesTo(lastPosition, currentPosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        // A series gets one page per member package; any other type gets a single page for the
        // package itself.
        if (weddingItemPackage.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.series) {
            pagerAdapter = new PhotoPagerAdapter(weddingItemPackage.getPhotoWeddingItemProduct().getSeriesPhotoWeddingItemPackages());
        } else {
            // Wrapping the one package in a list lets the same pager and grid code serve both
            // cases.
            pagerAdapter = new PhotoPagerAdapter(new ArrayList<MiniPhotoWeddingItemPackage>(){{
                add(weddingItemPackage);
            }});
        }

        viewPager.setAdapter(pagerAdapter);

    }

    public void onClick(View view){
        if(view.getId()==R.id.iv_preview){ //预览
            String selectedTemplate = this.weddingItemPackage.getPhotoWeddingItem().getPreviewName();
            String url="";
            // Uses the first photo of the page on screen. With no photos the image parameter stays
            // empty.
            if(!pagerAdapter.getPackages().get(viewPager.getCurrentItem()).getPhotoImages().isEmpty()){
                url = ImageUtil.stripSuffix(pagerAdapter.getPackages().get(viewPager.getCurrentItem()).getPhotoImages().get(0).getImageUrl());
            }
            // The preview URL carries the item's preview name and the image reference as query
            // parameters.
            WebActivity.openWithTitle(this, String.format("%s?product=%s&image=%s", ApiUrls.productPreviewUrl, selectedTemplate, url), "婚件预览");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must equal the last argument given to SelectedPhotoActivity.start in
        // the add tiles.
        if (resultCode == Activity.RESULT_OK &&     requestCode==REQUEST_SELECT_PHOTOS) {
            // These extra keys must match what SelectedPhotoActivity puts in its result. The added
            // list may be null; updatePhotos checks for that.
            ArrayList<MiniPhotoImage> imagesTobeAdded = (ArrayList<MiniPhotoImage>) data.getSerializableExtra("imagesAdded");
            ArrayList<MiniPhotoImage> imagesTobeRemoved = (ArrayList<MiniPhotoImage>) data.getSerializableExtra("imagesRemoved");
            pagerAdapter.updatePhotos(imagesTobeAdded,imagesTobeRemoved);
        }
    }

    /**
     * Each page is a plain inflated View, so isViewFromObject can compare the view with the key
     * object by identity.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private List<MiniPhotoWeddingItemPackage> packages;
        /**
         * The page the pager last marked as primary; updatePhotos edits the grid inside it.
         */
        private View currentView;

        public PhotoPagerAdapter(List<MiniPhotoWeddingItemPackage> packages) {
            this.packages = packages;
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MiniPhotoWeddingItemPackage aPackage = packages.get(position);
            final List<PhotoItem> photoItems = buildPhotoItems(aPackage);
            View view;
            // A null item list, meaning all three counts are zero, gets an empty-state layout with
            // no grid.
            if (photoItems == null) {
                view = getLayoutInflater().inflate(R.layout.page_matched_photo_empty, container,false);
            } else {

                view = getLayoutInflater().inflate(R.layout.page_matched_photo, container,false);

                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_chosen_photo);

                GridLayoutManager gridLayoutManager = new GridLayoutManager(MatchPhotoOverviewActivity.this, 4);
                // The lookup reads photoItems, the same list object the adapter holds.
                // updatePhotos refills that list in place, so spans follow later changes. Headers
                // (types 1 and 2) span all 4 columns; photos and add tiles take one cell each.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        PhotoItem photoItem = photoItems.get(position);
                        int type = photoItem.type;
                        if (type == 1 || type == 2) {
                            return 4;
                        } else {
                            return 1;
                        }
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);

                // Each grid gets its own page's package, which can be a series member rather than
                // the activity's package.
                MatchedPhotoAdapter adapter = new MatchedPhotoAdapter(packages.get(position),photoItems);
                recyclerView.setAdapter(adapter);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this for the page being shown; the view is kept for updatePhotos.
            currentView = (View) object;
        }

        public View getCurrentView() {
            return currentView;
        }

        public void updatePhotos(List<MiniPhotoImage> imagesToBeAdded,List<MiniPhotoImage> imagesToBeRemoved) {
            // The target package is picked by the pager's current item, matching the page in
            // currentView.
            int currentItem = viewPager.getCurrentItem();
            View currentView = getCurrentView();
            RecyclerView recyclerView = (RecyclerView) currentView.findViewById(R.id.rv_chosen_photo);
            MiniPhotoWeddingItemPackage pack = packages.get(currentItem);

            List<MiniPhotoImage> photoImages = pack.getPhotoImages();

            Iterator<MiniPhotoImage> iterator = photoImages.iterator();

            // An image is removed when both its album flag and its id match a removed image. Each
            // image is dropped at most once; the break stops checking further removed entries for
            // it.
            while (iterator.hasNext()) {
                MiniPhotoImage image = iterator.next();
                for (MiniPhotoImage removedImage : imagesToBeRemoved) {
                    if (image.isAlbumImage() == removedImage.isAlbumImage() &&
                            image.getId() == removedImage.getId()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            // New images go to the end of the package list; buildPhotoItems then sorts them into
            // the cover or inner section by album flag.
            if (imagesToBeAdded != null) {
                photoImages.addAll(imagesToBeAdded);
            }

            MatchedPhotoAdapter adapter = (MatchedPhotoAdapter) recyclerView.getAdapter();
            // The adapter's list is cleared and refilled rather than replaced, so the span lookup
            // built in instantiateItem keeps seeing current rows.
            adapter.getItems().clear();
            adapter.getItems().addAll(buildPhotoItems(pack));
            adapter.notifyDataSetChanged();

            // The series tab is redrawn so its progress bar reflects the new photo count.
            if(weddingItemPackage.getPhotoWeddingItem().getType()==MiniPhotoWeddingItem.WeddingItemType.series){
                seriesRecyclerView.getAdapter().notifyItemChanged(currentItem);
            }

        }

        public List<MiniPhotoWeddingItemPackage> getPackages() {
            return packages;
        }
    }

    /**
     * Keeps the selected tab away from the strip's edges. Moving right with tabs 0-4 visible,
     * selecting 3 makes 4 the last visible one, so the strip scrolls tab 2 to the left edge.
     * Moving left with tabs 3-7 visible, selecting 3 scrolls tab 2 to the left edge.
     */
    private void scrollSeriesTo(int lastPosition, int currentPosition) {
        if (currentPosition == lastPosition) {
            return;
        } else if (currentPosition > lastPosition) {
            if (currentPosition + 1 == seriesLayoutManager.findLastVisibleItemPosition()) {
                seriesLayoutManager.scrollToPositionWithOffset(currentPosition - 1, 0);
            }
        } else {
            if (currentPosition == seriesLayoutManager.findFirstVisibleItemPosition()) {
                seriesLayoutManager.scrollToPositionWithOffset(currentPosition - 1, 0);
            }
        }
    }

    /**
     * One tab per pager page, showing its name, a fill progress bar and a selection indicator.
     */
    private class SeriesTabAdapter extends RecyclerView.Adapter{
        public ItemViewHolder createTabHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_series_item_tab, parent, false), viewType);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTabHolder(parent, viewType);
        }

        public void bindTab(ItemViewHolder holder, final int position) {
            MiniPhotoWeddingItemPackage aPackage = pagerAdapter.getPackages().get(position);
            MiniPhotoWeddingItem weddingItem = aPackage.getPhotoWeddingItem();
            holder.getTextView(R.id.tv_series_item_name).setText(aPackage.getName());

            ProgressBar pbMatched = holder.getView(R.id.pb_matched);
            // The progress bar is hidden when the item has no capacity at all, or when the package
            // has no photos yet.
            if (weddingItem.getContainCount() == 0 && weddingItem.getMaxContainCount() == 0 && weddingItem.getMinContainCount() == 0) {
                pbMatched.setVisibility(View.GONE);
            } else {
                if(aPackage.getPhotoImages().size()==0){
                    pbMatched.setVisibility(View.GONE);
                }else{
                    pbMatched.setVisibility(View.VISIBLE);
                    // An album's bar maximum is the cover capacity plus the inner minimum, e.g.
                    // containCount 1 and minContainCount 20 give 21. Other types use containCount
                    // alone; progress is the package's photo count.
                    pbMatched.setMax(weddingItem.getType()==MiniPhotoWeddingItem.WeddingItemType.album?weddingItem.getContainCount()+weddingItem.getMinContainCount():weddingItem.getContainCount());
                    pbMatched.setProgress(aPackage.getPhotoImages().size());
                }
            }

            if (position == viewPager.getCurrentItem()) {
                ViewUtils.selectRecursively(holder.getView(R.id.rl_series_item));
                holder.getView(R.id.tab_indicator).setVisibility(View.VISIBLE);
            } else {
                ViewUtils.deselectRecursively(holder.getView(R.id.rl_series_item));
                holder.getView(R.id.tab_indicator).setVisibility(View.GONE);
            }

            // The strip is scrolled before the page changes. onPageSelected then redraws the tabs
            // and updates currentPosition.
            holder.getView(R.id.rl_series_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollSeriesTo(currentPosition, position);
                    viewPager.setCurrentItem(position);
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTab((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return pagerAdapter.getPackages().size();
        }
    }

    /**
     * Grid rows for one page. Its list is shared with the page's span lookup and is edited in
     * place by removeItem and updatePhotos.
     */
    private class MatchedPhotoAdapter extends RecyclerView.Adapter {
        private List<PhotoItem> items;

        /**
         * This page's own package; it hides the activity's field of the same name inside this
         * adapter.
         */
        private MiniPhotoWeddingItemPackage weddingItemPackage;

        public MatchedPhotoAdapter(MiniPhotoWeddingItemPackage weddingItemPackage,List<PhotoItem> items) {
            this.items  = items;
            this.weddingItemPackage = weddingItemPackage;
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;
            // The two header types share one layout, the two photo types another and the two add
            // types a third; any other view type yields no holder.
            switch (viewType) {
                case PhotoItem.TYPE_COVER:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo_header, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_INNER_HEADER:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo_header, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_PHOTO:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_INNER_PHOTO:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_COVER_ADD:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo_add, parent, false), viewType);
                    break;
                case PhotoItem.TYPE_INNER_ADD:
                    holder = ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_matched_photo_add, parent, false), viewType);
                    break;
                default:
                    holder = null;
                    break;
            }
            return holder;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void bindHolder(final ItemViewHolder holder, int position) {
            final PhotoItem photoItem = items.get(position);
            switch (holder.position) {
                case PhotoItem.TYPE_COVER:
                case PhotoItem.TYPE_INNER_HEADER:
                    holder.getTextView(R.id.tv_header_title).setText(photoItem.title);
                    // Equal bounds show "(count/max)"; otherwise the range is shown, e.g. count 5,
                    // min 20, max 40 gives "(5/20~40)".
                    if (photoItem.maxCount == photoItem.minCount) {
                        holder.getTextView(R.id.tv_matched_count).setText("(" + photoItem.count + "/" + photoItem.maxCount + ")");
                    } else {
                        holder.getTextView(R.id.tv_matched_count).setText(String.format("(%1$d/%2$d~%3$d)", photoItem.count, photoItem.minCount, photoItem.maxCount));
                    }
                    break;
                case PhotoItem.TYPE_PHOTO:
                case PhotoItem.TYPE_INNER_PHOTO:
                    SelectNetworkDraweeView draweeView = (SelectNetworkDraweeView) holder.getView(R.id.iv_matched_photo);
                    // Images without a URL are not loaded; otherwise a fixed query suffix is
                    // appended to the URL.
                    if (photoItem.photoImage.getImageUrl() != null) {
                        draweeView.setImageUrl(photoItem.photoImage.getImageUrl()+"?imageView2/5/w/500/h/500");
                    }

                    draweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog receives only the photos of the tapped photo's own
                            // section, and the tapped photo's index in that list.
                            List<MiniPhotoImage> photosOfType = getPhotosOfType(photoItem.type);
                            int currentItemPosition = photosOfType.indexOf(photoItem.photoImage);
                            new ImagePreviewDialog(MatchPhotoOverviewActivity.this,weddingItemPackage, photosOfType, currentItemPosition, new ImagePreviewDialog.OnPhotoDeleteListener() {
                                @Override
                                public void onPhotoDeleted(MiniPhotoImage removedImage) {
                                    // A deletion reported by the dialog is matched by object
                                    // identity within the same section, then removed through
                                    // removeItem.
                                    for (PhotoItem item : items) {
                                        if (item.type == photoItem.type) {
                                            if (item.photoImage == removedImage) {
                                                removeItem(item);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }).show();
                        }
                    });
                    holder.getImageView(R.id.iv_remove).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request names the photo, this page's package and whether the
                            // photo is an album image.
                            Map<String, Object> map = new HashMap<>();
                            map.put("photoImageId", photoItem.photoImage.getId());
                            map.put("weddingItemPackageId", weddingItemPackage.getId());
                            map.put("albumImage", photoItem.photoImage.isAlbumImage());

                            HttpClient.getInstance().request(ApiUrls.photoImageWeddingItemPackageDeleteUrl, null, map, new JsonCallback<Boolean>(Boolean.class) {
                                @Override
                                public void onSuccess(Boolean result) {

                                    // The cell is removed only when the server answers TRUE; a
                                    // false answer, or no success callback, leaves the grid as it
                                    // is.
                                    if (Boolean.TRUE.equals(result)) {
                                        removeItem(photoItem);
                                    }
                                }
                            });
                        }
                    });
                    break;
                case PhotoItem.TYPE_COVER_ADD:
                    holder.getView(R.id.fl_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The cover add tile passes the current cover photos and uses
                            // containCount as the selection limit.
                            List<MiniPhotoImage> photosOfType = getPhotosOfType(PhotoItem.TYPE_PHOTO);

                            SelectedPhotoActivity.start(MatchPhotoOverviewActivity.this, weddingItemPackage.getId(),orderId, weddingItemPackage.getPhotoWeddingItem().getType(),photosOfType, PhotoItem.TYPE_COVER_ADD, weddingItemPackage.getPhotoWeddingItem().getContainCount(),REQUEST_SELECT_PHOTOS);
                        }
                    });
                    break;
                case PhotoItem.TYPE_INNER_ADD:
                    holder.getView(R.id.fl_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Inner photos of an album are limited by maxContainCount; for other
                            // types the limit is containCount.
                            int max = weddingItemPackage.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.album ? weddingItemPackage.getPhotoWeddingItem().getMaxContainCount() : weddingItemPackage.getPhotoWeddingItem().getContainCount();

                            List<MiniPhotoImage> photosOfType = getPhotosOfType(PhotoItem.TYPE_INNER_PHOTO);

                            SelectedPhotoActivity.start(MatchPhotoOverviewActivity.this, weddingItemPackage.getId(),orderId, weddingItemPackage.getPhotoWeddingItem().getType(), photosOfType, PhotoItem.TYPE_INNER_ADD, max,REQUEST_SELECT_PHOTOS);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * View types are the PhotoItem type constants, which createHolder switches on.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        public List<PhotoItem> getItems() {
            return items;
        }

        /**
         * Removes one photo cell, lowers its section header's count, drops the image from the
         * package list, then puts the section's add tile back if it is missing.
         */
        private void removeItem(PhotoItem item) {

            int photoHeaderIndex = -1;
            int innerPhotoHeaderIndex = -1;
            int removeIndex = -1;

            // The match is on section type plus image id. Header indexes are recorded in the same
            // pass.
            for (int i = 0; i < items.size(); i++) {
                PhotoItem photoItem = items.get(i);
                if (item.type == photoItem.type) {
                    if (photoItem.photoImage.getId() == item.photoImage.getId()) {
                        removeIndex = i;
                    }
                } else if (photoItem.type == PhotoItem.TYPE_COVER) {
                    photoHeaderIndex = i;
                } else if (photoItem.type == PhotoItem.TYPE_INNER_HEADER) {
                    innerPhotoHeaderIndex = i;
                }

            }

            // A photo that is not in the list causes no change.
            if (removeIndex == -1) return;

            items.remove(removeIndex);
            notifyItemRemoved(removeIndex);
            // A section's header always comes before its photos, so removing the photo leaves the
            // header's recorded index valid.
            if (item.type == PhotoItem.TYPE_PHOTO) {
                items.get(photoHeaderIndex).count--;
                notifyItemChanged(photoHeaderIndex);
            } else if (item.type == PhotoItem.TYPE_INNER_PHOTO) {
                items.get(innerPhotoHeaderIndex).count--;
                notifyItemChanged(innerPhotoHeaderIndex);
            }


            // For albums the album flag must also match the section (a cover cell maps to a
            // non-album image), because a cover image and an inner image can share an id. Other
            // types match on id alone.
            Iterator<MiniPhotoImage> photoImageIterator = weddingItemPackage.getPhotoImages().iterator();
            while (photoImageIterator.hasNext()) {
                MiniPhotoImage next = photoImageIterator.next();
                if (weddingItemPackage.getPhotoWeddingItem().getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
                    if (item.type == PhotoItem.TYPE_PHOTO) {
                        if (!next.isAlbumImage() && next.getId() == item.photoImage.getId()) {
                            photoImageIterator.remove();
                            break;
                        }
                    } else {
                        if (next.isAlbumImage() && next.getId() == item.photoImage.getId()) {
                            photoImageIterator.remove();
                            break;
                        }
                    }
                } else {
                    if (next.getId() == item.photoImage.getId()) {
                        photoImageIterator.remove();
                        break;
                    }
                }
            }

            // A visible tab strip marks series mode; the current tab's progress bar is redrawn.
            if(seriesRecyclerView.getVisibility()==View.VISIBLE){
                seriesRecyclerView.getAdapter().notifyItemChanged(viewPager.getCurrentItem());
            }

            // Rows are recounted after the removal to decide whether an add tile is needed and
            // where it goes.
            int coverPhotoCount = 0;
            int innerPhotoCount = 0;
            boolean haveCover = false;
            boolean haveInner = false;
            boolean noPhoto = false;
            for (PhotoItem item1 : items) {
                switch (item1.type) {
                    case PhotoItem.TYPE_COVER:
                        noPhoto = true;
                        break;
                    case PhotoItem.TYPE_PHOTO:
                        coverPhotoCount++;
                        break;
                    case PhotoItem.TYPE_INNER_PHOTO:
                        innerPhotoCount++;
                        break;
                    case PhotoItem.TYPE_COVER_ADD:
                        haveCover = true;
                        break;
                    case PhotoItem.TYPE_INNER_ADD:
                        haveInner = true;
                        break;
                }
            }

            // If the section already has its add tile, nothing more is inserted.
            if (item.type == PhotoItem.TYPE_PHOTO && haveCover) return;
            if (item.type == PhotoItem.TYPE_INNER_PHOTO && haveInner) return;

            // noPhoto is set only when a cover header exists, that is, for an album with a cover
            // section.
            if (noPhoto) {
                if (item.type == PhotoItem.TYPE_PHOTO) {
                    PhotoItem coverAddItem = new PhotoItem(PhotoItem.TYPE_COVER_ADD);
                    // The cover add tile goes after the header and the remaining cover photos,
                    // e.g. one cover photo left puts it at index 2.
                    items.add(coverPhotoCount + 1, coverAddItem);
                    notifyItemInserted(coverPhotoCount+1);
                } else if (item.type == PhotoItem.TYPE_INNER_PHOTO) {
                    // The inner add tile goes at the very end, after the inner section.
                    int insertIndex = items.size();
                    PhotoItem innerAddItem = new PhotoItem(PhotoItem.TYPE_INNER_ADD);
                    items.add(insertIndex, innerAddItem);
                    notifyItemInserted(insertIndex);
                }
            } else {
                // With no cover header the inner header is at index 0, so innerPhotoCount + 1 is
                // the slot just after the last inner photo.
                PhotoItem addItem = new PhotoItem(PhotoItem.TYPE_INNER_ADD);
                items.add(innerPhotoCount + 1, addItem);
                notifyItemInserted(innerPhotoCount + 1);
            }
        }

        /**
         * Collects, in row order, the images of the photo cells whose type equals the given type.
         * Any type other than the two photo types yields an empty list.
         */
        public List<MiniPhotoImage> getPhotosOfType(int type) {
            List<MiniPhotoImage> images = new ArrayList<>();
            for (PhotoItem item : items) {
                if (type == PhotoItem.TYPE_PHOTO) {
                    if (item.type == PhotoItem.TYPE_PHOTO) {
                        images.add(item.photoImage);
                    }
                } else if (type == PhotoItem.TYPE_INNER_PHOTO) {
                    if (item.type == PhotoItem.TYPE_INNER_PHOTO) {
                        images.add(item.photoImage);
                    }
                }
            }
            return images;
        }

    }

    /**
     * Builds the grid rows for one package. Example: an album with containCount 1, min 20, max 40,
     * one cover image and five inner images gives cover header (1/1), one cover cell, inner header
     * (5/20~40), five inner cells and an inner add tile: 9 rows. There is no cover add tile,
     * because 1 < 1 is false.
     */
    private List<PhotoItem> buildPhotoItems(MiniPhotoWeddingItemPackage aPackage) {
        MiniPhotoWeddingItem weddingItem = aPackage.getPhotoWeddingItem();
        int containCount = weddingItem.getContainCount();
        int minContainCount = weddingItem.getMinContainCount();
        int maxContainCount = weddingItem.getMaxContainCount();



        List<PhotoItem> photoItems = new ArrayList<>();

        // Returns null when all three counts are zero, which instantiateItem turns into the empty
        // page.
        if(containCount==0&&minContainCount==0&&maxContainCount==0) return null;
        if (weddingItem.getType() == MiniPhotoWeddingItem.WeddingItemType.album) {
            // An album with cover capacity gets a cover section followed by an inner section.
            // Images are split by album flag: album images are inner pages, the rest are covers.
            if(containCount>0){
                int coverCount = 0;
                int innerCount = 0;
                for (MiniPhotoImage photoImage : aPackage.getPhotoImages()) {
                    if(photoImage.isAlbumImage()){
                        innerCount++;
                    }else{
                        coverCount++;
                    }
                }

                PhotoItem coverHeaderItem = new PhotoItem(PhotoItem.TYPE_COVER, "封面", containCount, containCount, coverCount);
                photoItems.add(coverHeaderItem);

                for (MiniPhotoImage photoImage : aPackage.getPhotoImages()) {
                    if (!photoImage.isAlbumImage()){
                        PhotoItem photoItem = new PhotoItem(PhotoItem.TYPE_PHOTO, photoImage);
                        photoItems.add(photoItem);
                    }
                }

                // The cover add tile appears only while covers are below containCount.
                if(coverCount<containCount){
                    PhotoItem addCoverItem = new PhotoItem(PhotoItem.TYPE_COVER_ADD);
                    photoItems.add(addCoverItem);
                }

                PhotoItem innerPhotoHeader = new PhotoItem(PhotoItem.TYPE_INNER_HEADER, "内页", minContainCount, maxContainCount, innerCount);
                photoItems.add(innerPhotoHeader);

                for (MiniPhotoImage photoImage : aPackage.getPhotoImages()) {
                    if (photoImage.isAlbumImage()){
                        PhotoItem photoItem = new PhotoItem(PhotoItem.TYPE_INNER_PHOTO, photoImage);
                        photoItems.add(photoItem);
                    }
                }

                // The inner add tile appears only while inner images are below maxContainCount.
                if (innerCount < maxContainCount) {
                    PhotoItem addInnerItem = new PhotoItem(PhotoItem.TYPE_INNER_ADD);
                    photoItems.add(addInnerItem);
                }
            }else{
                // An album with no cover capacity gets only the inner section, holding every
                // image.
                PhotoItem innerPhotoHeader = new PhotoItem(PhotoItem.TYPE_INNER_HEADER, "内页", minContainCount, maxContainCount, aPackage.getPhotoImages().size());
                photoItems.add(innerPhotoHeader);
                for (MiniPhotoImage photoImage : aPackage.getPhotoImages()) {
                    PhotoItem photoItem = new PhotoItem(PhotoItem.TYPE_INNER_PHOTO, photoImage);
                    photoItems.add(photoItem);
                }

                if (aPackage.getPhotoImages().size() < maxContainCount) {
                    PhotoItem addInnerItem = new PhotoItem(PhotoItem.TYPE_INNER_ADD);
                    photoItems.add(addInnerItem);
                }
            }
        } else {


            // Non-album items get a single inner-type section whose minimum and maximum are both
            // containCount, so its header shows "(count/containCount)".
            PhotoItem coverHeaderItem = new PhotoItem(PhotoItem.TYPE_INNER_HEADER, "容纳照片", containCount, containCount, aPackage.getPhotoImages().size());
            photoItems.add(coverHeaderItem);

            for (MiniPhotoImage photoImage : aPackage.getPhotoImages()) {
                PhotoItem photoItem = new PhotoItem(PhotoItem.TYPE_INNER_PHOTO, photoImage);
                photoItems.add(photoItem);
            }

            if (aPackage.getPhotoImages().size() < containCount) {
                PhotoItem addInnerItem = new PhotoItem(PhotoItem.TYPE_INNER_ADD);
                photoItems.add(addInnerItem);
            }
        }

        return photoItems;
    }

    /**
     * Every exit, including the home button, returns the package as RESULT_OK so the caller can
     * read the edited photo lists.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("weddingItemPackage",weddingItemPackage);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen; the event is still passed on to the superclass.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One grid row. Header rows use title, count and the bounds; photo rows use photoImage; add
     * tiles carry only their type.
     */
    public class PhotoItem {

        /**
         * These values double as RecyclerView view types; the span lookup's literals 1 and 2 are
         * the two header types.
         */
        public static final int TYPE_COVER = 1;
        public static final int TYPE_INNER_HEADER = 2;
        public static final int TYPE_PHOTO = 3;
        public static final int TYPE_INNER_PHOTO = 4;
        public static final int TYPE_COVER_ADD = 5;
        public static final int TYPE_INNER_ADD = 6;
        public int type;
        public String title;
        /**
         * For headers, the number of photos in the section. removeItem lowers it on each deletion.
         */
        public int count;
        public int minCount;
        public int maxCount;
        public MiniPhotoImage photoImage;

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

        public PhotoItem(int type, MiniPhotoImage photoImage) {
            this.photoImage = photoImage;
            this.type = type;
        }
    }

}
