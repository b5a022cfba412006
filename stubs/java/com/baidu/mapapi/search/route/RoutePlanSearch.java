// Stand-in for the Baidu route search SDK (a route server, not served). A riding route goes from
// the start along its latitude to the end's longitude, then along that longitude to the end; the
// listener gets it later on the main thread, unless the search is destroyed first. A request
// missing an end gets no route.
package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        if (listener == null) {
            return false;
        }
        List<BikingRouteLine> lines = new ArrayList<>();
        if (option.from != null && option.to != null && option.from.location != null && option.to.location != null) {
            LatLng start = option.from.location;
            LatLng end = option.to.location;
            List<LatLng> points = Arrays.asList(start, new LatLng(start.latitude, end.longitude), end);
            float total = 0;
            float[] leg = new float[1];
            for (int i = 1; i < points.size(); i++) {
                Location.distanceBetween(points.get(i - 1).latitude, points.get(i - 1).longitude,
                        points.get(i).latitude, points.get(i).longitude, leg);
                total += leg[0];
            }
            lines.add(new BikingRouteLine(points, Math.round(total)));
        }
        final BikingRouteResult result = new BikingRouteResult(lines);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetBikingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
