/*
 * Sets up ads for the splash screen from a fetched config. It puts the config's ad unit under the
 * ads application-id key in the app metadata and initializes MobileAds, then loads a splash ad
 * unless the VPN service is running.
 */
package com.welrano.vpn.ui

import android.content.pm.PackageManager
import com.welrano.vpn.model.ConfigModel
import com.welrano.vpn.util.Ads
import com.google.android.gms.ads.MobileAds

class InitAdsAction(
    private val activity: SplashActivity,
    private val configModel: ConfigModel
) : () -> Unit {
    override fun invoke(){
        try {
            val ai = activity.packageManager.getApplicationInfo(
                activity.packageName,
                PackageManager.GET_META_DATA
            )
            // metaData is null when the app declares none. The resulting NullPointerException is
            // caught below, which skips initialize but still reaches the ad load.
            ai.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", configModel.app.adUnit)

            MobileAds.initialize(activity) {}
        } catch (_: PackageManager.NameNotFoundException) {

        } catch (_: NullPointerException) {

        }

        if (!activity.isRunningVpn(activity)) {
            Ads(activity).loadSplashAd { }
        }
    }
}
