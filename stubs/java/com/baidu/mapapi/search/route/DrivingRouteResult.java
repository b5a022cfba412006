// Stand-in for the Baidu route search SDK (a route server, not served): a result kind the
// stand-in never answers with.
package com.baidu.mapapi.search.route;

public class DrivingRouteResult {
}
