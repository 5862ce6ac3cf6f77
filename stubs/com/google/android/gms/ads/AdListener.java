/*
 * Stand-in for Google Mobile Ads (it needs Google Play services, which this machine lacks):
 * the listener of an InterstitialAd, with the events the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
