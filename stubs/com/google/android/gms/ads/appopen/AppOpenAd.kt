// Plain stand-in for Google Mobile Ads' app-open ad: with no ad network here, every load is logged
// with its unit id and fails at once.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

abstract class AppOpenAd {
    abstract fun show(activity: Activity)

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}

        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            Log.i("MobileAds", "load app-open ad $adUnitId")
            // Always fails at once, where the real SDK fetches an ad asynchronously.
            callback.onAdFailedToLoad(LoadAdError("no ad network"))
        }
    }
}
