/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * The app a landing page offers, read by Gson from the exchange's app info.
 */
package com.bravavik.android.view.bean;

import java.io.Serializable;

public class FoxPackageBaen implements Serializable {
    private String packageName;
    private String applicationName;
    private String appIconUri;
    private int styleControl;
    private String title;
    private String desc;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getAppIconUri() {
        return appIconUri;
    }

    public void setAppIconUri(String appIconUri) {
        this.appIconUri = appIconUri;
    }

    public int getStyleControl() {
        return styleControl;
    }

    public void setStyleControl(int styleControl) {
        this.styleControl = styleControl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
