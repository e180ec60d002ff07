// Stand-in for the GroMore SDK, which is not served: see README.md.
/*
 * What the stand-in's ads share. Its answers are computed from the request:
 * - A load answers later, on the main thread. An empty ad unit id fails with AdError 40001
 *   "ad unit id is empty"; any other id loads.
 * - The price (getPreEcpm) is the text after the last '@' of the ad unit id: "unit@12.5" bids
 *   "12.5". An id without '@' has no price (null).
 * - A slot with an image size (width and height above 0, in dp) is drawn by the SDK: a banner
 *   comes as a view, a native ad is express. A 0x0 slot gives data: the banner comes only as
 *   native info, the native ad is a plain one that the app lays out and registers.
 * - A native load gives the slot's ad count, or an empty list for an ad unit id that begins with
 *   "nofill".
 * - The ad's view (the ad unit id as text, at the slot's size) reports show when it is attached
 *   to a window, click when it is clicked and close when it is detached. An interstitial shows
 *   that view in a dialog, so dismissing the dialog closes the ad. The view that the app
 *   registers for a native ad reports the same.
 * - Showing or rendering an ad that is not loaded, or is destroyed, fails with AdError 40002.
 *   A destroyed ad reports nothing more.
 */
package com.bytedance.msdk.api.v2.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBase;

import java.util.function.Consumer;

public class GMAdBase {
    protected final Context context;
    protected final String adUnitId;
    protected GMAdSlotBase slot;
    protected GMAdListener listener;
    private boolean destroyed;
    private Dialog dialog;

    protected GMAdBase(Context context, String adUnitId, GMAdSlotBase slot) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.slot = slot;
    }

    protected void load(GMAdSlotBase slot, Runnable onLoad, Consumer<AdError> onFail) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                onFail.accept(new AdError(40001, "ad unit id is empty"));
            } else {
                this.slot = slot;
                onLoad.run();
            }
        });
    }

    public void setAdListener(GMAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return slot != null && !destroyed;
    }

    public String getPreEcpm() {
        int at = adUnitId.lastIndexOf('@');
        return at < 0 ? null : adUnitId.substring(at + 1);
    }

    public void showAd(Activity activity) {
        if (!isReady()) {
            if (listener != null) {
                listener.onAdShowFail(notReady());
            }
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(track(makeView()));
        dialog.show();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected boolean hasSize() {
        return slot.width > 0 && slot.height > 0;
    }

    protected static AdError notReady() {
        return new AdError(40002, "ad is not loaded or is destroyed");
    }

    protected View makeView() {
        TextView view = new TextView(context);
        view.setText(adUnitId);
        if (hasSize()) {
            float density = context.getResources().getDisplayMetrics().density;
            view.setWidth((int) (slot.width * density));
            view.setHeight((int) (slot.height * density));
        }
        return view;
    }

    protected View track(View view) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        return view;
    }
}
