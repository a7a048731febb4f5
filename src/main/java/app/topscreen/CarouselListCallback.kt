/*
 * Adapts a TopScreenCarouselCallback to a callback of Any? by casting the value to a list of
 * RemoteCarouselDataModel and passing it on; both kind branches behave the same.
 */
package app.topscreen

import com.elsadex.instaxsquarelink.ui.topscreen.RemoteCarouselDataModel

class CarouselListCallback(private val owner: TopScreenCarouselCallback, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                owner.invoke(p1 as List<RemoteCarouselDataModel>)
            }
            else -> {
                p1 as List<RemoteCarouselDataModel>
                owner.invoke(p1)
            }
        }
    }
}
