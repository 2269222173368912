/*
 * A JUnit rule that, before each test, writes two PNG images and an offers file into a temporary
 * folder, starts an AdServer over that folder and routes plain HTTP through it. After the test it
 * stops the server, clears the proxy settings and deletes the folder. Tests reach the folder and
 * the server through its public fields, for example to rewrite the offers file or to stop the
 * server early.
 */
package com.raldalix.ad.extend.che;

import com.raldalix.stubs.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Starts the ad server stand-in with two interstitial offers ("o1", "o2") and a banner offer,
 * and points the ad server's URL at it.
 */
public class AdServerRule extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    public AdServer server;
    public byte[] icon;
    public byte[] image;

    @Override
    protected void before() throws Throwable {
        folder.create();
        // The icon is square and the image is wider than it is tall, so the shown ad takes the
        // landscape layout.
        icon = png(40, 40);
        image = png(300, 200);
        Files.write(folder.newFile("icon.png").toPath(), icon);
        Files.write(folder.newFile("image.png").toPath(), image);
        // Two offers of type 1 and one of type 0, the values AdOffer.getAdType gives for interest
        // and banner.
        JSONArray offers = new JSONArray().put(offer("o1", 1)).put(offer("o2", 1)).put(offer("b1", 0));
        Files.write(folder.newFile("offers.json").toPath(), offers.toString().getBytes("UTF-8"));
        server = new AdServer(new File(folder.getRoot(), "offers.json"), folder.getRoot());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so that later tests without this rule connect directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        folder.delete();
    }

    private static JSONObject offer(String id, int type) throws Exception {
        // The icon and image URLs keep the ${server} placeholder as written; the click URL is the
        // one the tests expect in the started intent.
        return new JSONObject().put("id", id).put("type", type).put("name", "App " + id)
                .put("title", "Title " + id).put("description", "About " + id)
                .put("icon", "${server}/icon.png").put("image", "${server}/image.png")
                .put("click_url", "http://market.example/" + id);
    }

    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of the given size, encoded as PNG bytes.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
