/*
 * Drives the login screen against the backend started by AppTestBase. The tests cover these steps:
 * the launcher and application setup, a verified rider reaching the main screen with chat logged
 * in and the account remembered, and a freshly registered rider being sent to verification. They
 * also cover local checks on empty fields before any request, the backend's refusal of a wrong
 * password, and the link to registration. Each login tap's result arrives from a network thread,
 * so the tests wait on the main looper rather than asserting right after the click.
 */
package com.calrolia.ashuangyunli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calrolia.ashuangyunli.asactivity.CreateUserActivity;
import com.calrolia.ashuangyunli.asactivity.MainActivity;
import com.calrolia.ashuangyunli.asactivity.RenZhengActivity;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void appStartsWithItsApplicationAndTheLauncherIsTheLoginScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The test runner builds the manifest's application class, whose startup is expected to
        // have set up the image loader.
        assertTrue(app instanceof ECApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void verifiedRiderLogsInToTheMainScreenAndChat() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.tell)).setText(RIDER);
        ((EditText) activity.findViewById(R.id.password)).setText("123456");
        activity.findViewById(R.id.up_login).performClick();
        // waitForStarted idles the main looper until the login reply has been handled and a next
        // activity requested.
        Intent next = waitForStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Dom.authed set to "1" marks the rider as verified, which is what routes the login to
        // MainActivity.
        assertEquals("1", Dom.authed);
        assertTrue(EMClient.getInstance().isLoggedInBefore());
        // The phone is stored under "User" in the "person" preferences; the next start reads it
        // back into the phone field.
        assertEquals(RIDER, activity.getSharedPreferences("person", 0).getString("User", ""));
        // the saved account is filled in at the next start
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(RIDER, ((EditText) again.findViewById(R.id.tell)).getText().toString());
    }

    @Test
    public void newRiderGoesToVerification() throws Exception {
        // A rider registered through the backend has not been verified, so logging in routes to
        // RenZhengActivity instead of the main screen.
        register("13700000002", "pw");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.tell)).setText("13700000002");
        ((EditText) activity.findViewById(R.id.password)).setText("pw");
        activity.findViewById(R.id.up_login).performClick();
        assertEquals(RenZhengActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheRefusalAndEmptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.tell);
        EditText password = activity.findViewById(R.id.password);
        // With both fields empty only the phone error is set; the password error appears only once
        // a phone is entered, and no request is made in either case.
        activity.findViewById(R.id.up_login).performClick();
        assertEquals("电话不能为空！", phone.getError().toString());
        phone.setText(RIDER);
        activity.findViewById(R.id.up_login).performClick();
        assertEquals("密码不能为空！", password.getError().toString());
        password.setText("wrong");
        activity.findViewById(R.id.up_login).performClick();
        // The refusal text is the backend's reply shown as a toast, so waiting is needed for the
        // network round trip.
        waitFor("refusal", () -> "账号或密码错误".equals(toast()));
        // A refused login must not start any screen.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // The registration link starts CreateUserActivity directly, without any request.
        activity.findViewById(R.id.user_create).performClick();
        assertEquals(CreateUserActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
