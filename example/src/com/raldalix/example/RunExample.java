/*
 * Drives ExampleActivity through its lifecycle under Robolectric, with a local ad server answering
 * the app's HTTP requests. It then prints every text shown in the content view and each analytics
 * log line. The server is started first so that its port can be set as the HTTP proxy before the
 * activity makes any request. It is stopped in the finally block whatever the run throws.
 */
package com.raldalix.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldalix.stubs.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleActivity under Robolectric against the ad server stand-in, serving the offers file
 * and images beside it, and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        File dir = new File("example");
        AdServer server = new AdServer(new File(dir, "offers.json"), dir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // Runs the tasks posted to the main looper during setup, so callbacks queued by the ad
            // and analytics code have run before the view tree is read.
            shadowOf(getMainLooper()).idle();
            printTexts(activity.findViewById(android.R.id.content));
            for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("AnalyticsStub")) {
                System.out.println("analytics: " + hit.msg);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and prints each TextView in child order; any other leaf view is
     * skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            System.out.println("shown: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
