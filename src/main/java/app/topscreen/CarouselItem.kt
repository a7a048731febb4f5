package app.topscreen

import com.elsadex.instaxsquarelink.ui.topscreen.RemoteCarouselDataModel

/**
 * Immutable carousel entry; the defaults give index 0, an empty remote model and no label.
 */
class CarouselItem(source: GuideType, index: Int = 0, remoteCarouselData: RemoteCarouselDataModel = RemoteCarouselDataModel(), label: String? = null) {
    val source: GuideType
    val index: Int
    val remoteCarouselData: RemoteCarouselDataModel
    val label: String?
    
    /** A fixed card: a print history card with the print's image, or a guide with its image. */
    constructor(type: GuideType, deepLink: String? = null, imageSrc: Int = 0) : this(type, imageSrc, RemoteCarouselDataModel(), deepLink)

    val type: GuideType
        get() = source
    val imageUri: RemoteCarouselDataModel
        get() = remoteCarouselData

    init {
        this.source = source
        this.index = index
        this.remoteCarouselData = remoteCarouselData
        this.label = label
    }
}
