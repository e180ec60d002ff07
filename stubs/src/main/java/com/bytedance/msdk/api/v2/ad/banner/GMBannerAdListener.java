// Stand-in for the GroMore SDK, which is not served: see README.md.
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.v2.ad.GMAdListener;

public interface GMBannerAdListener extends GMAdListener {
    void onAdOpened();

    void onAdLeftApplication();
}
