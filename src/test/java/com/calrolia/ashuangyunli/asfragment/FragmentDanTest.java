package com.calrolia.ashuangyunli.asfragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

public class FragmentDanTest extends AppTestBase {

    static String firstStart(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_staraddr)).getText().toString();
    }

    @Test
    public void myOrdersListByStatusTabAndATapOpensTheDetail() throws Exception {
        login(RIDER, "123456");
        FormPost.post("/order/graborder", "logintoken=" + Dom.LoginToken + "&orderid=1002");
        FaDanActivity a = Robolectric.buildActivity(FaDanActivity.class).setup().get();
        ListView list = a.findViewById(R.id.ddlist);
        GridView tabs = a.findViewById(R.id.gridview1);
        assertEquals(5, tabs.getAdapter().getCount());
        waitFor("待取货", () -> list.getAdapter().getCount() == 1);
        assertEquals("科技园3号楼大厅", firstStart(list));

        tabs.performItemClick(null, 2, 2);
        waitFor("已送达", () -> list.getAdapter().getCount() == 1 && firstStart(list).startsWith("商业街"));
        tabs.performItemClick(null, 1, 1);
        waitFor("送货中", () -> list.getAdapter().getCount() == 1 && firstStart(list).startsWith("体育馆"));

        tabs.performItemClick(null, 0, 0);
        waitFor("待取货 again", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DingDanContextActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("id"));
        a.findViewById(R.id.button_back).performClick();
        assertEquals(true, a.isFinishing());
    }

    @Test
    public void forwardOrdersSwapStartAndEndAndARefusalIsShown() throws Exception {
        login(RIDER, "123456");
        FormPost.post("/order/graborder", "logintoken=" + Dom.LoginToken + "&orderid=1003");
        FaDanActivity a = Robolectric.buildActivity(FaDanActivity.class).setup().get();
        ListView list = a.findViewById(R.id.ddlist);
        waitFor("待取货", () -> list.getAdapter().getCount() == 1);
        // order 1003 goes the other way: its start shows the drop-off side
        assertEquals("大学城图书馆", firstStart(list));
        Dom.LoginToken = "gone";
        ((GridView) a.findViewById(R.id.gridview1)).performItemClick(null, 3, 3);
        waitFor("the refusal", () -> "登录已失效，请重新登录".equals(toast()));
    }
}
