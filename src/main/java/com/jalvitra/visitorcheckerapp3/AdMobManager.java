/*
 * Holds one interstitial ad shared across the whole process. init builds the ad from a context,
 * sets its ad unit id from string resources and starts loading it. show displays the ad only once
 * loading has finished. A listener attached in init logs each ad event and starts a fresh load
 * whenever the ad is closed, so a later show has a new ad ready. init must run before show,
 * because show reads the ad object that init creates.
 */
package com.jalvitra.visitorcheckerapp3;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class AdMobManager {
    private static final String TAG_NAME = "AdMobManager=>";
    /**
     * Created when the class loads, so getInstance always returns this same object without any
     * locking.
     */
    private static final AdMobManager instance = new AdMobManager();

    private InterstitialAd mInterstitialAd;
    private boolean isAdSeen = false;

    private AdMobManager() {
    }

    public static AdMobManager getInstance() {
        return instance;
    }

    /**
     * Each call replaces the previous ad object and resets isAdSeen, so calling init again drops
     * any ad that was already loaded.
     */
    public void init(Context context) {
        isAdSeen = false;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.str_admob_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG_NAME, "onAdLoaded ");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(TAG_NAME, "onAdFailedToLoad " + errorCode);
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG_NAME, "onAdOpened ");
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG_NAME, "onAdClicked ");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG_NAME, "onAdLeftApplication ");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG_NAME, "onAdClosed ");
                // Preload the next interstitial once this one is dismissed
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    public void show() {
        // If loading is still pending or has failed, nothing is shown and this call only logs.
        // After a failed load, a new load starts only on another init.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            isAdSeen = true;
        } else {
            Log.d(TAG_NAME, "The interstitial wasn't loaded yet.");
        }
    }
}
