/*
 * Holds a named rule, an end-view tag and a mutable margin.
 */
package com.cyterix.appbase.data

data class PositionRule(
	val ruleName: String,
	val endViewTAG: String,
	var margin: Int
)
