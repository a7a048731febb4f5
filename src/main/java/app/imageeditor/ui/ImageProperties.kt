/*
 * Records which edits were applied to an image: six adjustment flags and values, the applied
 * filter name, five icon flags and a list of custom sticker names. Equality, hashing and the text
 * form are written out by hand and cover all twelve fields. Only brightness, saturation, contrast,
 * filter, zoom and rotation are assignable. The five icon flags are read-only false, and the
 * sticker list is a fixed reference whose contents can still change.
 */
package app.imageeditor.ui

class ImageProperties {
    var isBrightnessAdjusted = false
    var isSaturationAdjusted = false
    var isContrastAdjusted = false
    /**
     * Empty when no filter is applied; equals compares it by value.
     */
    var appliedFilter = ""
    var isZoomAdjusted = false
    var isRotationAdjusted = false
    val isFGIconAdded = false
    val isEmojiAdded = false
    val isHeartIconAdded = false
    val isAlphabetAdded = false
    val isSeasonIconAdded = false
    /**
     * The reference is val but the contents are mutable. Adding a name changes equals and
     * hashCode, so an instance used as a hash key must not be changed afterwards.
     */
    val customStickerAddedNameList = ArrayList<String>()

    /**
     * Compares every field in declaration order and returns false at the first mismatch; the list
     * is compared by contents and order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageProperties) return false
        if (isBrightnessAdjusted != other.isBrightnessAdjusted) return false
        if (isSaturationAdjusted != other.isSaturationAdjusted) return false
        if (isContrastAdjusted != other.isContrastAdjusted) return false
        if (appliedFilter != other.appliedFilter) return false
        if (isZoomAdjusted != other.isZoomAdjusted) return false
        if (isRotationAdjusted != other.isRotationAdjusted) return false
        if (isFGIconAdded != other.isFGIconAdded) return false
        if (isEmojiAdded != other.isEmojiAdded) return false
        if (isHeartIconAdded != other.isHeartIconAdded) return false
        if (isAlphabetAdded != other.isAlphabetAdded) return false
        if (isSeasonIconAdded != other.isSeasonIconAdded) return false
        if (customStickerAddedNameList != other.customStickerAddedNameList) return false
        return true
    }

    /**
     * Mixes the fields in the same order as equals with factor 31, and Int overflow wraps. For
     * example, with only the first two flags true the value goes 1231, then 31*1231+1231 = 39392.
     */
    override fun hashCode(): Int {
        var result = isBrightnessAdjusted.hashCode()
        result = 31 * result + isSaturationAdjusted.hashCode()
        result = 31 * result + isContrastAdjusted.hashCode()
        result = 31 * result + appliedFilter.hashCode()
        result = 31 * result + isZoomAdjusted.hashCode()
        result = 31 * result + isRotationAdjusted.hashCode()
        result = 31 * result + isFGIconAdded.hashCode()
        result = 31 * result + isEmojiAdded.hashCode()
        result = 31 * result + isHeartIconAdded.hashCode()
        result = 31 * result + isAlphabetAdded.hashCode()
        result = 31 * result + isSeasonIconAdded.hashCode()
        result = 31 * result + customStickerAddedNameList.hashCode()
        return result
    }

    /**
     * Names every field; the sticker list prints in its own bracketed form.
     */
    override fun toString(): String {
        return "ImageProperties(isBrightnessAdjusted=$isBrightnessAdjusted, isSaturationAdjusted=$isSaturationAdjusted, isContrastAdjusted=$isContrastAdjusted, appliedFilter=$appliedFilter, isZoomAdjusted=$isZoomAdjusted, isRotationAdjusted=$isRotationAdjusted, isFGIconAdded=$isFGIconAdded, isEmojiAdded=$isEmojiAdded, isHeartIconAdded=$isHeartIconAdded, isAlphabetAdded=$isAlphabetAdded, isSeasonIconAdded=$isSeasonIconAdded, customStickerAddedNameList=$customStickerAddedNameList)"
    }
}
