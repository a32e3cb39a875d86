// Stand-in for the ad SDK's AdDelegate (com.ralnoro.ia.android.sdk), which is not served.
package com.ralnoro.ia.android.sdk;

import android.graphics.Rect;

/**
 * Receives an ad's callbacks. Every method is a no-op and every will* method lets the step go
 * ahead, so AbstractAd can use a plain instance as its benign delegate.
 */
public class AdDelegate {
    public void onLoaded(AbstractAd ad) {
    }

    public void onDefaultLoaded(AbstractAd ad) {
    }

    public void onLoadFailed(AbstractAd ad, int errorCode, String description, String failingUrl) {
    }

    public boolean willClose(AbstractAd ad) {
        return true;
    }

    public void onClosed(AbstractAd ad) {
    }

    public boolean willBeginAction(AbstractAd ad, String action) {
        return true;
    }

    public void onActionFinished(AbstractAd ad) {
    }

    public boolean willExpand(AbstractAd ad, String action) {
        return true;
    }

    public void onExpandFinished(AbstractAd ad) {
    }

    public boolean willResize(AbstractAd ad, Rect frame) {
        return true;
    }

    public void onResizeFinished(AbstractAd ad) {
    }
}
