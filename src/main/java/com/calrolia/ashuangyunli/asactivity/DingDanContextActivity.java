/*
 * Shows one delivery order. A worker thread fetches the order from the server and posts it to a
 * main-thread Handler. The Handler orders the two endpoints by the order's direction flag, asks
 * the map SDK for a cycling route between them and fills the views. The location client keeps the
 * rider's position in shared Dom fields, which the navigation buttons use as their origin. While
 * the order is being picked up or delivered, a countdown shows the minutes left and the photo
 * button opens PublishedActivity. Its OK result refetches the order and repeats the whole
 * draw-and-fill path.
 */
package com.calrolia.ashuangyunli.asactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.ECUIChatActivity;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.baidu.LocationService;
import com.calrolia.ashuangyunli.baidu.overlayutil.BikingRouteOverlay;
import com.calrolia.ashuangyunli.db.UserDao;
import com.calrolia.ashuangyunli.mypic.PublishedActivity;
import com.calrolia.ashuangyunli.utils.SharedPreferencesUtils;
import com.calrolia.ashuangyunli.utils.StreamTool;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DingDanContextActivity extends Activity{
	private MapView mMapView;
	  private BaiduMap mBaiduMap;
	  private LatLng latLng;
	  private LocationService locationService;
	  /**
	   * Route endpoints, already swapped by the direction flag, so they always mean the displayed
	   * start and end; the handler sets them and AddOverlay and the delivery photo step read them.
	   */
	  LatLng qidianlatLng=null;
	  LatLng zhongdianlatLng=null;
	   /**
	    * Status text shared with TimeCount, which rebuilds the label from it on every tick.
	    */
	   String status;
	   TextView tv_status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdancontext);
		Dom.fullScreen(this);
		
		// The order id sent to the server and to the photo screen; it replaces the field's empty
		// default because field initializers run before onCreate.
		orderid=getIntent().getStringExtra("id");
		//返回
		ImageView  button_back=findViewById(R.id.button_back);
		button_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Map setup failures are swallowed so the order can still load; onPause and onResume still
		// use mMapView afterwards.
		try {
			initMap();
		} catch (Exception e) {
		}
		// 获取订单详情
		new Thread ( new Runnable() {
			@Override
			public void run() {
				// Network work runs off the main thread; results come back only through the
				// handler.
				getOrdersConText(orderid);
			}
		} ).start();
	}
 	private String orderid="";
					
 	/**
 	 * Built while the activity is constructed, so it belongs to the main looper and handleMessage
 	 * may touch views even though getOrdersConText posts from a worker thread.
 	 */
 	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 500:
				Toast.makeText(DingDanContextActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 0:
				// The map holds only strings, so every coordinate below must parse as a double or
				// Double.valueOf throws here on the main thread.
				final HashMap<String, String> map=( HashMap<String, String>) msg.obj;
				String  slat=map.get("slat");//起点纬度
				String  slng=map.get("slng");//起点经度
				System.out.println(slat+"-----"+slng);
				String  elat=map.get("elat");//终点纬度
				String  elng=map.get("elng");//终点经度
				System.out.println(elat+"-----"+elng);
				// 按方向确定路线的起点和终点
				if (map.get("forward").equals("0")) {
					// forward "0" keeps the s* point as start, "1" swaps the two; any other value
					// leaves both endpoints as they were before this message.
					qidianlatLng = new LatLng(Double.valueOf(slat),Double.valueOf(slng));
					zhongdianlatLng=new LatLng(Double.valueOf(elat),Double.valueOf(elng));
				}else if (map.get("forward").equals("1")) {
					qidianlatLng = new LatLng(Double.valueOf(elat),Double.valueOf(elng));
					zhongdianlatLng=new LatLng(Double.valueOf(slat),Double.valueOf(slng));
				}
				// 绘制路线
				AddOverlay();
				// The route request is issued before the views are filled, and its drawing comes
				// later through the route listener.
				initView(map);
				break;
				}
		}
	};
   
	
	 /**
	  * Fills every order view from the parsed map and wires its buttons; a refetch calls it again,
	  * and setOnClickListener replaces the earlier listeners instead of stacking them.
	  */
	 private void initView(final HashMap<String, String> map) {
		// 聊天
			ImageView button_message=findViewById(R.id.btn_start_chat);
			button_message.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chat target is the server's easeid; a blank id shows a toast instead of
					// opening the chat.
					String toChatUserId =map.get("easeid").trim();
					if (!TextUtils.isEmpty(toChatUserId)) {
						if (toChatUserId.equals(EMClient.getInstance().getCurrentUser())) {
							Toast.makeText(DingDanContextActivity.this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
							return;
						}
						SharedPreferencesUtils.setParam(DingDanContextActivity.this, "userName", Dom.NickName);
						SharedPreferencesUtils.setParam(DingDanContextActivity.this, "userHeadImg", Dom.UserFace);
						// The peer is saved as a local contact with the nickname and avatar that
						// getOrdersConText stored in Dom, so the chat screen can show them.
						EaseUser easeUser = new EaseUser(toChatUserId);
						easeUser.setAvatar(Dom.touface);
						easeUser.setNickname(Dom.touname);
						UserDao userDao = new UserDao(DingDanContextActivity.this);
						List<EaseUser> users = new ArrayList<>();
						users.add(easeUser);
						userDao.saveContactList(users);
						// 进入聊天页面
						Intent icha = new Intent(DingDanContextActivity.this, ECUIChatActivity.class);
						// The chat screen receives a chat type of 1 and the peer id packed in a
						// bundle under "conversation".
						Bundle bundle = new Bundle();
						bundle.putInt("chatType", 1);
						bundle.putString("userId", toChatUserId);
						icha.putExtra("conversation", bundle);
						startActivity(icha);
					} else {
						Toast.makeText(DingDanContextActivity.this, "Username 不能为空", Toast.LENGTH_LONG).show();
					}
					
				}
			});
			
			
			
			// 订单类型
			TextView  ordertype=findViewById(R.id.ordertype);
			// Only "1" gives the red reservation label; every other value, missing included as a
			// non-match, shows the immediate label.
			if (map.get("timely").equals("1")) {
				ordertype.setText("预约");
				ordertype.setBackgroundColor(Color.RED);
			}else {
				ordertype.setText("实时");
			}
			TextView  tv_qhdata=findViewById(R.id.tv_qhdata);
			tv_qhdata.setText(map.get("timestr"));// 订单时间
			
			TextView  yundan_id=findViewById(R.id.yundan_id);
			yundan_id.setText(map.get("billnum"));// 编号
			
			TextView  tv_staraddr=findViewById(R.id.tv_staraddr);
			TextView  tv_endaddr=findViewById(R.id.tv_endaddr);
			TextView  fouser_info=findViewById(R.id.fouser_info);
			TextView  touser_info=findViewById(R.id.touser_info);
			// Unlike the handler, any value other than "0" takes the swapped branch here, so the
			// foaddr side is then shown as the end and its contact fills the end row.
			if (map.get("forward").equals("0")) {
				tv_staraddr.setText(map.get("foaddr"));// 起点
				tv_endaddr.setText(map.get("toaddr"));// 终点
				fouser_info.setText(map.get("foname")+" " +map.get("fophone"));// 取货人姓名电话
				touser_info.setText(map.get("toname")+" " +map.get("tophone"));// 送货人姓名电话
			}else {
				tv_staraddr.setText(map.get("toaddr"));// 起点
				tv_endaddr.setText(map.get("foaddr"));// 终点
				touser_info.setText(map.get("foname")+" " +map.get("fophone"));// 取货人姓名电话
				fouser_info.setText(map.get("toname")+" " +map.get("tophone"));// 送货人姓名电话
    		}
			TextView  tv_contxt=findViewById(R.id.tv_contxt);
			// Goods type and details are concatenated with no separator.
			tv_contxt.setText(map.get("otype")+map.get("objinfo"));
			// 运费
			TextView  tv_pic=findViewById(R.id.tv_pic);
			// Example: price 15 and useradd 2 display as 运费15元(小费：2元).
			tv_pic.setText("运费"+map.get("price")+"元(小费："+map.get("useradd")+"元)");
			
			// 起点联系人拨打电话：
			ImageView  fo_call=findViewById(R.id.fo_call);
			fo_call.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri; 
					// Dials whichever contact is shown at the start row, matching the swap above;
					// ACTION_DIAL only fills the dialer and places no call.
					if (map.get("forward").equals("0")) {
						  uri = Uri.parse("tel:"+map.get("fophone"));
					}else {
						   uri = Uri.parse("tel:"+map.get("tophone"));
					}
			        Intent intent = new Intent(Intent.ACTION_DIAL);
			        intent.setData(uri);
			        startActivity(intent);
				}
			});
			// 终点联系人拨打电话：
			ImageView  to_call=findViewById(R.id.to_call);
			to_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri; 
					if (map.get("forward").equals("0")) {
						  uri = Uri.parse("tel:"+map.get("tophone"));
					}else {
						uri = Uri.parse("tel:"+map.get("fophone"));
					}
			        Intent intent = new Intent(Intent.ACTION_DIAL);
			        intent.setData(uri);
			        startActivity(intent);
				}
			});
			
			// 起点  导航
			TextView  tv_daohang=findViewById(R.id.tv_daohang);
			tv_daohang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String  slat=map.get("slat");//起点纬度
						String  slng=map.get("slng");//起点经度
						System.out.println(slat+"-----"+slng);
						String  elat=map.get("elat");//终点纬度
						String  elng=map.get("elng");//终点经度
						System.out.println(elat+"-----"+elng);
						
						LatLng nowlatlng = null;
						LatLng tonowlatlng=null;
						// Destination is the displayed start point: the s* coordinates for "0",
						// the e* coordinates for "1", the same choice the handler makes for
						// qidianlatLng.
						if (map.get("forward").equals("0")) {
							// 导航起点为当前位置
							nowlatlng = new LatLng(Dom.my_latitude,Dom.my_longitude);
							tonowlatlng=new LatLng(Double.valueOf(slat),Double.valueOf(slng));
						}else if (map.get("forward").equals("1")) {
							nowlatlng = new LatLng(Dom.my_latitude,Dom.my_longitude);
							tonowlatlng=new LatLng(Double.valueOf(elat),Double.valueOf(elng));
						}
						
						// The origin is the last fix stored by MyLocationListener, and %s formats
						// each double with its plain toString form.
						String uri = String.format("baidumap://map/direction?origin=%s,%s&destination=%s,%s&mode=driving&src=com.example.demo",
								nowlatlng.latitude, nowlatlng.longitude,
								tonowlatlng.latitude, tonowlatlng.longitude);
						// The intent has no action and is resolved by the URI scheme alone; when
						// nothing handles it, startActivity throws the ActivityNotFoundException
						// caught below.
						Intent intent = new Intent();
						intent.setData(Uri.parse(uri));
						startActivity(intent); //启动百度地图
					} catch (ActivityNotFoundException e) { // 打开失败，没有安装百度地图
						Toast.makeText(DingDanContextActivity.this, "请安装百度地图", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			
			
			// 终点  导航
			TextView  tv_zdaohang=findViewById(R.id.tv_zdaohang);
			tv_zdaohang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String  slat=map.get("slat");//起点纬度
						String  slng=map.get("slng");//起点经度
						System.out.println(slat+"-----"+slng);
						String  elat=map.get("elat");//终点纬度
						String  elng=map.get("elng");//终点经度
						System.out.println(elat+"-----"+elng);
						
						LatLng nowlatlng = null;
						LatLng tonowlatlng=null;
						// Mirror of the start button: destination is the displayed end point, the
						// e* coordinates for "0" and the s* coordinates for "1".
						if (map.get("forward").equals("0")) {
							// 导航起点为当前位置
							nowlatlng = new LatLng(Dom.my_latitude,Dom.my_longitude);
							tonowlatlng=new LatLng(Double.valueOf(elat),Double.valueOf(elng));
						}else if (map.get("forward").equals("1")) {
							nowlatlng = new LatLng(Dom.my_latitude,Dom.my_longitude);
							tonowlatlng=new LatLng(Double.valueOf(slat),Double.valueOf(slng));
						}
						
						String uri = String.format("baidumap://map/direction?origin=%s,%s&destination=%s,%s&mode=driving&src=com.example.demo",
								nowlatlng.latitude, nowlatlng.longitude,
								tonowlatlng.latitude, tonowlatlng.longitude);
						Intent intent = new Intent();
						intent.setData(Uri.parse(uri));
						startActivity(intent); //启动百度地图
					} catch (ActivityNotFoundException e) { // 打开失败，没有安装百度地图
						Toast.makeText(DingDanContextActivity.this, "请安装百度地图", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			final Button  btn_sign_in=findViewById(R.id.btn_sign_in);
			final LinearLayout  ll_userinfo=findViewById(R.id.ll_userinfo);
			 tv_status=findViewById(R.id.tv_status);
			    status =map.get("status");
			 tv_status.setText(map.get("status"));
			 // Both deadlines are parsed for every status, so even a completed order needs integer
			 // needpick and fnpick values.
			 long needpick=Long.parseLong(map.get("needpick"));
			 long fnpick=Long.parseLong(map.get("fnpick"));
             
		     long currentTimeMillis = System.currentTimeMillis();
             
		     System.out.println("订单状态"+map.get("statuscode"));
		     if (timeCount != null) {
				timeCount.cancel(); // a refetch ends the countdown of the earlier status
		     }
			// A string switch; each status code not listed falls to default and hides the photo
			// button and contact rows.
			switch (map.get("statuscode")) {
			
			   case "Picking": // 取货中
				   // Seconds past the pickup deadline: positive means late. Example: needpick
				   // equal to now plus 600 s gives l = -600, shown as 10 minutes, with a 600000 ms
				   // countdown.
				   long l=((currentTimeMillis)/1000-needpick);
				   if (l>0) {
					   tv_status.setText(map.get("status")+"[已超时]");
				   }else {
					   tv_status.setText(map.get("status")+"["+Math.abs(l/60)+"分钟后超时]");
					   // At l == 0 the label shows 0 minutes and the zero-length timer finishes at
					   // once, switching to the overdue text.
					   timeCount = new TimeCount(Math.abs(l*1000), 1000).start();
					} // 剩余时间 
				   tv_status.setTextColor(Color.RED);
				   btn_sign_in.setText("取货拍照");
				 	break;
			   case "Delivereding": // 配送中
                   // Same scheme as pickup, measured against the delivery deadline fnpick.
                   long l1=((currentTimeMillis)/1000-fnpick);
                   if (l1>0) {
                	   tv_status.setText(map.get("status")+"[已超时]");
				   }else {
				      tv_status.setText(map.get("status")+"["+Math.abs(l1/60)+"分后超时]");
				      timeCount = new TimeCount(Math.abs(l1*1000), 1000).start();
				   } // 剩余时间 
                   tv_status.setTextColor(Color.rgb(255, 126, 0));
				   btn_sign_in.setText("送达拍照");
				break;
			   case "Delivereded": // 已完成
				     tv_status.setTextColor(Color.rgb(16, 76, 160));
				     // Completed orders hide both the photo button and the contact rows.
				     btn_sign_in.setVisibility(View.GONE);
				     ll_userinfo.setVisibility(View.GONE);
				break;
			 default:
				 ll_userinfo.setVisibility(View.GONE);
				 btn_sign_in.setVisibility(View.GONE);
				break;
			}
				
			// The request code is sent both as a string extra and as the startActivityForResult
			// code; onActivityResult refetches only for 1000 and 1001 with RESULT_OK.
			btn_sign_in.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(DingDanContextActivity.this, PublishedActivity.class);
					intent.putExtra("id", orderid);
					switch (map.get("statuscode")) {
						   case "Picking": 
						       intent.putExtra("requestCode", "1000");
						       startActivityForResult(intent, 1000);
						 	break;
						   case "Delivereding": // 配送中
							    // The delivery photo screen gets the displayed end point through
							    // Dom, not through the intent.
							    Dom.zhongdianlatLng=zhongdianlatLng;
							   intent.putExtra("requestCode", "1001");
							   startActivityForResult(intent, 1001);
							break;
					    default:
							break;
					 }
				}
			});
	}



	/**
	  * 初始化地图
	  */
	 private void initMap() {
		 // 地图初始化
		 mMapView = findViewById(R.id.bmapView);
		 //去掉缩放小图标
		 View child = mMapView.getChildAt(1);
		 // Only a second child that is an ImageView or ZoomControls is hidden; any other view type
		 // there stays visible.
		 if (child!=null&&(child instanceof ImageView||child instanceof ZoomControls)) {
			 child.setVisibility(View.INVISIBLE);
		 }
		 //去掉比例尺
		 mMapView.showScaleControl(false);
		 //去掉百度的缩放按钮
		 mMapView.showZoomControls(false);
		 mBaiduMap = mMapView.getMap();
		 //设置普通地图
		 mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		 // Required before setMyLocationData in the location listener has any visible effect.
		 mBaiduMap.setMyLocationEnabled(true);//开启定位图层
		 mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		 mBaiduMap.setMyLocationEnabled(true);
		 // 定位初始化
		 mLocationClient = new LocationClient(getApplicationContext());
		 //通过LocationClientOption设置LocationClient相关参数
		 initLocation();
		 //注册监听函数
		 mLocationClient.registerLocationListener( myListener );
		 //开启定位
		 mLocationClient.start();
		 // Asks for an immediate fix instead of waiting for the first periodic one.
		 mLocationClient.requestLocation();
	 }  	
	 /**
	  * Reads mLocationClient, so it must run after the client is constructed and before start.
	  */
	 private void initLocation(){
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
			// bd09ll results match the map's coordinates, so fixes land on the map without
			// conversion and are stored in that form in Dom.
			option.setCoorType("bd09ll");//设置返回的定位结果坐标系
			// After the first fix, further fixes arrive about every 30000 ms, and each one updates
			// the map dot and the Dom position.
			option.setScanSpan(30000);//设置发起定位请求的间隔
			option.setIsNeedAddress(true);//设置需要地址信息
			option.setOpenGps(true);//设置使用gps
			option.setLocationNotify(true);//设置当gps有效时按照1S1次频率输出GPS结果
			option.setIsNeedLocationDescribe(true);//设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
			option.setIsNeedLocationPoiList(true);//设置需要POI结果，可以在BDLocation.getPoiList里得到
			option.setIgnoreKillProcess(false);//设置在stop的时候杀死定位SDK的进程
			option.setOpenGps(true);//设置开启Gps定位
			option.SetIgnoreCacheException(false);
			option.setEnableSimulateGps(false);//设置不需要GPS仿真结果
			mLocationClient.setLocOption(option);
		}
	 
	  /**
	   * Held so the next route request or onDestroy can destroy it; the result callback arrives
	   * after AddOverlay returns.
	   */
	  RoutePlanSearch search;
	  /**
	   * 地图上绘制路线
	   */
	  public void AddOverlay() {
			try {
				// Clearing first removes the route drawn for an earlier fetch, so a refetch leaves
				// one route on the map.
				mBaiduMap.clear();
				// 1.创建route搜索对象
				if (search != null) {
					search.destroy();
				}
				// A new search object per call, wired to the shared listener that draws the
				// result.
				search = RoutePlanSearch.newInstance();
				// 2.设置路线回调方法
				search.setOnGetRoutePlanResultListener(listener); 
				// 3.设置规划的起点和终点以及规划路线的方式
				PlanNode startPlanNode  = PlanNode.withLocation(qidianlatLng);
				PlanNode endPlanNode = PlanNode.withLocation(zhongdianlatLng);
				// Only a cycling route is requested, so onGetBikingRouteResult is the one callback
				// that draws anything.
				search.bikingSearch(new BikingRoutePlanOption().from(startPlanNode).to(endPlanNode).ridingType(1));
				//4.销毁路线搜索对象: its answer comes later, so the next search or onDestroy destroys it
			} catch (Exception e) {
				System.out.println("绘制路线失败："+e.getMessage().toString());
			}
		}
	  
	  
	  
	  /**
	   * Runs on a worker thread. It posts what=0 with the order map or what=500 with the server's
	   * msg, the reply's HTTP code, or a network error text when the request fails.
	   */
	  protected void getOrdersConText(String orderids) {
		  // Exceptions anywhere below, including a JSON key the reply lacks, end in the generic
		  // network-error message.
		  try {
			   	// 路径
			   	String path = Dom.ALL_Path+"/order/getorderinfo";
				// 参数
				String data = "logintoken="+Dom.LoginToken+"&orderid="+orderids;
				// 把参数转成字节数组
				byte[] entity = data.getBytes();
				// 得到网络上的地址
				URL url = new URL(path);
				// 得到连接的对象
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Only the connect timeout is set; reading the reply has no timeout of its own.
				conn.setConnectTimeout(50000);
				// 设置请求方式为Post请求方式
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				conn.setRequestProperty("contentType", "utf-8");

				// Content-Length is the byte count of the form body, not its character count.
				conn.setRequestProperty("Content-Length",
						String.valueOf(entity.length));// 设置数据的长度
				// 把数据传递给服务器
				OutputStream os = conn.getOutputStream();
				os.write(entity);// post请求的表单参数
				// getResponseCode sends the written body and waits for the status; only 200 goes
				// on to parse the reply.
				int code = conn.getResponseCode();
				if (code == 200) {
					// 得到服务器回传的响应信息
					InputStream is = conn.getInputStream();
					// 得到服务器返回的二进制数据
					byte[] data1 = StreamTool.read(is);
					// 二进制转换成字符串
					String result = new String(data1);
					System.out.println("获取订单详情"+result);
					// 解析json
					JSONObject jsonObject = new JSONObject(result);
					// getString turns a JSON boolean into text, so both true and "true" pass this
					// check.
					String  success=jsonObject.getString("success");
					if( success.equals("true")){
						// data is read as text and parsed again, which works because getString
						// returns a nested object as its JSON text.
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						HashMap<String, String> map = new HashMap<>();
						// getString throws on any missing key, so one absent field drops the whole
						// reply into the catch.
						map.put("id", jsonObject1.getString("id")); // 订单id
						map.put("billnum", jsonObject1.getString("billnum")); // 订单编号
						map.put("easeid", jsonObject1.getString("easeid")); // 聊天对象的easeid
						// The nickname and avatar go straight into Dom from this worker thread;
						// the chat button reads them later when it saves the contact.
						Dom.touname=jsonObject1.getString("mynick");
						Dom.touface=jsonObject1.getString("myface");
						map.put("mp", jsonObject1.getString("mp"));
						map.put("dist", jsonObject1.getString("dist"));
						map.put("forward", jsonObject1.getString("forward")); // 方向
						map.put("times", jsonObject1.getString("times"));
						map.put("timely", jsonObject1.getString("timely")); // 1预约
						map.put("timestr", jsonObject1.getString("timestr")); //订单时间
						map.put("slat", jsonObject1.getString("slat")); //开始纬度
						map.put("slng", jsonObject1.getString("slng")); //开始经度
						map.put("otype", jsonObject1.getString("objtype")); //货物类型
						map.put("objinfo", jsonObject1.getString("objinfo")); //货物详情
					    // 取货地址
						map.put("foaddr", jsonObject1.getString("saddr")+jsonObject1.getString("foaddr")); 
						// 送达地址
						map.put("toaddr", jsonObject1.getString("eaddr")+jsonObject1.getString("toaddr"));
						
						map.put("elat", jsonObject1.getString("elat")); //终点纬度
						map.put("elng", jsonObject1.getString("elng")); //终点经度
						map.put("useradd", jsonObject1.getString("useradd")); // 小费
						map.put("foname", jsonObject1.getString("foname")); // 取货人姓名
						map.put("fophone", jsonObject1.getString("fophone")); // 取货人电话
						map.put("toname", jsonObject1.getString("toname")); // 送货人姓名
						map.put("tophone", jsonObject1.getString("tophone")); // 送货人电话
						// The fare shown is the server's total field.
						map.put("price", jsonObject1.getString("total")); //运费
						map.put("status", jsonObject1.getString("status")); //订单状态
						map.put("statuscode", jsonObject1.getString("statuscode")); //订单状态码
						// Both deadlines are epoch seconds; initView compares them with
						// System.currentTimeMillis() / 1000.
						map.put("needpick",jsonObject1.getString("needpick")); //取货截止时间(秒)
						map.put("fnpick",jsonObject1.getString("fnpick")); //送达截止时间(秒)
						// The order reaches the main thread only through this message; initView
						// and AddOverlay never see a partly filled map.
						Message msg=new Message();
						msg.what=0;
						msg.obj=map;
						handler.sendMessage(msg);
						
					}else{
						// A failed lookup shows the server's msg text as a toast.
						Message msg=new Message();
						msg.what=500;
						msg.obj=jsonObject.getString("msg");
						handler.sendMessage(msg);
					}
				} else {
					handler.sendMessage(handler.obtainMessage(500, "httpCode:" + code));
				}
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
		}
	  }
	  
	  /**
		 * 实现定位结果监听
		 *
		 */
		public class MyLocationListener implements BDLocationListener {
			@Override
			public void onReceiveLocation(BDLocation location) {			
				// Any failure inside, such as a null or empty city on the first fix, shows the
				// location-permission toast and leaves isFirstLoc unchanged.
				try {
					// 设置定位数据
					latLng = new LatLng(location.getLatitude(), location.getLongitude()); 
					// The heading is a fixed value and the accuracy circle uses the fix radius.
					MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					System.out.println("------------当前定位："+Dom.prov+Dom.city+Dom.area);
					// Every fix updates the shared position that both navigation buttons use as
					// their origin.
					Dom.my_latitude=location.getLatitude();
					Dom.my_longitude=location.getLongitude();
					if (isFirstLoc) {
						LatLng now_latLng = new LatLng(location.getLatitude(), location.getLongitude());
						// 首次定位时移动地图到当前位置
						MapStatus.Builder builder = new MapStatus.Builder();
						// Only the first fix moves the camera, to zoom 14, so later fixes do not
						// pull the view away from where the user panned.
						builder.target(now_latLng).zoom(14.0f);
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
						Dom.country=location.getCountry();
						Dom.prov=location.getProvince();
						// A trailing 市 is dropped, e.g. 杭州市 becomes 杭州, and other names are kept
						// as they are.
						if (location.getCity().substring(location.getCity().length()-1).equals("市")) {
							Dom.city=location.getCity().substring(0, location.getCity().length()-1);
						}else {
							Dom.city=location.getCity();
						}
						Dom.area=location.getDistrict();
						isFirstLoc = false; // a fix without a city leaves it for the next one
						
						// Location type is checked only on the first fix, so these toasts appear
						// at most once unless that fix throws first.
						if (location.getLocType() == BDLocation.TypeGpsLocation) {
						} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
						} else if (location.getLocType() == BDLocation.TypeServerError) {
							Toast.makeText(DingDanContextActivity.this, "服务器错误，请检查", Toast.LENGTH_SHORT).show();
						} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
							Toast.makeText(DingDanContextActivity.this, "网络错误，请检查", Toast.LENGTH_SHORT).show();
						} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
							Toast.makeText(DingDanContextActivity.this, "手机模式错误，请检查是否飞行", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(DingDanContextActivity.this, "定位失败，请检查定位相关权限", Toast.LENGTH_LONG).show();
				}
			}
		}
	  
	  /**
	   * One listener serves every route search; only the cycling callback has a body.
	   */
	  OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

			public void onGetDrivingRouteResult(DrivingRouteResult result) {
			}

			public void onGetTransitRouteResult(TransitRouteResult result) {
			}

			public void onGetMassTransitRouteResult(
					MassTransitRouteResult result) {
			}

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
			}

			@Override
			public void onGetBikingRouteResult(BikingRouteResult result) {
				// 获取结果
				if (result != null) {
					// 1.创建一个路线对象
					BikingRouteOverlay overlay = new BikingRouteOverlay(
							mBaiduMap);  
					// 2.将第一条骑行路线放到路线对象中
					if (result.getRouteLines().size() > 0) {
						// Only the first returned route is drawn, and an empty route list draws
						// nothing.
						overlay.setData(result.getRouteLines().get(0));
						// 3.将路线添加到地图上
						overlay.addToMap();
					}
				}
			}

			@Override
			public void onGetIndoorRouteResult(IndoorRouteResult arg0) {
			}
		};
		  /**
		   * The countdown now running, kept so a refetch in initView can cancel it before starting
		   * a new one.
		   */
		  CountDownTimer timeCount;
		  class TimeCount extends CountDownTimer {
				public TimeCount(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
				}
				@Override
				public void onFinish() {//计时完毕时触发
					// Shows the saved status with the overdue mark once the countdown ends.
					tv_status.setText(status+"[已超时]");
				} 
				@Override
				public void onTick(long millisUntilFinished){//计时过程显示
					// Whole minutes left by integer division, e.g. 599000 ms shows 9.
					tv_status.setText(status+"["+millisUntilFinished / 60000+"分钟后超时]");
					
				}
			}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Each release is guarded because initMap may have failed before creating these
			// objects.
			if (mMapView != null) {
				mMapView.onDestroy();
			}
			// The listener is unregistered before stop, so no later fix reaches the destroyed map.
			if (mLocationClient != null) {
				mLocationClient.unRegisterLocationListener(myListener);
				mLocationClient.stop();
			}
			// Releases the last route search, which AddOverlay keeps alive until its result
			// arrives.
			if (search != null) {
				search.destroy();
			}
			
			
		}

		@Override
		protected void onPause() {
			super.onPause();
			// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
			mMapView.onPause();
		}

		@Override
		protected void onResume() {
			super.onResume();
			// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
			mMapView.onResume();
		}
		
		
		// 百度地图参数
		public LocationClient mLocationClient;
		/**
		 * A single listener instance, so the same object that initMap registers is the one
		 * onDestroy unregisters.
		 */
		public BDLocationListener myListener = new MyLocationListener();
		/**
		 * Cleared by the first location fix that fills the region.
		 */
		private boolean isFirstLoc = true;// 是否首次定位
		// 拍照返回后刷新页面
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A photo confirmed with RESULT_OK in either state refetches the order; the new
			// message redraws the route and rebuilds the views and countdown for the new status.
			if (requestCode==1000&&resultCode==RESULT_OK) { // 取货已经拍照
				   new Thread ( new Runnable() {
						@Override
						public void run() {
							getOrdersConText(orderid);
						}
					} ).start();
			}else if (requestCode==1001&&resultCode==RESULT_OK) { // 送达已经拍照
				   new Thread ( new Runnable() {
						@Override
						public void run() {
							getOrdersConText(orderid);
						}
					} ).start();
		    }
		}
		
		
}
