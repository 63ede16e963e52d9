/*
 * Parses an overlay's layout strings into numbers and edge rules, and writes edits back into those
 * strings so that they carry the changes. Size, scale and absolute position are pairs joined by
 * "*"; position_end_rule and position_end are four ","-separated slots in the order left, top,
 * right, bottom, and each value may carry a "+margin" suffix. The derived fields only match the
 * strings after formatVariables runs. updateAbsXY, updateMargin and setIsEditable also set their
 * derived fields directly, but the size and rule updates change only the strings.
 */
package com.cyterix.appbase.data

import com.google.gson.annotations.SerializedName
import com.cyterix.appbase.utils.StringsHelper

class PositionData (@SerializedName("size") private var _size: String,
                    @SerializedName("position_end_rule") private var _position_end_rule: String,
                    @SerializedName("position_end") private var _position_end: String,

                    @SerializedName("scale_xy") private var _scale_xy: String?,
                    @SerializedName("rotation") var rotation: Float,

                    @SerializedName("is_editable") private var _strIsEditable: String?,
                    @SerializedName("edit_tools") var editTools: String?,
                    @SerializedName("abs_xy") private var _absoluteXY: String?,

                    @SerializedName("width_target_type") var widthTargetType: String?,
                    @SerializedName("height_target_type") var heightTargetType: String?,

                    //Something useful value that we can read after formatVariable.

                    var isEditable : Boolean = true,
                    var isConvertedToAbsolutePositioning: Boolean = false,
                    var width:Float = 0f,
                    var height:Float = 0f,
                    var scaleX: Float = 1f,
                    var scaleY: Float = 1f,
                    var ruleLeft: PositionRule? = null,
                    var ruleTop: PositionRule? = null,
                    var ruleRight: PositionRule? = null,
                    var ruleBottom: PositionRule? = null,
                    var absX : Float? = null,
                    var absY : Float? = null,
                    var quoteAlignerTargetSizeType : Int = 1,
) : IQuoteBase {
    companion object {
        private const val DELIMITER_XY = "*"
        private const val DELIMITER_POSITION = ","
        private const val DELIMITER_MARGIN = "+"

        private const val INDEX_POSITION_WIDTH = 0
        private const val INDEX_POSITION_HEIGHT = 1

        private const val INDEX_POSITION_END_TAG_LEFT = 0
        private const val INDEX_POSITION_END_TAG_TOP = 1
        private const val INDEX_POSITION_END_TAG_RIGHT = 2
        private const val INDEX_POSITION_END_TAG_BOTTOM = 3

        private const val INDEX_OF_MARGIN_VALUE_IN_TAG_STRING = 1

        const val POSITION_ABSOLUTE_PERCENTAGE_TARGET_TYPE_WIDTH = "w"

        const val POSITION_ABSOLUTE_PERCENTAGE_TARGET_TYPE_HEIGHT = "h"

        /**
         * Joins a name and margin with "+", so ("a", 12) gives "a+12", the form getRuleData splits
         * again.
         */
        fun getRuleNameWithMargin(ruleName: String, margin : Int) : String{
            return "$ruleName$DELIMITER_MARGIN$margin"
        }

        /**
         * Matching uses ==, so the first of left, top, right, bottom that equals positionRule is
         * changed. If none matches, neither the string nor the rule changes. The slot index i also
         * indexes the split position_end, so that string needs at least i+1 parts.
         */
        fun updateMargin(positionData: PositionData, positionRule: PositionRule, newMargin : Int)
        {
            //we need to update positionData._position_end
            val str = positionData._position_end.split(DELIMITER_POSITION)
            // The list order must match the INDEX_POSITION_END_TAG constants so that i selects the
            // matching slot in position_end.
            val positionRules = arrayListOf(positionData.ruleLeft, positionData.ruleTop, positionData.ruleRight, positionData.ruleBottom)
            for(i in 0 until positionRules.size){
                if( positionRules[i] == positionRule)
                {

                    //example 795+55 index = 1 is value
                    val str1 = IQuoteBase.updatePropertyValue(str[i], INDEX_OF_MARGIN_VALUE_IN_TAG_STRING, newMargin.toString(),
                        DELIMITER_MARGIN)

                    positionData._position_end = IQuoteBase.updatePropertyValue(positionData._position_end, i, str1, DELIMITER_POSITION)

                    //we also need to update position rule.
                    positionRule.margin = newMargin
                    break

                }
            }
        }
    }
    // absX and absY change at once, but width and height keep their old values until
    // formatVariables reparses the size string; (100f, 50f) stores "100.0*50.0".
    fun updateAbsXYAndSize(toX: Float, toY: Float, toWidth: Float, toHeight: Float){
        updateAbsXY(toX, toY)
        this._size = "$toWidth$DELIMITER_XY$toHeight"
    }

    fun updateAbsXY(toX:Float, toY:Float){
        this._absoluteXY = "$toX$DELIMITER_XY$toY"
        this.absX = toX
        this.absY = toY
    }
    // Rewrites the rule strings and the size string; ruleLeft..ruleBottom, width and height stay
    // stale until formatVariables runs.
    fun resetPositionAndSize(ruleNameLeft: String, ruleLeftValue: String, ruleNameTop: String, ruleTopValue: String, ruleNameRight: String,
                             ruleRightValue :String, ruleNameBottom: String, ruleBottomValue: String, toWidth: Float, toHeight: Float){

        updateRules(ruleNameLeft, ruleLeftValue, ruleNameTop, ruleTopValue, ruleNameRight, ruleRightValue, ruleNameBottom, ruleBottomValue)
        this._size = "$toWidth$DELIMITER_XY$toHeight"

    }

    fun updateRules(ruleNameLeft: String, ruleLeftValue: String, ruleNameTop: String, ruleTopValue: String, ruleNameRight: String,
                          ruleRightValue :String, ruleNameBottom: String, ruleBottomValue: String){
        // Names "a","b","c","d" become "a,b,c,d", the four-part form that formatVariables needs
        // before it rebuilds any rule.
        this._position_end_rule = String.format("%s%s%s%s%s%s%s", ruleNameLeft, DELIMITER_POSITION, ruleNameTop, DELIMITER_POSITION, ruleNameRight,
            DELIMITER_POSITION, ruleNameBottom)
        this._position_end = String.format("%s%s%s%s%s%s%s", ruleLeftValue, DELIMITER_POSITION, ruleTopValue, DELIMITER_POSITION, ruleRightValue,
            DELIMITER_POSITION, ruleBottomValue)
    }

    // Only the size string changes here; the rule strings and absolute position are left as they
    // are.
    fun updateRulesForAbsolutePositioning(toWidth: Float, toHeight: Float) {

        //Changing size
        this._size = "$toWidth$DELIMITER_XY$toHeight"

    }

    // Sets the raw flag and the parsed flag together so a later formatVariables keeps editing
    // enabled.
    fun setIsEditable() {
        _strIsEditable = "true"
        isEditable = true
    }

    override fun formatVariables() {
        // A missing or empty is_editable means editable; otherwise true is the fallback for an
        // unparsable value.
        if(_strIsEditable.isNullOrEmpty())
            isEditable = true
        else
            isEditable = StringsHelper.toBoolean(_strIsEditable, true)

        /**
         * format size
         */
        val sizes = _size.split(DELIMITER_XY)
        // split always returns at least one element, so width is always parsed, with 0 as the
        // fallback. "120*80" gives 120 and 80, but "120" leaves height at its previous value.
        if(sizes.isNotEmpty()){
            width = StringsHelper.toFloat(sizes[INDEX_POSITION_WIDTH],0f)
        }

        // Height is not reset first, unlike scale and absolute position below.
        if(sizes.size > 1){
            height = StringsHelper.toFloat(sizes[INDEX_POSITION_HEIGHT],0f)
        }

        /**
         * format width_target_type and height_target_type
         */
        if(this.widthTargetType.isNullOrEmpty())
            // Missing target types default to "w" and "h".
            this.widthTargetType = POSITION_ABSOLUTE_PERCENTAGE_TARGET_TYPE_WIDTH
        if(this.heightTargetType.isNullOrEmpty())
            this.heightTargetType = POSITION_ABSOLUTE_PERCENTAGE_TARGET_TYPE_HEIGHT

        /**
         * format scales' xy
         */
        scaleX = 1f
        // Both scales are reset to 1 first, so a removed scale_xy goes back to no scaling. "2"
        // gives scaleX 2 and scaleY 1, and a string with three or more parts sets only scaleX.
        scaleY = 1f
        val scales = _scale_xy?.split(DELIMITER_XY)
        if(!scales.isNullOrEmpty()){
            scaleX = StringsHelper.toFloat(scales[0], 1f)

            if(scales.size == 2){
                scaleY = StringsHelper.toFloat(scales[1], 1f)
            }
        }

        /**
         * format abs_xy
         */
        absX = null
        // Cleared first so a missing abs_xy leaves both null. "10*20" gives 10 and 20, and "10"
        // sets only absX.
        absY = null
        val absXY = _absoluteXY?.split(DELIMITER_XY)
        if(!absXY.isNullOrEmpty()){
            absX = StringsHelper.toFloatWithNull(absXY[0],null)
            if(absXY.size == 2){
                absY = StringsHelper.toFloatWithNull(absXY[1], null)
            }
        }

        val ruleTagString = _position_end_rule.split(DELIMITER_POSITION)
        // Rules are rebuilt only when both strings split into exactly four parts. Otherwise the
        // previous rule fields are kept unchanged.
        if(ruleTagString.size == 4){
            val ruleValueString = _position_end.split(DELIMITER_POSITION)
            if(ruleValueString.size == 4){
                ruleLeft = getRuleData(ruleTagString[INDEX_POSITION_END_TAG_LEFT], ruleValueString[INDEX_POSITION_END_TAG_LEFT])
                ruleTop = getRuleData(ruleTagString[INDEX_POSITION_END_TAG_TOP], ruleValueString[INDEX_POSITION_END_TAG_TOP])
                ruleRight = getRuleData(ruleTagString[INDEX_POSITION_END_TAG_RIGHT], ruleValueString[INDEX_POSITION_END_TAG_RIGHT])
                ruleBottom = getRuleData(ruleTagString[INDEX_POSITION_END_TAG_BOTTOM], ruleValueString[INDEX_POSITION_END_TAG_BOTTOM])
            }
        }

    }

    // A "-" name or a "-" target leaves that edge without a rule (null). With name "x", "795+55"
    // gives PositionRule("x", "795", 55), while "795" gets margin 0. An unparsable margin also
    // falls back to 0.
    private fun getRuleData(ruleName: String, ruleEndID: String): PositionRule?{
        //if ruleName is "-" then do not process.
        if(ruleName == "-" ){
            return null
        }
        val values = ruleEndID.split(DELIMITER_MARGIN)
        if(values.isNotEmpty())
            // split never returns an empty list, so this check always runs; only the first part
            // decides whether a rule exists.
            if(values[0].trim() != "-")
                return PositionRule(ruleName.trim(), values[0].trim(),
                    if(values.size == 2) StringsHelper.toInt(values[1], 0) else 0 )
        return null
    }

    // Shows raw strings and derived fields side by side, which shows whether formatVariables has
    // run since the last update.
    override fun toString(): String {
        return "_size = $_size, _position_end_rule = $_position_end_rule,\nabsX = $absX, absY = $absY, _absoluteXY = $_absoluteXY\n_position_end = $_position_end, _scale_xy = $_scale_xy\nwidthTargetType = $widthTargetType, heightTargetType= $heightTargetType, isConvertedToAbsolutePositioning= $isConvertedToAbsolutePositioning, width = $width, height = $height, \nquoteAlignerTargetSizeType = $quoteAlignerTargetSizeType" +
                "\nruleLeft = $ruleLeft, ruleTop = $ruleTop, ruleRight = $ruleRight, ruleBottom = $ruleBottom"
    }


}
