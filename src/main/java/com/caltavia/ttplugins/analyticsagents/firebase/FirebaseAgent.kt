/*
 * Connects the plugin's analytics layer to Firebase Analytics and Firebase Remote Config. The
 * constructor reads filtering and fetch settings from the "additionalConfig" configuration, starts
 * Firebase, and registers for app life cycle and service setup callbacks. applyConsent and
 * onSessionStateChanged together decide when remote values are reported ready to listeners.
 * Outgoing events pass through agentModifyParams, which adds time and extra parameters, then
 * agentLogEvent, which holds them until consent is known, applies the geo and debug rules kept in
 * TTPFirebaseEventsFiltering, and converts them to a Bundle. User properties go to Firebase
 * Analytics, a local store and, optionally, Remote Config custom signals, and getStringValue
 * prefers a mid-session value over the base config.
 */
package com.caltavia.ttplugins.analyticsagents.firebase

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.caltavia.ttplugins.analytics.EventStorage
import com.caltavia.ttplugins.analytics.LocalUserPropertyManager
import com.caltavia.ttplugins.analytics.TTPAnalytics
import com.caltavia.ttplugins.analytics.TTPAnalyticsAgent
import com.caltavia.ttplugins.analyticsagents.firebase.interfaces.FirebaseRemoteConfigManagerListener
import com.caltavia.ttplugins.analyticsagents.firebase.models.ConfigMerger
import com.caltavia.ttplugins.analyticsagents.firebase.unity.UnityMessageBridge
import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.TTPSessionMgr
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.caltavia.ttplugins.core.common.TTPConfiguration
import com.caltavia.ttplugins.core.common.TTPEventsFileHandler
import com.caltavia.ttplugins.core.common.TTPLocalStorage
import com.caltavia.ttplugins.core.common.TTPUtils
import com.caltavia.ttplugins.core.cpe.isCPEEvent
import com.caltavia.ttplugins.core.enums.ConsentType
import com.caltavia.ttplugins.core.enums.TTPEvents
import com.caltavia.ttplugins.core.interfaces.Analytics
import com.caltavia.ttplugins.core.interfaces.AppsFlyer
import com.caltavia.ttplugins.core.interfaces.PrivacySettings
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.CustomSignals
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as analytics agent, remote value provider and Firebase provider. It also receives callbacks
 * from the FirebaseRemoteConfigManager it creates, which gets this instance as its listener.
 */
class FirebaseAgent : TTPAnalyticsAgent, TTPAnalyticsAgent.RemoteValueProvider,
    TTPAnalyticsAgent.FirebaseProvider, FirebaseRemoteConfigManagerListener {

    companion object { const val VERSION = 0 }

    /**
     * Holds events passed to sendEvent before an analytics instance exists, for setAnalytics to
     * replay. Access is synchronized on the list itself.
     */
    val pendingEvents: MutableList<Pair<String, JSONObject>> = ArrayList()
    /**
     * Parameter keys that agentNormalizeRemoteConfigParameters never removes when it trims an
     * oversized parameter set.
     */
    val allowedParamKeys = listOf("platform", "timeInSession", "timeSinceInstall", "ttPluginsError")
    /**
     * Sets the upper bound on parameters kept by agentNormalizeRemoteConfigParameters. It is
     * raised to 100, together with premiumMode, when the config enables firebasePremium.
     */
    var maxParams: Int = 25
    var premiumMode = false
    lateinit var signalsManager: FirebaseSignalsManager

    /**
     * Filled asynchronously from the Firebase app instance id and returned by
     * getFirebaseInstanceId.
     */
    var instanceId = ""
    /**
     * Filled asynchronously from FirebaseInstallations, or set to "invalid_id" when that lookup
     * fails. It stays empty until the task completes.
     */
    var installationId = ""
    /**
     * When true, every NEW_SESSION state refreshes newUser and refetches remote config.
     */
    var fetchEachSession: Boolean = false
    var firebaseAnalytics: FirebaseAnalytics? = null
    var remoteConfigManager: FirebaseRemoteConfigManager? = null

    /**
     * Extra parameters that agentModifyParams merges into events. addExtras and removeExtras
     * change them.
     */
    var extraParams: JSONObject? = null

    var privacySettings: PrivacySettings? = null
    var appsFlyer: AppsFlyer? = null
    /**
     * Stays false until the service setup listener runs. While it is false, agentLogEvent refuses
     * every event except session_started_ ones.
     */
    var waitingForConsent = false
    /**
     * Readiness needs both this flag and an APP_START state, in either order, before
     * markRemoteReady runs.
     */
    var consentApplied = false
    var remoteReady = false
    /**
     * Records an APP_START seen before consent was applied, so that applyConsent can complete the
     * readiness handshake.
     */
    var pendingReady = false

    /**
     * True only when a FirebaseApp exists at construction. Only then do remote value requests go
     * to remoteConfigManager; otherwise they complete with null.
     */
    var initialized = false

    lateinit var sessionMgr: TTPSessionMgr
    lateinit var unityBridge: UnityMessageBridge
    /**
     * Listeners waiting for readiness and config data. At most one listener per class is queued.
     */
    lateinit var listeners: ArrayList<Analytics.RemoteValueReadyListener>

    constructor() : super()

    constructor(
        setupData: TTPServiceManager.ServiceMap,
        eventStorage: EventStorage,
        configuration: JSONObject,
        installParams: JSONObject?,
    ) : super() {
        super.setup(setupData, eventStorage, configuration)
        // signalsManager must exist before setUserProperty, setDefaultCustomSignals or
        // startCustomSignalsIfNeeded run below, since all of them use it.
        signalsManager = FirebaseSignalsManager(setupData)
        val configService = setupData.getService(TTPConfiguration::class.java)
        val additionalConfig = configService.getConfiguration("additionalConfig")

        //
        // Let's read the config and configure the event filtering
        Log.d("TTPFirebaseEventsFiltering", "configure::")
        // Reads the same "additionalConfig" object a second time, here for event filtering.
        val filteringConfig = configService.getConfiguration("additionalConfig")
        if (filteringConfig != null) {
            // AnalyticsFilterOverride lists event names that pass filtering whatever the geo or
            // debug rules say. Empty names are skipped.
            val events: JSONArray? = filteringConfig.optJSONArray("AnalyticsFilterOverride")
            if (events != null) {
                val overrides = ArrayList<String>()
                // The list is published before it is filled. Because it is the same object, the
                // names added below are visible through
                // TTPFirebaseEventsFiltering.wwEventsOverride.
                TTPFirebaseEventsFiltering.wwEventsOverride = overrides
                for (i in 0 until events.length()) {
                    val eventName = events.optString(i)
                    if (!TextUtils.isEmpty(eventName)) {
                        overrides.add(eventName)
                    }
                }
            } else {
                Log.d("TTPFirebaseEventsFiltering", "readWwEventsOverride: events JsonArray is null")
            }
        }
        Log.d(
            "TTPFirebaseEventsFiltering",
            "readWwEventsOverride: wwEventsOverride=" + TTPFirebaseEventsFiltering.wwEventsOverride
        )
        // When the flag is absent, events outside TTPEvents.allEvents are filtered by geo by
        // default.
        TTPFirebaseEventsFiltering.filterNonClikEventsByGeo =
            filteringConfig?.optBoolean("filterNonClikEventsByGeo", true) ?: true
        Log.d(
            "TTPFirebaseEventsFiltering",
            "configure::debugEvents=" + (TTPFirebaseEventsFiltering.analytics?.isDebugEvents() ?: false) +
                " filterNonClikEventsByGeo=" + TTPFirebaseEventsFiltering.filterNonClikEventsByGeo
        )
        // Refetching on every session is on unless the config disables it, and premium is off by
        // default. Premium mode lifts maxParams from 25 to 100.
        fetchEachSession = additionalConfig?.optBoolean("fetchRemoteEachSession", true) ?: true
        if (additionalConfig?.optBoolean("firebasePremium", false) == true) {
            maxParams = 100
            premiumMode = true
        }
        // The timeout is configured in minutes. For example, the default 5 becomes 5 * 60 * 1000 =
        // 300000 ms at setSessionTimeoutDuration below.
        val firebaseSessionTime = additionalConfig?.optInt("firebaseSessionTime", 5) ?: 5
        Log.d(
            name,
            "setup: firebaseSessionTimeout = $firebaseSessionTime minutes."
        )
        unityBridge = UnityMessageBridge(setupData.getService(TTPUnityMessenger::class.java))
        // Readiness flags start cleared; the handshake between applyConsent and
        // onSessionStateChanged sets them.
        waitingForConsent = false
        remoteReady = false
        consentApplied = false
        pendingReady = false
        sessionMgr = setupData.getService(TTPSessionMgr::class.java)
        val serviceManager = setupData.getService(TTPServiceManager::class.java)

        //
        // Add a setup listener
        serviceManager.addSetupListener {
            // Runs once services are set up, so privacy settings and AppsFlyer are resolved here
            // rather than at construction. Setting waitingForConsent opens the agentLogEvent gate
            // before applyConsent flushes stored events.
            privacySettings = setupData.getService(PrivacySettings::class.java)
            appsFlyer = setupData.getService(AppsFlyer::class.java)
            waitingForConsent = true
            applyConsent()
        }

        //
        // Now init the rest of the stuff
        listeners = ArrayList()
        // The activity is the context for Firebase Analytics here and, later, for the Unity player
        // preferences and the local user property store.
        val activity = mAppInfo.activity
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        firebaseAnalytics!!.setSessionTimeoutDuration(firebaseSessionTime * 60 * 1000L)
        // The app instance id arrives asynchronously; until then instanceId keeps whatever value
        // it has.
        firebaseAnalytics!!.appInstanceId.addOnSuccessListener { instanceIdResult ->
            instanceId = instanceIdResult
            Log.d(
                name,
                "setup: Firebase Instance Token: $instanceId"
            )
        }.addOnFailureListener { e ->
            Log.d(
                name,
                "setup: Firebase getAppInstanceId failed. Ex: $e"
            )
        }
        // installationId stays empty until this task completes.
        FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                installationId = task.result!!
            } else {
                Log.d(name, "getInstallationId: failed")
                installationId = "invalid_id"
            }
        }
        val appLifeCycleMgr = setupData.getService(TTPAppLifeCycleMgr::class.java)
        // Session state changes drive the readiness handshake and the per-session refresh of
        // properties and remote config.
        appLifeCycleMgr.register { state -> onSessionStateChanged(state) }

        //
        // Remote config is only available when a Firebase app exists
        // With no FirebaseApp, remoteConfigManager stays null and initialized stays false, and
        // remote value requests answer null immediately.
        initialized = !FirebaseApp.getApps(activity).isEmpty()
        if (initialized) {
            instanceId = "unsupportedInThisVersion"
            // The order here is: set the newUser property, set the zero defaults once, copy stored
            // user properties as signals once, and create the remote config manager last, with
            // this agent as its listener.
            val newUserValue = getNewUserValue()
            if (initialized) // just to be extra sure
                setUserProperty("newUser", newUserValue, true)
            setDefaultCustomSignals()
            startCustomSignalsIfNeeded()
            remoteConfigManager = FirebaseRemoteConfigManager(
                setupData,
                mAppInfo,
                mLocalStorage,
                this
            )
        } // firebase already initialized
    }

    override fun isPremiumMode() = premiumMode

    /**
     * Called from the setup listener once privacy settings are known. Outside GDPR it sets
     * allow_personalized_ads, and once consent is known it records the MMP id. It then marks
     * consent applied, completes a pending readiness, flushes events stored while the
     * agentLogEvent gate was closed, and sends the TCF string if it changed.
     */
    private fun applyConsent() {
        Log.v(name, "applyConsent")
        // Examples: a CCPA user not in do-not-sell mode gives "true", and CCPA do-not-sell gives
        // "false". Outside CCPA, consent PA or NE gives "true". No privacy settings at all also
        // gives "true".
        if (privacySettings == null || !privacySettings!!.isGdprJurisdiction()) {
            Log.v(name, "applyConsent::setAdPersonalizationProperty")
            var allowPersonalizedAds = false
            val privacy = privacySettings
            if (privacy != null) {
                if (privacy.isCcpaJurisdiction()) {
                    if (!privacy.isCcpaDoNotSellMode()) {
                        Log.v(
                            name,
                            "applyConsent:: CCPA and not in do not sell mode - setting shouldAllowPersonaliziedAds to true."
                        )
                        allowPersonalizedAds = true
                    }
                } else if (privacy.getConsent() == ConsentType.PA || privacy.getConsent() == ConsentType.NE) {
                    Log.v(name, "applyConsent:: GDPR is PA or NE - setting shouldAllowPersonaliziedAds to true.")
                    allowPersonalizedAds = true
                }
            } else {
                Log.v(
                    name,
                    "applyConsent:: privacy settings not included - setting shouldAllowPersonaliziedAds to true."
                )
                allowPersonalizedAds = true
            }
            setUserProperty("allow_personalized_ads", if (allowPersonalizedAds) "true" else "false", true)
        }
        // The MMP id property is written only when consent is not UNKNOWN or when no privacy
        // settings exist. Without an MMP service, the property is named appsflyerId with the value
        // NA.
        if (privacySettings == null || privacySettings!!.getConsent() != ConsentType.UNKNOWN) {
            var appsflyerId = "NA"
            val propertyName: String
            val mmp = appsFlyer
            if (mmp != null) {
                propertyName = mmp.getNameForFirebaseUserProperty()
                appsflyerId = mmp.getAppsflyerId()
            } else {
                Log.v(
                    name,
                    "applyConsent::setUserProperty mmp and appsflyerId set to NA since appsflyer/adjust is not included"
                )
                propertyName = "appsflyerId"
            }
            setUserProperty(propertyName, appsflyerId, true)
        }
        // If APP_START arrived before consent, pendingReady is set and readiness is completed
        // here.
        consentApplied = true
        if (pendingReady) {
            markRemoteReady()
        }
        // Stored events are flushed back through this agent now that waitingForConsent is true.
        mEventStorage.flush(this)
        val tcfString = privacySettings?.getConsentTCFStringFromSharedPreferences()
        // The last sent TCF string is kept under OldTCFS, so ttpConsentTcfString goes out only
        // when the string changes. It is also sent the first time, when nothing is stored yet.
        val oldTcfString = mLocalStorage.getString("OldTCFS")
        if (oldTcfString != null && tcfString == oldTcfString) {
            return
        }
        val tcfEvent = JSONObject()
        try {
            tcfEvent.put("tcfString", tcfString)
            sendEvent("ttpConsentTcfString", tcfEvent, true)
            Log.e(name, "ttpConsentTcfString $tcfEvent")
            // Stored only after the event is built and sent, so a failed put leaves OldTCFS
            // unchanged and the next call tries again.
            mLocalStorage.setString("OldTCFS", tcfString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * APP_START calls markRemoteReady if consent is already applied, or defers it through
     * pendingReady. NEW_SESSION refreshes newUser and refetches with FetchEvent.RELOAD when
     * fetchEachSession is set and a manager exists. Every state change then rewrites the three
     * progress properties, each also attached as a custom signal.
     */
    private fun onSessionStateChanged(state: TTPSessionMgr.SessionState) {
        if (state == TTPSessionMgr.SessionState.APP_START) {
            if (consentApplied) {
                markRemoteReady()
            } else {
                pendingReady = true
            }
        } else if (state == TTPSessionMgr.SessionState.NEW_SESSION) {
            if (fetchEachSession && remoteConfigManager != null) {
                val newUserValue = getNewUserValue()
                if (initialized)
                    setUserProperty("newUser", newUserValue, true)
                remoteConfigManager!!.fetch(FetchEvent.RELOAD)
            }
        }
        setUserProperty("ttpDaysSinceInstall", mGameTimeManager.getDaysSinceInstall().toString() + "", true)
        setUserProperty("ttpTotalGameTime", mGameTimeManager.getTotalGameTimeInMinutes().toString() + "", true)
        // Formatted with Locale.US and %f so the decimal separator is always a dot. For example, a
        // stored 2.5 becomes "2.500000", and a missing preference gives 0.
        setUserProperty("ttpFirstPurchaseValue",
            String.format(
                Locale.US,
                "%f",
                TTPLocalStorage.getUnityPlayerPrefs(mAppInfo.activity)
                    .getFloat("ttpFirstPurchaseValue", 0f)
            ),
            true
        )
    }

    /**
     * Notifies every queued listener; the flag it passes is true only when a remote config manager
     * exists. After this, addAnalyticsListener notifies new listeners directly instead of queuing
     * them.
     */
    fun markRemoteReady() {
        remoteReady = true
        pendingReady = false
        val provider = remoteConfigManager != null
        listeners.forEach {
            it.onRemoteValueProviderReady(provider)
        }
    }

    /**
     * Writes the property to the events file, Firebase Analytics and LocalUserPropertyManager with
     * a truncated key and value. For example, a 30-character key keeps its first 24 characters and
     * a 40-character value its first 36. When attachToCurrentSession is set, the untruncated key
     * and value also become a Remote Config custom signal and are recorded in
     * signalsManager.currentSignals.
     */
    fun setUserProperty(key: String, value: String, attachToCurrentSession: Boolean) {
        val safeKey = if (key.length > 24) key.substring(0, 24) else key
        val safeVal = if (value.length > 36) value.substring(0, 36) else value

        Log.d(name, "setUserProperty:$safeKey=$safeVal")
        TTPEventsFileHandler.getInstance().writeEvent("setUserProperty", "FirebaseUserProperties", object : JSONObject() {
            init {
                put(safeKey, safeVal)
            }
        })
        firebaseAnalytics!!.setUserProperty(safeKey, safeVal)

        LocalUserPropertyManager.getInstance(mAppInfo.activity.applicationContext).setUserProperty(safeKey, safeVal)

        if (attachToCurrentSession) {
            Log.d(name, "setCustomSignal:$key=$value")
            Log.d(signalsManager.tag, "setting current session custom signal $key:$value")
            FirebaseRemoteConfig.getInstance().setCustomSignals(CustomSignals.Builder().put(key, value).build())
            signalsManager.currentSignals[key] = value
        }
    }

    /**
     * If remote values are ready, the listener is told so at once and, when the fetch has
     * completed, also gets the merged base and mid-session config. Otherwise it is queued for
     * markRemoteReady and configLoaded. A listener whose class matches one already queued is not
     * added.
     */
    override fun addAnalyticsListener(listener: Analytics.RemoteValueReadyListener) {
        if (!initialized) {
            Log.v(name, "addAnalyticsListener: mInit == false")
            listener.onRemoteValueProviderReady(false)
            return
        }
        if (remoteReady) {
            Log.v(
                name,
                "addAnalyticsListener: mFirebaseRemoteConfigManager.isInitialized() && mGotOnResumeAppStart"
            )
            listener.onRemoteValueProviderReady(true)
            if (remoteConfigManager!!.getmFetchComplete().get()) {
                val config = remoteConfigManager!!.config.toJson()
                val midConfig =
                    if (remoteConfigManager!!.midSession == null) null else remoteConfigManager!!.midSession!!.toJson()
                listener.onGotRemoteData(ConfigMerger.merge(config, midConfig), null)
            }
        } else {
            Log.v(name, "addAnalyticsListener: Final add listener")
            for (existing in listeners) {
                if (existing.javaClass == listener.javaClass) {
                    return
                }
            }
            listeners.add(listener)
        }
    }

    /**
     * Called by the remote config manager after a fetch. Each queued listener gets the merged
     * config plus isUserExcludedFromTest, read from local storage with false as the default,
     * together with any error.
     */
    override fun configLoaded(error: Analytics.RemoteConfigError?) {
        Log.d(name, "configLoaded:")
        for (l in listeners) {
            val config = remoteConfigManager!!.config.toJson()
            val midConfig =
                if (remoteConfigManager!!.midSession == null) null else remoteConfigManager!!.midSession!!.toJson()
            val merged = ConfigMerger.merge(config, midConfig)
            try {
                merged.put("isUserExcludedFromTest", mLocalStorage.getBoolean("isUserExcludedFromTest", false))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            l.onGotRemoteData(merged, error)
        }
    }

    /**
     * Returns null when Firebase was unavailable at construction; otherwise it returns the merged
     * config as a JSON string.
     */
    override fun getFirebaseCurrentConfig(): String? {
        if (remoteConfigManager == null) {
            return null
        }
        val config = remoteConfigManager!!.config.toJson()
        val midConfig =
            if (remoteConfigManager!!.midSession == null) null else remoteConfigManager!!.midSession!!.toJson()
        return ConfigMerger.merge(config, midConfig).toString()
    }

    /**
     * Synchronized on this agent, like getRemoteDictionaryForKeys. Without Firebase, the listener
     * completes at once with null; otherwise the manager answers within timeOutSeconds. It always
     * returns true.
     */
    @Synchronized
    override fun getRemoteValue(
        key: String,
        listener: Analytics.RemoteValueRequestListener,
        timeOutSeconds: Double,
    ): Boolean {
        if (!initialized) {
            listener.oValueFetchComplete(null)
            return true
        }
        remoteConfigManager!!.fetchValue(key, listener, timeOutSeconds)
        return true
    }

    /**
     * Works the same way as getRemoteValue, but for a set of keys and a dictionary listener.
     */
    @Synchronized
    override fun getRemoteDictionaryForKeys(
        keys: Set<String>,
        listener: Analytics.RemoteDictionaryRequestListener,
        timeOutSeconds: Double,
    ): Boolean {
        if (!initialized) {
            listener.onDictionaryFetchComplete(null)
            return true
        }
        remoteConfigManager!!.fetchDictionary(keys, listener, timeOutSeconds)
        return true
    }

    /**
     * A key found in the mid-session config is returned without checking the base config. A key in
     * neither config yields null.
     */
    override fun getStringValue(key: String): String? {
        if (remoteConfigManager == null) return null

        remoteConfigManager!!.midSession?.let {
            val value = it.valueFor(key)
            if (value != null) return value.toString()
        }
        val value = remoteConfigManager!!.config.valueFor(key) ?: return null
        return value.toString()
    }

    /**
     * Unless the manager forces mid-session fetching, a fetch needs non-empty
     * TTPAnalytics.midSessionKeys and an attached mid-session listener. The MidSessionRemoteConfig
     * is created on first use, inherits the force flag, and gets the current keys before each
     * fetch.
     */
    override fun triggerMidSessionConfigFetch() {
        val manager = remoteConfigManager ?: return
        if (!manager.forceMidSessionFetch) {
            val midSessionKeys = TTPAnalytics.midSessionKeys
            if (midSessionKeys == null || midSessionKeys.isEmpty() || !TTPAnalytics.midSessionAttachedListener) {
                return
            }
        }
        Log.d("FirebaseRemoteConfigManager", "fetchMidSession:: fetching mid-session config from firebase")
        var midSession = manager.midSession
        if (midSession == null) {
            midSession = MidSessionRemoteConfig(manager.appInfo, manager.localStorage, manager.serviceMap)
            midSession.forceMidSessionFetch = manager.forceMidSessionFetch
            manager.midSession = midSession
        }
        midSession.setKeys(TTPAnalytics.midSessionKeys)
        manager.midSessionFetcher.fetch(FetchEvent.MIDSESSION)
    }

    /**
     * Forwards the mid-session result to every queued listener.
     */
    override fun midSessionConfigReady(json: JSONObject?) {
        Log.d(name, "midSessionConfigReady:")
        for (l in listeners) {
            l.midSessionConfigReady(json)
        }
    }

    /**
     * Unlike getConfig, this builds JSON from the raw params. It returns null until the first
     * fetch completes or when base params are missing, and merges mid-session params only onto a
     * present base config.
     */
    override fun getInternalConfig(): JSONObject? {
        var config: JSONObject? = null
        var midConfig: JSONObject? = null
        if (remoteConfigManager != null && remoteConfigManager!!.getmFetchComplete().get()) {
            val configParams = remoteConfigManager!!.config.params
            if (configParams != null) {
                config = ConfigMerger.toJson(configParams)
            }
            if (config != null) {
                val midSessionParams = if (remoteConfigManager!!.midSession == null) null else remoteConfigManager!!.midSession!!
                    .params
                if (midSessionParams != null) {
                    midConfig = ConfigMerger.toJson(midSessionParams)
                }
                config = ConfigMerger.merge(config, midConfig)
            }
        }
        Log.d(name, "getInternalConfig: $config")
        return config
    }

    override fun agentConfigure(): Boolean {
        return true
    }

    /**
     * Copies parameters with keys cut to 40 characters and string values cut to 100. When there
     * are more keys than maxParams, keys are removed from the end of the original key order,
     * skipping allowedParamKeys, until one slot is left for ttPluginsError. Example with maxParams
     * 25 and 27 keys: 27 − 25 + 1 = 3 keys are removed, leaving 24, and ttPluginsError brings the
     * count back to 25.
     */
    override fun agentNormalizeRemoteConfigParameters(parameters: JSONObject): JSONObject {
        Log.d(name, "agentNormalizeRemoteConfigParameters: ")
        var updated: JSONObject = parameters
        val keys = parameters.names()
        val normalized = JSONObject()
        try {
            val it = parameters.keys()
            while (it.hasNext()) {
                var key: String = it.next()
                var value = parameters[key]
                if (key.length > 40) {
                    key = key.substring(0, 40)
                }
                if (value is String && value.length > 100) {
                    value = value.substring(0, 100)
                }
                normalized.put(key, value)
            }
            // If copying throws, updated stays the original object, so the trimming below works on
            // the caller's parameters.
            updated = normalized
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var removeKeys = 0
        if (keys != null && keys.length() > maxParams) {
            removeKeys = keys.length() - maxParams + 1
        }
        if (removeKeys != 0) {
            var i = if (keys != null) keys!!.length() - 1 else -1
            while (removeKeys > 0 && i >= 0) {
                try {
                    val key: String = keys!!.getString(i)
                    if (!allowedParamKeys.contains(key)) {
                        updated.remove(key)
                        removeKeys--
                    }
                } catch (e: JSONException) {
                    Log.e(name, "agentNormalizeRemoteConfigParameters: failed to remove key index $i")
                    e.printStackTrace()
                }
                i--
            }
            try {
                updated.put("ttPluginsError", "more than $maxParams params")
            } catch (e: JSONException) {
                Log.e(
                    name,
                    "agentNormalizeRemoteConfigParameters: failed to add param more than $maxParams params"
                )
                e.printStackTrace()
            }
        }
        return updated
    }

    /**
     * False when Firebase was unavailable at construction; otherwise it reports the manager's
     * fetch-complete flag.
     */
    override fun didFetchComplete(): Boolean {
        return if (remoteConfigManager == null) false else remoteConfigManager!!.getmFetchComplete().get()
    }

    override fun getConfig(): JSONObject? {
        val config = remoteConfigManager!!.config.toJson()
        val midConfig =
            if (remoteConfigManager!!.midSession == null) null else
                remoteConfigManager!!.midSession!!.toJson()
        return ConfigMerger.merge(config, midConfig)
    }

    override fun getName(): String {
        return "FirebaseAgent"
    }

    /**
     * A null or empty geo code leaves the previous compliance flags untouched. Otherwise the code
     * is checked against both geo lists, which agentLogEvent uses for geo-restricted events.
     */
    override fun onReceivedGeo(geoCode: String?) {
        Log.d(name, "onReceivedGeo: $geoCode")
        if (geoCode != null && geoCode.length != 0) {
            Log.d("TTPFirebaseEventsFiltering", "setGetCode:geoCode=$geoCode")
            TTPFirebaseEventsFiltering.mGeoCodeComplies = TTPFirebaseEventsFiltering.geoCodes.contains(geoCode)
            TTPFirebaseEventsFiltering.mExtendedGeoCodeComplies =
                TTPFirebaseEventsFiltering.extendedGeoCodes.contains(geoCode)
            Log.d(
                "TTPFirebaseEventsFiltering",
                "setGetCode:mGeoCodeComplies=" + TTPFirebaseEventsFiltering.mGeoCodeComplies
            )
            Log.d(
                "TTPFirebaseEventsFiltering",
                "setGetCode:mExtendedGeoCodeComplies=" + TTPFirebaseEventsFiltering.mExtendedGeoCodeComplies
            )
        }
    }

    /**
     * Runs after every fetch. Default user properties are set on the first call only, and a
     * firebaseRemoteConfigTiming event records success and fetch time.
     */
    override fun remoteFetchFinished(fetchTime: Double, didSucceed: Boolean) {
        Log.d(name, "remoteFetchFinished:didSucceed = $didSucceed")
        setDefaultUserProperties()
        var details: JSONObject?
        if (didSucceed) {

            // log firebaseRemoteConfigTiming with didSucceed = didSucceed
            details = JSONObject()
            try {
                details.put("didSucceed", true)
                details.put("fetchTime", fetchTime)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            logEvent("firebaseRemoteConfigTiming", details, false, true)
        } else {
            Log.d(name, "fetchRemoteData:Config not fetched")

            // log firebaseRemoteConfigTiming with didSucceed=didSucceed
            details = JSONObject()
            try {
                details.put("didSucceed", false)
                details.put("fetchTime", fetchTime)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            logEvent("firebaseRemoteConfigTiming", details, false, true)
        }

        // Only the first recorded outcome is kept. A user whose first fetch failed stays marked
        // excluded after later successful fetches, and configLoaded reports this flag to
        // listeners.
        val isUserExcludedFromTest = !didSucceed
        if (!mLocalStorage.hasKey("isUserExcludedFromTest")) {
            mLocalStorage.setBoolean("isUserExcludedFromTest", isUserExcludedFromTest)
        }
    } // remoteFetchFinished

    /**
     * Passes the analytics instance to the signals manager and the filtering rules. It then
     * replays events that sendEvent buffered in pendingEvents, under the same lock sendEvent uses.
     */
    override fun setAnalytics(analyticsInst: TTPAnalytics) {
        super.setAnalytics(analyticsInst)
        signalsManager.analyticsService = analyticsInst
        TTPFirebaseEventsFiltering.analytics = analyticsInst
        synchronized(pendingEvents) {
            for (p in pendingEvents) {
                sendEvent(p.first, p.second, true)
            }
        }
    }

    /**
     * A key ending in "CustomSignalValue" only sets a custom signal named by the key minus that
     * 17-character suffix; for example, "userLevelCustomSignalValue" becomes "userLevel". A plain
     * key is set as a user property and attached as a signal only when the map has no matching
     * "<key>CustomSignalValue" entry. This way the explicit signal value is never overwritten,
     * whatever the iteration order.
     */
    override fun setUserProperties(userProperties: Map<String, String>) {
        Log.d(name, "setUserProperties:")
        for (key in userProperties.keys) {
            if (key.endsWith("CustomSignalValue")) {
                val signalKey = key.substring(0, key.length - 17)
                val value = userProperties[key]

                Log.d(name, "setCustomSignal:$signalKey=$value")
                Log.d(signalsManager.tag, "setting current session custom signal $signalKey:${value!!}")
                FirebaseRemoteConfig.getInstance()
                    .setCustomSignals(CustomSignals.Builder().put(signalKey, value).build())
                signalsManager.currentSignals[signalKey] = value
                continue
            }

            val attachToCurrentSession = !userProperties.containsKey("${key}CustomSignalValue")
            setUserProperty(key, userProperties[key]!!, attachToCurrentSession)
        }
    }

    /**
     * Returns "1" only for a first session. Any non-zero stored PSDK_SESSION_NUMBER yields "0" at
     * once; otherwise a sessionNumber of 0 gives "1". The TTPBreadCrumbs IS_NEW_USER key is set
     * only on the second path.
     */
    fun getNewUserValue(): String {
        val psdkSessionNumber: Long = mLocalStorage.getLong("PSDK_SESSION_NUMBER", 0)
        if (psdkSessionNumber != 0L) return "0"
        val sessionNumber = sessionMgr.sessionNumber
        Log.d(name, "getPropertyForFirebaseNewUser::sessionNumber=$sessionNumber")
        TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.IS_NEW_USER, if (sessionNumber == 0L) "true" else "false")
        return if (sessionNumber == 0L) "1" else "0"
    }

    /**
     * Merges into any previous extras; agentModifyParams applies them to events.
     */
    override fun addExtras(extras: JSONObject) {
        extraParams = TTPUtils.mergeJsons(extraParams, extras, false)
    }

    /**
     * Does nothing for a null or empty key array, or when no extras exist yet.
     */
    override fun removeExtras(keys: Array<String>?) {
        if (keys != null && keys.size > 0 && extraParams != null) {
            for (key in keys) {
                if (extraParams!!.has(key)) {
                    extraParams!!.remove(key)
                }
            }
        }
    }

    /**
     * Runs once per install. When the signals manager has local storage and the
     * ttpInitialCustomSignalsSent flag is not set, every user property held by
     * LocalUserPropertyManager is sent as a custom signal, and then the flag is set. Without
     * storage, nothing is sent.
     */
    private fun startCustomSignalsIfNeeded() {
        val signalsStorage = signalsManager.localStorage
        if (signalsStorage != null && !signalsStorage.getBoolean("ttpInitialCustomSignalsSent", false)) {
            val context = signalsManager.appInfo!!.activity.applicationContext
            val allLocalUP = LocalUserPropertyManager.getInstance(context).getAllUserProperties()
            for ((key, value) in allLocalUP) {
                Log.d(signalsManager.tag, "setting existing user property as custom signal $key:${value}")
                Log.d(signalsManager.tag, "setting current session custom signal $key:$value")
                FirebaseRemoteConfig.getInstance()
                    .setCustomSignals(CustomSignals.Builder().put(key, value).build())
                signalsManager.currentSignals[key] = value
            }
            signalsManager.localStorage?.setBoolean("ttpInitialCustomSignalsSent", true)
        }
    }

    /**
     * Runs once per install. The flag is stored before the signals are sent; then all twelve zero
     * defaults go out in one CustomSignals update and are mirrored in currentSignals.
     */
    private fun setDefaultCustomSignals() {
        if(mLocalStorage.getBoolean("defaultCustomSignalsSet",false)){
            Log.d(name, "setDefaultCustomSignals:: default custom signals already set")
            return
        }
        mLocalStorage.setBoolean("defaultCustomSignalsSet",true)
        val list = ArrayList<Pair<String, String>>()
        list.add(Pair("ttpInterShows", "0"))
        list.add(Pair("ttpInterRev", "0"))
        list.add(Pair("ttpRvShows", "0"))
        list.add(Pair("ttpRvRev", "0"))
        list.add(Pair("ttpAdRev", "0"))
        list.add(Pair("ttpInAppRevenue", "0"))
        list.add(Pair("ttpInAppPurchases", "0"))
        list.add(Pair("userLevel", "0"))
        list.add(Pair("ttpDaysSinceInstall", "0"))
        list.add(Pair("ttpTotalGameTime", "0"))
        list.add(Pair("ttpFirstPurchaseValue", "0"))
        list.add(Pair("adECPM", "0"))
        Log.d(signalsManager.tag, "setting current session custom signals: count = ${list.size}")
        val builder = CustomSignals.Builder()
        for (pair in list) {
            builder.put(pair.first, pair.second)
            signalsManager.currentSignals[pair.first] = pair.second
        }
        FirebaseRemoteConfig.getInstance().setCustomSignals(builder.build())
    }

    /**
     * Runs once per install, called from remoteFetchFinished. Because it goes through
     * setUserProperties and the map has no CustomSignalValue keys, each default is also attached
     * as a custom signal.
     */
    fun setDefaultUserProperties() {
        if(mLocalStorage.getBoolean("defaultUserPropertiesSet",false)){
            Log.d(name, "setDefaultUserProperties default user properties already set")
            return
        }
        mLocalStorage.setBoolean("defaultUserPropertiesSet",true)

        Log.d(name, "setDefaultUserProperties setting default user properties")
        val map: MutableMap<String, String> = HashMap()
        map["ttpInterShows"] = "0"
        map["ttpInterRev"] = "0"
        map["ttpRvShows"] = "0"
        map["ttpRvRev"] = "0"
        map["ttpAdRev"] = "0"
        map["userLevel"] = "0"
        setUserProperties(map)
    }

    override fun getCustomerUserId(): String? {
        return null
    }

    override fun getFirebaseInstanceId(): String {
        return instanceId
    }

    fun getFirebaseInstallationId(): String {
        return installationId
    }

    /**
     * Without an analytics instance, the event is buffered for setAnalytics to replay, with null
     * params replaced by an empty object. Otherwise it is handed to analytics.logEvent.
     */
    override fun sendEvent(eventName: String, params: JSONObject?, sendImmediately: Boolean) {
        Log.d(name, "sendEvent:eventName = $eventName, params = $params")
        val analytics = mAnalytics
        if (analytics == null) {
            synchronized(pendingEvents) {
                pendingEvents.add(Pair(eventName, params ?: JSONObject()))
            }
            return
        }
        analytics.logEvent(2L, eventName, params, false, true, sendImmediately)
    }

    /**
     * Returns false to leave an event unhandled, and true when the event was sent or deliberately
     * dropped by filtering.
     */
    override fun agentLogEvent(eventName: String, params: JSONObject): Boolean {
        Log.d(name, "agentLogEvent: eventName=$eventName")
        // Events are held back until the privacy settings are known.
        if (!waitingForConsent || (privacySettings != null && privacySettings!!.getConsent() == ConsentType.UNKNOWN)) {
            // Until the setup listener has run, or while consent is UNKNOWN, only session_started_
            // events get through. Others return false and, as the log says, are kept until
            // applyConsent flushes storage.
            if (!eventName.startsWith("session_started_")) {
                Log.d(name, "agentLogEvent: will store event because privacy was not set yet.")
                return false
            }
        }

        //
        // Events without a name are not handled.
        if (TextUtils.isEmpty(eventName)) return false

        //
        // Firebase Events Geo or Debug filtering
        var complies = false
        // Rules in order: names in wwEventsOverride always pass. Names outside TTPEvents.allEvents
        // pass if they are CPE events, if the geo complies, or if geo filtering is off. Known
        // events in extendedGeoRestrictedEvents need the extended geo or debug events, those in
        // geoRestrictedEvents need the geo or debug events, and debugOnlyEvents need debug events.
        // All other known events pass.
        Log.d("TTPFirebaseEventsFiltering", "eventCompliesWithRules::eventName=$eventName")
        val wwEventsOverride = TTPFirebaseEventsFiltering.wwEventsOverride
        val filteringAnalytics = TTPFirebaseEventsFiltering.analytics
        if (wwEventsOverride != null && wwEventsOverride.contains(eventName)) {
            Log.d("TTPFirebaseEventsFiltering", "eventCompliesWithRules: wwEventsOverride:eventName=$eventName")
            complies = true
        } else if (!TTPEvents.allEvents.contains(eventName)) {
            if (isCPEEvent(eventName) || TTPFirebaseEventsFiltering.mGeoCodeComplies ||
                !TTPFirebaseEventsFiltering.filterNonClikEventsByGeo
            ) {
                complies = true
            }
        } else if (!TextUtils.isEmpty(eventName)) {
            if (TTPFirebaseEventsFiltering.extendedGeoRestrictedEvents.contains(eventName)) {
                if (TTPFirebaseEventsFiltering.mExtendedGeoCodeComplies ||
                    (filteringAnalytics?.isDebugEvents() ?: false)
                ) {
                    complies = true
                }
            } else if (TTPFirebaseEventsFiltering.geoRestrictedEvents.contains(eventName)) {
                if (TTPFirebaseEventsFiltering.mGeoCodeComplies ||
                    (filteringAnalytics?.isDebugEvents() ?: false)
                ) {
                    complies = true
                }
            } else if (TTPFirebaseEventsFiltering.debugOnlyEvents.contains(eventName)) {
                if (filteringAnalytics != null) {
                    complies = filteringAnalytics.isDebugEvents()
                }
            } else {
                complies = true
            }
        } else {
            complies = true
        }
        // A blocked event returns true, so it counts as handled and is not kept for later.
        if (!complies) {
            Log.d(name, "TTPFirebaseEventsFiltering blocked the event $eventName")
            return true
        }
        // Each JSON value goes into the Bundle with its own type; anything else, such as a nested
        // object, is written as its string form. For example, {"level name": 3} becomes the Int
        // extra level_name = 3.
        val bundle = Bundle()
        val allKeys = params.keys()
        while (allKeys.hasNext()) {
            val originalKey = allKeys.next()

            //
            // Event param keys must not contain spaces.
            val key = originalKey.replace(" ".toRegex(), "_")
            try {
                val value = params[originalKey]
                if (value is Int) bundle.putInt(key, value) else if (value is Long) bundle.putLong(key, value) else if (value is Boolean) bundle.putBoolean(
                    key,
                    value
                ) else if (value is Double) bundle.putDouble(
                    key,
                    value
                ) else if (value is Float) bundle.putFloat(
                    key,
                    value
                ) else bundle.putString(key, params.getString(originalKey))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        Log.d(
            name,
            "agentLogEvent: event sent = $eventName. params = $params"
        )
        // The events file receives the original parameter keys, while Firebase gets the Bundle
        // with spaces replaced.
        TTPEventsFileHandler.getInstance().writeEvent(eventName, "Firebase", params)
        firebaseAnalytics!!.logEvent(eventName, bundle)
        return true
    }

    /**
     * Params that already carry both timeSinceInstall and timeInSession are returned untouched, so
     * a second pass does not overwrite them. Otherwise it adds ttID, both time values in whole
     * seconds and, when includeNonStandardParams is false, the extras. A null params becomes a new
     * object.
     */
    override fun agentModifyParams(
        eventName: String,
        params: JSONObject?,
        includeNonStandardParams: Boolean,
    ): JSONObject? {
        if (params != null && params.has("timeSinceInstall") && params.has("timeInSession")) {
            return params
        }

        //
        // Add both system and firebase time parameters
        var params = params
        try {
            if (params == null) params = JSONObject()
            params.put("ttID", if (mAnalytics == null) "NA" else mAnalytics!!.getTTIDorNA())
            // Total game time is capped at Int.MAX_VALUE before conversion, so the written value
            // never exceeds it. For example, 3e9 seconds becomes 2147483647.
            var timeSinceInstall = (mGameTimeManager!!.totalGameTimeInSecs).toDouble()
            timeSinceInstall =
                if (timeSinceInstall > Integer.MAX_VALUE) Integer.MAX_VALUE.toDouble() else timeSinceInstall
            params.put(
                "timeSinceInstall",
                timeSinceInstall.toInt()
            )
            params.put(
                "timeInSession",
                mGameTimeManager!!.getTotalSessionTimeInSecs().toInt()
            )
            if (!includeNonStandardParams) {
                params = TTPUtils.mergeJsons(params, extraParams, true)
            }
        } catch (e: Exception) {
            // Any exception leaves params as built so far, and that object is still returned.
            e.printStackTrace()
        }
        return params
    }
}
