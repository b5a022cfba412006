/*
 * Receives order messages over a WebSocket, keeps a short list of recent orders and reads each new
 * order aloud. Pressing the connect button opens the socket on a background thread and sends a
 * location message. Each incoming message whose cmd is "neworder" is parsed and checked by id
 * against neworders; only an unseen order is stored, and its content is posted through handler,
 * which shows it in tv_reply and speaks it through TTSUtils. A separate TextToSpeech engine, set
 * up in initTTS, serves btn0, while btn1 speaks through TTSUtils. tv_reply is bound in initServer,
 * which runs before the connect button can be pressed, so the handler has its view before any
 * order arrives.
 */
package com.calrolia.ashuangyunli;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolia.ashuangyunli.utils.JWebSocketClient;
import com.calrolia.ashuangyunli.utils.TTSUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidTTSActivity extends Activity implements View.OnClickListener{
    /**
     * Newest order first; each map holds the keys "id" and "cont", and onMessage trims the list
     * back to 20 entries.
     */
    ArrayList<HashMap<String, String>> neworders = new ArrayList<>();
    //创建一个WebSocket客户端并初始化
    public static String IP_ADDRESS = "ws://203.0.113.10:999";
    public static int PORT = 9500;

    /**
     * Built once from IP_ADDRESS when the activity is constructed, so changing IP_ADDRESS
     * afterwards does not affect this client.
     */
    URI uri = URI.create(IP_ADDRESS);
    JWebSocketClient client = new JWebSocketClient(uri) {
        @Override
        public void onMessage(String message) {
            Log.e("JWebSClientService", message);
            try {
                JSONObject jsonObject = new JSONObject(message);
                // get throws JSONException when "cmd" is missing, which the catch below swallows;
                // messages with any other cmd skip straight to the size cap.
                if(jsonObject.get("cmd").equals("neworder")){
                    // Re-parsing the string form accepts body either as a nested JSON object or as
                    // a string that holds JSON.
                    JSONObject body = new JSONObject(jsonObject.get("body").toString());
                    String id = body.getString("id");
                    String cont = body.getString("cont");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", id);
                    map.put("cont", cont);
                    boolean isexists = false;
                    // Linear scan of at most 20 entries; if an order with the same id was already
                    // received, nothing is stored and nothing is spoken.
                    if (neworders.size() > 0) {//判断是否有订单
                        for (HashMap<String, String> hashMap : neworders) {
                            System.out.println(hashMap.get("id") + "-----" + id);
                            if (hashMap.get("id").equals(id)) {
                                isexists = true;//如果存在则不加入订单队列
                                break;
                            }
                        }
                    }
                    if (!isexists) {
                        // Inserting at index 0 keeps the oldest order at the tail, which is the
                        // entry the cap removes.
                        neworders.add(0, map);
                        // The text goes through handler because the Handler was created with the
                        // activity on the main thread, where handleMessage may update the view.
                        Message message1 = new Message();
                        message1.what = 0;
                        message1.obj = cont;
                        handler.sendMessage(message1);
                    }
                }
                // Example: with 20 stored orders a new id raises the size to 21, so the last and
                // oldest entry is removed, leaving 20.
                if (neworders.size() > 20) {//订单最多存20个，滚掉旧的
                    neworders.remove(neworders.size() - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    Button bt_connect = null;
    TextView tv_reply = null;
    /**
     * Shows the order text and speaks it; obj comes from getString, so it is not null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tv_reply.setText(msg.obj.toString());
            TTSUtils.getInstance().speak(msg.obj.toString());
        }
    };

    private TextToSpeech textToSpeech = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_tts_layout);
        findViewById(R.id.btn0).setOnClickListener(this);
        findViewById(R.id.btn1).setOnClickListener(this);
        initTTS();
        initServer();
    }

    /**
     * 初始化webservice
     *
     */
    public void initServer() {
        bt_connect = findViewById(R.id.bt_connect);
        tv_reply = findViewById(R.id.tv_reply);
        bt_connect.setOnClickListener(view -> new Thread(() -> { // the handshake waits off the main thread
            try {
                //连接
                client.connectBlocking();
                // The "start listening" prompt and the first message, a MessageBody serialized
                // with ToString, go out only once the handshake has left the socket open.
                if (client != null && client.isOpen()) {
                    TTSUtils.getInstance().speak("开始听单");
                    MessageBody msg = new MessageBody("", "3", "location", "90.43655,112.365224");
                    String str = msg.ToString();
                    System.out.println(str);
                    client.send(str);
                }
            } catch (Exception e) {
                // Any failure, including an interrupted wait for the handshake, is only printed.
                e.printStackTrace();
            }

        }).start());
    }
    /**
     * 关闭连接
     */
    private void closeConnect() {
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the field is cleared even when close throws.
            client = null;
        }
    }
    /**
     * 初始化文字转语音引擎
     */
    private void initTTS()
    {
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Pitch and rate 1.0 are the engine defaults; startAuto changes the rate later.
                if (status == TextToSpeech.SUCCESS) {
                    // 设置音调，值越大声音越尖（女生），值越小则变成男声，1.0是常规
                    textToSpeech.setPitch(1.0f);
                    // 设置语速，1.0是常规
                    textToSpeech.setSpeechRate(1.0f);
                    // 设置朗读语言
                    int supportedUs = textToSpeech.setLanguage(Locale.US);

                    // The later setLanguage call wins, so the engine speaks Simplified Chinese;
                    // both results are only logged, where true means data is missing or the
                    // language is unsupported.
                    int supportedChinese = textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
                    Log.i("zhh_tts", "US支持否？--》" + (supportedUs == TextToSpeech.LANG_MISSING_DATA
                            || supportedUs == TextToSpeech.LANG_NOT_SUPPORTED) + "" + "\nzh-CN支持否》--》" + (supportedChinese == TextToSpeech.LANG_MISSING_DATA
                            || supportedChinese == TextToSpeech.LANG_NOT_SUPPORTED));

                } else {
                    // On failure the engine object still exists but was never configured.
                    Toast.makeText(AndroidTTSActivity.this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

 @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn0) {
            // Uses the activity's own engine at a faster rate, while btn1 below uses the shared
            // TTSUtils helper.
            startAuto("示例速递实时单，您有一个新的订单请查看");
        }
        if (view.getId()==R.id.btn1) {
            TTSUtils.getInstance().speak( "示例速递实时单，您有一个新的订单请查看");
        }
    }

    /**
     * 文本转语音自动播放部分代码
     */
    private void startAuto(String s) {
        // Pitch and rate set here persist for every later speak call on this engine.
        textToSpeech.setPitch(1.0f);
        textToSpeech.setSpeechRate(1.5f);
        // QUEUE_FLUSH drops anything still queued on this engine before speaking s.
        textToSpeech.speak(s, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only halts current speech; the engine stays alive until onDestroy.
        textToSpeech.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket is closed and the engine shut down; textToSpeech must not be used after this.
        closeConnect();
        textToSpeech.shutdown();
    }
}
