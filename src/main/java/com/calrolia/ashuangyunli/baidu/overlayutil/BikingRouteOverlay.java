/*
 * Holds a map and a riding route; addToMap adds one polyline through the route's way points.
 */
package com.calrolia.ashuangyunli.baidu.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.BikingRouteLine;

/**
 * Draws one riding route on a map as a line through its points.
 */
public class BikingRouteOverlay {
    private final BaiduMap baiduMap;
    private BikingRouteLine routeLine;

    public BikingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(BikingRouteLine line) {
        routeLine = line;
    }

    public void addToMap() {
        // Nothing is drawn until setData has given a route, and a null map also makes the call do
        // nothing.
        if (baiduMap == null || routeLine == null) {
            return;
        }
        baiduMap.addOverlay(new PolylineOptions().points(routeLine.getWayPoints()));
    }
}
