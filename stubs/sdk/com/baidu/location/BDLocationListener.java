// Stand-in for the Baidu location SDK: receiver of location reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
