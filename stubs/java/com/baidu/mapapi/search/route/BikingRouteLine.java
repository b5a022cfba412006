// Stand-in for the Baidu route search SDK (a route server, not served): one riding route, its
// points from start to end and its length in metres.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class BikingRouteLine {
    private final List<LatLng> wayPoints;
    private final int distance;

    BikingRouteLine(List<LatLng> wayPoints, int distance) {
        this.wayPoints = wayPoints;
        this.distance = distance;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    public int getDistance() {
        return distance;
    }
}
