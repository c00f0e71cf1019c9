/*
 * Wraps one shared Baidu LocationClient, configured by init for high-accuracy, GPS-enabled
 * locating in bd09ll coordinates. Listeners are attached and the client started or stopped through
 * the register methods. isValidLocation filters results by their location type. The two converters
 * move a longitude/latitude pair between GCJ-02 and BD-09, each as the other's inverse.
 */
package com.selnoto.android.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {

    private static LocationClient locationClient;
    /**
     * Scale factor applied to the coordinate inside the small sine and cosine perturbation terms
     * of both converters.
     */
    private static double xPi = 52.35987755982988;

    /**
     * Must run before either register method, which otherwise dereferences a null client.
     */
    public static void init(Context context) {
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setScanSpan(1000);
        option.setAddrType("all");
        option.setProdName("ExampleApp");
        locationClient.setLocOption(option);
    }

    /**
     * 注册百度定位SDK监听器并开始定位
     */
    public static void registerListener(BDLocationListener listener) {
        locationClient.registerLocationListener(listener);
        locationClient.start();
    }

    /**
     * 取消注册百度定位SDK监听器并停止定位
     */
    public static void unregisterListener(BDLocationListener listener) {
        locationClient.unRegisterLocationListener(listener);
        // Stops the shared client even if other listeners are still registered, so they stop
        // receiving locations too.
        locationClient.stop();
    }

    public static boolean isValidLocation(BDLocation location) {
        // A location counts as valid unless its type is one of the listed exception types,
        // TypeNone, TypeServerError or one of the three numeric codes. Any other type passes, and
        // a null location throws.
        return location.getLocType() != 67 && location.getLocType() != BDLocation.TypeCriteriaException
                && location.getLocType() != BDLocation.TypeNetWorkException && location.getLocType() != BDLocation.TypeNone
                && location.getLocType() != 505 && location.getLocType() != 162
                && location.getLocType() != BDLocation.TypeServerError;
    }

    // --------------------- 经纬度坐标系转换 -----------------------//

    public static double[] gcj02ToBd09(double[] point) {
        // Index 0 is longitude and index 1 latitude, in both input and output. Example at (0, 0):
        // z is 0, theta is 0.000003, so the result is (0.0065, 0.006).
        double gg_lon = point[0];
        double gg_lat = point[1];
        double z = Math.sqrt(gg_lon * gg_lon + gg_lat * gg_lat) + 0.00002 * Math.sin(gg_lat * xPi);
        double theta = Math.atan2(gg_lat, gg_lon) + 0.000003 * Math.cos(gg_lon * xPi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[]{
                bd_lon,
                bd_lat
        };
    }

    public static double[] bd09ToGcj02(double[] point) {
        double bd_lon = point[0];
        double bd_lat = point[1];
        // Undoes the fixed offsets first, then the perturbations. Example: (0.0065, 0.006) gives x
        // = y = 0 and z = 0, which maps back to (0, 0).
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{
                gg_lon,
                gg_lat
        };
    }

}
