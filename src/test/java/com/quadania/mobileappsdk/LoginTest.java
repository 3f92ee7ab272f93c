/*
 * Login tests. Game 6001 signs in through the QuadaNia4 conversion and game 5008 through
 * QuadaNia3. The tests check message 1, the stored user info and GiantUserInfo, then failure
 * cases: a refused game, answers cut short with server.setBroken, a missing control map, and
 * domain failover with server.setDown and DomainUtil.maxLoginDomain. Server flags and statics are
 * shared by all tests, so every test that changes them restores them in finally.
 */
package com.quadania.mobileappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadania.mobileappsdk.common.DomainUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.QuadaNiaListener;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

/** Channel sign-in converted by QuadaNia4 or QuadaNia3, login state, failover. */
public class LoginTest extends GameTestBase {

    @Test
    public void v4LoginSendsMessageOneAndKeepsTheUser() throws Exception {
        Object[] m = login("6001");
        assertEquals(0, m[1]);
        JSONObject json = (JSONObject) m[2];
        String accid = json.getString("accid");
        // The accid ends with ChannelSDK.login's user id, which starts with "cu", behind a "1_"
        // prefix; channel "1" is checked below.
        assertTrue(accid.startsWith("1_cu"));
        assertEquals(accid, IZTLibBase.getUserInfo().get("accid"));
        assertFalse(json.getString("token").isEmpty());
        assertFalse(json.getString("mobile_type").isEmpty());
        // zoneId is the first argument login passed to loginQuadaNia.
        assertEquals("z1", IZTLibBase.getUserInfo().get("zoneId"));

        GiantUserInfo user = sdk.getLoginUserInfo();
        assertEquals(accid, user.getAccid());
        assertEquals("1", user.getChannel());
        assertEquals(json.getString("token"), user.getToken());
        assertEquals(json.getString("sign"), user.getSign());
        // The entity is a JSON string whose openid equals the accid.
        assertEquals(accid, new JSONObject(user.getEntity()).getString("openid"));

        sdk.logoutQuadania();
        assertEquals(0, message(7)[1]);
        assertFalse(sdk.isLogined());
        // Logout answers message 7 with 0 and clears the stored user, so getAccid gives null.
        assertNull(sdk.getLoginUserInfo().getAccid());
    }

    @Test
    public void v3LoginForGame5008() throws Exception {
        Object[] m = login("5008");
        assertEquals(0, m[1]);
        String accid = ((JSONObject) m[2]).getString("accid");
        assertFalse(accid.isEmpty());
        // For 5008 the login request goes to /api/account/login and carries the game id.
        assertEquals("5008", lastRequest("/api/account/login").params.get("game_id"));
        assertEquals(accid, sdk.getLoginUserInfo().getAccid());
    }

    @Test
    public void refusedLoginReachesMessageOneWithItsCode() {
        Object[] m = login("no-such-game");
        // A game the server refuses gives errcode 1, which is different from the -1 given for
        // answers cut short or unreachable hosts.
        assertEquals(1, m[1]);
        assertFalse(sdk.isLogined());
    }

    @Test
    public void loginAnswerCutShortIsAFailure() {
        // Each pair is a game id and the login host it uses; messages is cleared first because
        // find would otherwise return the previous pass's message 1.
        for (String[] game : new String[][] {{"6001", "passport.mobilevendor.example"}, {"5008", "passport.gamevendor.example"}}) {
            messages.clear();
            server.setBroken(game[1], true);
            try {
                assertEquals(-1, login(game[0])[1]);
            } finally {
                server.setBroken(game[1], false);
            }
        }
    }

    @Test
    public void channelMayLeaveOutTheControlMap() throws Exception {
        // mGameListener is private, so it is read by reflection to call convertAccount directly
        // with a null control map; both games must still answer message 1 with 0.
        Field listener = IZTLibBase.class.getDeclaredField("mGameListener");
        listener.setAccessible(true);
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("openid", "u1");
        extra.put("token", "t1");
        for (String game : new String[] {"6001", "5008"}) {
            messages.clear();
            init(game);
            ((QuadaNiaListener) listener.get(sdk)).convertAccount(activity, sdk, extra, null, new ZTConvertSimple());
            assertEquals(0, message(1)[1]);
        }
    }

    @Test
    public void networkErrorSwitchesDomainRetriesThenFails() {
        int max = DomainUtil.maxLoginDomain;
        // The static limit is lowered to 2 to bound the retries, and the saved value is put back
        // in finally.
        DomainUtil.maxLoginDomain = 2;
        server.setDown("passport.mobilevendor.example", true);
        try {
            Object[] m = login("6001");
            assertEquals(0, m[1]);
            // With the first host down, login switches to service-a and succeeds, and the static
            // CONFIG_V4_LOGIN_URL now points there.
            assertEquals("https://passport.service-a.example", ZTConsts.Config.CONFIG_V4_LOGIN_URL);

            messages.clear();
            server.setDown("passport.service-a.example", true);
            server.setDown("channel.sdk.service-c.example", true);
            sdk.loginQuadaNia("z1", "zone one", false);
            // With the remaining hosts also down, the retries run out and message 1 carries -1.
            assertEquals(-1, message(1)[1]);
        } finally {
            DomainUtil.maxLoginDomain = max;
            server.setDown("passport.mobilevendor.example", false);
            server.setDown("passport.service-a.example", false);
            server.setDown("channel.sdk.service-c.example", false);
        }
    }
}
