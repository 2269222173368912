/*
 * Tests how AnalyticsManager passes its calls to a GA or an Ali backend, read back from the log.
 * The trackers on the test classpath log each hit under the tag "AnalyticsStub", behind a prefix
 * that holds the key and, for MAN, the channel and version. The hits helper keeps the lines with a
 * given prefix in log order and parses the JSON after it. Before each test every static field of
 * AnalyticsManager and GAnalyticsImpl is set to null, so no config or instance carries over.
 * sendAll always makes the same six calls in the same order, which the hit indices rely on.
 */
package com.raldalix.analytics.sdk;

import android.app.Application;

import com.raldalix.ad.SdkConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearBackend() throws Exception {
        // Both classes are cleared because each keeps static state that init fills; clearing only
        // one would let an earlier backend answer.
        for (Class<?> c : new Class<?>[]{AnalyticsManager.class, GAnalyticsImpl.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Test
    public void gaSendsEachCallAsAnEvent() throws Exception {
        AnalyticsManager.setConfig(config("GA"));
        AnalyticsManager.init(app, app, "UA-7", null);
        sendAll();

        List<JSONObject> hits = hits("GA UA-7 ");
        // For GA, each of the six calls becomes one event, setAppVersion and setChannel included,
        // as BASE_INFO events with the value as the label.
        assertEquals(6, hits.size());
        assertEvent(hits.get(0), "BASE_INFO", "ver", "1.2");
        assertEvent(hits.get(1), "BASE_INFO", "Channel", "gp");
        // The map's toString form, "{k=v}", is sent as the label.
        assertEvent(hits.get(2), "ev", "ev", "{k=v}");
        assertEvent(hits.get(3), "cat", "act", "lab");
        assertEquals("showed", hits.get(4).getString("action"));
        assertEquals("ad_ck", hits.get(5).getString("action"));
        // The key=value parts of the label are checked with contains, so their order and
        // separators are not fixed.
        for (JSONObject hit : hits.subList(4, 6)) {
            String label = hit.getString("label");
            assertTrue(label, label.contains("type=1") && label.contains("source=che") && label.contains("url=http://"));
        }
    }

    @Test
    public void aliSendsCustomHitsWithChannelAndVersion() throws Exception {
        AnalyticsManager.setConfig(config("Ali"));
        AnalyticsManager.init(app, app, "ali-key", "secret");
        sendAll();

        // This prefix shows that the channel and version reached MAN as settings, not as hits, so
        // only 4 of the 6 calls produce a hit.
        List<JSONObject> hits = hits("MAN ali-key channel=gp version=1.2 ");
        // The "MAN init" line, logged only in debug mode, never matches this prefix, so it does
        // not count as a hit.
        assertEquals(4, hits.size());
        assertCustomHits(hits);
    }

    @Test
    public void refusesWhatItCannotServe() {
        // The order matters: with no config set, init is refused; with the unknown name
        // "Firebase", creating the backend fails; with GA set but init not called, ad_show finds
        // no instance.
        assertRefused("Analytics Config is null", new Runnable() {
            public void run() {
                AnalyticsManager.init(app, app, "UA-7", null);
            }
        });
        AnalyticsManager.setConfig(config("Firebase"));
        assertRefused("AnalyticsImpl create error from Firebase", new Runnable() {
            public void run() {
                AnalyticsManager.init(app, app, "UA-7", null);
            }
        });
        AnalyticsManager.setConfig(config("GA"));
        // The message has two spaces after AnalyticsImpl, and assertEquals compares it exactly.
        assertRefused("AnalyticsImpl  instance is null GA", new Runnable() {
            public void run() {
                AnalyticsManager.ad_show("1", "che", "u");
            }
        });
    }

    private static void sendAll() {
        AnalyticsManager.setAppVersion("1.2");
        AnalyticsManager.setChannel("gp");
        AnalyticsManager.sendCustomEvent("ev", Collections.singletonMap("k", "v"));
        AnalyticsManager.sendCustomEvent("cat", "act", "lab");
        AnalyticsManager.ad_show("1", "che", "http://show");
        AnalyticsManager.ad_click("1", "che", "http://click");
    }

    /** the MAN hits of the two sendCustomEvent forms, ad_show and ad_click */
    private static void assertCustomHits(List<JSONObject> hits) throws Exception {
        // A MAN hit keeps the event name under "event" and puts the map's entries at the top
        // level. The three-argument form stores the label under the action as its key.
        assertEquals("ev", hits.get(0).getString("event"));
        assertEquals("v", hits.get(0).getString("k"));
        assertEquals("cat", hits.get(1).getString("event"));
        assertEquals("lab", hits.get(1).getString("act"));
        assertAdHit(hits.get(2), "showed");
        assertAdHit(hits.get(3), "ad_ck");
    }

    /** a GA event hit carries its category, action and label, and no other field */
    private static void assertEvent(JSONObject hit, String category, String action, String label) throws Exception {
        assertEquals(category, hit.getString("category"));
        assertEquals(action, hit.getString("action"));
        assertEquals(label, hit.getString("label"));
        // Checking the length of 3 rejects any field beyond category, action and label.
        assertEquals(3, hit.length());
    }

    private static void assertAdHit(JSONObject hit, String name) throws Exception {
        assertEquals(name, hit.getString("event"));
        assertEquals("1", hit.getString("type"));
        assertEquals("che", hit.getString("source"));
        assertTrue(hit.getString("url").startsWith("http://"));
    }

    /**
     * Only IllegalArgumentException is caught. Any other exception, and the AssertionError from
     * fail, escapes and fails the test.
     */
    private static void assertRefused(String message, Runnable call) {
        try {
            call.run();
            fail("accepted: " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private static SdkConfig.AnalyticsConfig config(String name) {
        SdkConfig.AnalyticsConfig config = new SdkConfig.AnalyticsConfig();
        config.name = name;
        return config;
    }

    private static List<JSONObject> hits(String prefix) throws Exception {
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsStub")) {
            // Lines without the prefix are skipped, such as hits from another backend. The rest of
            // each matching line must be valid JSON, or the JSONObject constructor throws.
            if (item.msg.startsWith(prefix)) {
                hits.add(new JSONObject(item.msg.substring(prefix.length())));
            }
        }
        return hits;
    }
}
