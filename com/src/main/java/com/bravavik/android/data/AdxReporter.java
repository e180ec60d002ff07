/*
 * Sends ADX ad event reports over HTTP without waiting for the result. reportWinLog and
 * reportAction copy the same request identifiers from a FoxADXADBean into a FoxADXActionBean and
 * post it as JSON to the configured ADX log host. The win variant also adds the price and the
 * network name. reportBidUrl instead sends a GET to the first notice or click URL carried by a
 * bid. Every method returns silently on null input and swallows exceptions, so callers never see a
 * failure.
 */
package com.bravavik.android.data;

import com.bravavik.android.FoxSDK;
import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.adx.base.FoxADXActionBean;
import com.bravavik.android.adx.response.Bid;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.error.ErrorReporter;

import java.util.Map;

public class AdxReporter {

    /**
     * Builds the same record as reportAction plus win_price and adn. It reads FoxSDK.appConfig, so
     * if the SDK config is not yet set, the resulting exception is caught below and nothing is
     * sent.
     */
    public static void reportWinLog(FoxADXADBean adBean, String adxKey, String signType, String name, int priceResult) {
        if (adBean == null) {
            return;
        }
        try {
            FoxADXActionBean pBean = new FoxADXActionBean();
            pBean.setLand_id("sdk");
            pBean.setLocation(adxKey);
            pBean.setSign_type(signType);
            pBean.setTcid(adBean.getUserTid());
            pBean.setApp_id(FoxSDK.appConfig.getAppId());
            pBean.setPlay_time(adBean.getPlayTime());
            pBean.setSdk_version("3.4.0.1");
            pBean.setBid_request_id(adBean.getRequestTid());
            pBean.setSlot_id(String.valueOf(adBean.getAdSlotId()));
            pBean.set_t(String.valueOf(System.currentTimeMillis()));
            pBean.setWin_price(priceResult);
            pBean.setAdn(name);

            // The response is ignored: the empty onSuccess and the lack of any error override make
            // this fire-and-forget, with no retry.
            OkGo.<String>post(AutoConfig.getConfigHostADXLog())
                    .upJson(JsonUtils.toJson(pBean))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void reportAction(FoxADXADBean adBean, String adxKey, String signType) {
        if (adBean == null) {
            return;
        }
        try {
            FoxADXActionBean pBean = new FoxADXActionBean();
            pBean.setLand_id("sdk");
            pBean.setLocation(adxKey);
            pBean.setSign_type(signType);
            pBean.setTcid(adBean.getUserTid());
            pBean.setApp_id(FoxSDK.appConfig.getAppId());
            pBean.setPlay_time(adBean.getPlayTime());
            pBean.setSdk_version("3.4.0.1");
            pBean.setBid_request_id(adBean.getRequestTid());
            pBean.setSlot_id(String.valueOf(adBean.getAdSlotId()));
            pBean.set_t(String.valueOf(System.currentTimeMillis()));

            OkGo.<String>post(AutoConfig.getConfigHostADXLog())
                    .upJson(JsonUtils.toJson(pBean))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Type 0 picks the first nurl entry and type 1 the first curl entry; any other type leaves url
     * empty and returns before a request. For example, a bid with curl {"u1","u2"} and type 1
     * sends a GET only to u1, with params added as query parameters.
     */
    public static void reportBidUrl(int slotId, int type, Bid bid, Map<String, String> params) {
        if (bid == null) {
            return;
        }
        try {
            String url = "";
            if (type == 0) {
                //nurl
                if (bid.getNurl() != null && bid.getNurl().length > 0) {
                    url = bid.getNurl()[0];
                }
            } else if (type == 1) {
                //curl
                if (bid.getCurl() != null && bid.getCurl().length > 0) {
                    url = bid.getCurl()[0];
                }
            }
            // Covers both an unknown type and a bid without the chosen URL array, so no GET is
            // issued with an empty URL.
            if (FoxBaseCommonUtils.isEmpty(url)) {
                return;
            }
            FoxBaseLogUtils.d("FoxViewMaidianUtils——>doResponse——>logType:" + type + "——>url:" + url);

            OkGo.<String>get(url).params(params).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            });

        } catch (Exception error) {
            ErrorReporter.report(error);
            error.printStackTrace();
        }

    }
}
