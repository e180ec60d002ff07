/*
 * Shows a single-image banner ad and reports its lifecycle to an AdListener. loadAd builds a
 * request bean from the slot, user and size, loads a native ad through TuiaAdRequest, creates the
 * banner view, and declares success only after the image has loaded. The view reports exposure the
 * first time it is attached with an ad present, reports clicks and the close button, and destroys
 * the whole ad when detached from its window. loadStatus guards the sequence so each instance
 * loads at most once, and isDestroyed turns late results and repeated destroy calls into no-ops.
 */
package com.bravavik.tuia;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.adx.base.FoxADXADBean;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.view.base.FoxSize;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;

public class TuiaBannerAd {

    private Context context;

    private TuiaNativeAd nativeAd;

    private ViewGroup adView;

    private ImageView closeButton;

    private ImageView logoView;

    private FoxImageView imageView;

    private AdListener adListener;

    private FoxSize foxSize;

    private String userId;

    private int slotId;

    /**
     * Set on the first attach with a loaded ad, so exposure reporting happens at most once.
     */
    private boolean isShown;

    private boolean isDestroyed;

    /**
     * Only the first click calls doResponseClick; later clicks still report and open the ad.
     */
    private boolean isClicked;

    private int width;

    private int height;

    //0:default
    //1:loading
    //2:loadSuccess
    //3:loadFail
    private int loadStatus;

    public TuiaBannerAd(Context context,int slotId){
        // The size defaults to 640x100 until setAdSize is called. It is read only when loadAd
        // runs, so it must be set before that.
        this.width=640;
        this.height=100;
        this.isShown=false;
        this.isDestroyed=false;
        this.isClicked=false;
        this.loadStatus=0;
        this.context=context;
        this.slotId=slotId;
    }

    public void setUserId(String userId){
        this.userId=userId;
    }

    public void setAdSize(int width,int height){
        this.width=width;
        this.height=height;
    }

    public void setAdListener(AdListener adListener){
        this.adListener=adListener;
    }

    public boolean isAdReady(){
        // True only after both the bid and its image have loaded. A failed load leaves it false
        // for the life of the instance, because loadAd proceeds only from status 0.
        return loadStatus==2;
    }

    public int getECPM(){
        if(nativeAd!=null){
            return nativeAd.getECPM();
        }else{
            // -1 signals that no ad has been loaded yet.
            return -1;
        }
    }

    public void setWinPrice(String adn,int price){
        if(nativeAd!=null){
            nativeAd.setWinPrice(adn,price);
        }
    }

    public void loadAd(){
        if(isDestroyed){
            return;
        }
        // Any call after the first is ignored, including after a failure, so a retry needs a new
        // TuiaBannerAd.
        if(loadStatus!=0){
            return;
        }
        // Slot 0 is rejected before any request: the status becomes 3 and the listener gets
        // INVALID_PARAM synchronously.
        if(slotId==0){
            loadStatus=3;
            if(adListener!=null){
                adListener.onAdLoadFail(FoxSDKError.INVALID_PARAM.getCode(), FoxSDKError.INVALID_PARAM.getMessage());
            }
            return;
        }
        loadStatus=1;
        LogUtils.d("TuiaBannerAd: start load");
        // With the default size, the FoxSize label is "640x100_mb".
        foxSize=new FoxSize(width,height,width+"x"+height+"_mb");
        FoxADXADBean foxADXADBean=new FoxADXADBean();
        foxADXADBean.setAdSlotId(slotId);
        foxADXADBean.setUserId(userId);
        foxADXADBean.setUseImage(false);
        foxADXADBean.setHeight(foxSize.getHeight());
        foxADXADBean.setWidth(foxSize.getWidth());
        foxADXADBean.setType(0);
        foxADXADBean.setUserTid(FoxBaseCommonUtils.getUserTid());
        foxADXADBean.setRequestTid(FoxBaseCommonUtils.getRequestTid());
        TuiaAdRequest.loadNativeAdRequest(0, foxADXADBean, new TuiaAdRequest.NativeAdListener() {
            @Override
            public void onAdLoad(TuiaNativeAd tuiaNativeAd) {
                // A result that arrives after destroy is dropped, leaving nativeAd unset.
                if(isDestroyed){
                    return;
                }
                nativeAd=tuiaNativeAd;
                nativeAd.setAdListener(new TuiaNativeAd.AdListener() {
                    @Override
                    public void onAdActivityOpened(Activity topActivity) {
                        if(adListener!=null){
                            adListener.onAdActivityOpened(topActivity);
                        }
                    }

                    @Override
                    public void onAdActivityClosed(Activity topActivity, String mapUrl) {
                        if(adListener!=null){
                            adListener.onAdActivityClosed(topActivity);
                        }
                    }
                });
                // Creates the view now, if getAdView has not already done so, so that the image
                // callback below has an imageView to attach to.
                initAdView();
                imageView.setLoadCallback(new FoxImageLoaderCalback() {
                    @Override
                    public void finish() {
                        LogUtils.d("TuiaBannerAd: image load finish");
                        // Both image callbacks act only while the status is 1, so a second finish
                        // or failed call after the first result changes nothing.
                        if(loadStatus==1){
                            loadStatus=2;
                            if(adListener!=null){
                                adListener.onAdLoadSuccess();
                            }
                        }
                    }

                    @Override
                    public void failed() {
                        LogUtils.d("TuiaBannerAd: image load failed");
                        if(loadStatus==1){
                            loadStatus=3;
                            if(adListener!=null){
                                adListener.onAdLoadFail(-1,"image load failed");
                            }
                        }
                    }
                });
                imageView.loadImage(nativeAd.getImageUrl(), R.drawable.fox_default_image_background);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.d("TuiaBannerAd: load fail, errorCode: "+code+", errorMsg: "+msg);
                // The same guard keeps an error from overriding a status that has already been
                // set.
                if(loadStatus==1){
                    loadStatus=3;
                    if(adListener!=null){
                        adListener.onAdLoadFail(code,msg);
                    }
                }
            }
        });
    }

    public void destroy(){
        // The check is repeated inside the runnable because a call from another thread runs later,
        // when another destroy may already have finished.
        if(isDestroyed){
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed){
                    return;
                }
                isDestroyed=true;
                LogUtils.d("TuiaBannerAd: destroy");
                if(nativeAd!=null){
                    nativeAd.destroy();
                }
                if(imageView!=null){
                    try {
                        imageView.release(true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    imageView = null;
                }
                if(adView!=null){
                    // isDestroyed is already true at this point, so when removeView triggers
                    // onDetachedFromWindow, its call to destroy returns at once.
                    final ViewGroup temp=adView;
                    adView=null;
                    ViewParent viewParent=temp.getParent();
                    if(viewParent instanceof ViewGroup){
                        ((ViewGroup)viewParent).removeView(temp);
                    }
                }
            }
        });
    }

    public View getAdView(){
        // Creates the view on the first call and returns the same view until it is detached or
        // destroyed.
        initAdView();
        return adView;
    }

    public void initAdView(){
        if(adView!=null){
            return;
        }
        adView=new FrameLayout(context){
            @Override
            protected void onAttachedToWindow() {
                LogUtils.d("TuiaBannerAd: onAttachedToWindow");
                super.onAttachedToWindow();
                // Exposure needs a loaded ad at attach time. The three exposure reports and
                // onAdShow fire together, and at most once.
                if(!isShown && nativeAd!=null){
                    isShown=true;
                    nativeAd.doResponseExposure();
                    nativeAd.reportExposure("2");
                    nativeAd.reportExposure("3");
                    if(adListener!=null){
                        adListener.onAdShow();
                    }
                }
            }

            @Override
            protected void onDetachedFromWindow() {
                LogUtils.d("TuiaBannerAd: onDetachedFromWindow");
                super.onDetachedFromWindow();
                adView=null; // the parent is removing it already, so destroy leaves it there
                destroy();
            }
        };
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("TuiaBannerAd: onAdClick");
                if(nativeAd==null){
                    return;
                }
                if(!isClicked){
                    isClicked=true;
                    nativeAd.doResponseClick();
                }
                // Every click, not only the first, sends report "4" and opens the ad with the
                // clicked view's context.
                nativeAd.reportClick("4");
                nativeAd.clickAd(v.getContext());
                if(adListener!=null){
                    adListener.onAdClicked();
                }
            }
        });
        // Inflating into adView makes the FrameLayout the layout's parent, so the three
        // findViewById lookups below search only this banner.
        View.inflate(context, R.layout.fox_banner,adView);
        closeButton=adView.findViewById(R.id.fox_banner_close);
        logoView=adView.findViewById(R.id.fox_banner_logo);
        imageView=adView.findViewById(R.id.fox_banner_image);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.d("TuiaBannerAd: onClosed");
                if(nativeAd!=null){
                    nativeAd.reportClick("18");
                }
                // Closing only hides the view and does not destroy the ad, so the caller still has
                // to call destroy or detach the view.
                adView.setVisibility(View.GONE);
                if(adListener!=null){
                    adListener.onAdClosed();
                }
            }
        });
    }

    public interface AdListener{
        void onAdLoadSuccess();

        void onAdLoadFail(int code,String msg);

        void onAdShow();

        void onAdClicked();

        void onAdActivityOpened(Activity activity);

        void onAdActivityClosed(Activity activity);

        void onAdClosed();
    }

}
