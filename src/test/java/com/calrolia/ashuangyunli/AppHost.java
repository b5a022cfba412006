/*
 * Launches whatever activity the manifest marks as launcher, under the real application class, and
 * prints every visible text view of the resulting screen. It is aimed at a backend whose addresses
 * come from system properties. When a phone number is given, it fills the login form, taps login
 * and pumps the main looper until a next activity is requested. It then starts that activity and
 * prints it too. The login run needs a backend that answers, otherwise only the toast line is
 * printed.
 */
package com.calrolia.ashuangyunli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolia.ashuangyunli.asfragment.FragmentMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host (Robolectric): the manifest's launcher with ECApplication, pointed at
 * the stand-in backend (-Dcourier.http, -Dcourier.ws), and prints what the screen shows. With
 * -Dphone and -Dpwd it logs in and prints the screen it lands on. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() throws Exception {
        // Defaults point both channels at local ports when the properties are absent.
        Dom.ALL_Path = System.getProperty("courier.http", "http://127.0.0.1:8080");
        Dom.Socket_Path = System.getProperty("courier.ws", "ws://127.0.0.1:8081");
        // The socket address is copied into the two screens' own static fields, which they read
        // instead of Dom.
        FragmentMain.IP_ADDRESS = Dom.Socket_Path;
        AndroidTTSActivity.IP_ADDRESS = Dom.Socket_Path;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(activity);
        String phone = System.getProperty("phone");
        // Without a phone property only the launcher screen is printed.
        if (phone == null) {
            return;
        }
        ((EditText) activity.findViewById(R.id.tell)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("pwd", ""));
        activity.findViewById(R.id.up_login).performClick();
        Intent next = null;
        // Up to 500 rounds of 20 ms gives about ten seconds. Each round idles the main looper so
        // callbacks posted by the login's network thread run before the started-activity queue is
        // checked.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        if (next != null) {
            Activity landed = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The wait lets the landed screen's background requests finish, and the idle delivers
            // their posted results before printing.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            print(landed);
        }
    }

    private static void print(Activity activity) {
        System.out.println("==== screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), activity);
    }

    private static void print(View view, Activity activity) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only app resource ids, whose top byte is 0x7f, are named. For example, 0x7f0a0012
            // >>> 24 gives 0x7f, while framework and generated ids print no name.
            String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                    ? activity.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": " + text.getText()
                    + (text.getText().length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
