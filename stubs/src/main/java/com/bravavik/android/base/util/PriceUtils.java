/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Puts the price the ad won at (the bid's own price when none was set) into the bid's win notice
 * addresses, in place of their ${AUCTION_PRICE} macro.
 */
package com.bravavik.android.base.util;

import com.bravavik.android.adx.response.Bid;

public class PriceUtils {

    public static void applyWinPrice(int winPrice, Bid bid) {
        if (bid == null || bid.getNurl() == null) {
            return;
        }
        String price = String.valueOf(winPrice > 0 ? winPrice : bid.getPrice());
        String[] nurl = bid.getNurl();
        for (int i = 0; i < nurl.length; i++) {
            nurl[i] = nurl[i].replace("${AUCTION_PRICE}", price);
        }
    }
}
