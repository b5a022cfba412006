/*
 * Drives the order-detail screen, and the photo, chat and fee screens it leads to, through
 * Robolectric against the test server that AppTestBase sets up. Before each test the rider is
 * logged in and given a last GPS fix at 31.83,117.24. open then grabs an order on the server,
 * builds the detail and waits for its status label, and the tests read views, map overlays,
 * started intents and toasts. The shared controller lets a test destroy the screen it opened.
 * photoStep replays the result round trip between the detail and the photo screen that moves an
 * order from pickup to delivery.
 */
package com.calrolia.ashuangyunli.asactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.calrolia.ashuangyunli.AppTestBase;
import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.ECUIChatActivity;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.mypic.PublishedActivity;
import com.calrolia.ashuangyunli.utils.FormPost;
import com.hyphenate.chat.EMClient;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class DingDanContextActivityTest extends AppTestBase {

    @Before
    public void riderWithAFix() throws Exception {
        login(RIDER, "123456");
        Bundle address = new Bundle();
        address.putString("city", "合肥市");
        // The city is given with its trailing 市, so the check on Dom.city in the first test can
        // see it stored as 合肥.
        lastFix(31.8300, 117.2400, address);
    }

    /** The position the host's location service last knew, with its address parts. */
    static void lastFix(double latitude, double longitude, Bundle address) {
        // Extras carry the address parts; null is allowed, as the location test passes when it
        // only needs a moved position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setExtras(address);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow hands this fix back to later getLastKnownLocation calls for the GPS provider,
        // so it has to be set before the screen is built.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Holds the controller of the screen last built by open, so a test can drive its lifecycle, as
     * the destroy in the location test does.
     */
    ActivityController<DingDanContextActivity> controller;

    /**
     * The server grab comes first, so the order belongs to the logged-in rider when the screen
     * loads it. The id travels as the "id" extra, and the method returns only once tv_status has
     * text, since the detail fills in after an asynchronous load.
     */
    DingDanContextActivity open(String id) throws Exception {
        FormPost.post("/order/graborder", "logintoken=" + Dom.LoginToken + "&orderid=" + id);
        controller = Robolectric.buildActivity(DingDanContextActivity.class, new Intent().putExtra("id", id)).setup();
        DingDanContextActivity a = controller.get();
        waitFor("the order", () -> text(a, R.id.tv_status).length() > 0);
        return a;
    }

    /**
     * A ClassCastException follows if the id names a view that isn't a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheOrderItsRouteAndMyPositionAndCountsDown() throws Exception {
        DingDanContextActivity a = open("1002");
        assertEquals("实时", text(a, R.id.ordertype));
        assertEquals("科技园3号楼大厅", text(a, R.id.tv_staraddr));
        assertEquals("湖滨小区5栋201", text(a, R.id.tv_endaddr));
        assertEquals("张女士 13900000011", text(a, R.id.fouser_info));
        assertEquals("文件一份合同", text(a, R.id.tv_contxt));
        assertEquals("运费12元(小费：3元)", text(a, R.id.tv_pic));
        // The regex accepts 29 or 30 minutes left, so a minute boundary crossed between the grab
        // and the first draw doesn't fail the check; the message argument shows the actual label
        // on failure.
        assertTrue(text(a, R.id.tv_status), text(a, R.id.tv_status).matches("待取货\\[(29|30)分钟后超时]"));
        assertEquals("取货拍照", text(a, R.id.btn_sign_in));

        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // The route polyline is expected as the first overlay. Its first point is on the pickup
        // side, and its last point has longitude 117.2530, the same longitude as the drop-off used
        // in the distance check of the photo test.
        PolylineOptions route = (PolylineOptions) map.getOverlays().get(0);
        assertEquals(31.8206, route.getPoints().get(0).latitude, 1e-9);
        assertEquals(117.2530, route.getPoints().get(route.getPoints().size() - 1).longitude, 1e-9);
        // The rider's own marker and the map centre both come from the fix set in riderWithAFix.
        assertEquals(31.83, map.getLocationData().latitude, 1e-9);
        assertEquals(117.24, map.getMapStatus().target.longitude, 1e-9);
        assertEquals("合肥", Dom.city);

        // Advancing the main looper 31 minutes runs the countdown past the 30-minute pickup
        // deadline, so the label switches to overdue.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        assertEquals("待取货[已超时]", text(a, R.id.tv_status));
        // the data file's delivery that is already past its deadline shows overdue at once
        DingDanContextActivity late = open("1005");
        assertEquals("送货中[已超时]", text(late, R.id.tv_status));
        assertEquals("送达拍照", text(late, R.id.btn_sign_in));
    }

    @Test
    public void forwardOrderSwapsEndsAndContactsAndTheDialsAndNavigationFollow() throws Exception {
        // Order 1003 runs the other way: the screen's start shows the drop-off side, and the route
        // begins at latitude 31.7720 instead of the 31.8206 of order 1002.
        DingDanContextActivity a = open("1003");
        assertEquals("大学城图书馆", text(a, R.id.tv_staraddr));
        assertEquals("钱女士 13900000022", text(a, R.id.fouser_info));
        PolylineOptions route = (PolylineOptions) ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
        assertEquals(31.7720, route.getPoints().get(0).latitude, 1e-9);
        // fo_call dials the contact shown in fouser_info, while to_call dials the other party;
        // only the second intent's action is checked, and it must be ACTION_DIAL.
        a.findViewById(R.id.fo_call).performClick();
        assertEquals("tel:13900000022", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.to_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000021", dial.getDataString());
        // Navigation opens a baidumap direction URI from the rider's fix to 31.772,117.189, the
        // first point of the swapped route. It is matched as a prefix, so further query parameters
        // may follow.
        a.findViewById(R.id.tv_daohang).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString()
                .startsWith("baidumap://map/direction?origin=31.83,117.24&destination=31.772,117.189"));
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for intents nothing resolves, and the second navigation button must turn that into the
        // install prompt toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.tv_zdaohang).performClick();
        assertEquals("请安装百度地图", toast());
    }

    @Test
    public void chatSavesTheCustomerAsAContactAndOpensTheConversationButNotWithMyself() throws Exception {
        // The nickname is set before the screen opens; the chat click stores it under userName in
        // the share_data preferences checked below.
        Dom.NickName = "老王";
        DingDanContextActivity a = open("1002");
        a.findViewById(R.id.btn_start_chat).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ECUIChatActivity.class.getName(), chat.getComponent().getClassName());
        // chatType 1 and userId customer1 make up the conversation bundle given to
        // ECUIChatActivity. The customer is also written to the uers table of contacts.db, with
        // the order's contact name as nick.
        assertEquals(1, chat.getBundleExtra("conversation").getInt("chatType"));
        assertEquals("customer1", chat.getBundleExtra("conversation").getString("userId"));
        assertEquals("老王", a.getSharedPreferences("share_data", 0).getString("userName", ""));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("contacts.db").getPath(), null, 0);
        Cursor contact = db.rawQuery("SELECT nick FROM uers WHERE username = ?", new String[]{"customer1"});
        assertTrue(contact.moveToFirst());
        assertEquals("张女士", contact.getString(0));
        contact.close();
        db.close();
        // The started intent is replayed into a real ECUIChatActivity. Idling the main looper lets
        // its fragment attach before the header is read from the first child of the content frame.
        ECUIChatActivity screen = Robolectric.buildActivity(ECUIChatActivity.class, chat).setup().get();
        ShadowLooper.idleMainLooper();
        android.view.ViewGroup fragmentFrame = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TextView peer = (TextView) fragmentFrame.getChildAt(0);
        assertEquals("与 customer1 的对话", peer.getText().toString());

        // Once the chat client is logged in as customer1, the customer is the current user, so the
        // same button gives the refusal toast instead of a chat.
        EMClient.getInstance().login("customer1", "pw", null);
        a.findViewById(R.id.btn_start_chat).performClick();
        assertEquals("不能和自己聊天", toast());
    }

    @Test
    public void pickupThenDeliveryPhotosMoveTheOrderOnAndTheDetailFollows() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DingDanContextActivity a = open("1002");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Request code 1000 is the pickup photo; once its result comes back, the detail refetches
        // the order and the status moves to delivering.
        photoStep(a, "1000", "取货拍照");
        waitFor("the refetch", () -> text(a, R.id.tv_status).startsWith("送货中["));
        // the pickup countdown is over: the label counts to the delivery deadline
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The delivery countdown shows 89 or 90 minutes, with the same one-minute tolerance as the
        // pickup label.
        assertTrue(text(a, R.id.tv_status), text(a, R.id.tv_status).matches("送货中\\[(89|90)分钟后超时]"));
        assertEquals("送达拍照", text(a, R.id.btn_sign_in));
        // Request code 1001 is the delivery photo, which completes the order; the sign-in button
        // and the customer panel are then hidden.
        photoStep(a, "1001", "送达拍照");
        waitFor("the refetch", () -> text(a, R.id.tv_status).equals("已送达"));
        assertEquals(View.GONE, a.findViewById(R.id.btn_sign_in).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_userinfo).getVisibility());
        // the rider reported from 31.83,117.24, about 1.2 km from the drop-off
        String dist = FormPost.post("/order/getorderinfo", "logintoken=" + Dom.LoginToken + "&orderid=1002")
                .getJSONObject("data").getString("finishdist");
        // The server's finishdist must equal Dom.getDistance from the rider's fix to the drop-off,
        // rounded to whole metres, so the reported position has to be the fix from riderWithAFix.
        assertEquals(Math.round(Dom.getDistance(31.83, 117.24, 31.8392, 117.2530)), Long.parseLong(dist));
    }

    /**
     * Runs one photo step end to end. The click must start PublishedActivity for a result, with
     * the numeric request code and the same code as a string extra. The photo screen must show the
     * step's title, take a picked photo (last pickPhoto argument 0) on bt_publish, and finish with
     * RESULT_OK. That result is then delivered back to the detail under the started intent.
     */
    void photoStep(DingDanContextActivity detail, String code, String title) {
        detail.findViewById(R.id.btn_sign_in).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Integer.parseInt(code), started.requestCode);
        assertEquals(code, started.intent.getStringExtra("requestCode"));
        PublishedActivity photo = Robolectric.buildActivity(PublishedActivity.class, started.intent).setup().get();
        assertEquals(title, text(photo, R.id.textview_title));
        pickPhoto(photo, photo.findViewById(R.id.bt_publish), 0);
        waitFor("the step reported", photo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void leavingTheDetailStopsItsLocationUpdatesAndAFailedLoadIsShown() throws Exception {
        open("1002");
        // After destroy, a new fix at 31.9,117.3 and 31 seconds of main-looper time must leave
        // Dom.my_latitude at 31.83, which shows the gone screen no longer takes location updates.
        controller.destroy();
        lastFix(31.9, 117.3, null);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(31.83, Dom.my_latitude, 1e-9);

        // Appending /gone sends every request to a path the server answers with 404, which the
        // screen shows as the HTTP code in a toast; with the backend down, the same load shows the
        // network error instead.
        Dom.ALL_Path += "/gone";
        Robolectric.buildActivity(DingDanContextActivity.class, new Intent().putExtra("id", "1002")).setup();
        waitFor("the refusal", () -> "httpCode:404".equals(toast()));
        backendDown();
        Robolectric.buildActivity(DingDanContextActivity.class, new Intent().putExtra("id", "1002")).setup();
        waitFor("the failure", () -> "网络错误，请重试".equals(toast()));
    }

    @Test
    public void deliveryBeforePickupIsRefused() throws Exception {
        // The order is only grabbed, so on the server it still awaits pickup when the delivery
        // request code 1001 is sent straight to the photo screen.
        FormPost.post("/order/graborder", "logintoken=" + Dom.LoginToken + "&orderid=1002");
        PublishedActivity photo = Robolectric.buildActivity(PublishedActivity.class,
                new Intent().putExtra("id", "1002").putExtra("requestCode", "1001")).setup().get();
        pickPhoto(photo, photo.findViewById(R.id.iv_photo), 1);
        waitFor("the refusal", () -> "订单当前状态为待取货，不能送达".equals(toast()));
        // A refused step leaves the photo screen open rather than finishing it with a result.
        assertEquals(false, photo.isFinishing());
    }

    @Test
    public void feeBreakdownShowsEachFeeAndTheTotal() {
        // The fee screen takes the whole breakdown as one JSON string in the pic extra. Each field
        // becomes a labelled row, the negative coupon keeps its sign, and the total gets the 元
        // suffix.
        PicTxtActivity a = Robolectric.buildActivity(PicTxtActivity.class, new Intent().putExtra("pic",
                "{\"busrate\":\"5\",\"busdrate\":\"3\",\"objrate\":\"2\",\"objdrate\":\"1\",\"extra\":\"0\","
                        + "\"weather\":\"2\",\"night\":\"0\",\"coupon\":\"-1\",\"total\":\"12\"}")).setup().get();
        assertEquals("业务基础费:5", text(a, R.id.tv_busrate));
        assertEquals("优惠费用:-1", text(a, R.id.tv_coupon));
        assertEquals("12元", text(a, R.id.tv_total));
    }
}
