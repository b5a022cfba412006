/*
 * Robolectric tests of the WeChat entry activities. For auth, authorized() builds WXEntryActivity,
 * sets the openid on both the activity and Dom, and sends message 0 to the activity's handler. Pay
 * responses are handed straight to onResp. Login state passes between steps through Dom's static
 * fields: the token, the user name and the openid.
 */
package com.calrolia.ashuangyunli.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calrolia.ashuangyunli.AppTestBase;
import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.asactivity.CreateUserActivity;
import com.calrolia.ashuangyunli.asactivity.MainActivity;
import com.calrolia.ashuangyunli.utils.FormPost;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The WeChat SDK hands these activities its responses. After an accepted auth, the code exchange
 * at WeChat's own servers ends by posting message 0 with the WeChat ids set; the tests start there.
 */
public class WeChatTest extends AppTestBase {

    WXEntryActivity authorized(String openid) {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The openid is set in both places before message 0 is sent, so its handler sees it
        // whichever one it reads.
        a.openid = openid;
        Dom.openid = openid;
        a.handler.sendEmptyMessage(0);
        return a;
    }

    @Test
    public void loggedInRiderBindsWeChatAndThenLogsInWithIt() throws Exception {
        login(RIDER, "123456");
        authorized("wx-9");
        // With the rider logged in, the first authorization binds wx-9 to that account.
        waitFor("bound", () -> "操作成功".equals(toast()));

        // Once the token has been replaced, the same openid alone must open MainActivity and make
        // Dom.UserName the rider again.
        Dom.LoginToken = "0000000000000000";
        WXEntryActivity a = authorized("wx-9");
        Intent next = waitForStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RIDER, Dom.UserName);
    }

    @Test
    public void weChatBoundToAnotherRiderIsRefusedAndAnUnknownOneCompletesRegistration() throws Exception {
        register("13700000030", "pw");
        String other = FormPost.post("/user/login", "phone=13700000030&lgtype=0&pwd=pw")
                .getJSONObject("data").getJSONObject("user").getString("token");
        // The other rider binds wx-taken first, so this rider's attempt to bind it is refused.
        FormPost.post("/user/bindtxinfo", "logintoken=" + other + "&openid=wx-taken");
        login(RIDER, "123456");
        authorized("wx-taken");
        waitFor("refused", () -> "该微信已绑定其他账号".equals(toast()));

        Dom.LoginToken = "0000000000000000";
        // An openid that no account holds opens CreateUserActivity with ZC_Type "2" and a title
        // extra, to finish registration.
        WXEntryActivity a = authorized("wx-new");
        Intent next = waitForStarted(a);
        assertEquals(CreateUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("ZC_Type"));
        assertEquals("完善信息", next.getStringExtra("TV_titel"));
    }

    @Test
    public void cancelledAuthCloses() {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // -2 is the WeChat SDK's user-cancel code; the activity must finish without any further
        // step.
        resp.errCode = -2;
        a.onResp(resp);
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachPayResultIsToldAndBroadcast() {
        String[] toasts = {null, "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。", "用户取消支付"};
        // errCode runs 0, -1, -2, and the "back" extra carries i, so errCode -1 is broadcast as
        // "1"; success (i = 0) is not checked for a toast.
        for (int i = 0; i < 3; i++) {
            WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = -i;
            a.onResp(resp);
            assertTrue(a.isFinishing());
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The newest broadcast is the last element of the shadow's list.
            Intent last = sent.get(sent.size() - 1);
            assertEquals("org.load.action.MSG", last.getAction());
            assertEquals(String.valueOf(i), last.getStringExtra("back"));
            if (toasts[i] != null) {
                assertEquals(toasts[i], toast());
            }
        }
    }
}
