/*
 * Builds the placement parameters that travel with an ad when it is handed on to the next engine
 * after it could not be shown.
 */
package com.raldalix.ad;

import com.raldalix.ad.extend.AbsBaseAdRealize;

import java.util.HashMap;

public class AdServiceHelper {

    /**
     * 失败广告的显示位置，交给下一个引擎
     * @param type 2/12 容器内显示，3/13 指定位置显示
     * @param ad
     */
    public static HashMap<String, Object> getDisplayParams(int type, AbsBaseAdRealize ad) {
        // An empty map, never null, comes back for a null ad or for any type other than the four
        // handled below. For example, type 12 yields only "view", and type 13 yields x, y, w and
        // h.
        HashMap<String, Object> mapParam = new HashMap<String, Object>();
        if (ad == null) {
            return mapParam;
        }
        if (type == 3 || type == 13) {
            mapParam.put("x", ad.Point_X);
            mapParam.put("y", ad.Point_Y);
            mapParam.put("w", ad.Point_W);
            mapParam.put("h", ad.Point_H);
        } else if (type == 2 || type == 12) {
            mapParam.put("view", ad.mParentView);
        }
        return mapParam;
    }
}
