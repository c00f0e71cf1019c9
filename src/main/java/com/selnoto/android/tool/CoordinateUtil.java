/*
 * Converts between the two coordinate systems named in the class comment using closed-form
 * formulas. Both methods take and return {longitude, latitude} arrays. bdDecrypt reverses
 * bdEncrypt's offset and perturbation steps in the opposite order; because the small terms are
 * evaluated at different points, a round trip comes back close to the input but not exactly equal.
 */
package com.selnoto.android.tool;

//百度坐标系 (BD-09)与国测局(国家测绘局) 米坐标系 (GCJ-02,又名 聚偏或火星坐标系) 互转
public class CoordinateUtil {

    /**
     * Pi scaled by 3000/180, used as the frequency of the small sine and cosine corrections.
     */
    static private double x_pi = 3.14159265358979324 *3000.0/180.0;

    /**
     * 国测局(国家测绘局) 米坐标系 (GCJ-02)转换为 百度坐标系 (BD-09)
     */
    static public double[] bdEncrypt(double[] ggPoint){
        double x = ggPoint[0], y = ggPoint[1];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bdLon = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new double[]{bdLon,bdLat};
    }

    /**
     * 百度坐标系 (BD-09)转换为 米坐标系 (GCJ-02)
     */
    static public double[] bdDecrypt(double[] bdPoint) {
        // The offsets are removed first, undoing the last step of bdEncrypt.
        double x = bdPoint[0] - 0.0065, y = bdPoint[1] - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double ggLon = z * Math.cos(theta);
        double ggLat = z * Math.sin(theta);
        return new double[]{ggLon, ggLat};
    }

}
