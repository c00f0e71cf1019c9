/*
 * Shows the detail sub-screen for the trip-shoot package passed in the "tripShootPackage" intent
 * extra. onCreate rejects a missing extra and then calls init. init inflates every pager page up
 * front and keeps each one in a field, so the pager adapter only attaches and detaches existing
 * views. The first page stacks the package images and, below them, a horizontal list of related
 * packages. The second page is a WebView loading the package's H5 content. Inner adapters and
 * click handlers all read the shared tripShootPackage field, so it must be set before init runs.
 */
package com.selnoto.android.activity.tripshoot;

import com.selnoto.android.ui.photography.PhotographyBookActivity;
import com.selnoto.android.ui.tripshoot.PhotographyTripShootPackageDetailActivity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.component.AutoRecyclerAdapter;
import com.dalnelix.lib.component.AutoViewHolder;
import com.dalnelix.lib.component.DividerItemDecoration;
import com.dalnelix.lib.component.MarginItemDecoration;
import com.dalnelix.lib.component.TintDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.activity.photography.PhotographyImageDetailActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.component.PhotographyTeamRecyclerAdapter;
import com.selnoto.android.tool.AppCacheConfigUtil;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.tool.ZhugeUtil;
import com.selnoto.android.ui.NetworkImageView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;

import java.util.List;

public class PhotographyTripShootPackageDetailSubActivity extends ToolbarBaseActivity {

    /**
     * Set once in onCreate from the intent and never reassigned; every adapter, click handler and
     * URL built here depends on it being non-null.
     */
    private MiniPhotoTripShootPackage tripShootPackage;
    private ViewPager pager;
    private PagerTabView tabView;
    /**
     * Root of the image page; imageLayout, moreTitleTV and moreRecycler are looked up inside it in
     * init, not in the activity layout.
     */
    private View imageVG;
    private WebView contentWV;
    private RecyclerView teamRecycler;
    private LinearLayout imageLayout;
    private TextView moreTitleTV;
    private RecyclerView moreRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_trip_shoot_package_detail_sub);
        tripShootPackage = (MiniPhotoTripShootPackage) getIntent().getSerializableExtra("tripShootPackage");
        // Failing fast here means init and the adapters can dereference tripShootPackage without
        // their own null checks.
        if (tripShootPackage == null) {
            throw new IllegalArgumentException("tripShootPackage");
        }
        setTitle(tripShootPackage.getName());
        ZhugeUtil.track(this, "查看旅拍套餐图文详情");
        init();
    }

    /**
     * Dispatches on the clicked view's id; any id other than the two handled cases falls through
     * and does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_book_now:
                PhotographyBookActivity.startBook(this, tripShootPackage);
                ZhugeUtil.trackWithParams(this, "预约", "类型", "旅拍套餐", "对象名", tripShootPackage.getName());
                break;
            case R.id.fl_service:
                // The dialog is dismissed in both onSuccess and onFailure, so it does not stay on
                // screen once the request completes either way.
                final Dialog dialog = new LoadingDialog(this);
                dialog.show();
                AppCacheConfigUtil.getPhotoOnlineServiceUrl(new ObjectHttpResponseHandler<String>(String.class) {
                    @Override
                    public void onSuccess(String data) {
                        // The string returned by the request is used directly as the URL opened in
                        // WebActivity.
                        WebActivity.openWithTitle(PhotographyTripShootPackageDetailSubActivity.this,
                                data, "在线客服");
                        ZhugeUtil.trackWithParams(PhotographyTripShootPackageDetailSubActivity.this,
                                "在线咨询", "类型", "旅拍套餐", "对象名", tripShootPackage.getName());
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * The pages must be inflated before the pager adapter is set, because instantiateItem returns
     * these fields rather than creating views.
     */
    private void init() {
        pager = (ViewPager) findView(R.id.photography_trip_shoot_package_detail_sub_pager);
        tabView = (PagerTabView) findView(R.id.photography_trip_shoot_package_detail_sub_tab);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with the pager as parent but not attached, so they get the pager's layout
        // params yet are only added when instantiateItem calls addView.
        imageVG = inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_1, pager, false);
        contentWV = (WebView) inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_2, pager, false);
        teamRecycler = (RecyclerView) inflater.inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_3, pager, false);
        imageLayout = (LinearLayout) imageVG.findViewById(R.id.image_layout);
        moreTitleTV = (TextView) imageVG.findViewById(R.id.more_title);
        moreRecycler = (RecyclerView) imageVG.findViewById(R.id.more);

        // With a limit at least as large as the page count, swiping never pushes a page out of
        // range, so destroyItem is not triggered and the WebView keeps its loaded page.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new PhotographyTripShootPackageDetailSubPagerAdapter());
        // The tab labels come from the adapter's getPageTitle.
        tabView.setupWithViewPager(pager);

        teamRecycler.setAdapter(new PhotographyTripShootPackageDetailSubTeamAdapter());
        teamRecycler.setLayoutManager(new LinearLayoutManager(this));
        teamRecycler.setItemAnimator(new DefaultItemAnimator());
        // Adds a size-10 MarginItemDecoration around the team rows.
        teamRecycler.addItemDecoration(new MarginItemDecoration(this).size(10));

        moreRecycler.setAdapter(new PhotographyTripShootPackageDetailSubMoreAdapter());
        moreRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        moreRecycler.setItemAnimator(new DefaultItemAnimator());
        // A transparent divider only adds a size-10 gap between the horizontal package cards.
        moreRecycler.addItemDecoration(new DividerItemDecoration(this).size(10).color(Color.TRANSPARENT));
        List<MiniPhotoTripShootPackage> moreTripShootPackageList = tripShootPackage.getMiniPhotoTripShootPackages();
        // The title and the list are hidden or shown together. The adapter receives this same list
        // in its constructor, so an empty or null list leaves nothing but hidden views.
        if (moreTripShootPackageList == null || moreTripShootPackageList.isEmpty()) {
            moreTitleTV.setVisibility(View.GONE);
            moreRecycler.setVisibility(View.GONE);
        } else {
            moreTitleTV.setVisibility(View.VISIBLE);
            moreRecycler.setVisibility(View.VISIBLE);
        }

        // 内容
        contentWV.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // For a package id of 42 this requests the path "/photoTripShootPackage/42/h5Content",
        // resolved to an absolute URL by AppClient with no parameters.
        contentWV.loadUrl(AppClient.buildUrl("/photoTripShootPackage/"+tripShootPackage.getId()+"/h5Content", null));

        // 图文加载
        if (tripShootPackage.getImages() != null) {
            // One image view is added per image in list order; the index is passed so a tap can
            // open the viewer at that image.
            for (int i = 0; i < tripShootPackage.getImages().size(); i++) {
                addImage(i);
            }
        }

    }

    /**
     * Appends one image from tripShootPackage.getImages() to imageLayout and makes it open the
     * full-screen viewer when tapped.
     */
    private void addImage(final int position) {
        // A 2dp white separator goes before every image except the first. For three images the
        // layout ends up with five children: image, line, image, line, image.
        if (imageLayout.getChildCount() > 0) {
            View lineView = new View(this);
            lineView.setBackgroundResource(R.color.white);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 2));
            imageLayout.addView(lineView, layoutParams);
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height following the
        // image.
        ViewGroup.LayoutParams imageLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        NetworkImageView imageView = new NetworkImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageLayout.addView(imageView, imageLP);
        imageView.displayImage(tripShootPackage.getImages().get(position).getUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole image list plus this image's index, so the viewer can page
                // through all of them starting here.
                PhotographyImageDetailActivity.startWithImages(PhotographyTripShootPackageDetailSubActivity.this,
                        tripShootPackage.getImages(), position);
            }
        });
    }

    /**
     * Serves the prebuilt page views held in the activity's fields instead of creating new ones.
     */
    private class PhotographyTripShootPackageDetailSubPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the page view itself, because instantiateItem returns the
            // view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same field view is returned every time a position is instantiated, so a page
            // that was removed and re-added keeps its state.
            switch (position) {
                case 0:
                    container.addView(imageVG);
                    return imageVG;
                case 1:
                    container.addView(contentWV);
                    return contentWV;
                case 2:
                    container.addView(teamRecycler);
                    return teamRecycler;
                default:
                    return super.instantiateItem(container, position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the field still holds it, so it can be added back later
            // without inflating or reloading.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "图文介绍";
                case 1:
                    return "套餐内容";
                case 2:
                    return "摄影团队";
                default:
                    return super.getPageTitle(position);
            }
        }

    }

    /**
     * Row 0 is a fixed header and row i (i ≥ 1) shows team i-1 from
     * tripShootPackage.getPhotoTeams().
     */
    private class PhotographyTripShootPackageDetailSubTeamAdapter extends RecyclerView.Adapter<AutoViewHolder> {

        private final int TYPE_HEAD = 0;
        private final int TYPE_NORMAL = 1;

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEAD : TYPE_NORMAL;
        }

        @Override
        public AutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AutoViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_HEAD:
                    View headView = getLayoutInflater().inflate(R.layout.activity_photography_trip_shoot_package_detail_sub_team_head, parent, false);
                    viewHolder = AutoViewHolder.getViewHolder(headView, viewType);
                    break;
                case TYPE_NORMAL:
                    View view = getLayoutInflater().inflate(R.layout.activity_photography_main_team_item, parent, false);
                    viewHolder = AutoViewHolder.getViewHolder(view, viewType);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AutoViewHolder holder, int position) {
            // Switches on the type stored in the holder when it was created, which matches
            // getItemViewType for the row.
            switch (holder.viewType) {
                case TYPE_HEAD:
                    break;
                case TYPE_NORMAL:
                    // Overrides the item's left and right margins with 20dp whenever its layout
                    // params support margins.
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        int margin = DensityUtil.dip2px(PhotographyTripShootPackageDetailSubActivity.this, 20);
                        ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
                        ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
                        holder.itemView.setLayoutParams(layoutParams);
                    }
                    // The header takes row 0, so row 3 maps to team index 2.
                    final MiniPhotoTeam photoTeam = tripShootPackage.getPhotoTeams().get(position - 1);
                    holder.getDraweeView(R.id.photography_main_team_item_avatar).setImageUrl(
                            photoTeam.getPhotographer().getHeadImgFileName());
                    holder.setTextView(R.id.photography_main_team_item_name, photoTeam.getPhotographer().getName());
                    holder.setTextView(R.id.photography_main_team_item_book, "订单 " + photoTeam.getOrderCount());
                    holder.setTextView(R.id.photography_main_team_item_praise, "好评 " + photoTeam.getGoodCommentCount());
                    holder.setTextView(R.id.photography_main_team_item_price, "￥" + photoTeam.getServicePrice());
                    TextView gradeTV = holder.getTextView(R.id.photography_main_team_item_grade);
                    // Wraps the grade label's current background in a TintDrawable colored by the
                    // photographer level, so each row's badge color follows its team.
                    TintDrawable drawable = new TintDrawable(gradeTV.getBackground(),
                            PhotographyTeamRecyclerAdapter.getLevelColor(photoTeam.getPhotographerLevel()));
                    gradeTV.setBackgroundDrawable(drawable);
                    gradeTV.setText(getGradeText(photoTeam.getTotalGrade()));
                    holder.setTextView(R.id.photography_main_team_item_level, photoTeam.getPhotographerLevel().getName());
                    // A fresh listener is set on every bind and captures this row's photoTeam, so
                    // a recycled holder opens the team now shown in it.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PhotographyTripShootPackageDetailSubActivity.this,
                                    PhotographyTeamDetailActivity.class);
                            intent.putExtra("photoTeam", photoTeam);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null team list counts as empty, so the list then has only the header row.
            int size = 0;
            if (tripShootPackage.getPhotoTeams() != null) {
                size = tripShootPackage.getPhotoTeams().size();
            }
            return 1 + size;
        }

        /**
         * Sets the first character at 13sp and the rest at 11sp. For a grade of 4.8 the text is
         * "4.8", with "4" at 13sp and ".8" at 11sp.
         */
        private Spannable getGradeText(double grade) {
            SpannableString span = new SpannableString(String.valueOf(grade));
            span.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(11, true), 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }

    }

    /**
     * Horizontal list of the related packages nested in tripShootPackage; tapping a card opens
     * that package's detail screen.
     */
    private class PhotographyTripShootPackageDetailSubMoreAdapter extends AutoRecyclerAdapter<MiniPhotoTripShootPackage> {

        public PhotographyTripShootPackageDetailSubMoreAdapter() {
            // This list may be null or empty; init hides the list and its title in that case.
            super(PhotographyTripShootPackageDetailSubActivity.this, tripShootPackage.getMiniPhotoTripShootPackages());
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.activity_mall_service_detail_item;
        }

        @Override
        public void onBindView(AutoViewHolder holder, MiniPhotoTripShootPackage data, int position) {
            // Each card shows the package cover image, its name, and its price with a ￥ prefix.
            holder.getDraweeView(R.id.image).setImageUrl(data.getCoverImageFileName());
            holder.getTextView(R.id.title).setText(data.getName());
            holder.getTextView(R.id.price).setText("￥" + data.getPrice());
        }

        @Override
        protected void onItemClick(View view, MiniPhotoTripShootPackage data, int position) {
            Intent intent = new Intent(PhotographyTripShootPackageDetailSubActivity.this, PhotographyTripShootPackageDetailActivity.class);
            // Uses the same "tripShootPackage" extra key that this activity reads its own package
            // from.
            intent.putExtra("tripShootPackage", data);
            startActivity(intent);
        }

    }

}
