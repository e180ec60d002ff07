// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.v2.ad.banner.GMNativeAdInfo;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBase;

/**
 * One ad of a native load: express (the SDK renders it) for a slot with a size, else native data
 * whose view the app registers; see GMAdBase.
 */
public class GMNativeAd extends GMNativeAdInfo {
    GMNativeAd(Context context, String adUnitId, GMAdSlotBase slot, int index) {
        super(context, adUnitId, slot, index);
    }

    public boolean isExpressAd() {
        return hasSize();
    }

    public void render(GMExpressRenderListener renderListener) {
        if (isReady()) {
            renderListener.onRenderSuccess(track(makeView()), slot.width, slot.height);
        } else {
            renderListener.onRenderFail(notReady());
        }
    }

    public void registerView(View view) {
        track(view);
    }
}
