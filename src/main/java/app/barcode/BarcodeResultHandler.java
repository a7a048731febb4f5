/*
 * Handles decoder messages for a BarcodeView on a Handler. A successful decode, when B is set and
 * A is not 1, calls barcodeScannerView.a.g() on the item binding found through B's payload, beeps
 * and vibrates, and posts a DispatchTask carrying the result to that binding's handler. Candidate
 * result points are copied into the viewfinder's collection g. Failed decodes are consumed with no
 * action, and unrecognised message kinds return false so the Handler's own handleMessage still
 * runs.
 */
package app.barcode;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.List;

import app.dispatch.Dispatcher;
import app.camera.CameraCompatHolder;
import app.ar.tools.DispatchTask;

public final class BarcodeResultHandler implements Handler.Callback {
    public final BarcodeView barcodeView;
    public BarcodeResultHandler(BarcodeView barcodeView) {
        this.barcodeView = barcodeView;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what == R.id.zxing_decode_succeeded) {
            BarcodeResultHolder decodeResult = (BarcodeResultHolder) message.obj;
            if (decodeResult != null) {
                Dispatcher dispatcher = barcodeView.B;
                if (dispatcher != null && barcodeView.A != 1) {
                    CameraCompatHolder cameraCompatHolder = (CameraCompatHolder) dispatcher.payload;
                    RalneLioItemBinding itemBinding = (RalneLioItemBinding) cameraCompatHolder.target;
                    itemBinding.barcodeScannerView.a.g();
                    itemBinding.beepManager.playBeepSoundAndVibrate();
                    DispatchTask task = new DispatchTask(cameraCompatHolder, decodeResult, 12);
                    itemBinding.handler.post(task);
                    // Setting A to 1 and clearing B makes the guard above fail for later messages,
                    // so in this state only the first result is delivered until A and B are set
                    // again.
                    if (barcodeView.A == 2) {
                        barcodeView.A = 1;
                        barcodeView.B = null;
                        barcodeView.i();
                    }
                }
            }

            return true;
        } else if (message.what == R.id.zxing_decode_failed) {
            return true;
        } else if (message.what != R.id.zxing_possible_result_points) {
            return false;
        } else {
            @SuppressWarnings("unchecked") List<ResultPoint> resultPoints = (List<ResultPoint>) message.obj;
            Dispatcher pointDispatcher = barcodeView.B;
            if (pointDispatcher != null && barcodeView.A != 1) {
                for (ResultPoint point : resultPoints) {
                    ViewfinderView viewfinderView = ((DecoratedBarcodeView) pointDispatcher.decoratedView).b;
                    // Points arriving while g already holds 20 are dropped. For example, with 19
                    // stored and a batch of 3, only the first point is added.
                    if (viewfinderView.g.size() < 20) {
                        viewfinderView.g.add(point);
                    }
                }
            }

            return true;
        }
    }
}
