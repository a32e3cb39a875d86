// Stand-in for Didomi's ErrorEvent (io.didomi.sdk.events), which is not served.
package io.didomi.sdk.events;

/** Something the consent SDK was asked to do failed. */
public class ErrorEvent {
    private final String errorMessage;

    public ErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
