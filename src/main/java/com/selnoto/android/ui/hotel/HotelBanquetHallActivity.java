/*
 * Shows the details of one banquet hall of a hotel: a looping banner of slide images, an optional
 * panorama entry, a four-column table of environment facts, a three-column grid of facilities and
 * a footer chosen by the hotel's business type and driven by HotelActionListener. start() passes
 * the hotel, a hall index into hotel.getBanquetHalls() and the liked state. Booking requests post
 * a MiniOrder to /order and report back through the handler: what 1 opens HotelBookFinishActivity
 * and what 2 shows a failure toast. On finish, the footer's liked state is returned to the caller
 * as the result.
 */
package com.selnoto.android.ui.hotel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.HotelActionListener;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.component.HotelBookFinishDialog;
import com.selnoto.android.ui.dialog.HotelImageDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniBanquetHall;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniOrder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HotelBanquetHallActivity extends ToolbarActivity implements View.OnClickListener {

	/**
	 * When this request returns RESULT_OK, onActivityResult hands it to
	 * footerController.handleFavoriteResult.
	 */
	public static final int REQUEST_CODE_FAVORITE = 2;

	/**
	 * 启动宴会厅详情
	 */
	public static void start(Activity activity, MiniHotel hotel, int banuqetHallIndex, boolean isLike, int requestCode) {
		// The extra keys, including the spelling banuqetHallIndex, must match what onCreate reads.
		// startActivityForResult lets the caller receive the isLike result that finish sets.
		Intent intent = new Intent(activity, HotelBanquetHallActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("hotel", hotel);
		bundle.putInt("banuqetHallIndex", banuqetHallIndex);
		bundle.putBoolean("isLike", isLike);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	private LoadingDialog loadingDialog;
	private MiniHotel hotel;
	private MiniBanquetHall banquetHall;
	private LoopImageViewPager bannerPager;
	private PagerDotView dotView;
	private TextView nameView;
	private CardView panoramaCard;
	private TableLayout environmentTable;
	private TableLayout matchingTable;
	private ViewStub footerStub;
	/**
	 * A no-argument Handler binds to the looper of the creating thread, here the main thread, so
	 * booking callbacks reach the UI through it. Both outcomes dismiss the loading dialog first. A
	 * successful booking opens the finish screen with request code 0, whose OK result is handled
	 * in onActivityResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(HotelBanquetHallActivity.this, HotelBookFinishActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hotel", hotel);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				break;
			case 2:
				ToastUtil.makeText(HotelBanquetHallActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private Date date;
	private boolean isLiked;
	private HotelActionListener footerController;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_banquethall);
		loadingDialog = new LoadingDialog(this);
		// The hotel extra is required, and the index must be within the hall list, with 0 used as
		// the default. banquetHall has to be set before initViews because the banner adapter reads
		// it.
		hotel = (MiniHotel) getIntent().getExtras().getSerializable("hotel");
		banquetHall = hotel.getBanquetHalls().get(getIntent().getIntExtra("banuqetHallIndex", 0));
		isLiked = getIntent().getBooleanExtra("isLike", false);
		setTitle(banquetHall.getName());

		initViews();
		fillHallDetails();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.normal_share, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Share is the only item handled here; any other item falls back to the superclass.
		case R.id.menu_share:
			IntentNavigator.shareHotel(this, hotel);
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void initViews() {
		bannerPager = (LoopImageViewPager) findViewById(R.id.banquethall_detail_banner);
		dotView = (PagerDotView) findViewById(R.id.banquethall_detail_dot);
		panoramaCard = (CardView) findViewById(R.id.hall_detail_panorama);
		environmentTable = (TableLayout) findViewById(R.id.banquethall_group_temp_environment);
		matchingTable = (TableLayout) findViewById(R.id.banquethall_group_temp_matching);
		bannerPager.setAdapter(new BannerAdapter());
		dotView.setupWithViewpager(bannerPager);

		footerStub = findView(R.id.banquethall_footer);
		// Only the direct and peripheral types override the stub layout; any other type inflates
		// whatever layout the stub already holds. A ViewStub can inflate only once, so this is the
		// single place where the footer view is created.
		if ("direct".equals(hotel.getBusinessType())) {
			footerStub.setLayoutResource(R.layout.footer_hotel_hall);
		} else if ("peripheral".equals(hotel.getBusinessType())) {
			footerStub.setLayoutResource(R.layout.footer_hotel_hall_peripheral);
		}
		footerController = new HotelActionListener(this, hotel, footerStub.inflate(), false);
	}

	private void fillHallDetails() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// 头部显示区域
		String bookStatus = "";
		if (banquetHall.getMinTableCount() != 0) {
			bookStatus += "容纳" + banquetHall.getMinTableCount() + "-";
		}

		// The panorama card is shown and made clickable only for halls that report a full view;
		// otherwise it takes no space.
		if (banquetHall.isFullView()) {
			panoramaCard.setVisibility(View.VISIBLE);
			panoramaCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HotelPanoramaActivity.startForHall(HotelBanquetHallActivity.this, hotel, banquetHall);
					EventTracker.trackEvent(HotelBanquetHallActivity.this, "查看三维全景", "类型", "酒店宴会厅内页");
				}
			});
		} else {
			panoramaCard.setVisibility(View.GONE);
		}

		// 环境布置表格显示

		// 用来填充宴席布置信息
		final List<String> environment = new ArrayList<String>();
		// environment is a flat list of label/value pairs in display order. The table below fills
		// cells left to right, so each label must be followed directly by its value.
		environment.add("大厅面积");
		environment.add(banquetHall.getHallArea() + "㎡");

		environment.add("楼层高度");
		environment.add(banquetHall.getFloorHeight() + "m");
		// The pillar, shape, welcome-area and cloth-color pairs are added only when the hall
		// provides a value, so the number of rows varies from hall to hall.
		if (null != banquetHall.getPillar()) {
			environment.add("立柱情况");
			switch (banquetHall.getPillar()) {
			case none:
				environment.add("无柱");
				break;
			case blockingSight:
				environment.add("有柱挡视线");
				break;
			case notBlockingSight:
				environment.add("有柱不遮挡");
				break;
			}
		}

		if (null != banquetHall.getHallShape()) {
			environment.add("大厅形状");
			switch (banquetHall.getHallShape()) {
			case square:
				environment.add("正方形");
				break;
			case rectangle:
				environment.add("长方形");
				break;
			case sector:
				environment.add("扇形");
				break;
			case circle:
				environment.add("圆形");
				break;
			case irregular:
				environment.add("不规则");
				break;
			}
		}

		if (null != banquetHall.getWelcomeArea()) {
			environment.add("迎宾区域");
			switch (banquetHall.getWelcomeArea()) {
			case large:
				environment.add("大");
				break;
			case medium:
				environment.add("中");
				break;
			case small:
				environment.add("小");
				break;

			}
		}

		if (null != banquetHall.getClothColor()) {
			environment.add("桌布颜色");
			environment.add(banquetHall.getClothColor());
		}

		environment.add("可订桌数");
		// Example: with a minimum of 10 and a maximum of 30 tables, the value is "10-30桌".
		environment.add(banquetHall.getMinTableCount() + "-" + banquetHall.getMaxTableCount() + "桌");

		environment.add("最低消费");
		environment.add("¥" + banquetHall.getMinCharge());

		// four cells per row
		for (int i = 0; i < environment.size(); i++) {
			View tableRow = inflater.inflate(R.layout.hotel_banquet_environment_table_row, null);
			// setPadding takes raw pixels, so this vertical padding does not scale with screen
			// density.
			tableRow.setPadding(0, 10, 0, 10);
			((TextView) tableRow.findViewById(R.id.environment_text_first)).setText(environment.get(i));
			// Together with the loop's own increment, the three manual increments use up four
			// entries (two pairs) per row. Example: 14 entries give rows for indices 0-3, 4-7,
			// 8-11 and 12-13, and the last row fills only two cells.
			i++;
			if (i < environment.size()) {
				((TextView) tableRow.findViewById(R.id.environment_text_second)).setText(environment.get(i));
			}
			i++;
			if (i < environment.size()) {
				((TextView) tableRow.findViewById(R.id.environment_text_third)).setText(environment.get(i));
			}
			i++;
			if (i < environment.size()) {
				((TextView) tableRow.findViewById(R.id.environment_text_fourth)).setText(environment.get(i));
			}
			environmentTable.addView(tableRow);
		}

		// 设施配套（根据是否有草地等确定）
		List<String> matching = new ArrayList<String>();
		// Only facilities the hall reports as present are listed, each with an available icon.
		if (banquetHall.isLawn()) {
			matching.add("有草地");
		}
		if (banquetHall.isLedScreen()) {
			matching.add("有LED屏幕");
		}
		if (banquetHall.isProjectionScreen()) {
			matching.add("有投影屏幕");
		}
		if (banquetHall.isStage()) {
			matching.add("有舞台");
		}
		if (banquetHall.istStage()) {
			matching.add("有T台");
		}
		if (banquetHall.isLightAndAcoustic()) {
			matching.add("有灯光音响");
		}

		// This is a ceiling division: 4 items give 4/3+1 = 2 rows, 6 give 2 rows, and 0 give no
		// rows at all.
		int row = matching.size() % 3 == 0 ? matching.size() / 3 : matching.size() / 3 + 1;

		for (int i = 0; i < row; i++) {
			TableRow tableRow = new TableRow(this);
			for (int j = 0; j < 3; j++) {
				TextView textView = new TextView(this);
				textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
				// Cells past the end of the list are still added, so every row keeps three columns
				// and stays aligned.
				if (i * 3 + j < matching.size()) {
					textView.setText(matching.get(i * 3 + j));
					textView.setTextColor(getResources().getColor(R.color.text_black_light));

					ViewUtils.setLeftDrawable(textView, R.drawable.icon_hotel_available);
					textView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 5.0F));
				} else {
					// 通过后期测试如果不显示的textView不设置text会显示异常
					textView.setText("");
				}
				tableRow.addView(textView);
			}
			matchingTable.addView(tableRow);
			// The cast works only after addView, because the TableLayout assigns
			// TableLayout.LayoutParams when the row is added. The bottom margin is changed in
			// place and applied at the next layout pass.
			TableLayout.LayoutParams lp = (TableLayout.LayoutParams) tableRow.getLayoutParams();
			lp.bottomMargin = DensityUtil.dip2px(this, 16.0F);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		}

	}

	/**
	 * Requires a logged-in user, because DalneLixApplicationLike.user is dereferenced. The loading
	 * dialog is shown before the post and dismissed by the handler on the main thread. A false
	 * result from the server is treated the same as a network failure.
	 */
	private void bookByDate(Date date) {
		MiniOrder order = new MiniOrder();
		order.setCid(DalneLixApplicationLike.user.getId());
		order.setInterestedHotelId1(hotel.getId());
		order.setEntrance("酒店详情档期查询");
		order.setChosenDate(date);

		loadingDialog.show();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", DalneLixApplicationLike.user.getMobile());
		ApiCallback apiCallBack = new ApiCallback(Boolean.class) {

			@Override
			public void onSuccess(Object o) {
				handleResult((Boolean) o);
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessage(2);
			}

			public void handleResult(Boolean result) {
				if (result) {
					handler.sendEmptyMessage(1);
				} else {
					onFailure();
				}
			}
		};
		ApiClient.post("/order", order, params, apiCallBack);
	}

	/**
	 * Builds the same kind of order, with no chosen date and a different entrance. It does not
	 * show the loading dialog, although the handler still dismisses it on either outcome.
	 */
	private void bookWithoutDate() {
		MiniOrder order = new MiniOrder();
		order.setCid(DalneLixApplicationLike.user.getId());
		order.setInterestedHotelId1(hotel.getId());
		order.setEntrance("宴会厅详情");

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", DalneLixApplicationLike.user.getMobile());
		ApiCallback apiCallBack = new ApiCallback(Boolean.class) {

			@Override
			public void onSuccess(Object o) {
				handleResult((Boolean) o);
			}

			public void handleResult(Boolean result) {
				if (result) {
					handler.sendEmptyMessage(1);
				} else {
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessage(2);
			}
		};
		ApiClient.post("/order", order, params, apiCallBack);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; canceled results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				HotelBookFinishDialog promptDialog = new HotelBookFinishDialog(this);
				break;
			case REQUEST_CODE_FAVORITE:
				footerController.triggerLike();
				break;
			case 1:
				// 针对无档期场景，加入回调方法
				bookWithoutDate();

				break;
			case 3:
				// 针对有档期场景加入回调方法
				bookByDate(date);

				break;
			}
		}
	}

	@Override
	public void finish() {
		// The result is always RESULT_OK with the footer's liked state, even when the user backs
		// out. This requires footerController, which is set in initViews.
		Intent i = new Intent();
		i.putExtra("isLike", footerController.isLiked());
		setResult(RESULT_OK, i);
		// Don't forget to call finish().
		super.finish();
	}

	/**
	 * Reads banquetHall live, so the banner always reflects the hall chosen in onCreate.
	 */
	private class BannerAdapter implements LoopImageViewPager.ImageSource {

		@Override
		public int getCount() {
			// An empty slide list gives the pager no pages.
			return banquetHall.getSlideImages().size();
		}

		@Override
		public Uri getImageUri(int position, NetworkDraweeView imageView) {
			// A fixed suffix is appended to each slide URL before it is parsed.
			return Uri.parse(banquetHall.getSlideImages().get(position).getUrl() + "-app.b.jpg");
		}

		@Override
		public void onImageClick(int position) {
			// The preview opens at the tapped position, within the full slide list and under the
			// hall name.
			new HotelImageDialog(HotelBanquetHallActivity.this, R.style.CustomDialog, banquetHall.getName(), banquetHall
					.getSlideImages(), position).show();
		}
	}
}
