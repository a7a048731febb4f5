package jp.co.elsadex.fontgenic.wideIntegration.configuration

import java.io.Serializable

/**
 * Set-up of the icon creator (WideFontgenicActivity), passed as the "configuration" extra.
 */
class FontgenicConfiguration : Serializable {
    /** Category and action of the implicit intent that opens the icon collection screen. */
    var savedIconsActivityPackage: String? = null
    var myCollectionIntentAction: String? = null

    /** Number of icons already saved; saving stops at 30. */
    var savedIconCount: Int = 0

    /** Whether to warn at once when the collection is already full. */
    var checkIconLimit: Boolean = true

    /** Opened from the collection to edit the saved icon at [fontgenicFontImage]. */
    var isFromCollection: Boolean = false
    var fontgenicFontImage: String? = null
}
