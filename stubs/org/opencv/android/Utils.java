// Stand-in for OpenCV's Android helper org.opencv.android.Utils (the Android OpenCV build can't load on this JVM): converts Bitmap <-> Mat with the org.openpnp OpenCV 4.9 Java API.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    /**
     * Fills mat (re-created as CV_8UC4, the bitmap's size) with the bitmap's RGBA pixels, colours
     * premultiplied by alpha as a bitmap stores them.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        if (mat == null) throw new IllegalArgumentException("mat == null");
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int alpha = color >>> 24;
            rgba[4 * i] = (byte) ((((color >> 16) & 0xff) * alpha + 127) / 255);
            rgba[4 * i + 1] = (byte) ((((color >> 8) & 0xff) * alpha + 127) / 255);
            rgba[4 * i + 2] = (byte) (((color & 0xff) * alpha + 127) / 255);
            rgba[4 * i + 3] = (byte) alpha;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * Writes a CV_8UC1, CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat of the bitmap's size into the bitmap.
     * With premultiplyAlpha an RGBA mat holds plain colours; without, colours already premultiplied.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (mat == null) throw new IllegalArgumentException("mat == null");
        if (bmp == null) throw new IllegalArgumentException("bmp == null");
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        if (mat.dims() != 2 || mat.rows() != height || mat.cols() != width) {
            throw new IllegalArgumentException("mat and bitmap differ in size");
        }
        int type = mat.type();
        Mat rgba;
        if (type == CvType.CV_8UC1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (type == CvType.CV_8UC3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else if (type == CvType.CV_8UC4) {
            rgba = mat.isContinuous() ? mat : mat.clone();
        } else {
            throw new IllegalArgumentException("mat must be CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        byte[] data = new byte[width * height * 4];
        rgba.get(0, 0, data);
        boolean unpremultiply = type == CvType.CV_8UC4 && !premultiplyAlpha;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[4 * i] & 0xff;
            int g = data[4 * i + 1] & 0xff;
            int b = data[4 * i + 2] & 0xff;
            int alpha = data[4 * i + 3] & 0xff;
            if (unpremultiply) {
                r = alpha == 0 ? 0 : Math.min(255, (r * 255 + alpha / 2) / alpha);
                g = alpha == 0 ? 0 : Math.min(255, (g * 255 + alpha / 2) / alpha);
                b = alpha == 0 ? 0 : Math.min(255, (b * 255 + alpha / 2) / alpha);
            }
            pixels[i] = (alpha << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
