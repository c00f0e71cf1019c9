/*
 * Shows one photography follow order, taken from the intent as a full object or as an id alone. It
 * fetches the full order and its progress steps from the server, then fills the progress,
 * tracking, modification and price sections. Modifications are split into a waiting list, which
 * the embedded adapter shows with accept and reject actions, and a handled list, which the record
 * screen shows. Each accept, reject or successful payment sets the modified flag, and finish then
 * returns the updated order to the caller with RESULT_OK.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.view.OrderProcessView;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.ui.photography.PhotographyPayActivity;
import com.selnoto.android.ui.photography.PhotographyTeamCommentPostActivity;
import com.selnoto.android.widget.OrderPriceTableLayout;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderModification;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderTrack;
import com.selnoto.common.mini.domain.MiniPhotoSpecialOffer;
import okhttp3.Call;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PersonalOrderDetailActivity extends ToolbarActivity {

	/**
	 * Order being shown. It starts as the intent's object or as a shell holding only the id, and
	 * each successful fetch in loadData replaces it whole.
	 */
	private MiniPhotoFollowOrder order;
	/**
	 * Modifications still waiting for a decision. The embedded adapter holds this same list
	 * instance, so it is cleared and refilled in place and never reassigned.
	 */
	private List<MiniPhotoFollowOrderModification> modifications;
	/**
	 * Accepted or rejected modifications, with each decision made on this screen inserted at index
	 * 0; this is the list the record screen receives.
	 */
	private List<MiniPhotoFollowOrderModification> handledModifications;
	/**
	 * Set by any change made on this screen; finish checks it to decide whether to hand the order
	 * back.
	 */
	private boolean modified;
	/**
	 * Request code of the payment screen, checked in onActivityResult.
	 */
	private final int payRequestCode = 0;

	// views
	private TextView processNameText;
	private TextView processDescText;
	private OrderProcessView processView;
	private View processLine;
	private RecyclerView modificationRecycler;
	private OrderPriceTableLayout priceTable;
	private ViewGroup trackLayout;
	private TextView trackContentText;
	private TextView trackTimeText;
	private View trackArrow;
	private TextView modificationContentText;
	private View modificationRecordView;
	private TextView priceTotalText;
	private TextView orderIdText;
	private TextView orderTimeText;
	private TextView logisticsText;
	private TextView addressText;
	private View commentButton;
	private View payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_order_detail);
		setTitle("我的订单");

		order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("photoFollowOrder");
		// Without a serialized order, the screen reads the "id" extra as a string and parses it. A
		// missing id throws here, and a non-numeric id makes parseInt throw NumberFormatException.
		if (order == null) {
			if (!getIntent().hasExtra("id")) {
				throw new IllegalArgumentException("需要PhotoFollowOrder");
			}
			order = new MiniPhotoFollowOrder();
			order.setId(Integer.parseInt(getIntent().getStringExtra("id")));
		}

		// initViews must run before loadData, because the network callbacks write into the views
		// and the lists that initViews creates.
		initViews();

		loadData();
	}

	@Override
	public void finish() {
		if (modified) {
			// Only the still-waiting list is written back, so the returned order carries no
			// handled modifications.
			order.setPhotoFollowOrderModifications(modifications);
			Intent intent = new Intent();
			intent.putExtra("photoFollowOrder", order);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful payment triggers a refresh here, and the superclass method is not
		// called.
		if (requestCode == payRequestCode && resultCode == RESULT_OK) {
			loadData();
			modified = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_history:
				Intent intent = new Intent(this, PersonalOrderPayRecordActivity.class);
				intent.putExtra("followOrderId", order.getId());
				startActivity(intent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.personal_order_detail_phone:
				new PhoneCallDialog(this).show();
				break;
			case R.id.personal_order_detail_comment:
				// The review screen opens only when the order has a photo team; otherwise the tap
				// does nothing.
				if (order.getPhotoTeam() != null) {
					PhotographyTeamCommentPostActivity.start(this, order.getPhotoTeam(), order.getId());
				}
				break;
			case R.id.personal_order_detail_pay:
				PhotographyPayActivity.launch(this, payRequestCode, order.getId(), "订单详情页");
				break;
			case R.id.personal_order_detail_track_layout: {
				Intent intent = new Intent(this, PersonalOrderTrackingActivity.class);
				// Once data has loaded, this is the order's own track list, already sorted by
				// bindOrder, and it is cast to Serializable for the extra.
				intent.putExtra("trackList", (Serializable) order.getPhotoFollowOrderTracks());
				startActivity(intent);
			}
			break;
			case R.id.tv_logistics:
				// The logistics page URL carries the order id, the user id and the app key.
				// DalneLixApplicationLike.user must be non-null, which holds for a logged-in
				// session.
				WebActivity.openWithTitle(this, String.format(ServerConfig.photoLogisticsUrlFormat, order.getId(), DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key), "#auto_title#");
				break;
			case R.id.personal_order_detail_modification_record: {
				Intent intent = new Intent(this, PersonalOrderModificationRecordActivity.class);
				intent.putExtra("modificationList", (Serializable) handledModifications);
				startActivity(intent);
			}
			break;
			case R.id.personal_order_detail_price_optional: {
				Intent intent = new Intent(this, PersonalOrderOptionalActivity.class);
				intent.putExtra("orderId", order.getId());
				startActivity(intent);
			}
			break;
		}
	}

	private void initViews() {
		// The lists are created here because the adapter built below keeps a reference to the
		// modifications instance.
		modifications = new ArrayList<>();
		handledModifications = new ArrayList<>();
		processNameText = (TextView) findView(R.id.personal_order_detail_process_name);
		processDescText = (TextView) findView(R.id.personal_order_detail_process_desc);
		processView = (OrderProcessView) findView(R.id.personal_order_detail_process);
		processLine = findView(R.id.personal_order_detail_process_line);
		modificationRecycler = (RecyclerView) findView(R.id.personal_order_detail_modification_recycler);
		priceTable = (OrderPriceTableLayout) findView(R.id.personal_order_detail_price_table);
		trackLayout = (ViewGroup) findView(R.id.personal_order_detail_track_layout);
		trackContentText = (TextView) findView(R.id.personal_order_detail_track_content);
		trackTimeText = (TextView) findView(R.id.personal_order_detail_track_time);
		trackArrow = findView(R.id.personal_order_detail_track_arrow);
		modificationContentText = (TextView) findView(R.id.personal_order_detail_modification_content);
		modificationRecordView = findView(R.id.personal_order_detail_modification_record);
		priceTotalText = (TextView) findView(R.id.personal_order_detail_price_total);
		orderIdText = (TextView) findView(R.id.personal_order_detail_id);
		orderTimeText = (TextView) findView(R.id.personal_order_detail_time);
		logisticsText = (TextView) findView(R.id.tv_logistics);
		addressText = (TextView) findView(R.id.personal_order_detail_address);
		commentButton = findView(R.id.personal_order_detail_comment);
		payButton = findView(R.id.personal_order_detail_pay);

		modificationRecycler.setAdapter(new PersonalOrderDetailModificationAdapter());
		modificationRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
		modificationRecycler.setItemAnimator(new DefaultItemAnimator());
		modificationRecycler.addItemDecoration(new ItemDividerDecoration(this));
		modificationRecycler.setFocusable(false);
		modificationRecycler.setFocusableInTouchMode(false);
	}

	/**
	 * Binds the waiting modifications. Accept and reject each call the server, and only on a true
	 * reply does the item get its new status, move to the front of the handled list and refresh
	 * the list and the summary.
	 */
	private class PersonalOrderDetailModificationAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrderModification> {

		public PersonalOrderDetailModificationAdapter() {
			super(PersonalOrderDetailActivity.this, modifications);
		}

		@Override
		public void bindItem(ItemViewHolder holder, final MiniPhotoFollowOrderModification item, int p) {
			holder.getTextView(R.id.personal_order_detail_modification_item_content).setText(item.getContent());
			// The caption joins the operator name with the creation time, formatted as yyyy.MM.dd
			// HH:mm:ss in the China locale.
			holder.getTextView(R.id.personal_order_detail_modification_item_time).setText(String.format("%s 于%s 修改", item.getOperatorName(), new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format(item.getCreateTime())));
			holder.getView(R.id.personal_order_detail_modification_item_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpClient.getInstance().get(String.format(ApiUrls.photoFollowOrderModificationAcceptedUrl, item.getId()), new JsonCallback<Boolean>(Boolean.class) {
						@Override
						public void onSuccess(final Boolean result) {
							if (result) {
								item.setStatus(MiniPhotoFollowOrderModification.Status.accepted);
								// remove(Object) finds the item by equals. A false or failed reply
								// leaves both lists unchanged.
								modifications.remove(item);
								handledModifications.add(0, item);
								notifyDataSetChanged();
								updateModificationSummary();
								modified = true;
							}
						}
					});
				}
			});
			holder.getView(R.id.personal_order_detail_modification_item_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Follows the accept path; only the URL and the status differ.
					HttpClient.getInstance().get(String.format(ApiUrls.photoFollowOrderModificationRejectedUrl, item.getId()), new JsonCallback<Boolean>(Boolean.class) {
						@Override
						public void onSuccess(final Boolean result) {
							if (result) {
								item.setStatus(MiniPhotoFollowOrderModification.Status.rejected);
								modifications.remove(item);
								handledModifications.add(0, item);
								notifyDataSetChanged();
								updateModificationSummary();
								modified = true;
							}
						}
					});
				}
			});
		}

		@Override
		public int getLayoutId(int i) {
			return R.layout.activity_personal_order_detail_modification_item;
		}

	}

	/**
	 * Sends two independent requests, one for the order and one for its progress steps, and they
	 * may complete in either order. Only the order request hides the progress indicator, and its
	 * failure closes the screen, while a failed progress request only hides the process view.
	 */
	private void loadData() {
		showProgress();
		HttpClient.getInstance().get(String.format(ApiUrls.photoFollowOrderByIdUrl, order.getId()), new JsonCallback<MiniPhotoFollowOrder>(MiniPhotoFollowOrder.class) {
			@Override
			public void onFailure(Call call, Exception e) {
				finish();
			}

			@Override
			public void onSuccess(MiniPhotoFollowOrder result) {
				// The fetched order replaces the local object, so anything set on the previous one
				// is dropped.
				order = result;
				bindOrder();
				hideProgress();
			}
		});
		HashMap<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(order.getId()));
		HttpClient.getInstance().get(ApiUrls.photoFollowOrderProgressUrl, params, new ListCallback<OrderProcessView.Item>(OrderProcessView.Item.class) {
			@Override
			public void onFailure(Call call, Exception e) {
				processLine.setVisibility(View.GONE);
				processView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(List<OrderProcessView.Item> result) {
				// A null or empty step list is handled like a failure: the line and the process
				// view are hidden.
				if (result != null && result.size() > 0) {
					processLine.setVisibility(View.VISIBLE);
					processView.setVisibility(View.VISIBLE);
					processView.setItems(result);
				} else {
					processLine.setVisibility(View.GONE);
					processView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Redraws every section from the current order. It runs after each fetch, so each branch sets
	 * both the shown and the hidden state of its views.
	 */
	private void bindOrder() {
		processNameText.setText(order.getProgressName());
		if (!TextUtils.isEmpty(order.getProgressDescText())) {
			processDescText.setVisibility(View.VISIBLE);
			processDescText.setText(order.getProgressDescText());
		} else
			processDescText.setVisibility(View.GONE);
		final List<MiniPhotoFollowOrderTrack> tracks = order.getPhotoFollowOrderTracks();
		if (tracks != null && tracks.size() != 0) {
			// Sorting by natural order and then reversing puts the greatest track at index 0,
			// which is the one displayed. This mutates the order's own list, which the tracking
			// screen later receives.
			Collections.sort(tracks);
			Collections.reverse(tracks);
			MiniPhotoFollowOrderTrack track = tracks.get(0);
			// The track row is clickable only when at least one track exists.
			trackLayout.setEnabled(true);
			trackContentText.setText(track.getContent());
			trackTimeText.setVisibility(View.VISIBLE);
			trackTimeText.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(track.getCreateTime()));
			trackArrow.setVisibility(View.VISIBLE);
		} else {
			trackLayout.setEnabled(false);
			trackContentText.setText("暂未有订单跟踪信息");
			trackTimeText.setVisibility(View.GONE);
			trackArrow.setVisibility(View.GONE);
		}
		// Refills the shared lists in place, then refreshes the adapter and the summary from them.
		classifyModifications(order.getPhotoFollowOrderModifications());
		modificationRecycler.getAdapter().notifyDataSetChanged();
		updateModificationSummary();

		// Rows are rebuilt from scratch on each bind.
		priceTable.clear();
		if (order.getPhotoTeam() != null) {
			String levelName = order.getPhotoTeam().getPhotographerLevel().getName();
			String photographerName = order.getPhotoTeam().getPhotographer().getName();
			// A team id of 0 shows the photographer as 待定, while the level and the price still
			// come from the attached team.
			if (order.getPhotoTeamId() == 0) {
				photographerName = "待定";
			}
			priceTable.addPriceRow(levelName + "团队一日服务(" + photographerName + ")", order.getPhotoTeamPrice());
		}
		// The label is the first scenic name, then the second name after a space when present,
		// then "&交通费用". For example, first "A" and second "B" give "A B&交通费用". With no first name,
		// the label is "拍摄景点" with no suffix.
		String name = TextUtils.isEmpty(order.getScenicFirstName()) ? "拍摄景点" : order.getScenicFirstName() + (TextUtils.isEmpty(order.getScenicSecondName()) ? "" : " " + order.getScenicSecondName()) + "&交通费用";
		priceTable.addPriceRow(name, order.getScenicPrice());
		priceTable.addPriceRow("婚纱使用费用", order.getClothingPrice());
		priceTable.addPriceRow(TextUtils.isEmpty(order.getWeddingPackage()) ? "婚件包" : order.getWeddingPackage(), order.getWeddingPackagePrice());
		// The service fee row is added only for a positive price; the clothing, package and
		// optional-spending rows are always added.
		if (order.getServicePrice() > 0) {
			priceTable.addPriceRow("服务费", order.getServicePrice());
		}
		for (MiniPhotoSpecialOffer specialOffer : order.getMiniPhotoSpecialOffers()) {
			// Special offers, and the coupon when it is non-zero, are entered as negated prices.
			priceTable.addPriceRow(specialOffer.getDescription(), -specialOffer.getPrice());
		}
		if (order.getCouponPrice() != 0) {
			priceTable.addPriceRow("优惠券", -order.getCouponPrice());
		}
		priceTable.addPriceRow("自选消费", order.getExpectedExtraChosenPhotoMoney());
		// The total shown is whatever the table computes from the rows added above.
		priceTotalText.setText("合计：￥" + priceTable.getTotalPrice());

		orderIdText.setText("订单号：" + String.valueOf(order.getId()));
		orderTimeText.setText("下单时间：" + new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(order.getCreateTime()));
		addressText.setText("收货地址：" + (order.getCustomerAddress() == null ? "未录入" : order.getCustomerAddress()));
		// The logistics text is enabled, and so can open the logistics page, only after the
		// wedding items are delivered.
		if (order.isWeddingItemDelivered()) {
			logisticsText.setEnabled(true);
			logisticsText.setText("婚件已发货");
		} else {
			logisticsText.setEnabled(false);
			logisticsText.setText("暂未有物流信息");
		}
		// The order map controls the pay and comment buttons. When a key is absent, that button
		// keeps its current visibility; when it is present, its value is cast to Boolean.
		if (order.getMap().containsKey("button_pay")) {
			payButton.setVisibility(((Boolean) order.getMap().get("button_pay")) ? View.VISIBLE : View.GONE);
		}
		if (order.getMap().containsKey("button_comment")) {
			commentButton.setVisibility(((Boolean) order.getMap().get("button_comment")) ? View.VISIBLE : View.GONE);
		}
	}

	private void updateModificationSummary() {
		// Three states: with no modifications at all, the record link is hidden; with only handled
		// ones, an all-confirmed message shows; with any waiting, the pending count shows.
		if (handledModifications.size() == 0 && modifications.size() == 0) {
			modificationContentText.setText("暂未有订单修改需要确认");
			modificationRecordView.setVisibility(View.GONE);
		} else {
			modificationRecordView.setVisibility(View.VISIBLE);
			if (modifications.size() == 0) {
				modificationContentText.setText("已确认完所有的订单修改");
			} else {
				// The end offset hint.length() - 9 skips the 9-character suffix "条订单修改需要确认", and
				// start 2 skips "你有", so only the digits are coloured. For example, in "你有12条…"
				// the span covers "12". Changing either text breaks the offsets.
				SpannableString hint = new SpannableString("你有" + modifications.size() + "条订单修改需要确认");
				// highlight the pending count
				hint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), 2, hint.length() - 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				modificationContentText.setText(hint);
			}
		}
	}

	/**
	 * Any status other than wait, accepted or rejected is left out of both lists.
	 */
	private void classifyModifications(List<MiniPhotoFollowOrderModification> originModifications) {
		modifications.clear();
		handledModifications.clear();
		for (MiniPhotoFollowOrderModification modification : originModifications) {
			switch (modification.getStatus()) {
				case wait:
					modifications.add(modification);
					break;
				case accepted:
				case rejected:
					handledModifications.add(modification);
					break;
			}
		}
	}

}
