/*
 * Tests the rider's order list screen: its FragmentDan shows a grid of five status tabs above a
 * list of orders, loaded from the server for each tab. open logs in and grabs one order, so the
 * first tab holds exactly one row, and waits for it. Tests then tap tabs and rows and read the
 * first row's start address, started intents, toasts and the progress dialog. Two tests hold the
 * server object's monitor to order a tab's load against main-looper work.
 */
package com.calrolia.ashuangyunli.asfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolia.ashuangyunli.AppTestBase;
import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.asactivity.DingDanContextActivity;
import com.calrolia.ashuangyunli.asactivity.FaDanActivity;
import com.calrolia.ashuangyunli.utils.FormPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FragmentDanTest extends AppTestBase {

    static String firstStart(ListView list) {
        // Builds a fresh view for row 0 from the adapter and reads its start address, so it
        // reflects the adapter's data even when the ListView hasn't laid out its rows.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_staraddr)).getText().toString();
    }

    /** The rider's orders with one order taken, on the first status tab. */
    static FaDanActivity open(String taken) throws Exception {
        login(RIDER, "123456");
        FormPost.post("/order/graborder", "logintoken=" + Dom.LoginToken + "&orderid=" + taken);
        FaDanActivity a = Robolectric.buildActivity(FaDanActivity.class).setup().get();
        ListView list = a.findViewById(R.id.ddlist);
        // The single grabbed order is the only row of the first tab, which is how the method knows
        // the first load has arrived.
        waitFor("待取货", () -> list.getAdapter().getCount() == 1);
        return a;
    }

    @Test
    public void myOrdersListByStatusTabAndATapOpensTheDetail() throws Exception {
        FaDanActivity a = open("1002");
        ListView list = a.findViewById(R.id.ddlist);
        GridView tabs = a.findViewById(R.id.gridview1);
        assertEquals(5, tabs.getAdapter().getCount());
        assertEquals("科技园3号楼大厅", firstStart(list));

        // performItemClick with a null view passes position and id directly. Tab 2 shows the
        // delivered order and tab 1 the one in delivery, each a single row recognised by the
        // prefix of its start address.
        tabs.performItemClick(null, 2, 2);
        waitFor("已送达", () -> list.getAdapter().getCount() == 1 && firstStart(list).startsWith("商业街"));
        tabs.performItemClick(null, 1, 1);
        waitFor("送货中", () -> list.getAdapter().getCount() == 1 && firstStart(list).startsWith("体育馆"));

        tabs.performItemClick(null, 0, 0);
        waitFor("待取货 again", () -> list.getAdapter().getCount() == 1);
        // Tapping the row opens the detail with the order id as the "id" extra, the extra the
        // detail screen reads.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DingDanContextActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("id"));
        a.findViewById(R.id.button_back).performClick();
        assertEquals(true, a.isFinishing());
    }

    @Test
    public void eachLoadReplacesTheListOnTheMainThreadAndOnlyTheLastTappedStatusShows() throws Exception {
        FaDanActivity a = open("1002");
        ListView list = a.findViewById(R.id.ddlist);
        GridView tabs = a.findViewById(R.id.gridview1);
        synchronized (server) {
            tabs.performItemClick(null, 2, 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Polls at most 500 times with 10 ms sleeps, about 5 s, and stops as soon as the main
        // looper has a task queued.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // 已送达 has answered; the list still shows what its adapter was told of
        assertEquals("科技园3号楼大厅", firstStart(list));
        // Tapping tab 0 and idling inside the lock runs the queued tab-2 answer. The list still
        // showing the pickup row means an earlier tab's answer is not applied once another tab has
        // been tapped.
        synchronized (server) {
            tabs.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("科技园3号楼大厅", firstStart(list));
        }
        // Tab 0's load is finished once the progress dialog closes, leaving its single row.
        waitFor("待取货", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());

        // the tabs come back once with a recreated view
        FragmentDan f = (FragmentDan) a.getSupportFragmentManager().findFragmentById(R.id.fadan_content);
        // Detaching and attaching the fragment rebuilds its view, and the tab grid must come back
        // with 5 items, not a doubled set.
        a.getSupportFragmentManager().beginTransaction().detach(f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        a.getSupportFragmentManager().beginTransaction().attach(f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals(5, ((GridView) a.findViewById(R.id.gridview1)).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadClosesTheProgressAndIsShown() throws Exception {
        backendDown();
        Robolectric.buildActivity(FaDanActivity.class).setup();
        waitFor("the failure", () -> "网络错误，请重试".equals(toast()));
        // A failed load must dismiss the progress dialog as well as show the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // ALL_Path is rebuilt from the server's port with /gone appended, so requests reach the
        // server and are answered with 404.
        Dom.ALL_Path = "http://127.0.0.1:" + server.getHttpPort() + "/gone";
        Robolectric.buildActivity(FaDanActivity.class).setup();
        waitFor("the refusal", () -> "httpCode:404".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forwardOrdersSwapStartAndEndAndARefusalIsShown() throws Exception {
        FaDanActivity a = open("1003");
        ListView list = a.findViewById(R.id.ddlist);
        // order 1003 goes the other way: its start shows the drop-off side
        assertEquals("大学城图书馆", firstStart(list));
        // Replacing the login token makes the server refuse tab 3's load with the expired-login
        // message.
        Dom.LoginToken = "gone";
        ((GridView) a.findViewById(R.id.gridview1)).performItemClick(null, 3, 3);
        waitFor("the refusal", () -> "登录已失效，请重新登录".equals(toast()));
    }
}
