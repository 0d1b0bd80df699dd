/*
 * Retrofit GET of config.json against the base URL, adding the five queries in declared order and
 * returning the body unparsed.
 */
package com.welrano.vpn.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface WebService {
    @GET("config.json")
    fun getAppConfig(
        @Query("user_id") userId: String,
        @Query("value") value: String,
        @Query("version") version: String,
        @Query("version_code") versionCode: String,
        @Query("package") packageName: String
    ): Call<ResponseBody>
}
