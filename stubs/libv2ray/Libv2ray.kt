// Plain stand-in for the app's native core library (libv2ray), which is built for Android devices
// and not served here.
package libv2ray

object Libv2ray {
    @JvmStatic
    fun getValue(): String = "stand-in"
}
