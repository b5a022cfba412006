/*
 * Robolectric tests of the order hall in MainActivity's FragmentMain. openHall logs in as the
 * rider, builds the activity and waits until the hall shows two open orders, so every test starts
 * from two rows. Tests then post or grab orders through the HTTP endpoints and drive the main
 * looper with ShadowLooper, so pushes, countdowns and socket teardown have run before each
 * assertion. The controller, hall list and fragment set in openHall are shared by every test, and
 * the listening test also reads the static Dom.order_isopen flag.
 */
package com.calrolia.ashuangyunli.asfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.calrolia.ashuangyunli.AppTestBase;
import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.asactivity.DingDanContextActivity;
import com.calrolia.ashuangyunli.asactivity.MainActivity;
import com.calrolia.ashuangyunli.asactivity.PersonalCenterActivity;
import com.calrolia.ashuangyunli.utils.FormPost;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class FragmentMainTest extends AppTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ListView hall;
    FragmentMain fragment;

    @Before
    public void openHall() throws Exception {
        login(RIDER, "123456");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        hall = activity.findViewById(R.id.ddlist);
        fragment = (FragmentMain) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The open orders arrive asynchronously, so setup waits for them instead of asserting at
        // once.
        waitFor("the data file's open orders", () -> hall.getAdapter().getCount() == 2);
    }

    /** A text of the first row inside one hall group. */
    static String text(View group, int id) {
        // Each hall row is a group holding its own inner list (R.id.list); row 0 of that inner
        // adapter is built with a null convertView to get a fresh view whose text can be read.
        ListView rows = group.findViewById(R.id.list);
        return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(id)).getText().toString();
    }

    @Test
    public void pushedOrderIsSpokenShownFirstAndGrabbedIntoItsDetail() throws Exception {
        String id = postOrder("东门", "西门");
        waitFor("the pushed order", () -> hall.getAdapter().getCount() == 3);
        assertEquals("新订单，从东门到西门，运费10元", spoken());
        // Index 0 is the newest order, so the pushed one sits above the two from setup.
        View row = hall.getAdapter().getView(0, null, hall);
        assertEquals("东门A", text(row, R.id.tv_staraddr));
        Button grab = row.findViewById(R.id.send_order);
        // One idle runs the row's pending main-thread work; the grab button is then still disabled
        // and counting down.
        ShadowLooper.idleMainLooper();
        assertFalse(grab.isClickable());
        assertTrue(grab.getText().toString().endsWith("秒后可接单"));
        // After 5 seconds on the shadowed clock the countdown has finished and the button reads
        // "接单".
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("接单", grab.getText().toString());
        grab.performClick();
        android.content.Intent detail = waitForStarted(activity);
        assertEquals(DingDanContextActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id"));
        // The grabbed order leaves the hall, so 3 rows drop back to 2.
        assertEquals(2, hall.getAdapter().getCount());
    }

    @Test
    public void orderGrabbedByAnotherRiderLeavesTheHallAndGrabbingItIsRefused() throws Exception {
        register("13700000003", "pw");
        String other = FormPost.post("/user/login", "phone=13700000003&lgtype=0&pwd=pw")
                .getJSONObject("data").getJSONObject("user").getString("token");
        // A second rider grabs order 1003 through the HTTP API; the server's delete push must
        // shrink this hall from 2 rows to 1.
        assertEquals("true", FormPost.post("/order/graborder", "logintoken=" + other + "&orderid=1003").getString("success"));
        waitFor("the delete push", () -> hall.getAdapter().getCount() == 1);
        // getOrder is called from a background thread, as in the next test; the refusal comes back
        // as a toast.
        new Thread(() -> fragment.getOrder("1003")).start();
        waitFor("the refusal", () -> "订单已被抢".equals(toast()));
    }

    @Test
    public void aGrabLeavesTheListOnTheMainThread() throws Exception {
        Thread grab = new Thread(() -> fragment.getOrder("1002"));
        grab.start();
        grab.join();
        // the answer is in, but the list the hall shows has not changed under it
        assertEquals(2, hall.getAdapter().getCount());
        // The count drops only after the main thread has run the posted list change and the detail
        // screen has started.
        waitForStarted(activity);
        assertEquals(1, hall.getAdapter().getCount());
    }

    @Test
    public void theHallOpensWithoutWaitingForTheSocketAndLeavingItEndsTheHeartbeat() throws Exception {
        // Destroying the activity must end the heartbeat; the 25 s idle runs any queued ticks, and
        // the sleep gives background threads time to let go of the client.
        controller.destroy();
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(null, fragment.client);

        // The server here never answers, so building the activity must return without waiting on
        // the socket, and silentHungUp must stay false.
        FragmentMain.IP_ADDRESS = silentServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(silentHungUp);
    }

    @Test
    public void hallKeepsTheTwentyNewestOrders() throws Exception {
        // 20 new orders plus the 2 from setup make 22, but the hall keeps only 20.
        for (int i = 0; i < 20; i++) {
            postOrder("起点" + i, "终点" + i);
        }
        waitFor("the last push", () -> "新订单，从起点19到终点19，运费10元".equals(spoken()));
        assertEquals(20, hall.getAdapter().getCount());
        assertEquals("起点19A", text(hall.getAdapter().getView(0, null, hall), R.id.tv_staraddr));
        // Newest first, index i holds 起点(19−i): index 17 is 起点2 and index 19 is 起点0, so the two
        // setup orders are the ones dropped.
        assertEquals("起点2A", text(hall.getAdapter().getView(17, null, hall), R.id.tv_staraddr));
    }

    @Test
    public void listeningOffDropsTheSocketAndOnReconnectsWithoutRepeatsWhileSpeechStaysOff() throws Exception {
        // The switches live on the settings tab, so that tab is opened and the looper idled before
        // they are looked up.
        activity.findViewById(R.id.tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        Switch listening = activity.findViewById(R.id.order_online);
        listening.setChecked(false);
        assertFalse(Dom.order_isopen);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(null, fragment.client);
        String id = postOrder("南门", "北门");
        // The sleep and idle let any push land; the count stays at 2 because listening was off
        // when the order was posted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(2, hall.getAdapter().getCount());

        ((Switch) activity.findViewById(R.id.swtich_tts)).setChecked(false);
        // Speech is switched off first, so the order posted while offline must be shown after the
        // reconnect but not spoken.
        listening.setChecked(true);
        assertTrue(Dom.order_isopen);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitFor("the reconnect's pushes", () -> hall.getAdapter().getCount() == 3);
        // A second wait and idle after the count reaches 3 checks that the reconnect delivers no
        // repeated orders.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(3, hall.getAdapter().getCount());
        View row = hall.getAdapter().getView(0, null, hall);
        // The shown waybill number is "B", today's date as yyyyMMdd, then the order id.
        assertEquals("B" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + id,
                text(row, R.id.yundan_id));
        assertNotEquals("新订单，从南门到北门，运费10元", spoken());
    }

    @Test
    public void personalTabOpensThePersonalCenterAndOrdersTabLoadsMyOrders() {
        activity.findViewById(R.id.tab_dan).performClick();
        ShadowLooper.idleMainLooper();
        // One idle after the click is enough for the orders tab to show gridview1.
        assertTrue(activity.findViewById(R.id.gridview1).isShown());
        activity.findViewById(R.id.tab_personal).performClick();
        assertEquals(PersonalCenterActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }
}
