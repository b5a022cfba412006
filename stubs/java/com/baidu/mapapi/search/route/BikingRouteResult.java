// Stand-in for the Baidu route search SDK (a route server, not served): the riding routes found.
package com.baidu.mapapi.search.route;

import java.util.List;

public class BikingRouteResult {
    private final List<BikingRouteLine> routeLines;

    BikingRouteResult(List<BikingRouteLine> routeLines) {
        this.routeLines = routeLines;
    }

    public List<BikingRouteLine> getRouteLines() {
        return routeLines;
    }
}
