/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * An ImageView that loads its picture through Glide and then tells the callback set at that time;
 * after release it tells no one.
 */
package com.bravavik.android.view.imageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravavik.android.base.glide.Glide;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;

public class FoxImageView extends ImageView {
    private FoxImageLoaderCalback loadCallback;

    public FoxImageView(Context context) {
        super(context);
    }

    public FoxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadCallback(FoxImageLoaderCalback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void loadImage(String url, int placeholderResId) {
        Glide.with(getContext()).load(url).placeholder(placeholderResId).into(this, new FoxImageLoaderCalback() {
            @Override
            public void finish() {
                if (loadCallback != null) {
                    loadCallback.finish();
                }
            }

            @Override
            public void failed() {
                if (loadCallback != null) {
                    loadCallback.failed();
                }
            }
        });
    }

    /** Stops telling the callback; with clearImage the picture goes too. */
    public void release(boolean clearImage) {
        loadCallback = null;
        if (clearImage) {
            setImageDrawable(null);
        }
    }
}
