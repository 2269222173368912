/*
 * Tests offer loading by NetAdHelper and file downloads by FileDownloader under Robolectric,
 * against the HTTP server that AdServerRule provides. The load helper builds a NetAdHelper for a
 * named cache, registers a Result as its DataNotify and calls loadAd. It then reads whatever the
 * callbacks left in Result, so the assertions hold only if the callback runs before loadAd
 * returns. The download helper works the same way with a listener and a one-element array.
 * DataManager.installedPackages is static, so a test sets it and clearPackages resets it after
 * every test.
 */
package com.raldalix.ad.extend.che.data;

import android.content.Context;
import android.graphics.Point;

import com.raldalix.ad.extend.che.AdServerRule;
import com.raldalix.ad.extend.che.data.download.FileDownloader;
import com.raldalix.util.DisplayUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CheOffersTest {
    @Rule
    public AdServerRule ads = new AdServerRule();
    private final Context context = RuntimeEnvironment.getApplication();
    private final File downloads = new File(context.getFilesDir(), "downloads");

    @After
    public void clearPackages() {
        // The field is shared by all tests, so without this reset one test's package list would be
        // sent in the next test's request.
        DataManager.installedPackages = null;
    }

    @Test
    public void fetchesOffersWithTheirFilesThenAnswersFromTheCache() throws Exception {
        // This list is what the request carries as its "in" array, as checked below.
        DataManager.installedPackages = Collections.singletonList("com.example.a");
        Result fetched = load("interest");
        assertEquals("unit-1", fetched.adId);
        assertEquals(2, fetched.source);
        // Either of two offers may come back, so the id is matched by pattern and the cached
        // answer is compared with this one.
        assertTrue(fetched.offer.id.matches("o[12]"));
        assertArrayEquals(ads.icon, Files.readAllBytes(new File(fetched.offer.iconPath).toPath()));
        assertArrayEquals(ads.image, Files.readAllBytes(new File(fetched.offer.imagePath).toPath()));

        JSONObject request = ads.server.lastRequest;
        // The expected screen size is read through the same DisplayUtil call, so the test does not
        // depend on the size of the Robolectric display.
        Point screen = DisplayUtil.getScreenMetrics(context);
        assertEquals("1", request.getString("ad_type"));
        assertEquals("unit-1", request.getString("adid"));
        assertEquals(screen.x, request.getInt("screen_x"));
        assertEquals(screen.y, request.getInt("screen_y"));
        assertEquals(context.getPackageName(), request.getJSONObject("app").getString("app_pkg"));
        assertEquals("[\"com.example.a\"]", request.getJSONArray("in").toString());

        // With the server stopped, the second load can succeed only from what the first load
        // stored under the cache name "interest".
        ads.server.stop();
        Result cached = load("interest");
        assertEquals(1, cached.source);
        assertEquals(fetched.offer.id, cached.offer.id);
        // An equal icon path shows that the cached offer points at the file downloaded the first
        // time.
        assertEquals(fetched.offer.iconPath, cached.offer.iconPath);
    }

    @Test
    public void reportsNoOfferThenNoNetworkWhenTheCacheIsEmpty() {
        // Expects code 5 while the server still answers, and code 2 once it is stopped; the two
        // loads use different cache names.
        assertEquals(5, load("native").errorCode);
        ads.server.stop();
        assertEquals(2, load("banner").errorCode);
    }

    @Test
    public void downloadsAFileInThreeThreadsByteForByte() throws Exception {
        byte[] data = new byte[5000];
        // The fixed seed gives the same 5000 bytes on every run; split over three threads, the
        // parts must be joined in order for the arrays to match.
        new Random(7).nextBytes(data);
        // The file goes into the rule's folder, from where the server is expected to serve it at
        // /blob.bin.
        Files.write(ads.folder.newFile("blob.bin").toPath(), data);
        assertArrayEquals(data, Files.readAllBytes(download(ads.server.getAddress() + "/blob.bin", 3).toPath()));
    }

    @Test
    public void savesUnderTheLastPartOfTheNameThatTheServerGives() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The name carries a folder part, and the test expects only "clip.bin" directly
                // under downloads.
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=media/clip.bin");
                exchange.sendResponseHeaders(200, 3);
                exchange.getResponseBody().write(new byte[]{1, 2, 3});
                exchange.close();
            }
        });
        server.start();
        try {
            // The URL path ends in "/get/", so the Content-Disposition header is the only source
            // of a file name.
            File finished = download("http://127.0.0.1:" + server.getAddress().getPort() + "/get/", 1);
            assertEquals(new File(downloads, "clip.bin"), finished);
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(finished.toPath()));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void refusesAUrlThatNothingAnswers() {
        // Only the constructor is called, never download(), so the connection check and its
        // RuntimeException must happen at construction.
        ads.server.stop();
        try {
            new FileDownloader(context, ads.server.getAddress() + "/icon.png", downloads, 3);
            fail();
        } catch (RuntimeException e) {
            assertEquals("don't connection this url", e.getMessage());
        }
    }

    /** the file that a download reports finished, or null */
    private File download(String url, int threads) {
        // An anonymous listener can only write to a captured final reference, so the file goes
        // into the array; it stays null unless onFinished ran before download returned.
        final File[] finished = new File[1];
        new FileDownloader(context, url, downloads, threads).download(new FileDownloader.DownLoadListener() {
            public void onFinished(File f) {
                finished[0] = f;
            }

            public void onFailed(File f) {
            }
        });
        return finished[0];
    }

    private Result load(String cacheName) {
        Result result = new Result();
        NetAdHelper helper = new NetAdHelper(context, cacheName);
        helper.setDataNotify(result);
        helper.loadAd("unit-1", "slot-1");
        return result;
    }

    /**
     * Holds the last callback's values; errorCode stays 0 after an offer, and offer stays null
     * after an error.
     */
    private static class Result implements NetAdHelper.DataNotify {
        String adId;
        AdOffer offer;
        int source;
        int errorCode;

        public void onOffer(String adId, AdOffer offer, int source) {
            this.adId = adId;
            this.offer = offer;
            this.source = source;
        }

        public void onError(String adId, int errorCode, String message) {
            this.adId = adId;
            this.errorCode = errorCode;
        }
    }
}
