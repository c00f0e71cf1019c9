/*
 * Shows the user's saved favorites on four swipeable pages: a photo stream, packages, merchants
 * and portfolio works. onCreate registers with EventBus, builds the pages and starts every load.
 * Each load fills its list from the server, and then a show*Result or show*Error method toggles
 * that page's list, empty and error views and dismisses the shared loading dialog. Merchant
 * favorites come from three endpoints merged into one list. The edit button hands the current
 * page's list to PersonalFollowEditActivity, onActivityResult drops the items reported deleted,
 * and NotifyRefreshEvent posts reload a single page.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.photography.PhotoSelectDetailActivity;
import com.selnoto.android.http.ApiClient;
import com.selnoto.android.component.GuestPagerAdapter;
import com.selnoto.android.component.HotelFollowAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.MerchantFollowComparator;
import com.selnoto.android.component.ServiceFollowAdapter;
import com.selnoto.android.component.FollowServiceComparator;
import com.selnoto.android.component.StreamLayoutManager;
import com.selnoto.android.component.WorksFollowAdapter;
import com.selnoto.android.component.WorksFollowComparator;
import com.selnoto.android.model.MerchantFollow;
import com.selnoto.android.model.WorksFollow;
import com.selnoto.android.model.event.NotifyRefreshEvent;
import com.selnoto.android.ui.RefreshStreamRecyclerView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniFollow;
import com.selnoto.common.mini.domain.MiniMallFollow;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoTeamFollow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的收藏
 *
 */
public class PersonalFollowActivity extends BaseActivity {

	private PagerTabView tabView;
	private ImageView editButton;
	private PagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private String[] pageTitles;
	/**
	 * Holds the four page roots in ViewPager order (0 photos, 1 packages, 2 merchants, 3 works);
	 * onClick's position switches depend on this order.
	 */
	private List<View> pageViews;

	private View photoPage;
	private LinearLayout photoEmptyView;
	private LinearLayout photoErrorView;
	private RefreshStreamRecyclerView photoRefreshList;
	private StreamLayoutManager streamLayoutManager;
	private Button photoRetryButton;
	private ArrayList<MiniPhotoImageCloud> photoList;
    /**
     * Item count of the last page-1 response; a later page shorter than it is treated as the last
     * one, e.g. first page 20, later page 12 turns has-more off.
     */
    private int firstPageSize;

	private View servicePage;
	private LinearLayout serviceEmptyView;
	private LinearLayout serviceErrorView;
	private RecyclerView serviceRecycler;
    private HotelFollowAdapter serviceAdapter;
    private Button serviceRetryButton;
	
	private View merchantPage;
	private LinearLayout merchantEmptyView;
	private LinearLayout merchantErrorView;
	private RecyclerView merchantRecycler;
    private ServiceFollowAdapter merchantAdapter;
    private Button merchantRetryButton;
    /**
     * Counts successful merchant responses; the merged list is shown only when this reaches
     * merchantTotalCount, which must equal the number of requests fired in loadMerchantFollows
     * (three).
     */
    private int merchantLoadedCount = 0;
    private int merchantTotalCount = 3;
	
	private View worksPage;
	private LinearLayout worksEmptyView;
	private LinearLayout worksErrorView;
	private RecyclerView worksRecycler;
	private WorksFollowAdapter worksAdapter;
    private Button worksRetryButton;
    /**
     * Works uses one endpoint, so the total is 1; the counter is reset to 0 in showWorksResult and
     * showWorksError rather than when a load starts.
     */
    private int worksLoadedCount = 0;
    private int worksTotalCount = 1;
	
	private LoadingDialog loadingDialog;

    private ArrayList<MiniMallFollow> serviceFollows;
    private ArrayList<MerchantFollow> merchantFollows;
    private ArrayList<WorksFollow> worksFollows;

    /**
     * These flags gate the edit button: true only after a show*Result found items, false after an
     * error, an empty result or deleting every item.
     */
    private boolean hasServiceData = false;
    private boolean hasMerchantData = false;
    private boolean hasWorksData = false;

	/**
	 * Each constant is both the "followType" extra and the request code passed to
	 * startActivityForResult, so onActivityResult switches on the same values.
	 */
	public static final int FOLLOW_TYPE_SERVICE = 1;
	public static final int FOLLOW_TYPE_MERCHANT = 2;
	public static final int FOLLOW_TYPE_WORKS = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_follow);
		// initData must run first because the adapters built in initViews take the lists it
		// creates, and loadData last because it uses those views and adapters.
		initData();
		initViews();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Matches the register call in initData so the subscriber is not kept after the activity
		// ends.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initData() {
		// Registering here lets onEvent receive NotifyRefreshEvent posts for the activity's whole
		// life.
		EventBus.getDefault().register(this);
		TypedArray typedArray = getResources().obtainTypedArray(R.array.personal_follow_pager_titles);
		pageTitles = new String[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			pageTitles[i] = typedArray.getString(i);
		}
		// Titles are copied out as strings first, so the TypedArray can be released right away.
		typedArray.recycle();
        photoList = new ArrayList<>();
        serviceFollows = new ArrayList<>();
        merchantFollows = new ArrayList<>();
        worksFollows = new ArrayList<>();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		editButton = (ImageView) $(R.id.personal_follow_edit);
		tabView = (PagerTabView) $(R.id.personal_follow_pager_tab);
		viewPager = (ViewPager) $(R.id.personal_follow_pager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The photo page has no edit action (onClick's case 0 does nothing), so the button
				// is hidden there and shown on the other three pages.
				if (position == 0) {
					editButton.setVisibility(View.INVISIBLE);
				} else {
					editButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A limit of 3 on each side of the current page means none of the four pages is torn down
		// while swiping.
		viewPager.setOffscreenPageLimit(3);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		photoPage = layoutInflater.inflate(R.layout.page_personal_follow_select_photo, null);
		// Three pages share one layout, so each view below is looked up from its own page root
		// because the ids repeat.
		servicePage = layoutInflater.inflate(R.layout.page_personal_follow, null);
		merchantPage = layoutInflater.inflate(R.layout.page_personal_follow, null);
		worksPage = layoutInflater.inflate(R.layout.page_personal_follow, null);
        photoRefreshList = (RefreshStreamRecyclerView) photoPage.findViewById(R.id.personal_follow_content_list);
		serviceRecycler = (RecyclerView) servicePage.findViewById(R.id.personal_follow_content_list);
		merchantRecycler = (RecyclerView) merchantPage.findViewById(R.id.personal_follow_content_list);
        merchantRecycler.setPadding(0, 0, 0, 0);
		worksRecycler = (RecyclerView) worksPage.findViewById(R.id.personal_follow_content_list);

        streamLayoutManager = new StreamLayoutManager(DensityUtil.dp2px(200),DensityUtil.dp2px(4));
        photoRefreshList.setLayoutManager(streamLayoutManager);
        // onRefresh always asks for page 1, which clears the list; onLoadMore appends the
        // requested page. The aspect ratio is width over height in float, e.g. 800 by 600 gives
        // about 1.33.
        photoRefreshList.setRefreshHandler(new RefreshStreamRecyclerView.RefreshHandler() {
                @Override
                public void onRefresh() {
                    loadPhotos(1);
                }

                @Override
                public void onLoadMore(int nextPage) {
                    loadPhotos(nextPage);
                }

                @Override
                public float getAspectRatio(int position) {
                    MiniPhotoImageCloud photoImageCloud = photoList.get(position);
                    return (float) photoImageCloud.getWidth() / photoImageCloud.getHeight();
                }
            });
        photoRefreshList.setAdapter(new PhotoGridAdapter());

		// Each adapter gets the same list object the loaders later fill, so a notifyDataSetChanged
		// after changing the list is enough to redraw.
		serviceRecycler.setLayoutManager(new LinearLayoutManager(this));
        serviceAdapter = new HotelFollowAdapter(this, serviceFollows,1);
		serviceRecycler.setAdapter(serviceAdapter);

		merchantRecycler.setLayoutManager(new LinearLayoutManager(this));
        merchantAdapter = new ServiceFollowAdapter(this, merchantFollows,1);
		merchantRecycler.setAdapter(merchantAdapter);

		worksRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        worksAdapter = new WorksFollowAdapter(this, worksFollows,1);
        // Puts 10 units of spacing between grid cells and none at the start or end edges.
        worksRecycler.addItemDecoration(new ItemDecoration(this).spacing(10).edgeStart(0).edgeEnd(0));
		worksRecycler.setAdapter(worksAdapter);

        photoEmptyView = (LinearLayout) photoPage.findViewById(R.id.personal_follow_empty_view);
		serviceEmptyView = (LinearLayout) servicePage.findViewById(R.id.personal_follow_empty_view);
		merchantEmptyView = (LinearLayout) merchantPage.findViewById(R.id.personal_follow_empty_view);
		worksEmptyView = (LinearLayout) worksPage.findViewById(R.id.personal_follow_empty_view);
		((TextView) photoPage.findViewById(R.id.tv_personal_follow_empty_tips)).setText("你没有收藏婚照美图");
        ((TextView) servicePage.findViewById(R.id.tv_personal_follow_empty_tips)).setText("你没有收藏套餐");
		((TextView) merchantPage.findViewById(R.id.tv_personal_follow_empty_tips)).setText("你没有收藏商家");
		((TextView) worksPage.findViewById(R.id.tv_personal_follow_empty_tips)).setText("你没有收藏作品");

        photoErrorView = (LinearLayout) photoPage.findViewById(R.id.personal_follow_error_view);
		serviceErrorView = (LinearLayout) servicePage.findViewById(R.id.personal_follow_error_view);
		merchantErrorView = (LinearLayout) merchantPage.findViewById(R.id.personal_follow_error_view);
		worksErrorView = (LinearLayout) worksPage.findViewById(R.id.personal_follow_error_view);

        photoRetryButton = (Button) photoPage.findViewById(R.id.personal_follow_refresh_btn);
        serviceRetryButton = (Button) servicePage.findViewById(R.id.personal_follow_refresh_btn);
        merchantRetryButton = (Button) merchantPage.findViewById(R.id.personal_follow_refresh_btn);
        worksRetryButton = (Button) worksPage.findViewById(R.id.personal_follow_refresh_btn);

		// The instance initializer fills the list; this add order fixes the page positions used by
		// the tabs and by onClick.
		pageViews = new ArrayList<View>() {
			{
                add(photoPage);
				add(servicePage);
				add(merchantPage);
				add(worksPage);
			}
		};
		// 设置adapter
		pagerAdapter = new GuestPagerAdapter(this, pageViews, pageTitles);
		// The adapter must be set before setupWithViewPager so the tab view can read the page
		// titles.
		viewPager.setAdapter(pagerAdapter);
		// 关联viewPager
		tabView.setupWithViewPager(viewPager);
	}

	private void loadData() {
        // Asks the photo list to refresh; its handler's onRefresh is wired to loadPhotos(1).
        photoRefreshList.refresh();
		// All three loads show the same loadingDialog, so whichever page finishes first dismisses
		// it for all.
		loadServiceFollows();
		loadMerchantFollows();
		loadWorksFollows();
	}

    /**
     * Page 1 acts as a refresh and replaces the list, while higher pages append. On failure, page
     * 1 shows the error view and a later page only ends the load-more state.
     */
    private void loadPhotos(final int page) {
        Map<String,Object> params = new HashMap<>();
        params.put("page",page);
        ApiClient.getListByMap("/photoImageCloud/listUp", params,new ListCallback<MiniPhotoImageCloud>(MiniPhotoImageCloud.class) {
            @Override
            public void onFailure() {
                if (page == 1) {
                    showPhotoError();
                    photoRefreshList.finishRefresh(false);
                } else {
                    photoRefreshList.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(List<MiniPhotoImageCloud> photoImageClouds) {
                if (page == 1) {
                    // A fresh first page turns has-more back on, since an earlier short page may
                    // have turned it off.
                    streamLayoutManager.setHasMore(true);
                    photoList.clear();
                    photoErrorView.setVisibility(View.GONE);
                    photoRefreshList.setVisibility(View.VISIBLE);
                }
                // Runs after the clear above, so page 1 replaces the list and later pages add to
                // its end.
                photoList.addAll(photoImageClouds);
                if (page == 1) {
                    firstPageSize = photoImageClouds.size();
                    photoRefreshList.finishRefresh(true);
                } else {
                    // An empty later page marks the end of the stream. A non-empty page shorter
                    // than the first still ends load-more with success, so its items show, but it
                    // also turns has-more off.
                    if (photoImageClouds.isEmpty()) {
                        photoRefreshList.markLoadEnd();
                    } else {
                        if (photoImageClouds.size() < firstPageSize) {
                            streamLayoutManager.setHasMore(false);
                        }
                        photoRefreshList.finishLoadMore(true);
                    }
                }
            }
        });
    }

    /**
	 * 获取套餐收藏
	 */
	private void loadServiceFollows() {
		loadingDialog.show();
		// Clearing and notifying before the request keeps stale items off screen while waiting.
		serviceFollows.clear();
		serviceAdapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
        params.put("type", "customer");
		ApiClient.getList("/follow/service", params, new ListCallback<MiniMallFollow>(MiniMallFollow.class) {

			@Override
			public void onFailure() {
				showServiceError();
			}

			@Override
			public void onSuccess(List<MiniMallFollow> response) {
				// A null or empty response still reaches showServiceResult, which then shows the
				// empty view; entries with a null type are skipped.
				if (response != null && response.size() > 0) {
					for (MiniMallFollow data : response) {
						if (data.getType() == null) {
							continue;
						}
						serviceFollows.add(data);
					}
				}
				showServiceResult();
			}
		});
	}

	/**
	 * 获取商家收藏
	 */
	private void loadMerchantFollows() {
		loadingDialog.show();
		merchantFollows.clear();
		merchantAdapter.notifyDataSetChanged();
		// Resets the counter before the three requests below start; all three share the same
		// params.
		merchantLoadedCount = 0;
		RequestParams params = new RequestParams();
        params.put("type", "customer");
		// 摄影商家
		ApiClient.getList("/photoTeamFollow", params, new ListCallback<MiniPhotoTeamFollow>(MiniPhotoTeamFollow.class) {

			// A failure in any one of the three requests shows the error view, clears the merged
			// list and resets the counter.
			@Override
			public void onFailure() {
				showMerchantError();
			}

			@Override
			public void onSuccess(List<MiniPhotoTeamFollow> follow) {
				// Responses may arrive in any order, so entries are appended as they come and
				// sorting waits for showMerchantResult.
				merchantLoadedCount++;
				if (follow != null && follow.size() > 0) {
					for (MiniPhotoTeamFollow data : follow) {
						// Each source type is wrapped in MerchantFollow, so one adapter can list
						// all three kinds.
						merchantFollows.add(new MerchantFollow(data));
					}
				}
				if (merchantLoadedCount == merchantTotalCount) {
					showMerchantResult();
				}
			}
		});
		ApiClient.getList("/follow", params, new ListCallback<MiniFollow>(MiniFollow.class) {

			@Override
			public void onFailure() {
				showMerchantError();
			}

			@Override
			public void onSuccess(List<MiniFollow> follow) {
				merchantLoadedCount++;
				if (follow != null && follow.size() > 0) {
					for (MiniFollow data : follow) {
						merchantFollows.add(new MerchantFollow(data));
					}
				}
				if (merchantLoadedCount == merchantTotalCount) {
					showMerchantResult();
				}
			}
		});
		ApiClient.getList("/follow/merchant", params, new ListCallback<MiniMallFollow>(MiniMallFollow.class) {

			@Override
			public void onFailure() {
				showMerchantError();
			}

			@Override
			public void onSuccess(List<MiniMallFollow> follow) {
				merchantLoadedCount++;
				if (follow != null && follow.size() > 0) {
					for (MiniMallFollow data : follow) {
						// Only this source skips entries whose type is null.
						if (data.getType() == null) {
							continue;
						}
						merchantFollows.add(new MerchantFollow(data));
					}
				}
				if (merchantLoadedCount == merchantTotalCount) {
					showMerchantResult();
				}
			}
		});
	}

	/**
	 * 获取作品集收藏
	 */
	private void loadWorksFollows() {
		loadingDialog.show();
		worksFollows.clear();
		worksAdapter.notifyDataSetChanged();
		RequestParams params = new RequestParams();
        params.put("type", "customer");
		ApiClient.getList("/follow/work", params, new ListCallback<MiniMallFollow>(MiniMallFollow.class) {

			@Override
			public void onFailure() {
				showWorksError();
			}

			@Override
			public void onSuccess(List<MiniMallFollow> follow) {
				// With a total of 1, the first success shows the result right away.
				worksLoadedCount++;
				if (follow != null && follow.size() > 0) {
					for (MiniMallFollow data : follow) {
						if (data.getType() == null) {
							continue;
						}
						worksFollows.add(new WorksFollow(data));
					}
				}
				if (worksLoadedCount == worksTotalCount) {
					showWorksResult();
				}
			}
		});
	}

	/**
	 * The retry button shares one id across pages, so the current pager position decides which
	 * load to repeat.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_follow_back:
			finish();
			break;
		case R.id.personal_follow_edit:
			// The edit screen opens only when the current page has data, with its list passed as
			// the "data" extra.
			switch (viewPager.getCurrentItem()) {
			case 0:
				break;
			case 1:
				if (hasServiceData) {
                    Intent intent = new Intent(this, PersonalFollowEditActivity.class);
                    intent.putExtra("followType",FOLLOW_TYPE_SERVICE);
                    // An ArrayList resolves to the Serializable overload of putExtra, which
                    // matches the getSerializableExtra calls in onActivityResult.
                    intent.putExtra("data", serviceFollows);
                    startActivityForResult(intent, FOLLOW_TYPE_SERVICE);
				}
				break;
			case 2:
				if (hasMerchantData) {
                    Intent intent = new Intent(this, PersonalFollowEditActivity.class);
                    intent.putExtra("followType",FOLLOW_TYPE_MERCHANT);
                    intent.putExtra("data", merchantFollows);
                    startActivityForResult(intent, FOLLOW_TYPE_MERCHANT);
				}
				break;
			case 3:
				if (hasWorksData) {
                    Intent intent = new Intent(this, PersonalFollowEditActivity.class);
                    intent.putExtra("followType",FOLLOW_TYPE_WORKS);
                    intent.putExtra("data", worksFollows);
                    startActivityForResult(intent, FOLLOW_TYPE_WORKS);
				}
				break;
            }
	        break;
        case R.id.personal_follow_refresh_btn:
            switch (viewPager.getCurrentItem()) {
            case 0:
                // Retrying photos calls loadPhotos(1) directly, which clears and reloads from the
                // first page.
                loadPhotos(1);
                break;
            case 1:
                loadServiceFollows();
                break;
            case 2:
                loadMerchantFollows();
                break;
            case 3:
                loadWorksFollows();
                break;
            }
            break;
		}
	}

	private void showServiceResult() {
		loadingDialog.dismiss();
        serviceErrorView.setVisibility(View.GONE);
		// Sorting happens before notifying, so the adapter redraws once in the comparator's order.
		if (serviceFollows.size() > 0) { //有网络且有数据
            hasServiceData = true;
			Collections.sort(serviceFollows, new FollowServiceComparator());
            serviceEmptyView.setVisibility(View.GONE);
            serviceErrorView.setVisibility(View.GONE);
            serviceRecycler.setVisibility(View.VISIBLE);
            serviceAdapter.notifyDataSetChanged();
		} else { //有网络无数据
            hasServiceData = false;
            serviceErrorView.setVisibility(View.GONE);
            serviceRecycler.setVisibility(View.GONE);
            serviceEmptyView.setVisibility(View.VISIBLE);
		}
	}

	private void showMerchantResult() {
		loadingDialog.dismiss();
        merchantErrorView.setVisibility(View.GONE);
		if (merchantFollows.size() > 0) { //有网络且有数据
            hasMerchantData = true;
			Collections.sort(merchantFollows, new MerchantFollowComparator());
			merchantEmptyView.setVisibility(View.GONE);
            merchantErrorView.setVisibility(View.GONE);
            merchantRecycler.setVisibility(View.VISIBLE);
            merchantAdapter.notifyDataSetChanged();
		} else { //有网络无数据
            hasMerchantData = false;
			merchantRecycler.setVisibility(View.GONE);
            merchantErrorView.setVisibility(View.GONE);
            merchantEmptyView.setVisibility(View.VISIBLE);
		}
		// 初始化成员变量
		merchantLoadedCount = 0;
	}

	private void showWorksResult() {
		loadingDialog.dismiss();
        worksErrorView.setVisibility(View.GONE);
        if (worksFollows.size() > 0) {
            hasWorksData = true;
            Collections.sort(worksFollows, new WorksFollowComparator());
            worksEmptyView.setVisibility(View.GONE);
            worksErrorView.setVisibility(View.GONE);
            worksRecycler.setVisibility(View.VISIBLE);
            worksAdapter.notifyDataSetChanged();
        } else {
            hasWorksData = false;
            worksErrorView.setVisibility(View.GONE);
            worksRecycler.setVisibility(View.GONE);
            worksEmptyView.setVisibility(View.VISIBLE);
        }
        // 初始化成员变量
        worksLoadedCount = 0;
	}

    private void showPhotoError() {
        // Clearing the backing list keeps getItemCount at zero while the list is hidden.
        photoList.clear();
        loadingDialog.dismiss();
        photoEmptyView.setVisibility(View.GONE);
        photoRefreshList.setVisibility(View.GONE);
        photoErrorView.setVisibility(View.VISIBLE);
    }

	private void showServiceError() {
        serviceFollows.clear();
        hasServiceData = false;
		loadingDialog.dismiss();
        serviceEmptyView.setVisibility(View.GONE);
        serviceRecycler.setVisibility(View.GONE);
        serviceErrorView.setVisibility(View.VISIBLE);
	}

	private void showMerchantError() {
        merchantFollows.clear();
        hasMerchantData = false;
		// 初始化成员变量
		merchantLoadedCount = 0;
		loadingDialog.dismiss();
		merchantEmptyView.setVisibility(View.GONE);
        merchantRecycler.setVisibility(View.GONE);
        merchantErrorView.setVisibility(View.VISIBLE);
	}

	private void showWorksError() {
        worksFollows.clear();
        hasWorksData = false;
		// 初始化成员变量
		worksLoadedCount = 0;
		loadingDialog.dismiss();
        worksEmptyView.setVisibility(View.GONE);
        worksRecycler.setVisibility(View.GONE);
        worksErrorView.setVisibility(View.VISIBLE);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result intent, nothing changes. For each deleted item, the first entry with the
        // same id is removed and the inner loop stops, e.g. ids [5,7,9] with 7 deleted becomes
        // [5,9].
        if (data != null) {
            switch (requestCode) {
            case FOLLOW_TYPE_SERVICE:
                ArrayList<MiniMallFollow> deletedServices = (ArrayList<MiniMallFollow>) data.getSerializableExtra("deletedItems");
                if (deletedServices.size() > 0) {
                    for (MiniMallFollow deletedService : deletedServices ) {
                        Iterator<MiniMallFollow> iterator = serviceFollows.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getId() ==  deletedService.getId()) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    serviceAdapter.notifyDataSetChanged();
                    // After deleting every item, the empty view is shown and editing is turned
                    // off; the recycler simply has no rows.
                    if (serviceFollows.size() == 0) {
                        hasServiceData = false;
                        serviceEmptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case FOLLOW_TYPE_MERCHANT:
                ArrayList<MerchantFollow> deletedMerchants = (ArrayList<MerchantFollow>) data.getSerializableExtra("deletedItems");
                if (deletedMerchants.size() > 0) {
                    for (MerchantFollow deletedMerchant : deletedMerchants ) {
                        Iterator<MerchantFollow> iterator = merchantFollows.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getId() ==  deletedMerchant.getId()) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    merchantAdapter.notifyDataSetChanged();
                    if (merchantFollows.size() == 0) {
                        hasMerchantData = false;
                        merchantEmptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case FOLLOW_TYPE_WORKS:
                ArrayList<WorksFollow> deletedWorks = (ArrayList<WorksFollow>) data.getSerializableExtra("deletedItems");
                if (deletedWorks.size() > 0) {
                    for (WorksFollow deletedWork : deletedWorks ) {
                        Iterator<WorksFollow> iterator = worksFollows.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getId() ==  deletedWork.getId()) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                    worksAdapter.notifyDataSetChanged();
                    if (worksFollows.size() == 0) {
                        hasWorksData = false;
                        worksEmptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }

    /**
     * With no threadMode set, EventBus runs this on the thread that posts the event. Each location
     * reloads just its own page, and other locations are ignored.
     */
    @Subscribe
	public void onEvent(NotifyRefreshEvent event) {
		switch (event.getLocation()) {
		case SERVICE_LIST_FOLLOW:
			loadServiceFollows();
			break;
		case MERCHANT_LIST_FOLLOW:
            loadMerchantFollows();
            break;
		case WORKS_LIST_FOLLOW:
            loadWorksFollows();
			break;
        default:
            break;
		}
	}

    /**
     * Reads photoList directly, so its item count and bindings always follow whatever loadPhotos
     * last stored there.
     */
    private class PhotoGridAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((AdapterViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        public AdapterViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_select_photo, parent, false), viewType);
        }

        public void bindItemHolder(AdapterViewHolder holder, final int position) {
            final NetworkDraweeView imageView = (NetworkDraweeView) holder.findView(R.id.iv_select);
            // Images are looked up by position at bind time; the click below captures that same
            // position.
            imageView.loadImage(photoList.get(position).getFileName());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the whole list and the tapped index, animating
                    // the clicked image as the shared element named "detail".
                    PhotoSelectDetailActivity.start(PersonalFollowActivity.this, photoList, position, ActivityOptionsCompat.makeSceneTransitionAnimation(PersonalFollowActivity.this,imageView,"detail").toBundle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return photoList.size();
        }
    }

}
