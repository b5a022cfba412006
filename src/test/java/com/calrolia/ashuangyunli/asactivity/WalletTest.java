/*
 * Covers the wallet screens: the wallet menu, withdrawal, WeChat binding, and setting a pay
 * password with an SMS code. Tests log in as the rider only where the server account matters, so
 * the menu, the WeChat check and the first SMS request run with no session. Outcomes come from
 * started intents, toasts, whether a screen finishes, and the Dom and login fields the server
 * returns.
 */
package com.calrolia.ashuangyunli.asactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.calrolia.ashuangyunli.AppTestBase;
import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.alipay.AlipayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WalletTest extends AppTestBase {

    @Test
    public void walletRowsOpenWithdrawalAndPayPasswordAndTheWalletPageOpens() {
        AlipayActivity wallet = Robolectric.buildActivity(AlipayActivity.class).setup().get();
        wallet.findViewById(R.id.ll_tixian).performClick();
        assertEquals(TiXianActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.ll_zfpass).performClick();
        assertEquals(SetzfpassActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        // isShown needs the view and every ancestor to be visible, so this checks that the page
        // actually displays its text.
        assertTrue(Robolectric.buildActivity(QianBaoActivity.class).setup().get().findViewById(R.id.qianbao_text).isShown());
    }

    @Test
    public void withdrawalWithinTheBalanceIsTakenAndBeyondItRefused() throws Exception {
        login(RIDER, "123456");
        // the data file's delivered order earned 8 + 2 yuan
        TiXianActivity a = Robolectric.buildActivity(TiXianActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_pic)).setText("6");
        // Withdrawing 6 of the 10 yuan earned leaves 4, and the screen finishes after the success
        // toast.
        a.findViewById(R.id.bt_set).performClick();
        waitFor("taken", () -> "提交成功，请耐心等待。".equals(toast()));
        assertTrue(a.isFinishing());
        TiXianActivity again = Robolectric.buildActivity(TiXianActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_pic)).setText("4.5");
        // 4.5 exceeds the 4 left and is refused, with the balance given to two decimals as 4.00.
        // An empty amount then draws the invalid-amount refusal, and the refused screen stays
        // open.
        again.findViewById(R.id.bt_set).performClick();
        waitFor("refused", () -> "余额不足，可提现4.00元".equals(toast()));
        ((EditText) again.findViewById(R.id.et_pic)).setText("");
        again.findViewById(R.id.bt_set).performClick();
        waitFor("refused", () -> "请输入正确的金额".equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void bindingWeChatAsksToLogInFirst() {
        TiXianActivity a = Robolectric.buildActivity(TiXianActivity.class).setup().get();
        // No one is logged in here, so binding WeChat is refused at once, with no server round
        // trip to wait for.
        a.findViewById(R.id.bandwx).performClick();
        assertEquals("请先登录", toast());
    }

    @Test
    public void payPasswordIsSetWithTheSmsCodeAndRefusalsAreShown() throws Exception {
        SetzfpassActivity a = Robolectric.buildActivity(SetzfpassActivity.class).setup().get();
        // no phone yet: the gateway's refusal is shown
        a.findViewById(R.id.checking).performClick();
        waitFor("the sms refusal", () -> "手机号不能为空".equals(toast()));

        login(RIDER, "123456");
        // A new screen is built after the login, since the first was set up with no session.
        a = Robolectric.buildActivity(SetzfpassActivity.class).setup().get();
        // screen is an effectively final copy of a for the lambdas below, because a was
        // reassigned.
        SetzfpassActivity screen = a;
        a.findViewById(R.id.checking).performClick();
        // The SMS step counts as done once service_yz is set.
        waitFor("the sms id", () -> screen.service_yz != null);
        ((EditText) a.findViewById(R.id.old_password)).setText("8888");
        ((EditText) a.findViewById(R.id.new_password)).setText("8888");
        ((EditText) a.findViewById(R.id.et_yanzheng)).setText("0000");
        a.findViewById(R.id.upload).performClick();
        // A wrong code is refused and Dom.PayPwd stays 0. server.lastCodeSentTo then supplies the
        // code actually sent to the rider's number; the screen finishes, and PayPwd becomes 1 both
        // locally and in the server's login answer.
        waitFor("the code refusal", () -> "验证码错误".equals(toast()));
        assertEquals("0", Dom.PayPwd);
        ((EditText) a.findViewById(R.id.et_yanzheng)).setText(server.lastCodeSentTo(RIDER));
        a.findViewById(R.id.upload).performClick();
        waitFor("set", screen::isFinishing);
        assertEquals("1", Dom.PayPwd);
        assertEquals("1", login(RIDER, "123456").getString("paypwd"));
    }
}
