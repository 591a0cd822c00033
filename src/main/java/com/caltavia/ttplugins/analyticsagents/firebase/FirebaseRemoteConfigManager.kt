/*
 * Wraps Firebase Remote Config: a base Fetcher fetches and activates at creation and on RELOAD,
 * and a separate midSessionFetcher fills the MidSessionRemoteConfig. A base fetch, whether it
 * succeeds or fails, stores the activated values, marks the first fetch complete and answers the
 * queued value requests. A mid-session fetch only updates the mid-session values and tells the
 * listener. Value requests read the base and mid-session JSON merged by ConfigMerger. If the first
 * fetch has not finished, a request waits on the main-thread handler until it does or until its
 * timeout passes.
 */
package com.caltavia.ttplugins.analyticsagents.firebase

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.caltavia.ttplugins.analyticsagents.firebase.interfaces.FirebaseRemoteConfigManagerListener
import com.caltavia.ttplugins.analyticsagents.firebase.models.ConfigMerger
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.core.common.TTPConfiguration
import com.caltavia.ttplugins.core.common.TTPLocalStorage
import com.caltavia.ttplugins.core.interfaces.Analytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches and activates Firebase Remote Config: once at creation, again on fetch(RELOAD), and the
 * mid-session keys through midSessionFetcher. The base config keeps the values of the last base
 * fetch; value requests made before the first fetch completes wait for it, up to their timeout.
 */
class FirebaseRemoteConfigManager(
    val serviceMap: TTPServiceManager.ServiceMap,
    val appInfo: TTPAppInfo,
    val localStorage: TTPLocalStorage,
    private val listener: FirebaseRemoteConfigManagerListener,
) {
    private val tag = "FirebaseRemoteConfigManager"

    /**
     * Remote config values as fetched; toJson reads values written as JSON objects or arrays as
     * such.
     */
    open class Config {
        var params: Map<String, FirebaseRemoteConfigValue>? = null

        open fun update(all: Map<String, FirebaseRemoteConfigValue>) {
            params = HashMap(all)
        }

        fun toJson(): JSONObject {
            val json = JSONObject()
            val current = params ?: return json
            for ((key, value) in current) {
                val text = value.asString()
                // Text starting with { or [ is parsed as a JSON object or array; text that fails
                // to parse, and all other values, stay plain strings.
                json.put(key, try {
                    when {
                        text.startsWith("{") -> JSONObject(text)
                        text.startsWith("[") -> JSONArray(text)
                        else -> text
                    }
                } catch (e: Exception) {
                    text
                })
            }
            return json
        }

        /**
         * Null for a key that was not fetched; for a known key the whole JSON is rebuilt on each
         * call.
         */
        fun valueFor(key: String): Any? = if (params?.containsKey(key) == true) toJson().opt(key) else null
    }

    /**
     * Fetches and activates; one fetch at a time per fetcher.
     */
    inner class Fetcher {
        private var fetching = false

        fun fetch(event: FetchEvent) {
            // A fetch requested while this fetcher is busy is dropped, not queued.
            if (fetching) return
            fetching = true
            Log.d(tag, "fetch: $event")
            val start = SystemClock.elapsedRealtime()
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // An interval of 0 asks Firebase to skip its fetch cache; activate runs only if the
            // fetch succeeds. After a failure the listener still runs, and remoteConfig.all
            // returns the values already active.
            remoteConfig.fetch(0L).onSuccessTask { remoteConfig.activate() }.addOnCompleteListener { task ->
                fetching = false
                // For example, 2,350 ms of elapsed real time is reported as 2.35 seconds.
                val seconds = (SystemClock.elapsedRealtime() - start) / 1000.0
                fetched(event, task.isSuccessful, task.exception?.toString(), seconds, remoteConfig.all)
            }
        }
    }

    val config = Config()
    var midSession: MidSessionRemoteConfig? = null
    val forceMidSessionFetch: Boolean
    val midSessionFetcher = Fetcher()
    private val baseFetcher = Fetcher()
    private val mFetchComplete = AtomicBoolean(false)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Requests made before the first base fetch completes; each one is answered once, either by
     * fetched or by its timeout.
     */
    private val waiting = ArrayList<() -> Unit>()

    /**
     * The properties above are initialized in declaration order before this block runs, so
     * fetch(LAUNCH) can use baseFetcher, config and waiting; moving this block above them would
     * break construction.
     */
    init {
        val additionalConfig =
            serviceMap.getService(TTPConfiguration::class.java).getConfiguration("additionalConfig")
        // False when the additionalConfig section or its forceMidSessionFetch key is missing.
        forceMidSessionFetch = additionalConfig?.optBoolean("forceMidSessionFetch", false) ?: false
        fetch(FetchEvent.LAUNCH)
    }

    fun getmFetchComplete(): AtomicBoolean = mFetchComplete

    fun fetch(event: FetchEvent) = baseFetcher.fetch(event)

    private fun fetched(event: FetchEvent, success: Boolean, error: String?, seconds: Double, all: Map<String, FirebaseRemoteConfigValue>) {
        Log.d(tag, "fetched: $event success=$success error=$error")
        if (event == FetchEvent.MIDSESSION) {
            val mid = midSession
            // A failed mid-session fetch keeps the previous mid-session values, and the listener
            // gets null.
            if (success && mid != null) mid.update(all)
            listener.midSessionConfigReady(if (success && mid != null) mid.toJson() else null)
            return
        }
        // The base config is replaced even after a failed fetch, with whatever values are active
        // at that point.
        config.update(all)
        // The flag is set before the queue is drained, so a request arriving meanwhile is answered
        // at once instead of waiting for its timeout.
        mFetchComplete.set(true)
        listener.remoteFetchFinished(seconds, success)
        // The queue is copied and cleared under the lock, and the answers run outside it, so a
        // listener that adds a new request cannot deadlock.
        val requests = synchronized(waiting) { ArrayList(waiting).also { waiting.clear() } }
        requests.forEach { it() }
        listener.configLoaded(if (success) null else Analytics.RemoteConfigError(error ?: "fetch failed"))
    }

    private fun merged(): JSONObject = ConfigMerger.merge(config.toJson(), midSession?.toJson())

    /**
     * Answers at once when the first fetch has completed; otherwise when it completes, or with
     * what is there when timeOutSeconds pass first. Each request is answered once.
     */
    private fun whenFetched(timeOutSeconds: Double, answer: () -> Unit) {
        // Once the first fetch has completed, answers run right away on the caller's thread.
        if (mFetchComplete.get()) return answer()
        val done = AtomicBoolean(false)
        // The compareAndSet makes a second call a no-op. For example, with a 5-second timeout and
        // a fetch done at 2 s, fetched answers at 2 s and the 5,000 ms post then does nothing.
        val once = { if (done.compareAndSet(false, true)) answer() }
        synchronized(waiting) { waiting.add(once) }
        handler.postDelayed({
            synchronized(waiting) { waiting.remove(once) }
            once()
        }, (timeOutSeconds * 1000).toLong())
    }

    fun fetchValue(key: String, listener: Analytics.RemoteValueRequestListener, timeOutSeconds: Double) {
        // A missing key gives null; an object or array value is passed on as its JSON text.
        whenFetched(timeOutSeconds) { listener.oValueFetchComplete(merged().opt(key)?.toString()) }
    }

    fun fetchDictionary(keys: Set<String>, listener: Analytics.RemoteDictionaryRequestListener, timeOutSeconds: Double) {
        whenFetched(timeOutSeconds) {
            val merged = merged()
            val values = JSONObject()
            // Keys missing from the merged config are left out, so the listener may get an empty
            // object.
            for (key in keys) if (merged.has(key)) values.put(key, merged.get(key))
            listener.onDictionaryFetchComplete(values)
        }
    }
}
