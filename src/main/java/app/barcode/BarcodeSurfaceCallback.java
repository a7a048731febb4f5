/*
 * Passes SurfaceHolder changes to a BarcodeView: each size change is stored as a Candidate in p
 * and followed by e(), and destruction clears p.
 */
package app.barcode;

import android.util.Log;
import android.view.SurfaceHolder;

import com.journeyapps.barcodescanner.BarcodeView;

public final class BarcodeSurfaceCallback implements SurfaceHolder.Callback {
    public final BarcodeView barcodeView;
    public BarcodeSurfaceCallback(BarcodeView barcodeView) {
        this.barcodeView = barcodeView;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A null holder only logs, and p and e() are left untouched.
        if (holder == null) {
            Log.e("g", "*** WARNING *** surfaceChanged() gave us a null surface!");
        } else {
            Candidate surfaceSize = new Candidate(width, height);
            barcodeView.p = surfaceSize;
            barcodeView.e();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.barcodeView.p = null;
    }
}
