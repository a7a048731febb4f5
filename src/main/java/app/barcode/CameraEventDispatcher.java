/*
 * Fans camera events out from one source, with behaviour chosen by kind. With kind 0 the view is a
 * BarcodeView, and every event is forwarded in list order to each listener in its list j. Any
 * other kind treats the view as a ViewfinderView. There, only preview-ready does work: it copies
 * the framing rect and preview size from its TextureHost i into j and k and redraws, and other
 * events are ignored. The kind must match the view's class, or the casts throw ClassCastException.
 */
package app.barcode;

import android.graphics.Rect;
import android.view.View;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;

public final class CameraEventDispatcher implements CameraStateListener {
    public final int kind;
    public final View view;
    public CameraEventDispatcher(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    private final void ignoreStartEvent() {

    }

    private final void ignoreErrorEvent(Exception error) {

    }

    private final void ignoreStopEvent() {

    }

    private final void ignoreUpdateEvent() {

    }

    @Override
    public final void onPreviewReady() {
        switch (kind) {
            case 0:
                for (CameraStateListener listener : (ArrayList<CameraStateListener>) ((BarcodeView) view).j) {
                    listener.onPreviewReady();
                }
                break;
            case 1:
            default:

                TextureHost previewView = ((ViewfinderView)view).i;
                if (previewView != null) {
                    Rect framingRect = previewView.getFramingRect();
                    Candidate previewSize = ((ViewfinderView)view).i.getPreviewSize();
                    // Both values are copied only together, so j and k never mix different
                    // updates. If either is null the old pair stays, but invalidate still runs.
                    if (framingRect != null && previewSize != null) {
                        ((ViewfinderView)view).j = framingRect;
                        ((ViewfinderView)view).k = previewSize;
                    }
                }
                ((ViewfinderView)view).invalidate();
                break;
        }
    }

    @Override
    public final void onCameraError(Exception error) {
        if (kind == 0) {
            for (CameraStateListener listener : (ArrayList<CameraStateListener>) ((BarcodeView) view).j) {
                listener.onCameraError(error);
            }
        }
    }

    @Override
    public final void onCameraOpened() {
        if (kind == 0) {
            for (CameraStateListener listener : (ArrayList<CameraStateListener>) ((BarcodeView) view).j) {
                listener.onCameraOpened();
            }
        }
    }

    @Override
    public final void onCameraClosed() {
        if (kind == 0) {
            for (CameraStateListener listener : (ArrayList<CameraStateListener>) ((BarcodeView) view).j) {
                listener.onCameraClosed();
            }
        }
    }

    @Override
    public final void onLayoutChanged() {
        if (kind == 0) {
            for (CameraStateListener listener : (ArrayList<CameraStateListener>) ((BarcodeView) view).j) {
                listener.onLayoutChanged();
            }
        }
    }
}
