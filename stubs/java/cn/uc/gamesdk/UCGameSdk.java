// Stand-in for the UC game SDK (a sign-in and billing service no registry serves), written from its callers.
package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The SDK entry point. Every result reaches the registered receivers as an event, on the caller's
 * thread. Billing answers unpaid: the pay page is left without paying (event 8), unless a test set
 * it paid (event 7).
 */
public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private final AtomicLong orders = new AtomicLong();
    private boolean initialised;
    private boolean loggedIn;
    private boolean paid;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        need(activity);
        Object game = params == null ? null : params.get("gameParams");
        Log.i(TAG, "initSdk " + params);
        initialised = game instanceof GameParamInfo && ((GameParamInfo) game).getGameId() > 0;
        if (initialised) {
            dispatch(1);
        } else {
            dispatch(2, "gameParams has no game id");
        }
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        needInit(activity);
        // Unlike the real SDK, which shows its sign-in page and reports the session id its service
        // issues, this stub signs in at once and dispatches a random UUID, without its dashes, as
        // the sid.
        loggedIn = true;
        dispatch(4, UUID.randomUUID().toString().replace("-", ""));
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        needInit(activity);
        if (loggedIn) {
            loggedIn = false;
            dispatch(13);
        } else {
            dispatch(14);
        }
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        needInit(activity);
        Log.i(TAG, "pay " + new JSONObject(params));
        OrderInfo order = new OrderInfo("UC" + System.currentTimeMillis() + orders.incrementAndGet(),
                String.valueOf(params.get("amount")), 0, "");
        // No pay page opens and nothing is charged. The stub answers at once with an order it made
        // up, and that order is unpaid unless setPaid(true) was called, whereas the real SDK
        // reports the outcome of the user's own payment.
        dispatch(paid ? 7 : 8, order);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        needInit(activity);
        Log.i(TAG, "submitRoleData " + new JSONObject(params));
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
        need(activity);
        dispatch(15, "exit");
    }

    /** Only a test's own call sets billing to paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Raises an event as the SDK does: each receiver method subscribed to it gets as many of the
     * arguments as it takes.
     */
    public void dispatch(int event, Object... args) {
        for (SDKEventReceiver receiver : receivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                for (int subscribed : subscribe == null ? new int[0] : subscribe.event()) {
                    if (subscribed == event) {
                        invoke(receiver, method, Arrays.copyOf(args, method.getParameterTypes().length));
                    }
                }
            }
        }
    }

    private static void invoke(SDKEventReceiver receiver, Method method, Object[] args) {
        try {
            method.setAccessible(true);
            method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void need(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void needInit(Activity activity) throws AliLackActivityException, AliNotInitException {
        need(activity);
        if (!initialised) {
            throw new AliNotInitException();
        }
    }
}
