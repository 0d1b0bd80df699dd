/*
 * Reacts to process-wide lifecycle events, registered by AngApplication, by marking the app as
 * backgrounded.
 */
package com.welrano.vpn

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AppLifecycleObserver: LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {

    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        // Only set to true here, and the foreground callback does not clear it.
        AngApplication.USER_GOING_OUT = true
    }

}
