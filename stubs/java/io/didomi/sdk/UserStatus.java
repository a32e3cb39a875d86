// Stand-in for Didomi's user status (io.didomi.sdk), which is not served.
package io.didomi.sdk;

/** A snapshot of the user's consent. */
public class UserStatus {
    private final String consentString;

    UserStatus(String consentString) {
        this.consentString = consentString;
    }

    /** The encoded consent; empty while the user has made no choice. */
    public String getConsentString() {
        return consentString;
    }
}
