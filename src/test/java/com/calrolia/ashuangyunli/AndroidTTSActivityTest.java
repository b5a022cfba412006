/*
 * Checks the speech screen's buttons and its order socket. One test confirms that the sample text
 * is spoken by both the activity's own engine and the app-wide engine. The same test confirms that
 * a newly posted order is shown and spoken after connecting. A second test confirms that
 * connecting to a server that never answers leaves the click free to return.
 */
package com.calrolia.ashuangyunli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

public class AndroidTTSActivityTest extends AppTestBase {

    @Test
    public void buttonsSpeakTheSampleAndConnectShowsAndSpeaksEachNewOrder() throws Exception {
        AndroidTTSActivity a = Robolectric.buildActivity(AndroidTTSActivity.class).setup().get();
        // The activity's own engine is the last one made during setup, so it is distinct from
        // appSpeech, the application's engine that spoken() reads.
        TextToSpeech own = ShadowTextToSpeech.getLastTextToSpeechInstance();
        a.findViewById(R.id.btn0).performClick();
        assertEquals("示例速递实时单，您有一个新的订单请查看", shadowOf(own).getLastSpokenText());
        a.findViewById(R.id.btn1).performClick();
        assertEquals("示例速递实时单，您有一个新的订单请查看", spoken());

        a.findViewById(R.id.bt_connect).performClick();
        TextView reply = a.findViewById(R.id.tv_reply);
        // Connecting first lists the orders already open; only after that is a new order posted,
        // so the next reply is that order alone.
        waitFor("the open orders", () -> reply.getText().toString().startsWith("新订单"));
        postOrder("东站", "西站");
        // The fare in the expected line comes from total=10 in postOrder's form.
        waitFor("the new order", () -> "新订单，从东站到西站，运费10元".equals(reply.getText().toString()));
        assertEquals("新订单，从东站到西站，运费10元", spoken());
    }

    @Test
    public void connectDoesNotHoldTheScreenWhileTheServerIsSilent() throws Exception {
        AndroidTTSActivity.IP_ADDRESS = silentServer();
        AndroidTTSActivity a = Robolectric.buildActivity(AndroidTTSActivity.class).setup().get();
        a.findViewById(R.id.bt_connect).performClick();
        // The silent server hangs up only after 5 s, so the flag still being false right after the
        // click shows the click returned without waiting on the socket.
        assertFalse(silentHungUp);
    }
}
