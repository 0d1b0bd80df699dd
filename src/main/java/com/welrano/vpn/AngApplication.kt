/*
 * Starts app-wide services when the process starts: Firebase, a process lifecycle observer, topic
 * messaging, a stored-version check that sets firstRun, and MMKV storage.
 */
package com.welrano.vpn

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.tencent.mmkv.MMKV

class AngApplication : MultiDexApplication() {
    companion object {
        var USER_GOING_OUT: Boolean = false
        const val PREF_LAST_VERSION = "pref_last_version"
    }

    var firstRun: Boolean = false
        private set

    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())


        FirebaseMessaging.getInstance().subscribeToTopic("push6")
        // Drop subscriptions to topics push1..push5
        var i = 1
        while (true) {
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("push$i")
            } catch (e: Exception) {
            }
            if (i == 5) break
            i++
        }


        val lastVersion = PreferenceManager.getDefaultSharedPreferences(this)
            .getInt(PREF_LAST_VERSION, 0)
        val versionCode = 6
        // True whenever the stored value differs: a fresh install reads the default 0, so firstRun
        // is true and 6 is saved, and the next start reads 6 and gets false.
        firstRun = lastVersion != versionCode
        if (firstRun) {
            PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt(PREF_LAST_VERSION, versionCode)
                .apply()
        }

        MMKV.initialize(this)


    }
}
