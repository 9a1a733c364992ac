package com.velvorix.support;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.velvorix.support.base.GameSettings;
import com.velvorix.support.components.GameSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameSupportTest {

    @Test
    public void initAndStartUpReachInitSuccess() {
        Bundle meta = new Bundle();
        meta.putInt("VELVORIX_APP_ID", 12345);
        meta.putInt("VELVORIX_PUBLISHMENT_AREA", 2);
        GameSettings.payCurrency = "";
        TestGame.init(meta);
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
