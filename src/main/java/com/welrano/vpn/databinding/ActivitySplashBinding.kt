/*
 * Inflates activity_splash without a parent and looks up its four views once, when the binding is
 * built; callers pass root to setContentView and use the fields as typed handles.
 */
package com.welrano.vpn.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import com.welrano.vpn.R

/**
 * View binding for activity_splash, written by hand since no binding generator runs in this build.
 */
class ActivitySplashBinding private constructor(val root: View) {
    val imageView: ImageView = root.findViewById(R.id.imageView)
    val loadingSplash: ProgressBar = root.findViewById(R.id.loadingSplash)
    val retry: View = root.findViewById(R.id.retry)
    val reFetch: Button = root.findViewById(R.id.reFetch)

    companion object {
        // A null parent drops the root's layout_ attributes.
        fun inflate(inflater: LayoutInflater) =
            ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null))
    }
}
