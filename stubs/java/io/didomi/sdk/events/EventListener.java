// Stand-in for Didomi's EventListener (io.didomi.sdk.events), which is not served.
package io.didomi.sdk.events;

/**
 * Consent SDK events; each callback is a no-op until overridden.
 */
public class EventListener {
    public void consentChanged(ConsentChangedEvent event) {
    }

    public void error(ErrorEvent event) {
    }

    public void ready(ReadyEvent event) {
    }
}
