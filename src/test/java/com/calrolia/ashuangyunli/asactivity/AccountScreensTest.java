/*
 * Exercises the account screens of a logged-in rider against the backend. The screens covered are
 * nickname change, login-password change, phone change, the invite page, the settings and about
 * pages, and the exit dialog. Changes are checked twice: in the Dom session fields, and by logging
 * in again through FormPost so the backend's copy is confirmed. SMS-protected changes first
 * request a code, wait for the sms id to arrive, then try a wrong code and finally the code the
 * server recorded for that number.
 */
package com.calrolia.ashuangyunli.asactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolia.ashuangyunli.AppTestBase;
import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.FormPost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountScreensTest extends AppTestBase {

    /**
     * Logging in before each test fills Dom's token and user fields that these screens read.
     */
    @Before
    public void loggedIn() throws Exception {
        login(RIDER, "123456");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void nicknameIsRefusedWhenBlankAndSavedWithoutSpaces() throws Exception {
        UpNickNameActivity a = Robolectric.buildActivity(UpNickNameActivity.class).setup().get();
        // A whitespace-only nickname is refused locally with a toast and no request.
        type(a, R.id.et_user, "   ");
        a.findViewById(R.id.upload).performClick();
        assertEquals("昵称不能为空", toast());
        type(a, R.id.et_user, "王 师傅");
        a.findViewById(R.id.upload).performClick();
        waitFor("saved", a::isFinishing);
        // Inner spaces are removed before saving, so the two-part input becomes one word in both
        // Dom and the backend.
        assertEquals("王师傅", Dom.NickName);
        assertEquals("王师傅", login(RIDER, "123456").getString("nickname"));
    }

    @Test
    public void loginPasswordChangesWithTheSmsCodeAndMatchingPasswords() throws Exception {
        // ResetpassActivity is held as SetzfpassActivity, so it shares that screen's fields. Its
        // title and the pre-filled phone show the login-password variant.
        SetzfpassActivity a = Robolectric.buildActivity(ResetpassActivity.class).setup().get();
        assertEquals("修改登录密码", ((TextView) a.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(RIDER, ((TextView) a.findViewById(R.id.tv_user_phone)).getText().toString());
        a.findViewById(R.id.checking).performClick();
        // service_yz stays null until the sms id from the backend arrives.
        waitFor("the sms id", () -> a.service_yz != null);
        type(a, R.id.old_password, "newpw");
        type(a, R.id.new_password, "newpw2");
        a.findViewById(R.id.upload).performClick();
        // A mismatch between the two passwords is reported on the first field and stops the
        // upload.
        assertEquals("两次输入的密码不一致", ((EditText) a.findViewById(R.id.old_password)).getError().toString());
        type(a, R.id.new_password, "newpw");
        type(a, R.id.et_yanzheng, "0000");
        a.findViewById(R.id.upload).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        // The correct code is read from the server, which records the last code sent to each
        // number.
        type(a, R.id.et_yanzheng, server.lastCodeSentTo(RIDER));
        a.findViewById(R.id.upload).performClick();
        waitFor("changed", () -> "密码修改成功".equals(toast()));
        assertTrue(a.isFinishing());
        // Changing the login password leaves the pay-password flag at "0".
        assertEquals("0", Dom.PayPwd);
        assertEquals("true", FormPost.post("/user/login", "phone=" + RIDER + "&lgtype=0&pwd=newpw").getString("success"));
    }

    @Test
    public void phoneChangesWithTheCodeSentToTheNewNumber() throws Exception {
        ResetPhoneActivity a = Robolectric.buildActivity(ResetPhoneActivity.class).setup().get();
        a.findViewById(R.id.checking).performClick();
        // Requesting a code with no phone sets an error on the field and sends nothing.
        assertEquals("电话不能为空！", ((EditText) a.findViewById(R.id.tell)).getError().toString());
        type(a, R.id.tell, "13600000001");
        a.findViewById(R.id.checking).performClick();
        // The wait watches for service_yz to become non-empty instead of non-null, as it does on
        // the password screen.
        waitFor("the sms id", () -> !a.service_yz.isEmpty());
        type(a, R.id.yanzheng, "0000");
        a.findViewById(R.id.upload).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        type(a, R.id.yanzheng, server.lastCodeSentTo("13600000001"));
        a.findViewById(R.id.upload).performClick();
        waitFor("changed", a::isFinishing);
        assertEquals("13600000001", Dom.UserName);
        // The new number logs in with the unchanged password, which shows that only the phone was
        // replaced.
        assertEquals("true", FormPost.post("/user/login", "phone=13600000001&lgtype=0&pwd=123456").getString("success"));
    }

    @Test
    public void invitePageAndSystemSettingsWithTheAboutPage() {
        YaoQingActivity invite = Robolectric.buildActivity(YaoQingActivity.class).setup().get();
        assertTrue(((TextView) invite.findViewById(R.id.yaoqing_text)).getText().toString().startsWith("邀请好友"));
        invite.findViewById(R.id.button_back).performClick();
        assertTrue(invite.isFinishing());

        SheZhiActivity settings = Robolectric.buildActivity(SheZhiActivity.class).setup().get();
        settings.findViewById(R.id.ll_banben).performClick();
        // The version check answers locally with a toast.
        assertEquals("已是最新版本", toast());
        settings.findViewById(R.id.ll_guanyu).performClick();
        // The about screen is built from the intent that settings started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void exitDialogsFirstButtonRecordsItAndBothClose() {
        Exit stay = Robolectric.buildActivity(Exit.class).setup().get();
        // The exit dialog's buttons are the children of exit_layout's second child.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) stay.findViewById(R.id.exit_layout)).getChildAt(1);
        // The second button closes without writing anything to the "isreding" preferences.
        buttons.getChildAt(1).performClick();
        assertTrue(stay.isFinishing());
        assertFalse(stay.getSharedPreferences("isreding", 0).contains("isreding"));
        Exit leave = Robolectric.buildActivity(Exit.class).setup().get();
        ((ViewGroup) ((ViewGroup) leave.findViewById(R.id.exit_layout)).getChildAt(1)).getChildAt(0).performClick();
        assertTrue(leave.isFinishing());
        assertEquals("0k", leave.getSharedPreferences("isreding", 0).getString("isreding", ""));
    }
}
