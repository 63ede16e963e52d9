package com.cyterix.appbase.db

import com.cyterix.common.persistent.SharedPrefStorageType

/**
 * A user ID preference, such as AppSharedPref.guestUserID.
 */
typealias UserPref = SharedPrefStorageType<String>
