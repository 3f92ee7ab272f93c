/*
 * Tests of SDK start-up. newInstance must build a QuadaNiaChannel from the shipped config, and
 * init must record the game, fetch its config and activate the first run once. Shared prefs
 * persist across instances on the same activity, which is what lets a second init see that the
 * first run already happened.
 */
package com.quadania.mobileappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.QuadaNiaChannel;

import org.json.JSONObject;
import org.junit.Test;

/** The SDK created from the shipped config, then initialised. */
public class StartTest extends GameTestBase {

    @Test
    public void newInstanceLoadsConfigAndCreatesTheChannel() {
        assertEquals(QuadaNiaChannel.class, sdk.getClass());
        // The shipped config's appid is kept in the user info under "config.appid".
        assertEquals("100001", IZTLibBase.getUserInfo().get("config.appid"));
        IZTLibBase.delInstance();
        assertNull(IZTLibBase.getInstance());
        // delInstance clears both the instance and the user info.
        assertNull(IZTLibBase.getUserInfo());
    }

    @Test
    public void initRecordsGameAndFetchesTheGameConfig() throws Exception {
        init("6001");
        assertEquals("6001", ZTSharedPrefs.getString(activity, "game_id"));
        assertEquals("1", ZTSharedPrefs.getString(activity, "channel_id"));
        await(() -> !ZTSharedPrefs.getString(activity, "GAMECONFIG").isEmpty());
        JSONObject config = new JSONObject(ZTSharedPrefs.getString(activity, "GAMECONFIG"));
        assertEquals("qq6001x1", config.getJSONObject("channel_config").getString("qq_group_key"));
        // The config is fetched by POST from a path built from the game id, 4.6.1, channel id 1
        // and android.
        assertEquals("POST", lastRequest("/config/6001-4.6.1-1-android.json").method);
    }

    @Test
    public void firstRunActivatesOnceAndLaterRunsDoNot() {
        init("6002");
        // The first init for a game marks firstrun, records the install time and version, and
        // reports to /active.
        assertEquals("1", IZTLibBase.getUserInfo().get("firstrun"));
        assertFalse(ZTSharedPrefs.getString(activity, "firstInstallTime").isEmpty());
        assertEquals("1.0.0", ZTSharedPrefs.getString(activity, "LatestVersion"));
        await(() -> server.requests("/active").stream().anyMatch(r -> "6002".equals(r.params.get("game_id"))));

        IZTLibBase.newInstance(activity);
        init("6002");
        // A new instance on the same activity finds the saved prefs, so firstrun is absent.
        assertNull(IZTLibBase.getUserInfo().get("firstrun"));
    }
}
