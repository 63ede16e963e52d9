/*
 * Declares the formatVariables hook that parsed config objects implement, plus helpers that read
 * or replace one field of a delimited string such as a left,top,right,bottom dimension list.
 */
package com.cyterix.appbase.data

import com.cyterix.appbase.utils.StringsHelper

interface IQuoteBase {

    companion object {
        /**
         * These are field positions within such a four-part dimension string.
         */
        const val POSITION_DIMEN_INDEX_LEFT = 0
        const val POSITION_DIMEN_INDEX_TOP = 1
        const val POSITION_DIMEN_INDEX_RIGHT = 2
        const val POSITION_DIMEN_INDEX_BOTTOM = 3
        const val DELIMITER = ","

        fun getPropertyValue(
            fullPropertyString: String,
            indexToLook: Int,
            defaultValue: String?,
            delimiter: String
        ): String? {
            val arrSplit = fullPropertyString.split(delimiter)
            var res = defaultValue
            // For example, "4,8,12" at index 1 gives "8", while index 5 is past the three parts,
            // so defaultValue is returned.
            if (arrSplit.size > indexToLook) {
                res = arrSplit[indexToLook]
            }

            return res
        }

        fun getPropertyValueInt(
            fullPropertyString: String,
            indexToLook: Int,
            defaultValue: Int,
            delimiter: String
        ): Int {
            // The default is passed in as a string so that a missing index still converts back to
            // defaultValue.
            val res = getPropertyValue(fullPropertyString, indexToLook, defaultValue.toString(), delimiter)
            return StringsHelper.toInt(res, defaultValue)
        }

        fun updatePropertyValue(
            fullPropertyString: String,
            indexToUpdate: Int,
            valueToUpdate: String,
            delimiter: String = DELIMITER
        ): String {
            val arrSplit = fullPropertyString.split(delimiter)
            var newPropertyString = ""
            // Rebuilds the string part by part; for example, "4,8,12" with index 1 and value "0"
            // becomes "4,0,12", and an index beyond the parts leaves the string unchanged.
            for (i in arrSplit.indices) {
                if (i == indexToUpdate) {
                    newPropertyString += valueToUpdate
                } else {
                    newPropertyString += arrSplit[i]
                }
                if (i != (arrSplit.size - 1)) {
                    newPropertyString += delimiter
                }
            }

            return newPropertyString
        }

    }

    fun formatVariables()
}
