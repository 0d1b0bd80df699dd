/*
 * Checks that a first start sets up Firebase, the mmkv folder and firstRun, and that a second
 * onCreate clears firstRun and queues topic changes.
 */
package com.welrano.vpn

import com.google.firebase.FirebaseApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AngApplicationTest {
    @Test
    fun startSetsUpFirebaseTopicsVersionAndMmkv() {
        val app = RuntimeEnvironment.getApplication() as AngApplication
        assertEquals(listOf(app), FirebaseApp.getApps(app).map { it.applicationContext })
        assertTrue(File(app.filesDir, "mmkv").isDirectory)
        assertTrue(app.firstRun)
        // On a fresh install Firebase clears its store, topic queue included, once; the next start's
        // topic operations stay queued.
        waitFor { File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").exists() }
        // Calling onCreate again stands in for a later start with the stored data kept.
        app.onCreate()
        assertFalse(app.firstRun)
        val topics = app.getSharedPreferences("com.google.android.gms.appid", 0)
        // The expected tail is a subscribe to push6 then unsubscribes from push1 through push5, in
        // that order.
        waitFor { topics.getString("topic_operation_queue", "")!!.endsWith("S!push6,U!push1,U!push2,U!push3,U!push4,U!push5,") }
    }
}
