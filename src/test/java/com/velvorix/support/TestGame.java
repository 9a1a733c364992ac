package com.velvorix.support;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.velvorix.support.components.GameSupport;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side in tests: every test class shares one Robolectric sandbox (the native stand-in
 * loads once per class loader), so the library's singletons are dropped before each test.
 */
public final class TestGame {

    private static final String[] SINGLETONS = {
            "com.velvorix.support.components.GameSupport",
            "com.velvorix.support.appsflyer.AppsFlyerHelper",
            "com.velvorix.support.facebook.FacebookHelper",
            "com.velvorix.support.facebook.FacebookLogger",
            "com.velvorix.support.google.signin.GoogleSignInHelper",
            "com.velvorix.support.google.games.GoogleGamesHelper",
            "com.velvorix.support.google.firebase.FirebaseHelper",
            "com.velvorix.support.google.admob.AdMobHelper",
            "com.velvorix.support.line.LINEHelper",
    };

    private TestGame() {
    }

    /** Drops the library's singletons, so the next getInstance() starts fresh. */
    public static void reset() {
        try {
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Resets, sets the meta-data the game's manifest would hold, and runs the game's init. */
    public static Application init(Bundle meta) {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().metaData = meta;
        GameSupport.getInstance().initApplication(app, 0, "1.0", 86868);
        return app;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
