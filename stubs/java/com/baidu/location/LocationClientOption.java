// Stand-in for the Baidu location SDK (a location device, not served): the client's settings. The
// stand-in reads whether GPS may be used and the scan span; the rest only tune the real device.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean openGps;
    int scanSpan;

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }

    public void setLocationMode(LocationMode mode) { }

    public void setCoorType(String coorType) { }

    public void setScanSpan(int span) { this.scanSpan = span; }

    public void setIsNeedAddress(boolean need) { }

    public void setLocationNotify(boolean notify) { }

    public void setIsNeedLocationDescribe(boolean need) { }

    public void setIsNeedLocationPoiList(boolean need) { }

    public void setIgnoreKillProcess(boolean ignore) { }

    public void SetIgnoreCacheException(boolean ignore) { }

    public void setEnableSimulateGps(boolean simulate) { }
}
