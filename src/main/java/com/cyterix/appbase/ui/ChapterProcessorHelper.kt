/*
 * Declares an empty singleton object with no members.
 */
package com.cyterix.appbase.ui

object ChapterProcessorHelper {
}
