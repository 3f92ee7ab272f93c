/*
 * Payment tests. After login, payQuadaNia first creates an order, recorded as message 19 with its
 * order_id and as a request to /service/create. ChannelSDK.pay then answers through message 3.
 * ChannelSDK.pay reports unpaid unless setPaid(true) was called, so most tests expect -1 on
 * message 3. That paid flag is static and is reset in finally.
 */
package com.quadania.mobileappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.channelsdk.ChannelSDK;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.SdkServer;

/** Orders created by the backend or by the game, then the channel's billing. */
public class PayTest extends GameTestBase {

    /**
     * The amount is in hundredths: order(600) is sent as "6.0".
     */
    private static ZTPayInfo order(int amount) {
        ZTPayInfo payInfo = new ZTPayInfo();
        payInfo.setAmount(amount);
        payInfo.setProductId("p1");
        payInfo.setProductName("gems");
        return payInfo;
    }

    private String orderIdOf(int what) throws Exception {
        return ((JSONObject) message(what)[2]).getString("order_id");
    }

    @Test
    public void payCreatesOrderThenChannelBillingAnswers() throws Exception {
        init("6001");
        // Before login, payQuadaNia refuses with false.
        assertFalse(sdk.payQuadaNia(order(600)));
        login("6001");

        assertTrue(sdk.payQuadaNia(order(600)));
        // A second call while the first payment is still running is refused.
        assertFalse(sdk.payQuadaNia(order(600)));
        String orderId = orderIdOf(19);
        assertEquals(-1, message(3)[1]);
        assertEquals(19, messages.get(1)[0]);
        SdkServer.Request request = lastRequest("/service/create");
        assertEquals("6.0", request.params.get("amount"));
        assertEquals("6001", request.params.get("game_id"));
        assertEquals(sdk.getLoginUserInfo().getAccid(), request.params.get("openid"));

        messages.clear();
        ChannelSDK.setPaid(true);
        try {
            assertTrue(sdk.payQuadaNia(order(600)));
            String paidOrder = orderIdOf(19);
            Object[] paid = message(3);
            assertEquals(0, paid[1]);
            assertEquals(paidOrder, ((JSONObject) paid[2]).getString("order_id"));
            // Each payment gets its own order id.
            assertFalse(paidOrder.equals(orderId));
        } finally {
            ChannelSDK.setPaid(false);
        }
    }

    @Test
    public void refusedOrderIsMessageThreeFailure() {
        for (String game : new String[] {"6001", "5008"}) {
            messages.clear();
            login(game);
            // An amount of 0 is refused when the order is created, so message 3 fails and message
            // 19 never comes, on both login paths.
            assertTrue(sdk.payQuadaNia(order(0), "u1", "z1", "zone", "acc", "hero"));
            assertEquals(-1, message(3)[1]);
            assertNull(find(19));
        }
    }

    @Test
    public void payThatCannotReachTheServerFailsAndFreesThePayment() throws Exception {
        login("6001");
        server.setDown("pay.mobilevendor.example", true);
        try {
            // With the pay host down, the call still starts and then fails on message 3.
            assertTrue(sdk.payQuadaNia(order(600)));
            assertEquals(-1, message(3)[1]);
        } finally {
            server.setDown("pay.mobilevendor.example", false);
        }
        messages.clear();
        // After that failure, a new payment is accepted and creates an order, so the failed
        // attempt released the running payment.
        assertTrue(sdk.payQuadaNia(order(600)));
        orderIdOf(19);
    }

    @Test
    public void v3PayForGame5008() throws Exception {
        login("5008");
        assertTrue(sdk.payQuadaNia(order(100)));
        orderIdOf(19);
        assertEquals(-1, message(3)[1]);
        // The QuadaNia3 order request carries a non-empty auth_code.
        assertFalse(lastRequest("/service/create").params.get("auth_code").isEmpty());
    }

    @Test
    public void orderMadeByTheGame() throws Exception {
        init("6001");
        ZTPayInfo payInfo = sdk.convertPayOrder();
        // convertPayOrder fills in channel id "1" and os type "android"; the game then sets its
        // own order id.
        assertEquals("1", payInfo.getChannelId());
        assertEquals("android", payInfo.getOsType());
        payInfo.setOrderId("g-42");
        sdk.payOrderQuadaNia(payInfo);
        assertEquals("g-42", orderIdOf(19));
        assertEquals(-1, message(3)[1]);

        messages.clear();
        sdk.payOrderQuadaNia(sdk.convertPayOrder());
        assertEquals(-1, message(3)[1]);
        // Without an order id, message 3 fails, an alert dialog is shown and no order message is
        // sent.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(find(19));
    }

    @Test
    public void createOrderThenNotify() throws Exception {
        init("6001");
        // Like payQuadaNia, createOrderQuadaNia refuses before login.
        assertFalse(sdk.createOrderQuadaNia(order(300)));
        login("6001");
        assertTrue(sdk.createOrderQuadaNia(order(300)));
        assertTrue(orderIdOf(19).startsWith("6001-"));
        // Once the base handler has nothing left, no message 3 has come, so createOrderQuadaNia
        // only creates the order and does not start billing.
        await(() -> !sdk.getBaseHandler().hasMessagesOrCallbacks());
        assertNull(find(3));
    }
}
