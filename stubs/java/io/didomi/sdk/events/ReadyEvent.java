// Stand-in for Didomi's ReadyEvent (io.didomi.sdk.events), which is not served.
package io.didomi.sdk.events;

/** The consent SDK finished initializing. */
public class ReadyEvent {
}
