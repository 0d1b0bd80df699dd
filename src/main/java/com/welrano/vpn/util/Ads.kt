/*
 * Wraps one app-open ad request for the splash screen; the unit id comes from resources, not from
 * the fetched config.
 */
package com.welrano.vpn.util

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.welrano.vpn.R

class Ads(private val activity: Activity) {
    /**
     * Shows the splash ad once it loads; onDone runs when no ad can be loaded.
     */
    fun loadSplashAd(onDone: () -> Unit) {
        AppOpenAd.load(
            activity,
            activity.getString(R.string.splash_ad_unit),
            AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                // A successful show never calls onDone.
                override fun onAdLoaded(ad: AppOpenAd) = ad.show(activity)

                // The LoadAdError is dropped; any failure ends the same way.
                override fun onAdFailedToLoad(error: LoadAdError) = onDone()
            })
    }
}
