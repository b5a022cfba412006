/*
 * Tests the rider's personal centre screen: its nickname, the avatar change, the menu rows and
 * logout. Each test starts from a login as the rider and a freshly set-up screen. The avatar tests
 * run the picker and crop round trip through pickPhoto and openPicker. They read the outcome from
 * toasts, from Dom.UserFace and from the face field of a second login.
 */
package com.calrolia.ashuangyunli.asactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.calrolia.ashuangyunli.AppTestBase;
import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.LoginActivity;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.alipay.AlipayActivity;
import com.calrolia.ashuangyunli.utils.FormPost;
import com.hyphenate.chat.EMClient;

import org.junit.Before;
import org.junit.Test;
import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class PersonalCenterActivityTest extends AppTestBase {
    PersonalCenterActivity a;

    @Before
    public void open() throws Exception {
        // The login comes before the build, so the screen is set up with the rider's account.
        login(RIDER, "123456");
        a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
    }

    @Test
    public void showsTheNameAndAChangedAvatarIsUploadedAndSavedAsTheFace() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("老王", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
        pickPhoto(a, a.findViewById(R.id.user_image), 0);
        waitFor("the face saved", () -> "头像设置成功。".equals(toast()));
        // The saved face is a URL under the server's upload path, and a fresh login returns the
        // same value, so the change reached the server and not only the local copy.
        assertTrue(Dom.UserFace.startsWith(Dom.ALL_Path + "/upload/"));
        assertEquals(Dom.UserFace, login(RIDER, "123456").getString("face"));
    }

    @Test
    public void aCancelledPhotoOrAnEmptyCropChangesNothingAndAnUnsavablePhotoIsShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cancelling the picker must not go on to start the crop, so no further activity for a
        // result is queued.
        shadowOf(a).receiveResult(openPicker(a, a.findViewById(R.id.user_image), 1).intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // An empty Intent is given as the crop result; it carries no image, and the test only
        // requires that nothing fails before the next pick.
        pickPhoto(a, a.findViewById(R.id.user_image), 0, new Intent());
        // A directory named calrolia1.jpg in external storage leaves no room for a file of that
        // name, so the following pick cannot save its photo and shows the failure toast.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "calrolia1.jpg").mkdirs());
        pickPhoto(a, a.findViewById(R.id.user_image), 0);
        assertEquals("照片保存失败，请重试", toast());
    }

    @Test
    public void eachRowOpensItsScreenHelpSaysNotYetAndLogoutGoesToLogin() {
        // rows and screens are matched by index, so both arrays must keep the same length and
        // order; for example, the ll_qianbao row must start AlipayActivity.
        int[] rows = {R.id.set_nickname, R.id.dd_layout, R.id.ll_qianbao, R.id.ll_xitong, R.id.ll_mima, R.id.ll_phone,
                R.id.ll_yaoqing};
        Class<?>[] screens = {UpNickNameActivity.class, FaDanActivity.class, AlipayActivity.class, SheZhiActivity.class,
                ResetpassActivity.class, ResetPhoneActivity.class, YaoQingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.findViewById(R.id.ll_bangzhu).performClick();
        assertEquals("功能暂不开放", toast());
        // The chat client is logged in first so that logout has a session to end, which
        // isLoggedInBefore turning false confirms.
        EMClient.getInstance().login("rideru1", "pw", null);
        a.findViewById(R.id.up_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }
}
