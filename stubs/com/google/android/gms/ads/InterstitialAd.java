// Stand-in for Google Mobile Ads' interstitial, which is not served: loadAd holds an empty ad, and
// show() closes a loaded ad at once, telling the listener; with none loaded it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here, unlike the real class, which throws on loadAd when no ad unit ID is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        if (listener != null)
            listener.onAdClosed();
    }
}
