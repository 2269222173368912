package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

public class PlayerButtonView extends View {

    private Paint paint;
    private int size = 100;
    int[] gradientColors = new int[]{0xffeedfcc, 0xff00ff00, 0xff8db6cd};
    float[] gradientPositions = new float[]{0.0f, 0.2f, 1.0f};

    public PlayerButtonView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
    }
}
