// Stand-in for the UC game SDK (a sign-in and billing service no registry serves), written from its callers.
package cn.uc.gamesdk.even;

/**
 * Base of the app's event receivers: UCGameSdk calls their methods annotated with @Subscribe.
 */
public abstract class SDKEventReceiver {
}
