/*
 * Decides the app's first screen and fetches its startup data. onCreate seeds default links and
 * runs ad setup only once a saved config exists. It then either forwards straight to MainActivity
 * when the VPN service is running, or shows the splash, makes sure a device-derived user id is
 * stored and starts loading links. getConfig requests the app config from the stored api address;
 * success saves it and moves on, while any failure swaps the loading indicator for a retry panel
 * through reloadSplash. State is shared through TinyDB keys and the secondTry flag.
 */
package com.welrano.vpn.ui

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.welrano.vpn.R
import com.welrano.vpn.databinding.ActivitySplashBinding
import com.welrano.vpn.model.ConfigModel
import com.welrano.vpn.service.WebService
import com.welrano.vpn.util.TinyDB
import com.google.gson.Gson
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libv2ray.Libv2ray
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SplashActivity : BaseActivity() {

    private lateinit var binding: ActivitySplashBinding
    /**
     * When true, getLinks shows the retry panel instead of loading; only that panel's button sets
     * it back to false here.
     */
    var secondTry = false
    /**
     * Built on first use only; its base URL is fixed, unlike the client that getConfig builds.
     */
    val gitService: WebService by lazy {
        createGitService()
    }
    /**
     * Lazy, so it is created on first use in onCreate, after the activity has a context.
     */
    val tinyDB by lazy {
        TinyDB(this)
    }
    val gson = Gson()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeds the default links only when none are stored, so a saved value is never replaced.
        if (tinyDB.getString("links").isEmpty()) {
            tinyDB.putString("links", "C3U1/D0ji8RLKn3E22nl7lsaQGMCImAA94tPE8Fh0Ldku0/GVc2rq7N4OS7QTEdVV77iokVnYJ+CDKZ7zrZ9ZZkx1z8o05i0y1tVoknMKg0/NxiLwuP3gJCRyJluU3zeHkN5hC/MiEGZoTN4j1a/Nl/sGeEyM5K01YlEUWU8G4hUKHrXI94MUv0TN81e4rPrgSFK+SMqmzXqHBeUSkQIkn3xqcR2d4itJtuAOQHWWvPOPNCihRtMEqWJudzvehCrzpBbGQ89caOuhWUjkiMT2aUb1j+t0sbDZoAtvlulztT85U6pb42nBfq3gnMQBq9FpCPrKKmit72jb7RPsgAaeOiBdpAdK/yDwKvk0AzyYsc5N/39Le73R72HaEnVtznrY6ZFu6Nl1piYRy6zKaJdOzPXl0bQIT/VYZ6m2K9Rp357sWMQxqRIqzfkbBwErIIe")
        }

        // Ads begin on the start after a config was saved; before that nothing is set up.
        val appConfig = tinyDB.getString("app_config")
        val initAds = if (appConfig.isEmpty()) NoOpAction
        else InitAdsAction(this, gson.fromJson(appConfig, ConfigModel::class.java))
        // Runs before the VPN check, so ad setup happens even when the splash forwards straight to
        // MainActivity.
        initAds()

        // In this branch the layout is never inflated, so binding stays uninitialized and nothing
        // called from here may touch it.
        if (isRunningVpn(this)) {
            finish()
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            binding = ActivitySplashBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // The id is generated once and kept; later launches reuse the stored value.
            if (tinyDB.getString("user_id").isEmpty()) {
                tinyDB.putString("user_id", createUserId(contentResolver))
            }

            val animation = AnimationUtils.loadAnimation(this, R.anim.splash_animation)
            binding.imageView.startAnimation(animation)

            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })

            // false requests the first batch of links.
            getLinks(false)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Builds a new client on every call, including each retry, from the address stored under api,
     * which must hold a valid base URL before this runs.
     */
    fun getConfig(){
        val service = Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.SECONDS)
                    .cache(null)
                    .writeTimeout(2, TimeUnit.SECONDS).build()
            )
            .baseUrl(tinyDB.getString("api"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WebService::class.java)

        // Success stores the raw body and opens MainActivity after a delay. Failure or an error
        // status shows the retry panel, whose button hides it and requests again.
        service.getAppConfig(tinyDB.getString("user_id"), Libv2ray.getValue(), "3.000", "6", packageName
        ).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // A non-2xx status is wrapped and passed to onFailure, so both cases share the
                    // retry panel.
                    if (!response.isSuccessful) return onFailure(call, HttpException(response))
                    // Runs in a coroutine because saving ends with a suspending five-second delay
                    // before switching screens.
                    GlobalScope.async {
                        saveAppConfig(this@SplashActivity, response)
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    this@SplashActivity.reloadSplash(true)
                    // Each failure installs a new click listener that replaces the previous one,
                    // so one tap triggers one new request.
                    binding.reFetch.setOnClickListener {
                        this@SplashActivity.reloadSplash(false)
                        this@SplashActivity.getConfig()
                    }
                }
            })
    }

    private fun createGitService(): WebService {
        val client = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl("URL_BASE")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(WebService::class.java)
    }

    /**
     * Hashes manufacturer, model, device and ANDROID_ID (empty when null) with SHA-256 and
     * hex-encodes the 32 bytes. This gives a 64-character lowercase id that stays the same for the
     * same inputs.
     */
    fun createUserId(contentResolver: ContentResolver): String {
        val buildModel = Build.MANUFACTURER + Build.MODEL + Build.DEVICE

        val androidId = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )

        val device = buildModel + (androidId ?: "")

        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(device.toByteArray())

        val stringBuilder = StringBuilder()
        for (byte in hashBytes) {
            // Two digits per byte with zero padding: 10 becomes 0a, and a negative byte such as -1
            // prints as ff.
            stringBuilder.append(String.format("%02x", byte))
        }

        return stringBuilder.toString()
    }


    /**
     * Reports true if any running service's class name matches the app's V2Ray VPN service.
     */
    fun isRunningVpn(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if ("com.welrano.vpn.service.V2RayVpnService" == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * true shows the retry panel and hides the loading indicator; false does the opposite.
     */
    fun reloadSplash(show: Boolean) {
        if (show) {
            binding.retry.visibility = View.VISIBLE
            binding.loadingSplash.visibility = View.GONE
        } else {
            binding.retry.visibility = View.GONE
            binding.loadingSplash.visibility = View.VISIBLE
        }
    }

    fun getLinks(next: Boolean) {
        tinyDB.getString("links")

        if (secondTry) {
            reloadSplash(true)
            binding.reFetch.setOnClickListener {
                reloadSplash(false)
                secondTry = false

                getLinks(false)
            }
        } else {
            // Link loading runs on the IO dispatcher so it stays off the main thread; next is
            // passed through unchanged.
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    loadLinks(this@SplashActivity, next)
                }
            }
        }
    }

    // With next, takes the entries from index 4 onwards; otherwise the first four.
    fun jsonArrayToList(jsonArray: JSONArray?, next: Boolean): List<String> {
        val serverList = ArrayList<String>()
        val start: Int
        val stop: Int

        if (next) {
            start = 4
            stop = jsonArray!!.length()
        } else {
            start = 0
            stop = 4
        }

        if (jsonArray != null) {
            // The end is exclusive. With next and ten entries, this reads indexes 4 to 9, six
            // items. Without next on a two-entry array, index 2 throws and the two entries read so
            // far are returned.
            for (i in start..<stop) {
                try {
                    serverList.add(jsonArray.getString(i))
                }catch (e: JSONException) {
                    e.printStackTrace()
                    return serverList
                }
            }
        }

        return serverList
    }

}
