/*
 * Reads booking details from the launching URI's query parameters (city, photographer level, team,
 * scenic spot, traffic way, car count and wedding package), then sends up to three server requests
 * that run at the same time. The team is loaded from /photoTeam/{tid}, or, when no tid is given,
 * built locally from the photographer level and the price stored in the system parameter for that
 * level. Each success handler stores its result in a field and calls launchCustomizeIfReady, which
 * goes on only once team, scenic and package are all non-null. A failure in any request finishes
 * the activity.
 */
package com.selnoto.android.activity.photography;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoWeddingPackage;
import com.selnoto.common.mini.domain.MiniTrafficWayEnum;
import com.selnoto.common.mini.enumconst.PhotographerLevelEnum;

public class PhotographyCustomizePreActivity extends ToolbarActivity {

	PhotographerLevelEnum photographerLevel;
	MiniTrafficWayEnum trafficWay;
	MiniPhotoTeam photoTeam;
	MiniPhotoScenic photoScenic;
	MiniPhotoWeddingPackage weddingPackage;

	/**
	 * Zero means the matching query parameter was missing or not an integer; for tid it sends the
	 * flow down the level-based price lookup instead of a team request.
	 */
	int teamId = 0;
	int scenicId = 0;
	int carCount = 0;
	int weddingPackageId = 0;
	String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(null);
		showProgress();
		setTitle("预定");
		Uri uri = getIntent().getData();
		// qrcode

		// 切换到对应城市
		city = uri.getQueryParameter("city");
		// Only the codes gz and sz switch the current city; any other value leaves it unchanged.
		if (!StringUtils.isEmpty(city)) {
			switch (city) {
			case "gz":
				CityHelper.setCurrentCity("广州");
				break;
			case "sz":
				CityHelper.setCurrentCity("深圳");
				break;
			default:
				;
			}
		}

		try {
			// valueOf throws NullPointerException when tlevel is absent and
			// IllegalArgumentException for an unknown name; both leave photographerLevel null,
			// which later chooses between the price lookup and the error dialog.
			photographerLevel = PhotographerLevelEnum.valueOf(uri.getQueryParameter("tlevel"));
		} catch (IllegalArgumentException | NullPointerException e) {

		}

		try {
			// Integer.valueOf(null) also throws NumberFormatException, so a missing parameter
			// keeps the default 0, as in the blocks below.
			teamId = Integer.valueOf(uri.getQueryParameter("tid"));
		} catch (NumberFormatException e) {

		}

		try {
			scenicId = Integer.valueOf(uri.getQueryParameter("sid"));
		} catch (NumberFormatException e) {

		}

		try {
			trafficWay = MiniTrafficWayEnum.valueOf(uri.getQueryParameter("tw"));
		} catch (IllegalArgumentException | NullPointerException e) {

		}

		try {
			carCount = Integer.valueOf(uri.getQueryParameter("cc"));
		} catch (NumberFormatException e) {

		}

		try {
			weddingPackageId = Integer.valueOf(uri.getQueryParameter("wpid"));
		} catch (NumberFormatException e) {

		}

		// 发请求，拿到对应的photoTeam
		if (teamId != 0) {
			// 从teamId提供的获取photoTeam
			ApiClient.get("/photoTeam/" + teamId, (RequestParams) null, new JsonCallback<MiniPhotoTeam>(MiniPhotoTeam.class) {

				@Override
				public void onSuccess(MiniPhotoTeam result) {
					onTeamLoaded(result);
				}

				public void onTeamLoaded(MiniPhotoTeam result) {
					photoTeam = result;
					launchCustomizeIfReady();
				}

				@Override
				public void onFailure() {
					finish();
				}

			});
		} else {
			if (photographerLevel != null) {
				// The key is the lower-cased enum name plus Price; for example a level named ABC
				// reads the parameter abcPrice.
				String paramKey = photographerLevel.name().toLowerCase() + "Price";
				ApiClient.get("/systemParam/key/" + paramKey, (RequestParams) null, new JsonCallback<String>(String.class) {

					@Override
					public void onSuccess(String result) {
						photoTeam = new MiniPhotoTeam();
						photoTeam.setPhotographerLevel(photographerLevel);
						try {
							// A non-numeric response leaves the service price unset, but the team
							// still counts as loaded.
							photoTeam.setServicePrice(Integer.parseInt(result));
						} catch (NumberFormatException e) {

						}
						launchCustomizeIfReady();
					}

					@Override
					public void onFailure() {
						finish();
					}

				});
			} else {
				// 查询不到更新APP
				new AlertDialog.Builder(this).setMessage("无法识别二维码，请更新应用").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}

				}).show();
			}
		}

		// 按scenicId查询photoScenic
		ApiClient.get("/photoScenic/" + scenicId, (RequestParams) null, new JsonCallback<MiniPhotoScenic>(MiniPhotoScenic.class) {

			@Override
			public void onSuccess(MiniPhotoScenic result) {
				onScenicLoaded(result);
			}

			public void onScenicLoaded(MiniPhotoScenic result) {
				// A scenic with no photo range ends the flow. Otherwise a fixed suffix is appended
				// to each image URL in place before the scenic is stored. The scenic and package
				// requests are sent whichever team branch ran above.
				if (result.getPhotoRange() == null) {
					// 坏数据
					finish();
				} else {
					for (MiniImage image : result.getImages()) {
						image.setUrl(image.getUrl() + "-mScenic.a.jpg");
					}
					photoScenic = result;
					launchCustomizeIfReady();
				}

			}

			@Override
			public void onFailure() {
				finish();
			}

		});

		// 查询婚礼套餐
		ApiClient.get("/photoWeddingPackage/" + weddingPackageId, (RequestParams) null, new JsonCallback<MiniPhotoWeddingPackage>(MiniPhotoWeddingPackage.class) {
			@Override
			public void onSuccess(MiniPhotoWeddingPackage result) {
				onWeddingPackageLoaded(result);
			}

			public void onWeddingPackageLoaded(MiniPhotoWeddingPackage result) {
				weddingPackage = result;
				launchCustomizeIfReady();
			}

			@Override
			public void onFailure() {
				finish();
			}

		});
	}

	/**
	 * Called by each of the three success handlers in whatever order responses arrive. It returns
	 * early until the last field is filled, then passes everything to the customize screen and
	 * finishes, so this activity does not stay on the back stack.
	 */
	private void launchCustomizeIfReady() {
		if (photoTeam == null || photoScenic == null || weddingPackage == null) {
			return;
		}
		PhotographyCustomizeActivity.startFromTeamScenic(this, photoTeam, photoScenic, trafficWay, carCount, weddingPackage);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
