/*
 * Keeps a live list of incoming orders fed by a WebSocket and lets the user grab one over HTTP.
 * Each socket message is parsed on the main thread: "neworder" puts a group of rows at the top
 * unless its body id matches the first-row id of a stored group, "delorder" removes the group
 * whose first-row id equals the body, and after either the list is trimmed to 20 groups by
 * dropping the last one. neworders is handed by reference to ListViewOrdersAdapter, so changes
 * appear only when a handler message calls notifyDataSetChanged. A heartbeat re-posted every 10
 * seconds rebuilds a closed or null client while Dom.order_isopen is set and closes it otherwise,
 * and each new connection sends an init MessageBody after its blocking handshake. A row's button
 * grabs the order on a worker thread, and success removes that group and opens
 * DingDanContextActivity with its id.
 */
package com.calrolia.ashuangyunli.asfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.MessageBody;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.asactivity.DingDanContextActivity;
import com.calrolia.ashuangyunli.utils.JWebSocketClient;
import com.calrolia.ashuangyunli.utils.StreamTool;
import com.calrolia.ashuangyunli.utils.TTSUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMain extends Fragment {
    ListView listView;
    ListViewOrdersAdapter adapter;
    Context context;
    int selectorPosition = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * every case below runs there and may touch the views; codes 0, 1 and 2 are sent by the socket
     * and grab paths, and 500 carries an error text in msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://删除成功刷新
                    listView.requestLayout();
                    // The adapter holds the same list object as neworders, so only this call makes
                    // it re-read the changed list.
                    adapter.notifyDataSetChanged();
                    break;
                case 2://抢单成功刷新
                    listView.requestLayout();
                    adapter.notifyDataSetChanged();
                    // getOrder puts the grabbed order id in msg.obj, and it is passed on so the
                    // detail screen can load that order.
                    String id=msg.obj.toString();
                    Intent intent = new Intent(context, DingDanContextActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                    break;
                case 0://收到新单刷新
                    listView.requestLayout();
                    adapter.notifyDataSetChanged();
                    System.out.println("Socket数据" + msg.obj.toString());
                    // Dom.tts_isopen is written by the switch in FragmentSetting; msg.obj is the
                    // "cont" text of the new order, so that text is what gets spoken.
                    if (Dom.tts_isopen) {
                        TTSUtils.getInstance().speak(msg.obj.toString());
                    }
                    break;
                case 500:
                    Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Each element is one order group, a list of row maps built from a "neworder" list; index 0 is
     * the newest, and the "id" of a group's first row is the key used for duplicate checks,
     * deletion and grabbing. At most 20 groups remain after each message.
     */
    ArrayList<ArrayList<HashMap<String, String>>> neworders = new ArrayList<>();
    public static String IP_ADDRESS = Dom.Socket_Path;
    public static int PORT = 9500;
    /**
     * URI.create throws IllegalArgumentException on a malformed path, which would fail while the
     * fragment is being constructed.
     */
    URI uri = URI.create(IP_ADDRESS);
    /**
     * The first client, connected once in onCreateView; the heartbeat and reconnectWs later
     * replace this field with new clients that handle messages the same way.
     */
    JWebSocketClient client = new JWebSocketClient(uri) {
        @Override
        public void onMessage(String message) {
            handler.post(() -> { // the list the adapter shows changes on the main thread only
            System.out.println("socket返回：" + message);
            JSONObject jso;
            try {
                jso = new JSONObject(message);
                // A message without "cmd", or with a missing field further on, throws
                // JSONException, which drops the message and closes the connection through the
                // catch below.
                if (jso.get("cmd").equals("neworder")) {
                    // The body is turned to text and parsed again, so it is read the same whether
                    // it arrives as a nested object or as a string holding one.
                    JSONObject neworder = new JSONObject(jso.get("body").toString());
                    String id = neworder.getString("id");
                    String cont = neworder.getString("cont");
                    JSONArray list = new JSONArray(neworder.getString("list"));
                    ArrayList<HashMap<String, String>> qyorderList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject Row = list.getJSONObject(i);
                        HashMap<String, String> neword = new HashMap<>();
                        neword.put("id", Row.getString("id"));
                        neword.put("billnum", Row.getString("billnum"));
                        neword.put("dis", Row.getString("dis"));
                        // The type and description are joined with no separator; the inner adapter
                        // shows this value in tv_contxt.
                        neword.put("otype", Row.getString("otype") + Row.getString("odesc"));
                        neword.put("foaddr", Row.getString("foaddr"));
                        neword.put("toaddr", Row.getString("toaddr"));
                        neword.put("price", Row.getString("price"));
                        qyorderList.add(neword);
                    }
                    boolean isexists = false;
                    // Example: with stored groups whose first rows have ids 7 and 5, a neworder
                    // whose body id is 5 is ignored, so no refresh or speech happens.
                    if (neworders.size() > 0) {
                        for (ArrayList<HashMap<String, String>> oldorder : neworders) {
                            if (oldorder.get(0).get("id").equals(id)) {
                                isexists = true;
                                break;
                            }
                        }
                    }
                    if (!isexists) {
                        // Inserting at 0 keeps the newest order at the top of the list.
                        neworders.add(0, qyorderList);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = cont;
                        handler.sendMessage(msg);
                    }

                } else if (jso.get("cmd").equals("delorder")) {
                    // The delete body is just the order id as text, compared against each group's
                    // first-row id.
                    String deid = jso.get("body").toString();
                    if (neworders.size() > 0) {
                        for (int i = 0; i < neworders.size(); i++) {
                            if (neworders.get(i).get(0).get("id").equals(deid)) {
                                System.out.println("删除前" + neworders.size());
                                neworders.remove(i);
                                System.out.println("删除后" + neworders.size());
                                Message msg = new Message();
                                msg.what = 1;
                                handler.sendMessage(msg);
                                // Only the first matching group is removed.
                                break;
                            }
                        }
                    }
                }
                // 最多保留20个任务订单
                if (neworders.size() > 20) {
                    // Each message adds at most one group, so one removal keeps the cap: 21 groups
                    // become 20 by dropping the oldest at the end.
                    neworders.remove(neworders.size() - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // closeConnect leaves client null, so the next heartbeat tick takes the branch
                // that builds and connects a fresh client.
                closeConnect();
            }
            });
        }
    };// 心跳包机制

    /**
     * Schedules the heartbeat on the main looper; it is separate from handler, which carries the
     * UI update codes.
     */
    private Handler mHandler = new Handler();
    /**
     * 10 × 1000 = 10,000 ms between heartbeat ticks.
     */
    private static final long HEART_BEAT_RATE = 10 * 1000;// 心跳检测频率
    /**
     * Each tick does one of three things: reconnects a closed client, builds a client when the
     * field is null (after closeConnect), or closes the connection when ordering is switched off;
     * it then re-posts itself, so ticks continue until onDestroyView removes them.
     */
    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            if(Dom.order_isopen){
                if (client != null) {
                    System.out.println("心跳包检测中....当前检查状态为：" + client.isOpen());
                    if (client.isClosed()) {
                        // reconnectWs removes pending ticks, but this run re-posts itself at the
                        // end, so the heartbeat keeps going after a reconnect.
                        reconnectWs();
                    }
                } else {
                    // Reached after closeConnect has nulled the field, for example when the
                    // ordering switch went off and then on again, or after a JSON error.
                    new Thread(() -> { // the handshake waits off the main thread
                    try {
                        client = new JWebSocketClient(uri) {
                            @Override
                            public void onMessage(String message) {
                                handler.post(() -> { // the list the adapter shows changes on the main thread only
                                System.out.println("socket返回：" + message);
                                JSONObject jso;
                                try {
                                    jso = new JSONObject(message);
                                    if (jso.get("cmd").equals("neworder")) {
                                        JSONObject neworder = new JSONObject(jso.get("body").toString());
                                        String id = neworder.getString("id");
                                        String cont = neworder.getString("cont");
                                        JSONArray list = new JSONArray(neworder.getString("list"));
                                        ArrayList<HashMap<String, String>> qyorderList = new ArrayList<>();
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject Row = list.getJSONObject(i);
                                            HashMap<String, String> neword = new HashMap<>();
                                            neword.put("id", Row.getString("id"));
                                            neword.put("billnum", Row.getString("billnum"));
                                            neword.put("dis", Row.getString("dis"));
                                            neword.put("otype", Row.getString("otype") + Row.getString("odesc"));
                                            neword.put("foaddr", Row.getString("foaddr"));
                                            neword.put("toaddr", Row.getString("toaddr"));
                                            neword.put("price", Row.getString("price"));
                                            qyorderList.add(neword);
                                        }
                                        boolean isexists = false;
                                        if (neworders.size() > 0) {
                                            for (ArrayList<HashMap<String, String>> oldorder : neworders) {
                                                if (oldorder.get(0).get("id").equals(id)) {
                                                    isexists = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isexists) {
                                            neworders.add(0, qyorderList);
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = cont;
                                            handler.sendMessage(msg);
                                        }

                                    } else if (jso.get("cmd").equals("delorder")) {
                                        String deid = jso.get("body").toString();
                                        if (neworders.size() > 0) {
                                            for (int i = 0; i < neworders.size(); i++) {
                                                if (neworders.get(i).get(0).get("id").equals(deid)) {
                                                    System.out.println("删除前" + neworders.size());
                                                    neworders.remove(i);
                                                    System.out.println("删除后" + neworders.size());
                                                    Message msg = new Message();
                                                    msg.what = 1;
                                                    handler.sendMessage(msg);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // 最多保留20个任务订单
                                    if (neworders.size() > 20) {
                                        neworders.remove(neworders.size() - 1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    closeConnect();
                                }
                                });
                            }
                        };
                        // Waits for the handshake on its own thread before init is sent.
                        client.connectBlocking();
                        // client is a shared field that closeConnect can set to null from the main
                        // thread while this thread waits, hence the null check before use.
                        if (client != null && client.isOpen()) {
                            // The init message with Dom.UserID is sent once per new connection,
                            // right after the handshake succeeds.
                            String tosrvStr=new MessageBody("", Dom.UserID, "init", "").ToString();
                            System.out.println(tosrvStr);
                            client.send(tosrvStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }).start();
                }
            }else{
                // The heartbeat keeps running while ordering is off, so switching it back on
                // reconnects within one tick through the null branch.
                closeConnect();
            }

            // Re-posted on every path, including after reconnectWs and closeConnect.
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    /**
     * Replaces the closed client with a new one on a background thread; a closed client is not
     * reused, and the same init message is sent once it opens.
     */
    private void reconnectWs() {
        mHandler.removeCallbacks(heartBeatRunnable);
        new Thread() {
            @Override
            public void run() {
                try {
                    client = new JWebSocketClient(uri) {
                        @Override
                        public void onMessage(String message) {
                            handler.post(() -> { // the list the adapter shows changes on the main thread only
                            System.out.println("socket返回：" + message);
                            JSONObject jso;
                            try {
                                jso = new JSONObject(message);
                                if (jso.get("cmd").equals("neworder")) {
                                    JSONObject neworder = new JSONObject(jso.get("body").toString());
                                    String id = neworder.getString("id");
                                    String cont = neworder.getString("cont");
                                    JSONArray list = new JSONArray(neworder.getString("list"));
                                    ArrayList<HashMap<String, String>> qyorderList = new ArrayList<>();
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject Row = list.getJSONObject(i);
                                        HashMap<String, String> neword = new HashMap<>();
                                        neword.put("id", Row.getString("id"));
                                        neword.put("billnum", Row.getString("billnum"));
                                        neword.put("dis", Row.getString("dis"));
                                        neword.put("otype", Row.getString("otype") + Row.getString("odesc"));
                                        neword.put("foaddr", Row.getString("foaddr"));
                                        neword.put("toaddr", Row.getString("toaddr"));
                                        neword.put("price", Row.getString("price"));
                                        qyorderList.add(neword);
                                    }
                                    boolean isexists = false;
                                    if (neworders.size() > 0) {
                                        for (ArrayList<HashMap<String, String>> oldorder : neworders) {
                                            if (oldorder.get(0).get("id").equals(id)) {
                                                isexists = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!isexists) {
                                        neworders.add(0, qyorderList);
                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.obj = cont;
                                        handler.sendMessage(msg);
                                    }

                                } else if (jso.get("cmd").equals("delorder")) {
                                    String deid = jso.get("body").toString();
                                    if (neworders.size() > 0) {
                                        for (int i = 0; i < neworders.size(); i++) {
                                            if (neworders.get(i).get(0).get("id").equals(deid)) {
                                                System.out.println("删除前" + neworders.size());
                                                neworders.remove(i);
                                                System.out.println("删除后" + neworders.size());
                                                Message msg = new Message();
                                                msg.what = 1;
                                                handler.sendMessage(msg);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // 最多保留20个任务订单
                                if (neworders.size() > 20) {
                                    neworders.remove(neworders.size() - 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                closeConnect();
                            }
                            });
                        }
                    };
                    // Blocks this background thread until the handshake finishes or fails; a
                    // failure leaves the client closed, and the next tick calls this method again.
                    client.connectBlocking();
                    if (client != null && client.isOpen()) {
                        String tosrvStr=new MessageBody("", Dom.UserID, "init", "").ToString();
                        System.out.println(tosrvStr);
                        client.send(tosrvStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to
        // container.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        context = getActivity();
        //语音播报
        TTSUtils.getInstance().speak("开始听单");
        // The heartbeat is started here on the main thread, so checks begin even when this first
        // connect fails, and onDestroyView's removal of it cannot be undone by the connect thread.
        new Thread(() -> { // the handshake waits off the main thread
        try {
            // If closeConnect has already nulled the field, for a view created again after
            // onDestroyView, this throws, the catch below swallows it, and the heartbeat's null
            // branch creates the client instead.
            client.connectBlocking();
            if (client != null && client.isOpen()) {
                String tosrvStr=new MessageBody("", Dom.UserID, "init", "").ToString();
                System.out.println(tosrvStr);
                client.send(tosrvStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }).start();
        // 开启心跳检测
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);


        listView = view.findViewById(R.id.ddlist);
        // The adapter shares neworders and calls myOnItemClickListener with each row's position as the
        // view tag.
        adapter = new ListViewOrdersAdapter(context, myOnItemClickListener, neworders);
        // Rows are bound from neworders as it stands now, and later socket updates refresh it
        // through the handler.
        listView.setAdapter(adapter);

        return view;
    }

    public void onResume() {
        super.onResume();
        // Rebinds rows in case neworders changed while the fragment was not in front.
        adapter.notifyDataSetChanged();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // A new view's onCreateView starts the heartbeat again, which connects a new client.
        mHandler.removeCallbacks(heartBeatRunnable);
        // Closing here also nulls client, so a recreated view connects through the heartbeat
        // instead of the old client.
        closeConnect();
    }

    /**
     * Runs on the worker thread started by the click listener, since blocking network calls are
     * not allowed on the main thread; results reach the UI only through handler.
     */
    protected void getOrder(String orderid) {
        try {
            String path = Dom.ALL_Path+"/order/graborder";
            // Form body for the POST, sending the login token and the order id as two fields.
            String data = "logintoken=" + Dom.LoginToken+"&orderid="+orderid;
            byte[] entity = data.getBytes();
            URL url = new URL(path);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connection attempts give up after 50,000 ms, and the catch then shows the network
            // error toast.
            conn.setConnectTimeout(50000);// 设置超时时间
            conn.setRequestMethod("POST");// 设置请求方式
            //设置请求头信息
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("contentType", "utf-8");
            conn.setRequestProperty("Content-Length",String.valueOf(entity.length));
            //设置请求体
            conn.getOutputStream().write(entity);
            // The first getResponseCode call sends the request and waits for the reply; the second
            // call below returns the same stored code.
            conn.getResponseCode();//获得响应码
            // Any other status ends with no message to the handler, so nothing is shown.
            if (conn.getResponseCode() == 200) {
                // 获得服务器响应的流
                InputStream InStream = conn.getInputStream();
                // StreamTool.read collects the response body into bytes, which are decoded with
                // the platform default charset.
                byte[] result=StreamTool.read(InStream);
                String str = new String(result);
                System.out.println("抢单" + str);
                JSONObject jso = new JSONObject(str);
                // The grab succeeds only when "success" reads as the text "true"; otherwise the
                // server's "msg" text is shown as a toast.
                if (jso.getString("success").equals("true")) {
                    handler.post(() -> { // the list the adapter shows changes on the main thread only
                    // If a delorder already removed this group, no match is found, so no message
                    // is sent and the detail screen does not open.
                    for (int i = 0; i < neworders.size(); i++) {
                        if (neworders.get(i).get(0).get("id").equals(orderid)) {
                            System.out.println("删除前" + neworders.size());
                            neworders.remove(i);
                            System.out.println("删除后" + neworders.size());
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = orderid;
                            handler.sendMessage(msg);
                            break;
                        }
                    }
                    });
                }else{
                    Message msg = new Message();
                    msg.what = 500;
                    msg.obj = jso.getString("msg");
                    handler.sendMessage(msg);
                }
            }

        } catch (Exception e) {
            // Any failure, including a malformed reply or a missing "success" field, ends here
            // with the same generic toast.
            handler.sendMessage(handler.obtainMessage(500, "网络错误，请重试"));
        }
    }

    /**
     * Closes the current client if there is one; the finally block nulls the field even when close
     * throws, which is the signal the heartbeat uses to build a new client.
     */
    private void closeConnect() {
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    /**
     * Shared by every grab button; the adapter stores the row position as each button's tag.
     */
    private View.OnClickListener myOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // The id is read on the main thread before the worker starts, so the request uses this
            // order even if the list shifts meanwhile.
            final String orderid = neworders.get(position).get(0).get("id");
            System.out.println("-----------" + orderid);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getOrder(orderid);
                }
            }).start();
        }
    };

}
