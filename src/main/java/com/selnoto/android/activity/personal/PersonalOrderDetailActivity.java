/*
 * Shows one photography follow-up order. It takes the order, or only its id, from the launching
 * intent, then fetches the full order and its progress steps from the API. It fills in the
 * progress, the latest tracking entry, the modifications waiting for confirmation, an itemized
 * price table and the order facts. Modifications are split into pending and handled lists that are
 * refilled in place; the pending list feeds the recycler. Accepting or rejecting one, or a
 * successful payment, sets the modified flag, and finish then hands the refreshed order back to
 * the caller.
 */
package com.selnoto.android.activity.personal;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDivider;
import com.dalnelix.lib.view.OrderProcessView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.photography.PhotographyPayActivity;
import com.selnoto.android.activity.photography.PhotographyTeamCommentPostActivity;
import com.selnoto.android.http.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.FullyLinearLayoutManager;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.OrderPriceTableLayout;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderModification;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrderTrack;
import com.selnoto.common.mini.domain.MiniPhotoSpecialOffer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PersonalOrderDetailActivity extends BaseActivity3 {

	/**
	 * Request code for the pay screen; onActivityResult reacts only to this value.
	 */
	private final int baseRequestCode = 0;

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
	private TextView priceTotalText;
	private TextView orderIdText;
	private TextView orderTimeText;
	private TextView addressText;

	private View modificationRecordView;

	private View commentButton, payButton;

	private MiniPhotoFollowOrder photoFollowOrder;
	/**
	 * bindViews creates both lists once, and splitModifications clears and refills them in place,
	 * so the pending list given to the adapter is the one that gets updated.
	 */
	List<MiniPhotoFollowOrderModification> pendingModifications, handledModifications;

	/**
	 * Set after a successful pay result or after a modification is accepted or rejected; finish
	 * reads it to decide whether to return a result.
	 */
	boolean modified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_order_detail);
		setTitle("我的订单");
		// A whole order may come as a serializable extra. Otherwise a string "id" extra builds an
		// order with only its id set, which loadData later replaces. With neither extra the screen
		// throws, and a non-numeric id makes parseInt throw.
		photoFollowOrder = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("photoFollowOrder");
		if (photoFollowOrder == null) {
			if (getIntent().hasExtra("id")) {
				photoFollowOrder = new MiniPhotoFollowOrder();
				photoFollowOrder.setId(Integer.parseInt(getIntent().getStringExtra("id")));
			} else {
				throw new IllegalArgumentException("需要PhotoFollowOrder");
			}
		}
		// bindViews must run before loadData, because the request callbacks write into the views
		// and lists it creates.
		bindViews();
		loadData();
	}

	@Override
	public void finish() {
		if (modified) {
			// Only the still-waiting modifications are written back, so the caller gets the
			// pending list and not the handled ones.
			photoFollowOrder.setPhotoFollowOrderModifications(pendingModifications);
			Intent intent = new Intent();
			intent.putExtra("photoFollowOrder", photoFollowOrder);
			// When nothing was modified no result is set, and the caller sees the default canceled
			// result.
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes other than baseRequestCode are ignored; a successful payment reloads the
		// order and marks the screen modified.
		switch (requestCode) {
			case baseRequestCode:
				if (resultCode == RESULT_OK) {
					loadData();
					modified = true;
				}
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_history:
				Intent intent = new Intent(this, PersonalOrderPayRecordActivity.class);
				// The order id is passed as an int extra under "followOrderId".
				intent.putExtra("followOrderId", photoFollowOrder.getId());
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Dispatches clicks by view id; ids not listed do nothing.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.personal_order_detail_phone:
				new PhoneCallDialog(this).show();
				break;
			case R.id.personal_order_detail_comment:
				// The comment screen opens only when the order has a photo team; otherwise the
				// click is ignored.
				if (photoFollowOrder.getPhotoTeam() != null) {
					PhotographyTeamCommentPostActivity.start(this, photoFollowOrder.getPhotoTeam(), photoFollowOrder.getId());
				}
				break;
			case R.id.personal_order_detail_pay:
				// The pay screen's result comes back through onActivityResult under
				// baseRequestCode.
				PhotographyPayActivity.start(this, baseRequestCode, photoFollowOrder.getId(), "订单详情页");
				break;
			case R.id.personal_order_detail_track_layout:
				intent = new Intent(this, PersonalOrderTrackingActivity.class);
				// Passes the track list as refreshView left it, already sorted in place.
				intent.putExtra("trackList", (Serializable) photoFollowOrder.getPhotoFollowOrderTracks());
				startActivity(intent);
				break;
			case R.id.personal_order_detail_modification_record:
				intent = new Intent(this, PersonalOrderModificationRecordActivity.class);
				// Only accepted or rejected modifications go to the record screen; waiting ones
				// stay in this screen's list.
				intent.putExtra("modificationList", (Serializable) handledModifications);
				startActivity(intent);
				break;
			case R.id.personal_order_detail_price_optional:
				intent = new Intent(this, PersonalOrderOptionalActivity.class);
				intent.putExtra("orderId", photoFollowOrder.getId());
				startActivity(intent);
				break;
		}
	}

	private void bindViews() {
		pendingModifications = new ArrayList<>();
		handledModifications = new ArrayList<>();
		processNameText = $(R.id.personal_order_detail_process_name);
		processDescText = $(R.id.personal_order_detail_process_desc);
		processView = $(R.id.personal_order_detail_process);
		processLine = $(R.id.personal_order_detail_process_line);

		modificationRecycler = $(R.id.personal_order_detail_modification_recycler);
		priceTable = $(R.id.personal_order_detail_price_table);
		trackLayout = $(R.id.personal_order_detail_track_layout);
		trackContentText = $(R.id.personal_order_detail_track_content);
		trackTimeText = $(R.id.personal_order_detail_track_time);
		trackArrow = $(R.id.personal_order_detail_track_arrow);
		modificationContentText = $(R.id.personal_order_detail_modification_content);
		modificationRecordView = $(R.id.personal_order_detail_modification_record);
		priceTotalText = $(R.id.personal_order_detail_price_total);
		orderIdText = $(R.id.personal_order_detail_id);
		orderTimeText = $(R.id.personal_order_detail_time);
		addressText = $(R.id.personal_order_detail_address);

		commentButton = $(R.id.personal_order_detail_comment);
		payButton = $(R.id.personal_order_detail_pay);

		// The adapter is built over pendingModifications, so the recycler lists only modifications
		// still waiting for an answer.
		modificationRecycler.setAdapter(new ModificationAdapter());
		modificationRecycler.setLayoutManager(new FullyLinearLayoutManager(this));
		modificationRecycler.setItemAnimator(new DefaultItemAnimator());
		modificationRecycler.addItemDecoration(new ItemDivider(this));
		// Keeps the recycler from taking focus away from the rest of the page.
		modificationRecycler.setFocusable(false);
		modificationRecycler.setFocusableInTouchMode(false);
	}

	/**
	 * Sends two independent requests using the id currently held. An order error closes the screen
	 * through finish, which still returns a result if modified is set. A progress error hides only
	 * the progress view and its line.
	 */
	private void loadData() {
		showLoadingPB();
		ApiClient.request("/photoFollowOrder/" + photoFollowOrder.getId(), (RequestParams) null, new ApiCallback<MiniPhotoFollowOrder>(MiniPhotoFollowOrder.class) {

			@Override
			public void onSuccess(MiniPhotoFollowOrder miniPhotoFollowOrder) {
				// The fetched order replaces the held one, so everything refreshView reads comes
				// from this response.
				photoFollowOrder = miniPhotoFollowOrder;
				refreshView();
				hideLoadingPB();
			}

			@Override
			public void onError() {
				finish();
			}
		});
		RequestParams params = new RequestParams();
		params.put("id", photoFollowOrder.getId());
		ApiClient.request("/photoFollowOrder/progress", params, new ListCallback<OrderProcessView.Item>(OrderProcessView.Item.class, false) {
			@Override
			public void onError() {
				processLine.setVisibility(View.GONE);
				processView.setVisibility(View.GONE);
			}

			@Override
			public void onListSuccess(List<OrderProcessView.Item> items) {
				if (items != null && items.size() > 0) {
					processLine.setVisibility(View.VISIBLE);
					processView.setVisibility(View.VISIBLE);
					processView.setItems(items);
				} else {
					// A null or empty step list is handled like an error, hiding the progress view
					// and its line.
					onError();
				}
			}
		});
	}

	/**
	 * Called only after the order loads. It rebuilds every section from photoFollowOrder, so a
	 * reload after payment redraws the whole page.
	 */
	private void refreshView() {
		processNameText.setText(photoFollowOrder.getProgressName());
		if (!TextUtils.isEmpty(photoFollowOrder.getProgressDescText())) {
			processDescText.setVisibility(View.VISIBLE);
			processDescText.setText(photoFollowOrder.getProgressDescText());
		} else {
			processDescText.setVisibility(View.GONE);
		}
		List<MiniPhotoFollowOrderTrack> trackList = photoFollowOrder.getPhotoFollowOrderTracks();
		if (trackList == null || trackList.size() == 0) {
			trackLayout.setEnabled(false);
			trackContentText.setText("暂未有订单跟踪信息");
			trackTimeText.setVisibility(View.GONE);
			trackArrow.setVisibility(View.GONE);
		} else {
			// Sorting by the tracks' natural order and then reversing puts the greatest track
			// first; this changes the order's own list, which the track screen later receives.
			Collections.sort(trackList);
			Collections.reverse(trackList);
			MiniPhotoFollowOrderTrack track = trackList.get(0);
			trackLayout.setEnabled(true);
			trackContentText.setText(track.getContent());
			trackTimeText.setVisibility(View.VISIBLE);
			trackTimeText.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(track.getCreateTime()));
			trackArrow.setVisibility(View.VISIBLE);
		}
		splitModifications(photoFollowOrder.getPhotoFollowOrderModifications());
		// The adapter's list was refilled by splitModifications just above, so a full refresh is
		// needed.
		modificationRecycler.getAdapter().notifyDataSetChanged();
		refreshModificationHint();
		// Clearing first keeps a reload from appending a second copy of every price row.
		priceTable.clearItems();
		if (photoFollowOrder.getPhotoTeam() != null) {
			String photoTeamName = photoFollowOrder.getPhotoTeam().getPhotographerLevel().getName();
			String photographerName = photoFollowOrder.getPhotoTeam().getPhotographer().getName();
			// A team id of 0 replaces the photographer's name with a placeholder, while the level
			// name is still shown.
			if (photoFollowOrder.getPhotoTeamId() == 0) {
				photographerName = "待定";
			}
			priceTable.addItem(photoTeamName + "团队一日服务(" + photographerName + ")", photoFollowOrder.getPhotoTeamPrice());
		}
		// The "&交通费用" suffix belongs only to the non-empty branch. First name "A" and empty second
		// gives "A&交通费用"; "A" and "B" gives "A B&交通费用"; an empty first name gives just "拍摄景点".
		priceTable.addItem(TextUtils.isEmpty(photoFollowOrder.getScenicFirstName()) ? "拍摄景点" : photoFollowOrder.getScenicFirstName() + (TextUtils.isEmpty(photoFollowOrder.getScenicSecondName()) ? "" : " " + photoFollowOrder.getScenicSecondName()) + "&交通费用", photoFollowOrder.getScenicPrice());
		priceTable.addItem("婚纱使用费用", photoFollowOrder.getClothingPrice());
		priceTable.addItem(TextUtils.isEmpty(photoFollowOrder.getWeddingPackage()) ? "婚件包" : photoFollowOrder.getWeddingPackage(), photoFollowOrder.getWeddingPackagePrice());
		// The service fee row appears only when the fee is positive.
		if (photoFollowOrder.getServicePrice() > 0) {
			priceTable.addItem("服务费", photoFollowOrder.getServicePrice());
		}
		for (MiniPhotoSpecialOffer specialOffer : photoFollowOrder.getMiniPhotoSpecialOffers()) {
			// Offers and the coupon are added negated so they reduce the table total; a coupon of
			// 200 becomes a row of -200.
			priceTable.addItem(specialOffer.getDescription(), -specialOffer.getPrice());
		}
		if (photoFollowOrder.getCouponPrice() != 0) {
			priceTable.addItem("优惠券", -photoFollowOrder.getCouponPrice());
		}
		priceTable.addItem("自选消费", photoFollowOrder.getExpectedExtraChosenPhotoMoney());
		// The total is the table's own sum, so every row must be added before this line.
		priceTotalText.setText("合计：￥" + priceTable.getTotalPrice());
		orderIdText.setText("订单号：" + photoFollowOrder.getId());
		orderTimeText.setText("下单时间：" + new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(photoFollowOrder.getCreateTime()));
		addressText.setText("收货地址：" + (photoFollowOrder.getCustomerAddress() == null ? "未录入" : photoFollowOrder.getCustomerAddress()));

		// Each button changes visibility only when the server map has its key; otherwise it keeps
		// its layout or previous visibility.
		if (photoFollowOrder.getMap().containsKey("button_pay")) {
			payButton.setVisibility((boolean) photoFollowOrder.getMap().get("button_pay") ? View.VISIBLE : View.GONE);
		}
		if (photoFollowOrder.getMap().containsKey("button_comment")) {
			commentButton.setVisibility((boolean) photoFollowOrder.getMap().get("button_comment") ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Sets one of three hints: no modifications at all (record link hidden), all confirmed, or a
	 * count of those waiting.
	 */
	final void refreshModificationHint() {
		if (handledModifications.size() == 0 && pendingModifications.size() == 0) {
			modificationContentText.setText("暂未有订单修改需要确认");
			modificationRecordView.setVisibility(View.GONE);
		} else {
			modificationRecordView.setVisibility(View.VISIBLE);
			if (pendingModifications.size() == 0) {
				modificationContentText.setText("已确认完所有的订单修改");
			} else {
				SpannableString spannableString = new SpannableString("你有" + pendingModifications.size() + "条订单修改需要确认");
				// The span runs from index 2 to length minus 9, which covers just the count. With
				// 3 pending the text has 12 characters and the span covers index 2 to 3, the "3";
				// a two-digit count gets both digits.
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), 2, spannableString.length() - 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				modificationContentText.setText(spannableString);
			}
		}
	}

	/**
	 * Clears both lists before refilling them. Statuses other than wait, accepted and rejected go
	 * into neither list.
	 */
	private void splitModifications(List<MiniPhotoFollowOrderModification> modificationList) {
		pendingModifications.clear();
		handledModifications.clear();
		for (MiniPhotoFollowOrderModification modification : modificationList) {
			switch (modification.getStatus()) {
				case wait:
					pendingModifications.add(modification);
					break;
				case accepted:
				case rejected:
					handledModifications.add(modification);
					break;
			}
		}
	}

	/**
	 * Binds each pending modification to a row with accept and reject buttons that call the server
	 * and then move the item between the lists.
	 */
	class ModificationAdapter extends BaseRecyclerAdapter<MiniPhotoFollowOrderModification> {

		public ModificationAdapter() {
			super(PersonalOrderDetailActivity.this, pendingModifications);
		}

		@Override
		public int getLayoutId(int viewType) {
			return R.layout.activity_personal_order_detail_modification_item;
		}

		@Override
		public void bindItem(AdapterViewHolder holder, final MiniPhotoFollowOrderModification modification, int position) {
			holder.getTextView(R.id.personal_order_detail_modification_item_content).setText(modification.getContent());
			// This time uses Locale.CHINA, while the other dates on the page use the default
			// locale.
			holder.getTextView(R.id.personal_order_detail_modification_item_time).setText(String.format("%s 于%s 修改", modification.getOperatorName(), new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format(modification.getCreateTime())));
			holder.getView(R.id.personal_order_detail_modification_item_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The server is asked to mark this modification accepted. Only a true answer
					// changes local state; false or an error leaves the item pending.
					ApiClient.request(String.format("/photoFollowOrderModification/%d/status/accepted", modification.getId()), (RequestParams) null, new ApiCallback<Boolean>(Boolean.class) {
						@Override
						public void onSuccess(Boolean success) {
							if (success) {
								modification.setStatus(MiniPhotoFollowOrderModification.Status.accepted);
								pendingModifications.remove(modification);
								// Inserting at index 0 puts the most recently answered
								// modification first in the handled list.
								handledModifications.add(0, modification);
								((ModificationAdapter) modificationRecycler.getAdapter()).notifyDataSetChanged();
								refreshModificationHint();
								modified = true;
							}
						}

						@Override
						public void onError() {

						}
					});
				}
			});
			holder.getView(R.id.personal_order_detail_modification_item_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as accept, but asks the server to mark the modification rejected
					// and sets the rejected status locally when the answer is true.
					ApiClient.request(String.format("/photoFollowOrderModification/%d/status/rejected", modification.getId()), (RequestParams) null, new ApiCallback<Boolean>(Boolean.class) {
						@Override
						public void onSuccess(Boolean success) {
							if (success) {
								modification.setStatus(MiniPhotoFollowOrderModification.Status.rejected);
								pendingModifications.remove(modification);
								handledModifications.add(0, modification);
								((ModificationAdapter) modificationRecycler.getAdapter()).notifyDataSetChanged();
								refreshModificationHint();
								modified = true;
							}
						}

						@Override
						public void onError() {

						}
					});
				}
			});
		}
	}
}
