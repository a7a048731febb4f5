/*
 * Callback contract for image work that can deliver a Bitmap, an OpenCV Mat or text, then signal
 * completion or report an exception.
 */
package app.tools;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public interface ImageCallback {

        void onBitmap(Bitmap data);

       void onMat(Mat data);

       void onText(String data);

        void onComplete();

        void onException(Exception error);
    }
