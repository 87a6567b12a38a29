/*
 * Robolectric tests that start the local game server, build MainActivity, click its buttons and
 * check, through Host's reading of the Android log, what reached Unity and what the SDK was given.
 * Each step waits with Host.await for the Unity message its button causes. login runs the init
 * button before the login button, and the pay and logout tests build on that order. Some tests
 * call dispatch on the shared defaultSdk singleton to raise events that no button causes.
 */
package com.melrilor.bdjt.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.param.SDKParams;

import gameserver.GameServer;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The test screen, driven by its five buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // start returns the server already running if there is one, so calling it before every
        // test opens the port only once per JVM.
        GameServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private String login() {
        // Login needs a completed init, so the init button is tapped and its platformInitComplete
        // awaited first.
        Host.await("platformInitComplete", () -> tap(R.id.btnStart));
        // The platformLoginSuccess message is the account id, which the tests expect as 16
        // lowercase hex digits.
        return Host.await("platformLoginSuccess", () -> tap(R.id.btnStart2));
    }

    @Test
    public void initButtonInitialisesThePortraitGame() {
        assertEquals("", Host.await("platformInitComplete", () -> tap(R.id.btnStart)));
        // Host.sdk gives the text after "initSdk " in the last such log line, which includes the
        // settings' toString, so this checks what the button passed.
        assertTrue(Host.sdk("initSdk").contains("gameId=746199 payHistory=true userChange=true orientation=PORTRAIT"));
    }

    @Test
    public void loginButtonVerifiesTheSessionAndSubmitsTheSampleRole() throws Exception {
        String accountId = login();
        assertTrue(accountId.matches("[0-9a-f]{16}"));
        JSONObject role = new JSONObject(Host.sdk("submitRoleData"));
        assertEquals("骑士", role.getString("roleName"));
        // roleCTime is in seconds and may differ from now by up to 5.
        assertEquals(System.currentTimeMillis() / 1000, role.getLong("roleCTime"), 5);
    }

    @Test
    public void payButtonHandsTheServerSignedOrderToTheSdk() throws Exception {
        String accountId = login();
        String order = Host.await("onPayUserExit", () -> tap(R.id.btnStart3));
        JSONObject paid = new JSONObject(Host.sdk("pay"));
        assertEquals(accountId, paid.getString("accountId"));
        assertEquals("0.01", paid.getString("amount"));
        assertTrue(paid.getString("cpOrderId").matches("TD\\d{17}"));
        // callbackInfo is fixed fields joined by '|' and ending with the same order id, e.g.
        // "TD|1|xdd1000|1|" followed by the 19-character cpOrderId.
        assertEquals("TD|1|xdd1000|1|" + paid.getString("cpOrderId"), paid.getString("callbackInfo"));
        assertEquals("MD5", paid.getString("signType"));
        assertTrue(paid.getString("sign").matches("[0-9a-f]{32}"));
        // Billing is not set paid here, so the pay ends in onPayUserExit carrying the order JSON,
        // whose orderAmount is the amount sent.
        assertEquals("0.01", new JSONObject(order).getString("orderAmount"));
    }

    @Test
    public void logoutButtonReportsTheLogout() {
        login();
        assertEquals("", Host.await("platformLogout", () -> tap(R.id.btnStart4)));
    }

    @Test
    public void exitButtonFinishesOnlyWhenTheSdkConfirms() {
        // Event 16 is raised directly, before any tap, and must not finish the activity; only the
        // exit that the button triggers does.
        UCGameSdk.defaultSdk().dispatch(16, "cancelled");
        assertFalse(activity.isFinishing());
        assertEquals("exit", Host.await("platformExit", () -> tap(R.id.btnStart5)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedInitAndLoginReachUnityAsErrors() throws Exception {
        // Empty params carry no gameParams, so the SDK raises event 2 with this message and stays
        // uninitialised.
        UCGameSdk.defaultSdk().initSdk(activity, new SDKParams());
        assertEquals(Collections.singletonList("gameParams has no game id"), Host.unity("platformInitError"));
        // Login without init must reach Unity with nothing, so the one Unity log line is still the
        // init error.
        tap(R.id.btnStart2);
        Host.idle(500);
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
        // Event 5 raised by hand reaches Unity as platformLoginError with its text.
        UCGameSdk.defaultSdk().dispatch(5, "login cancelled");
        assertEquals(Arrays.asList("login cancelled"), Host.unity("platformLoginError"));
    }
}
