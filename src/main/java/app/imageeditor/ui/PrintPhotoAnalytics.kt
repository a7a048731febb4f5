/*
 * Builds analytics for each image in the current print. The print mode decides which fragment
 * class printFragment is cast to and where the image URIs are read. Each non-null URI goes through
 * mlKitAnalyzer, and each result sends one PRINT_IMAGE event to two loggers with the same keys.
 * One logger takes an Android Bundle and the other takes EventProperties. Because this is a
 * suspend function, it must be called from a coroutine.
 */
package app.imageeditor.ui

import android.net.Uri
import androidx.core.os.bundleOf
import analytics.AnalyticsEvent
import app.jalnetec.display.PrintContentType as RalneLioContentType
import app.jalnetec.display.PrintMode
import app.collage.CollagePrintFragment
import app.collage.TemplateEditFragment
import logging.AnalyticsLogger as BundleEventLogger
import analytics.properties.EventProperties
import analytics.tracking.AnalyticsTracker as PropertiesEventLogger
import app.simpleprint.SimplePrintFragment
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class PrintPhotoAnalytics(private val activity: ImageEditorActivity) {

    /**
     * When printing, analytics will log image labels, detected faces, and user-input text
     */
    suspend fun logPrintPhotos() {

        // If printType does not match the actual class of printFragment, the cast throws
        // ClassCastException. Modes not listed here give null, so nothing is logged.
        val imageUriList: List<Uri?>? =  when (activity.printType) {

            PrintMode.COLLAGE -> {
                (activity.printFragment as CollagePrintFragment).imageEntries.map {
                    // Only the first element of each collage entry, the URI, is kept. The nullable
                    // cast lets null entries through, and the loop below skips them.
                    it.first as Uri? }
            }

            PrintMode.SIMPLE_PRINT,
            PrintMode.FONTGENIC,
            PrintMode.NETWORK_PRINT ->
                listOf((activity.printFragment as SimplePrintFragment).sourceUri)
            PrintMode.TEMPLATE -> listOf(
                (activity.printFragment as TemplateEditFragment).sourceUri)
            PrintMode.AR_PRINT ->
                listOf((activity.printFragment as SimplePrintFragment).sourceUri)
            else -> null
        }

        imageUriList?.forEach { uri ->

            if (uri == null) return@forEach

            // When the analyzer returns null, no event is logged for that image.
            val faceResult = activity.mlKitAnalyzer.analyzeImage(uri)

            // Log the labels and derivatives
            faceResult?.let { result ->

                val printId = activity.printId

                // printId and functionName are read once per image, so every event from one print
                // shares the same print_id.
                val functionName = activity.getPrintFunctionName()

                // Up to three texts from the text editor, on a single line each
                val editTexts = activity.textEditor.getTextProperties()
                    .take(3)
                    .map { textProperty ->
                        textProperty.textValue.replace("\n", " ")
                    }.toMutableList()

                // An AR text print adds its AR text after the editor texts, so there can be a
                // fourth edit_text key. If the model or its text is null, toString() adds the
                // string "null".
                if (activity.printType == PrintMode.AR_PRINT &&
                    activity.ralneLioDataModel?.arType == RalneLioContentType.TEXT
                ) {
                    editTexts.add(activity.ralneLioDataModel?.arTextPrintInfoModel?.textContent.toString())
                }

                val bundle = bundleOf("print_id" to printId, "function" to functionName)
                bundle.putInt("face_count", result.faceCount)
                bundle.putInt("smile_face_count", result.smileFaceCount)
                // Keys are numbered from 1: labels [a, b] become label_1 and label_2. When labels
                // is null, no label keys are added.
                result.labels?.forEachIndexed { index, label ->
                    bundle.putString("label_${index + 1}", label)
                }
                result.photoTexts?.forEachIndexed { index, photoText ->
                    bundle.putString("photo_text_${index + 1}", photoText)
                }
                editTexts.forEachIndexed { index, editText ->
                    bundle.putString("edit_text_${index + 1}", editText)
                }
                BundleEventLogger.instance.logEvent(AnalyticsEvent.PRINT_IMAGE, bundle)

                // These are the same values and keys as in the bundle, sent to the second logger.
                // add takes the value first and the key second.
                val properties = EventProperties()
                properties.add(printId, "print_id")
                properties.add(functionName, "function")
                properties.add(result.faceCount, "face_count")
                properties.add(result.smileFaceCount, "smile_face_count")
                result.labels?.forEachIndexed { index, label ->
                    properties.add(label, "label_${index + 1}")
                }
                result.photoTexts?.forEachIndexed { index, photoText ->
                    properties.add(photoText, "photo_text_${index + 1}")
                }
                editTexts.forEachIndexed { index, editText ->
                    properties.add(editText, "edit_text_${index + 1}")
                }
                PropertiesEventLogger.instance.logEvent(AnalyticsEvent.PRINT_IMAGE, properties)
            }
        }
    }

}
