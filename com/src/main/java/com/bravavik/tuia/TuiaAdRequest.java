/*
 * Fetches one ADX bid and turns it into a native ad object. loadAdRequest moves onto the main
 * thread and asks FoxADXView for a bid response, and both the success and error callbacks are
 * again delivered on the main thread. A response counts as success only when its first seat's
 * first bid has a non-empty adm. loadNativeAdRequest then parses that adm JSON into a BidAdm and
 * wraps it, with the request bean and bid, in a TuiaNativeAd.
 */
package com.bravavik.tuia;

import android.text.TextUtils;

import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.adx.base.FoxADXView;
import com.bravavik.android.adx.response.Bid;
import com.bravavik.android.adx.response.BidAdm;
import com.bravavik.android.adx.response.BidResponse;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.data.JsonUtils;
import com.bravavik.android.view.interfaces.ADXServingCallback;

public class TuiaAdRequest {

    public static interface LoadAdRequestCallback{
        void onSuccess(BidResponse bidResponse);

        void onError(int code,String msg);
    }

    public static void loadAdRequest(final int type,final FoxADXADBean foxADXADBean,final LoadAdRequestCallback loadAdRequestCallback){
        // Because run executes inline when already on the main thread, the request may start
        // before loadAdRequest returns.
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                loadAdRequestInMain(type,foxADXADBean,loadAdRequestCallback);
            }
        });
    }

    private static void loadAdRequestInMain(int type, FoxADXADBean foxADXADBean, final LoadAdRequestCallback loadAdRequestCallback){
        FoxADXView.build().loadADXRequest(type, null, foxADXADBean, null, new ADXServingCallback() {
            @Override
            public void onServingDataCorrect(final BidResponse bidResponse) {
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if(loadAdRequestCallback!=null){
                            // Only index 0 of the seat and bid arrays is examined, so a response
                            // whose first bid has an empty adm fails even if later bids carry one.
                            if(bidResponse!=null && bidResponse.getSeatbid()!=null && bidResponse.getSeatbid().length>0){
                                Bid[] bids=bidResponse.getSeatbid()[0].getBid();
                                if(bids!=null && bids.length>0){
                                    Bid bid=bids[0];
                                    if(bid!=null && !TextUtils.isEmpty(bid.getAdm())){
                                        loadAdRequestCallback.onSuccess(bidResponse);
                                        return;
                                    }
                                }
                            }
                            // Every response that fails the checks above, including a null
                            // response, is reported with FoxSDKError.UNKNOWN's code and message.
                            FoxSDKError sdkError=FoxSDKError.UNKNOWN;
                            loadAdRequestCallback.onError(sdkError.getCode(),sdkError.getMessage());
                        }
                    }
                });

            }

            @Override
            public void onServingDataError(final int code, final String msg) {
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if(loadAdRequestCallback!=null){
                            loadAdRequestCallback.onError(code,msg);
                        }
                    }
                });
            }
        });
    }

    public static void loadNativeAdRequest(int type, final FoxADXADBean foxADXADBean,final NativeAdListener nativeAdListener){
        loadAdRequest(type,foxADXADBean, new LoadAdRequestCallback() {

            @Override
            public void onSuccess(BidResponse bidResponse) {
                try{
                    // Indexing [0][0] relies on loadAdRequestInMain calling onSuccess only after
                    // those entries were checked.
                    Bid bid=bidResponse.getSeatbid()[0].getBid()[0];
                    // If adm parsing or TuiaNativeAd construction throws, the catch below reports
                    // onError with code -1 instead of passing the exception on. An exception
                    // thrown by nativeAdListener.onAdLoad itself is also caught and turned into
                    // onError.
                    BidAdm bidAdm= JsonUtils.fromJson(bid.getAdm(),BidAdm.class);
                    if(bidAdm!=null){
                        TuiaNativeAd nativeAd=new TuiaNativeAd(foxADXADBean,bid,bidAdm);
                        nativeAdListener.onAdLoad(nativeAd);
                    }else{
                        nativeAdListener.onError(-1,"loadAdRequest: bidAdm is null");
                    }
                }catch (Throwable e){
                    nativeAdListener.onError(-1,"loadAdRequest: onSuccess exception");
                }
            }

            @Override
            public void onError(int code, String msg) {
                nativeAdListener.onError(code,msg);
            }
        });
    }

    public static interface NativeAdListener{
        void onAdLoad(TuiaNativeAd nativeAd);

        void onError(int code,String msg);
    }
}
