/*
 * Base fragment that inflates the layout passed to Fragment's layout constructor, makes every
 * subclass implement back-press handling, and passes EditText number parsing on to StringsHelper.
 */
package com.cyterix.appbase.ui.fragments

import android.widget.EditText

import androidx.fragment.app.Fragment

import com.cyterix.appbase.utils.StringsHelper

abstract class AppBaseFragment(contentLayoutId: Int) : Fragment(contentLayoutId){

    private val TAG = "AppBaseFragment"

    abstract fun onBackPress(): Boolean

    fun parseString(editText: EditText): Double {
        return StringsHelper.parseString(editText)
    }
}
