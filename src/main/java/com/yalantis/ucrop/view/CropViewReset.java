package com.yalantis.ucrop.view;

/**
 * ucrop 2.2.0 lacks UCropView.resetCropImageView (later versions swap in a fresh image view so a
 * newly set image is laid out again). This clears the crop image view the same way: it forgets the
 * current image and its layout, so the next image gets its initial position, scale and bounds.
 * It sits in ucrop's package to reach the view's protected layout state.
 */
public final class CropViewReset {
    private CropViewReset() {
    }

    public static void reset(UCropView view) {
        GestureCropImageView image = view.getCropImageView();
        image.cancelAllAnimations();
        // With no drawable the next bitmap always changes the drawable size, so it is laid out.
        image.setImageDrawable(null);
        image.mBitmapDecoded = false;
        image.mBitmapLaidOut = false;
    }
}
