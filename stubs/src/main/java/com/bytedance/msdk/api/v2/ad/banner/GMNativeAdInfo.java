// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.banner;

import android.content.Context;

import com.bytedance.msdk.api.v2.ad.GMAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBase;

import java.util.List;

/**
 * A native ad's data. The stand-in serves no images: its title is the ad unit id and the ad's
 * number in the answer; the rest is unknown (0 or null).
 */
public class GMNativeAdInfo extends GMAdBase {
    private final int index;

    protected GMNativeAdInfo(Context context, String adUnitId, GMAdSlotBase slot, int index) {
        super(context, adUnitId, slot);
        this.index = index;
    }

    public int getInteractionType() {
        return 0;
    }

    public String getTitle() {
        return adUnitId + " #" + (index + 1);
    }

    public String getDescription() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public List<String> getImageList() {
        return null;
    }

    public int getAdImageMode() {
        return 0;
    }
}
