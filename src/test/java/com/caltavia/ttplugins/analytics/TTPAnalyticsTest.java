/*
 * Drives TTPAnalytics under Robolectric through a real TTPServiceManager, then inspects what
 * reached Firebase: the events list and userProperties map of FirebaseAnalytics, and the
 * customSignals of FirebaseRemoteConfig. Each test writes remote values with serve, then builds
 * the services with create, or with start (create plus the first resume). Before asserting, it
 * drains the main looper with idle or idleFor. setUp writes a fresh template file and resets the
 * shared filtering singleton. tearDown clears the Firebase instances and the template property and
 * deletes the file, so no test sees another's state.
 */
package com.caltavia.ttplugins.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.caltavia.ttplugins.analyticsagents.firebase.FirebaseAgent;
import com.caltavia.ttplugins.analyticsagents.firebase.TTPFirebaseEventsFiltering;
import com.caltavia.ttplugins.core.TTPPrivacySettingsImpl;
import com.caltavia.ttplugins.core.TTPServiceManager;
import com.caltavia.ttplugins.core.enums.ConsentType;
import com.caltavia.ttplugins.core.interfaces.Analytics;
import com.caltavia.ttplugins.core.interfaces.PrivacySettings;
import com.caltavia.ttplugins.core.interfaces.RemoteConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Analytics with the Firebase agent as the host starts them: TTPServiceManager with a
 * configuration registering TTPAnalytics (agent FirebaseAgent) and TTPRemoteConfigImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class TTPAnalyticsTest {

    /**
     * Drives the single activity through start, resume and pause; the services see these as app
     * lifecycle events.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    private File template;
    /**
     * Replaced by every create call, and some tests call create several times on the same
     * activity.
     */
    private TTPServiceManager sm;
    private TTPAnalytics analytics;
    /**
     * The activity's FirebaseAnalytics instance, whose events list and userProperties map count,
     * last and the assertions read.
     */
    private FirebaseAnalytics firebase;

    @Before
    public void setUp() throws Exception {
        // The activity is only created here; start and newSession move it on later.
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        // FirebaseApp is set up once per test with minimal options, and tearDown clears the
        // instances so the next setUp can set it up again.
        FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("project").build());
        template = File.createTempFile("remoteconfig", ".json");
        // Default remote values: coins 10, disableAds true, and rv holding a JSON object as a
        // string. remoteConfigIsFetchedAndServed later reads rv back from the delivered config as
        // a parsed object.
        serve("{\"coins\": \"10\", \"disableAds\": \"true\", \"rv\": \"{\\\"mode\\\": \\\"waterfall\\\"}\"}");
        System.setProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY, template.getPath());
        // INSTANCE is a Kotlin singleton shared by every test, so its override and geo flags are
        // reset here. Otherwise a geo received in one test would change which events pass in the
        // next.
        TTPFirebaseEventsFiltering.INSTANCE.setWwEventsOverride(null);
        TTPFirebaseEventsFiltering.INSTANCE.setMGeoCodeComplies(false);
        TTPFirebaseEventsFiltering.INSTANCE.setMExtendedGeoCodeComplies(false);
    }

    @After
    public void tearDown() {
        // Undoes setUp: the Firebase instances, the template property and the file.
        FirebaseApp.clearInstancesForTest();
        System.clearProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY);
        template.delete();
    }

    /**
     * Writes values in template layout, where each key becomes parameters.key.defaultValue.value.
     * For example, coins 10 becomes {"parameters":{"coins":{"defaultValue":{"value":"10"}}}}.
     * Calling it mid-test changes what the next fetch returns.
     */
    private void serve(String values) throws Exception {
        JSONObject in = new JSONObject(values), parameters = new JSONObject();
        // The method reference adapts keys() into a one-shot Iterable for the for-each.
        for (String key : (Iterable<String>) in::keys) {
            parameters.put(key, new JSONObject().put("defaultValue", new JSONObject().put("value", in.getString(key))));
        }
        Files.write(template.toPath(), new JSONObject().put("parameters", parameters).toString().getBytes());
    }

    /** Creates the services (not yet resumed: the first resume is APP_START). */
    private void create(String privacy, String analyticsConfig, String additional) throws Exception {
        // privacy and additional are pasted in as raw JSON text, so passing "null" gives
        // additionalConfig a JSON null, as agentStartsWithoutAdditionalConfig does.
        JSONObject config = new JSONObject("{\"services\": ["
                + "{\"type\": \"com.caltavia.ttplugins.core.interfaces.Analytics\", \"class\": \"com.caltavia.ttplugins.analytics.TTPAnalytics\"},"
                + "{\"type\": \"com.caltavia.ttplugins.core.interfaces.RemoteConfig\", \"class\": \"com.caltavia.ttplugins.core.TTPRemoteConfigImpl\"}],"
                + "\"privacySettings\": " + privacy + ", \"additionalConfig\": " + additional + "}");
        JSONObject analyticsJson = new JSONObject(analyticsConfig);
        // Whatever options the caller passes, FirebaseAgent is set as the only agent, which
        // agent() reads as index 0.
        analyticsJson.put("agents", new org.json.JSONArray().put(new JSONObject().put("class", FirebaseAgent.class.getName())));
        config.put("analytics", analyticsJson);
        // Building the manager already starts the fetch and can log events before any resume, as
        // remoteConfigIsFetchedAndServed shows.
        sm = new TTPServiceManager(activity, config);
        analytics = (TTPAnalytics) sm.getService(Analytics.class);
        firebase = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Adds the first start and resume, then drains the looper so the work they post has run.
     */
    private void start(String privacy, String analyticsConfig, String additional) throws Exception {
        create(privacy, analyticsConfig, additional);
        controller.start().resume();
        idle();
    }

    /**
     * Privacy with no jurisdiction and consent PA, under which events are sent without being held.
     */
    private static final String PA = "{\"jurisdiction\": \"NONE\", \"consent\": \"PA\"}";
    private static final String DEBUG = "{\"debugEvents\": true}";

    /**
     * Runs only what is already due on the main looper; tests call idleFor when time must pass.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FirebaseAgent agent() {
        return (FirebaseAgent) analytics.agents.get(0);
    }

    /**
     * Counts matching names over every event since the list was last cleared; last returns the
     * newest match's bundle, or null.
     */
    private int count(String name) {
        int n = 0;
        for (Pair<String, Bundle> event : firebase.events) if (event.first.equals(name)) n++;
        return n;
    }

    private Bundle last(String name) {
        Bundle found = null;
        for (Pair<String, Bundle> event : firebase.events) if (event.first.equals(name)) found = event.second;
        return found;
    }

    // Held until consent, then flushed with ttID, times and extras; spaces in keys become underscores.
    @Test
    public void eventsReachFirebaseAfterConsentWithTimesAndExtras() throws Exception {
        // GDPR without consent holds events, and filterNonClikEventsByGeo false keeps the geo
        // filter out of this test.
        start("{\"jurisdiction\": \"GDPR\"}", "{}", "{\"filterNonClikEventsByGeo\": false}");
        // Five seconds pass before the event, which is why timeInSession and timeSinceInstall both
        // read 5 below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        analytics.addExtras(new JSONObject().put("abTest", "b"));
        analytics.logEvent(1L, "levelEnd", new JSONObject().put("level name", 3), false, true);
        // Nothing has reached Firebase yet, because the event waits for consent.
        assertNull(last("levelEnd"));

        ((TTPPrivacySettingsImpl) sm.getService(PrivacySettings.class)).setConsent(ConsentType.PA);
        // Setting consent releases the held event synchronously, since no idle runs between the
        // two calls.
        Bundle sent = last("levelEnd");
        assertEquals(3, sent.getInt("level_name"));
        assertEquals(analytics.getTTIDorNA(), sent.getString("ttID"));
        // ttID must be a real id, not the NA fallback of getTTIDorNA.
        assertNotEquals("NA", sent.getString("ttID"));
        assertEquals(5, sent.getInt("timeInSession"));
        assertEquals(5, sent.getInt("timeSinceInstall"));
        assertEquals("b", sent.getString("abTest"));

        // A count of 2 shows the held event went out once only; the second event, with null
        // params, no longer carries abTest.
        analytics.removeExtras(new String[]{"abTest"});
        analytics.logEvent(1L, "levelEnd", null, false, true);
        assertEquals(2, count("levelEnd"));
        assertFalse(last("levelEnd").containsKey("abTest"));
    }

    // The override, geo, debug and CPE rules.
    @Test
    public void filterRulesFollowGeoDebugAndOverride() throws Exception {
        // The override lists firebaseRemoteConfigTiming and an empty string, so the timing event
        // from start passes once.
        start(PA, "{}", "{\"AnalyticsFilterOverride\": [\"firebaseRemoteConfigTiming\", \"\"]}");
        assertEquals(1, count("firebaseRemoteConfigTiming"));
        firebase.events.clear();
        // In every round cpe_level_3, the TCF string and the overridden timing event pass;
        // gameEvent and uiInteraction pass only once the geo is US.
        String[] events = {"gameEvent", "cpe_level_3", "uiInteraction", "ttpConsentTcfString", "firebaseRemoteConfigTiming"};
        for (String event : events) analytics.logEvent(1L, event, null, false, true);
        assertArrayEquals(new int[]{0, 1, 0, 1, 1}, counts(events));

        // Neither FR nor an empty geo unlocks gameEvent or uiInteraction: their counts stay 0.
        analytics.onReceivedGeo("FR");
        analytics.onReceivedGeo("");
        for (String event : events) analytics.logEvent(1L, event, null, false, true);
        assertArrayEquals(new int[]{0, 2, 0, 2, 2}, counts(events));

        analytics.onReceivedGeo("US");
        for (String event : events) analytics.logEvent(1L, event, null, false, true);
        assertArrayEquals(new int[]{1, 3, 1, 3, 3}, counts(events));
        // blocked events count as handled: nothing was stored to come back
        analytics.onConsentUpdate();
        assertArrayEquals(new int[]{1, 3, 1, 3, 3}, counts(events));
    }

    @Test
    public void debugEventsAndGeoFilteringOffLetEventsThrough() throws Exception {
        // With debugEvents on and geo filtering off, gameEvent and uiInteraction pass without any
        // geo, unlike in the previous test.
        start(PA, DEBUG, "{\"filterNonClikEventsByGeo\": false}");
        String[] events = {"gameEvent", "uiInteraction", "ttpConsentTcfString", "firebaseRemoteConfigTiming"};
        for (String event : events) analytics.logEvent(1L, event, null, false, true);
        // the start already sent the TCF string and the fetch timing
        assertArrayEquals(new int[]{1, 1, 2, 2}, counts(events));
    }

    private int[] counts(String[] events) {
        int[] counts = new int[events.length];
        for (int i = 0; i < events.length; i++) counts[i] = count(events[i]);
        return counts;
    }

    // Keys cut to 40, string values to 100, count capped at 25 with ttPluginsError.
    @Test
    public void paramsAreTrimmedToTheFirebaseLimits() throws Exception {
        // Params: one long key plus p1 to p29 makes 30 entries before the time fields are added.
        start(PA, "{}", "{\"filterNonClikEventsByGeo\": false}");
        JSONObject params = new JSONObject();
        String longKey = "k123456789012345678901234567890123456789012345";
        params.put(longKey, "v".repeat(120));
        for (int i = 1; i < 30; i++) params.put("p" + i, i);
        analytics.logEvent(1L, "big", params, false, true);

        Bundle sent = last("big");
        // The 25 kept entries are ttPluginsError, the two time fields, the cut long key and 21
        // numbered params. So p21 is kept, p22 is dropped, and ttID is left out.
        assertEquals(25, sent.size());
        assertEquals("more than 25 params", sent.getString("ttPluginsError"));
        assertEquals("v".repeat(100), sent.getString(longKey.substring(0, 40)));
        assertTrue(sent.containsKey("timeInSession") && sent.containsKey("timeSinceInstall"));
        assertTrue(sent.containsKey("p21"));
        assertFalse(sent.containsKey("p22") || sent.containsKey("ttID"));

        // An object already within the limits keeps its single entry.
        JSONObject small = new JSONObject().put("a", 1);
        assertEquals(1, agent().agentNormalizeRemoteConfigParameters(small).length());
    }

    // Truncated to Firebase and the local store, untruncated as custom signals; defaults once.
    @Test
    public void userPropertiesGoToFirebaseLocalStoreAndSignals() throws Exception {
        // A property stored locally before the services start is sent as a custom signal at start.
        LocalUserPropertyManager.getInstance(activity).setUserProperty("oldProperty", "x");
        start(PA, "{}", "{}");
        Map<String, String> signals = FirebaseRemoteConfig.getInstance().customSignals;
        assertEquals("x", signals.get("oldProperty"));
        // Defaults set at start: adECPM 0 as a signal, and ttpInterShows 0 and an id property of
        // NA as user properties.
        assertEquals("0", signals.get("adECPM"));
        assertEquals("0", firebase.userProperties.get("ttpInterShows"));
        assertEquals("NA", firebase.userProperties.get("appsflyerId"));

        // The key has 25 characters and the value 40. Firebase and the local store get the first
        // 24 and 36 of them, while the signal keeps both whole.
        String key = "aVeryLongUserPropertyName", value = "v".repeat(40);
        Map<String, String> properties = new HashMap<>();
        properties.put(key, value);
        properties.put("userLevel", "5");
        // userLevelCustomSignalValue replaces the signal for userLevel. The user property stays 5,
        // the signal becomes 12, and that key is not sent as a signal of its own.
        properties.put("userLevelCustomSignalValue", "12");
        // 3 replaces the default 0, and the check after newSession expects it to survive.
        properties.put("ttpInterShows", "3");
        analytics.setUserProperties(properties);

        assertEquals(value.substring(0, 36), firebase.userProperties.get(key.substring(0, 24)));
        assertEquals(value.substring(0, 36), LocalUserPropertyManager.getInstance(activity).getAllUserProperties().get(key.substring(0, 24)));
        assertEquals(value, signals.get(key));
        assertEquals("5", firebase.userProperties.get("userLevel"));
        assertEquals("12", signals.get("userLevel"));
        assertFalse(signals.containsKey("userLevelCustomSignalValue"));

        // a new session fetches again; the defaults are not set twice
        newSession();
        assertEquals("3", firebase.userProperties.get("ttpInterShows"));
    }

    /**
     * A 31-minute pause lies beyond the gap TTPCoreRulesTest shows between RESUME and NEW_SESSION,
     * so the next resume is a new session.
     */
    private void newSession() {
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        controller.resume();
        idle();
    }

    // Fetched at start, ready after APP_START, values, mid-session keys, timing event.
    @Test
    public void remoteConfigIsFetchedAndServed() throws Exception {
        // Only create is called here: the fetch starts with the services, but readiness waits for
        // the first resume, which comes later.
        create(PA, DEBUG, "{}");
        List<JSONObject> remote = new ArrayList<>();
        RemoteConfig remoteConfig = sm.getService(RemoteConfig.class);
        assertTrue(remoteConfig.isEnabled());
        remoteConfig.addListener(remote::add);
        Listener listener = new Listener();
        analytics.setMidSessionKeys(new HashSet<>(Set.of("coins")), listener);
        String[] early = new String[2];
        // Two reads race the fetch: after idle, the one with 0 has answered null, and the one with
        // 5 has received the fetched 10.
        analytics.getRemoteValue("coins", v -> early[0] = v, 0);
        analytics.getRemoteValue("coins", v -> early[1] = v, 5);
        idle();
        assertNull(early[0]);
        assertEquals("10", early[1]);
        // The remote listener got one config, with rv parsed into an object and
        // isUserExcludedFromTest false added.
        assertEquals(1, remote.size());
        JSONObject config = remote.get(0);
        assertEquals("true", config.getString("disableAds"));
        assertEquals("waterfall", config.getJSONObject("rv").getString("mode"));
        assertFalse(config.getBoolean("isUserExcludedFromTest"));
        assertTrue(last("firebaseRemoteConfigTiming").getBoolean("didSucceed"));
        // ready is still null because it arrives only with the first resume.
        assertNull(listener.ready);

        controller.start().resume();
        idle();
        assertEquals(Boolean.TRUE, listener.ready);
        JSONObject[] dictionary = new JSONObject[1];
        // Only known keys come back, so missing is left out.
        analytics.getRemoteDictionaryForKeys(Set.of("coins", "missing"), d -> dictionary[0] = d, 1);
        assertEquals("{\"coins\":\"10\"}", dictionary[0].toString());

        // The mid-session fetch reports only the mid-session key coins. After it, coins reads 20
        // while disableAds still reads true until a new session.
        serve("{\"coins\": \"20\", \"disableAds\": \"false\"}");
        analytics.triggerMidSessionConfigFetch();
        idle();
        assertEquals("{\"coins\":\"20\"}", listener.mid.toString());
        assertEquals("20", analytics.getStringValue("coins"));
        assertEquals("true", analytics.getStringValue("disableAds"));
        assertNull(analytics.getStringValue("missing"));

        newSession();
        // The new session fetches again, and the second config carries both new values.
        assertEquals(2, remote.size());
        assertEquals("false", remote.get(1).getString("disableAds"));
        assertEquals("20", remote.get(1).getString("coins"));
    }

    @Test
    public void failedFetchExcludesTheUserAndAnswersNull() throws Exception {
        // Without the template property the fetch fails. The read answers null, replacing the
        // unset marker; the listener gets an error and data marking the user excluded; and the
        // timing event has didSucceed false.
        System.clearProperty(FirebaseRemoteConfig.TEMPLATE_PROPERTY);
        create(PA, DEBUG, "{}");
        Listener listener = new Listener();
        analytics.addRemoteValueReadyListener(listener);
        String[] value = {"unset"};
        analytics.getRemoteValue("coins", v -> value[0] = v, 5);
        idle();
        assertNull(value[0]);
        assertNotNull(listener.error);
        assertTrue(listener.data.getBoolean("isUserExcludedFromTest"));
        assertFalse(last("firebaseRemoteConfigTiming").getBoolean("didSucceed"));
    }

    /**
     * Keeps the last value of each callback. Fields start null, so a test can tell a callback that
     * never ran, as the ready check before the first resume does.
     */
    private static class Listener implements Analytics.RemoteValueReadyListener {
        Boolean ready;
        JSONObject data, mid;
        Analytics.RemoteConfigError error;

        @Override public void onRemoteValueProviderReady(boolean ready) { this.ready = ready; }
        @Override public void onGotRemoteData(JSONObject config, Analytics.RemoteConfigError error) { data = config; this.error = error; }
        @Override public void midSessionConfigReady(JSONObject config) { mid = config; }
    }

    // allow_personalized_ads by jurisdiction and consent.
    @Test
    public void consentSetsAdPersonalization() throws Exception {
        // Expected allow_personalized_ads per case: false for CCPA with ccpaDoNotSell and for
        // consent NPA, true for plain CCPA and for NE, and no value for GDPR with NPA.
        String[][] cases = {
                {"{\"jurisdiction\": \"CCPA\", \"ccpaDoNotSell\": true}", "false"},
                {"{\"jurisdiction\": \"CCPA\"}", "true"},
                {"{\"jurisdiction\": \"NONE\", \"consent\": \"NPA\"}", "false"},
                {"{\"jurisdiction\": \"NONE\", \"consent\": \"NE\"}", "true"},
                {"{\"jurisdiction\": \"GDPR\", \"consent\": \"NPA\"}", null}};
        for (String[] c : cases) {
            create(c[0], DEBUG, "{}");
            // remove both reads and clears the property, so a case that sets nothing reads null
            // instead of the previous case's value.
            assertEquals(c[0], c[1], firebase.userProperties.remove("allow_personalized_ads"));
        }
        firebase.userProperties.clear();
        // Under GDPR without consent, the id user property is not set at all.
        create("{\"jurisdiction\": \"GDPR\"}", DEBUG, "{}");
        assertFalse(firebase.userProperties.containsKey("appsflyerId"));
    }

    // Without additionalConfig the agent is still created, with its defaults.
    @Test
    public void agentStartsWithoutAdditionalConfig() throws Exception {
        // additionalConfig is a JSON null here, yet the agent exists with fetchEachSession
        // defaulting to true.
        create(PA, "{}", "null");
        assertEquals(1, analytics.agents.size());
        assertTrue(agent().getFetchEachSession());
    }

    // A default start (no geo, no debug events) sends the TCF string once, and again when it changes.
    @Test
    public void defaultStartSendsTheTcfStringWhenItChanges() throws Exception {
        // The TCF string is read from the IABTCF_TCString key of the default shared preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CP1").commit();
        create(PA, "{}", "{}");
        // A second create with an unchanged string sends nothing, so the count stays 1.
        create(PA, "{}", "{}");
        assertEquals(1, count("ttpConsentTcfString"));
        assertEquals("CP1", last("ttpConsentTcfString").getString("tcfString"));
        // Storing CP2 makes the next create send the new string.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CP2").commit();
        create(PA, "{}", "{}");
        assertEquals("CP2", last("ttpConsentTcfString").getString("tcfString"));
    }
}
