package com.melrilor.bdjt.aligames;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * The host's side of a run: reads what Unity and the SDK stand-in were given from the Android log,
 * and runs the main looper while the game server answers.
 */
final class Host {
    private Host() {
    }

    /** The messages Unity got for this method, in order. */
    static List<String> unity(String method) {
        List<String> found = new ArrayList<>();
        String prefix = "Main Camera." + method + "(";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
        }
        return found;
    }

    /** Runs the action, then the main looper until Unity gets one more message for the method, which it returns. */
    static String await(String method, Runnable action) {
        int before = unity(method).size();
        action.run();
        long end = System.currentTimeMillis() + 10000;
        while (unity(method).size() == before) {
            if (System.currentTimeMillis() > end) {
                fail("Unity got no " + method + "; it got " + ShadowLog.getLogsForTag("Unity"));
            }
            idle(20);
        }
        return unity(method).get(before);
    }

    /** Runs the main looper for the given time, so that late answers arrive. */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** What the SDK stand-in logged for its last call of this name, or null. */
    static String sdk(String call) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UCGameSdk")) {
            if (item.msg.startsWith(call + " ")) {
                last = item.msg.substring(call.length() + 1);
            }
        }
        return last;
    }
}
