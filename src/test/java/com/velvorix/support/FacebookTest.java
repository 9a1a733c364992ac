/*
 * Drives the Facebook helper, the app-events logger and the library's Facebook screens under
 * Robolectric, the same way a game would. Each test calls FacebookHelper from a plain game
 * activity. It then pulls the library screen that the call started, brings that screen up, reads
 * the Facebook intent the screen asked for a result, and feeds a result back. Every outcome goes
 * to one Game object, which appends a text line to the shared got list, so the assertions compare
 * ordered strings. Graph look-ups go to a local HttpServer whose address serve puts in a system
 * property, and await runs the main looper until the expected number of callbacks has arrived.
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.facebook.FacebookGameInvitationActivity;
import com.velvorix.support.facebook.FacebookHelper;
import com.velvorix.support.facebook.FacebookInvitedFriend;
import com.velvorix.support.facebook.FacebookLogger;
import com.velvorix.support.facebook.FacebookReceiver;
import com.velvorix.support.facebook.FacebookShareActivity;
import com.velvorix.support.facebook.FacebookSignInActivity;
import com.velvorix.support.facebook.FacebookUser;
import com.velvorix.support.facebook.FacebookUserFriend;
import com.velvorix.support.utils.FileUtil;
import com.velvorix.support.utils.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * serve sets this system property to the local server's address, and the recorded request
     * paths in friendsOfTheSignedInUser show the requests reach that server. stop puts back the
     * earlier value, or clears the property if it had none.
     */
    private static final String GRAPH = "facebook.graph.url";
    /**
     * The full permission set for a fresh sign-in. The tests compare the "permissions" extra with
     * this list in order, and login() reports the same list as granted.
     */
    private static final List<String> ALL = Arrays.asList("public_profile", "user_friends", "email");

    /**
     * Callback log with one line per outcome, in arrival order. last() reads the newest entry and
     * await counts entries. It starts empty for each test because JUnit makes a new instance per
     * test method.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * A single object serves as the sign-in, share, invitation and friends callback, so every
     * outcome lands in the same list in the order it happened.
     */
    private final Game cb = new Game();
    private Application app;
    private Activity game;
    private HttpServer server;
    /**
     * The value GRAPH had before serve overwrote it. null means it was unset, and stop then clears
     * the property instead of setting it.
     */
    private String oldGraph;

    /** The game's callbacks: each outcome is written down as text. */
    private class Game implements FacebookHelper.FacebookSignInCallback, FacebookHelper.FacebookShareCallback,
            FacebookHelper.FacebookGameInvitationCallback, FacebookHelper.FacebookGetUserFriendsCallback {
        /**
         * Sign-in success is written as "success token uid name", for example "success tok 42
         * Ann".
         */
        public void onSuccess(String token, String uid, String name) {
            got.add("success " + token + " " + uid + " " + name);
        }

        public void onSuccess() {
            got.add("shared");
        }

        public void onSuccess(List<FacebookInvitedFriend> friends) {
            got.add("invited" + users(friends));
        }

        public void onResponse(List<FacebookUserFriend> friends) {
            // A null list is written as "friends null", so the log tells it apart from an empty
            // list, which would give just "friends".
            got.add("friends" + (friends == null ? " null" : users(friends)));
        }

        public void onCancel() {
            got.add("cancel");
        }

        public void onError() {
            got.add("error");
        }

        /**
         * Share and invitation errors come here with their text ("error boom", "error quota"). The
         * sign-in error in signInReportsCancelErrorAndSuccess is logged by the no-argument form as
         * a plain "error".
         */
        public void onError(String message) {
            got.add("error " + message);
        }
    }

    /**
     * Each user becomes " uid/nick/picUrl" with its own leading space, so callers append the
     * result straight after a word. An empty list gives "", and a single user needs trim() to drop
     * the space.
     */
    private static String users(List<? extends FacebookUser> users) {
        StringBuilder text = new StringBuilder();
        for (FacebookUser user : users) {
            text.append(' ').append(user.getUid()).append('/').append(user.getNickName()).append('/').append(user.getPicUrl());
        }
        return text.toString();
    }

    /**
     * Meta-data for TestGame.init: the Facebook app id, the friends and logger switches, and pay
     * channel 2. The logger test removes the app id, the logger switch and the pay channel key one
     * at a time and expects the logger not to be ready each time.
     */
    private static Bundle meta() {
        Bundle meta = new Bundle();
        meta.putString("com.facebook.sdk.ApplicationId", "fb-app");
        meta.putBoolean("facebook_user_friends_enable", true);
        meta.putBoolean("facebook_logger_enable", true);
        meta.putInt("VELVORIX_PAY_CHANNEL", 2);
        return meta;
    }

    /** The game's start-up: meta-data, init, signed out, no Facebook app, helpers checked. */
    @Before
    public void start() {
        app = TestGame.init(meta());
        // The current token and profile are process-wide values set through static calls, so
        // signing out stops a session left by another test from being reused.
        LoginManager.getInstance().logOut();
        // With the Facebook app package absent, a valid share shows the "not installed" toast and
        // cancels. Share tests that need a real request call installFacebook first.
        shadowOf(app.getPackageManager()).removePackage("com.facebook.katana");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // checkState runs against the game activity before any request. The logger test shows that
        // after checkState with no app id, requestLogin starts no screen.
        FacebookHelper.getInstance().checkState(game);
    }

    @After
    public void stop() {
        // server is set only in tests that called serve, so the property is restored only when
        // serve changed it.
        if (server != null) {
            server.stop(0);
            if (oldGraph == null) {
                System.clearProperty(GRAPH);
            } else {
                System.setProperty(GRAPH, oldGraph);
            }
        }
        // Logs out again because several tests set a token or profile directly, and those must not
        // leak into the next test.
        LoginManager.getInstance().logOut();
    }

    private void installFacebook() {
        // A minimal PackageInfo for the Facebook app package, so the shadow package manager lists
        // it as installed. Its applicationInfo carries the same package name as the PackageInfo.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The library's screen the game's activity started (the latest start), brought up as Android
     * would; Robolectric keeps one list of starts for all activities, so older ones are dropped.
     */
    private <T extends Activity> T screen(Class<T> type) {
        ShadowActivity starts = shadowOf(game);
        Intent intent = starts.getNextStartedActivity();
        // Fails if the helper started a different screen. If it started nothing, intent is null
        // and the next call throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Clears the remaining plain starts so the next screen() call sees only the start that
        // follows.
        starts.clearNextStartedActivities();
        // Drains the for-result starts already recorded in the shared list. Without this, asked()
        // on the new screen could return an older screen's Facebook request.
        while (starts.getNextStartedActivityForResult() != null) {
            continue;
        }
        // Built from the captured intent, and setup runs create through resume, so the screen acts
        // on the extras the helper put in the intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The Facebook screen (login, share, request) that a library screen started for a result. */
    private static Intent asked(Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // null when the screen finished without asking Facebook for anything, as with a reused
        // session or a refused share.
        return started == null ? null : started.intent;
    }

    private String last() {
        // Returns null while nothing has been reported yet.
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    /**
     * A login result carrying the token, the uid and ALL as granted permissions. Passing a null
     * name leaves the name out, which models a profile that arrives only after the result.
     */
    private static Intent login(String token, String uid, String name) {
        Intent data = new Intent().putExtra("access_token", token).putExtra("user_id", uid)
                .putExtra("permissions", ALL.toArray(new String[0]));
        return name == null ? data : data.putExtra("name", name);
    }

    private void serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress below when
        // the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler on "/" receives every path, so the handlers take the user id from the path
        // themselves.
        server.createContext("/", handler);
        server.start();
        // Saved before the overwrite so stop can restore it.
        oldGraph = System.getProperty(GRAPH);
        System.setProperty(GRAPH, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        // The content length must be the UTF-8 byte count, not the character count. close ends the
        // exchange so the client sees a complete response.
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Runs the main looper until n callbacks have come (Graph answers are posted to it). */
    private void await(int n) throws InterruptedException {
        // The ten-second bound turns a missing callback into an assertion failure instead of a
        // hang. The exact count check also fails on an extra callback.
        long end = System.currentTimeMillis() + 10000;
        while (got.size() < n && System.currentTimeMillis() < end) {
            TestGame.idle();
            Thread.sleep(10);
        }
        assertEquals(n, got.size());
    }

    @Test
    public void signInReportsCancelErrorAndSuccess() {
        // Nobody is signed in, so the sign-in screen asks Facebook for a login with the full
        // permission list.
        FacebookHelper.getInstance().requestLogin(game, cb);
        Activity signIn = screen(FacebookSignInActivity.class);
        Intent asked = asked(signIn);
        assertEquals("com.facebook.stand_in.LOGIN", asked.getAction());
        assertEquals(ALL, asked.getStringArrayListExtra("permissions"));
        // A cancelled result with no data reports "cancel" and ends the screen.
        shadowOf(signIn).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", last());
        assertTrue(signIn.isFinishing());

        FacebookHelper.getInstance().requestLogin(game, cb);
        signIn = screen(FacebookSignInActivity.class);
        // RESULT_OK that carries an "error" extra counts as a failure and reaches the no-argument
        // onError, not onSuccess.
        shadowOf(signIn).receiveResult(asked(signIn), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("error", last());

        FacebookHelper.getInstance().requestLogin(game, cb);
        signIn = screen(FacebookSignInActivity.class);
        // The name arrives with the result, so success is reported at once, without waiting for a
        // profile.
        shadowOf(signIn).receiveResult(asked(signIn), Activity.RESULT_OK, login("tok", "42", "Ann"));
        assertEquals(Arrays.asList("cancel", "error", "success tok 42 Ann"), got);
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void signInReusesSessionLogsOutFirstAndAsksMissingPermission() {
        // A current token with every permission, plus a matching profile, lets the screen report
        // success without asking Facebook anything.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "7", ALL));
        Profile.setCurrentProfile(new Profile("7", "Bo"));
        FacebookHelper.getInstance().requestLogin(game, cb);
        Activity signIn = screen(FacebookSignInActivity.class);
        assertNull(asked(signIn));
        assertEquals("success old 7 Bo", last());
        assertTrue(signIn.isFinishing());

        // With only public_profile granted, the request lists only user_friends, not email as
        // well. With user_friends added, it lists email. So each request asks for one missing
        // permission, taken in ALL's order.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "7", Arrays.asList("public_profile")));
        FacebookHelper.getInstance().requestLogin(game, cb);
        assertEquals(Arrays.asList("user_friends"),
                asked(screen(FacebookSignInActivity.class)).getStringArrayListExtra("permissions"));
        AccessToken.setCurrentAccessToken(new AccessToken("old", "7", Arrays.asList("public_profile", "user_friends")));
        FacebookHelper.getInstance().requestLogin(game, cb);
        assertEquals(Arrays.asList("email"),
                asked(screen(FacebookSignInActivity.class)).getStringArrayListExtra("permissions"));
        // The two permission requests above got no result, so only the first success is in the
        // log.
        assertEquals(1, got.size());

        // Logout first, then a full login whose profile only arrives after the result.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "7", ALL));
        // With setNeedLogout the next request clears the current token and profile before asking
        // for a full login, as the two null checks below confirm.
        FacebookHelper.getInstance().setNeedLogout(true);
        FacebookHelper.getInstance().requestLogin(game, cb);
        signIn = screen(FacebookSignInActivity.class);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Profile.getCurrentProfile());
        Intent asked = asked(signIn);
        assertEquals(ALL, asked.getStringArrayListExtra("permissions"));
        // This result has no name, so nothing is reported until a profile appears.
        shadowOf(signIn).receiveResult(asked, Activity.RESULT_OK, login("new", "8", null));
        assertEquals(1, got.size());
        // Setting the profile completes the pending sign-in, using the uid and name from the new
        // profile.
        Profile.setCurrentProfile(new Profile("8", "Cy"));
        assertEquals("success new 8 Cy", last());
        assertTrue(signIn.isFinishing());

        // The logout was done once: the next request reuses the new session.
        FacebookHelper.getInstance().requestLogin(game, cb);
        assertNull(asked(screen(FacebookSignInActivity.class)));
        assertEquals(Arrays.asList("success old 7 Bo", "success new 8 Cy", "success new 8 Cy"), got);

        // A logout whose new login is cancelled leaves nobody signed in.
        FacebookHelper.getInstance().setNeedLogout(true);
        FacebookHelper.getInstance().requestLogin(game, cb);
        signIn = screen(FacebookSignInActivity.class);
        // After a forced logout, a cancelled login reports "cancel" and leaves getSignInUser null.
        shadowOf(signIn).receiveResult(asked(signIn), Activity.RESULT_CANCELED, null);
        assertEquals("cancel", last());
        assertNull(FacebookHelper.getInstance().getSignInUser());
    }

    @Test
    public void shareSucceedsCancelsAndFails() throws IOException {
        installFacebook();
        // A link share sends its URL as "content_url". RESULT_OK with empty data counts as shared.
        FacebookHelper.getInstance().shareLink(game, "http://velvorix.test/news", cb);
        Activity share = screen(FacebookShareActivity.class);
        Intent asked = asked(share);
        assertEquals("com.facebook.stand_in.SHARE", asked.getAction());
        assertEquals("http://velvorix.test/news", asked.getStringExtra("content_url"));
        shadowOf(share).receiveResult(asked, Activity.RESULT_OK, new Intent());
        assertEquals("shared", last());
        assertTrue(share.isFinishing());

        // A bitmap share becomes a photo request carrying exactly one photo.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FacebookHelper.getInstance().shareImage(game, bitmap, cb);
        share = screen(FacebookShareActivity.class);
        asked = asked(share);
        assertEquals("photo", asked.getStringExtra("content_type"));
        assertEquals(1, asked.getParcelableArrayListExtra("photos").size());
        shadowOf(share).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", last());

        // The bitmap is saved as a PNG in the cache, so the path overload has a real file to read.
        // An "error" extra on RESULT_OK is reported through onError(String) with the extra's text.
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FacebookHelper.getInstance().shareImage(game, file.getPath(), cb);
        share = screen(FacebookShareActivity.class);
        asked = asked(share);
        assertEquals("photo", asked.getStringExtra("content_type"));
        shadowOf(share).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("error", "boom"));
        assertEquals(Arrays.asList("shared", "cancel", "error boom"), got);
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareRefusesMissingContentAndMissingApp() {
        // With no Facebook app installed, an empty path, a missing file and an empty link are each
        // refused with their own message. A share screen is still started for each, so screen()
        // must consume it.
        FacebookHelper.getInstance().shareImage(game, "", cb);
        assertTrue(screen(FacebookShareActivity.class).isFinishing());
        FacebookHelper.getInstance().shareImage(game, new File(app.getCacheDir(), "none.png").getPath(), cb);
        screen(FacebookShareActivity.class);
        FacebookHelper.getInstance().shareLink(game, "", cb);
        screen(FacebookShareActivity.class);
        assertEquals(Arrays.asList("error no picture", "error no picture", "error no link"), got);

        // Valid content with no Facebook app shows a toast, cancels, asks nothing and ends the
        // screen. The bitmap share below does the same.
        FacebookHelper.getInstance().shareLink(game, "http://velvorix.test/news", cb);
        Activity share = screen(FacebookShareActivity.class);
        assertEquals("Facebook is not installed.", ShadowToast.getTextOfLatestToast());
        assertEquals("cancel", last());
        assertNull(asked(share));
        assertTrue(share.isFinishing());
        FacebookHelper.getInstance().shareImage(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), cb);
        assertNull(asked(screen(FacebookShareActivity.class)));
        assertEquals(Arrays.asList("error no picture", "error no picture", "error no link", "cancel", "cancel"), got);
    }

    @Test
    public void sharePhotoThatCannotBeShownEndsTheScreen() throws IOException {
        installFacebook();
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the share screen cannot take photos (the SDK has not been set up)
        ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", null);
        try {
            FacebookHelper.getInstance().shareImage(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), cb);
            Activity share = screen(FacebookShareActivity.class);
            assertNull(asked(share));
            assertTrue(share.isFinishing());
            FacebookHelper.getInstance().shareImage(game, file.getPath(), cb);
            share = screen(FacebookShareActivity.class);
            assertNull(asked(share));
            assertTrue(share.isFinishing());
            assertEquals(Arrays.asList("error can not show", "error can not show"), got);
        } finally {
            // Initialises the SDK again in finally, so later steps and tests have it set up even
            // if an assertion failed.
            FacebookSdk.sdkInitialize(app);
        }

        // an image that does not decode closes the screen also when the game set no callback
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Stores Base64 of bytes that are not an image under "share_image". With invalid image
        // data disallowed above, decoding these bytes fails.
        FileUtil.setSPString(app, "share_image", Base64.encodeToString("no image".getBytes(), Base64.DEFAULT));
        TestGame.init(meta());
        Intent intent = new Intent(app, FacebookShareActivity.class).putExtra("contentType", "imageBase64");
        // The screen is started directly rather than through the helper, with the "imageBase64"
        // content type, and must end itself.
        assertTrue(Robolectric.buildActivity(FacebookShareActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void gameInvitationLooksUpEachRecipient() throws Exception {
        serve(exchange -> {
            String id = exchange.getRequestURI().getPath().substring(1);
            if (id.equals("33")) {
                reply(exchange, 404, "{}");
            } else {
                reply(exchange, 200, "{\"id\":\"" + id + "\",\"name\":\"N" + id
                        + "\",\"picture\":{\"data\":{\"url\":\"http://pic/" + id + "\"}}}");
            }
        });
        FacebookHelper.getInstance().requestGameInvitation(game, "Join", "Play with me", cb);
        Activity invite = screen(FacebookGameInvitationActivity.class);
        Intent asked = asked(invite);
        assertEquals("com.facebook.stand_in.GAME_REQUEST", asked.getAction());
        assertEquals("Join", asked.getStringExtra("title"));
        assertEquals("Play with me", asked.getStringExtra("message"));
        assertEquals("APP_NON_USERS", asked.getStringExtra("filters"));
        // Each id in "to" is looked up on the server, and the success arrives only after the
        // answers are posted to the main looper, hence await.
        shadowOf(invite).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("to", new String[] {"11", "22"}));
        await(1);
        assertEquals("invited 11/N11/http://pic/11 22/N22/http://pic/22", last());
        assertTrue(invite.isFinishing());

        // A failed look-up still ends the chain with a success.
        FacebookHelper.getInstance().requestGameInvitation(game, "Join", "", cb);
        invite = screen(FacebookGameInvitationActivity.class);
        shadowOf(invite).receiveResult(asked(invite), Activity.RESULT_OK, new Intent().putExtra("to", new String[] {"33", "44"}));
        await(2);
        // Only the prefix and the 44 entry are checked; what the 404 look-up contributes is left
        // open.
        assertTrue(last(), last().startsWith("invited ") && last().endsWith(" 44/N44/http://pic/44"));

        // The three cases are: RESULT_OK with no recipients, which cancels; RESULT_CANCELED, which
        // cancels; and an "error" extra, which reports its text. subList(2, 5) skips the two
        // earlier invitation successes.
        Intent[] answers = {new Intent(), null, new Intent().putExtra("error", "quota")};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        for (int i = 0; i < answers.length; i++) {
            FacebookHelper.getInstance().requestGameInvitation(game, "Join", "Play", cb);
            invite = screen(FacebookGameInvitationActivity.class);
            shadowOf(invite).receiveResult(asked(invite), codes[i], answers[i]);
            assertTrue(invite.isFinishing());
        }
        assertEquals(Arrays.asList("cancel", "cancel", "error quota"), got.subList(2, 5));
    }

    @Test
    public void friendsOfTheSignedInUser() throws Exception {
        // A one-element array, so the lambda can read a new body after the test swaps it for the
        // second call.
        final String[] body = {"{\"data\":[{\"id\":\"1\",\"name\":\"A\"},{\"id\":\"2\",\"name\":\"B\"}]}"};
        final List<String> paths = new ArrayList<>();
        serve(exchange -> {
            paths.add(exchange.getRequestURI().toString());
            reply(exchange, 200, body[0]);
        });
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", ALL));
        Profile.setCurrentProfile(new Profile("42", "Ann"));
        // A full session makes sign-in finish at once. The friends request below then uses this
        // user's uid and token, as the recorded path "/42/friends?access_token=tok" shows.
        FacebookHelper.getInstance().requestLogin(game, cb);
        screen(FacebookSignInActivity.class);

        FacebookHelper.getInstance().getUserFriends(game, cb);
        // Waits for two entries because the sign-in success is the first one.
        await(2);
        // The friends response holds no pictures. Each picture URL is built from the friend's id,
        // and the signed-in user's URL is built the same way.
        assertEquals("friends 1/A/http://graph.facebook.com/1/picture?type=large"
                + " 2/B/http://graph.facebook.com/2/picture?type=large", last());
        assertEquals(Arrays.asList("/42/friends?access_token=tok"), paths);
        FacebookUser user = FacebookHelper.getInstance().getSignInUser();
        assertEquals("42/Ann/http://graph.facebook.com/42/picture?type=large", users(Arrays.asList(user)).trim());

        // An empty "data" array reaches the callback as a null list, not an empty one.
        body[0] = "{\"data\":[]}";
        FacebookHelper.getInstance().getUserFriends(game, cb);
        await(3);
        assertEquals("friends null", last());
    }

    @Test
    public void appEventsGoOutOnlyWhenLoggerEnabledForGooglePay() {
        // LogUtil's switches are static, so they are saved here, forced on so debug logs are
        // written, and restored in finally.
        boolean enable = LogUtil.enable;
        boolean showD = LogUtil.showD;
        LogUtil.enable = true;
        LogUtil.showD = true;
        try {
            // events() reads the "AppEventsLogger" tag, so clearing the log first leaves only the
            // events of this test.
            ShadowLog.clear();
            FacebookLogger logger = FacebookLogger.getInstance();
            logger.checkState(game);
            logger.logAchievedLevelEvent("5");
            logger.logPurchasedEvent(1, "gem", "p1", "USD", new BigDecimal("0.99"));
            FacebookHelper.getInstance().activateApp(game);
            FacebookHelper.getInstance().deactivateApp(game);
            List<String> events = events();
            // Four events in order: level achieved, purchase, activateApp and deactivateApp.
            assertEquals(4, events.size());
            assertEquals("app fb-app event fb_mobile_level_achieved parameters {fb_level=5}", events.get(0));
            assertTrue(events.get(1), events.get(1).startsWith("app fb-app purchase 0.99 USD parameters {")
                    && events.get(1).contains("fb_content_id=p1"));
            assertEquals(Arrays.asList("activateApp android.app.Activity", "deactivateApp android.app.Activity"),
                    events.subList(2, 4));

            // Two app-call result broadcasts. Only c2 carries an error status, and it is logged as
            // failed.
            String[] calls = {"c1", "c2"};
            for (String call : calls) {
                Intent result = new Intent("com.facebook.platform.AppCallResultBroadcast")
                        .putExtra("com.facebook.platform.protocol.CALL_ID", call)
                        .putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", "share");
                if (call.equals("c2")) {
                    result.putExtra("com.facebook.platform.status.ERROR", "failed");
                }
                new FacebookReceiver().onReceive(app, result);
            }
            String log = ShadowLog.getLogsForTag(LogUtil.tag).toString();
            assertTrue(log, log.contains("call c1 succeeded.") && log.contains("call c2 failed."));

            // Google pay is asked again on each call.
            GameSettings.payChannel = 1;
            ShadowLog.clear();
            // The logger readied above now drops the level event, because pay channel 1 is checked
            // at the time of the call.
            logger.logAchievedLevelEvent("6");
            assertEquals(0, events().size());

            // For each removed key, init and checkState leave the logger not ready, and both a
            // level event and a registration event are dropped.
            String[] missing = {"facebook_logger_enable", "VELVORIX_PAY_CHANNEL", "com.facebook.sdk.ApplicationId"};
            for (String key : missing) {
                Bundle meta = meta();
                meta.remove(key);
                TestGame.init(meta);
                FacebookLogger.getInstance().checkState(game);
                assertFalse(key, FacebookLogger.getInstance().isReady());
                FacebookLogger.getInstance().logAchievedLevelEvent("7");
                FacebookLogger.getInstance().logCompletedRegistrationEvent("email");
                assertEquals(key, 0, events().size());
            }
            // Without an app id the helper does nothing at all.
            FacebookHelper.getInstance().checkState(game);
            FacebookHelper.getInstance().requestLogin(game, cb);
            FacebookHelper.getInstance().activateApp(game);
            // requestLogin started no screen and activateApp wrote no event.
            assertNull(shadowOf(game).getNextStartedActivity());
            assertEquals(0, events().size());
        } finally {
            LogUtil.enable = enable;
            LogUtil.showD = showD;
        }
    }

    /**
     * Message texts under the "AppEventsLogger" tag, in the order they were logged.
     */
    private static List<String> events() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
