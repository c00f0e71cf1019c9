/*
 * Builds the wedding-shopping home screen: a header with an ad banner carousel, a row of topic
 * thumbnails and a row of category tiles sits above a paged list of recommended items shown two
 * per row. onCreate builds the views through initView, starts the first recommendation page, then
 * asks /adSetting/list for banner ads; a non-empty reply posts message 1 so initBanner runs
 * through the Handler. The banner adds a padding page at each end so swiping wraps, and
 * BannerChangeListener jumps back from padding to the matching real page. The recommends list is
 * filled by the refresh and next-page handlers and read by RecommendAdapter. Taps open topic,
 * category, advertisement or TaeSDK item detail screens.
 */
package com.selnoto.android.activity.trade;

import com.selnoto.android.util.AppClient;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.TradeProcessCallback;
import com.taobao.tae.sdk.model.TradeResult;
import com.prireno.R;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.config.TaeConfig;
import com.selnoto.android.model.ItemInfo;
import com.dalnelix.lib.random.DensityUtil;
import com.selnoto.android.widget.RefreshListView;
import com.selnoto.android.ui.ViewHorizontalShowView;
import com.selnoto.common.mini.domain.MiniAdSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 结婚采购首页
 */
public class TradeMainActivity extends ToolbarBaseActivity implements View.OnClickListener {

    private ViewPager banner;
    private LinearLayout bannerDotGroup;
    private ViewHorizontalShowView topicListView;
    private ViewHorizontalShowView categoryListView;
    private RefreshListView recommendListView;
    private ImageView[] bannerImages;
    private ImageView[] bannerDotViews;
    private List<MiniAdSetting> bannerResult;
    private List<ItemInfo> recommends;
    /**
     * Created while the activity is being constructed, so it is bound to that thread's looper;
     * message 1 therefore runs initBanner there, whatever thread the banner onSuccess is called
     * on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initBanner();
                    break;
            }
        }
    };
    private RecommendAdapter adapter;
    private ImageView top;
    private TextView topicMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_main);
        setTitle("结婚采购");
        initView();
        // Must follow initView, which sets the URL, tag params, start page and response handlers
        // that refresh uses.
        recommendListView.refresh();
        RequestParams params = new RequestParams();
        params.put("position", "trade");
        // On failure nothing happens, so the banner keeps no adapter and stays empty.
        AppClient.get("/adSetting/list", params, new ObjectListHttpResponseHandler<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(List<MiniAdSetting> response) {
                bannerResult = response;
                // A null or empty reply never reaches initBanner, which reads bannerResult.size()
                // without a null check.
                if (bannerResult != null && bannerResult.size() > 0) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    private void initView() {
        // Inflated without a parent and later added as a list header, so the banner and both rows
        // scroll with the recommendations.
        View headView = LayoutInflater.from(TradeMainActivity.this).inflate(R.layout.trade_main_header, null);
        banner = (ViewPager) headView.findViewById(R.id.trade_main_banner);
        bannerDotGroup = (LinearLayout) headView.findViewById(R.id.trade_main_banner_dot);
        topicMore = (TextView) headView.findViewById(R.id.trade_main_topic_more);
        topicMore.setOnClickListener(this);


        topicListView = (ViewHorizontalShowView) headView.findViewById(R.id.trade_main_list_1);
        // The click position is passed as "index"; TradeTopicActivity uses it to pick its title,
        // header picture and tag ids from TaeConfig arrays.
        topicListView.addImages(TaeConfig.topicResourceThumbnail);
        topicListView.setOnImageClickListener(new ViewHorizontalShowView.OnImageClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(TradeMainActivity.this, TradeTopicActivity.class);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });

        categoryListView = (ViewHorizontalShowView) headView.findViewById(R.id.trade_main_list_2);
        ArrayList<View> views = new ArrayList<View>();
        // categoryResource and categoryTitle are read by the same index, so each must hold at
        // least categoryId.length entries.
        for (int i = 0; i < TaeConfig.categoryId.length; i++) {
            View view = LayoutInflater.from(TradeMainActivity.this).inflate(R.layout.trade_main_category_temp, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.trade_main_category_temp_pic);
            TextView textView = (TextView) view.findViewById(R.id.trade_main_category_temp_title);
            imageView.setImageResource(TaeConfig.categoryResource[i]);
            textView.setText(TaeConfig.categoryTitle[i]);
            views.add(view);
        }
        categoryListView.setMargins(DensityUtil.dip2px(TradeMainActivity.this, 0));
        // Four category tiles share the visible width, with zero margin between them.
        categoryListView.setImageCount(4);
        categoryListView.addViews(views);
        categoryListView.setOnImageClickListener(new ViewHorizontalShowView.OnImageClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(TradeMainActivity.this, TradeCategoryActivity.class);
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });

        // Created before the adapter is attached, so RecommendAdapter sees an empty list rather
        // than null.
        recommends = new ArrayList<ItemInfo>();
        recommendListView = (RefreshListView) findViewById(R.id.trade_main_list);
        recommendListView.getListView().addHeaderView(headView);
        adapter = new RecommendAdapter();
        recommendListView.setAdapter(adapter);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tagIds", TaeConfig.recommendId);
        // The list widget is given the service URL, "page" and the recommendation tag ids, and
        // starts paging at 0.
        recommendListView.setRequestInfo(AppConfig.ALIBAICHUAN_URL, "page", params);
        recommendListView.setStartPage(0);
        recommendListView.setRefreshPageRespnse(new ObjectListHttpResponseHandler<ItemInfo>(ItemInfo.class) {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(List<ItemInfo> response) {
                // The refresh handler clears the rows already in recommends before adding the
                // first page.
                recommends.clear();
                recommends.addAll(response);
                adapter.notifyDataSetChanged();
            }
        });
        recommendListView.setNextPageRespnse(new ObjectListHttpResponseHandler<ItemInfo>(ItemInfo.class) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(List<ItemInfo> response) {
                // Later pages are appended after the rows already loaded, without clearing.
                recommends.addAll(response);
                adapter.notifyDataSetChanged();
            }
        });
        recommendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list header counts as item 0, so the back-to-top button stays hidden while
                // the header is the first visible row and appears once it scrolls away.
                if (firstVisibleItem == 0) {
                    top.setVisibility(View.GONE);
                } else {
                    top.setVisibility(View.VISIBLE);
                }
            }
        });

        // onScroll reads the top field, so it has to be assigned here in initView before the list
        // is scrolled.
        top = (ImageView) findViewById(R.id.trade_main_top);
        top.setOnClickListener(this);
    }

    /**
     * Sets the view's width to the screen width times weight, with a fill-parent height; for
     * example 1080 px × 0.5 gives 540 px. Nothing is returned.
     */
    private void getLayoutParams(View view, double weight) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        params.width = (int) (dm.widthPixels * weight);
        view.setLayoutParams(params);
    }

    /**
     * For n > 1 ads it builds n + 2 pages: page 0 shows the last ad, pages 1..n show ads 0..n-1,
     * and page n + 1 shows ad 0 again. With n = 3 the pages show ads [2, 0, 1, 2, 0]. One dot is
     * built per ad, with dot 0 active, and the pager opens on page 1, which shows ad 0. A single
     * ad gets one page and no dots.
     */
    private void initBanner() {
        if (bannerResult.size() > 1) {
            bannerImages = new ImageView[bannerResult.size() + 2];
            int i = 0;
            for (; i < bannerImages.length; i++) {
                bannerImages[i] = new ImageView(this);
                if (i == 0) {
                    ImageLoader.getInstance().displayImage(bannerResult.get(bannerResult.size() - 1).getImageUrl(), bannerImages[i]);
                } else if (i == (bannerImages.length - 1)) {
                    ImageLoader.getInstance().displayImage(bannerResult.get(0).getImageUrl(), bannerImages[i]);
                } else {
                    ImageLoader.getInstance().displayImage(bannerResult.get(i - 1).getImageUrl(), bannerImages[i]);

                }
                bannerImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // Dots are 20 × 20 px with 20 px on each side; dot 0 starts active to match the
            // initial page 1.
            bannerDotViews = new ImageView[bannerResult.size()];
            for (i = 0; i < bannerDotViews.length; i++) {
                ImageView imageView = new ImageView(TradeMainActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.setMargins(20, 0, 20, 0);
                imageView.setLayoutParams(layoutParams);
                bannerDotViews[i] = imageView;
                if (i == 0) {
                    bannerDotViews[i].setBackgroundResource(R.drawable.dot_active);
                } else {
                    bannerDotViews[i].setBackgroundResource(R.drawable.dot);
                }
                bannerDotGroup.addView(bannerDotViews[i]);
            }
        } else if (bannerResult.size() == 1) {
            bannerImages = new ImageView[1];
            bannerImages[0] = new ImageView(TradeMainActivity.this);
            bannerImages[0].setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(bannerResult.get(0).getImageUrl(), bannerImages[0]);
            // With one ad there is nothing to wrap or mark, so the dot row is removed from layout.
            bannerDotGroup.setVisibility(View.GONE);
        }
        // The adapter is attached only after bannerImages is filled, because getCount reads its
        // length.
        banner.setAdapter(new BannerAdapter());
        banner.setOnPageChangeListener(new BannerChangeListener());
        banner.setCurrentItem(1);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trade_main_top:
                // Item 0 is the list header, so this scrolls back to the banner and hides the
                // button, as onScroll would.
                recommendListView.getListView().setSelection(0);
                top.setVisibility(View.GONE);
                break;
            case R.id.trade_main_topic_more:
                startActivity(new Intent(TradeMainActivity.this, TradeAllTopicActivity.class));
                break;
        }
    }

    /**
     * Serves the prebuilt views in bannerImages: instantiateItem adds the view for a position to
     * the pager and returns that view as the page key, destroyItem removes the same view, and
     * isViewFromObject compares by identity.
     */
    private class BannerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(bannerImages[position]);
        }

        @Override
        public int getCount() {
            return bannerImages.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView bannerView = bannerImages[position];
            // The listener is set again each time the page is instantiated. With n = 3, page 0
            // gives -1 + 3 = 2, and page 4 gives 3 - 3 = 0; the resolved ad's content is sent as
            // "id", along with its image URL.
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // page i shows ad i - 1; the first and last pages wrap around
                    int fPosition = position - 1;
                    if (fPosition < 0) {
                        fPosition += bannerResult.size();
                    }
                    if (fPosition >= bannerResult.size()) {
                        fPosition -= bannerResult.size();
                    }
                    Intent intent = new Intent(TradeMainActivity.this, TradeAdvertisementActivity.class);
                    intent.putExtra("id", bannerResult.get(fPosition).getContent());
                    intent.putExtra("imageUrl", bannerResult.get(fPosition).getImageUrl());
                    startActivity(intent);
                }
            });
            ((ViewPager) container).addView(bannerView);
            return bannerView;

        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Keeps the carousel looping. Landing on padding page 0 jumps to page length - 2, and landing
     * on the last page jumps to page 1. With 3 ads (5 pages), selecting 0 jumps to 3 (ad 2) and
     * selecting 4 jumps to 1 (ad 0). The jump is posted 100 ms later without animation, and the
     * jump selects the real page, which then updates the dots.
     */
    private class BannerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int pageIndex = position;
            if (position == 0) {
                pageIndex = bannerImages.length - 2;
            } else if (position == bannerImages.length - 1) {
                pageIndex = 1;
            }
            if (pageIndex != position) {
                final int changeIndex = pageIndex;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        banner.setCurrentItem(changeIndex, false);
                    }
                }, 100);
            } else {
                // Real page p maps to dot p - 1; that dot gets the active drawable and every other
                // dot the plain one.
                for (int i = 0; i < bannerDotViews.length; i++) {
                    if (pageIndex - 1 != i) {
                        bannerDotViews[i].setBackgroundResource(R.drawable.banner_nav_dot);
                    } else {
                        bannerDotViews[i].setBackgroundResource(R.drawable.banner_nav_dot_active);
                    }
                }
            }
        }
    }

    /**
     * Each row shows two items: row r holds items 2r and 2r + 1. getCount rounds up, so 5 items
     * give (5 + 1) / 2 = 3 rows.
     */
    private class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recommends == null ? 0 : (recommends.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position) {
            return recommends == null ? position : recommends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecommendyHolder holder;
            if (convertView == null) {
                holder = new RecommendyHolder();
                convertView = LayoutInflater.from(TradeMainActivity.this).inflate(R.layout.trade_category_temp, null);
                holder.layout1 = (LinearLayout) convertView.findViewById(R.id.trade_category_temp_1);
                holder.pic1 = (ImageView) convertView.findViewById(R.id.trade_category_temp_1_pic);
                holder.name1 = (TextView) convertView.findViewById(R.id.trade_category_temp_1_name);
                holder.price1 = (TextView) convertView.findViewById(R.id.trade_category_temp_1_price);
                holder.layout2 = (LinearLayout) convertView.findViewById(R.id.trade_category_temp_2);
                holder.pic2 = (ImageView) convertView.findViewById(R.id.trade_category_temp_2_pic);
                holder.name2 = (TextView) convertView.findViewById(R.id.trade_category_temp_2_name);
                holder.price2 = (TextView) convertView.findViewById(R.id.trade_category_temp_2_price);
                // 设置图片高度
                ViewGroup.LayoutParams para = holder.pic1.getLayoutParams();
                DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                para.height = outMetrics.widthPixels / 2;
                holder.pic1.setLayoutParams(para);
                holder.pic2.setLayoutParams(para);

                convertView.setTag(holder);
            } else {
                holder = (RecommendyHolder) convertView.getTag();
            }
            // The left item always exists, because r < (size + 1) / 2 implies 2r < size.
            ImageLoader.getInstance().displayImage(recommends.get(position * 2).getPicUrl(), holder.pic1);
            holder.name1.setText(recommends.get(position * 2).getTitle());
            holder.price1.setText("¥" + recommends.get(position * 2).getDiscountPrice());
            holder.layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the TaeSDK item detail screen for the item's open id and type; the
                    // failure and payment callbacks do nothing.
                    TaeSDK.showItemDetail(TradeMainActivity.this, new TradeProcessCallback() {
                        @Override
                        public void onFailure(int code, String message) {

                        }

                        @Override
                        public void onPaySuccess(TradeResult tradeResult) {

                        }
                    }, null, recommends.get(position * 2).getOpenIid(), recommends.get(position * 2).getType(), null);
                }
            });
            // With an odd item count the last row has no right item. That half is made INVISIBLE
            // rather than GONE, so it keeps its space in the layout.
            if (position * 2 + 1 < recommends.size()) {
                holder.layout2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(recommends.get(position * 2 + 1).getPicUrl(), holder.pic2);
                holder.name2.setText(recommends.get(position * 2 + 1).getTitle());
                holder.price2.setText("¥" + recommends.get(position * 2 + 1).getDiscountPrice());
                holder.layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TaeSDK.showItemDetail(TradeMainActivity.this, new TradeProcessCallback() {
                            @Override
                            public void onFailure(int code, String message) {

                            }

                            @Override
                            public void onPaySuccess(TradeResult tradeResult) {

                            }
                        }, null, recommends.get(position * 2 + 1).getOpenIid(), recommends.get(position * 2 + 1).getType(), null);
                    }
                });
            } else {
                holder.layout2.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the row's views in the row's tag so recycled rows skip findViewById.
         */
        private class RecommendyHolder {
            LinearLayout layout1;
            ImageView pic1;
            TextView name1;
            TextView price1;
            LinearLayout layout2;
            ImageView pic2;
            TextView name2;
            TextView price2;
        }
    }

}
