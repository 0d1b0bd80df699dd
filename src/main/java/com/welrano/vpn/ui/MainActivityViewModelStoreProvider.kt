/*
 * Exposes the activity's ViewModelStore as a function value that reads the store on each call.
 */
package com.welrano.vpn.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class MainActivityViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
