package com.cyterix.appbase.models

import android.content.Context
import com.cyterix.appbase.db.SharedPrefStorage
import com.cyterix.appbase.repositories.ImageLibraryMigrator
import com.cyterix.common.utils.StringUtils

object UpgradeHandler {

    /**
     * True once per installed version: the first call after an install or update stores the
     * running version code and brings the config's image library into the gallery table.
     */
    fun isNewVersion(context: Context): Boolean {
        val currentVersion = StringUtils.getVersionCode(context)
        // An unchanged stored code means this version already ran its upgrade step.
        if (SharedPrefStorage.getAppVersionLong(context) == currentVersion) {
            return false
        }
        // Stored before migrating, so a migration that throws is not run again on the next call.
        SharedPrefStorage.setCurrentAppVersion(context, currentVersion)
        ImageLibraryMigrator(context).migrate()
        return true
    }
}
