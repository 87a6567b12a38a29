// Stand-in for the UC game SDK (a sign-in and billing service no registry serves), written from its callers.
package cn.uc.gamesdk.exception;

/**
 * Thrown when an SDK call is given no activity.
 */
public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("no activity given");
    }
}
