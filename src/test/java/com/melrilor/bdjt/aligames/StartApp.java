package com.melrilor.bdjt.aligames;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the host's part under Robolectric. It starts the game server stand-in, taps the five
 * buttons of MainActivity as a user would, then calls U3DActivity as the game's scripts would.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GameServer.start();

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        int[] buttons = {R.id.btnStart, R.id.btnStart2, R.id.btnStart3, R.id.btnStart4, R.id.btnStart5};
        String[] results = {"platformInitComplete", "platformLoginSuccess", "onPayUserExit", "platformLogout", "platformExit"};
        for (int i = 0; i < buttons.length; i++) {
            int button = buttons[i];
            Host.await(results[i], () -> main.findViewById(button).performClick());
        }
        screen.destroy();

        ActivityController<U3DActivity> player = Robolectric.buildActivity(U3DActivity.class).setup();
        U3DActivity game = player.get();
        String accountId = Host.await("platformLoginSuccess", game::init);
        Host.await("onPayUserExit", () -> game.pay("6", "BDJT|s1|" + accountId + "|6|98991919",
                "TD" + System.currentTimeMillis(), accountId));
        game.submitRoleData("1001", "骑士", "12", "1", "新服");
        Host.await("platformLogout", game::logout);
        Host.await("platformExit", game::exit);
        player.destroy();
    }
}
