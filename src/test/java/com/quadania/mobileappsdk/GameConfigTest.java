/*
 * Tests for behaviour driven by the game config and the zone server. A test inits or logs in a
 * game through GameTestBase, then pumps the main looper until the fetched config is saved under
 * "GAMECONFIG" in shared prefs. It then checks the listener messages and the requests the shared
 * SdkServer recorded. Several SDK calls answer differently before and after the config arrives, so
 * the order of init, await and the call matters.
 */
package com.quadania.mobileappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import stubs.server.SdkServer;

/** Quit, and what the fetched game config and the zone server drive. */
public class GameConfigTest extends GameTestBase {

    /**
     * init returns before the config fetch finishes, so this waits until the config string saved
     * in prefs is non-empty.
     */
    private void initWithConfig(String gameId) {
        init(gameId);
        await(() -> !ZTSharedPrefs.getString(activity, "GAMECONFIG").isEmpty());
    }

    @Test
    public void quitIsMessageFour() {
        init("6001");
        sdk.quitQuadaNia();
        // Quit answers through message 4 with errcode 0.
        assertEquals(0, message(4)[1]);
    }

    @Test
    public void qqGroupFromTheGameConfig() {
        init("6001");
        sdk.isHasJoinQQGroup();
        // Before the config has landed, the QQ-group check answers -1; the same call after the
        // await answers 0.
        assertEquals(-1, message(20)[1]);

        // find returns the first match, so without the clear message(20) would return the earlier
        // -1 again.
        messages.clear();
        await(() -> !ZTSharedPrefs.getString(activity, "GAMECONFIG").isEmpty());
        sdk.isHasJoinQQGroup();
        assertEquals(0, message(20)[1]);
        sdk.joinQQGroup();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started URI ends with the URL-encoded "k=" followed by the config's qq_group_key,
        // which StartTest shows is qq6001x1 for game 6001.
        assertTrue(intent.getDataString().endsWith("k%3Dqq6001x1"));
    }

    @Test
    public void forumOpensWithAuthCodeWhenLoggedIn() {
        login("5008");
        await(() -> !ZTSharedPrefs.getString(activity, "GAMECONFIG").isEmpty());
        String authCode = ZTSharedPrefs.getString(activity, "auth_code");
        assertFalse(authCode.isEmpty());
        sdk.openBBSZTGame("5008", "1");
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://"));
        // The forum link carries the game id, the auth code saved at login, and the forum address
        // in encoded form.
        assertTrue(url, url.contains("game_id=5008&auth_code=" + authCode + "&url=http%3A%2F%2Fbbs.example%2F5008"));
    }

    @Test
    public void cheatAppCheckAndPackageLookup() {
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.cheat.map6003";
        // With this package installed, the cheat check for 6003 answers 0 once the fetched config
        // is in place.
        shadowOf(activity.getPackageManager()).installPackage(cheat);
        initWithConfig("6003");
        sdk.isHasWaiGua("6003", 1);
        assertEquals(0, message(24)[1]);

        messages.clear();
        // The saved config is overwritten with a waigua_config naming a package that is not
        // installed, and the next check answers -1, so the check reads the saved config at call
        // time.
        ZTSharedPrefs.putPair(activity, "GAMECONFIG", "{\"extra\":{\"waigua_config\":\"com.cheat.none\"}}");
        sdk.isHasWaiGua("6003", 1);
        assertEquals(-1, message(24)[1]);
        // isExistPack is true for the app's own package and false for a name that was never
        // installed.
        assertTrue(ZTBaseUtils.isExistPack(activity, activity.getPackageName()));
        assertFalse(ZTBaseUtils.isExistPack(activity, "com.cheat.none"));
    }

    @Test
    public void loginOkMeasuresTheNetworkAndReports() {
        initWithConfig("6004");
        sdk.loginOkQuadaNia("r1", "hero", "3", "z2", "zone two");
        assertEquals("hero", IZTLibBase.getUserInfo().get("charname"));
        // The report is sent in the background, and the server is shared across tests, so the wait
        // also matches this test's game_id.
        await(() -> lastRequest("/data-collect.php") != null
                && "6004".equals(lastRequest("/data-collect.php").params.get("game_id")));
        SdkServer.Request report = lastRequest("/data-collect.php");
        assertEquals("1", report.params.get("channel_id"));
        assertTrue(Long.parseLong(report.params.get("ping")) >= 0);
        // The report carries a measured ping of at least 0 and a download figure above 0.
        assertTrue(Long.parseLong(report.params.get("download")) > 0);
    }

    @Test
    public void zoneSavedAndLookedUpOnTheServer() {
        init("6001");
        AtomicReference<Bundle> answer = new AtomicReference<>();
        sdk.getZoneIdforServices("player9", "6001", answer::set);
        await(() -> answer.get() != null);
        // Before any save, the lookup answers an empty zoneid, not a missing one.
        assertEquals("", answer.get().getString("zoneid"));

        sdk.saveZoneId("player9", "6001", "z7");
        // Waits for the save's POST so that the lookup after it can see z7.
        await(() -> lastRequest("/game/area-log") != null && "POST".equals(lastRequest("/game/area-log").method));
        // The reference is reset so the next await waits for the new callback and does not pass on
        // the old answer.
        answer.set(null);
        ZTBaseUtils.getZoneIdforServices(activity, "player9", "6001", answer::set);
        await(() -> answer.get() != null);
        assertEquals("z7", answer.get().getString("zoneid"));
    }
}
