/*
 * Covers the registration screen against the backend. The tests check normal sign-up with the SMS
 * code followed by a login using the new password, and that a refused connection closes the
 * progress dialog and shows an error toast. They also check the order in which empty fields are
 * reported, the rejection of a wrong code, the agreement page, and the WeChat completion path. The
 * last test sets Dom.openid and passes ZC_Type "2", which retitles the screen and sends the user
 * on to verification instead of finishing.
 */
package com.calrolia.ashuangyunli.asactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolia.ashuangyunli.AppTestBase;
import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.FormPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CreateUserActivityTest extends AppTestBase {

    /**
     * Checking the agreement box is required because the create button stays disabled until it is
     * ticked.
     */
    static void fill(CreateUserActivity a, String phone, String pwd) {
        ((EditText) a.findViewById(R.id.tell)).setText(phone);
        ((EditText) a.findViewById(R.id.password)).setText(pwd);
        ((CheckBox) a.findViewById(R.id.user_text_ok)).setChecked(true);
    }

    /**
     * The sms id arrives asynchronously; the wait ends once service_yz no longer holds "1314", the
     * value it has before the reply.
     */
    static void requestCode(CreateUserActivity a) {
        a.findViewById(R.id.checking).performClick();
        waitFor("the sms id", () -> !"1314".equals(a.service_yz));
    }

    @Test
    public void registersWithTheSmsCodeThenLogsIn() throws Exception {
        CreateUserActivity a = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        fill(a, "13700000010", "secret");
        requestCode(a);
        ((EditText) a.findViewById(R.id.yanzheng)).setText(server.lastCodeSentTo("13700000010"));
        a.findViewById(R.id.up_create).performClick();
        waitFor("registered", () -> "注册成功".equals(toast()));
        assertTrue(a.isFinishing());
        // A successful login with the new password confirms that the backend stored the account.
        assertEquals("true", FormPost.post("/user/login", "phone=13700000010&lgtype=0&pwd=secret").getString("success"));
    }

    @Test
    public void aFailedRegistrationClosesTheProgressAndIsShown() throws Exception {
        CreateUserActivity a = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        fill(a, "13700000013", "pw");
        ((EditText) a.findViewById(R.id.yanzheng)).setText("1234");
        // backendDown points the app at a port just closed, so the request is refused instead of
        // answered.
        backendDown();
        a.findViewById(R.id.up_create).performClick();
        // The progress dialog must be dismissed on failure as well, or it would stay over the
        // screen.
        waitFor("the progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("服务端数据异常，请联系技术人员。", toast());
    }

    @Test
    public void emptyFieldsWrongCodeAndTheAgreementAreChecked() {
        CreateUserActivity a = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        // Until the agreement is ticked the button cannot be pressed at all.
        assertFalse(a.findViewById(R.id.up_create).isEnabled());
        ((CheckBox) a.findViewById(R.id.user_text_ok)).setChecked(true);
        // Empty fields are reported one per tap, in the order phone, password and code, each as an
        // error on its field.
        a.findViewById(R.id.up_create).performClick();
        assertEquals("电话不能为空！", ((EditText) a.findViewById(R.id.tell)).getError().toString());
        ((EditText) a.findViewById(R.id.tell)).setText("13700000011");
        a.findViewById(R.id.up_create).performClick();
        assertEquals("密码不能为空！", ((EditText) a.findViewById(R.id.password)).getError().toString());
        ((EditText) a.findViewById(R.id.password)).setText("pw");
        a.findViewById(R.id.up_create).performClick();
        assertEquals("验证码不能为空！", ((EditText) a.findViewById(R.id.yanzheng)).getError().toString());
        requestCode(a);
        ((EditText) a.findViewById(R.id.yanzheng)).setText("0000");
        a.findViewById(R.id.up_create).performClick();
        // A wrong code reaches the backend and comes back as a refusal toast.
        waitFor("the refusal", () -> "验证码错误".equals(toast()));

        // The agreement link starts CreateUserTextActivity, which is built from that intent to
        // check its title and back button.
        a.findViewById(R.id.user_text).performClick();
        Intent text = shadowOf(a).getNextStartedActivity();
        CreateUserTextActivity agreement = Robolectric.buildActivity(CreateUserTextActivity.class, text).setup().get();
        assertTrue(((TextView) agreement.findViewById(R.id.textview_title)).getText().length() > 0);
        agreement.findViewById(R.id.button_back).performClick();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void weChatCompletionRegistersThenLogsInAgainByWeChatId() {
        // A WeChat id in Dom.openid is what this completion path registers against.
        Dom.openid = "wx-union-1";
        Intent start = new Intent().putExtra("ZC_Type", "2").putExtra("TV_titel", "完善信息");
        CreateUserActivity a = Robolectric.buildActivity(CreateUserActivity.class, start).setup().get();
        assertEquals("完善信息", ((TextView) a.findViewById(R.id.textview_title)).getText().toString());
        fill(a, "13700000012", "pw");
        requestCode(a);
        ((EditText) a.findViewById(R.id.yanzheng)).setText(server.lastCodeSentTo("13700000012"));
        a.findViewById(R.id.up_create).performClick();
        Intent next = waitForStarted(a);
        assertEquals(RenZhengActivity.class.getName(), next.getComponent().getClassName());
        // After completion the session already holds the new phone, so the screen logged in
        // without another form.
        assertEquals("13700000012", Dom.UserName);
    }
}
