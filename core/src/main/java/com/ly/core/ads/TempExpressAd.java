/*
 * Wraps a template express ad adapter so it can be rendered into a caller-supplied container, with
 * rendering and exposure reported separately. The caller registers a container with registerView
 * and then calls render, which builds an ExpressAdRoot inside that container and attaches the
 * adapter's view. The adapter then reports back through onRenderSuccess or onRenderFail, which
 * advance renderStatus and notify adRenderListener. Show success reaches the base class once, from
 * onExposed, and destroy detaches both the ad view and the container from their parents.
 */
package com.ly.core.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ly.sdkplugin.ads.AdConstant;
import com.ly.sdkplugin.ads.AdError;
import com.ly.sdkplugin.ads.BaseTempExpressAdpter;

public class TempExpressAd extends BaseAd {

    public BaseTempExpressAdpter expressAdpter;
    public AdRenderListener adRenderListener;

    /**
     * Set by registerView and read by render and ExpressAdRoot.onSizeChanged; destroy clears it
     * after removing the container from its parent.
     */
    public FrameLayout expressAdContainer;
    public ExpressAdRoot expressAdRoot;
    public View expressAdView;

    /**
     * renderStatus only moves forward in this class: render sets 1, onRenderSuccess moves 1 to 2
     * and onRenderFail moves 1 to 3, so render does its work at most once per instance.
     */
    public int renderStatus = 0; // 0:not 1:in progress 2:success 3:fail
    public boolean isExposed = false;
    /**
     * Holds a failure reported while renderStatus was still 0, so that a later render on a
     * destroyed ad passes that error to the listener instead of the generic destroyed error.
     */
    public AdError renderFailError = null;

    public TempExpressAd(BaseTempExpressAdpter expressAdpter) {
        super(expressAdpter);
        this.expressAdpter = expressAdpter;
    }

    public View getAdView() {
        return expressAdpter.getAdView();
    }
    public int getAdWidth() {
        return expressAdpter.getAdWidth();
    }
    public int getAdHeight() {
        return expressAdpter.getAdHeight();
    }

    /**
     * Must be called before render, because render adds its root to this container without
     * checking it for null.
     */
    public void registerView(FrameLayout adContainer) {
        this.expressAdContainer = adContainer;
    }
    @Override
    public final void show(Context activity) {
        // Only a call made while status is 0 proceeds; the method only marks the ad as showing,
        // since success is reported later through onExposed.
        if(status != 0) {
            return;
        }
        // check
        if(isDestroy) {
            onError(false, AdConstant.AdShowError_IsDestroy);
            return;
        }
        // show
        status = 1;
    }

    public void render(Context activity) {
        if(renderStatus != 0) {
            return;
        }
        if(isDestroy) {
            AdError err = renderFailError;
            if(err == null) {
                err = AdConstant.AdRenderError_IsDestroy;
            }
            if(adRenderListener != null) {
                adRenderListener.onRenderFail(err);
            }
            return;
        }

        // Marked in progress before the adapter is asked to render, so a callback that arrives
        // during expressAdpter.render is accepted rather than ignored.
        this.renderStatus = 1;

        expressAdRoot = new ExpressAdRoot(activity);
        expressAdRoot.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The root spans the container's width, grows with its content and is anchored at the top
        // centre.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        expressAdContainer.addView(expressAdRoot, layoutParams);

        // The adapter may not have a view yet; in that case onRenderSuccess can supply one later.
        View adView = getAdView();
        if(adView != null) {
            initAdView(adView);
        }

        expressAdpter.render(activity);
    }

    /**
     * Attaches a view to the root at most once; it returns false when a view is already attached
     * or the given view is null.
     */
    private boolean initAdView(View adView) {
        if(expressAdView == null && adView != null) {
            expressAdView = adView;
            FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // When the adapter reports both a width and a height, the view keeps its own size
            // instead of filling the root's width, so ExpressAdRoot can measure and scale it.
            if(getAdWidth()>0 && getAdHeight()>0) {
                adViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                adViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            adViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
            expressAdView.setLayoutParams(adViewLayoutParams);
            expressAdRoot.addView(expressAdView);
            return true;
        }else {
            return false;
        }
    }
    public void onRenderSuccess(View adView) {
        // Before render there is no root to attach the view to: render attaches the adapter's
        // view and its adapter reports the outcome again.
        if(isDestroy || renderStatus == 0) {
            return;
        }
        // AdView
        if(expressAdView == null) {
            // Here expressAdView is null, so a false result means the callback brought no view
            // either, and the render is failed.
            if(!initAdView(adView)) {
                onRenderFail(AdConstant.AdShowError_ExpressAdNoAdView);
                return;
            }
        }

        // A repeated success, or a success after a failure, does not notify the listener again.
        if(renderStatus==1) {
            this.renderStatus = 2;
            if(adRenderListener != null) {
                adRenderListener.onRenderSuccess();
            }
        }
    }

    public void onRenderFail(AdError err) {
        if(isDestroy) {
            return;
        }
        if(renderStatus == 1) {
            this.renderStatus = 3;
            if(adRenderListener != null) {
                adRenderListener.onRenderFail(err);
            }
        }else if(renderStatus == 0) {
            // A failure reported before render is stored instead of being sent to the listener,
            // and renderStatus stays 0.
            renderFailError = err;
        }
        // The base error path runs for every failure on a live ad, including ones that arrive
        // after the status has already left 1.
        super.onError(false, err);
    }

    // Rendering and exposure are separate; show success is reported only through onExposed.
    @Override
    public final void onShowSuccess() {
    }

    public void onExposed() {
        if(isDestroy) {
            return;
        }
        // Guards against duplicate exposure callbacks, so the base show success fires once.
        if(!isExposed) {
            isExposed = true;
            super.onShowSuccess();
        }
    }

    public void pause() {
        if(isDestroy) {
            return;
        }
        expressAdpter.pause();
    }
    public void resume() {
        if(isDestroy) {
            return;
        }
        expressAdpter.resume();
    }

    @Override
    public void destroy() {
        if(isDestroy) {
            return;
        }
        super.destroy();
        if(expressAdView != null) {
            // Each reference is cleared before its view is removed from its parent; a view without
            // a parent is only dropped.
            View tempExpressAdView = expressAdView;
            expressAdView = null;
            ViewGroup tempExpressAdViewParent = (ViewGroup) tempExpressAdView.getParent();
            if(tempExpressAdViewParent != null) {
                tempExpressAdViewParent.removeView(tempExpressAdView);
            }
        }
        if(expressAdContainer != null) {
            FrameLayout tempExpressAdContainer = expressAdContainer;
            expressAdContainer = null;
            ViewGroup tempExpressAdContainerParent = (ViewGroup) tempExpressAdContainer.getParent();
            if(tempExpressAdContainerParent != null) {
                tempExpressAdContainerParent.removeView(tempExpressAdContainer);
            }
        }
    }

    // Root of the ad content; scales itself down uniformly when it is larger than the container.
    public class ExpressAdRoot extends FrameLayout {
        public ExpressAdRoot(Context context) {
            super(context);
        }

        // With a known ad size the root takes its content's own size, so that onSizeChanged can
        // compare it with the container; otherwise it stays within the container's bounds.
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if(getAdWidth()>0 && getAdHeight()>0) {
                // Size 0 with UNSPECIFIED lets the content report its full natural size in both
                // directions.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                heightMeasureSpec = widthMeasureSpec;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            int containerWidth = expressAdContainer.getWidth();
            int containerHeight = expressAdContainer.getHeight();
            // Skipped while either size is still zero, for example before the container has been
            // laid out.
            if(containerWidth>0 && containerHeight>0 && w>0 && h>0) {
                // It only shrinks: when the root already fits, no scale is set. Taking the smaller
                // ratio makes both sides fit; a 300x250 container and a 600x400 root give 0.5 and
                // 0.625, so the scale is 0.5 and the root appears as 300x200.
                if(containerWidth<w || containerHeight<h) {
                    float xPercent = containerWidth / (float)w;
                    float yPercent = containerHeight / (float)h;
                    float scale;
                    if(xPercent < yPercent) {
                        scale = xPercent;
                    } else {
                        scale = yPercent;
                    }
                    // The root sits centred at the container's top: it shrinks toward its top centre.
                    this.setPivotX(w / 2f);
                    this.setPivotY(0);
                    this.setScaleX(scale);
                    this.setScaleY(scale);
                }
            }
        }
    }

}
