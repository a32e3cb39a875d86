// Stand-in for Didomi's ConsentChangedEvent (io.didomi.sdk.events), which is not served.
package io.didomi.sdk.events;

/** The user's consent choice changed. */
public class ConsentChangedEvent {
}
