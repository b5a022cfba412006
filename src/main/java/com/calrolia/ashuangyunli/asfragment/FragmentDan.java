/*
 * Shows the courier's orders for one delivery status at a time, chosen from a one-row grid of five
 * statuses above the list. Picking a status, or opening the view, shows a progress dialog and
 * starts a worker thread that runs getOrders. getOrders posts the form to the server, parses the
 * JSON reply into maps and sends the result to handler. On the UI thread, handler fills listdata,
 * which the list adapter also holds, but only if the reply is for the status selected in
 * selectorPosition. Tapping an order opens DingDanContextActivity with that order's id.
 */
package com.calrolia.ashuangyunli.asfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.asactivity.DXGridViewAdapter;
import com.calrolia.ashuangyunli.asactivity.DingDanContextActivity;
import com.calrolia.ashuangyunli.utils.StreamTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDan extends Fragment {
	/**
	 * Holds the orders on screen. It is the same list object the adapter shows, so it is changed
	 * only on the UI thread, in handler.
	 */
	ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	ListViewOrdersListViewAdapter adapter;
	Context context;
	ListView listView;
	ProgressDialog mDialog;
	/**
	 * Index into typelist of the status picked last. The handler reads it to drop replies for
	 * older taps.
	 */
	int selectorPosition=0;
	ArrayList<HashMap<String, String>> typelist = new ArrayList<HashMap<String, String>>();
	/**
	 * Created on the UI thread, so the worker thread in getOrders posts here instead of touching
	 * views itself. Message 0 puts the loaded orders (obj) in the list, unless another status was
	 * tapped since, and closes the dialog; 500 shows the server's "msg" text and closes it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (!msg.getData().getString("type").equals(typelist.get(selectorPosition).get("id"))) {
					break; // the load of the status tapped last is still to come
				}
				// If any step of the refresh throws, a toast is shown instead, and the dialog
				// stays open because dismiss comes last.
				try {
					listdata.clear();
					listdata.addAll((ArrayList<HashMap<String, String>>) msg.obj);
					listView.requestLayout();
					adapter.notifyDataSetChanged();
					mDialog.dismiss();
				} catch (Exception e) {
					Toast.makeText(context, "数据丢失请重试", Toast.LENGTH_LONG).show();
				}
				break;
			case 500:
				// This case does not check the type, so an error from an older status load still
				// shows its text and closes the current dialog.
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
				mDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dan, container, false);
		context = getActivity();

		GridView gridview1 = view.findViewById(R.id.gridview1);
		typelist.clear(); // a recreated view lists the five statuses once

		// Each id is sent as the status parameter in getOrders and compared again in handler. Each
		// name is the label in the grid.
		HashMap<String, String> type1 = new HashMap<>();
		type1.put("id", "Picking");
		type1.put("name", "待取货");
		typelist.add(type1);
		
		HashMap<String, String> type2 = new HashMap<>();
		type2.put("id", "Delivereding");
		type2.put("name", "送货中");
		typelist.add(type2);
		
		HashMap<String, String> type3 = new HashMap<>();
		type3.put("id", "Delivereded");
		type3.put("name", "已送达");
		typelist.add(type3);
		
		HashMap<String, String> type4 = new HashMap<>();
		type4.put("id", "Settled");
		type4.put("name", "已结算");
		typelist.add(type4);
		
		HashMap<String, String> type5 = new HashMap<>();
		type5.put("id", "Safeguarding");
		type5.put("name", "未完成");
		typelist.add(type5);
		ViewGroup.LayoutParams params1 = gridview1.getLayoutParams();
		System.out.println("System.out"+ typelist.size());
		// Sets 250 pixels per column, so five statuses make the grid 1250 pixels wide, with all of
		// them in one row.
		params1.width = typelist.size() * 250;
		gridview1.setLayoutParams(params1);
		gridview1.setNumColumns(typelist.size());
		final DXGridViewAdapter adapter2 = new DXGridViewAdapter(context, typelist,
				false);
		gridview1.setAdapter(adapter2);
		gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				adapter2.changeState(position);
				selectorPosition  = position;
				final String strid=typelist.get(selectorPosition).get("id");
				// A new dialog for each tap, in place of the last one; the handler dismisses it once
				// the list is refreshed.
				mDialog.dismiss();
				mDialog = new ProgressDialog(context);
				mDialog.setMessage("正在加载，请稍后...");
				mDialog.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						getOrders(strid);
					}
				}).start();
			}
		});
		
		// The first load starts before listView and adapter are set. This works because
		// onCreateView runs on the UI thread, so handler cannot process the reply until this
		// method has returned.
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("正在加载，请稍后...");
		mDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// selectorPosition starts at 0, so this first result is accepted unless another
				// status is tapped before it arrives.
				getOrders(typelist.get(0).get("id"));
			}
		}).start();
		listView = view.findViewById(R.id.ddlist);
		// The adapter gets listdata itself, not a copy, so notifyDataSetChanged in handler shows
		// the refilled list.
		adapter = new ListViewOrdersListViewAdapter(context, myOnItemClickListener,
				listdata);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				System.out.println("list长度"+listdata.size()+"-----------------" + position);
				// Position indexes listdata, the same list the adapter displays.
				String strid = listdata.get(position).get("id");
				Intent dingdanintent = new Intent(context,
						DingDanContextActivity.class);
				dingdanintent.putExtra("id", strid);
				startActivity(dingdanintent);
			}
		});

		return view;
	}

	/**
	 * Runs on a worker thread. Every path ends in a message to handler: 0 with the parsed orders
	 * and the type, or 500 with text for a toast.
	 */
	protected void getOrders(String type) {
		try {
			String path = Dom.ALL_Path + "/order/getorderlist";
			// The values are joined without URL encoding. For the first status the body is
			// "logintoken=<token>&status=Picking".
			String datas = "logintoken=" + Dom.LoginToken + "&status="+ type;
			byte[] entity = datas.getBytes();
			URL url = new URL(path);
			final HttpURLConnection orderhc = (HttpURLConnection) url
					.openConnection();
			// The connect timeout is in milliseconds, so 50000 is 50 seconds.
			orderhc.setConnectTimeout(50000);
			orderhc.setRequestMethod("POST");
			orderhc.setDoOutput(true);
			orderhc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			orderhc.setRequestProperty("Accept-Charset", "utf-8");
			orderhc.setRequestProperty("contentType", "utf-8");
			// Content-Length is the byte count of the encoded body, not its character count.
			orderhc.setRequestProperty("Content-Length",
					String.valueOf(entity.length));
			orderhc.getOutputStream().write(entity);
			orderhc.getResponseCode();
			if (orderhc.getResponseCode() == 200) {
				InputStream is = orderhc.getInputStream();
				byte[] data = StreamTool.read(is);
				final String str = new String(data);
				System.out.println("订单列表" + str);

				// Parsed into a list of its own, which replaces the shown results on the main thread.
				ArrayList<HashMap<String, String>> orders = new ArrayList<HashMap<String, String>>();
				JSONObject jb = new JSONObject(str);
				// "success" is compared as text. If the key is missing, getString throws and the
				// catch reports a network error.
				if (jb.getString("success").equals("true")) {
					JSONArray ja = new JSONArray(jb.getString("data"));
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jsonObject = ja.getJSONObject(i);
						HashMap<String, String> order = new HashMap<String, String>();
						// getString throws if any of these keys is missing. The whole list is then
						// dropped and the network error message is sent.
						order.put("id", jsonObject.getString("id"));
						order.put("billnum", jsonObject.getString("billnum"));
						order.put("mp", jsonObject.getString("mp"));
						order.put("dist", jsonObject.getString("dist"));
						order.put("times", jsonObject.getString("times"));
						order.put("timely", jsonObject.getString("timely"));
						order.put("forward", jsonObject.getString("forward"));

						String foaddrs = "";
						String toaddrs = "";
						// A JSON null comes back from getString as the text "null". It is turned
						// into an empty string so "null" is not appended to the address.
						if (jsonObject.getString("foaddr").equals("null")) {
							foaddrs = "";
						} else {
							foaddrs = jsonObject.getString("foaddr");
						}
						if (!jsonObject.getString("toaddr").equals("null")) {
							toaddrs = jsonObject.getString("toaddr");
						}
						// forward "0" keeps start/end as from/to, otherwise they are swapped
						if (jsonObject.getString("forward").equals("0")) {
							// Example: saddr "A", foaddr "1", eaddr "B", toaddr "2". With forward
							// "0" this gives foaddr "A1" and toaddr "B2". With any other value the
							// two are swapped, giving toaddr "A1" and foaddr "B2".
							order.put("foaddr",
									jsonObject.getString("saddr") + foaddrs);
							order.put("toaddr",
									jsonObject.getString("eaddr") + toaddrs);
						} else {
							order.put("toaddr",
									jsonObject.getString("saddr") + foaddrs);
							order.put("foaddr",
									jsonObject.getString("eaddr") + toaddrs);
						}

						order.put("toname", jsonObject.getString("toname"));
						order.put("tophone", jsonObject.getString("tophone"));
						// The server's objtype and total fields are stored under the keys "otype"
						// and "price".
						order.put("otype", jsonObject.getString("objtype"));
						order.put("objinfo", jsonObject.getString("objinfo"));
						order.put("price", jsonObject.getString("total"));
						order.put("status", jsonObject.getString("status"));
						orders.add(order);
					}

					Message msg = new Message();
					msg.what = 0;
					msg.obj = orders;
					// The type sent here is what the handler compares against the current
					// selection.
					msg.getData().putString("type", type);
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 500;
					msg.obj = jb.getString("msg");
					handler.sendMessage(msg);

				}
			} else {
				handler.sendMessage(handler.obtainMessage(500, "httpCode:" + orderhc.getResponseCode()));
			}

		} catch (Exception e) {
			// Catches timeouts, I/O failures and JSON errors alike, and sends all of them as the
			// same network error text.
			handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
		}
	}

	/**
	 * Passed to the list adapter. It reads the Integer stored as the clicked view's tag and only
	 * prints it.
	 */
	private View.OnClickListener myOnItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			System.out.println("-----------"+position);
		}
	};
}
