/*
 * Two-wheel province and city picker built on an AlertDialog. init parses the asset named city as
 * a JSON array of Province objects, fills the province wheel, and fills the city wheel from the
 * selected province. Choosing a province reloads the city wheel and resets the city to its first
 * entry. selectProvinceIndex and selectCityIndex follow the wheels, and OK passes the matching
 * Province and City to the listener. The setters return this for chaining; setTitle only takes
 * effect before show builds the dialog.
 */
package com.selnoto.android.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.prireno.R;
import com.selnoto.android.common.util.IoUtil;
import com.selnoto.android.widget.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.util.EncodingUtils;

public class CityPickDialog {

	AlertDialog.Builder builder;

	WheelView provinceWV;
	WheelView cityWV;

	List<Province> dataList;

	int selectProvinceIndex = 0;
	int selectCityIndex = 0;

	OnPickListener onPickListener;

	public interface OnPickListener {
		void onPick(Province province, City city);
	}

	public CityPickDialog(Context context) {
		init(context);
	}

	public CityPickDialog setTitle(CharSequence title) {
		builder.setTitle(title);
		return this;
	}

	public CityPickDialog setOnPickListener(OnPickListener onPickListener) {
		this.onPickListener = onPickListener;
		return this;
	}

	public CityPickDialog setSelectCity(Province province, City city) {
		// indexOf matches by areaId through equals. An unknown entry gives -1, which is clamped to
		// 0; for example, a province not in the list selects the first one.
		selectProvinceIndex = Math.max(0, dataList.indexOf(province));
		selectCityIndex = Math.max(0, dataList.get(selectProvinceIndex).cities.indexOf(city));
		provinceWV.setSeletion(selectProvinceIndex);
		// The city wheel is reloaded for the new province before its selection is set.
		cityWV.setItems(getCityList());
		cityWV.setSeletion(selectCityIndex);
		return this;
	}

	public CityPickDialog show() {
		builder.show();
		return this;
	}

	private void init(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open("city");
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			String data = EncodingUtils.getString(buffer, "UTF-8");
			dataList = JSON.parseArray(data, Province.class);
		} catch (IOException e) {
			e.printStackTrace();
			dataList = new ArrayList<>();
		} finally {
			IoUtil.closeQuietly(in);
		}

		@SuppressLint("InflateParams")
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_city_pick, null);
		provinceWV = (WheelView) view.findViewById(R.id.wv_province);
		cityWV = (WheelView) view.findViewById(R.id.wv_city);

		provinceWV.setOffset(1);
		provinceWV.setItems(getProvinceList());
		provinceWV.setSeletion(selectProvinceIndex);
		provinceWV.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				selectProvinceIndex = selectedIndex;
				// Resetting to 0 keeps the city index inside the new province's city list.
				selectCityIndex = 0;
				cityWV.setItems(getCityList());
				cityWV.setSeletion(selectCityIndex);
			}
		});

		cityWV.setOffset(1);
		cityWV.setItems(getCityList());
		cityWV.setSeletion(selectCityIndex);
		cityWV.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				selectCityIndex = selectedIndex;
			}
		});

		builder = new AlertDialog.Builder(context, R.style.AlertDialog).setCancelable(true)
				.setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener, OK only closes the dialog.
						if (onPickListener != null) {
							Province province = dataList.get(selectProvinceIndex);
							onPickListener.onPick(province, province.cities.get(selectCityIndex));
						}
					}
				});
	}

	private List<String> getProvinceList() {
		List<String> result = new ArrayList<>();
		for (Province province : dataList) {
			result.add(province.areaName);
		}
		return result;
	}

	private List<String> getCityList() {
		List<String> result = new ArrayList<>();
		for (City city : dataList.get(selectProvinceIndex).cities) {
			result.add(city.areaName);
		}
		return result;
	}

	public static class City {

		public int areaId;

		public String areaName;

		@Override
		public boolean equals(Object o) {
			// Equality uses areaId alone, so setSelectCity finds an entry even when given a
			// different object with the same id.
			return o instanceof City ? areaId == ((City) o).areaId : super.equals(o);
		}
	}

	public static class Province {

		public int areaId;

		public String areaName;

		public List<City> cities;

		@Override
		public boolean equals(Object o) {
			return o instanceof Province ? areaId == ((Province) o).areaId : super.equals(o);
		}
	}

}
