/*
 * Draws a round play button: a disc filled with a radial gradient, with a white triangle on top,
 * sized by the smaller side of the view.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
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

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the smaller side, and the disc is drawn at (r, r), so on a non-square view it
        // sits at the top-left.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setShader(new RadialGradient(r, r, r, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
        canvas.drawCircle(r, r, r, paint);

        Path triangle = new Path();
        // The triangle points are (0.75r, 0.5r), (0.75r, 1.5r) and (1.5r, r); for r = 50 these are
        // (37.5, 25), (37.5, 75) and (75, 50).
        triangle.moveTo(r * 0.75f, r * 0.5f);
        triangle.lineTo(r * 0.75f, r * 1.5f);
        triangle.lineTo(r * 1.5f, r);
        triangle.close();
        // The gradient shader is cleared first, because otherwise it would override the white
        // colour.
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        canvas.drawPath(triangle, paint);
    }
}
