// Stand-in for FullScreenAdHandler of the ad module (an ad service, not served): never loads or
// shows a full screen ad, so its counting settings have nothing to act on.
package com.cyterix.ads;

import android.app.Activity;

public class FullScreenAdHandler {

    public FullScreenAdHandler(Activity activity, String placementKey, String adUnitId) {
    }

    public void setAdFreeLimit(int adFreeLimit) {
    }

    public void setResetCounterAfterShowing(boolean resetCounterAfterShowing) {
    }

    /** No ad is ever ready, so nothing is shown. */
    public void increaseCount(boolean showIfReady) {
    }

    /** No ad is loaded, so nothing is shown. */
    public void show(Activity activity, boolean showIfReady) {
    }
}
