// Stand-in for the Baidu map SDK (a map renderer, not served): something drawn over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
