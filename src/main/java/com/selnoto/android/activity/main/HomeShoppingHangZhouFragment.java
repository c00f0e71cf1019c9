/*
 * Builds a home-screen fragment with three parts: a looping, auto-advancing banner, a pair of
 * side-by-side ad slots and a list of photo works. Each part is filled by its own server request,
 * and all three requests start once in onCreateView. The banner adds a copy of an entry at each
 * end of its page list so that swiping wraps around. The adapter, the page listener and a
 * background timer task all read the banner data list and the lastTimeMillis timestamp. The timer
 * task is started in onResume and cancelled in onPause, so auto-advance runs only while the
 * fragment is resumed. The invitation and album pages need a login: when the user is logged out,
 * the login screen opens and the action is retried on success.
 */
package com.selnoto.android.activity.main;

import com.selnoto.android.ui.isay.IsayCaptureActivity;
import com.selnoto.android.ui.main.activity.CityActivity;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.util.CityManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.photography.PhotographyMainActivity;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.activity.photography.PhotographyWorkDetailActivity;
import com.selnoto.android.ui.tool.StewardActivity;
import com.selnoto.android.activity.trade.TradeMainActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.ui.NetworkImageView;
import com.dalnelix.lib.view.PagerDotView;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoWorks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeShoppingHangZhouFragment extends Fragment implements View.OnClickListener {

    /**
     * These request codes are passed to the login screen so that onActivityResult knows which
     * action to resume after login.
     */
    private final int REQUEST_INVITATION = 0;
    private final int REQUEST_ALBUM = 1;
    private TextView cityTV;
    private ViewPager bannerVP;
    private List<MiniAdSetting> bannerDataList;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Holds the time of the last banner movement. The page listener writes it on the UI thread and
     * the timer task writes it on its background thread; auto-advance waits until 5000 ms have
     * passed since this time.
     */
    private long lastTimeMillis;
    private PagerDotView dotView;
    private BannerPagerTask bannerTask;
    private View adView;
    private TextView adLeftTitleTV;
    private TextView adLeftContentTV;
    /**
     * The ad titles and URLs are set by the ad response. The URLs stay null until then, so clicks
     * on the ad slots do nothing before the data arrives.
     */
    private String adLeftTitle;
    private String adRightTitle;
    private String adLeftUrl;
    private String adRightUrl;
    private TextView adRightTitleTV;
    private TextView adRightContentTV;
    private ImageView adLeftImageIV;
    private ImageView adRightImageIV;
    /**
     * This progress indicator for the photo works list is hidden when that request either succeeds
     * or fails.
     */
    private View pbView;
    private LinearLayout photoLayout;
    /**
     * This footer goes below the photo items. It is inflated once in initView and attached only
     * when the photo request succeeds.
     */
    private View photoFootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_home_shopping_hangzhou, container, false);
        initView(contentView);
        // getData runs here and not in onResume, so resuming the fragment does not repeat the
        // three requests.
        getData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a city change made while another screen was open shows up here.
        updateView();
        // A new task is created on every resume because an AsyncTask instance can be executed only
        // once.
        bannerTask = new BannerPagerTask();
        bannerTask.executeOnExecutor(executorService);
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the background thread. Thread.sleep then throws
        // InterruptedException, and that ends the task's loop.
        if (bannerTask != null && !bannerTask.isCancelled()) {
            bannerTask.cancel(true);
        }

    }

    @Override
    public void onClick(View v) {
        // One intent is shared by the branches that start an activity by class; the dialog, tab
        // and ad branches ignore it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.home_shopping_city:
                intent.setClass(getActivity(), CityActivity.class);
                startActivity(intent);
                break;
            case R.id.home_shopping_phone:
                new PhoneCallDialog(getActivity()).show();
                break;
            case R.id.home_shopping_photography:
                intent.setClass(getActivity(), PhotographyMainActivity.class);
                startActivity(intent);
                break;
            case R.id.home_shopping_trade:
                intent.setClass(getActivity(), TradeMainActivity.class);
                startActivity(intent);
                break;
            case R.id.home_shopping_circle:
                ((HomeActivity) getActivity()).switchTab(2);
                break;
            case R.id.home_shopping_ad_left:
                // adLeftUrl is null until the ad request has succeeded, so an early click is
                // ignored.
                if (adLeftUrl != null) {
                    WebActivity.openWithTitle(getActivity(), adLeftUrl, adLeftTitle);
                }
                break;
            case R.id.home_shopping_ad_right:
                if (adRightUrl != null) {
                    WebActivity.openWithTitle(getActivity(), adRightUrl, adRightTitle);
                }
                break;
            // Goes through toInvitation, which may open the login screen first and retry later.
            case R.id.home_shopping_invitation:
                toInvitation();
                break;
            // This view sits in the footer appended below the photo works; initView is where its
            // listener is attached.
            case R.id.home_shopping_foot_more:
                intent.setClass(getActivity(), PhotographyMainActivity.class);
                startActivity(intent);
                break;
            case R.id.home_shopping_foot_recommend:
                intent.setClass(getActivity(), StewardActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached when the login screen opened by toInvitation or toAlbum closes. On RESULT_OK the
        // same method runs again and re-checks the login. Any other result leaves the user on this
        // screen.
        switch (requestCode) {
            case REQUEST_INVITATION:
                if (resultCode == Activity.RESULT_OK) {
                    toInvitation();
                }
                break;
            case REQUEST_ALBUM:
                if (resultCode == Activity.RESULT_OK) {
                    toAlbum();
                }
                break;
        }
    }

    private void initView(View view) {
        cityTV = (TextView) view.findViewById(R.id.home_shopping_city);
        // The list starts empty and is later refilled in place. The adapter reads it directly, so
        // getCount stays 0 until banner data arrives.
        bannerDataList = new ArrayList<>();
        bannerAdapter = new BannerPagerAdapter();
        bannerVP = (ViewPager) view.findViewById(R.id.home_banner);
        bannerVP.setAdapter(bannerAdapter);
        // The listener keeps the dots in step with the pages and performs the silent wrap-around
        // jumps.
        bannerVP.setOnPageChangeListener(new BannerPagerListener());
        dotView = (PagerDotView) view.findViewById(R.id.home_banner_dot);
        adView = view.findViewById(R.id.home_shopping_ad);
        adLeftTitleTV = (TextView) view.findViewById(R.id.home_shopping_ad_left_title);
        adLeftContentTV = (TextView) view.findViewById(R.id.home_shopping_ad_left_content);
        adRightTitleTV = (TextView) view.findViewById(R.id.home_shopping_ad_right_title);
        adRightContentTV = (TextView) view.findViewById(R.id.home_shopping_ad_right_content);
        adLeftImageIV = (ImageView) view.findViewById(R.id.home_shopping_ad_left_image);
        adRightImageIV = (ImageView) view.findViewById(R.id.home_shopping_ad_right_image);
        photoLayout = (LinearLayout) view.findViewById(R.id.home_shopping_layout);
        pbView = view.findViewById(R.id.home_shopping_pb);
        // The footer is inflated without a parent and is added to photoLayout only after the photo
        // works load.
        photoFootView = View.inflate(getActivity(), R.layout.home_shopping_foot, null);
        ((TextView) photoFootView.findViewById(R.id.home_shopping_foot_more)).setText("浏览更多婚纱摄影作品");
        ((TextView) photoFootView.findViewById(R.id.home_shopping_foot_recommend_text)).setText("没有找到心仪的婚纱照？\n让小喵帮你推荐吧");
        photoFootView.findViewById(R.id.home_shopping_foot_more).setOnClickListener(this);
    }

    /**
     * The three requests start back to back. Their callbacks run in whatever order the responses
     * arrive, and each callback touches only its own views.
     */
    private void getData() {
        //get banner data
        RequestParams bannerParams = new RequestParams();
        bannerParams.add("position", "appBanner");
        AppClient.get("/adSetting/list", bannerParams, new ObjectListHttpResponseHandler <MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(List <MiniAdSetting> response) {
                // A null or empty response leaves the banner with zero pages, and the timer task
                // skips auto-advance while getCount is 0.
                if (response != null && response.size() > 0) {
                    bannerDataList.clear();
                    bannerDataList.addAll(response);
                    bannerAdapter.notifyDataSetChanged();
                    // With the limit equal to the page count, every page stays attached, so normal
                    // swiping does not destroy pages.
                    bannerVP.setOffscreenPageLimit(bannerAdapter.getCount());
                    // Page 1 is the first real entry, and page 0 is the padding copy of the last
                    // entry. With 3 entries there are pages 0 to 4, and the banner starts at page
                    // 1, which shows entry 0.
                    bannerVP.setCurrentItem(1, false);
                    // The dots count only real entries and leave out the two padding pages.
                    dotView.setCount(response.size());
                }
            }

            @Override
            public void onFailure() {

            }
        });
        //get ad data
        RequestParams adParams = new RequestParams();
        adParams.add("position", "appIndexAd");
        AppClient.get("/adSetting/list", adParams, new ObjectListHttpResponseHandler <MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(List <MiniAdSetting> response) {
                // At least two entries are needed: the first fills the left slot and the second
                // fills the right. Any extra entries are ignored. If fewer than two arrive, the ad
                // area stays hidden.
                if (response != null && response.size() >= 2) {
                    MiniAdSetting adLeftSetting = response.get(0);
                    // The title is split on underscores. With three parts, the first is a color
                    // for Color.parseColor, the second is the title and the third is the content.
                    // For example, "#FF0000_Sale_Now" gives a red title "Sale" with content "Now".
                    // Any other part count uses the first two parts as title and content.
                    String[] adLeftTitles = adLeftSetting.getTitle().split("_");
                    if (adLeftTitles.length == 3) {
                        adLeftTitleTV.setTextColor(Color.parseColor(adLeftTitles[0]));
                        HomeShoppingHangZhouFragment.this.adLeftTitle = adLeftTitles[1];
                        adLeftTitleTV.setText(adLeftTitles[1]);
                        adLeftContentTV.setText(adLeftTitles[2]);
                    } else {
                        HomeShoppingHangZhouFragment.this.adLeftTitle = adLeftTitles[0];
                        adLeftTitleTV.setText(adLeftTitles[0]);
                        adLeftContentTV.setText(adLeftTitles[1]);
                    }
                    ImageLoader.getInstance().displayImage(adLeftSetting.getImageUrl(), adLeftImageIV);
                    // The entry's content is the link that WebActivity opens when the left slot is
                    // clicked.
                    HomeShoppingHangZhouFragment.this.adLeftUrl = adLeftSetting.getContent();

                    MiniAdSetting adRightSetting = response.get(1);
                    // The right slot parses its title with the same rules as the left slot.
                    String[] adRightTitles = adRightSetting.getTitle().split("_");
                    if (adRightTitles.length == 3) {
                        adRightTitleTV.setTextColor(Color.parseColor(adRightTitles[0]));
                        HomeShoppingHangZhouFragment.this.adRightTitle = adRightTitles[1];
                        adRightTitleTV.setText(adRightTitles[1]);
                        adRightContentTV.setText(adRightTitles[2]);
                    } else {
                        HomeShoppingHangZhouFragment.this.adRightTitle = adRightTitles[0];
                        adRightTitleTV.setText(adRightTitles[0]);
                        adRightContentTV.setText(adRightTitles[1]);
                    }
                    ImageLoader.getInstance().displayImage(adRightSetting.getImageUrl(), adRightImageIV);
                    HomeShoppingHangZhouFragment.this.adRightUrl = adRightSetting.getContent();
                    // The ad area is shown only after both slots have been filled.
                    adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {

            }
        });
        //get photo works data
        AppClient.get("/photoWorks/listForAd", null, new ObjectListHttpResponseHandler <MiniPhotoWorks>(MiniPhotoWorks.class) {
            @Override
            public void onSuccess(List <MiniPhotoWorks> response) {
                pbView.setVisibility(View.GONE);
                // One item view is built per work, in response order. The views are added straight
                // into a LinearLayout rather than through an adapter, so all items are created at
                // once.
                for (final MiniPhotoWorks photoWorks : response) {
                    final Holder holder = new Holder();
                    View photoView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_photography_main_work_item, null);
                    holder.coverIV = (NetworkImageView) photoView.findViewById(R.id.photography_main_work_item_cover);
                    holder.coverIV.setIsFadeIn(false);
                    holder.photographerAvatarIV = (AvatarImageView) photoView.findViewById(R.id.photography_main_work_item_photographer_avatar);
                    holder.photographerNameTV = (TextView) photoView.findViewById(R.id.photography_main_work_item_photographer_name);
                    holder.nameTV = (TextView) photoView.findViewById(R.id.photography_main_work_item_name);
                    // A fixed suffix is appended to the cover file name to form the requested
                    // image.
                    holder.coverIV.displayImage(photoWorks.getCoverImgFileName() + "-app.index.down.jpg");
                    holder.photographerAvatarIV.setImageUrl(photoWorks.getTeam().getPhotographer().getHeadImgFileName());
                    holder.photographerNameTV.setText(photoWorks.getTeam().getPhotographer().getName());
                    holder.nameTV.setText(photoWorks.getName());
                    // A click on the avatar opens the team detail, and a click anywhere else on
                    // the item opens the work detail. The final loop variable lets each listener
                    // capture its own work.
                    holder.photographerAvatarIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent teamIntent = new Intent(getActivity(), PhotographyTeamDetailActivity.class);
                            teamIntent.putExtra("photoTeam", photoWorks.getTeam());
                            startActivity(teamIntent);
                        }
                    });
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), PhotographyWorkDetailActivity.class);
                            intent.putExtra("work", photoWorks);
                            startActivity(intent);
                        }
                    });
                    photoLayout.addView(photoView);
                }
                // The footer is added after the loop so it sits below the last item, and it is
                // added even when the list is empty.
                photoLayout.addView(photoFootView);
            }

            @Override
            public void onFailure() {
                pbView.setVisibility(View.GONE);
            }

            // Holds one item's views. It lives inside the callback, each item gets its own
            // instance, and no instance is reused.
            class Holder {
                TextView photographerNameTV;
                AvatarImageView photographerAvatarIV;
                NetworkImageView coverIV;
                TextView nameTV;
            }
        });
    }

    private void updateView() {
        // The check skips the update if onResume ever runs when no view has been created.
        if (cityTV != null) {
            cityTV.setText(CityManager.getCityName());
        }
    }

    /**
     * When logged in, builds the invitation page URL from the user's id and the stored key,
     * appends the app's version name, and opens it in WebActivity. When logged out, opens login
     * with REQUEST_INVITATION so that onActivityResult calls this method again.
     */
    private void toInvitation() {
        if (DalneLixApplicationLike.isLogin()) {
            String url = AppConfig.EI_URL + "/invitation/list?cid=" + DalneLixApplicationLike.user.getId() + "&key=" + DalneLixApplicationLike.key;
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                url += "&version=" + packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            WebActivity.open(getActivity(), url);
        } else {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_INVITATION);
        }
    }

    /**
     * Follows the same flow as toInvitation, but uses the album base URL and REQUEST_ALBUM.
     */
    private void toAlbum() {
        if (DalneLixApplicationLike.isLogin()) {
            String url = AppConfig.ALBUM_URL + "/album/list?cid=" + DalneLixApplicationLike.user.getId() + "&key=" + DalneLixApplicationLike.key;
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                url += "&version=" + packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            WebActivity.open(getActivity(), url);
        } else {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_ALBUM);
        }
    }

    /**
     * Each page is its ImageView, returned from instantiateItem as the page key, which
     * isViewFromObject compares by identity. The views are also stored by position so destroyItem
     * can find them.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private SparseArray <ImageView> imageViews = new SparseArray <>();

        @Override
        public int getCount() {
            // Two padding pages make the banner wrap: 3 entries give 5 pages. No entries give 0
            // pages, so the ViewPager shows nothing.
            return bannerDataList.size() == 0 ? 0 : bannerDataList.size() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view stored for this position, which is the same object the ViewPager
            // passes in.
            container.removeView(imageViews.get(position));
            imageViews.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            container.addView(imageView, params);
            imageViews.put(position, imageView);
            //map the wrap-around pages at both ends to their data index
            int dataIndex;
            if (position == 0) {
                dataIndex = bannerDataList.size() - 1;
            } else if (position == bannerDataList.size() + 1) {
                dataIndex = 0;
            } else {
                dataIndex = position - 1;
            }
            ImageLoader.getInstance().displayImage(bannerDataList.get(dataIndex).getImageUrl(), imageView);
            // The index is copied into a final local so the anonymous listener can capture it.
            final int index = dataIndex;
            // The click action depends on the scheme of the entry's content. An http or https link
            // opens a web page titled with the entry title. The "hlmapp" scheme dispatches on the
            // host to the invitation page, the album page or the capture screen. Null content, any
            // other scheme or any other host does nothing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerDataList.get(index).getContent() != null) {
                        Uri uri = Uri.parse(bannerDataList.get(index).getContent());
                        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                            WebActivity.openWithTitle(getActivity(), uri.toString(), bannerDataList.get(index).getTitle());
                        } else {
                            if ("hlmapp".equals(uri.getScheme())) {
                                String host = uri.getHost();
                                if ("invitation".equals(host)) {
                                    toInvitation();
                                } else if ("album".equals(host)) {
                                    toAlbum();
                                } else if ("invitationSay".equals(host)) {
                                    startActivity(new Intent(getActivity(), IsayCaptureActivity.class));
                                }
                            }
                        }
                    }
                }
            });

            return imageView;
        }
    }

    private class BannerPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll, whether manual or automatic, resets the timer, so a user's swipe delays
            // the next auto-advance by a full 5000 ms.
            lastTimeMillis = System.currentTimeMillis();
        }

        @Override
        public void onPageSelected(int position) {
            // Maps pages to dots: page 0 gets the last dot (count-3, which is n-1), the last page
            // gets dot 0, and other pages get position-1. With 3 entries, page 0 gives dot 2, page
            // 4 gives dot 0 and page 2 gives dot 1.
            if (position == 0) {
                dotView.setDotPosition(bannerAdapter.getCount() - 3);
            } else if (position == bannerAdapter.getCount() - 1) {
                dotView.setDotPosition(0);
            } else {
                dotView.setDotPosition(position - 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling settles on a padding page, the banner jumps without animation to the
            // real page that shows the same entry. Page 0 goes to count-2, and the last page goes
            // to page 1; with 3 entries, page 0 goes to 3 and page 4 goes to 1. Waiting for idle
            // lets the animated slide onto the padding page finish first.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (bannerVP.getCurrentItem() == 0) {
                    bannerVP.setCurrentItem(bannerVP.getAdapter().getCount() - 2, false);
                } else if (bannerVP.getCurrentItem() == bannerVP.getAdapter().getCount() - 1) {
                    bannerVP.setCurrentItem(1, false);
                }
            }
        }
    }

    /**
     * The loop polls every 300 ms. Once the banner has pages and 5000 ms have passed since
     * lastTimeMillis, it asks the UI thread to advance one page.
     */
    private class BannerPagerTask extends AsyncTask <Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the loop starts, so the first auto-advance comes a full
            // 5000 ms after each resume.
            lastTimeMillis = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (true) {
                if (bannerAdapter.getCount() > 0 && System.currentTimeMillis() - lastTimeMillis >= 5000l) {
                    publishProgress();
                    // The timer is reset here as well as in onPageScrolled, so a second step is
                    // not published before the animated scroll updates it.
                    lastTimeMillis = System.currentTimeMillis();
                }

                try {
                    Thread.sleep(300l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Interruption is the only way out of the loop, and it comes from cancel(true)
                    // in onPause.
                    break;
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Moves one page forward with animation. From the last real page this lands on the
            // padding page, and the listener then swaps it for page 1.
            bannerVP.setCurrentItem(bannerVP.getCurrentItem() + 1, true);
        }
    }

    /**
     * A cached pool gives each endless loop its own thread instead of AsyncTask's default serial
     * executor, where the loop would hold up every task queued behind it.
     */
    public ExecutorService executorService = Executors.newCachedThreadPool();
}
