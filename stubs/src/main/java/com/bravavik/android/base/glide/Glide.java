/*
 * Stand-in for the image loader the Tuia ad SDK brings (not served): see README.md.
 * with(context).load(url).placeholder(res).into(view): the placeholder shows at once; the image is
 * fetched and decoded on a worker thread and set on the main thread.
 */
package com.bravavik.android.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;

import java.io.InputStream;
import java.net.URL;

public class Glide {

    /**
     * The context is ignored here, whereas Glide uses it to tie the load to that activity's or
     * fragment's lifecycle.
     */
    public static Glide with(Context context) {
        return new Glide();
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }

    public static class RequestBuilder {
        private final String url;
        private int placeholder;

        RequestBuilder(String url) {
            this.url = url;
        }

        public RequestBuilder placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public void into(ImageView view) {
            into(view, null);
        }

        /** As into(view), then tells the callback whether the image came. */
        public void into(final ImageView view, final FoxImageLoaderCalback callback) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
            // Each call fetches the address anew with no memory or disk cache, and an earlier load
            // into the same view is not cancelled, unlike Glide.
            OkGo.async(new Runnable() {
                @Override
                public void run() {
                    Bitmap fetched = null;
                    try (InputStream in = new URL(url).openStream()) {
                        byte[] bytes = in.readAllBytes();
                        fetched = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (Exception ignored) {
                    }
                    final Bitmap bitmap = fetched;
                    OkGo.MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                                if (callback != null) {
                                    callback.finish();
                                }
                            } else if (callback != null) {
                                callback.failed();
                            }
                        }
                    });
                }
            });
        }
    }
}
