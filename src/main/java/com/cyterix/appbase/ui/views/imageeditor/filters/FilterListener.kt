/*
 * Callback through which a filter picker reports the chosen PhotoFilter.
 */
package com.cyterix.appbase.ui.views.imageeditor.filters

import ja.burhanrashid52.photoeditor.PhotoFilter

interface FilterListener {
    fun onFilterSelected(photoFilter: PhotoFilter)
}
