package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Movie;
import android.view.View;

import java.io.FileInputStream;

public class GifView extends View {
    private Movie movie;
    private int frameIndex = 0;
    private boolean running = true;
    private volatile boolean playing = false;

    public GifView(Context context) {
        super(context);
    }

    public void loadFromFile(String mediaType, String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (Exception e) {
        }

        if (fis != null) {
            this.movie = Movie.decodeStream(fis);
            requestLayout();
        }
    }
}
