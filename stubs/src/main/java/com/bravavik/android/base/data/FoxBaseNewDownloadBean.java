/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * An app download that a landing page offers, handed to DownloadDialog: the app, its address and
 * where the offer came from.
 */
package com.bravavik.android.base.data;

import com.bravavik.android.view.bean.FoxPackageBaen;

public class FoxBaseNewDownloadBean extends FoxPackageBaen {
    private String url;
    private String tuiaId;
    private String slotId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTuiaId(String tuiaId) {
        this.tuiaId = tuiaId;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }
}
