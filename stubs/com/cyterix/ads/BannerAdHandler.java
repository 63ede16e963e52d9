// Stand-in for BannerAdHandler of the ad module (an ad service, not served): keeps the settings it
// is given and never loads or shows a banner; the ad view is left as it is.
package com.cyterix.ads;

import android.content.Context;
import android.view.View;

public class BannerAdHandler {

    private int adFreeLimit;
    private int resetAfterLimit;

    public BannerAdHandler(Context context, String placementKey, View adView) {
    }

    public int getAdFreeLimit() {
        return adFreeLimit;
    }

    public void setAdFreeLimit(int adFreeLimit) {
        this.adFreeLimit = adFreeLimit;
    }

    public int getResetAfterLimit() {
        return resetAfterLimit;
    }

    public void setResetAfterLimit(int resetAfterLimit) {
        this.resetAfterLimit = resetAfterLimit;
    }

    /** No banner is ever ready, so nothing is shown. */
    public void increaseCount(boolean showIfReady) {
    }
}
