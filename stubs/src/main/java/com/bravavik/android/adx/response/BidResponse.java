/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * The exchange's answer to a bid request, read from its JSON by Gson: seats, each with bids.
 */
package com.bravavik.android.adx.response;

public class BidResponse {
    private SeatBid[] seatbid;

    public SeatBid[] getSeatbid() {
        return seatbid;
    }

    public static class SeatBid {
        private Bid[] bid;

        public Bid[] getBid() {
            return bid;
        }
    }
}
