/*
 * Builds the views for an interstitial ad on top of CBaseAdview: the layout params for the ad
 * area, a content column with icon, bold title and description, and a green "Install" bar. Each
 * builder compares the width and height of the reduced screen from getScreenSize to choose a
 * side-by-side or stacked arrangement. Some builders also take an isLandscape flag from the
 * caller, which can disagree with the screen's shape. bindOffer does nothing, so the title and
 * description are read from the inherited offer field while the content is built; offer must be
 * set before createContentView runs.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.util.DisplayUtil;

public class CInterstitialAdView extends CBaseAdview {

    public CInterstitialAdView(Context context) {
        super(context);
    }

    /**
     * Centres the view in its parent and adds 30dp margins on the left and top only, leaving the
     * right and bottom margins at zero.
     */
    @Override
    protected void layoutCenter(RelativeLayout.LayoutParams layoutParams) {
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int m = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 30);
        layoutParams.setMargins(m, m, 0, 0);
    }

    /**
     * Sizes the ad area from the reduced screen. On a wide screen with isLandscape, the width is
     * the screen width minus 320dp, leaving room for the 320dp column that buildLandscapeLayout
     * pins to the right. For example, 1000px at density 2 gives 1000 - 640 = 360px. Wide areas are
     * pinned top-left. Tall areas are centred horizontally at the top, with wrap_content height
     * when isLandscape is set.
     */
    @Override
    protected RelativeLayout.LayoutParams createLayoutParams(boolean isLandscape) {
        RelativeLayout.LayoutParams layoutParams = null;
        Point screenSize = getScreenSize();
        if (screenSize.x > screenSize.y) {
            if (isLandscape) {
                int w = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 320);
                layoutParams = new RelativeLayout.LayoutParams(screenSize.x - w, screenSize.y);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(screenSize.x, screenSize.y);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            if (isLandscape) {
                layoutParams = new RelativeLayout.LayoutParams(screenSize.x, RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(screenSize.x, screenSize.y);
            }
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        }
        return layoutParams;
    }


    /**
     * The arrangement depends only on the shape of the reduced screen, not on any landscape flag.
     */
    @Override
    protected ViewGroup createContentView() {
        LinearLayout layout = new LinearLayout(this.getContext());
        Point screenSize = getScreenSize();
        if (screenSize.x > screenSize.y) {
            buildLandscapeLayout(layout, screenSize);
        } else {
            buildPortraitLayout(layout, screenSize);
        }
        return layout;
    }

    /**
     * Left empty; offer text is applied by the layout builders instead.
     */
    @Override
    protected void bindOffer(AdOffer adOffer) {

    }

    /**
     * Builds a vertical column 320dp wide and as tall as the reduced screen, pinned to the top
     * right. It holds a header row of icon and title with 26dp left and top margins, then the
     * description below it.
     */
    private void buildLandscapeLayout(LinearLayout layout, Point screenSize) {
        layout.setOrientation(LinearLayout.VERTICAL);

        int w = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 320);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                w, screenSize.y);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.setLayoutParams(layoutParams);

        LinearLayout ll = new LinearLayout(this.getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.FILL_VERTICAL);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        int m1 = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 26);
        int m2 = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 26);
        llParams.setMargins(m2, m1, 0, 0);

        ImageView iv = getIconView();
        // The icon is optional, and it is sized from its max width and height, so getIconView must
        // set both for it to show at a useful size.
        if (iv != null) {
            ll.addView(iv,
                    new LinearLayout.LayoutParams(iv.getMaxWidth(), iv.getMaxHeight()));
        }

        TextView li = new TextView(this.getContext());
        LinearLayout.LayoutParams lip = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lip.setMargins(m2, 0, 0, 0);
        // The sp size is converted to pixels and then applied in pixel units, so the font scale is
        // applied exactly once.
        li.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 16));
        li.getPaint().setFakeBoldText(true);
        li.setTextColor(Color.WHITE);
        // Dereferences the inherited offer, so a null offer throws here.
        li.setText(offer.title);
        li.setGravity(Gravity.CENTER);
        li.setLayoutParams(lip);
        ll.addView(li, lip);

        layout.addView(ll, llParams);

        int m3 = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 10);
        int m4 = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 8);

        // The description gets 8dp side margins and a 10dp top gap below the header row.
        LinearLayout.LayoutParams tip = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tip.setMargins(m4, m3, m4, 0);

        TextView tv = new TextView(this.getContext());
        tip.topMargin = m3;
        tv.setLayoutParams(tip);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 9));
        tv.setTextColor(Color.WHITE);
        tv.setText(offer.description);
        // The description is capped at five lines, and longer text ends in an ellipsis.
        tv.setMaxLines(5);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // Adds 6px to each line and then scales the line height by 1.2.
        tv.setLineSpacing(6, 1.2f);
        layout.addView(tv, tip);
    }

    /**
     * Builds a band as wide as the reduced screen and 320dp tall, anchored to the bottom and
     * centred horizontally. It has the same header and description as the landscape column, but
     * the gap between icon and title is 8dp rather than 26dp.
     */
    private void buildPortraitLayout(LinearLayout layout, Point screenSize) {
        layout.setOrientation(LinearLayout.VERTICAL);

        int h = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 320);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                screenSize.x, h);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(layoutParams);

        LinearLayout ll = new LinearLayout(this.getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.FILL_VERTICAL);

        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                screenSize.x, LinearLayout.LayoutParams.WRAP_CONTENT);

        int m1 = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 26);
        int m2 = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 26);

        llParams.setMargins(m2, m1, 0, 0);

        ImageView iv = getIconView();
        if (iv != null) {
            ll.addView(iv,
                    new LinearLayout.LayoutParams(iv.getMaxWidth(), iv.getMaxHeight()));
        }

        TextView li = new TextView(this.getContext());
        LinearLayout.LayoutParams lip = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lip.setMargins((int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 8),
                0, 0, 0);
        li.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 16));
        li.getPaint().setFakeBoldText(true);
        li.setTextColor(Color.WHITE);
        li.setText(offer.title);
        li.setGravity(Gravity.CENTER);
        li.setLayoutParams(lip);
        ll.addView(li, lip);

        layout.addView(ll, llParams);

        // fill message
        int m3 = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 10);
        int m4 = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 8);

        LinearLayout.LayoutParams tip = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tip.setMargins(m4, m3, m4, 0);

        TextView tv = new TextView(this.getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 9));
        tv.setTextColor(Color.WHITE);
        tv.setText(offer.description);
        tv.setMaxLines(5);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setLineSpacing(6, 1.2f);
        layout.addView(tv, tip);
    }

    /**
     * Builds the green "Install" bar, 44dp tall with 37dp side and bottom margins. With
     * isLandscape on a wide screen it is 320dp minus 74dp wide and pinned bottom-right, so it sits
     * under the content column; at density 2 that is 640 - 148 = 492px. In every other case its
     * width is the reduced screen width minus 74dp and it is centred at the bottom.
     */
    @Override
    protected ViewGroup createInstallButton(boolean isLandscape) {
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setGravity(Gravity.NO_GRAVITY);
        layout.setBackgroundColor(0xffa9c500);
        Point screenSize = getScreenSize();

        TextView tv = new TextView(this.getContext());
        tv.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setGravity(Gravity.CENTER);
        tvp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv.setLayoutParams(tvp);
        tv.setText("Install");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 15));
        // This later CENTER replaces the NO_GRAVITY set above, centring the label inside the bar.
        layout.setGravity(Gravity.CENTER);
        layout.addView(tv, tvp);

        RelativeLayout.LayoutParams layoutParams;
        int ml = (int) DisplayUtil.applyDimension(this.getContext(), TypedValue.COMPLEX_UNIT_DIP, 37);
        int mb = (int) DisplayUtil.applyDimension(this.getContext(), TypedValue.COMPLEX_UNIT_DIP, 37);

        if (isLandscape) {
            if (screenSize.x > screenSize.y) {
                int w = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 320) - ml * 2;
                int h = (int) DisplayUtil.applyDimension(this.getContext(), TypedValue.COMPLEX_UNIT_DIP, 44);
                layoutParams = new RelativeLayout.LayoutParams(w, h);
                layoutParams.setMargins(ml, 0, ml, mb);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout.setLayoutParams(layoutParams);
            } else {
                int w = screenSize.x - ml * 2;
                int h = (int) DisplayUtil.applyDimension(this.getContext(), TypedValue.COMPLEX_UNIT_DIP, 44);
                layoutParams = new RelativeLayout.LayoutParams(w, h);
                layoutParams.setMargins(ml, 0, ml, mb);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layout.setLayoutParams(layoutParams);
            }
        } else {
            int w = screenSize.x - ml * 2;
            int h = (int) DisplayUtil.applyDimension(this.getContext(), TypedValue.COMPLEX_UNIT_DIP, 44);
            layoutParams = new RelativeLayout.LayoutParams(w, h);
            layoutParams.setMargins(ml, 0, ml, mb);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.setLayoutParams(layoutParams);
        }

        return layout;
    }

    /**
     * Shrinks the inherited displaySize by 30dp on each axis. For example, 1080x1920 at density 3
     * becomes 990x1830, and every size in this class is computed from that reduced area.
     */
    @Override
    protected Point getScreenSize() {
        Point screen = this.displaySize;
        int value = (int) DisplayUtil.applyDimension(this.getContext(), TypedValue.COMPLEX_UNIT_DIP, 30);
        Point size = new Point(screen.x - value, screen.y - value);
        return size;
    }
}
