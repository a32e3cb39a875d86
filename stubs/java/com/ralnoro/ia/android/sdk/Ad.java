// Stand-in for the ad SDK's banner view Ad (com.ralnoro.ia.android.sdk), which is not served.
package com.ralnoro.ia.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner view the layouts place: an AbstractAd with no hooks of its own.
 */
public class Ad extends AbstractAd {
    public Ad(Context context) {
        super(context);
    }

    public Ad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Ad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
