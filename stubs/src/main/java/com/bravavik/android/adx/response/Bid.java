/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * One bid, read from the exchange's JSON by Gson: the creative (adm, itself JSON), price, ad type
 * (2 is video), landing link, slot style and the win (nurl) and click (curl) notice addresses.
 */
package com.bravavik.android.adx.response;

public class Bid {
    private String adm;
    private int price;
    private Integer ad_type;
    private String durl;
    private int slot_style_type;
    private String[] nurl;
    private String[] curl;

    public String getAdm() {
        return adm;
    }

    public int getPrice() {
        return price;
    }

    public Integer getAd_type() {
        return ad_type;
    }

    public String getDurl() {
        return durl;
    }

    public int getSlot_style_type() {
        return slot_style_type;
    }

    public String[] getNurl() {
        return nurl;
    }

    public String[] getCurl() {
        return curl;
    }
}
