/*
 * Base view for che ads. It builds a dark panel holding the offer image, a content area, an
 * install button and a close button, and leaves sizes, placement and the content itself to
 * subclasses. setOffer builds the whole tree in one pass and ends with bindOffer, so subclasses
 * fill in text once every child exists. A second call on the same view would add a second panel on
 * top of the first.
 */
package com.raldalix.ad.extend.che.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.ad.extend.che.data.AdOffer;
import com.raldalix.util.DisplayUtil;

/**
 * 广告视图：由子类提供各部分的布局
 */
public abstract class CBaseAdview extends RelativeLayout {
    protected AdOffer offer;
    protected Point displaySize;

    public CBaseAdview(Context context) {
        super(context);
        // The screen size in pixels is taken once, at construction, and getScreenSize returns it
        // by default.
        displaySize = DisplayUtil.getScreenMetrics(context);
    }

    /**
     * 由广告构建视图
     * @param onInstall 点击安装按钮
     * @param onClose 点击关闭按钮
     */
    public void setOffer(AdOffer adOffer, OnClickListener onInstall, OnClickListener onClose) {
        this.offer = adOffer;
        RelativeLayout ad = new RelativeLayout(getContext());
        // An ARGB colour: nearly opaque black.
        ad.setBackgroundColor(0xee000000);
        Point size = getScreenSize();
        // The panel takes its size from getScreenSize, which subclasses may override, and
        // layoutCenter then adds the placement rules.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(size.x, size.y);
        layoutCenter(adParams);
        addView(ad, adParams);

        // A missing path, or a file that cannot be decoded, gives a null bitmap; the ImageView is
        // still added, empty.
        Bitmap image = adOffer.imagePath == null ? null : BitmapFactory.decodeFile(adOffer.imagePath);
        // Example: the 300 by 200 test image is landscape, while a null or square image is not.
        // Both the image layout and the install button are chosen from this flag.
        boolean isLandscape = image != null && image.getWidth() > image.getHeight();
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(image);
        ad.addView(imageView, createLayoutParams(isLandscape));

        // Added without params, so the content view's own layout params, or the defaults, apply.
        ad.addView(createContentView());

        ViewGroup installButton = createInstallButton(isLandscape);
        // The listener sits on the whole button group, which is why the tests click the parent of
        // the Install text.
        installButton.setOnClickListener(onInstall);
        ad.addView(installButton);

        TextView close = new TextView(getContext());
        close.setText("X");
        close.setTextColor(Color.WHITE);
        // 10 dp in pixels, for example 20 px at density 2.
        int m = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 10);
        close.setPadding(m, m, m, m);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the panel's top right corner; it is added after the other children, so it is
        // drawn over them.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        close.setOnClickListener(onClose);
        ad.addView(close, closeParams);

        // Called last, after every child is in place.
        bindOffer(adOffer);
    }

    protected Point getScreenSize() {
        return displaySize;
    }

    /** 已下载的图标，没有时返回 null */
    protected ImageView getIconView() {
        // Reads the offer stored by setOffer, so it only works from setOffer's subclass hooks or
        // later.
        Bitmap icon = offer.iconPath == null ? null : BitmapFactory.decodeFile(offer.iconPath);
        if (icon == null) {
            return null;
        }
        ImageView iv = new ImageView(getContext());
        // Caps the bitmap at 48 dp on each side, 96 px at density 2, keeping its aspect ratio
        // through adjustViewBounds.
        int size = (int) DisplayUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 48);
        iv.setAdjustViewBounds(true);
        iv.setMaxWidth(size);
        iv.setMaxHeight(size);
        iv.setImageBitmap(icon);
        return iv;
    }

    protected abstract void layoutCenter(RelativeLayout.LayoutParams layoutParams);

    protected abstract RelativeLayout.LayoutParams createLayoutParams(boolean isLandscape);

    protected abstract ViewGroup createContentView();

    protected abstract void bindOffer(AdOffer adOffer);

    protected abstract ViewGroup createInstallButton(boolean isLandscape);
}
