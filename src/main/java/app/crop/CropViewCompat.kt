package app.crop

import com.yalantis.ucrop.view.CropViewReset
import com.yalantis.ucrop.view.UCropView

/** The served ucrop (2.2.0) has no resetCropImageView; this does its work on the existing view. */
fun UCropView.resetCropImageView() = CropViewReset.reset(this)
