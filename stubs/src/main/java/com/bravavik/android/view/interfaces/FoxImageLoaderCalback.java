/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 */
package com.bravavik.android.view.interfaces;

public interface FoxImageLoaderCalback {
    void finish();

    void failed();
}
