package com.velvorix.support;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameSupportTest {

    @Test
    public void initAndStartUpReachInitSuccess() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putInt("VELVORIX_APP_ID", 12345);
        meta.putString("VELVORIX_DOMAIN", "127.0.0.1:1");
        meta.putInt("VELVORIX_PUBLISHMENT_AREA", 2);
        app.getApplicationInfo().metaData = meta;
        GameSupport.getInstance().initApplication(app, 0, "1.0", 86868);
        assertEquals("12345", GameSettings.appId);
        assertEquals("TWD", GameSettings.payCurrency);

        final List<Integer> actions = new ArrayList<>();
        GameSupport.getInstance().setPlatformBaseInitProcessListener((activity, action) -> actions.add(action));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSupport.getInstance().onCreate(activity, false);
        assertEquals(1, actions.size());
        assertEquals(GameSupport.ACTION_INIT_SUCCESS, (int) actions.get(0));
    }
}
