/*
 * Reports the screen size and converts values between display units, both from the resources'
 * current display metrics.
 */
package com.raldalix.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtil {

    /** 屏幕尺寸（像素） */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels for the current orientation.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** 按单位换算为像素 */
    public static float applyDimension(Context context, int unit, float value) {
        // For dip the value is scaled by the screen density; for example, 10 dip is 20 px at
        // density 2.
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
