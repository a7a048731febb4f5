package com.elsadex.instaxsquarelink.ui.imageeditor

import android.graphics.Matrix
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyMatrix

/**
 * Robolectric's legacy Matrix clears itself when it is set from itself, where Android leaves it as
 * it is. The crop view sets its image matrix so after each move; without this its crop is taken
 * from an unscaled image.
 */
@Implements(Matrix::class)
class SelfSetMatrixShadow : ShadowLegacyMatrix() {
    @Implementation
    override fun set(src: Matrix?) {
        if (src == null || Shadow.extract<Any>(src) !== this) super.set(src)
    }
}
