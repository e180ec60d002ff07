/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * One report (exposure, click, win) as it is posted as JSON to the exchange's log address.
 */
package com.bravavik.android.adx.base;

public class FoxADXActionBean {
    private String land_id;
    private String location;
    private String sign_type;
    private String tcid;
    private String app_id;
    private int play_time;
    private String sdk_version;
    private String bid_request_id;
    private String slot_id;
    private String _t;
    private Integer win_price;
    private String adn;

    public void setLand_id(String land_id) { this.land_id = land_id; }
    public void setLocation(String location) { this.location = location; }
    public void setSign_type(String sign_type) { this.sign_type = sign_type; }
    public void setTcid(String tcid) { this.tcid = tcid; }
    public void setApp_id(String app_id) { this.app_id = app_id; }
    public void setPlay_time(int play_time) { this.play_time = play_time; }
    public void setSdk_version(String sdk_version) { this.sdk_version = sdk_version; }
    public void setBid_request_id(String bid_request_id) { this.bid_request_id = bid_request_id; }
    public void setSlot_id(String slot_id) { this.slot_id = slot_id; }
    public void set_t(String t) { this._t = t; }
    public void setWin_price(int win_price) { this.win_price = win_price; }
    public void setAdn(String adn) { this.adn = adn; }
}
