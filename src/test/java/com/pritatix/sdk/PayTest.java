/*
 * Drives PritatixSDK.pay from the example game against StubServer and checks what reaches the
 * game's payCallBack, the server's order list and the alerts the SDK shows. Each test sets a
 * channel type before launch, logs in as a page user or a new guest, then pays the fixed ORDER.
 * The helpers read results back from game.callbacks, whose entries have the form "kind json".
 * Reflection installs recorders: an extra BasePlug in PlugManager's mPlugs map, and a PritatixPay
 * subclass as its static _instance. The server's payLevel decides whether guests or unverified
 * users get a reminder instead of paying on channel 110001.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.pritatix.example.ExampleGameActivity;
import com.pritatix.sdk.pay.PritatixPay;
import com.pritatix.sdk.plug.BasePlug;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The game's pay call reaches a result callback. The stand-in's billing side answers
 * "unpaid" unless the test marks the order paid.
 */
public class PayTest extends SdkTestBase {
    /**
     * The nested reportData object reaches the server as its JSON text and is merged into the copy
     * handed to plugs, but never into the game's own result.
     */
    private static final String ORDER = "{\"cpOrderId\":\"cp1\",\"money\":\"6.00\",\"currency\":\"CNY\","
            + "\"productId\":\"gem60\",\"productName\":\"60 gems\",\"roleId\":\"r1\",\"roleName\":\"hero\","
            + "\"serverId\":\"s1\",\"reportData\":{\"level\":12}}";

    /**
     * Set by launch; every helper below acts on this activity.
     */
    private ExampleGameActivity game;

    @Test
    public void unpaidOrderFailsWithServerMessageAndOtherChannelsIgnorePayLevel() throws Exception {
        server.addAccount("p1", "pwd");
        server.setAdult("p1", "1", "0");
        // payLevel 2 would remind an unverified user on channel 110001, but this test uses 100001,
        // so the order goes straight to the server.
        server.setChannelConfig("pritatix", "payLevel", "2");
        start("100001");
        login("p1");

        // cp1 is not marked paid, so the result has status 2 and the server's own message passed
        // through as resultMsg.
        JSONObject result = payAndWait();
        assertEquals("2", result.getString("status"));
        assertEquals("订单未支付", result.getString("resultMsg"));
        assertEquals("an unverified user pays at once off channel 110001", 1, server.getOrders().size());
        Map<String, String> order = server.getOrders().get(0);
        assertEquals("p1", order.get("username"));
        assertEquals("cp1", order.get("cpOrderId"));
        assertEquals("6.00", order.get("money"));
        assertEquals("gem60", order.get("productId"));
        assertEquals("r1", order.get("roleId"));
        assertEquals("s1", order.get("serverId"));
        assertEquals("{\"level\":12}", order.get("reportData"));
    }

    @Test
    public void paidOrderReportsSuccessAndPlugsGetTheReportData() throws Exception {
        server.addAccount("p1", "pwd");
        // Marked paid before the game starts, so the billing check for cp1 answers paid.
        server.markPaid("cp1");
        start("100001");
        // Installed after init has built PlugManager and before login, so the recorder sees only
        // this test's pay.
        List<String> plugPays = recordPlugPays();
        login("p1");

        JSONObject result = payAndWait();
        assertEquals("1", result.getString("status"));
        assertEquals(server.getOrders().get(0).get("pritatixNo"), result.getString("pritatixNo"));
        assertEquals("6.00", result.getString("money"));
        assertEquals("CNY", result.getString("currency"));
        assertEquals(string("lt_pay_success_msg"), result.getString("resultMsg"));
        // The game's result has no "level", while the plug copy has it; after removing level 12
        // the two JSON texts must be equal, so every other field matches.
        assertFalse(result.has("level"));
        JSONObject copy = new JSONObject(plugPays.get(0));
        assertEquals("the CallBackService copy has the report data merged in", 12, copy.remove("level"));
        assertEquals(result.toString(), copy.toString());
    }

    @Test
    public void payWithoutLoginOnlyToasts() throws Exception {
        start("100001");
        // Without a login, pay only shows a toast: no callback and no order request.
        PritatixSDK.getInstance().pay(ORDER, game);
        idle();
        assertEquals(string("lt_no_login_msg"), ShadowToast.getTextOfLatestToast());
        assertNull(last("payCallBack"));
        assertEquals(0, server.requestCount("/sdk/pay/order"));
    }

    @Test
    public void level1OnChannel110001RemindsGuestsAndNextTimeFails() throws Exception {
        // payLevel 1 on channel 110001 stops a guest at a reminder instead of ordering.
        server.setChannelConfig("pritatix", "payLevel", "1");
        start("110001");
        login(null);

        AlertDialog remind = payToAlert();
        assertEquals(string("lt_fast_login_pay_toast_msg"), shadowOf(remind).getMessage().toString());
        // Declining the reminder ends the pay with status 2 and the SDK's fail message, and no
        // order request is sent.
        remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("2", last("payCallBack").getString("status"));
        assertEquals(string("lt_pay_fail_msg"), last("payCallBack").getString("resultMsg"));
        assertEquals(0, server.requestCount("/sdk/pay/order"));
    }

    @Test
    public void level2OnChannel110001RemindsUnverifiedUsers() throws Exception {
        server.addAccount("p1", "pwd");
        server.setAdult("p1", "1", "0");
        server.setChannelConfig("pritatix", "payLevel", "2");
        start("110001");
        login("p1");

        AlertDialog remind = payToAlert();
        // An unverified user gets the real-name reminder; nothing is ordered and no pay callback
        // is sent while it shows.
        assertEquals(string("lt_realname_auth_toast_msg1"), shadowOf(remind).getMessage().toString());
        assertEquals(0, server.requestCount("/sdk/pay/order"));
        assertNull(last("payCallBack"));
    }

    @Test
    public void level0OnChannel110001LetsGuestsPayAtOnce() throws Exception {
        server.setChannelConfig("pritatix", "payLevel", "0");
        start("110001");
        login(null);

        // At level 0 the guest's order goes to the server at once, under the guest's name
        // "guest1".
        assertEquals("订单未支付", payAndWait().getString("resultMsg"));
        assertEquals("guest1", server.getOrders().get(0).get("username"));
    }

    @Test
    public void refusedTokenAsksToLogInAgainCancelFailsConfirmPays() throws Exception {
        server.addAccount("p1", "pwd");
        start("100001");
        login("p1");
        // The server now refuses p1's token, so the next pay is answered with a request to log in
        // again.
        server.revokeToken("p1");

        AlertDialog ask = payToAlert();
        assertEquals(string("lt_pay_login"), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the re-login alert reports a loginCallBack with status 10019 and the
        // pay-login-fail memo; the pay itself gets no callback.
        assertEquals("10019", last("loginCallBack").getString("status"));
        assertEquals(string("lt_pay_login_fail"), last("loginCallBack").getString("memo"));
        assertNull(last("payCallBack"));

        // A second pay is refused again and shows the same alert; confirming logs in again and
        // repeats the pay.
        payToAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> last("payCallBack") != null);
        assertEquals("logged in again", "1", last("loginCallBack").getString("status"));
        assertEquals("订单未支付", last("payCallBack").getString("resultMsg"));
        // Three order requests: two refused by the revoked token, one per alert, and the retry
        // after the new login, which is the only one that makes an order.
        assertEquals(3, server.requestCount("/sdk/pay/order"));
        assertEquals(1, server.getOrders().size());
    }

    @Test
    public void channelPayOnlyGetsLifecycleAndResultsAndDestroyDropsPendingAnswers() throws Exception {
        server.addAccount("p1", "pwd");
        // With channelPayOnly set, the SDK forwards the game's lifecycle and activity results to
        // PritatixPay.
        server.setChannelConfig("pritatix", "channelPayOnly", "1");
        setChannel("100001");
        // Installed after setChannel has cleared the statics and before launch, so the SDK uses
        // this recorder instead of making its own.
        List<String> calls = recordPritatixPay();
        launch();
        assertTrue("nothing reaches it before the config", calls.isEmpty());

        Intent request = new Intent();
        // Delivers a result for request code 7 to the game; -1 in the expected list is
        // Activity.RESULT_OK.
        game.startActivityForResult(request, 7);
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, null);
        // restart() produces restart, start, resume in that order, as the expected list shows.
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("result 7 -1", "pause", "stop", "restart", "start", "resume"), calls);

        login("p1");
        synchronized (server) {
            // the stand-in can't answer while the test holds its lock: the pay tip's own messages
            // run first, so afterwards the only message queued is the pay answer
            PritatixSDK.getInstance().pay(ORDER, game);
            // Runs only the messages already queued; the pay answer cannot be posted until the
            // lock is released.
            idle();
        }
        // Polls without running the looper until the pay answer is posted to it, for up to ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse("the pay answer is queued", shadowOf(Looper.getMainLooper()).isIdle());
        // The game is destroyed while the answer is still queued; the idle that follows runs it
        // after onDestroy, and no payCallBack arrives.
        controller.pause().stop().destroy();
        idle();
        assertEquals("destroy", calls.get(calls.size() - 1));
        assertNull(last("payCallBack"));
    }

    /**
     * The channel must be set before launch, because setChannel's first setProperty clears the SDK
     * statics.
     */
    private void start(String channel) throws Exception {
        setChannel(channel);
        launch();
    }

    /** The channel of the next start; no upgrade reminder after a guest login. */
    private void setChannel(String channel) throws Exception {
        setProperty("channelType", channel);
        setProperty("visitorRemind", "1");
    }

    private void launch() throws Exception {
        game = startInitializedGame();
    }

    /** Logs in through the login page, or as a new guest when name is null, agreeing to the protocol. */
    private void login(String name) throws Exception {
        // A new guest comes from fastRegister, which shows the protocol dialog before reporting
        // the login.
        if (name == null) {
            PritatixSDK.getInstance().fastRegister(game);
            waitFor(() -> dialogWith("lt_policy_btn_agree") != null);
            click("lt_policy_btn_agree");
        } else {
            loginThroughPages(game, name, "pwd");
        }
        // Waits for any loginCallBack; its status is not checked here.
        waitFor(() -> last("loginCallBack") != null);
    }

    private JSONObject payAndWait() throws Exception {
        PritatixSDK.getInstance().pay(ORDER, game);
        waitFor(() -> last("payCallBack") != null);
        return last("payCallBack");
    }

    /** Pays and returns the alert the SDK shows instead. */
    private AlertDialog payToAlert() throws Exception {
        // Keeps the alert shown before paying, so the wait below ends when a different alert
        // becomes the latest one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        PritatixSDK.getInstance().pay(ORDER, game);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The game's latest callback of this kind as JSON, or null. */
    private JSONObject last(String kind) throws Exception {
        // Scans from the newest entry. The trailing space keeps one kind from matching a longer
        // name; for example "payCallBack {\"status\":\"2\"}" yields {"status":"2"}.
        for (int i = game.callbacks.size() - 1; i >= 0; i--) {
            if (game.callbacks.get(i).startsWith(kind + " ")) {
                return new JSONObject(game.callbacks.get(i).substring(kind.length() + 1));
            }
        }
        return null;
    }

    private String string(String name) {
        // Looks up the SDK's string resource by name, so assertions compare with the shown text.
        return ResUtil.getString(game, name);
    }

    /** A plug that records what PlugManager hands on after a pay (the CallBackService copy). */
    @SuppressWarnings("unchecked")
    private static List<String> recordPlugPays() throws Exception {
        final List<String> pays = new ArrayList<>();
        // PlugManager keeps its plugs in a private map; the recorder is added under the key
        // "Record" next to the configured plugs.
        Field plugs = PlugManager.class.getDeclaredField("mPlugs");
        plugs.setAccessible(true);
        ((Map<String, BasePlug>) plugs.get(PlugManager.getInstance())).put("Record", new BasePlug() {
            @Override
            public void pay(String result) {
                pays.add(result);
            }
        });
        return pays;
    }

    /** Puts in a PritatixPay that records the calls reaching it. */
    private static List<String> recordPritatixPay() throws Exception {
        final List<String> calls = new ArrayList<>();
        // Replacing the static _instance makes the SDK's later PritatixPay lookups return this
        // recorder.
        Field instance = PritatixPay.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, new PritatixPay() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode + " " + resultCode);
            }

            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onRestart() {
                calls.add("restart");
            }

            @Override
            public void onResume() {
                calls.add("resume");
            }

            @Override
            public void onPause() {
                calls.add("pause");
            }

            @Override
            public void onStop() {
                calls.add("stop");
            }

            @Override
            public void onDestroy() {
                calls.add("destroy");
            }
        });
        return calls;
    }
}
