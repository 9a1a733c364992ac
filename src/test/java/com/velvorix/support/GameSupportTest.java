/*
 * Robolectric tests that feed meta-data bundles through TestGame.init and check the static
 * GameSettings fields that GameSupport fills, then drive a test activity through onCreate,
 * onResume, onPause, onDestroy and release on the GameSupport singleton. They check what reaches
 * the init-process listener, the storage permission request and its dialogs, and the window and
 * gyroscope broadcasts. GameSettings and the singleton keep their state from one call to the next,
 * so restoreStatics puts back the values some tests change. In storage mode, onCreate asks for
 * STORAGE, answer() forwards the reply the way the game's activity would, and the listener hears a
 * single outcome.
 */
package com.velvorix.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.facebook.FacebookHelper;
import com.velvorix.support.utils.LogUtil;
import com.velvorix.support.utils.PermissionUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameSupportTest {

    /**
     * The only permission storage mode asks for; it is static so the static helper answer() can
     * name it in the forwarded result.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Init actions heard by the listener, in order; JUnit builds a new instance for each test, so
     * each test starts with an empty list.
     */
    private final List<Integer> actions = new ArrayList<>();

    /**
     * Resets the static fields that tests change, such as the logging flag a property-file test
     * turns off and the vendor type another test sets to "CP", so the next test sees the same
     * starting values.
     */
    @After
    public void restoreStatics() {
        LogUtil.enable = true;
        GameSettings.payCurrency = "";
        GameSettings.vendorType = "";
    }

    @Test
    public void initAndStartUpReachInitSuccess() {
        Bundle meta = new Bundle();
        meta.putInt("VELVORIX_APP_ID", 12345);
        meta.putInt("VELVORIX_PUBLISHMENT_AREA", 2);
        // Cleared first because init keeps a currency that is already set and only derives one
        // from the area when it is empty.
        GameSettings.payCurrency = "";
        TestGame.init(meta);
        assertEquals("12345", GameSettings.appId);
        assertEquals("TWD", GameSettings.payCurrency);

        // This local list hides the field; the lambda records into it.
        final List<Integer> actions = new ArrayList<>();
        GameSupport.getInstance().setPlatformBaseInitProcessListener((activity, action) -> actions.add(action));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bundle has no VELVORIX_PERMISSION_MODE, so nothing is requested and success is
        // reported before onCreate returns.
        GameSupport.getInstance().onCreate(activity, false);
        assertEquals(1, actions.size());
        assertEquals(GameSupport.ACTION_INIT_SUCCESS, (int) actions.get(0));
    }

    /**
     * An integer VELVORIX_APP_ID still lands as a string, as the test above shows; here every key
     * is a string or int and is copied as given.
     */
    @Test
    public void initFillsSettingsFromMetaDataAndDevice() {
        Bundle meta = new Bundle();
        meta.putString("VELVORIX_APP_ID", "A100");
        meta.putString("VELVORIX_DOMAIN", "127.0.0.1:8080");
        meta.putString("VELVORIX_TRACK_KEY", "KEY");
        meta.putInt("VELVORIX_PUBLISHMENT_AREA", 3);
        meta.putInt("VELVORIX_PLATFORM_SERVER", 4);
        meta.putInt("VELVORIX_PAY_CHANNEL", 2);
        TestGame.init(meta);
        assertEquals("A100", GameSettings.appId);
        assertEquals("127.0.0.1:8080", GameSettings.domain);
        assertEquals("KEY", GameSettings.trackKey);
        assertEquals(3, GameSettings.publishmentArea);
        assertEquals(4, GameSettings.platformServer);
        assertEquals(2, GameSettings.payChannel);
        assertEquals("KRW", GameSettings.payCurrency);
        // These last values are not in the bundle; init takes them from the Robolectric device and
        // the test package, so they hold only in that environment.
        assertEquals("en_US", GameSettings.locale);
        assertEquals(28, GameSettings.targetApi);
        assertEquals(35, GameSettings.deviceApi);
        assertEquals("4.8.945", GameSettings.versionName);
        assertEquals("com.velvorix.support", GameSettings.packageName);
        assertTrue(GameSettings.devicePhysicalWidth > 0 && GameSettings.devicePhysicalHeight > 0);

        // Init does not keep values from an earlier call: with no keys, appId falls back to "0"
        // and payChannel to -1.
        TestGame.init(new Bundle());
        assertEquals("0", GameSettings.appId);
        assertEquals(-1, GameSettings.payChannel);
    }

    /**
     * A CHANNEL_* key fills its setting only when the lower-case key is absent, and for the Google
     * client id CHANNEL_GOOGLE_CLIENT_ID beats CHANNEL_SERVER_CLIENT_ID.
     */
    @Test
    public void lowerCaseKeysOverrideChannelKeys() {
        Bundle meta = new Bundle();
        meta.putString("CHANNEL_SERVER_CLIENT_ID", "server");
        // The key is spelled exactly as init reads it.
        meta.putBoolean("CNANNEL_PERMISSION_USER_FRIEND", true);
        meta.putString("CHANNEL_GOOGLE_PUBLIC_KEY", "channelKey");
        meta.putString("CHANNEL_ONESTORE_APP_ID", "channelStore");
        TestGame.init(meta);
        assertEquals("server", GameSettings.googleClientId);
        assertTrue(GameSettings.facebookUserFriendsEnable);
        assertEquals("channelKey", GameSettings.googlePublicKey);
        assertEquals("channelStore", GameSettings.oneStoreAppId);

        // The same bundle is reused, so the earlier keys stay and each step adds one rival key to
        // show which one wins.
        meta.putString("CHANNEL_GOOGLE_CLIENT_ID", "channel");
        TestGame.init(meta);
        assertEquals("channel", GameSettings.googleClientId);

        // Lower-case keys win over every CHANNEL_* key, whether the value is a string or a
        // boolean.
        meta.putString("google_client_id", "lower");
        meta.putBoolean("facebook_user_friends_enable", false);
        meta.putString("google_public_key", "lowerKey");
        meta.putString("onestore_app_id", "lowerStore");
        TestGame.init(meta);
        assertEquals("lower", GameSettings.googleClientId);
        assertFalse(GameSettings.facebookUserFriendsEnable);
        assertEquals("lowerKey", GameSettings.googlePublicKey);
        assertEquals("lowerStore", GameSettings.oneStoreAppId);
    }

    @Test
    public void currencyFollowsAreaUnlessAlreadySet() {
        // Pairs by index: area 1 gives CNY, 2 TWD, 3 KRW, 4 JPY, 5 USD and 10 SGD, while area 7
        // has no currency and leaves it empty.
        int[] areas = {1, 2, 3, 4, 5, 10, 7};
        String[] currencies = {"CNY", "TWD", "KRW", "JPY", "USD", "SGD", ""};
        Bundle meta = new Bundle();
        for (int i = 0; i < areas.length; i++) {
            // Cleared on every round; otherwise the previous round's currency would be kept and
            // the next area ignored.
            GameSettings.payCurrency = "";
            meta.putInt("VELVORIX_PUBLISHMENT_AREA", areas[i]);
            TestGame.init(meta);
            assertEquals("area " + areas[i], currencies[i], GameSettings.payCurrency);
        }
        // A preset currency survives init even when the area (2, normally TWD) would give another
        // one.
        GameSettings.payCurrency = "EUR";
        meta.putInt("VELVORIX_PUBLISHMENT_AREA", 2);
        TestGame.init(meta);
        assertEquals("EUR", GameSettings.payCurrency);
    }

    @Test
    public void gameLocaleAppliesAtNextInit() {
        Application app = TestGame.init(new Bundle());
        // setGameLocale only stores the choice; GameSettings.locale changes at the next init.
        GameSupport.getInstance().setGameLocale(app, "ja_JP");
        // The later call with "fr" does not replace the stored "ja_JP", as the next init shows.
        GameSupport.getInstance().setGameLocale(app, "fr");
        assertEquals("en_US", GameSettings.locale);
        TestGame.init(new Bundle());
        assertEquals("ja_JP", GameSettings.locale);
    }

    @Test
    public void localeMapsRegionsAndUnsupportedLanguagesByServer() {
        // Each row is requested locale, platform server and resulting locale. Regions map to a
        // supported locale (zh_HK and zh_MO to zh_TW, en_SG to zh_CN). An unsupported language
        // such as pt_BR falls back by server: 3 gives ko_KR, 2 gives zh_TW and 0 gives en_US.
        String[][] cases = {
                {"zh_HK", "0", "zh_TW"}, {"zh_MO", "0", "zh_TW"}, {"en_SG", "0", "zh_CN"},
                {"en_GB", "0", "en_US"}, {"de_AT", "0", "de_DE"}, {"pt_BR", "3", "ko_KR"},
                {"pt_BR", "0", "en_US"}, {"pt_BR", "2", "zh_TW"}};
        Application app = RuntimeEnvironment.getApplication();
        for (String[] c : cases) {
            GameSupport.getInstance().setGameLocale(app, c[0]);
            Bundle meta = new Bundle();
            meta.putInt("VELVORIX_PLATFORM_SERVER", Integer.parseInt(c[1]));
            TestGame.init(meta);
            assertEquals(c[0] + " server " + c[1], c[2], GameSettings.locale);
        }
        // The last row's locale (zh_TW) is also applied to the application's resource
        // configuration, so its country is TW.
        assertEquals("TW", app.getResources().getConfiguration().locale.getCountry());
    }

    @Test
    public void startUpAsksPermissionThenLoadsPropsRunsHelpersAndSucceedsOnce() throws Exception {
        Bundle meta = storageMode();
        // With a Facebook application id present, FacebookHelper is ready once start-up succeeds.
        meta.putString("com.facebook.sdk.ApplicationId", "fb-app");
        Application app = TestGame.init(meta);
        // The property file is read from external storage, so it must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File prop = new File(Environment.getExternalStorageDirectory(), "EGLS/egls.prop");
        prop.getParentFile().mkdirs();
        // Mixed CRLF and LF line ends check that values are read without a trailing carriage
        // return ("7", not "7\r").
        Files.write(prop.toPath(), "OpenGodModeForWarrior=true\r\nlevel=7\n".getBytes(StandardCharsets.UTF_8));
        // The loaded flag is static; resetting it makes this start-up read the file again.
        GameSettings.isLoadedProperty = false;
        // Logging is switched off so the test can see that loading this file turns it back on.
        LogUtil.enable = false;
        GameSupport.getInstance().setPlatformBaseInitProcessListener((a, action) -> actions.add(action));

        Activity activity = activity();
        GameSupport.getInstance().onCreate(activity, false);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE}, asked.requestedPermissions);
        // The request code answer() forwards must match this one.
        assertEquals(86868, asked.requestCode);
        // Nothing is reported while the permission answer is pending.
        assertTrue(actions.isEmpty());

        // The shadow grant comes before the forwarded answer, so any permission check the code
        // makes after the callback also sees it granted.
        shadowOf(app).grantPermissions(STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList(GameSupport.ACTION_INIT_SUCCESS), actions);
        assertTrue(LogUtil.enable);
        assertEquals("7", GameSettings.sysPropData.get("level"));
        assertTrue(GameSettings.gamePropFile.isFile());
        assertTrue(FacebookHelper.getInstance().isReady());

        // A second onCreate on a new activity adds no action, because success is reported once.
        GameSupport.getInstance().onCreate(activity(), false);
        assertEquals(1, actions.size());
    }

    @Test
    public void deniedPermissionConfirmsThenDontAskAgainOffersCloseOrSettings() {
        Application app = TestGame.init(storageMode());
        GameSupport.getInstance().setPlatformBaseInitProcessListener((a, action) -> actions.add(action));
        Activity activity = activity();
        GameSupport.getInstance().onCreate(activity, false);

        // Set after the request but before the answer, since the denial handling asks the
        // rationale question when the result arrives.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        answer(activity, PackageManager.PERMISSION_DENIED);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // While the system may still ask, the confirm dialog offers only the positive button, and
        // pressing it requests the permission again.
        assertEquals(View.GONE, confirm.findViewById(R.id.negativeButton).getVisibility());
        confirm.findViewById(R.id.positiveButton).performClick();
        assertFalse(confirm.isShowing());
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertArrayEquals(new String[] {STORAGE}, again.requestedPermissions);
        assertTrue(actions.isEmpty());

        // A denial with no rationale is treated as "don't ask again" and leads to the select
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        Dialog select = ShadowDialog.getLatestDialog();
        assertNotSame(confirm, select);
        String message = ((TextView) select.findViewById(R.id.message)).getText().toString();
        assertTrue(message.endsWith(app.getString(R.string.egls_support_permission_select_externalstorage_message)));
        // Cleared so that only an activity started by the click below would show up.
        shadowOf(activity).clearNextStartedActivities();
        select.findViewById(R.id.positiveButton).performClick();
        // Closing reports that start-up went on without the needed permission and opens no screen.
        assertEquals(Arrays.asList(GameSupport.ACTION_INIT_WITHOUT_NECESSARY_PERMISSION), actions);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A third denial shows the select dialog again; its negative button opens this package's
        // app-details settings and reports the same action once more.
        answer(activity, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.velvorix.support", settings.getDataString());
        assertEquals(Arrays.asList(GameSupport.ACTION_INIT_WITHOUT_NECESSARY_PERMISSION,
                GameSupport.ACTION_INIT_WITHOUT_NECESSARY_PERMISSION), actions);
    }

    @Test
    public void resumedActivityBroadcastsWindowSizesUntilPaused() {
        Application app = TestGame.init(new Bundle());
        Activity activity = activity();
        View decor = activity.getWindow().getDecorView();
        // onResume starts listening for layout passes on the decor view; each pass broadcasts the
        // root size and the visible display frame.
        GameSupport.getInstance().onResume(activity);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        List<Intent> sent = sent(app, "com.egls.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");
        assertEquals(1, sent.size());
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // Both sizes are checked to be non-zero so that the equality checks below compare real
        // measurements and not a default.
        assertTrue(decor.getWidth() > 0 && visible.height() > 0);
        assertEquals(decor.getWidth(), sent.get(0).getIntExtra("windowRootWidth", -1));
        assertEquals(decor.getHeight(), sent.get(0).getIntExtra("windowRootHeight", -1));
        assertEquals(visible.width(), sent.get(0).getIntExtra("windowDisplayWidth", -1));
        assertEquals(visible.height(), sent.get(0).getIntExtra("windowDisplayHeight", -1));

        // After onPause a layout pass broadcasts nothing more, so the count stays 1.
        GameSupport.getInstance().onPause(activity);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, sent(app, "com.egls.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED").size());
    }

    @Test
    public void gyroscopeEventsBroadcastSwappedInPortraitUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The gyroscope is added before the support code starts listening, since the listener can
        // only attach to a sensor the manager reports.
        shadowOf(sensors).addSensor(gyroscope);
        TestGame.init(new Bundle());
        // The orientation captured at init decides the axis swap checked below.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, GameSettings.deviceOrientation);

        GameSupport.getInstance().startSensorEvent();
        // In portrait the first two axes are swapped: input {1, 2, 3} is broadcast as X 2, Y 1, Z
        // 3.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {1f, 2f, 3f}).build());
        List<Intent> sent = sent(app, "com.egls.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");
        assertEquals(1, sent.size());
        assertEquals(2f, sent.get(0).getFloatExtra("angularVelocityX", 0), 0);
        assertEquals(1f, sent.get(0).getFloatExtra("angularVelocityY", 0), 0);
        assertEquals(3f, sent.get(0).getFloatExtra("angularVelocityZ", 0), 0);

        // stopSensorEvent unregisters the listener, so the second event adds no broadcast.
        GameSupport.getInstance().stopSensorEvent();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {1f, 2f, 3f}).build());
        assertEquals(1, sent(app, "com.egls.support.ACTION_RECEIVER_SENSOR_GYROSCOPE").size());

        GameSupport.getInstance().startSensorEvent();
        // release also unregisters a running listener.
        GameSupport.getInstance().release(activity());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {1f, 2f, 3f}).build());
        assertEquals(1, sent(app, "com.egls.support.ACTION_RECEIVER_SENSOR_GYROSCOPE").size());
    }

    @Test
    public void queriesFollowSettings() {
        Bundle meta = new Bundle();
        // Area 4 is the JP publishment and pay channel 3 is MyCard.
        meta.putInt("VELVORIX_PUBLISHMENT_AREA", 4);
        meta.putInt("VELVORIX_PAY_CHANNEL", 3);
        TestGame.init(meta);
        GameSupport support = GameSupport.getInstance();
        assertTrue(support.isJPPublishment());
        assertFalse(support.isTWPublishment() || support.isDefaultPublishment());
        assertTrue(support.isMycardPay());
        assertFalse(support.isGooglePay() || support.isNonePay());
        // isCPGame and isSelfGame read vendorType directly, so setting it after init takes effect
        // at once.
        GameSettings.vendorType = "CP";
        assertTrue(support.isCPGame());
        assertFalse(support.isSelfGame());

        TestGame.init(new Bundle());
        support = GameSupport.getInstance();
        assertTrue(support.isDefaultPublishment());
        // The default pay channel -1 matches none of the NonePay, EglsPay or AdyenPay checks.
        assertFalse(support.isNonePay() || support.isEglsPay() || support.isAdyenPay());
    }

    @Test
    public void releaseDropsListenersAndHandlersAndNextOnCreateAsksAgain() {
        Application app = TestGame.init(storageMode());
        shadowOf(app).grantPermissions(STORAGE);
        GameSupport support = GameSupport.getInstance();
        support.setPlatformBaseInitProcessListener((a, action) -> actions.add(action));
        support.setSDKPurchaseHandler(GameScreensTest.purchases(new ArrayList<>()));
        Activity activity = activity();
        support.onCreate(activity, false);
        assertEquals(Arrays.asList(GameSupport.ACTION_INIT_SUCCESS), actions);

        support.onDestroy(activity);
        // release drops the purchase handler and the init listener, so the listener has to be set
        // again below.
        support.release(activity);
        assertFalse(support.isHaveSDKPurchaseHandler());
        support.setPlatformBaseInitProcessListener((a, action) -> actions.add(action));
        // Denied again, so the new onCreate must ask; release also resets the earlier success, and
        // the new activity reports success a second time.
        shadowOf(app).denyPermissions(STORAGE);
        Activity next = activity();
        support.onCreate(next, false);
        assertArrayEquals(new String[] {STORAGE}, shadowOf(next).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        answer(next, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList(GameSupport.ACTION_INIT_SUCCESS, GameSupport.ACTION_INIT_SUCCESS), actions);
    }

    /**
     * Permission mode 0 makes onCreate ask for STORAGE before it reports success.
     */
    static Bundle storageMode() {
        Bundle meta = new Bundle();
        meta.putInt("VELVORIX_PERMISSION_MODE", 0);
        return meta;
    }

    /**
     * setup() takes the activity through create, start and resume, so it has a laid-out window.
     */
    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game's activity forwarding the system's answer, as its onRequestPermissionsResult does. */
    static void answer(Activity activity, int result) {
        // Request code 86868 is the code onCreate uses for the storage request.
        PermissionUtil.onRequestPermissionsResult(activity, 86868, new String[] {STORAGE}, new int[] {result});
    }

    /**
     * Broadcasts are kept for the whole test, so the list grows and includes every earlier send
     * with that action.
     */
    private static List<Intent> sent(Application app, String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
