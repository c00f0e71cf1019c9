/*
 * Builds a home screen from a RecyclerView whose first row is a shared header holding an ad banner
 * pager with dots, followed by one card per trip-shoot city. onCreateView inflates the header,
 * wires the views in initViews and then starts two HTTP requests in loadData. Their callbacks
 * refill the adSettings and photoTripCities lists in place and notify the adapters, which read
 * those same lists on every bind. City changes reach the label through the @Subscribe handler
 * updateCity. Entry clicks open other screens, and some of them go through login first when no
 * user is logged in.
 */
package com.selnoto.android.ui.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.OnStringResultListener;
import com.selnoto.android.ui.base.BaseFragment;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.personal.PersonalNotificationActivity;
import com.selnoto.android.ui.tool.LuckyDayActivity_n;
import com.selnoto.android.ui.tripshoot.TripShootCityActivity;
import com.selnoto.android.ui.tripshoot.TripShootMainActivity;
import com.selnoto.android.ui.wiki.WikiMainActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class HomeShoppingOtherFragment extends BaseFragment implements View.OnClickListener, OnStringResultListener {
    /** ================ Class ================ **/
    private class HomeShoppingAdapter extends RecyclerView.Adapter {

        /**
         * Row 0 is always the header and every later row is a city card, because getItemViewType
         * returns TYPE_HEADER for position 0 only.
         */
        private final int TYPE_HEADER = 0;
        private final int TYPE_ITEM = 1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * The header case wraps the single headerView inflated in onCreateView rather than
         * inflating a new one. Only position 0 ever has TYPE_HEADER, so one holder for it is
         * enough.
         */
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;
            switch (viewType) {
                case TYPE_HEADER:
                    holder = ItemViewHolder.from(headerView, viewType);
                    break;
                case TYPE_ITEM:
                    // Cards get 20dp left, right and bottom margins in code after inflation. The
                    // casts work because the layout params come from the RecyclerView parent, and
                    // RecyclerView.LayoutParams extends MarginLayoutParams.
                    View itemView = getSafeActivity().getLayoutInflater().inflate(R.layout.card_trip_shoot, parent, false);
                    ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).leftMargin = DensityUtil.dpToPx(getSafeActivity(),
                            20f);
                    ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).rightMargin = DensityUtil.dpToPx
                            (getSafeActivity(), 20f);
                    ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin = DensityUtil.dpToPx
                            (getSafeActivity(), 20f);
                    holder = ItemViewHolder.from(itemView, viewType);
                    break;
                // Not reached in practice, because getItemViewType only returns the two types
                // above.
                default:
                    holder = null;
            }
            return holder;
        }

        /**
         * Binding switches on holder.position. Its cases 0 and 1 line up with TYPE_HEADER and
         * TYPE_ITEM, the values passed to ItemViewHolder.from in createHolder. The adapter
         * position is used only to index the city list.
         */
        public void bindHolder(ItemViewHolder holder, final int position) {
            switch (holder.position) {
                case 0:
                    // The header's package section and its divider are hidden while there are no
                    // trip cities. The city reload calls notifyDataSetChanged, which rebinds this
                    // header, so the section appears again once cities arrive.
                    if (photoTripCities.isEmpty()) {
                        headerView.findViewById(R.id.home_shopping_package_line).setVisibility(View.GONE);
                        headerView.findViewById(R.id.home_shopping_package).setVisibility(View.GONE);
                    } else {
                        headerView.findViewById(R.id.home_shopping_package_line).setVisibility(View.VISIBLE);
                        headerView.findViewById(R.id.home_shopping_package).setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    // the header occupies position 0
                    final MiniPhotoTripCity city = photoTripCities.get(position - 1);
                    // Only the first guest work supplies the cover, and a fixed suffix is appended
                    // to its file name: a name "x" becomes "x-app.index.down.jpg". With no guest
                    // works, the cover is cleared on this bind.
                    if (city.getGuestWorks() != null && !city.getGuestWorks().isEmpty()) {
                        holder.setStyledText(R.id.cover, city.getGuestWorks().get(0).getCoverImgFileName() + "-app.index.down.jpg");
                    } else {
                        holder.setStyledText(R.id.cover, null);
                    }
                    holder.setText(R.id.name, city.getName());
                    // Tags arrive comma-separated and are shown slash-separated, so "a,b,c"
                    // becomes "a/b/c".
                    holder.setText(R.id.tag, city.getTags().replaceAll(",", "/"));
                    // The listener is replaced on every bind and captures this bind's city, so a
                    // recycled card opens the city it currently shows.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TripShootCityActivity.start(getSafeActivity(), city.getId());
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the header. With 3 cities the count is 4, and position 3 reads
            // photoTripCities.get(2).
            return photoTripCities.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

    }

    /**
     * Reads adSettings directly on every call, so after loadData replaces the list it must call
     * notifyDataSetChanged on the pager's adapter.
     */
    private class BannerAdapter implements LoopImageViewPager.ImageSource {

        @Override
        public int getCount() {
            return adSettings.size();
        }

        @Override
        public Uri getImageUri(int position, NetworkDraweeView view) {
            // An ad without an image URL yields a null Uri and never reaches Uri.parse.
            if (adSettings.get(position).getImageUrl() == null) {
                return null;
            }
            return Uri.parse(adSettings.get(position).getImageUrl());
        }

        @Override
        public void onImageClick(int position) {
            MiniAdSetting miniAdSetting = adSettings.get(position);
            // Tapping an ad with null content does nothing. Otherwise the content string is passed
            // to IntentNavigator.handleUrl.
            if (miniAdSetting.getContent() == null) {
                return;
            }
            IntentNavigator.handleUrl(getSafeActivity(), miniAdSetting.getContent());
        }
    }

    /** ================ Variables ================ **/
    private TextView cityText;

    private LoopImageViewPager bannerPager;
    private PagerDotView bannerDots;

    private RecyclerView recyclerView;
    /**
     * Inflated once in onCreateView with no parent and reused as the adapter's header row. The
     * banner pager and dots are looked up inside it.
     */
    private View headerView;

    /**
     * Both lists are created empty in initViews before any adapter is attached, and are only ever
     * cleared and refilled in place. The adapters therefore never read null and always see the
     * latest data.
     */
    private List<MiniPhotoTripCity> photoTripCities;
    private List<MiniAdSetting> adSettings;

    /**
     * Assigned only in onResult.
     */
    private String cityName;

    /**
     * Request codes matched in onActivityResult. LOGIN_REQUEST_CODE is the one openWeChatConsult
     * hands to LoginActivity.startForLoginResult.
     */
    private final int ADS_REQUEST_CODE = 1;
    private final int LOGIN_REQUEST_CODE = 200;

    /** ================ Lifecycle ================ **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_shopping_other, container, false);
        // The header must exist before initViews runs, because initViews finds the banner and dots
        // inside it. loadData comes last because its callbacks notify the adapters that initViews
        // attaches.
        headerView = inflater.inflate(R.layout.fragment_home_shopping_national_header, null,
                false);

        initViews(view);
        loadData();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the matching call on the same CityManager event bus in onDestroy. The two
        // must stay together across the fragment's lifetime, and updateCity is the @Subscribe
        // method in this class.
        CityManager.getEventBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CityManager.getEventBus().unregister(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Dispatches on the clicked view's id. The notification entry needs a logged-in user;
        // otherwise LoginActivity is started carrying the notification intent.
        switch (view.getId()) {
            case R.id.home_shopping_entry_trip_shoot:
                TripShootMainActivity.start(getSafeActivity());
                break;
            case R.id.home_shopping_entry_wx:
                openWeChatConsult();
                break;
            case R.id.home_shopping_entry_wiki:
                WikiMainActivity.start(getSafeActivity());
                break;
            case R.id.home_shopping_national_luckyday:
                startActivity(new Intent(getSafeActivity(), LuckyDayActivity_n.class));
                break;
            case R.id.home_shopping_notify:
                if (DalneLixApplicationLike.isLogin()) {
                    startActivity(new Intent(getSafeActivity(), PersonalNotificationActivity.class));
                } else {
                    LoginActivity.startWithIntent(getSafeActivity(), null, new Intent(getSafeActivity(),
                            PersonalNotificationActivity.class));
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login started by openWeChatConsult returns here with LOGIN_REQUEST_CODE, and on
        // RESULT_OK the consult is tried again. An ADS_REQUEST_CODE result with RESULT_OK opens
        // the invitation web page.
        switch (requestCode) {
            case ADS_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    openWebPage();
                }
                break;
            case LOGIN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    openWeChatConsult();
                }
                break;
            default:
                break;
        }
    }

    /** ================ initViews ================ **/
    private void initViews(View view) {
        // Created before the adapters below so that getItemCount and getCount have a list to size
        // from.
        adSettings = new ArrayList<>();
        photoTripCities = new ArrayList<>();


        cityText = (TextView) view.findViewById(R.id.home_shopping_city);
        // Shows the current city at once; later changes come through updateCity.
        cityText.setText(CityManager.getCityName());

        bannerPager = (LoopImageViewPager) headerView.findViewById(R.id.home_shopping_national_banner);
        bannerPager.setAdapter(new BannerAdapter());
        bannerDots = (PagerDotView) headerView.findViewById(R.id.home_shopping_national_dot_banner);
        // The dots are set up after the pager has its adapter.
        bannerDots.setupWithViewpager(bannerPager);


        recyclerView = (RecyclerView) view.findViewById(R.id.home_national_rv);
        recyclerView.setAdapter(new HomeShoppingAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getSafeActivity()));
    }


    /** ================ data ================ **/
    private void loadData() {

        HashMap<String, String> params = new HashMap<>();
        // Asks only for ads in the "app_index_banner" position.
        params.put("position", "app_index_banner");

        HttpClient.getInstance().get(ApiUrls.adSettingListUrl, params, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(List<MiniAdSetting> list) {
                // Only a non-empty reply replaces the ads, so a null or empty list keeps what is
                // already shown. Row 0 is refreshed as well because the banner lives in the
                // header.
                if (list != null && list.size() > 0) {
                    adSettings.clear();
                    adSettings.addAll(list);
                    bannerPager.getAdapter().notifyDataSetChanged();
                    recyclerView.getAdapter().notifyItemChanged(0, adSettings);
                }
            }
        });


        HttpClient.getInstance().get(ApiUrls.tripCityListForAdUrl, new ListCallback<MiniPhotoTripCity>
                (MiniPhotoTripCity.class) {
            @Override
            public void onSuccess(List<MiniPhotoTripCity> list) {
                // Unlike the banner, an empty list is accepted here. It clears the cards and,
                // through the header bind, hides the package section.
                if (list != null) {
                    photoTripCities.clear();
                    photoTripCities.addAll(list);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });

    }


    private void openWeChatConsult() {
        // Logged-in users go straight to IntentNavigator.openInvitationMain. Others go to login
        // for a result under LOGIN_REQUEST_CODE, which onActivityResult turns back into this call.
        if (DalneLixApplicationLike.isLogin()) {
            IntentNavigator.openInvitationMain(getSafeActivity());
        } else {
            LoginActivity.startForLoginResult(getSafeActivity(), true, LOGIN_REQUEST_CODE);
        }
    }

    private void openWebPage() {
        WebActivity.open(getSafeActivity(), AppSession.getInvitationUrl(getSafeActivity()));
    }


    @Subscribe
    public void updateCity(MiniCity city) {
        // Replaces the header's city label with the city carried by the event.
        cityText.setText(city.getCity());
    }

    @Override
    public void onResult(String result) {
        // Keeps the latest string result.
        cityName = result;
    }
}
