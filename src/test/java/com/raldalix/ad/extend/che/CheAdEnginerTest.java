/*
 * Tests the che engine end to end under Robolectric against the rule's local server: preloading,
 * dumping, showing in a container or at a point, clicking, destroying, and handing on what it
 * cannot show. Each app-level callback and each hand-over is recorded as a string in events, so a
 * test can assert the exact sequence. The parameters of the last hand-over are kept in handedOver.
 */
package com.raldalix.ad.extend.che;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldalix.ad.AdEventLisener;
import com.raldalix.ad.AdsConfig;
import com.raldalix.ad.SdkConfig;
import com.raldalix.ad.extend.BaseAdEnginer;
import com.raldalix.ad.extend.che.views.CInterstitialAdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheAdEnginerTest {
    @Rule
    public AdServerRule ads = new AdServerRule();
    private final List<String> events = new ArrayList<String>();
    /**
     * Shared by the tests; it matches the single show type mapped in setUp.
     */
    private final AdsConfig interest = config("interest");
    private Activity activity;
    private FrameLayout container;
    private CheAdEnginer engine;
    private HashMap<String, Object> handedOver;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume; the container then becomes
        // its content view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        engine = new CheAdEnginer();
        engine.Init(activity, "app-1");
        SdkConfig.Platform platform = new SdkConfig.Platform();
        // Only interest has a unit id, unit-1, which the dump test expects to see as the ad id.
        platform.adUnitIds = Collections.singletonMap("interest", "unit-1");
        engine.setPlatform(platform);
        engine.AdListener(new Events());
        engine.setLoadListener(new BaseAdEnginer.iLoadListener() {
            public void onError2Next(String showType, AdsConfig config, int type, HashMap<String, Object> mapParam) {
                // Recorded as platform, requested show type and display type, for example
                // "onError2Next che interest 12".
                events.add("onError2Next " + showType + " " + config.getShowType() + " " + type);
                handedOver = mapParam;
            }
        });
    }

    @Test
    public void preloadsTheInterstitialAndDumpsIt() {
        // Expects the load to finish within preLoadAll, since the looper is not idled before the
        // assertion.
        engine.preLoadAll();
        // Exactly one event: the load, reported with the platform type che.
        assertEquals(Collections.singletonList("onLoad che interest"), events);
        assertTrue(engine.isLoadState(interest));

        engine.dump();
        String dump = ShadowLog.getLogsForTag("sdk_dump").toString();
        // The dump line comes from toDumpString, where state 4 means loaded.
        assertTrue(dump, dump.contains("showType:interest,adId:unit-1,state:4"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void showsInAViewThenClicksAndHides() {
        engine.preLoadAll();
        engine.AdDisplayToView(interest, container);
        CInterstitialAdView view = (CInterstitialAdView) container.getChildAt(0);
        // "Title " has six characters, so the rest is the offer id; for example, "Title o2" gives
        // "o2". Either interstitial offer may be served.
        String id = text(view, "Title ").substring(6);
        // 32 px at density 2, within half a pixel.
        assertEquals(32f, find(view, "Title ").getTextSize(), 0.5f);
        assertTrue(id.matches("o[12]"));
        assertEquals("About " + id, text(view, "About "));
        assertTrue(events.contains("onShow"));

        ((View) find(view, "Install").getParent()).performClick();
        // The click goes to the group holding the Install text, where the install listener sits,
        // and must report onClick.
        assertTrue(events.contains("onClick"));
        // The install click should start a view intent for the offer's click URL.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://market.example/" + id, intent.getDataString());

        // Removes the shown view; onHide must be the last event.
        engine.AdDestroy();
        assertEquals(0, container.getChildCount());
        assertEquals("onHide", events.get(events.size() - 1));
    }

    @Test
    public void aClickOnAnOfferWithNoClickUrlOpensNothing() throws Exception {
        // Replaces the offers, before anything is loaded, with one that has no click URL and no
        // description.
        Files.write(new File(ads.folder.getRoot(), "offers.json").toPath(), ("[{\"id\":\"o3\",\"type\":1,\"name\":\"App o3\","
                + "\"title\":\"Title o3\",\"icon\":\"${server}/icon.png\",\"image\":\"${server}/image.png\"}]").getBytes("UTF-8"));
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, and CInterstitialAd catches it.
        shadowOf(activity.getApplication()).checkActivities(true);
        engine.preLoadAll();
        engine.AdDisplayToView(interest, container);
        ((View) find(container.getChildAt(0), "Install").getParent()).performClick();
        // The click is still reported even though nothing opens.
        assertEquals("onClick", events.get(events.size() - 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showsAtAPointOfTheActivity() {
        engine.preLoadAll();
        engine.AdDisplayToPoint(interest, 10, 20, 300, 400);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 is the container from setUp, so the ad added to the activity's content frame is
        // child 1.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams();
        assertTrue(content.getChildAt(1) instanceof CInterstitialAdView);
        // The x, y, w and h passed in appear as the margins and size of the layout params.
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(400, params.height);
    }

    @Test
    public void showsTheNextAdInTheSameContainerOnceOneWasShown() {
        engine.preLoadAll();
        engine.AdDisplayToView(interest, container);
        View first = container.getChildAt(0);
        engine.AdDestroy();
        // A second display after destroying the first should load and show a new view in place of
        // the old one.
        engine.AdDisplayToView(interest, container);
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));
        // The full sequence shows a second load between the hide and the second show.
        assertEquals("[onLoad che interest, onShow, onHide, onLoad che interest, onShow]", events.toString());
    }

    @Test
    public void handsOverWhatItCannotShow() {
        // With the server gone the load fails, so the display cannot show anything.
        ads.server.stop();
        engine.AdDisplayToView(interest, container);
        // Runs the callbacks posted to the main looper so that the error and the hand-over have
        // arrived.
        shadowOf(getMainLooper()).idle();
        // Error code 2 followed by a hand-over with display type 12 for a container.
        assertEquals("[onError 2, onError2Next che interest 12]", events.toString());
        // The hand-over parameters carry the same container the ad was asked to fill, as
        // AdServiceHelper builds them for type 12.
        assertSame(container, handedOver.get("view"));

        events.clear();
        // This engine builds no ad object for banner, so the banner should be handed on with
        // display type 1 and no onError.
        engine.preLoad("banner", false);
        shadowOf(getMainLooper()).idle();
        assertEquals("[onError2Next che banner 1]", events.toString());
    }

    private static AdsConfig config(String showType) {
        AdsConfig config = new AdsConfig();
        config.setShowType(showType);
        return config;
    }

    /**
     * Assumes a match exists; without one, find returns null and this call throws.
     */
    private static String text(View view, String prefix) {
        return find(view, prefix).getText().toString();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text starts with
     * prefix, or null.
     */
    private static TextView find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Records each app-facing callback in events, in the order received.
     */
    private class Events implements AdEventLisener {
        public void onVideoPlayStart(String showType) {
            events.add("onVideoPlayStart " + showType);
        }

        public void onVideoPlayEnd(String showType) {
            events.add("onVideoPlayEnd " + showType);
        }

        public void onLoad(String platformType, String showType) {
            events.add("onLoad " + platformType + " " + showType);
        }

        public void onClick() {
            events.add("onClick");
        }

        public void onHide() {
            events.add("onHide");
        }

        public void onShow() {
            events.add("onShow");
        }

        public void onError(int code) {
            events.add("onError " + code);
        }
    }
}
