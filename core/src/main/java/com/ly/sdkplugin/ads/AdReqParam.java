/*
 * An immutable request for one ad placement: its id plus the wanted width and height, passed to
 * BaseAdLoader.loadAd.
 */
package com.ly.sdkplugin.ads;

public class AdReqParam {
    private final String placementId;
    private final int reqWidth;
    private final int reqHeight;

    /**
     * Width and height in pixels; 0 leaves the size to the ad.
     */
    public AdReqParam(String placementId, int reqWidth, int reqHeight) {
        // No checks are made here; a null id or a negative size passes through to the loader
        // unchanged.
        this.placementId = placementId;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getReqWidth() {
        return reqWidth;
    }

    public int getReqHeight() {
        return reqHeight;
    }
}
