/*
 * Common ComponentActivity parent for the app's screens; it adds no behaviour.
 */
package com.welrano.vpn.ui

import androidx.activity.ComponentActivity

open class BaseActivity : ComponentActivity()
