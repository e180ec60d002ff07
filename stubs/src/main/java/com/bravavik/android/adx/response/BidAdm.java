/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * A bid's creative, read from the bid's adm JSON by Gson.
 */
package com.bravavik.android.adx.response;

public class BidAdm {
    private String title;
    private String content;
    private String buttonText;
    private String[] imgurl;
    private String videourl;
    private String cover;
    private int videoduration;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String[] getImgurl() {
        return imgurl;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getCover() {
        return cover;
    }

    public int getVideoduration() {
        return videoduration;
    }
}
