/*
 * Creates MainViewModel through ViewModelLazy with the default factory; onCreate reads the
 * property once so the model is built when the screen is created.
 */
package com.welrano.vpn.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelLazy

class MainActivity : BaseActivity() {
    val mainViewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        MainActivityViewModelStoreProvider(this),
        { defaultViewModelProviderFactory },
        MainActivityCreationExtrasProvider(null, this)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainViewModel
    }
}
