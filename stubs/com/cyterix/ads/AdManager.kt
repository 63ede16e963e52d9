// Stand-in for AdManager of the ad module (an ad service, not served): there is no ad network to
// start, so init does nothing.
package com.cyterix.ads

import android.content.Context

object AdManager {
    fun init(context: Context) {
    }
}
