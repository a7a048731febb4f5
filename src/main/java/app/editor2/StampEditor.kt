/*
 * Builds an editable stamp from a source bitmap and keeps its editing state. Unless the caller
 * says the image is already processed, the init block converts it to grayscale and thresholds it.
 * The threshold direction depends on the brightness of the centre pixel. The result is used as a
 * mask that keeps only the foreground pixels. The result becomes sourceImage, with stampImage and
 * backupImage as separate copies. applyColor recolors or restores the stamp through its alpha mask
 * and records a step in history, which undo and redo walk by index. Setting mode to 1 derives
 * strokeWidth, and the color and progress setters refresh the attached option views.
 */
package app.editor2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.edit.EditStep
import app.edit.HistoryStep
import app.edit.ImageEditStep
import app.text.StringUtils
import app.tools.ColorFragment
import app.tools.SeekBarFragment
import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.views.StampEditView
import kotlin.math.pow
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc

/**
 * スタンプ編集用
 */
class StampEditor (
    val baseImage : Bitmap,
    val bounds: Rect,
    val cropRect: Rect,
    val originalImage : Bitmap,
    erode:Boolean = true,
    processed : Boolean = false) {

    // 抽出線の太さ計算用の除数
    val areaDivisor = 50
    /**
     * Set only by the mode setter: the largest foreground component area divided by areaDivisor
     * using integer division, e.g. 5000 / 50 = 100, and 0 for areas under 50.
     */
    var strokeWidth = 0

    // 背景除去後の画像
    val sourceImage : Bitmap
    // 表示・編集で利用する画像
    var stampImage : Bitmap
    // バックアップ画像
    var backupImage : Bitmap

    /**
     * Holds 7, 14 and 28, from 7 * 2^0, 7 * 2^1 and 7 * 2^2.
     */
    val sizes = IntArray(3) { 7 * (2f.pow(it)).toInt() }

    /**
     * drawStamp does not read this field: its local variable of the same name shadows it.
     */
    @JvmField var scaleFactor = 1
    var stampTransform : Matrix = Matrix()
    var pendingTransform: Matrix = Matrix()

    var editView: StampEditView? = null

    var changeListener : StampEditListener? = null

    // アンドゥ・リドゥ用
    val history : HistoryStep

    /** The steps undo can go back through: those before the current one. */
    val undoHistory: List<EditStep> get() = history.history.subList(0, history.historyIndex)

    /** Java-style setters the screens' listeners call. */
    fun setMode(value: Int) {
        // Assigns through the custom mode setter, so a value of 1 also recomputes strokeWidth.
        mode = value
    }

    fun setProgress(value: Int) {
        progress = value
    }
    /**
     * True while a later step exists, e.g. with 3 steps and index 1 the result is true, and at
     * index 2 it is false.
     */
    fun canRedo() : Boolean{
        return history.historyIndex < history.history.size - 1
    }

    fun hasChanges(): Boolean {
        // Compares the pixels with sameAs and the matrices by value, so either a pixel edit or a
        // pending transform counts as a change.
        return !stampImage.sameAs(history.image) || pendingTransform != stampTransform
    }

    // オプションユーザーインタフェース彩色関連
    var optionsHost : ColorFragment? = null
    var color : String? = null
        set(value) {
            field = value
            // The cast is nullable, so a missing host or view skips the refresh.
            val recyclerColors = optionsHost?.findCachedViewById(R.id.editor_options) as RecyclerView?
            recyclerColors?.adapter?.notifyDataSetChanged()
        }

    // オプションユーザーインタフェース太さ設定
    var seekBarHost : SeekBarFragment? = null
    /**
     * The JvmName keeps the generated setter from clashing on the JVM with the explicit
     * setProgress(Int).
     */
    @set:JvmName("assignProgress") var progress = 0
        set(value) {
            field = value
            val seekBar = seekBarHost?.getSeekBarView(R.id.seekBar) as SeekBar?
            seekBar?.progress = value
        }

    // 操作モード値
    /**
     * 値を設定することでモードの変更ができる
     */
    @set:JvmName("assignMode") var mode = 1
        set(value) {
            field = value
            // Only mode 1 triggers the stroke-width analysis. The initializer value of 1 bypasses
            // this setter, so construction does not run it.
            if(value == 1) {
                // Holds the same Bitmap object as stampImage, not a copy.
                backupImage = stampImage
                val mat = Mat(stampImage.width, stampImage.height, CvType.CV_8UC4)
                Utils.bitmapToMat(stampImage, mat)
                val channels = ArrayList<Mat>()
                Core.split(mat, channels)
                // Channel index 3 is alpha in the RGBA layout that bitmapToMat produces.
                val alpha = channels[3]
                val alphaDst = Mat(stampImage.width, stampImage.height, CvType.CV_8UC1)
                val stats = Mat.zeros(0, 0, CvType.CV_8UC1)
                val cent = Mat.zeros(0, 0, CvType.CV_8UC1)

                // 連結成分ごとの統計を取得する
                Imgproc.connectedComponentsWithStats(alpha, alphaDst, stats, cent)
                // 背景を除いた最大の連結成分の面積を求める
                var area = 0
                // Label 0 is the background in the connected-components output, so the scan starts
                // at 1.
                for (i in 1 until stats.rows()) {
                    if (area < stats[i, Imgproc.CC_STAT_AREA][0]) {
                        area = stats[i, Imgproc.CC_STAT_AREA][0].toInt()
                    }
                }
                strokeWidth = area/areaDivisor
                // Goes through the progress setter, so the attached seek bar is moved back to 0 as
                // well.
                progress = 0
            }
            // The listener is notified on every mode change, not only for mode 1.
            changeListener?.onStampChanged()
        }

    /**
     * 指定した色で描画
     */
    fun applyColor(newColor: String?) {
        // Work and a history step happen only when StringUtils.sameText reports the new color as
        // different.
        if (!StringUtils.sameText(color, newColor)) {
            color = newColor
            if(color != null) {
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
                val colorInt = Color.parseColor(color!!)
                val bitmap = Bitmap.createBitmap(stampImage.width, stampImage.height, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(colorInt)

                val colorMat = Mat(stampImage.width, stampImage.height, CvType.CV_8UC4)
                Utils.bitmapToMat(bitmap, colorMat)
                val src = Mat(stampImage.width, stampImage.height, CvType.CV_8UC4)
                Utils.bitmapToMat(stampImage, src)

                // アルファチャンネルマスクを利用して切り抜き
                val channels = ArrayList<Mat>()
                Core.split(src, channels)
                val alpha = channels[3]
                val dst = Mat(src.cols(), src.rows(), CvType.CV_8UC4, org.opencv.core.Scalar(255.0, 255.0, 255.0))
                // The fill color is copied only where alpha is nonzero. Other pixels keep the
                // Scalar value (255,255,255,0), so they stay transparent.
                colorMat.copyTo(dst, alpha)
                stampImage = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888)
                Utils.matToBitmap(dst, stampImage, true)
            } else {
                // With no color, the pixels from sourceImage are restored inside the stamp's
                // current alpha shape.
                val src = Mat(sourceImage.width, sourceImage.height, CvType.CV_8UC1)
                Utils.bitmapToMat(sourceImage, src)

                val srcBuff = Mat(stampImage.width, stampImage.height, CvType.CV_8UC1)
                Utils.bitmapToMat(stampImage, srcBuff)
                // アルファチャンネルマスクを利用して切り抜き
                val channels = ArrayList<Mat>()
                Core.split(srcBuff, channels)
                val alpha = channels[3]
                val dst = Mat(src.cols(), src.rows(), CvType.CV_8UC1, org.opencv.core.Scalar(255.0, 255.0, 255.0))
                src.copyTo(dst, alpha)
                stampImage = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888)
                Utils.matToBitmap(dst, stampImage, true)
            }

            // The step receives its own bitmap copy and matrix copy, so later edits to stampImage
            // or stampTransform do not alter it.
            val imageAuto = stampImage.copy(stampImage.config, true)
            val matrix = Matrix(stampTransform)
            val strategy = ImageEditStep(imageAuto, matrix, color)
            history.push(strategy)

            editView?.resetMatrix()
            changeListener?.onStampChanged()
        }
    }

    /**
     * リドゥ
     */
    fun redo() {
        // The index is advanced before it is read, so callers must check canRedo first. Otherwise
        // the list access goes out of bounds.
        history.historyIndex++
        val editStep = history.history[history.historyIndex]
        editStep.apply(history.editor)
        changeListener?.onStampChanged()
        editView?.resetMatrix()
    }

    /**
     * アンドゥ
     */
    fun undo() {
        // Requires historyIndex > 0. The step at the new index is re-applied, which matches
        // undoHistory listing only the steps before the current one.
        history.historyIndex--
        val editStep = history.history[history.historyIndex]
        editStep.apply(history.editor)
        changeListener?.onStampChanged()
        editView?.resetMatrix()
    }

    init {
        // 元画像から背景を除去した画像を生成
        var processedImage = originalImage;
        // When processed is true, originalImage is used unchanged as sourceImage.
        if(!processed) {
            val originalMat = Mat(originalImage.width, originalImage.height, CvType.CV_8UC4)
            Utils.bitmapToMat(originalImage, originalMat)

            // グレースケール化して中央の画素の明るさを調べる
            val grayMat = Mat(originalMat.rows(), originalMat.cols(), CvType.CV_8UC1)
            Imgproc.cvtColor(originalMat, grayMat, Imgproc.COLOR_RGBA2GRAY)
            val middleColor = grayMat.get(grayMat.rows()/2, grayMat.cols()/2)
            val sensitivity = middleColor[0].toInt()

            // 中央の画素の明るさに応じて二値化の向きを切り替える
            val maskType = if (sensitivity < 128) { Imgproc.THRESH_BINARY_INV } else { Imgproc.THRESH_BINARY }
            val mask = Mat(originalMat.rows(), originalMat.cols(), CvType.CV_8UC1)
            // Overwrites grayMat in place: with THRESH_BINARY, values above 128 become 255 and the
            // rest become 0.
            Imgproc.threshold(grayMat, grayMat, 128.0, 255.0, maskType)

            // 輪郭調整を行う
            if(erode) {
                // 侵食
                Imgproc.erode(mask, mask, Mat(), Point(-1.0, 1.0), 1)
                // The thresholded image reaches mask here. The steps after it erode, dilate and
                // open it with OpenCV's default 3x3 kernel, because an empty Mat is passed as the
                // kernel.
                grayMat.copyTo(mask);
                Imgproc.erode(mask, mask, Mat(), Point(-1.0, 1.0), 1)
                // 膨張
                Imgproc.dilate(mask, mask, Mat(), Point(-1.0, 1.0), 1)
                // モルフォロジー演算（オープニング）を行う
                Imgproc.morphologyEx(mask, mask, Imgproc.MORPH_OPEN, Mat())
            }
            else{
                grayMat.copyTo(mask);
            }

            // マスク部分のみ抜き出し
            val dst = Mat(originalImage.width, originalImage.height, CvType.CV_8UC4, Scalar(255.0, 255.0, 255.0))
            // Original pixels are kept where the mask is nonzero. Everywhere else dst keeps alpha
            // 0, so those pixels become transparent.
            originalMat.copyTo(dst, mask)
            processedImage = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(dst, processedImage, true)
        }

        // 編集用画像の初期化
        sourceImage = processedImage
        // Both copies are mutable and separate from sourceImage, so edits to stampImage never
        // touch the background-removed original.
        val imageResult = sourceImage.copy(sourceImage.config, true)
        stampImage = imageResult
        backupImage = sourceImage.copy(sourceImage.config, true)
        // Constructed only after every image field is assigned, with this editor passed in.
        history = HistoryStep(this)
    }

    /**
     * スタンプ画像を指定したビットマップに描画する
     */
    fun drawStamp(bitmap: Bitmap) {
        // Maps the bounds height onto the target height, e.g. 1000 / 500 = 2. Because postScale
        // applies after stampTransform, the whole transformed stamp is doubled.
        val scaleFactor = bitmap.height.toFloat() / bounds.height()
        val canvas = Canvas(bitmap)
        val temp = Matrix()
        // Works on a copy so that stampTransform itself is left unchanged.
        temp.set(stampTransform)
        temp.postScale(scaleFactor, scaleFactor)
        canvas.drawBitmap(stampImage, temp, null)
    }
}
