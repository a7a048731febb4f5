/*
 * Mutable carousel entry of a link and an image string.
 */
package com.elsadex.instaxsquarelink.ui.topscreen

import androidx.annotation.Keep

@Keep
data class RemoteCarouselDataModel(
    var url: String = "",
    var image: String = "",
)
