// Plain stand-in for Google Mobile Ads, which is not served: there is no ad network here, so it
// only logs what it is asked and calls back.
package com.google.android.gms.ads

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) {
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        Log.i("MobileAds", "initialize ${metaData?.getString("com.google.android.gms.ads.APPLICATION_ID")}")
        // Calls back at once, without the InitializationStatus the real SDK passes later.
        listener()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val message: String)
