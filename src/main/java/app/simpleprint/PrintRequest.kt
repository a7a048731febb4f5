package app.simpleprint

import com.elsadex.instaxsquarelink.model.PrintedImageData

/**
 * What CropPrintCallback needs for one print of the card: where the rendered paths go, the
 * fragment, whether the 3D table is applied (rich print mode, field name kept from its caller),
 * and the source and filtered images used when the crop is narrower than the card.
 */
class PrintRequest(
    @JvmField val callback: (PrintedImageData) -> Any?,
    @JvmField val fragment: SimplePrintFragment,
    @JvmField val fromWeldevikCamera: Boolean,
    @JvmField val sourcePath: String,
    @JvmField val filteredPath: String?
) {
    /** The fragment's card, whose text and icon layers are drawn over the print. */
    val cardView: com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
        get() = fragment.weldevikCardView
}
