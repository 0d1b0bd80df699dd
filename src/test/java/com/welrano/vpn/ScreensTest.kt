/*
 * Runs the splash and main screens under Robolectric against a MockWebServer serving both link
 * probes and config.json. Tests seed TinyDB, build a screen, let waitFor run the looper until
 * retry shows or an activity starts, then check stored values, requests and the stubs' MobileAds
 * logs.
 */
package com.welrano.vpn

import android.app.ActivityManager
import android.content.ComponentName
import android.os.Looper
import android.view.View
import androidx.startup.InitializationProvider
import com.welrano.vpn.ui.MainActivity
import com.welrano.vpn.ui.SplashActivity
import com.welrano.vpn.util.TinyDB
import java.time.Duration
import libv2ray.Libv2ray
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = TinyDB(app)
    /**
     * Every answered request gets this body, so a successful config fetch stores exactly this
     * string as app_config.
     */
    private val config = """{"app":{"adUnit":"ca-app-pub-1~2"}}"""
    /**
     * Volatile since the dispatcher reads these on the server's threads while tests change them.
     */
    @Volatile private var configUp = true
    /**
     * Dropping the connection after the request makes a config fetch fail with an I/O error.
     */
    @Volatile private var down = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // Probes go to paths like / or /a/ and always get this body, so a link answers even
            // while config.json is down.
            override fun dispatch(request: RecordedRequest) =
                if (configUp || !request.path!!.contains("config.json")) MockResponse().setBody(config)
                else down
        }
    }
    /**
     * A URL of a server started then shut down, so connecting to it is refused.
     */
    private val dead by lazy { MockWebServer().run { start(); url("/").toString().also { shutdown() } } }

    @After
    fun stopServer() = server.shutdown()

    private fun links(vararg links: String) = db.putString("links", JSONArray(links).toString())

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    private fun SplashActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun leavingTheAppSetsUserGoingOut() {
        AngApplication.USER_GOING_OUT = false
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(AngApplication.USER_GOING_OUT)
        main.pause().stop()
        // Idling a second of main-looper time lets delayed main-thread work run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(AngApplication.USER_GOING_OUT)
    }

    @Test
    fun splashSeedsLinksOnceKeepsUserIdAndAnimates() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        val id = db.getString("user_id")
        assertTrue(id.matches(Regex("[0-9a-f]{64}")))
        assertNotNull(first.findViewById<View>(R.id.imageView).animation)
        // The hidden seeded links are no JSON array, so no link is tried.
        waitFor { first.shows(R.id.retry) }
        assertFalse(first.shows(R.id.loadingSplash))
        assertTrue(db.getString("links").isNotEmpty())
        // Storing [] before the second start shows the seed is not rewritten: the value stays [].
        links()
        val second = splash()
        assertEquals("[]", db.getString("links"))
        assertEquals(id, db.getString("user_id"))
        waitFor { second.shows(R.id.retry) }
    }

    @Test
    fun runningVpnOpensMainAtOnceWithoutSplashOrAd() {
        db.putString("app_config", config)
        // A running V2RayVpnService with a saved config sends splash straight to MainActivity.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply {
                service = ComponentName(app, "com.welrano.vpn.service.V2RayVpnService")
            }))
        val splash = splash()
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(splash.isFinishing)
        assertNull(splash.findViewById(R.id.retry))
        // Only one MobileAds log is allowed, where a normal splash with saved config writes two.
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size)
    }

    @Test
    fun savedConfigStartsAdsAndAsksForSplashAd() {
        links()
        waitFor { splash().shows(R.id.retry) }
        assertTrue(ShadowLog.getLogsForTag("MobileAds").isEmpty())
        db.putString("app_config", config)
        waitFor { splash().shows(R.id.retry) }
        // substringBeforeLast drops each log's last word, the application id or ad unit, leaving
        // the action.
        assertEquals(listOf("initialize", "load app-open ad"),
            ShadowLog.getLogsForTag("MobileAds").map { it.msg.substringBeforeLast(" ") })
    }

    @Test
    fun firstAnsweringLinkBecomesApiAfterTheFirstFour() {
        configUp = false
        // Four dead links fill the first pass, so /a/ answers only in the second and is stored as
        // api.
        links(dead, dead, dead, dead, server.url("/a/").toString(), server.url("/b/").toString())
        val splash = splash()
        waitFor { splash.shows(R.id.retry) }
        assertEquals(server.url("/a/").toString(), db.getString("api"))
    }

    @Test
    fun configIsFetchedStoredAndMainOpensFiveSecondsLater() {
        links(server.url("/").toString())
        val splash = splash()
        waitFor { db.getString("app_config") == config }
        val stored = System.currentTimeMillis()
        // The first request is the probe; the second is the config fetch, with queries in
        // WebService's order.
        server.takeRequest()
        assertEquals("user_id=${db.getString("user_id")}&value=${Libv2ray.getValue()}&version=3.000" +
            "&version_code=6&package=com.welrano.vpn", server.takeRequest().requestUrl!!.query)
        var opened: String? = null
        waitFor { started().also { opened = it } != null }
        assertEquals(MainActivity::class.java.name, opened)
        // Over four seconds, leaving slack below the five seconds in the test name.
        assertTrue(System.currentTimeMillis() - stored > 4000)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun retryFetchesConfigAgain() {
        configUp = false
        links(server.url("/").toString())
        val splash = splash()
        waitFor { splash.shows(R.id.retry) }
        // Now a 500 arrives instead of a dropped connection; app_config must stay empty, so an
        // error status is not stored.
        down = MockResponse().setResponseCode(500)
        splash.findViewById<View>(R.id.reFetch).performClick()
        assertFalse(splash.shows(R.id.retry))
        waitFor { splash.shows(R.id.retry) }
        assertEquals("", db.getString("app_config"))
        configUp = true
        splash.findViewById<View>(R.id.reFetch).performClick()
        assertFalse(splash.shows(R.id.retry))
        assertTrue(splash.shows(R.id.loadingSplash))
        waitFor { started() == MainActivity::class.java.name }
    }

    @Test
    fun retryStartsOverWhenNoLinkAnswered() {
        configUp = false
        links(dead)
        val splash = splash()
        waitFor { splash.shows(R.id.retry) }
        // New links stored before the click must be used, so retry rereads them from TinyDB.
        links(server.url("/").toString())
        splash.findViewById<View>(R.id.reFetch).performClick()
        waitFor { db.getString("api") == server.url("/").toString() }
        // configUp is still false, so the config fetch fails after api is set and the panel
        // returns.
        waitFor { splash.shows(R.id.retry) }
    }

    @Test
    fun mainViewModelSurvivesRecreate() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val model = main.get().mainViewModel
        main.recreate()
        assertSame(model, main.get().mainViewModel)
    }
}
