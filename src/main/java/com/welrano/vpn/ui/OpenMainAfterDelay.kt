/*
 * Waits five seconds, then closes the splash and opens MainActivity.
 */
package com.welrano.vpn.ui

import android.content.Intent
import kotlinx.coroutines.delay

suspend fun openMainAfterDelay(activity: SplashActivity) {
    delay(5000)

    activity.finish()
    activity.startActivity(Intent(activity, MainActivity::class.java))
}
