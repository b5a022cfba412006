/*
 * Holds app-wide state as public static fields (login and user details, location, region picker
 * positions, server addresses and on/off switches) plus two helpers. fullScreen lets an activity
 * draw under a transparent or translucent status bar depending on the API level, and getDistance
 * returns the great-circle distance between two coordinates in metres using the haversine formula.
 * The fields are plain statics read and written directly by other code, so their values last only
 * while the process lives.
 */
package com.calrolia.ashuangyunli;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mapapi.model.LatLng;

public class Dom {
    public static String aspackage;
    public static boolean order_isopen=true;
    public static boolean tts_isopen=true;
    public static String  androidaudit="0";//审核开关

    public static double my_latitude;//我的经纬度
    public static double my_longitude;
    public static String touface="";
    public static String touname="";
    public static int selectorPosition=0;//城市选择框的位置记录，此处有重复注意
    public static int selectorPosition1=0;//城市选择框的位置记录，此处有重复

    /**
     * 默认中点
     */
    public static LatLng    zhongdianlatLng = null;


    public static String hasauth="0";

    public static String chname="";
    public static String chid="";
    public static String forward="";//快递公寓禁止网址后缀名

    public static  String NickName = "";

    public static  String UserName = "";

    public static  String UserID ="";   //用户id保存

    public static  String UserFace ="";   //个人头像

    public static  String LoginToken="0000000000000000";//登陆后TOKEN更新,暂时默认值为0

    public static  String uupwd;//登录账号的密码
    public static  String uname; //登录账号
    public static  String uuid; //登录账号

    public static String prov = "";
    public static String city = "";
    public static String country = "";
    public static String area = "";

    public static  String headimgurl = ""; //微信头像
    public static  String openid = "";      // 微信OPENID
    public static  String access_token = "";  //微信token
    public static  String SESSIONID = "";

    public static String Appurl;   //分享页面
    public static String OpenapplictionUrl="";   //    微信授权
    public static String OpenapplictionLink="";  //公寓淘宝授权

    public static String PayPwd="0";//是否设置了支付密码

    public static  String Socket_Path = "ws://www.courier.example:999";  //首页数据
    public static  String ALL_Path = "http://www.courier.example";  //首页数据

    public static String authed="0";  //有没有实名制认证




    /**
     * API 21 and up gets a transparent status bar with content laid out beneath it; API 19 and 20
     * get a translucent status bar; below API 19 nothing changes.
     */
    public static void fullScreen(Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = a.getWindow().getDecorView();
                // LIGHT_STATUS_BAR, which asks for dark status bar icons, takes effect only from
                // API 23; on 21 and 22 that bit has no effect.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                // setStatusBarColor only takes effect while the window draws the system bar
                // backgrounds, so this flag is added first.
                a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                a.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = a.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }


    /**
     * Multiplying the diameter by the half-angle c below equals radius times the full central
     * angle of the haversine formula.
     */
    public static final double EARTH_MEAN_RADIUS_KM = 6371.009;
    private static final double EARTH_MEAN_DIAMETER  = (EARTH_MEAN_RADIUS_KM * 2.0);
    public static final double DEGREES_TO_RADIANS =   (Math.PI/180.0);//角度转化为弧度(rad)
    public static final double RADIANS_TO_DEGREES = (180.0/Math.PI);//弧度转化为角度

    /**
     * Takes degrees, returns metres. Example: two points one degree of latitude apart on the same
     * meridian give q about 7.615e-5, c about 0.0087266 and 12742.018 km times c, about 111195 m.
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2){
        //返回  M 米,精确
        final double lat1Rad = lat1 * DEGREES_TO_RADIANS;
        final double lat2Rad = lat2 * DEGREES_TO_RADIANS;

        final double deltaLatRad = (lat1-lat2) * DEGREES_TO_RADIANS;
        final double deltaLonRad = (lon1-lon2) * DEGREES_TO_RADIANS;

        // The 0.5f float literal is widened to double and is exactly one half, so no precision is
        // lost.
        final double q = Math.sin(deltaLatRad*0.5f) * Math.sin(deltaLatRad*0.5f)
                + (Math.cos(lat2Rad) * Math.cos(lat1Rad))
                * (Math.sin(deltaLonRad*0.5f) * Math.sin(deltaLonRad*0.5f));
        final double c = Math.atan2(Math.sqrt(q),Math.sqrt(1-q));

        // The diameter is in kilometres, so multiplying by 1000 turns the result into metres.
        return (EARTH_MEAN_DIAMETER * c) * 1000.0;
    }
}
