/*
 * Probes links with blocking OkHttp calls on the caller's thread and hands the first reachable one
 * to SplashActivity.
 */
package com.welrano.vpn.ui

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException

/**
 * Tries the stored links in order (the first four, or with next the rest) and keeps the first that
 * answers as "api" before fetching the config. When none answers, getLinks(true) goes on to the
 * rest, or after the rest shows the retry panel. A stored value that is not a JSON array gives no
 * links.
 */
fun loadLinks(activity: SplashActivity, next: Boolean) {
    val links = try {
        JSONArray(activity.tinyDB.getString("links"))
    } catch (_: JSONException) {
        JSONArray()
    }
    val client = OkHttpClient()
    for (link in activity.jsonArrayToList(links, next)) {
        try {
            // Any reply, even an error status, counts as answering; only an exception skips the
            // link.
            client.newCall(Request.Builder().url(link).build()).execute().close()
        } catch (_: Exception) {
            continue
        }
        activity.tinyDB.putString("api", link)
        activity.getConfig()
        return
    }
    // Reached only when no link answered; secondTry records whether this was the pass over the
    // rest before getLinks(true) runs on the main thread.
    activity.secondTry = next
    activity.runOnUiThread { activity.getLinks(true) }
}
