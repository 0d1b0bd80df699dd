/*
 * An empty ViewModel that MainActivity keeps across recreation.
 */
package com.welrano.vpn.ui

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel()
