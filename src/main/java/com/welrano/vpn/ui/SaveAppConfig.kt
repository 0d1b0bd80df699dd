/*
 * Saves the raw response body under app_config, then opens MainActivity after the delay.
 */
package com.welrano.vpn.ui

import okhttp3.ResponseBody
import retrofit2.Response

suspend fun saveAppConfig(activity: SplashActivity, response: Response<ResponseBody>) {
    activity.tinyDB.putString("app_config", response.body()!!.string())

    openMainAfterDelay(activity)
}
