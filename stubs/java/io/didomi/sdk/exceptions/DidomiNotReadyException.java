// Stand-in for Didomi's DidomiNotReadyException (io.didomi.sdk.exceptions), which is not served.
package io.didomi.sdk.exceptions;

/** Thrown when consent data is asked for before the SDK has been initialized. */
public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException() {
        super("Didomi is not ready");
    }
}
