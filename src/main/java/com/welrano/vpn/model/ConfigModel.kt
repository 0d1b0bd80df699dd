/*
 * Mirrors the stored config's shape: an app object holding one adUnit string.
 */
package com.welrano.vpn.model

/**
 * The app config that the config server returns and SplashActivity stores as "app_config".
 */
data class ConfigModel(val app: App) {
    data class App(val adUnit: String)
}
