// Stand-in for the Baidu location SDK (a location device, not served): receives position reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
