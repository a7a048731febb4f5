package app.topscreen

import com.elsadex.instaxsquarelink.ui.topscreen.RemoteConfigUtils.RemoteCarouselDataModel

/**
 * Immutable carousel entry; the defaults give index 0, an empty remote model and no label.
 */
class CarouselItem(source: GuideType, index: Int = 0, remoteCarouselData: RemoteCarouselDataModel = RemoteCarouselDataModel(), label: String? = null) {
    val source: GuideType
    val index: Int
    val remoteCarouselData: RemoteCarouselDataModel
    val label: String?
    
    init {
        this.source = source
        this.index = index
        this.remoteCarouselData = remoteCarouselData
        this.label = label
    }
}
