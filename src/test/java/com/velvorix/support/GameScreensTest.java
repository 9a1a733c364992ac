/*
 * Robolectric tests for the library's permission screen, its in-game browser and its dialog. Each
 * test sets the game up through TestGame and builds the activity with Robolectric. It then drives
 * it with clicks, back-key events, permission results, JavaScript callbacks or WebView link loads.
 * Finally it checks the permissions requested, the init actions or purchase calls recorded in
 * lists, finishing state, result codes and started intents. GameSettings.permissionContent is
 * static and is reset after every test.
 */
package com.velvorix.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvorix.support.activities.GameBrowserAcitivity;
import com.velvorix.support.activities.GamePermissionActivity;
import com.velvorix.support.base.Action.Step;
import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameDialog;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.interfaces.SDKPurchaseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    private final List<String> calls = new ArrayList<>();

    @After
    public void restoreStatics() {
        // permissionContent is static and the first test sets it, so it is reset to keep the text
        // out of later tests.
        GameSettings.permissionContent = "";
    }

    @Test
    public void permissionScreenShowsAppOnFirstRunAndAsksOnOk() {
        // The storage-mode meta-data from GameSupportTest, set up once so this counts as a first
        // run.
        Application app = TestGame.init(GameSupportTest.storageMode());
        GameSettings.permissionContent = "Storage keeps your replays.";
        List<Integer> actions = new ArrayList<>();
        // Records every action the init process reports. Only a single success is expected in the
        // end.
        GameSupport.getInstance().setPlatformBaseInitProcessListener((a, action) -> actions.add(action));
        Activity game = GameSupportTest.activity();
        // onCreate on the game activity starts the permission screen; the intent it started is
        // taken and built below.
        GameSupport.getInstance().onCreate(game, true);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GamePermissionActivity.class.getName(), started.getComponent().getClassName());

        GamePermissionActivity screen = Robolectric.buildActivity(GamePermissionActivity.class, started).setup().get();
        // On a first run the screen shows the app name, version and permission text, and asks for
        // nothing until OK is clicked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.group_permission).getVisibility());
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), text(screen, R.id.tv_permission_app_name));
        assertEquals("4.8.945", text(screen, R.id.tv_permission_app_version));
        assertEquals("Storage keeps your replays.", text(screen, R.id.tv_permission_content));
        assertNull(shadowOf(screen).getLastRequestedPermission());

        // OK asks for storage. After storage is granted and the result delivered, init reports
        // success once and the screen finishes.
        screen.findViewById(R.id.btn_permission_ok).performClick();
        assertEquals(GameSupportTest.STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(GameSupportTest.STORAGE);
        screen.onRequestPermissionsResult(86868, new String[] {GameSupportTest.STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(GameSupport.ACTION_INIT_SUCCESS), actions);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionScreenOkAgainAsksFromTheFirstEntry() {
        Application app = TestGame.init(GameSupportTest.storageMode());
        // Adds CAMERA as a second needed permission, so the screen moves on to it once storage is
        // granted.
        GameSupport.getInstance().getNecessaryPermissions().add(Manifest.permission.CAMERA);
        List<Integer> actions = new ArrayList<>();
        GameSupport.getInstance().setPlatformBaseInitProcessListener((a, action) -> actions.add(action));
        GamePermissionActivity screen = Robolectric.buildActivity(GamePermissionActivity.class).setup().get();
        screen.findViewById(R.id.btn_permission_ok).performClick();
        shadowOf(app).grantPermissions(GameSupportTest.STORAGE);
        screen.onRequestPermissionsResult(86868, new String[] {GameSupportTest.STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // CAMERA is denied while a rationale would be shown. A later OK reports no action, keeps
        // the screen open and asks for CAMERA again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.onRequestPermissionsResult(86868, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});

        screen.findViewById(R.id.btn_permission_ok).performClick();
        assertTrue(actions.isEmpty());
        assertFalse(screen.isFinishing());
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void permissionScreenAsksAtOnceAfterFirstRun() {
        TestGame.init(GameSupportTest.storageMode());
        // The second init makes this a later run, so the screen asks at once and keeps the
        // explanation group hidden.
        TestGame.init(GameSupportTest.storageMode());
        GamePermissionActivity screen = Robolectric.buildActivity(GamePermissionActivity.class).setup().get();
        assertNotNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(View.GONE, screen.findViewById(R.id.group_permission).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void browserLoadsPageWithBridgeAndReportsPaidPage() {
        TestGame.init(new Bundle());
        GameSupport.getInstance().setSDKPurchaseHandler(purchases(calls));
        GameBrowserAcitivity page = browser(Step.MYCARD_WEB_PAY, "http://127.0.0.1/pay");
        WebView web = page.findViewById(R.id.wv_browser);
        assertEquals("http://127.0.0.1/pay", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The page registers itself as the JavaScript interface under this name, and onCallback
        // receives the JSON it is sent.
        assertSame(page, shadowOf(web).getJavascriptInterface("EglsBrowserCallback"));

        // Action 2 with code 200 reports onFinish and closes the page.
        page.onCallback("{\"action\":2,\"code\":200}");
        assertEquals(Arrays.asList("onFinish"), calls);
        assertTrue(page.isFinishing());
    }

    @Test
    public void browserCallbackSucceedsOnlyForPayActionsWithCode200() {
        TestGame.init(new Bundle());
        GameSupport.getInstance().setSDKPurchaseHandler(purchases(calls));
        // Actions 3 and 4 with code 200 finish, and action 2 with code 202 reports its code.
        // Action 1 and text that is not JSON call nothing. The page closes in every case.
        String[] results = {"{\"action\":3,\"code\":200}", "{\"action\":4,\"code\":200}",
                "{\"action\":2,\"code\":202}", "{\"action\":1,\"code\":200}", "not json"};
        List<List<String>> expected = Arrays.asList(Arrays.asList("onFinish"), Arrays.asList("onFinish"),
                Arrays.asList("onError Web Pay Code Error(202)"), Collections.<String>emptyList(),
                Collections.<String>emptyList());
        for (int i = 0; i < results.length; i++) {
            calls.clear();
            GameBrowserAcitivity page = browser(Step.EC_WEB_PAY, "http://127.0.0.1/pay");
            page.onCallback(results[i]);
            assertEquals(results[i], expected.get(i), calls);
            assertTrue(results[i], page.isFinishing());
        }
    }

    @Test
    public void backKeyOnPromotionsReturnsFinishCodesAndElseFinishes() {
        TestGame.init(new Bundle());
        // Each pair is the page's step and the expected result step. Back is handled, finishes the
        // page and sets the result code to that step's ordinal. NONE returns NONE's own ordinal.
        Step[][] cases = {{Step.APP_RATING, Step.APP_RATING_FINISH},
                {Step.FACEBOOK_JOIN_FANS, Step.FACEBOOK_JOIN_FANS_FINISH},
                {Step.LINE_PROMOTION, Step.LINE_PROMOTION_FINISH}, {Step.NONE, Step.NONE}};
        for (Step[] c : cases) {
            GameBrowserAcitivity page = browser(c[0], "http://127.0.0.1/promo");
            assertTrue(back(page));
            assertTrue(c[0].name(), page.isFinishing());
            assertEquals(c[0].name(), c[1].ordinal(), shadowOf(page).getResultCode());
        }
    }

    @Test
    public void backKeyOnWebPayAsksBeforeLeaving() {
        TestGame.init(new Bundle());
        GameSupport.getInstance().setSDKPurchaseHandler(purchases(calls));
        // Back on a web-pay page shows a confirmation dialog. Its negative button closes the
        // dialog, keeps the page and reports nothing.
        GameBrowserAcitivity page = browser(Step.MYCARD_WEB_PAY, "http://127.0.0.1/pay");
        back(page);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.negativeButton).performClick();
        assertFalse(exit.isShowing() || page.isFinishing());
        assertTrue(calls.isEmpty());

        // Confirming with the positive button reports onFinish for MYCARD_WEB_PAY and onCancel for
        // the other two steps, and closes the page.
        Step[] pays = {Step.MYCARD_WEB_PAY, Step.EC_WEB_PAY, Step.EB_WEB_PAY};
        String[] outcome = {"onFinish", "onCancel", "onCancel"};
        for (int i = 0; i < pays.length; i++) {
            calls.clear();
            page = browser(pays[i], "http://127.0.0.1/pay");
            back(page);
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            assertEquals(pays[i].name(), Arrays.asList(outcome[i]), calls);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void myCardOpensAppLinksAsIntentsAndFallsBackToStore() {
        Application app = TestGame.init(new Bundle());
        GameBrowserAcitivity page = browser(Step.MYCARD_WEB_PAY, "https://127.0.0.1/mycard");
        WebView web = page.findViewById(R.id.wv_browser);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https link returns false, so the WebView loads it itself. Any other scheme is opened
        // as an ACTION_VIEW intent for that link.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/next"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "mycard://pay?order=1"));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("mycard://pay?order=1", opened.getDataString());

        // With activity checking on, only intents that resolve can be started. That is why the
        // store intents get ResolveInfo entries registered for them.
        shadowOf(app).checkActivities(true);
        String market = "market://details?id=com.example.wallet";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store());
        client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=wallet;package=com.example.wallet;end");
        assertEquals(market, shadowOf(page).getNextStartedActivity().getDataString());

        String web2 = "https://play.google.com/store/apps/details?id=com.example.other";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web2)), store());
        // Here the market page for this package has no resolve entry, so the https store page
        // opens instead.
        client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=wallet;package=com.example.other;end");
        assertEquals(web2, shadowOf(page).getNextStartedActivity().getDataString());
        // a plain link that nothing opens gives a toast, not the last link's store page
        client.shouldOverrideUrlLoading(web, "mycard://pay?order=2");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());

        GameBrowserAcitivity plain = browser(Step.NONE, "http://127.0.0.1/news");
        WebView plainWeb = plain.findViewById(R.id.wv_browser);
        // A NONE page keeps every link in its own WebView: it returns true and loads the URL
        // itself.
        assertTrue(shadowOf(plainWeb).getWebViewClient().shouldOverrideUrlLoading(plainWeb, "http://127.0.0.1/more"));
        assertEquals("http://127.0.0.1/more", shadowOf(plainWeb).getLastLoadedUrl());
    }

    @Test
    public void dialogShowsTextsAndHidesButtonWithoutListener() {
        // A reset without init is enough, because the dialog needs only an activity.
        TestGame.reset();
        int[] clicked = {0};
        GameDialog.Builder builder = new GameDialog.Builder(GameSupportTest.activity());
        // The negative button has a null listener, so it is hidden. Clicking the positive button
        // passes BUTTON_POSITIVE as which.
        builder.setTitle("Notice").setMessage("Update ready").setNegativeButton("Later", null)
                .setPositiveButton("Install", (dialog, which) -> clicked[0] = which);
        GameDialog dialog = builder.create();
        dialog.show();
        assertEquals("Notice", text(dialog.findViewById(R.id.title)));
        assertEquals("Update ready", text(dialog.findViewById(R.id.message)));
        assertEquals("Install", text(dialog.findViewById(R.id.positiveButton)));
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
    }

    /** The game's purchase handler, recording what the library reports. */
    static SDKPurchaseHandler purchases(final List<String> calls) {
        return new SDKPurchaseHandler() {
            public void onStart() {
                calls.add("onStart");
            }

            public void onFinish(Activity activity, boolean isRetryable) {
                calls.add("onFinish");
            }

            public void onError(Activity activity, boolean isRemoveOrder, String msg, boolean isSpecialCase) {
                calls.add("onError " + msg);
            }

            public void onCancel(Activity activity, boolean isRemoveOrder) {
                calls.add("onCancel");
            }

            public void onTry() {
                calls.add("onTry");
            }
        };
    }

    /**
     * Passes the URL and the Step's ordinal as "clientAction", and setup runs the page up to
     * resume, so the WebView has already loaded the URL.
     */
    private static GameBrowserAcitivity browser(Step action, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameBrowserAcitivity.class)
                .putExtra("url", url).putExtra("clientAction", action.ordinal());
        return Robolectric.buildActivity(GameBrowserAcitivity.class, intent).setup().get();
    }

    private static boolean back(Activity page) {
        // Sends a BACK key-down event straight to onKeyDown and returns whether the page handled
        // it.
        return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A ResolveInfo pointing at a store activity, so the shadow package manager can resolve the
     * store intents registered with it.
     */
    private static ResolveInfo store() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "com.android.vending.Store";
        return info;
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // The cast fails unless the view is a TextView.
        return ((TextView) view).getText().toString();
    }
}
