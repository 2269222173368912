/*
 * Shows a video player under a purple cover and a drawn play button. Tapping either the cover or
 * the button hides both and plays the stored source path; when playback completes, both reappear
 * so it can be replayed. setSize builds the views, so play cannot run until it has been called,
 * and each call adds another full set of views. setSource only stores the path, which is read on
 * every play, so it may be called before or after setSize.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class CVideoView extends FrameLayout {
    private String name = "";
    private String source = "";
    private int width = 200;
    private int height = 100;

    private ImageView coverView;
    private PlayerButtonView pbv;
    private VideoView videoView;

    public CVideoView(Context context) {
        super(context);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        buildLayout();
    }

    private void buildLayout() {
        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(this.width, this.height);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView = new VideoView(getContext());
        videoView.setOnCompletionListener(new PlayerOnCompletionListener());
        // The video gets its own copy of llp, so it and the cover have the same size and centring
        // without sharing one params object.
        layout.addView(videoView, new RelativeLayout.LayoutParams(llp));
        coverView = new ImageView(getContext());
        coverView.setBackgroundColor(0xff68228b);
        coverView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                play();
            }
        });
        layout.addView(coverView, llp);
        pbv = new PlayerButtonView(getContext());
        // Integer division runs first, so a width of 200 gives 33 * 4 = 132px for the button's
        // side.
        int value = this.width / 6 * 4;
        RelativeLayout.LayoutParams pbvp = new RelativeLayout.LayoutParams(value, value);
        pbvp.addRule(RelativeLayout.CENTER_IN_PARENT);
        pbvp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pbv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                play();
            }
        });
        layout.addView(pbv, pbvp);
        this.addView(layout);
    }


    public void setSource(String name, String source) {
        this.name = name;
        this.source = source;
    }

    /**
     * GONE takes the cover and button out of layout. Setting the path again before start makes
     * each tap play the source from its beginning.
     */
    private void play() {
        coverView.setVisibility(GONE);
        pbv.setVisibility(GONE);
        videoView.setVideoPath(source);
        videoView.start();
    }


    /**
     * Restores the cover and play button once the media player reports the end of playback.
     */
    class PlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            coverView.setVisibility(VISIBLE);
            pbv.setVisibility(VISIBLE);
        }
    }
}
