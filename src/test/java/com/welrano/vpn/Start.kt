/*
 * Follows each started activity by class name from its intent, building it with setup, until
 * MainActivity opens, and prints whether the splash shows its spinner or retry panel whenever that
 * changes.
 */
package com.welrano.vpn

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.startup.InitializationProvider
import com.welrano.vpn.ui.MainActivity
import com.welrano.vpn.util.TinyDB
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric as Android does: AngApplication from the manifest, the providers,
 * then the launcher activity, with the main looper running in real time until MainActivity opens or
 * a minute passes; then opens the app once more with its data kept. The system property "links",
 * when set, is stored as "links" first. The README's start command runs it; `mvn test` does not.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Stored before the provider and first launch so the splash reads these links.
        System.getProperty("links")?.let { TinyDB(app).putString("links", it) }
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The second launch keeps the first one's preferences and files, as a return visit would.
        for (launch in 1..2) {
            println("Launch $launch of the app")
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var activity: Activity? = null
            var shown = ""
            val end = System.currentTimeMillis() + 60_000
            while (true) {
                // Returning ends the test, skipping any second launch, without failing it.
                if (System.currentTimeMillis() > end) return println("MainActivity did not open within a minute")
                if (intent != null) {
                    println("Screen opened: ${intent.component?.shortClassName}")
                    activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
                    if (activity is MainActivity) break
                }
                val retry = activity?.findViewById<View>(R.id.retry)
                // A hidden retry panel is read as the spinner showing; no retry view gives an
                // empty state.
                val now = if (retry == null) "" else if (retry.visibility == View.VISIBLE) "retry panel" else "spinner"
                if (now != shown) println("Splash shows its $now")
                shown = now
                // Fifty ms of looper time plus fifty real ms keeps delayed posts roughly in step
                // with background network threads.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
                // Null keeps waiting on the current activity.
                intent = shadowOf(app).nextStartedActivity
            }
        }
    }
}
