/*
 * Handles camera messages for a BarcodeView. A preview-size message computes the framing rectangle
 * o and crops the container to a scan frame q. It then maps q into preview-image coordinates r
 * and, when r has area, notifies dispatcher y before requesting layout and calling e(). Camera
 * errors call g() and are forwarded only when a is set. Error and closed messages return false, so
 * the Handler's own handleMessage still runs.
 */
package app.barcode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.BarcodeView;

import H2.TaggedResult;
import v3.SizeScorer;

public final class PreviewStateHandler implements Handler.Callback {
    public final BarcodeView barcodeView;
    public PreviewStateHandler(BarcodeView barcodeView) {
        this.barcodeView = barcodeView;
    }
    @Override
    public final boolean handleMessage(Message message) {
        CameraEventDispatcher eventDispatcher = barcodeView.y;
        if (message.what == R.id.zxing_prewiew_size_ready) {
            Candidate previewSize = (Candidate) message.obj;
            barcodeView.n = previewSize;
            Candidate containerSize = barcodeView.m;
            // Without a container size, the preview size is only stored in n and the message is
            // still consumed.
            if (containerSize != null) {
                if (previewSize != null) {
                    TaggedResult displayConfig = barcodeView.k;
                    if (displayConfig != null) {
                        Rect framingRect = ((SizeScorer) displayConfig.extra).computeFramingRect(previewSize, (Candidate) displayConfig.value);
                        if (framingRect.width() > 0 && framingRect.height() > 0) {
                            barcodeView.o = framingRect;
                            Rect containerRect = new Rect(0, 0, containerSize.width, containerSize.height);
                            Rect frameRect = new Rect(containerRect);
                            frameRect.intersect(barcodeView.o);
                            if (barcodeView.s != null) {
                                // With a fixed size s, the frame is shrunk evenly toward s and
                                // never grown: a frame of 800x600 with s at 500x500 gives insets
                                // of 150 and 50, leaving 500x500.
                                int horizontalPadding = Math.max(0, (frameRect.width() - barcodeView.s.width) / 2);
                                int verticalPadding = Math.max(0, (frameRect.height() - barcodeView.s.height) / 2);
                                frameRect.inset(horizontalPadding, verticalPadding);
                            } else {
                                // Otherwise a margin of fraction t of the shorter side is cut from
                                // every edge, and a tall frame is then trimmed to a square:
                                // 600x1000 with t of 0.1 gives a margin of 60 and 480x880, then
                                // 200 off top and bottom, giving 480x480.
                                int padding = (int) Math.min(frameRect.width() * barcodeView.t, frameRect.height() * barcodeView.t);
                                frameRect.inset(padding, padding);
                                if (frameRect.height() > frameRect.width()) {
                                    int verticalPadding = (frameRect.height() - frameRect.width()) / 2;
                                    frameRect.inset(0, verticalPadding);
                                }
                            }

                            barcodeView.q = frameRect;
                            Rect previewFrame = new Rect(barcodeView.q);
                            Rect surfaceRect = barcodeView.o;

                            // q is made relative to o's origin, and each edge is then scaled by
                            // preview size over o's size. Multiplying before the integer division
                            // keeps precision: left 100 in an o 1000 wide with a 500-wide preview
                            // becomes 50.
                            previewFrame.offset(-surfaceRect.left, -surfaceRect.top);
                            surfaceRect = new Rect(previewFrame.left * previewSize.width / barcodeView.o.width(), previewFrame.top * previewSize.height / barcodeView.o.height(), previewFrame.right * previewSize.width / barcodeView.o.width(), previewFrame.bottom * previewSize.height / barcodeView.o.height());
                            barcodeView.r = surfaceRect;
                            if (barcodeView.r.width() > 0 && barcodeView.r.height() > 0) {
                                eventDispatcher.onPreviewReady();
                            } else {
                                barcodeView.r = null;
                                barcodeView.q = null;
                                Log.w("g", "Preview frame is too small");
                            }
                        }

                        // This also runs when the framing rectangle has no area, which leaves o, q
                        // and r from any earlier message in place.
                        barcodeView.requestLayout();
                        barcodeView.e();
                        return true;
                    }
                }

                // This is reached when a container size exists but the preview size or k is null;
                // o, q and r are cleared before the exception propagates.
                barcodeView.r = null;
                barcodeView.q = null;
                barcodeView.o = null;
                throw new IllegalStateException("containerSize or previewSize is not set yet");
            }
            return true;
        } else if(message.what == R.id.zxing_camera_error) {
            Exception error = (Exception)message.obj;
            if (this.barcodeView.a != null) {
                barcodeView.g();
                eventDispatcher.onCameraError(error);
            }
        } else if(message.what == R.id.zxing_camera_closed) {
            eventDispatcher.onCameraClosed();
        }

        return false;
    }

}
