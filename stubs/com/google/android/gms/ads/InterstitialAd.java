/*
 * Stand-in for Google Mobile Ads (it needs Google Play services, which this machine lacks): no ad
 * is fetched or drawn. A load completes on the main thread; show tells the listener that the ad
 * opened and was closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This opens and closes even when nothing is loaded; the real ad shows nothing then.
     */
    public void show() {
        loaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
