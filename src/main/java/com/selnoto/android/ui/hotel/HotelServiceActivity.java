/*
 * Shows a hotel's service information on up to four swipeable tabbed pages: feature tags, extra
 * costs, offers and services, and an exclusive offer. The hotel arrives as a serializable intent
 * extra set by start. onCreate inflates the pages, then requests the hotel's special offers from
 * "/specialOffer". Only on success does bindOffers split the offers, attach the pages to the
 * ViewPager and fill each page; on failure the progress indicator is just hidden. The feature and
 * cost pages come from the hotel's own flags, while the offer page lets the user switch between
 * offers, each drawn as two-column label grids.
 */
package com.selnoto.android.ui.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.PagerTabView;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.PageViewAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniSpecialOffer;
import com.selnoto.common.mini.domain.MiniSpecialOfferTag;

import java.util.ArrayList;
import java.util.List;

public class HotelServiceActivity extends ToolbarActivity {

	private MiniHotel hotel;

	private List<MiniSpecialOffer> offers;

	/**
	 * The offer flagged exclusive. It stays null when none arrives, which drops the fourth page
	 * and its tab.
	 */
	private MiniSpecialOffer exclusiveOffer;

	private PagerTabView tabView;

	private ViewPager viewPager;

	/**
	 * Reassigned to its first three titles in bindOffers when there is no exclusive offer, so
	 * titles and pages stay the same length.
	 */
	private String[] tabTitles = new String[] { "特色标签", "额外费用", "优惠及服务",
			"云喜独家" };

	private View featurePage;

	private View extraCostPage;

	private View benefitPage;

	private View exclusivePage;

	/**
	 * TextViews of the offer tabs, in the same order as offers, so one index selects both.
	 */
	private List<TextView> benefitLabels;

	public static void start(Activity activity, MiniHotel hotel) {
		Intent intent = new Intent(activity, HotelServiceActivity.class);
		intent.putExtra("hotel", hotel);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_service);

		initViews();

		// Needs hotel, which initViews sets, for its request parameter.
		loadOffers();
	}

	private void initViews() {
		setTitle("酒店服务信息");

		hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");

		offers = new ArrayList<>();

		tabView = (PagerTabView) findView(R.id.tab_view);

		viewPager = (ViewPager) findView(R.id.viewpager);

		featurePage = getLayoutInflater().inflate(
				R.layout.page_hotel_service_feature, null);

		extraCostPage = getLayoutInflater().inflate(
				R.layout.page_hotel_service_extra_cost, null);

		benefitPage = getLayoutInflater().inflate(
				R.layout.page_hotel_service_benefit, null);

		exclusivePage = getLayoutInflater().inflate(
				R.layout.page_hotel_service_exclusive, null);

	}

	private void loadOffers() {
		showProgress();
		RequestParams params = new RequestParams();
		params.put("hotelId", hotel.getId());
		ApiClient.request("/specialOffer", params,
				new ListCallback<MiniSpecialOffer>(MiniSpecialOffer.class) {

					@Override
					public void onFailure() {
						hideProgress();
					}

					@Override
					public void onSuccess(List<MiniSpecialOffer> datas) {
						hideProgress();

						bindOffers(datas);

					}
				});
	}

	private void bindOffers(List<MiniSpecialOffer> datas) {
		if (datas != null) {
			// If several offers are marked exclusive, the last one wins. All the others go to
			// offers in response order.
			for (MiniSpecialOffer offer : datas) {
				if (offer.isExclusive()) {
					exclusiveOffer = offer;
				} else {
					offers.add(offer);
				}
			}
		}

		// 初始化pager页
		tabView.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);

		List<View> pages = new ArrayList<>();
		pages.add(featurePage);
		pages.add(extraCostPage);
		pages.add(benefitPage);

		if (exclusiveOffer == null) {
			tabTitles = new String[] { tabTitles[0], tabTitles[1], tabTitles[2] };
		} else {
			pages.add(exclusivePage);
		}

		viewPager.setAdapter(new PageViewAdapter(this, pages, tabTitles));
		tabView.setupWithViewPager(viewPager);

		// 酒店特色
		bindFeatureLabels();

		// 额外消费
		bindExtraCost();

		// 优惠及服务
		if (offers.size() > 0) {
			// Created just before binding because selectBenefit iterates this list. With no offers
			// it stays null and selectBenefit is never called.
			benefitLabels = new ArrayList<>();
			bindBenefitLabels();
		} else {
			benefitPage.setVisibility(View.INVISIBLE);
		}

		// An exclusive offer with no tags is treated like none: its page stays in the pager but is
		// made invisible.
		if (exclusiveOffer != null && exclusiveOffer.getTags().size() > 0) {
			bindExclusiveLabels();
		} else {
			exclusivePage.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 绑定酒店特色
	 */
	private void bindFeatureLabels() {
		List<String> labelList = new ArrayList<>();
		// Labels appear in this fixed order, one per true flag. With no flags set, addLabels
		// leaves the grid empty.
		if (hotel.isHotHotel()) { // 热门
			labelList.add("热门酒店");
		}
		if (hotel.isIndependentFront()) { // 独立门面
			labelList.add("独立门面");
		}
		if (hotel.isColsedToSubway()) { // 毗邻地铁
			labelList.add("地铁站上盖");
		}
		if (hotel.isNearSubway()) { // 距离地铁站
			labelList.add("地铁10分钟");
		}
		if (hotel.isGivenLayout()) { // 送婚礼布置
			labelList.add("送婚礼布置");
		}
		if (hotel.isOneStopService()) { // 一站式婚礼
			labelList.add("一站式婚庆");
		}
		if (hotel.isCityView()) { // 城市风景
			labelList.add("一览全城");
		}
		if (hotel.isEmceeService()) { // 可提供司仪
			labelList.add("提供司仪");
		}
		if (hotel.isFreeCarFare()) { // 报销车费
			labelList.add("报销车费");
		}
		GridLayout gridLayout = (GridLayout) featurePage.findViewById(R.id.gl_feature_label);
		addLabels(labelList, gridLayout);
	}

	/**
	 * 绑定额外消费
	 */
	private void bindExtraCost() {
		TextView tvServviceCost = (TextView) extraCostPage.findViewById(R.id.tv_service_cost);
		TextView tvFieldCost = (TextView) extraCostPage.findViewById(R.id.tv_field_cost);
		TextView tvAdmissionFee = (TextView) extraCostPage.findViewById(R.id.tv_admission_fee);
		// Each fee shows the hotel's remark when the fee applies, otherwise a fixed "free" text.
		tvServviceCost.setText(hotel.isServiceFee() ? hotel.getServiceFeeRemark() : "免服务费");
		tvFieldCost.setText(hotel.isVenueFee() ? hotel.getVenueFeeRemark() : "免场地费");
		tvAdmissionFee.setText(hotel.isEntryFee() ? hotel.getEntryFeeRemark() : "免入场费");
	}

	/**
	 * 绑定优惠业务标签
	 */
	private void bindBenefitLabels() {
		GridLayout gridLayout = (GridLayout) benefitPage.findViewById(R.id.gl_benefit_label);
		for (int i = 0; i < offers.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.item_hotel_service_offer_type, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_type_name);
			benefitLabels.add(textView);
			textView.setText(offers.get(i).getName());
			// Three tabs per row: index i goes to row i / 3 and column i % 3, so the fifth offer
			// (i = 4) lands at row 1, column 1.
			GridLayout.Spec row = GridLayout.spec(i / 3);
			GridLayout.Spec col = GridLayout.spec(i % 3);
			GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(
					new ViewGroup.LayoutParams(DensityUtil.dpToPx(this, 88.0F), DensityUtil.dpToPx(this, 28.0F)));
			layoutParams.rowSpec = row;
			layoutParams.columnSpec = col;
			layoutParams.leftMargin = DensityUtil.dpToPx(this, 7.0F);
			layoutParams.rightMargin = DensityUtil.dpToPx(this, 7.0F);
			layoutParams.topMargin = DensityUtil.dpToPx(this, 10.0F);
			layoutParams.bottomMargin = DensityUtil.dpToPx(this, 10.0F);
			gridLayout.addView(view, layoutParams);
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectBenefit(index);
				}
			});
			// Selects the first offer as soon as its tab exists, filling the page with offer 0. At
			// that moment only one label is in benefitLabels, so later tabs keep the look from
			// their layout until one is clicked.
			if (i == 0) {
				selectBenefit(i);
			}
		}

	}

	/**
	 * 绑定独家服务标签
	 */
	private void bindExclusiveLabels() {
		GridLayout gridLayout = (GridLayout) exclusivePage.findViewById(R.id.gl_exclusive);
		List<String> materials = new ArrayList<>();
		for (MiniSpecialOfferTag tag : exclusiveOffer.getTags()) {
			materials.add(tag.getTagName());
		}
		addLabels(materials, gridLayout);
	}

	/**
	 * 切换选中的套餐
	 * 
	 * @param index
	 *            套餐的位置
	 */
	private void selectBenefit(int index) {
		for (int i = 0; i < benefitLabels.size(); i++) {
			TextView view = benefitLabels.get(i);
			if (i == index) {
				view.setBackgroundResource(R.drawable.bg_main_color_radius_2dp);
				view.setTextColor(getResources().getColor(R.color.white));
			} else {
				view.setBackgroundResource(R.drawable.bg_white_stroke_grey_radius_2dp);
				view.setTextColor(getResources().getColor(R.color.text_black_joke));
			}
		}

		MiniSpecialOffer offer = offers.get(index);
		GridLayout glGiven = (GridLayout) benefitPage.findViewById(R.id.gl_hotel_service_given);
		LinearLayout layoutGiven = (LinearLayout) benefitPage.findViewById(R.id.ll_hotel_service_given);
		GridLayout glStuff = (GridLayout) benefitPage.findViewById(R.id.gl_hotel_service_stuff);
		LinearLayout layoutStuff = (LinearLayout) benefitPage.findViewById(R.id.ll_hotel_service_stuff);
		GridLayout glLayout = (GridLayout) benefitPage.findViewById(R.id.gl_hotel_service_layout);
		LinearLayout layoutLayout = (LinearLayout) benefitPage.findViewById(R.id.ll_hotel_service_layout);
		List<String> giveList = new ArrayList<>();
		List<String> stuffList = new ArrayList<>();
		List<String> layoutList = new ArrayList<>();
		// Tags are sorted by category string, and categories other than "given", "stuff" and
		// "layout" are not shown. A null category would throw here, because equals is called on
		// it.
		for (MiniSpecialOfferTag tag : offer.getTags()) {
			if (tag.getTagCategory().equals("given")) {
				giveList.add(tag.getTagName());
			} else if (tag.getTagCategory().equals("stuff")) {
				stuffList.add(tag.getTagName());
			} else if (tag.getTagCategory().equals("layout")) {
				layoutList.add(tag.getTagName());
			}
		}
		// A section with no tags is hidden with GONE, and its grid keeps whatever it held before,
		// out of sight. A non-empty section is rebuilt, since addLabels clears the grid first.
		if (giveList.size() > 0) {
			layoutGiven.setVisibility(View.VISIBLE);
			addLabels(giveList, glGiven);
		} else {
			layoutGiven.setVisibility(View.GONE);
		}
		if (stuffList.size() > 0) {
			layoutStuff.setVisibility(View.VISIBLE);
			addLabels(stuffList, glStuff);
		} else {
			layoutStuff.setVisibility(View.GONE);
		}
		if (layoutList.size() > 0) {
			layoutLayout.setVisibility(View.VISIBLE);
			addLabels(layoutList, glLayout);
		} else {
			layoutLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加标签
	 */
	private void addLabels(List<String> labelList, GridLayout gridLayout) {
		// Clearing first makes the call repeatable, so switching offers replaces labels instead of
		// appending to them.
		gridLayout.removeAllViews();
		for (int i = 0; i < labelList.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.item_hotel_feature, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_title);
			textView.setText(labelList.get(i));
			// Left-column labels (even i) get 45 dp of left padding and right-column ones 35 dp,
			// with 8 dp above and below.
			textView.setPadding(DensityUtil.dpToPx(this, i % 2 == 0 ? 45.0F : 35.0F), DensityUtil.dpToPx(this, 8.0F), 0, DensityUtil.dpToPx(this, 8.0F));
			GridLayout.Spec row = GridLayout.spec(i / 2);
			// Two columns with equal weight and width 0 share the row's width evenly. Label i goes
			// to row i / 2, column i % 2, so five labels fill rows 0 and 1 and put the last one at
			// row 2, column 0.
			GridLayout.Spec col = GridLayout.spec(i % 2, 1.0F);
			GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(row, col);
			layoutParams.width = 0;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			gridLayout.addView(view, layoutParams);
		}
	}

}
