/*
 * Robolectric tests of the Google sign-in screens, Play Games achievements, the Firebase messaging
 * service and the AdMob reward ad, all run through the real helper singletons after TestGame.init
 * and GameSupport.onCreate. requestLogin starts GoogleSignInClientActivity, which opens a picker
 * with request code 9001; GoogleApiClientActivity opens one with 9003. The tests answer those
 * pickers with intents carrying id, email, server_auth_code, id_token or status_code extras. The
 * signed-in account is kept from one request to the next, so start() signs out first, and every
 * callback outcome is recorded in calls as a string so whole sequences can be compared.
 */
package com.velvorix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.beans.TradeInfo;
import com.velvorix.support.components.GameAdvertiser;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.google.firebase.FirebaseHelper;
import com.velvorix.support.google.firebase.FirebaseMesgService;
import com.velvorix.support.google.games.GoogleGamesHelper;
import com.velvorix.support.google.signin.GoogleApiClientActivity;
import com.velvorix.support.google.signin.GoogleSignInClientActivity;
import com.velvorix.support.google.signin.GoogleSignInHelper;
import com.velvorix.support.interfaces.SDKActionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {

    /**
     * Callback outcomes in the order they arrive, one string each.
     */
    private final List<String> calls = new ArrayList<>();

    /** The game's sign-in callback: records what it hears. */
    private final GoogleSignInHelper.GoogleSignInCallback callback = new GoogleSignInHelper.GoogleSignInCallback() {
        public void onGetIdToken(String idToken, String uid, String name) {
            // Recorded as "idToken <token> <uid> <name>"; the tests show the name is the email
            // from the picker result.
            calls.add("idToken " + idToken + " " + uid + " " + name);
        }

        public void onGetAuthCode(String authCode, String uid, String name) {
            calls.add("authCode " + authCode + " " + uid + " " + name);
        }

        public void onCancel() {
            calls.add("cancel");
        }

        public void onError(String message) {
            // The message is dropped so that tests compare only the kind of outcome.
            calls.add("error");
        }
    };

    /** Signed out, the game initialised with the meta-data and its activity created. */
    private Activity start(Bundle meta) {
        // Without this, an account kept from an earlier sign-in would answer silently and no
        // picker would open.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        TestGame.init(meta);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSupport.getInstance().onCreate(activity, false);
        return activity;
    }

    /**
     * Uses the lower-case key, which takes priority over every CHANNEL_* key at init.
     */
    private static Bundle clientId() {
        Bundle meta = new Bundle();
        meta.putString("google_client_id", "client-1");
        return meta;
    }

    /**
     * The code and token are built from the id ("u1" gives "code-u1" and "token-u1"), so a
     * recorded call shows which user answered.
     */
    private static Intent user(String id, String email) {
        Intent data = new Intent();
        data.putExtra("id", id);
        data.putExtra("email", email);
        data.putExtra("server_auth_code", "code-" + id);
        data.putExtra("id_token", "token-" + id);
        return data;
    }

    /** The next screen started (Robolectric lists them for the whole app), or null. */
    private static ShadowActivity.IntentForResult next(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Android starts the screen the game's activity asked for. */
    private static <T extends Activity> T launch(Activity from, Class<T> type) {
        // The started intent must name the expected screen; it is then used to build that screen
        // so its extras reach it.
        Intent started = next(from).intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The user answers the sign-in screen the activity opened with the given request code. */
    private static void answerPicker(Activity activity, int requestCode, int resultCode, Intent data) {
        // Delivers the result to the screen's onActivityResult under the request code the picker
        // was opened with.
        shadowOf(activity).receiveResult(picker(activity, requestCode), resultCode, data);
    }

    /** The sign-in screen the activity opened with the given request code. */
    private static Intent picker(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult picker = next(activity);
        // Each picker is checked to be a sign-in intent with the expected request code before it
        // is answered.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, picker.intent.getAction());
        assertEquals(requestCode, picker.requestCode);
        return picker.intent;
    }

    @Test
    public void signInThroughPickerThenKeptAccountReused() {
        Activity game = start(clientId());
        GoogleSignInHelper.getInstance().requestLogin(game, callback);
        GoogleSignInClientActivity screen = launch(game, GoogleSignInClientActivity.class);
        // A successful answer reaches onGetAuthCode with the server auth code, the id and the
        // email, and the screen finishes itself.
        answerPicker(screen, 9001, Activity.RESULT_OK, user("u1", "a@b.c"));
        assertEquals(Arrays.asList("authCode code-u1 u1 a@b.c"), calls);
        assertTrue(screen.isFinishing());

        // the kept account answers at once, no picker
        GoogleSignInHelper.getInstance().requestLogin(game, callback);
        screen = launch(game, GoogleSignInClientActivity.class);
        // With an account kept, the second screen opens no picker and repeats the same auth-code
        // callback.
        assertNull(next(screen));
        assertEquals("authCode code-u1 u1 a@b.c", calls.get(1));
        assertTrue(screen.isFinishing());

        // a kept account without a server auth code goes through the picker for a new one
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        GoogleSignInHelper.getInstance().requestLogin(game, callback);
        // This answer has no server_auth_code, so the account it leaves behind cannot satisfy the
        // next request silently.
        answerPicker(launch(game, GoogleSignInClientActivity.class), 9001, Activity.RESULT_OK,
                new Intent().putExtra("id", "u2").putExtra("email", "d@e.f"));
        GoogleSignInHelper.getInstance().requestLogin(game, callback);
        answerPicker(launch(game, GoogleSignInClientActivity.class), 9001, Activity.RESULT_OK, user("u2", "d@e.f"));
        // The fourth call is the auth code from the fresh picker answer.
        assertEquals("authCode code-u2 u2 d@e.f", calls.get(3));
    }

    @Test
    public void signInClientErrorsBackAndMissingClientId() {
        Activity game = start(clientId());
        GoogleSignInHelper.getInstance().requestLogin(game, callback);
        GoogleSignInClientActivity screen = launch(game, GoogleSignInClientActivity.class);
        // RESULT_OK alone is not success: a result with a status code is reported through onError.
        Intent failure = new Intent().putExtra("status_code", 7).putExtra("status_message", "network");
        answerPicker(screen, 9001, Activity.RESULT_OK, failure);
        assertEquals(Arrays.asList("error"), calls);

        GoogleSignInHelper.getInstance().requestLogin(game, callback);
        screen = launch(game, GoogleSignInClientActivity.class);
        picker(screen, 9001);
        // Back pressed while the picker is pending is consumed, reported as cancel, and finishes
        // the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("error", "cancel"), calls);
        assertTrue(screen.isFinishing());

        // the client id is gone by the time the screen starts
        GoogleSignInHelper.getInstance().requestLogin(game, callback);
        // The client id is cleared after requestLogin but before the screen starts, so the
        // screen's own check fails: error, no picker.
        GameSettings.googleClientId = "";
        screen = launch(game, GoogleSignInClientActivity.class);
        assertNull(next(screen));
        assertEquals(Arrays.asList("error", "cancel", "error"), calls);
        assertTrue(screen.isFinishing());
        // GoogleApiClientActivity with no client id also reports an error and finishes at once.
        GoogleApiClientActivity api = Robolectric.buildActivity(GoogleApiClientActivity.class).setup().get();
        assertEquals(4, calls.size());
        assertEquals("error", calls.get(3));
        assertTrue(api.isFinishing());
    }

    @Test
    public void apiClientActivitySilentPickerCancelAndLogout() {
        Activity game = start(clientId());
        GoogleSignInHelper.getInstance().requestLogin(game, callback);
        // Discards the client screen that requestLogin started; the API client screen is built
        // directly instead and still reports to the callback registered here.
        next(game);

        // nobody signed in: the picker opens; backing out of it is status 12501 -> cancel
        GoogleApiClientActivity screen = Robolectric.buildActivity(GoogleApiClientActivity.class).setup().get();
        answerPicker(screen, 9003, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("cancel"), calls);
        assertTrue(screen.isFinishing());

        // the user signs in: the id token wins
        screen = Robolectric.buildActivity(GoogleApiClientActivity.class).setup().get();
        // The API client screen reports the id token through onGetIdToken, not the auth code.
        answerPicker(screen, 9003, Activity.RESULT_OK, user("u2", "x@y.z"));
        assertEquals("idToken token-u2 u2 x@y.z", calls.get(1));
        assertTrue(screen.isFinishing());

        // signed in: silent sign-in answers without the picker
        screen = Robolectric.buildActivity(GoogleApiClientActivity.class).setup().get();
        assertNull(next(screen));
        // The silent sign-in uses the kept account u2 and reports the same token again.
        assertEquals("idToken token-u2 u2 x@y.z", calls.get(2));

        // logout flag: signed out first, so the picker opens although an account was kept
        GoogleSignInHelper.getInstance().setNeedLogout(true);
        screen = Robolectric.buildActivity(GoogleApiClientActivity.class).setup().get();
        // With the logout flag, no silent answer arrives before the picker is answered.
        assertEquals(3, calls.size());
        answerPicker(screen, 9003, Activity.RESULT_OK, user("u3", "n@m.o"));
        assertEquals("idToken token-u3 u3 n@m.o", calls.get(3));
        // the flag is spent: the next screen is silent again
        screen = Robolectric.buildActivity(GoogleApiClientActivity.class).setup().get();
        assertNull(next(screen));
        assertEquals("idToken token-u3 u3 n@m.o", calls.get(4));

        // a lasting failure of the picker is an error, not another picker
        GoogleSignInHelper.getInstance().setNeedLogout(true);
        screen = Robolectric.buildActivity(GoogleApiClientActivity.class).setup().get();
        // Status 7 with the flag set is reported as an error and opens no further picker.
        answerPicker(screen, 9003, Activity.RESULT_OK, new Intent().putExtra("status_code", 7));
        assertNull(next(screen));
        assertEquals("error", calls.get(5));
        assertTrue(screen.isFinishing());
    }

    private static Bundle gamesId(String appId) {
        Bundle meta = clientId();
        // The Play Games app id is added on top of the Google client id.
        meta.putString("com.google.android.gms.games.APP_ID", appId);
        return meta;
    }

    @Test
    public void playGamesAchievementsAfterResolution() {
        Activity game = start(gamesId("123456"));
        GoogleGamesHelper games = GoogleGamesHelper.getInstance();
        // Not signed in, the connection fails and its resolution opens the sign-in intent on the
        // game's activity with request 9001.
        games.signInAchievement();
        // not signed in: the failed connection starts its resolution with request 9001
        picker(game, 9001);
        assertTrue(games.isInitAchievement());
        assertFalse(games.isSignInAchievement());

        // the user signs in to Google; the game forwards the resolution result
        GoogleSignInHelper.getInstance().requestLogin(game, callback);
        answerPicker(launch(game, GoogleSignInClientActivity.class), 9001, Activity.RESULT_OK, user("p1", "p@q.r"));
        // The game forwards the resolution result itself; only then does the helper count as
        // signed in.
        games.onActivityResult(9001, Activity.RESULT_OK, null);
        assertTrue(games.isSignInAchievement());

        games.unlockAchievement("first_win");
        games.incrementAchievement("collector", 3);
        // Increments add up: 3 + 2 gives 5 steps for "collector", which the achievements screen
        // carries in its "steps" bundle.
        games.incrementAchievement("collector", 2);
        games.openAchievement(game);
        ShadowActivity.IntentForResult shown = next(game);
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, shown.intent.getAction());
        assertEquals(Arrays.asList("first_win"), shown.intent.getStringArrayListExtra("unlocked"));
        assertEquals(5, shown.intent.getBundleExtra("steps").getInt("collector"));

        // A disconnect ends the session, but the Google account is still kept, so the next
        // signInAchievement succeeds without a resolution.
        games.disconnectAchievement();
        assertFalse(games.isSignInAchievement());
        games.signInAchievement();
        assertTrue(games.isSignInAchievement());
        games.signOutAchievement();
        assertFalse(games.isSignInAchievement());
        // Once signed out, openAchievement starts nothing.
        games.openAchievement(game);
        assertNull(next(game));
        // signed out of Google: connecting needs the resolution again
        games.signInAchievement();
        picker(game, 9001);
    }

    @Test
    public void playGamesOffWithoutAppId() {
        // Both a missing id and "0" leave Play Games off: not ready, not initialised, and neither
        // call starts a screen.
        for (String appId : new String[]{null, "0"}) {
            Activity game = start(gamesId(appId));
            GoogleGamesHelper games = GoogleGamesHelper.getInstance();
            assertFalse(games.isReady());
            assertFalse(games.isInitAchievement());
            games.signInAchievement();
            games.openAchievement(game);
            assertNull(next(game));
        }
    }

    private static Intent push(String action) {
        // An explicit intent aimed at the app's messaging service, as the platform would deliver
        // it.
        return new Intent(action).setClass(RuntimeEnvironment.getApplication(), FirebaseMesgService.class);
    }

    private static void deliver(Intent intent) {
        // Creates the service and hands it the intent with flags 0 and start id 1, which runs its
        // handling of that one intent.
        Robolectric.buildService(FirebaseMesgService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void firebaseTokenAndNotificationWithMetaIconAndColour() {
        GameSettings.firebaseToken = "";
        Bundle meta = new Bundle();
        meta.putInt("com.google.firebase.messaging.default_notification_icon", R.drawable.velvorix_support_media_play);
        meta.putInt("com.google.firebase.messaging.default_notification_color", android.R.color.holo_red_dark);
        meta.putString("com.google.firebase.messaging.default_notification_channel_id", "news");
        Activity game = start(meta);
        assertTrue(FirebaseHelper.getInstance().isReady());
        // With meta-data present, start-up fetches a token, so it is no longer empty.
        assertFalse(GameSettings.firebaseToken.isEmpty());

        // A new-token event replaces the stored token with the one in the "token" extra.
        deliver(push(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fresh"));
        assertEquals("fresh", GameSettings.firebaseToken);

        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(push(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "s").putExtra("k", "v"));
        // A data-only message, with no gcm.notification keys, posts no notification.
        assertEquals(0, shadowOf(nm).size());

        deliver(push(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.title", "Hi").putExtra("gcm.notification.body", "Come back"));
        // The notification uses the message title and body, the icon, colour and channel from
        // meta-data, and an activity content intent; it is posted with id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.velvorix_support_media_play, n.getSmallIcon().getResId());
        assertEquals(game.getResources().getColor(android.R.color.holo_red_dark), n.color);
        assertEquals("news", n.getChannelId());
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
    }

    @Test
    public void firebaseFallbacksWithoutMeta() {
        GameSettings.firebaseToken = "";
        Activity game = start(new Bundle());
        // Without meta-data, FirebaseHelper is not ready and the token stays empty, but an
        // incoming message is still shown.
        assertFalse(FirebaseHelper.getInstance().isReady());
        assertEquals("", GameSettings.firebaseToken);

        deliver(push(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("gcm.notification.title", "T"));
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        // A missing body becomes empty text, and the icon and colour fall back to fixed values.
        assertEquals("", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.velvorix_push_icon, n.getSmallIcon().getResId());
        assertEquals(0xFF1E88E5, n.color);
    }

    @Test
    public void adMobRewardShownThenClosedAndErrorOnFinishedActivity() {
        Bundle meta = new Bundle();
        // Ads need the enable flag, the AdMob application id and the reward video unit id.
        meta.putBoolean("google_admob_enable", true);
        meta.putString("com.google.android.gms.ads.APPLICATION_ID", "app-1");
        meta.putString("google_admob_video_id", "unit-1");
        TestGame.init(meta);
        GameAdvertiser.initApplication(GameSupport.getInstance().getApplication());
        GameSupport.getInstance().setSDKActionHandler(new AdHandler());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameAdvertiser.onCreate(game);
        // The ads are shown only after TestGame.idle; the reward show below relies on the ad being
        // ready by then.
        TestGame.idle();

        // A "banner" request produces no callback here; only "reward" reports show and then close.
        GameAdvertiser.showAd(game, "banner", "{}");
        assertEquals(0, calls.size());
        GameAdvertiser.showAd(game, "reward", "{}");
        assertEquals(Arrays.asList("show", "close"), calls);

        TestGame.idle();
        // The activity is finished before the next reward request, which then reports onAdError
        // instead of showing.
        game.finish();
        GameAdvertiser.showAd(game, "reward", "{}");
        assertEquals(Arrays.asList("show", "close", "error"), calls);
    }

    /** The game's action handler: only the ad callbacks matter here. */
    private class AdHandler implements SDKActionHandler {
        public void onHandleInit(int code, String msg) {
        }

        public void onHandleProfile(int code, String msg) {
        }

        public void onHandleAgreement(boolean isShow) {
        }

        public void onHandleLogin(int code, String tokenID, String tokenInfo, String loginType, String labelInfo, String extras) {
        }

        public void onHandleLogout() {
        }

        public void onHandleChannelBind(int code, String msg, String channelID, String userID) {
        }

        public void onHandleTokenFailure() {
        }

        public void onHandlePurchase(int code, TradeInfo tradeInfo, String extra) {
        }

        public void onHandleShare(int code, int payChannelId, String extra) {
        }

        public void onHandleExit(boolean show) {
        }

        public void onHandleAppsFlyerData(int code, int eventId, Map<String, String> map) {
        }

        /**
         * Each ad callback records a name so the test can check the order show, close, error.
         */
        public void onAdShow() {
            calls.add("show");
        }

        public void onAdSkip() {
            calls.add("skip");
        }

        public void onAdClose() {
            calls.add("close");
        }

        public void onAdError() {
            calls.add("error");
        }
    }
}
