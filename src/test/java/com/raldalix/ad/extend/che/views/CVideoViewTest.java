/*
 * Checks the play cycle of CVideoView under Robolectric. Clicking its button loads the path given
 * to setSource, starts playback and hides the cover and the button, and the end of the video shows
 * both again. The children are reached by position: the first child is a layout holding the
 * VideoView, the cover and the button at indices 0, 1 and 2, so the test breaks if that order
 * changes.
 */
package com.raldalix.ad.extend.che.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CVideoViewTest {

    @Test
    public void playsTheSourceAndBringsTheCoverBackAtTheEnd() {
        CVideoView view = new CVideoView(RuntimeEnvironment.getApplication());
        view.setSize(300, 200);
        view.setSource("trailer", "/sdcard/trailer.mp4");
        ViewGroup layout = (ViewGroup) view.getChildAt(0);
        VideoView video = (VideoView) layout.getChildAt(0);
        View cover = layout.getChildAt(1);
        View button = layout.getChildAt(2);

        button.performClick();
        ShadowVideoView player = shadowOf(video);
        assertEquals("/sdcard/trailer.mp4", player.getVideoPath());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, button.getVisibility());

        // The shadow returns the completion listener that CVideoView set, and calling it with null
        // ends playback; the view's listener must therefore not use its argument.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
