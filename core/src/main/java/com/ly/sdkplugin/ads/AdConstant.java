/*
 * Fixed, shared ad errors grouped by code range: the 1000s for load, the 2000s for show and the
 * 3000s for render. Each is one shared instance, so setting sdkCode or sdkMsg on it changes it for
 * every holder.
 */
package com.ly.sdkplugin.ads;

public class AdConstant {
    public static final AdError AdLoadError = new AdError(1000, "load error");
    public static final AdError AdLoadError_NoAd = new AdError(1001, "no ad");
    public static final AdError AdLoadError_ParamError = new AdError(1002, "param error");

    public static final AdError AdShowError = new AdError(2000, "show error");
    public static final AdError AdShowError_IsDestroy = new AdError(2001, "ad is destroyed");
    public static final AdError AdShowError_ExpressAdNoAdView = new AdError(2002, "express ad has no view");

    public static final AdError AdRenderError_IsDestroy = new AdError(3001, "render: ad is destroyed");
}
