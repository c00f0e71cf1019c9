/*
 * Builds a two-wheel province and city picker around an AlertDialog.Builder, loading the area tree
 * as JSON from the bundled "city" asset. The constructor does all the setup, so setTitle,
 * setListener and selectCity can be chained before show. provinceIndex and cityIndex hold the
 * shared selection: the wheel callbacks write them, selectCity sets them from objects, and the
 * positive button reads them to look up the Province and City passed to the listener. Changing the
 * province resets the city wheel to that province's cities, with the first one selected.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.prireno.R;
import com.selnoto.android.common.util.IoUtil;
import com.selnoto.android.model.City;
import com.selnoto.android.model.Province;
import com.selnoto.android.widget.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityPickDialog {

    /**
     * These index into provinces and into the chosen province's cities; both start at the first
     * entry.
     */
    int provinceIndex = 0;
    int cityIndex = 0;
    AlertDialog.Builder builder;
    WheelView provinceWheel;
    WheelView cityWheel;
    OnCityPickedListener listener;
    List<Province> provinces;


    public CityPickDialog(Context context){
        init(context);
    }


    public CityPickDialog setTitle(CharSequence text){
        builder.setTitle(text);
        return this;
    }



    public CityPickDialog setListener(OnCityPickedListener listener){
        this.listener = listener;
        return this;
    }

    /**
     * Values that aren't found fall back to the first entry. If province is not in the list,
     * indexOf gives -1 and Math.max turns it into 0; the city is then looked up among the first
     * province's cities. The city wheel is refilled before its selection is set, so cityIndex
     * points into the right province's list.
     */
    public CityPickDialog selectCity(Province province,City city){
        provinceIndex = Math.max(0,provinces.indexOf(province));
        cityIndex = Math.max(0,provinces.get(provinceIndex).cities.indexOf(city));
        provinceWheel.setSeletion(provinceIndex);
        cityWheel.setItems(getCityNames());
        cityWheel.setSeletion(cityIndex);
        return this;
    }

    /**
     * Each call asks the builder to create and show a new dialog.
     */
    public CityPickDialog show(){
        builder.show();
        return this;
    }

    private void init(Context context) {
        String cityString;
        InputStream in = null;
        try {
            in = context.getAssets().open("city");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            // The whole asset buffer is decoded as UTF-8 text before it is parsed into Province
            // objects.
            cityString = cz.msebera.android.httpclient.util.EncodingUtils.getString(buffer, "UTF-8");
            // If the asset can't be opened or read, control jumps to the catch, which leaves an
            // empty province list, so the province wheel is built with no items.
            provinces = JSON.parseArray(cityString,Province.class);
        } catch (IOException e) {
            e.printStackTrace();
            provinces = new ArrayList<Province>();
        } finally {
            // Runs on both paths; on success the stream was already closed above.
            IoUtil.closeQuietly(in);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_city_pick, null);
        provinceWheel = (WheelView) view.findViewById(R.id.wv_province);
        cityWheel = (WheelView) view.findViewById(R.id.wv_city);

        provinceWheel.setOffset(1);
        provinceWheel.setItems(getProvinceNames());
        provinceWheel.setSeletion(provinceIndex);
        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                provinceIndex = selectedIndex;
                // A new province makes the old city position meaningless, so cityIndex goes back
                // to 0 before the city wheel is refilled.
                cityIndex = 0;
                cityWheel.setItems(getCityNames());
                cityWheel.setSeletion(cityIndex);
            }
        });

        cityWheel.setOffset(1);
        cityWheel.setItems(getCityNames());
        cityWheel.setSeletion(cityIndex);
        cityWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                cityIndex = selectedIndex;
            }
        });


        builder = new AlertDialog.Builder(context, R.style.AlertDialog)
                .setCancelable(true)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, the button only closes the dialog.
                        if (listener != null) {
                            Province province = provinces.get(provinceIndex);
                            City city = province.cities.get(cityIndex);
                            listener.onCityPicked(province,city);
                        }
                    }
                });
    }

    private List<String> getProvinceNames(){
        List<String> provinceNames = new ArrayList<String>();
        for(Province province : provinces){
            provinceNames.add(province.areaName);
        }
        return provinceNames;
    }

    /**
     * Reads the cities of the province at provinceIndex, so provinceIndex must be valid before
     * this is called.
     */
    private List<String> getCityNames(){
        List<String> cityNames = new ArrayList<String>();
        for(City city:provinces.get(provinceIndex).cities){
            cityNames.add(city.areaName);
        }
        return cityNames;
    }


    public interface OnCityPickedListener{
        void onCityPicked(Province province,City city);
    }
}
