/*
 * Plays an animated GIF decoded by android.graphics.Movie from a file path. The view sizes itself
 * to the movie and, while shown, redraws itself each animation frame at the position given by
 * system uptime.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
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

    /**
     * mediaType is not read. If the file cannot be opened, the exception is swallowed and any
     * previously loaded movie stays.
     */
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Measures to the movie's own pixel size and ignores the parent's constraints.
            setMeasuredDimension(movie.width(), movie.height());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        // The frame time is uptime modulo the duration; Math.max avoids a modulo by zero for a
        // zero-length movie. With a duration of 1000ms and an uptime of 123456, it draws at 456ms.
        frameIndex = (int) (SystemClock.uptimeMillis() % Math.max(movie.duration(), 1));
        movie.setTime(frameIndex);
        movie.draw(canvas, 0, 0);
        // The next frame is requested only while the view is shown, which stops the redraw loop
        // when it is hidden.
        playing = running && isShown();
        if (playing) {
            postInvalidateOnAnimation();
        }
    }
}
