/*
 * Collects the ad loader plugins that the plugin manager offers and loads ads through them. loadAd
 * picks the first loader whose placement type matches, makes a fresh instance of its class for
 * this request, and starts the load. On success it wraps each returned adapter in a core ad.
 * Express adapters become TempExpressAd and all others become BaseAd. Failures, including a
 * missing loader, go to the caller's listener.
 */
package com.ly.core.ads;

import android.content.Context;

import com.ly.core.SdkManager;
import com.ly.core.base.BasePluginProxy;
import com.ly.core.base.BasePluginService;
import com.ly.core.utils.Logger;
import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdError;
import com.ly.sdkplugin.ads.AdReqParam;
import com.ly.sdkplugin.ads.BaseAdLoader;
import com.ly.sdkplugin.ads.BaseAdpter;
import com.ly.sdkplugin.ads.BaseTempExpressAdpter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the ad loader plugins: loads by placement type and gives the caller core ads.
 */
public class AdPluginService extends BasePluginService {

    public interface AdLoadListener {
        void onLoadSuccess(List<BaseAd> adList);

        void onLoadFail(AdError error);
    }

    /**
     * Holds only proxies whose plugin is a BaseAdLoader, which the cast in loadAd relies on.
     */
    private final List<BasePluginProxy> adLoaderList = new ArrayList<>();

    public AdPluginService(SdkManager sdkManager) {
        super(sdkManager);
    }

    @Override
    public void addPlugin(BasePluginProxy plugin) {
        if (plugin.getPlugin() instanceof BaseAdLoader) {
            adLoaderList.add(plugin);
        }
    }

    /**
     * Loads through a new instance of the first loader of that placement type; the ads come as
     * TempExpressAd for express adapters and as BaseAd for the rest.
     */
    public void loadAd(Context context, String placementType, int count, AdReqParam param, final AdLoadListener listener) {
        BaseAdLoader loader = null;
        for (BasePluginProxy plugin : adLoaderList) {
            BaseAdLoader adLoader = (BaseAdLoader) plugin.getPlugin();
            // placementType must be non-null because equals is called on it.
            if (placementType.equals(adLoader.getSdkPlacementType())) {
                try {
                    // A new instance per request keeps separate loads from sharing loader state.
                    // The class needs a public no-argument constructor.
                    loader = adLoader.getClass().newInstance();
                    loader.setOwnSdk(adLoader.getOwnSdk());
                } catch (Exception e) {
                    Logger.i(e);
                }
                // The loop stops at the first match even when instantiation failed, so the caller
                // then receives the param error below.
                break;
            }
        }
        if (loader == null) {
            listener.onLoadFail(AdConstant.AdLoadError_ParamError);
            return;
        }
        loader.loadAd(context, count, param, new BaseAdLoader.LoadListener() {
            @Override
            public void onLoadSuccess(List<BaseAdpter> adpterList) {
                List<BaseAd> adList = new ArrayList<>();
                for (BaseAdpter adpter : adpterList) {
                    // Tested first because express adapters are also BaseAdpter and would
                    // otherwise be wrapped as plain ads.
                    if (adpter instanceof BaseTempExpressAdpter) {
                        adList.add(new TempExpressAd((BaseTempExpressAdpter) adpter));
                    } else {
                        adList.add(new BaseAd(adpter));
                    }
                }
                listener.onLoadSuccess(adList);
            }

            @Override
            public void onLoadFail(AdError error) {
                listener.onLoadFail(error);
            }
        });
    }
}
