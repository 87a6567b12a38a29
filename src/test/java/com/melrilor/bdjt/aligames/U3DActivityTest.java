/*
 * Robolectric tests of U3DActivity that start the local HTTPS game server, build the activity and
 * call init, pay, submitRoleData, logout and exit as the game's scripts would. They then read the
 * Unity messages and the SDK's logged calls back through Host. init both initialises and logs in,
 * ending in platformLoginSuccess with the verified account id, so most tests begin with start.
 * Other tests raise events directly on the shared defaultSdk singleton, or swap the server's
 * verify handler, to reach the error paths.
 */
package com.melrilor.bdjt.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSdk;

import com.sun.net.httpserver.HttpsServer;

import gameserver.GameServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The Unity player activity, driven through the public methods that the game's scripts call. */
@RunWith(RobolectricTestRunner.class)
public class U3DActivityTest {
    /**
     * start gives back the same running instance each time, so a test can swap a handler on the
     * server that every test shares.
     */
    private HttpsServer server;
    private ActivityController<U3DActivity> controller;
    private U3DActivity game;

    @Before
    public void launch() throws Exception {
        server = GameServer.start();
        controller = Robolectric.buildActivity(U3DActivity.class).setup();
        game = controller.get();
    }

    @After
    public void close() {
        // The SDK is one singleton for all tests, so the paid flag that one test sets is reset
        // here before the next.
        UCGameSdk.defaultSdk().setPaid(false);
        controller.destroy();
    }

    private String start() {
        return Host.await("platformLoginSuccess", game::init);
    }

    @Test
    public void initInitialisesTheLandscapeGameAndLogsIn() {
        String accountId = start();
        assertEquals(Collections.singletonList(""), Host.unity("platformInitComplete"));
        assertTrue(accountId.matches("[0-9a-f]{16}"));
        // This activity asks for landscape, unlike the portrait MainActivity.
        assertTrue(Host.sdk("initSdk").contains("orientation=LANDSCAPE"));
    }

    @Test
    public void payIsSignedAndReportedUnpaidOrPaid() throws Exception {
        String accountId = start();
        // Billing answers unpaid by default, so this pay ends in onPayUserExit with the order as
        // JSON.
        String unpaid = Host.await("onPayUserExit", () -> game.pay("6", "BDJT|s1", "TD1", accountId));
        JSONObject sent = new JSONObject(Host.sdk("pay"));
        assertEquals("6", sent.getString("amount"));
        assertEquals("BDJT|s1", sent.getString("callbackInfo"));
        assertEquals("TD1", sent.getString("cpOrderId"));
        assertEquals(accountId, sent.getString("accountId"));
        // Must be 32 lowercase hex characters, the form of the MD5 answer from the game server's
        // sign path.
        assertTrue(sent.getString("sign").matches("[0-9a-f]{32}"));
        assertEquals("6", new JSONObject(unpaid).getString("orderAmount"));

        // With paid set, the same kind of call ends in onCreateOrderSucc instead.
        UCGameSdk.defaultSdk().setPaid(true);
        String paid = Host.await("onCreateOrderSucc", () -> game.pay("12", "BDJT|s1", "TD2", accountId));
        assertEquals("12", new JSONObject(paid).getString("orderAmount"));
        // No second onPayUserExit was sent by the paid order, so the count stays at the 1 from the
        // unpaid one.
        assertEquals(1, Host.unity("onPayUserExit").size());
    }

    @Test
    public void submitRoleDataSendsTheLevelAsANumberOrNothing() throws Exception {
        start();
        game.submitRoleData("1001", "骑士", "12", "1", "新服");
        // Checked on the raw JSON text: roleLevel must appear unquoted, as the number 12, followed
        // by ',' or '}'.
        assertTrue(Host.sdk("submitRoleData").matches(".*\"roleLevel\":12[,}].*"));
        JSONObject role = new JSONObject(Host.sdk("submitRoleData"));
        assertEquals("1001", role.getString("roleId"));
        assertEquals("新服", role.getString("zoneName"));
        assertEquals(System.currentTimeMillis() / 1000, role.getLong("roleCTime"), 5);

        // After clearing the log, Host.sdk returns null unless a new submitRoleData is logged.
        ShadowLog.clear();
        game.submitRoleData("1001", "骑士", "twelve", "1", "新服");
        // A level that is not a number, such as "twelve", means the SDK's submitRoleData is never
        // called at all.
        assertNull(Host.sdk("submitRoleData"));
    }

    @Test
    public void logoutEndsTheLoginOnce() {
        start();
        // The first logout ends the login and gives platformLogout; the second finds no login and
        // gives onLogoutFailed, both with empty messages.
        assertEquals("", Host.await("platformLogout", game::logout));
        assertEquals("", Host.await("onLogoutFailed", game::logout));
    }

    @Test
    public void exitFinishesOnlyWhenTheSdkConfirms() {
        // Event 16 reaches Unity as onExitCanceled without finishing; the exit call, whose SDK
        // event carries "exit", does finish it.
        UCGameSdk.defaultSdk().dispatch(16, "cancelled");
        assertEquals(Collections.singletonList("cancelled"), Host.unity("onExitCanceled"));
        assertFalse(game.isFinishing());
        assertEquals("exit", Host.await("platformExit", game::exit));
        assertTrue(game.isFinishing());
    }

    @Test
    public void eventsTheSdkRaisesReachUnity() throws Exception {
        UCGameSdk sdk = UCGameSdk.defaultSdk();
        sdk.dispatch(2, "init failed");
        sdk.dispatch(5, "login failed");
        sdk.dispatch(21, "execute failed");
        // Event 110001 has two arguments, which reach Unity as one JSON object with business
        // "page" and result "closed".
        sdk.dispatch(110001, "page", "closed");
        assertEquals(Arrays.asList("init failed"), Host.unity("platformInitError"));
        assertEquals(Arrays.asList("login failed"), Host.unity("platformLoginError"));
        assertEquals(Arrays.asList("execute failed"), Host.unity("onExecuteFailed"));
        JSONObject page = new JSONObject(Host.unity("onShowPageResult").get(0));
        assertEquals("page", page.getString("business"));
        assertEquals("closed", page.getString("result"));
        assertFalse(game.isFinishing());
        // Event 20 also reaches Unity as platformExit and finishes the activity.
        sdk.dispatch(20, "done");
        assertEquals(Arrays.asList("done"), Host.unity("platformExit"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void loginThatTheServerRefusesOrGarblesReachesNoAccount() throws Exception {
        // Event 4 with an empty session id ends in platformLoginError with an empty message.
        assertEquals("", Host.await("platformLoginError", () -> UCGameSdk.defaultSdk().dispatch(4, "")));

        CountDownLatch answered = new CountDownLatch(1);
        server.removeContext(GameServer.VERIFY_PATH);
        // The replacement answers 200 with a data.accountId but no state, to check that such an
        // answer gives Unity no account.
        server.createContext(GameServer.VERIFY_PATH, exchange -> {
            GameServer.reply(exchange, 200, "{\"data\":{\"accountId\":\"1\"}}");
            answered.countDown();
        });
        try {
            UCGameSdk.defaultSdk().dispatch(4, "session");
            // The latch proves the request reached the server; the idle then gives any answer time
            // to be delivered on the main looper.
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            Host.idle(500);
        } finally {
            // The normal verify handler is restored in finally because later tests share this
            // server.
            server.removeContext(GameServer.VERIFY_PATH);
            server.createContext(GameServer.VERIFY_PATH, GameServer::verify);
        }
        // The one Unity line is the platformLoginError from the empty session; the garbled answer
        // added nothing.
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
        assertFalse(game.isFinishing());
    }
}
