package com.calrolia.ashuangyunli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.calrolia.ashuangyunli.asfragment.FragmentMain;
import com.calrolia.ashuangyunli.utils.FormPost;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import courier.CourierServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in courier backend on free ports for each test, points the app at it, and
 * clears what the app keeps in static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String RIDER = "13800000001";
    protected CourierServer server;
    /** The app's speech engine (TTSUtils'), made by ECApplication. */
    protected static TextToSpeech appSpeech;

    @Before
    public void startBackend() throws Exception {
        server = new CourierServer(0, 0, new FileInputStream("stubs/orders.json"));
        Dom.ALL_Path = "http://127.0.0.1:" + server.getHttpPort();
        Dom.Socket_Path = "ws://127.0.0.1:" + server.getWsPort();
        FragmentMain.IP_ADDRESS = Dom.Socket_Path;
        AndroidTTSActivity.IP_ADDRESS = Dom.Socket_Path;
        Dom.LoginToken = "0000000000000000";
        Dom.UserID = Dom.UserName = Dom.NickName = Dom.UserFace = Dom.openid = "";
        Dom.authed = Dom.hasauth = Dom.PayPwd = "0";
        Dom.order_isopen = Dom.tts_isopen = true;
        Dom.zhongdianlatLng = null;
        EMClient.getInstance().logout(false, null);
        // the host's speech engine reports that it is ready, as a device's does after it binds
        appSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(appSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    /** Runs the main looper until the condition holds; the app's network calls run on their own threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static String spoken() {
        return shadowOf(appSpeech).getLastSpokenText();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Taps the view that opens the album/camera picker, chooses the item, answers the picker with
     * a photo and the crop with a bitmap, as the host's gallery, camera and cropper would.
     */
    protected static void pickPhoto(Activity activity, View opener, int item) {
        pickPhoto(activity, opener, item, new Intent().putExtra("data", Bitmap.createBitmap(48, 27, Bitmap.Config.ARGB_8888)));
    }

    /** As above, with the cropper's answer given. */
    protected static void pickPhoto(Activity activity, View opener, int item, Intent cropped) {
        ShadowActivity.IntentForResult picker = openPicker(activity, opener, item);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
    }

    /** Taps the opener and chooses the picker's item (0 album, 1 camera); answers the request it starts. */
    protected static ShadowActivity.IntentForResult openPicker(Activity activity, View opener, int item) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Points the app at a backend that is not there: requests are refused. */
    protected static void backendDown() throws IOException {
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        Dom.ALL_Path = "http://127.0.0.1:" + gone.getLocalPort();
    }

    protected static volatile boolean silentHungUp;

    /** A WebSocket address whose server takes the connection but answers nothing, then hangs up after 5 s. */
    protected static String silentServer() throws IOException {
        ServerSocket silent = new ServerSocket(0);
        silentHungUp = false;
        Thread server = new Thread(() -> {
            try (ServerSocket s = silent; Socket taken = s.accept()) {
                Thread.sleep(5000);
                silentHungUp = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.setDaemon(true);
        server.start();
        return "ws://127.0.0.1:" + silent.getLocalPort();
    }

    /** Logs in through the backend as the app does and keeps the session in Dom. */
    protected static JSONObject login(String phone, String pwd) throws Exception {
        JSONObject user = FormPost.post("/user/login", "phone=" + phone + "&lgtype=0&pwd=" + pwd + "&urole=2")
                .getJSONObject("data").getJSONObject("user");
        Dom.LoginToken = user.getString("token");
        Dom.UserID = user.getString("uid");
        Dom.UserName = user.getString("phone");
        Dom.NickName = user.getString("nickname");
        return user;
    }

    /** Registers a new rider with the code the SMS gateway sent. */
    protected void register(String phone, String pwd) throws Exception {
        String smsid = FormPost.post("/user/sendsms", "phone=" + phone).getJSONObject("data").getString("smsid");
        FormPost.post("/user/register", "phone=" + phone + "&pwd=" + pwd + "&smsid=" + smsid
                + "&code=" + server.lastCodeSentTo(phone) + "&nickname=&uface=&thirdid=");
    }

    /** The customer side posts a new order; answers its id. */
    protected static String postOrder(String from, String to) throws Exception {
        return FormPost.post("/customer/postorder", "easeid=customer9&mynick=Kim&saddr=" + from + "&foaddr=A&eaddr=" + to
                + "&toaddr=B&slat=31.82&slng=117.22&elat=31.84&elng=117.25&objtype=doc&objinfo=paper"
                + "&foname=Kim&fophone=139&toname=Lee&tophone=138&total=10&useradd=2")
                .getJSONObject("data").getString("id");
    }
}
