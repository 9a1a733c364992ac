/*
 * Tests the tracking side of the library under Robolectric. GameTracker stores events in the EVENT
 * table of info_support.db and posts them in gzipped, RSA-encrypted batches to a local HttpServer,
 * whose handler decrypts and keeps each post. GmaeTracker and AppsFlyerHelper are checked through
 * the lines logged under the tag "AppsFlyer", which sent() and lastAppsFlyerLog() read back. Every
 * test starts with TestGame.init and its own meta-data, so singletons and settings are rebuilt
 * before each scenario. The tests also replay a restart by calling init again and checking which
 * saved flags survive it.
 */
package com.velvorix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;
import com.velvorix.support.appsflyer.AppsFlyerHelper;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.components.GameThreadPoolManager;
import com.velvorix.support.components.GameTracker;
import com.velvorix.support.components.GmaeTracker;
import com.velvorix.support.interfaces.SDKActionHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;

/** The event tracker (GameTracker), GmaeTracker and AppsFlyerHelper. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /**
     * Names the tests expect to be sent at most once, even across a restart.
     */
    private static final String[] ONE_TIME = {"event_one_splash_image", "event_one_update_start",
            "event_one_update_complete", "event_one_load_start", "event_one_load_complete",
            "event_one_call_login"};
    /**
     * Names expected to be forwarded with their values dropped: they are tracked with
     * "{\"dropped\":1}" and must log "null".
     */
    private static final String[] FIXED = {"event_terms_agree", "event_new_character",
            "event_tutorial_start", "event_tutorial_complete", "event_visit_shop", "event_visit_fansite"};

    /**
     * Only the first test starts a server, so stopServer checks for null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void trackerPostsTenEventsAndDeletesThemOnlyAfter200() throws Exception {
        // The public key goes into meta-data as VELVORIX_TRACK_KEY, and the handler decrypts with
        // the private key.
        KeyPair keys = rsa();
        // Status the handler answers with: 500 keeps the stored rows, 200 lets them be deleted,
        // and -1 sends no headers at all.
        AtomicInteger answer = new AtomicInteger(500);
        List<Object> posts = new CopyOnWriteArrayList<>();
        // Port 0 takes any free port, and the actual port is then written into VELVORIX_DOMAIN.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            try {
                // The body is gunzipped and then decrypted in 128-byte blocks, the cipher size of
                // the 1024-bit key from rsa(). The plain blocks are joined into one JSON object.
                byte[] body = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                ByteArrayOutputStream plain = new ByteArrayOutputStream();
                for (int i = 0; i < body.length; i += 128) {
                    plain.write(cipher.doFinal(body, i, 128));
                }
                JSONObject json = new JSONObject(plain.toString("UTF-8"));
                // The appId header is copied into the JSON so the test can check it beside the
                // body fields.
                json.put("appIdHeader", exchange.getRequestHeaders().getFirst("appId"));
                posts.add(json);
            } catch (Exception e) {
                // A post that cannot be read is stored as its exception; post() rethrows it with
                // that cause.
                posts.add(e);
            }
            if (answer.get() > 0) {
                // A length of -1 sends headers for an answer with no body.
                exchange.sendResponseHeaders(answer.get(), -1);
            }
            exchange.close(); // without an answer the connection just drops
        });
        server.start();

        Bundle meta = new Bundle();
        meta.putString("VELVORIX_APP_ID", "app-7");
        meta.putString("VELVORIX_DOMAIN", "127.0.0.1:" + server.getAddress().getPort());
        meta.putString("VELVORIX_TRACK_KEY", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        Application app = TestGame.init(meta);
        GameTracker.onCreate(app);

        // Neither nameless event may be stored or posted; the count of ten rows and ten keys below
        // depends on it.
        track("", "empty name");
        track(null, "no name");
        for (int i = 0; i < 10; i++) {
            // event_0 has null data and is expected back as an empty "value".
            track("event_" + i, i == 0 ? null : "{\"n\":" + i + "}");
        }
        // The tenth event is expected to trigger exactly one post carrying all ten events.
        assertEquals(1, posts.size());
        JSONObject first = post(posts, 0);
        assertEquals("app-7", first.getString("appIdHeader"));
        assertEquals(app.getPackageName(), first.getString("package"));
        JSONArray events = first.getJSONArray("events");
        assertEquals(10, events.length());
        List<String> keysSent = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            keysSent.add(events.getJSONObject(i).getString("key"));
            assertFalse(events.getJSONObject(i).getString("timestamp").isEmpty());
        }
        // Sorted because the order of events inside a batch is not asserted.
        Collections.sort(keysSent);
        assertEquals("[event_0, event_1, event_2, event_3, event_4, event_5, event_6, event_7, event_8, event_9]",
                keysSent.toString());
        assertEquals("", events.getJSONObject(keysSent.indexOf("event_0")).getString("value"));
        assertEquals(10, eventRows(app)); // the 500 keeps every row

        answer.set(-1);
        // With no answer the connection drops, so the ten rows must stay and be sent again.
        track("event_10", "x");
        int sent = posts.size(); // the client may post once more when the connection drops
        // Index 1 is the first post after the drop, and any retries fall between it and index
        // sent.
        assertTrue(sent >= 2);
        answer.set(200);
        // Once the server answers 200, the next event must produce exactly one post.
        track("event_11", "y");
        assertEquals(sent + 1, posts.size()); // the batch kept after the drop goes out again
        // The post at index sent must carry the same events as the dropped one, so the batch was
        // resent as it was.
        assertEquals(post(posts, 1).getJSONArray("events").toString(), post(posts, sent).getJSONArray("events").toString());
        assertEquals(2, eventRows(app)); // the ten sent rows are gone, two wait

        // The 30 s timer flushes what is left, fewer than ten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The timer's flush runs on the pool, so the test waits for the pool after advancing the
        // looper by 31 s.
        waitForPool();
        assertEquals(sent + 2, posts.size());
        // The flush sends the two leftovers, event_10 and event_11, and deletes their rows.
        assertEquals(2, post(posts, sent + 1).getJSONArray("events").length());
        assertEquals(0, eventRows(app));
    }

    @Test
    public void gmaeTrackerMapsNamesAndOneTimeEventsStaySentAfterRestart() {
        Bundle meta = appsFlyerMeta("dev-key-1");
        Application app = TestGame.init(meta);
        // Init with appsflyer_enable is expected to make AppsFlyer ready and set trackType to 1.
        GmaeTracker.initApplication(app);
        assertTrue(GmaeTracker.isAppsFlyerReady());
        assertEquals(1, GameSettings.trackType);

        for (String name : FIXED) {
            GmaeTracker.trackEventCustom(name, "{\"dropped\":1}");
        }
        // A level or vip prefix followed by a number keeps its name, and null data logs as "null".
        GmaeTracker.trackEventCustom("event_level_5", null);
        GmaeTracker.trackEventCustom("event_vip_3", null);
        GmaeTracker.trackEventCustom("boss_killed", "{\"boss\":\"dragon\",\"turns\":7}");
        // Empty data logs as "null", like missing data.
        GmaeTracker.trackEventCustom("plain", "");
        // a prefix not at the start or not followed by a number is a custom event
        GmaeTracker.trackEventCustom("event_level_up", null);
        GmaeTracker.trackEventCustom("guild_event_vip_2", null);
        // Log indices follow call order: 0 to 5 are FIXED, then 6 to 11 the calls below it.
        List<String> sent = sent();
        for (int i = 0; i < FIXED.length; i++) {
            assertEquals("event " + FIXED[i] + " null", sent.get(i));
        }
        assertEquals("event event_level_5 null", sent.get(6));
        assertEquals("event event_vip_3 null", sent.get(7));
        // The values become a map whose print order is not fixed, so both orders are accepted.
        assertTrue(sent.get(8), sent.get(8).matches("event boss_killed \\{(boss=dragon, turns=7|turns=7, boss=dragon)}"));
        assertEquals("event plain null", sent.get(9));
        assertEquals("event event_level_up null", sent.get(10));
        assertEquals("event guild_event_vip_2 null", sent.get(11));

        // The purchase is expected to log this currency as af_currency.
        GameSettings.payCurrency = "JPY";
        GmaeTracker.trackEventPurchase("9.99", "order-1", "gem_100", "100 gems");
        String purchase = sent().get(12);
        assertTrue(purchase, purchase.startsWith("event af_purchase {"));
        // Checked part by part, since the order of the map entries is not fixed.
        for (String part : new String[]{"af_revenue=9.99", "af_currency=JPY", "af_content_type=iap", "af_content_id=order-1"}) {
            assertTrue(purchase, purchase.contains(part));
        }

        for (String name : ONE_TIME) {
            GmaeTracker.trackEventCustom(name, null);
            // The second call in each pair must send nothing.
            GmaeTracker.trackEventCustom(name, null);
        }
        // A restart: new singletons read the flags the first run saved.
        TestGame.init(meta);
        GmaeTracker.initApplication(app);
        for (String name : ONE_TIME) {
            GmaeTracker.trackEventCustom(name, null);
        }
        // Each name was tracked three times in total, twice before the restart and once after it,
        // and must be logged once.
        for (String name : ONE_TIME) {
            assertEquals(name, 1, Collections.frequency(sent(), "event " + name + " null"));
        }
    }

    @Test
    public void devKeyComesFromMetaDataOrPublishmentArea() {
        // Each row holds the publishment area, the appsflyer_dev_key value (null means absent) and
        // the key expected in the start log.
        Object[][] cases = {{3, null, "YOUR_APPSFLYER_DEV_KEY_KR"}, {2, null, "YOUR_APPSFLYER_DEV_KEY_GLOBAL"},
                {3, "own-key", "own-key"}};
        for (Object[] c : cases) {
            Bundle meta = appsFlyerMeta((String) c[1]);
            meta.putInt("VELVORIX_PUBLISHMENT_AREA", (Integer) c[0]);
            GmaeTracker.initApplication(TestGame.init(meta));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyer");
            // The logs pile up across rounds, so only the last start line belongs to the current
            // round.
            String last = "";
            for (ShadowLog.LogItem item : logs) {
                if (item.msg.startsWith("start, dev key = ")) {
                    last = item.msg;
                }
            }
            // The trailing comma makes this an exact match, so a longer key with the same start
            // fails.
            assertTrue(last, last.startsWith("start, dev key = " + c[2] + ","));
        }
    }

    @Test
    public void attributionFillsAdFromAndFailuresGiveTheHandlerNoMap() {
        // Cleared so the value set by the deep link below can be seen.
        GameSettings.adFrom = "";
        Application app = TestGame.init(appsFlyerMeta("dev-key-1"));
        // Installed after TestGame.init, because init replaces the GameSupport singleton and would
        // drop an earlier handler.
        List<Object[]> calls = appsFlyerDataCalls();
        GmaeTracker.initApplication(app);
        TestGame.idle(); // organic conversion data: nothing for the game
        assertTrue(calls.isEmpty());

        // media_source becomes adFrom, and the handler gets (0, TYPE_DATA_ATTRIBUTION, the link's
        // parameters).
        openDeepLink("game://open?media_source=fb_ads&campaign=spring");
        assertEquals("fb_ads", GameSettings.adFrom);
        assertEquals(1, calls.size());
        assertEquals(0, calls.get(0)[0]);
        assertEquals(AppsFlyerHelper.TYPE_DATA_ATTRIBUTION, calls.get(0)[1]);
        Map<?, ?> data = (Map<?, ?>) calls.get(0)[2];
        assertEquals("spring", data.get("campaign"));

        // A link without parameters reaches the handler with a null map and leaves adFrom
        // unchanged.
        openDeepLink("game://open");
        assertEquals(2, calls.size());
        assertEquals(AppsFlyerHelper.TYPE_DATA_ATTRIBUTION, calls.get(1)[1]);
        assertNull(calls.get(1)[2]);
        assertEquals("fb_ads", GameSettings.adFrom);

        // An empty dev key: after the re-init a new handler is needed, and the failed conversion
        // data arrives with a null map.
        TestGame.init(appsFlyerMeta(""));
        calls = appsFlyerDataCalls();
        GmaeTracker.initApplication(app);
        TestGame.idle(); // no dev key: the conversion data fails
        assertEquals(1, calls.size());
        assertEquals(AppsFlyerHelper.TYPE_DATA_CONVERSION, calls.get(0)[1]);
        assertNull(calls.get(0)[2]);
    }

    @Test
    public void purchaseValidationPushDataAndCustomerUserIdReachAppsFlyer() throws Exception {
        KeyPair keys = rsa();
        Bundle meta = appsFlyerMeta("dev-key-1");
        // Sets the public key the purchase signature is checked against. The signature below is
        // SHA1withRSA over the UTF-8 bytes of the purchase JSON.
        meta.putString("google_public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        GameSettings.payCurrency = "KRW";
        Application app = TestGame.init(meta);
        GmaeTracker.initApplication(app);
        AppsFlyerHelper helper = GameSupport.getAppsFlyerHelper();

        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_100\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(purchase.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // The arguments are context, payload, sku, price, signature and purchase JSON, which show
        // up in the log as developPayLoad, sku and price.
        helper.handleGooglePlayPurchase(app, "payload-1", "gem_100", "3.99", signature, purchase);
        String validated = lastAppsFlyerLog();
        assertTrue(validated, validated.startsWith("purchase validated: " + purchase + " price=3.99 currency=KRW"));
        assertTrue(validated, validated.contains("sku=gem_100") && validated.contains("developPayLoad=payload-1"));

        // Set before the push so the push log ends with customerUserId=player-42.
        helper.setCustomerUserId("player-42");
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("af_push", "campaign-9")).setup().get();
        helper.sendPushNotificationData(activity);
        assertEquals("push data: af_push=campaign-9 customerUserId=player-42", lastAppsFlyerLog());
    }

    @Test
    public void disabledAppsFlyerDropsEveryCallAndSpendsNoOneTimeEvent() {
        // Empty meta-data leaves appsflyer_enable unset, and every call below must then log
        // nothing under the AppsFlyer tag.
        Application app = TestGame.init(new Bundle());
        GmaeTracker.initApplication(app);
        assertFalse(GmaeTracker.isAppsFlyerReady());
        List<String> names = new ArrayList<>(List.of(ONE_TIME));
        names.addAll(List.of(FIXED));
        names.addAll(List.of("event_level_2", "event_vip_1", "custom"));
        for (String name : names) {
            GmaeTracker.trackEventCustom(name, "{\"a\":1}");
        }
        GmaeTracker.trackEventPurchase("1", "order-1", "p", "n");
        AppsFlyerHelper helper = GameSupport.getAppsFlyerHelper();
        helper.setCustomerUserId("u");
        helper.handleGooglePlayPurchase(app, "p", "sku", "1", "sig", "{}");
        helper.sendPushNotificationData(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());

        TestGame.init(appsFlyerMeta("dev-key-1"));
        GmaeTracker.initApplication(app);
        // Sent after AppsFlyer is enabled, which shows the disabled run did not use up this
        // one-time event.
        GmaeTracker.trackEventCustom("event_one_splash_image", null);
        assertEquals(List.of("event event_one_splash_image null"), sent());
    }

    private static Bundle appsFlyerMeta(String devKey) {
        Bundle meta = new Bundle();
        meta.putBoolean("appsflyer_enable", true);
        // A null key leaves appsflyer_dev_key out, while "" stores it empty; the tests use both.
        if (devKey != null) {
            meta.putString("appsflyer_dev_key", devKey);
        }
        return meta;
    }

    /** The game's SDKActionHandler; keeps the arguments of each onHandleAppsFlyerData. */
    private static List<Object[]> appsFlyerDataCalls() {
        List<Object[]> calls = new ArrayList<>();
        // A dynamic proxy stands in for the game's handler: it records only onHandleAppsFlyerData
        // and returns null for every call.
        GameSupport.getInstance().setSDKActionHandler((SDKActionHandler) Proxy.newProxyInstance(
                SDKActionHandler.class.getClassLoader(), new Class<?>[]{SDKActionHandler.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onHandleAppsFlyerData")) {
                        calls.add(args);
                    }
                    return null;
                }));
        return calls;
    }

    private static void openDeepLink(String uri) {
        // The activity is built with a VIEW intent for the URI, and the idle then runs the work it
        // posted to the main looper.
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
        TestGame.idle();
    }

    /** Events the AppsFlyer stand-in logged as sent: "event NAME VALUES". */
    private static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            // Keeps only INFO lines that start with "event ", and strips any trailing "
            // customerUserId=..." so comparisons ignore it.
            if (item.type == Log.INFO && item.msg.startsWith("event ")) {
                sent.add(item.msg.replaceFirst(" customerUserId=.*$", ""));
            }
        }
        return sent;
    }

    private static String lastAppsFlyerLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyer");
        // Throws if nothing has been logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives the 128-byte cipher blocks the server handler expects.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** Tracks one event and waits until the library's pool has stored (and maybe sent) it. */
    private static void track(String name, String data) throws InterruptedException {
        // Each call waits for the pool, so the event is stored, or posted, before the next one is
        // tracked.
        GameTracker.trackEvent(name, data);
        waitForPool();
        Thread.sleep(2); // the row key is the millisecond of the event
    }

    private static void waitForPool() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a countdown on the library's pool and fails the test if it has not run within 20
        // s.
        GameThreadPoolManager.getIntance().execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static JSONObject post(List<Object> posts, int index) {
        Object post = posts.get(index);
        // Turns a post the server could not read into a test failure carrying the original
        // exception.
        if (post instanceof Exception) {
            throw new AssertionError("the server could not read the post", (Exception) post);
        }
        return (JSONObject) post;
    }

    private static long eventRows(Application app) {
        // Opens the database read-only, counts the EVENT rows, and closes it even when the count
        // fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("info_support.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "EVENT");
        } finally {
            db.close();
        }
    }
}
