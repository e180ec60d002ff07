/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * One ad request (sent as JSON to the exchange) and, once answered, its bid, win price and play time.
 */
package com.bravavik.android.adx.base;

import com.bravavik.android.adx.response.Bid;
import com.bravavik.android.adx.response.BidAdm;

import java.util.List;

public class FoxADXADBean {
    private int adSlotId;
    private String userId;
    private boolean useImage;
    private int width;
    private int height;
    private int type;
    private int infoType;
    private List<String> templateIds;
    private String userTid;
    private String requestTid;
    private int price;
    private int playTime;
    private Bid bid;
    private BidAdm bidAdm;

    public int getAdSlotId() { return adSlotId; }
    public void setAdSlotId(int adSlotId) { this.adSlotId = adSlotId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setUseImage(boolean useImage) { this.useImage = useImage; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setInfoType(int infoType) { this.infoType = infoType; }
    public void setTemplateIds(List<String> templateIds) { this.templateIds = templateIds; }
    public String getUserTid() { return userTid; }
    public void setUserTid(String userTid) { this.userTid = userTid; }
    public String getRequestTid() { return requestTid; }
    public void setRequestTid(String requestTid) { this.requestTid = requestTid; }
    public int getPrice() { return price; }
    public void setPrice(int price) { this.price = price; }
    public int getPlayTime() { return playTime; }
    public void setPlayTime(int playTime) { this.playTime = playTime; }
    public Bid getBid() { return bid; }
    public void setBid(Bid bid) { this.bid = bid; }
    public BidAdm getBidAdm() { return bidAdm; }
    public void setBidAdm(BidAdm bidAdm) { this.bidAdm = bidAdm; }

    /** A slot asked for wider than tall is shown in landscape. */
    public boolean isLandscape() {
        return width > height;
    }
}
