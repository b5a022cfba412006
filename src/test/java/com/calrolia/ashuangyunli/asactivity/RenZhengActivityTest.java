/*
 * Runs the rider verification screen, where six document photos are cropped and uploaded one by
 * one, then submitted with a real name and ID number. Each test registers and logs in a fresh
 * phone number, so the account starts unverified. Progress is read from the screen's six image
 * fields, its panels, toasts and the server's hasauth flag.
 */
package com.calrolia.ashuangyunli.asactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calrolia.ashuangyunli.AppTestBase;
import com.calrolia.ashuangyunli.Dom;
import com.calrolia.ashuangyunli.R;
import com.calrolia.ashuangyunli.utils.FormPost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class RenZhengActivityTest extends AppTestBase {
    RenZhengActivity a;

    @Before
    public void openAsNewRider() throws Exception {
        // Storage is reported as mounted before the screen is built, as in the other photo tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        register("13700000020", "pw");
        login("13700000020", "pw");
        a = Robolectric.buildActivity(RenZhengActivity.class).setup().get();
    }

    /**
     * Counts how many of the six image fields already hold a URL under the server's upload path;
     * null fields and other values don't count, so the result runs from 0 to 6.
     */
    int uploaded() {
        int n = 0;
        for (String name : new String[]{a.sfzimage, a.sfzfmimage, a.scsfzimage, a.jszimage, a.xszimage, a.climage}) {
            n += name != null && name.startsWith(Dom.ALL_Path + "/upload/") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void sixPhotosUploadedWhenCroppedThenSubmittedShowTheUnderReviewPanel() throws Exception {
        int[] slots = {R.id.shenfenzheng, R.id.shenfenzhengfanmian, R.id.shouchishenfenzheng, R.id.jiashizheng,
                R.id.xingshizheng, R.id.cheliang};
        for (int i = 0; i < slots.length; i++) {
            // i % 2 alternates the last pickPhoto argument between 0 and 1, so both values are
            // used across the six slots.
            pickPhoto(a, a.findViewById(slots[i]), i % 2);
            // each slot's upload finishes before the next crop replaces the shared file
            int uploaded = i + 1;
            // The target count is copied into an effectively final local because the lambda cannot
            // capture the loop variable i.
            waitFor("upload " + uploaded, () -> uploaded() == uploaded);
        }
        ((EditText) a.findViewById(R.id.et_name)).setText("王五");
        ((EditText) a.findViewById(R.id.et_cardid)).setText("340100199001011234");
        a.findViewById(R.id.bt_setdd).performClick();
        waitFor("the review panel", () -> a.findViewById(R.id.ll_shenhezhong).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_ziliaotianxie).getVisibility());
        // The server's login answer reports hasauth 1 after the submit, so the submission was
        // stored and not only shown.
        assertEquals("1", FormPost.post("/user/login", "phone=13700000020&lgtype=0&pwd=pw")
                .getJSONObject("data").getJSONObject("user").getString("hasauth"));

        // With Dom.hasauth at 1, a newly built screen opens straight on the under-review panel.
        Dom.hasauth = "1";
        RenZhengActivity again = Robolectric.buildActivity(RenZhengActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_shenhezhong).getVisibility());
    }

    @Test
    public void anUploadKeepsItsSlotWhenAnotherIsTappedMeanwhile() throws Exception {
        // The pick and the tap on the licence slot run while this test holds the server object's
        // monitor. Afterwards the upload must land in sfzimage while jszimage stays null, so the
        // result goes to the slot it was started for, not the slot tapped last.
        synchronized (server) {
            pickPhoto(a, a.findViewById(R.id.shenfenzheng), 0);
            // Idling the main looper runs the work the pick posted before the second slot is
            // tapped.
            shadowOf(Looper.getMainLooper()).idle();
            a.findViewById(R.id.jiashizheng).performClick();
        }
        waitFor("the upload", () -> a.sfzimage != null);
        assertNull(a.jszimage);
    }

    @Test
    public void anEmptyCropAndAFailedSubmitAreShownWithoutACrash() throws Exception {
        // The first crop result is an empty Intent and the second carries only an unrelated extra;
        // neither holds an image, and the second ends with the photo-save failure toast.
        pickPhoto(a, a.findViewById(R.id.cheliang), 0, new Intent());
        pickPhoto(a, a.findViewById(R.id.cheliang), 0, new Intent().putExtra("other", 1));
        assertEquals("照片保存失败，请重试", toast());
        backendDown();
        // With the backend down, the submit shows the network error toast.
        a.findViewById(R.id.bt_setdd).performClick();
        waitFor("the failure", () -> "网络错误，请重试".equals(toast()));
    }

    @Test
    public void submitWithoutNameOrPhotosShowsTheRefusal() {
        // The name is checked before the photos. An empty form gets the name refusal; once name
        // and ID are filled, a single uploaded photo still draws the refusal asking for all six.
        a.findViewById(R.id.bt_setdd).performClick();
        waitFor("the name refusal", () -> "请填写真实姓名".equals(toast()));
        ((EditText) a.findViewById(R.id.et_name)).setText("王五");
        ((EditText) a.findViewById(R.id.et_cardid)).setText("340100199001011234");
        pickPhoto(a, a.findViewById(R.id.shenfenzheng), 1);
        waitFor("the upload", () -> a.sfzimage != null);
        a.findViewById(R.id.bt_setdd).performClick();
        waitFor("the photos refusal", () -> "请上传全部六张照片".equals(toast()));
        // A refused submit leaves the form panel showing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_ziliaotianxie).getVisibility());
    }
}
