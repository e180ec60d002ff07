/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * An ad's size in pixels; its name ("640x100_mb") is not kept.
 */
package com.bravavik.android.view.base;

public class FoxSize {
    private final int width;
    private final int height;

    public FoxSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
