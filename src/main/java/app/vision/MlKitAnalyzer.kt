/*
 * Runs ML Kit face detection, image labelling and text recognition on one image read from a uri,
 * and packs the three outputs into a FaceResult. analyzeImage loads the InputImage once, then
 * calls detectFaces, labelImages and recognizeText in that order; each builds a client, awaits its
 * task through awaitTask and closes the client with use. createResult copies the outputs into a
 * new FaceResult, and any exception along the way yields null.
 */
package app.vision

import android.content.Context
import app.common.DeviceAddress
import app.coroutines.awaitTask
import app.model.FaceResult
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.label.ImageLabeling
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

internal class MlKitAnalyzer(val context: Context) {

    suspend fun detectFaces(image: InputImage): DeviceAddress {
        // ML Kit fills smilingProbability only when classification is enabled, hence
        // CLASSIFICATION_MODE_ALL.
        val highAccuracyOpt = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .build()
        val result =
            FaceDetection.getClient(highAccuracyOpt).use {
                awaitTask(
                    it.process(image)
                )
            }

        // Inside run, this is the face total, stored first in DeviceAddress with the smiling count
        // second; faces scoring 0.9, 0.5 and null give (3, 1), since null counts as 0.
        result.size.run {
            var count = 0
            for (face in result) {
                if ((face.smilingProbability ?: 0F) > 0.7) {
                    if (++count < 0) throw ArithmeticException("Count overflow has happened.")
                }
            }
            return DeviceAddress(this, count)
        }
    }

    suspend fun labelImages(image: InputImage): ArrayList<String> {
        var labels = ArrayList<String>()

        val cnt = 10
        // Each label becomes text_confidence, rounded up to at most two decimals with US symbols
        // so the separator is a dot: 0.8731 gives "0.88", 0.5 gives "0.5". Returning once index 9
        // is added caps the list at ten labels.
        ImageLabeling.getClient(ImageLabelerOptions.DEFAULT_OPTIONS).use {
            awaitTask(it.process(image))
        }.forEachIndexed { count, it ->
            "${it.text}_${
                DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).apply {
                    roundingMode = RoundingMode.UP
                }.format(it.confidence)
            }".let { s ->
                if (labels.add(s) && count == cnt - 1) return labels
            }
        }
        return labels
    }

    suspend fun recognizeText(image: InputImage): ArrayList<String> {
        var texts = ArrayList<String>()

        val cnt = 3
            // The recognizer follows the default language: Chinese, Japanese and Korean get their
            // own scripts, and anything else not matched below uses the Latin default.
            with(Locale.getDefault().language) {
                when (this) {
                    Locale.CHINESE.language -> {
                        TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
                    }
                    Locale.JAPANESE.language -> {
                        TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
                    }
                    Locale.KOREAN.language -> {
                        TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())
                    }
                    // find returns the default language when some TemplateItem locale shares it,
                    // else null; the non-null subject never equals null, so Devanagari is used
                    // only on a match.
                    ArrayList<String>().run {
                        for (i in TemplateItem.values()) {
                            add(i.locale.language)
                        }
                        find { Locale.getDefault().language == it }
                    } -> {
                        TextRecognition.getClient(DevanagariTextRecognizerOptions.Builder().build())
                    }
                    else -> TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                }
            }.use { awaitTask(it.process(image)) }
        .run {
            var count = 0
            for (i in textBlocks) {
                // Line breaks inside a block become spaces, and the return after the block at
                // count 2 caps the list at three entries.
                i.text.replace("\n", " ").let {
                    if (texts.add(it) && count == cnt - 1) return texts
                }
                ++count
            }
        }
        return texts
    }

    fun createResult(
        counts: DeviceAddress?, labels: ArrayList<String>, texts: ArrayList<String>
    ) = FaceResult().apply {
        // Fields are reset first, so with null counts both counts stay 0 while labels and texts
        // are still set.
        faceCount = 0
        smilingCount = 0
        this.labels = null
        this.texts = null

        counts?.let {
            faceCount = it.first as Int
            smilingCount = it.second as Int
        }
        this.labels = labels
        this.texts = texts
    }

    /**
     * Faces, labels and texts of the image at uri; null when the image can't be read or ML Kit
     * fails.
     */
    suspend fun analyzeImage(uri: android.net.Uri): FaceResult? = try {
        val image = InputImage.fromFilePath(context, uri)
        createResult(detectFaces(image), labelImages(image), recognizeText(image))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
