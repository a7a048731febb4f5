/*
 * Turns print callbacks from the image editor and the sketch collection screen into analytics
 * events and follow-up actions. A single PrintSuccessHandler, built with a screen, a target enum
 * and a kind, is invoked as a three-argument function, and kind decides how the untyped arguments
 * are read. For kind 0, a successful print launches PrintLogCoroutine and logs at most one
 * print_success event, chosen by print origin and printType. It then logs one event per sticker
 * and per text overlay, and passes saving and navigation to saveImagesForHistory and
 * ActivityTransitionCallback. Kind 1 saves or reports the printer result and resets the printing
 * state, and any other kind forwards saved file paths to the collection screen.
 */
package app.imageeditor.ui

import analytics.AnalyticsEvent
import decoration.DecorationType
import app.ar.tools.StateMapper
import app.jalnetec.display.RalneLioStatus
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.dialog2.IntPair
import app.weldevik.WeldevikError
import app.imageeditor.actions.PrintResultAction
import app.print.BaseScreenActivity
import app.services.ServiceLocator
import app.midenia.PrintRequest
import app.storage.FileStore
import com.bumptech.glide.d_2
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import core.AppContext
import kotlinx.coroutines.launch
import printer.weldevik.EffectUtils

/**
 * Print callbacks of the image editor and the sketch collection screen; [kind] selects which one is handled:
 * 0 = print finished, 1 = printer status received, otherwise = sketch files saved.
 */
class PrintSuccessHandler(
    @JvmField val screen: BaseScreenActivity,
    @JvmField val target: Enum<*>,
    @JvmField val kind: Int,
) : Function3<Any?, Any?, Any?, Unit> {

    /**
     * Builds the printer-status variant: kind is fixed to 1, the ImageEditorActivity becomes the
     * screen and the status becomes target, which kind 1 later casts back to RalneLioStatus.
     */
    constructor(printStatus: RalneLioStatus, activity: ImageEditorActivity) : this(activity, printStatus, 1)

    /**
     * The meaning of p1..p3 depends on kind. For 0 they are (Boolean success, Int remaining,
     * Boolean shouldFinishIfEmpty), for 1 they are (PrinterStatus, WeldevikError?, Int copies), and
     * otherwise (String filepath, String printFilepath, Int? printCount). A mismatched argument
     * type throws ClassCastException at the casts below.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Dispatch is fixed at construction time, so one instance always handles the same callback
        // shape. Kind 1 comes from the secondary constructor, while callers of the primary
        // constructor choose 0 or any other value.
        when (kind) {
            // The print-finished path. Every logging step below runs before saveImagesForHistory,
            // so events are sent even if the save or the later screen transition fails.
            0 -> {
                val success = p1 as Boolean
                val remaining = p2 as Int
                // shouldFinishIfEmpty is not read here and is only forwarded to
                // ActivityTransitionCallback at the end of this branch.
                val shouldFinishIfEmpty = p3 as Boolean
                // A failed print logs nothing, saves nothing and leaves the activity untouched, so
                // no further callback from this handler runs.
                if (!success) return

                val activity = screen as ImageEditorActivity
                // launch returns without waiting for the coroutine, so the synchronous logging
                // below does not depend on PrintLogCoroutine having finished.
                activity.uiScope.value.launch(block = PrintLogCoroutine(activity, null))

                // Log print success with device_id, print_id, copies, and print_mode
                val printedCopies = activity.printProgressDialog?.copies ?: 1
                // Missing extras default to false, so screens that never set the flag are treated
                // as not coming from print history.
                val isFromHistory = activity.intent.getBooleanExtra("isFromImageHistory", false)
                android.support.v4.media.a_2.q()
                // When no device info is available, deviceId stays null and every print_success
                // branch below is skipped. The sticker and text events further down still run,
                // because they do not use deviceId.
                val deviceInfo = WeldevikCommandSender.instance.deviceInfo
                val deviceId = deviceInfo?.modelAndSerial()

                // The print origin decides which single print_success event is sent. Weldevik camera
                // wins over print history, and both win over printType.
                if (activity.isFromWeldevikCamera) {
                    // print_success event for weldevik camera
                    if (deviceId != null) {
                        // Each print_success branch follows the same two-sink pattern: the
                        // Firebase logger is called only while analytics.isFirebaseEnabled, and
                        // the second logger always receives the same event.
                        val analytics = ServiceLocator.analytics()
                        val printId = activity.printId
                        // print_mode is read from the global print settings at logging time, so a
                        // rich/natural switch made after printing would be reflected here.
                        val printMode = if (AppContext.printSettings().isRichMode()) "rich" else "natural"
                        val event = AnalyticsEvent.WELDEVIK_CAMERA_PRINT_SUCCESS
                        // Firebase only receives the event while it is enabled
                        if (analytics.isFirebaseEnabled) {
                            val firebaseLogger = AppContext.firebaseLogger()
                            // Every bundle starts with device_id and print_id, and the remaining
                            // keys are added one at a time, so both sinks must be kept in step
                            // when a field is added.
                            val bundle = a_2.f("device_id", deviceId, "print_id", printId)
                            bundle.putInt("copies", printedCopies)
                            bundle.putString("print_mode", printMode)
                            firebaseLogger.logEvent(event, bundle)
                        }
                        val eventLogger = d_2.m()
                        val params = a_2.l("device_id", deviceId, "print_id", printId)
                        // For the second logger, put takes the value first and the key second,
                        // which is the reverse of the Bundle put calls above.
                        params.put(printedCopies, "copies")
                        params.put(printMode, "print_mode")
                        eventLogger.logEvent(event, params)
                    }
                } else if (isFromHistory) {
                    if (deviceId != null) {
                        val analytics = ServiceLocator.analytics()
                        val printId = activity.printId
                        val printMode = if (AppContext.printSettings().isRichMode()) "rich" else "natural"
                        val event = AnalyticsEvent.PRINT_HISTORY_PRINT_SUCCESS
                        if (analytics.isFirebaseEnabled) {
                            val firebaseLogger = AppContext.firebaseLogger()
                            val bundle = a_2.f("device_id", deviceId, "print_id", printId)
                            bundle.putInt("copies", printedCopies)
                            bundle.putString("print_mode", printMode)
                            firebaseLogger.logEvent(event, bundle)
                        }
                        val eventLogger = d_2.m()
                        val params = a_2.l("device_id", deviceId, "print_id", printId)
                        params.put(printedCopies, "copies")
                        params.put(printMode, "print_mode")
                        eventLogger.logEvent(event, params)
                    }
                } else {
                    // printType selects the event: 0 collage, 1 simple, 2 AR, 3 sketch, 4 frame
                    // and 5 network, matching the AnalyticsEvent constants used in each branch.
                    // Any other value logs no print_success event, but the sticker and text events
                    // still follow.
                    when (activity.printType.value) {
                        0 -> {
                            // print_success event for collage print
                            if (deviceId != null) {
                                val analytics = ServiceLocator.analytics()
                                val printId = activity.printId
                                val printMode = if (AppContext.printSettings().isRichMode()) "rich" else "natural"
                                // A missing templateIndex extra defaults to 0, which gives layout
                                // number 1.
                                val templateIndex = activity.intent.getIntExtra("templateIndex", 0)
                                val frameBorder = if (ImageEditorActivity.isFrameOn) "on" else "off"
                                // The layout number is one-based. For example, templateIndex 2
                                // gives 3 and selects the prefix "layout_0", while templateIndex 9
                                // gives 10 and selects "layout_".
                                val layoutNumber = templateIndex + 1
                                // Layout numbers below 10 are zero-padded to two digits
                                val layout = EffectUtils.buildMessageWithValue(
                                    layoutNumber,
                                    if (layoutNumber > 9) "layout_" else "layout_0"
                                )
                                val event = AnalyticsEvent.COLLAGE_PRINT_PRINT_SUCCESS
                                if (analytics.isFirebaseEnabled) {
                                    val firebaseLogger = AppContext.firebaseLogger()
                                    val bundle = a_2.f("device_id", deviceId, "print_id", printId)
                                    bundle.putInt("copies", printedCopies)
                                    bundle.putString("print_mode", printMode)
                                    bundle.putString("layout", layout)
                                    bundle.putString("frame_border", frameBorder)
                                    firebaseLogger.logEvent(event, bundle)
                                }
                                val eventLogger = d_2.m()
                                val params = a_2.l("device_id", deviceId, "print_id", printId)
                                params.put(printedCopies, "copies")
                                params.put(printMode, "print_mode")
                                params.put(layout, "layout")
                                params.put(frameBorder, "frame_border")
                                eventLogger.logEvent(event, params)
                            }
                        }
                        1 -> {
                            if (deviceId != null) {
                                val analytics = ServiceLocator.analytics()
                                val printId = activity.printId
                                val printMode = if (AppContext.printSettings().isRichMode()) "rich" else "natural"
                                val event = AnalyticsEvent.SIMPLE_PRINT_PRINT_SUCCESS
                                if (analytics.isFirebaseEnabled) {
                                    val firebaseLogger = AppContext.firebaseLogger()
                                    val bundle = a_2.f("device_id", deviceId, "print_id", printId)
                                    bundle.putInt("copies", printedCopies)
                                    bundle.putString("print_mode", printMode)
                                    firebaseLogger.logEvent(event, bundle)
                                }
                                val eventLogger = d_2.m()
                                val params = a_2.l("device_id", deviceId, "print_id", printId)
                                params.put(printedCopies, "copies")
                                params.put(printMode, "print_mode")
                                eventLogger.logEvent(event, params)
                            }
                        }
                        3 -> {
                            // A missing extra means no sketch event. A Serializable of another
                            // type makes the IntPair cast throw ClassCastException and abort the
                            // rest of the handler.
                            val serializableExtra = activity.intent.getSerializableExtra("fontgenicUserFlowModel")
                            if (serializableExtra != null) {
                                val model = serializableExtra as IntPair
                                // Only ordinal 2 of the user source counts as "photo", and every
                                // other ordinal is reported as "camera".
                                val userImageSource = if (StateMapper.ordinalOf(model.userSource) == 2) "photo" else "camera"
                                // The sketch source must have ordinal 0, 1 or 2. Any other ordinal
                                // throws NoWhenBranchMatchedException before anything is logged,
                                // which also skips the sticker, text and save steps.
                                val sketchImageSource = when (StateMapper.ordinalOf(model.sketchSource)) {
                                    0 -> "collection"
                                    1 -> "camera"
                                    2 -> "photo"
                                    else -> throw NoWhenBranchMatchedException()
                                }
                                // print_success event for sketch print
                                if (deviceId != null) {
                                    val analytics = ServiceLocator.analytics()
                                    val printId = activity.printId
                                    val printMode = if (AppContext.printSettings().isRichMode()) "rich" else "natural"
                                    val event = AnalyticsEvent.SKETCH_PRINT_PRINT_SUCCESS
                                    if (analytics.isFirebaseEnabled) {
                                        val firebaseLogger = AppContext.firebaseLogger()
                                        val bundle = a_2.f("device_id", deviceId, "print_id", printId)
                                        bundle.putInt("copies", printedCopies)
                                        bundle.putString("print_mode", printMode)
                                        bundle.putString("user_image_source", userImageSource)
                                        bundle.putString("sketch_image_source", sketchImageSource)
                                        firebaseLogger.logEvent(event, bundle)
                                    }
                                    val eventLogger = d_2.m()
                                    val params = a_2.l("device_id", deviceId, "print_id", printId)
                                    params.put(printedCopies, "copies")
                                    params.put(printMode, "print_mode")
                                    params.put(userImageSource, "user_image_source")
                                    params.put(sketchImageSource, "sketch_image_source")
                                    eventLogger.logEvent(event, params)
                                }
                            }
                        }
                        4 -> {
                            if (deviceId != null) {
                                val analytics = ServiceLocator.analytics()
                                val printId = activity.printId
                                val printMode = if (AppContext.printSettings().isRichMode()) "rich" else "natural"
                                val templateIndex = activity.intent.getIntExtra("templateIndex", 0)
                                // Unlike the collage layout, the frame name is not padded:
                                // templateIndex 0 gives the number 1 with the prefix "Frame_".
                                val frame = EffectUtils.buildMessageWithValue(templateIndex + 1, "Frame_")
                                val event = AnalyticsEvent.FRAME_PRINT_PRINT_SUCCESS
                                if (analytics.isFirebaseEnabled) {
                                    val firebaseLogger = AppContext.firebaseLogger()
                                    val bundle = a_2.f("device_id", deviceId, "print_id", printId)
                                    bundle.putInt("copies", printedCopies)
                                    bundle.putString("print_mode", printMode)
                                    bundle.putString("frame", frame)
                                    firebaseLogger.logEvent(event, bundle)
                                }
                                val eventLogger = d_2.m()
                                val params = a_2.l("device_id", deviceId, "print_id", printId)
                                params.put(printedCopies, "copies")
                                params.put(printMode, "print_mode")
                                params.put(frame, "frame")
                                eventLogger.logEvent(event, params)
                            }
                        }
                        5 -> {
                            // print_success event for network print
                            val networkUserType = activity.intent.getStringExtra("networkUserType")
                            val networkServerUid = activity.intent.getStringExtra("networkServerUid")
                            val networkReactionCount = activity.intent.getStringExtra("networkReactionCount")
                            if (networkReactionCount != null && deviceId != null && networkServerUid != null) {
                                val analytics = ServiceLocator.analytics()
                                val printId = activity.printId
                                // toInt throws NumberFormatException when the extra is not a
                                // decimal integer, which would end the handler before the event,
                                // sticker, text and save steps.
                                val reactionCount = networkReactionCount.toInt()
                                val reactionCountValue: Int? = reactionCount
                                val printMode = if (AppContext.printSettings().isRichMode()) "rich" else "natural"
                                val event = AnalyticsEvent.NETWORK_PRINT_PRINT_SUCCESS
                                if (analytics.isFirebaseEnabled) {
                                    val firebaseLogger = AppContext.firebaseLogger()
                                    val bundle = a_2.f("device_id", deviceId, "print_id", printId)
                                    bundle.putInt("copies", printedCopies)
                                    bundle.putString("nw_message_id", networkServerUid)
                                    bundle.putString("user_type", networkUserType)
                                    bundle.putString("print_mode", printMode)
                                    // A reaction count of zero is left out of the event completely
                                    // rather than being sent as 0.
                                    if (reactionCount != 0) {
                                        bundle.putInt("reaction_count", reactionCount)
                                    }
                                    firebaseLogger.logEvent(event, bundle)
                                }
                                val eventLogger = d_2.m()
                                val params = a_2.l("device_id", deviceId, "print_id", printId)
                                params.put(printedCopies, "copies")
                                params.put(networkServerUid, "nw_message_id")
                                params.put(networkUserType, "user_type")
                                params.put(printMode, "print_mode")
                                if (reactionCount != 0) {
                                    // The nullable copy made above is what the second logger
                                    // receives, and it holds the same number as reactionCount.
                                    params.put(reactionCountValue, "reaction_count")
                                }
                                eventLogger.logEvent(event, params)
                            }
                        }
                        2 -> {
                            // print_success event for ar print
                            val font: String
                            val textColor: String
                            val textAnimation: String
                            // Parameter name under which textAnimation is logged
                            val eventKey: String
                            // The AR type's ordinal is mapped through a PrintWhenMappings lookup
                            // table. A null data model or null arType gives -1 and falls to the
                            // else branch, where all four values are empty strings.
                            when (activity.ralneLioDataModel?.arType?.let { PrintWhenMappings.`$EnumSwitchMapping$3`[it.ordinal] } ?: -1) {
                                1 -> {
                                    font = ""
                                    textColor = ""
                                    eventKey = "funny_content"
                                    // The model id is compared with each DecorationType's modelId
                                    // in order. A null model or an id that matches none of them is
                                    // logged as an empty string.
                                    textAnimation = when (activity.ralneLioDataModel?.model3dId) {
                                        DecorationType.CAKE.modelId -> "cake"
                                        DecorationType.BEAM.modelId -> "beam"
                                        DecorationType.GLITTER.modelId -> "glitter"
                                        DecorationType.THANK_YOU.modelId -> "thank_you"
                                        DecorationType.LOVE.modelId -> "love"
                                        DecorationType.RAINBOW.modelId -> "rainbow"
                                        DecorationType.FLOATING_HEARTS.modelId -> "floating_hearts"
                                        DecorationType.PIXEL_HEARTS.modelId -> "pixel_hearts"
                                        DecorationType.RIBBON.modelId -> "ribbon"
                                        DecorationType.FLOATING_TEXT.modelId -> "floating_text"
                                        DecorationType.DEW_DROPS.modelId -> "dew_drops"
                                        DecorationType.CONGRATS.modelId -> "congrats"
                                        else -> ""
                                    }
                                }
                                2 -> {
                                    font = ""
                                    textColor = ""
                                    eventKey = "background_filter_color"
                                    // Filter types 0 to 5 map to colour names. Null or
                                    // out-of-range values become an empty string.
                                    textAnimation = when (activity.ralneLioDataModel?.bgFilterType) {
                                        0 -> "monochrome"
                                        1 -> "sepia"
                                        2 -> "blue"
                                        3 -> "pale"
                                        4 -> "red"
                                        5 -> "yellow"
                                        else -> ""
                                    }
                                }
                                3 -> {
                                    font = ""
                                    textColor = ""
                                    eventKey = "doodle_animation"
                                    textAnimation = when (activity.ralneLioDataModel?.doodleAnimationType) {
                                        0 -> "no_animation"
                                        1 -> "expand_and_contract"
                                        2 -> "shiver"
                                        3 -> "blink"
                                        else -> ""
                                    }
                                }
                                4 -> {
                                    // The text AR case is the only one that can fill font and
                                    // textColor. Without a text info model, all three values are
                                    // empty, but the key "text_animation" is still set below.
                                    val arTextPrintInfoModel = activity.ralneLioDataModel?.arTextPrintInfoModel
                                    if (arTextPrintInfoModel != null) {
                                        font = arTextPrintInfoModel.fontName
                                        // The match is an exact, case-sensitive string comparison,
                                        // so "#ffffff" in lower case does not match "#FFFFFF" and
                                        // is reported as "dropper", like any colour outside this
                                        // list.
                                        textColor = when (arTextPrintInfoModel.textColor) {
                                            "#FFFFFF" -> "white"
                                            "#000000" -> "black"
                                            "#FF6600" -> "orange"
                                            "#FF467E" -> "pink"
                                            "#FC004C" -> "red"
                                            "#1BF86F" -> "green"
                                            "#23D3C3" -> "darkgreen"
                                            "#20A8F3" -> "blue"
                                            "#9346E9" -> "violet"
                                            "#FAF800" -> "yellow"
                                            else -> "dropper"
                                        }
                                        // This list has one more animation type than the doodle
                                        // mapping: 4 is "typewriter". A null type or one above 4
                                        // gives an empty string.
                                        textAnimation = when (activity.ralneLioDataModel?.arTextPrintInfoModel?.animationType) {
                                            0 -> "no_animation"
                                            1 -> "expand_and_contract"
                                            2 -> "shiver"
                                            3 -> "blink"
                                            4 -> "typewriter"
                                            else -> ""
                                        }
                                    } else {
                                        font = ""
                                        textColor = ""
                                        textAnimation = ""
                                    }
                                    eventKey = "text_animation"
                                }
                                5 -> {
                                    font = ""
                                    textColor = ""
                                    eventKey = "balloon_type"
                                    // Bubble types 0 to 5 are reported one-based, so bubbleType 0
                                    // becomes "type1".
                                    textAnimation = when (activity.ralneLioDataModel?.bubbleType) {
                                        0 -> "type1"
                                        1 -> "type2"
                                        2 -> "type3"
                                        3 -> "type4"
                                        4 -> "type5"
                                        5 -> "type6"
                                        else -> ""
                                    }
                                }
                                // This case shares the "funny_content" key with case 1 but always
                                // sends the fixed value "sketch".
                                6 -> {
                                    font = ""
                                    textColor = ""
                                    eventKey = "funny_content"
                                    textAnimation = "sketch"
                                }
                                else -> {
                                    font = ""
                                    textColor = ""
                                    eventKey = ""
                                    textAnimation = ""
                                }
                            }
                            // The AR event also requires printCallback, because its uid is sent as
                            // ar_id. Without it, the values computed above are discarded.
                            val arCallback = activity.printCallback
                            if (arCallback != null && deviceId != null) {
                                val analytics = ServiceLocator.analytics()
                                val printId = activity.printId
                                val printMode = if (AppContext.printSettings().isRichMode()) "rich" else "natural"
                                val arId = arCallback.uid
                                val currentArType = activity.ralneLioDataModel?.arType
                                // The same lookup table as above turns the AR type into ar_type,
                                // and cases 1 and 6 are both reported as "funny_content".
                                val arType = when (currentArType?.let { PrintWhenMappings.`$EnumSwitchMapping$3`[it.ordinal] } ?: -1) {
                                    1, 6 -> "funny_content"
                                    2 -> "background_filter"
                                    3 -> "doodle"
                                    4 -> "select_text"
                                    5 -> "plus_photo"
                                    else -> ""
                                }
                                val qrImagePosition = activity.ralneLioDataModel?.qrImagePosition
                                // QR position uses a second lookup table keyed by
                                // qrImagePosition's ordinal. A null position, or one that maps to
                                // no case, is sent as an empty string.
                                val qrCodePosition = when (qrImagePosition?.let { PrintWhenMappings.`$EnumSwitchMapping$4`[it.ordinal] } ?: -1) {
                                    1 -> "top_left"
                                    2 -> "top_right"
                                    3 -> "bottom_right"
                                    4 -> "bottom_left"
                                    5 -> "center"
                                    else -> ""
                                }
                                val event = AnalyticsEvent.AR_PRINT_PRINT_SUCCESS
                                if (analytics.isFirebaseEnabled) {
                                    val firebaseLogger = AppContext.firebaseLogger()
                                    val bundle = a_2.f("device_id", deviceId, "print_id", printId)
                                    bundle.putInt("copies", printedCopies)
                                    bundle.putString("print_mode", printMode)
                                    bundle.putString("ar_id", arId)
                                    bundle.putString("ar_type", arType)
                                    // The key is chosen per AR type above. For example, background
                                    // filter type 1 sends "sepia" under "background_filter_color".
                                    bundle.putString(eventKey, textAnimation)
                                    // font is non-empty only in the text AR case with a non-empty
                                    // fontName, so font and text_color are sent either together or
                                    // not at all.
                                    if (font.length > 0) {
                                        bundle.putString("font", font)
                                        bundle.putString("text_color", textColor)
                                    }
                                    bundle.putString("qr_code_position", qrCodePosition)
                                    firebaseLogger.logEvent(event, bundle)
                                }
                                val eventLogger = d_2.m()
                                val params = a_2.l("device_id", deviceId, "print_id", printId)
                                params.put(printedCopies, "copies")
                                params.put(printMode, "print_mode")
                                params.put(arId, "ar_id")
                                params.put(arType, "ar_type")
                                params.put(textAnimation, eventKey)
                                if (font.length > 0) {
                                    params.put(font, "font")
                                    params.put(textColor, "text_color")
                                }
                                params.put(qrCodePosition, "qr_code_position")
                                eventLogger.logEvent(event, params)
                            }
                        }
                    }
                }

                // Log edit-with-sticker events
                val fgIconEditor = activity.fgIconEditor
                // Sticker events do not depend on deviceId or on which print_success branch ran,
                // and one event is sent for each sticker item.
                if (fgIconEditor.items.isNotEmpty()) {
                    // The function name is computed once and shared by every sticker event of this
                    // print.
                    val fn = activity.printFunctionName()
                    for (icon in activity.fgIconEditor.items) {
                        // Sticker groups 0 to 4 have names, and any other index gives an empty
                        // sticker_type.
                        val stickerType = when (icon.index) {
                            0 -> "emoji"
                            1 -> "season"
                            2 -> "heart"
                            3 -> "alphabet"
                            4 -> "sketch"
                            else -> ""
                        }
                        // The id joins the type name and the tag's integer value, so index 2 with
                        // tag 12 gives "heart_12". A null tag gives an empty id.
                        val stickerId = icon.tag?.let { "${stickerType}_${it.toInt()}" } ?: ""
                        val analytics = ServiceLocator.analytics()
                        val printId = activity.printId
                        val event = AnalyticsEvent.IMAGE_EDIT_WITH_STICKER
                        if (analytics.isFirebaseEnabled) {
                            val firebaseLogger = AppContext.firebaseLogger()
                            val bundle = a_2.f("print_id", printId, "function", fn)
                            bundle.putString("sticker_type", stickerType)
                            bundle.putString("sticker_id", stickerId)
                            firebaseLogger.logEvent(event, bundle)
                        }
                        val eventLogger = d_2.m()
                        val params = a_2.l("print_id", printId, "function", fn)
                        params.put(stickerType, "sticker_type")
                        params.put(stickerId, "sticker_id")
                        eventLogger.logEvent(event, params)
                    }
                }

                // Log edit-with-text events
                val textEditor = activity.textEditor
                // Text events are gated on the number of overlay views, but one event is sent for
                // each entry of allProperties.
                if (textEditor.overlayViews.size != 0) {
                    val fn = activity.printFunctionName()
                    val properties = activity.textEditor.allProperties
                    // fontIndex selects by position in this list, so it must be between 0 and 11,
                    // or the lookup throws IndexOutOfBoundsException.
                    val existingFonts = listOf(
                        "roboto", "cutive mono", "sawarabi gothic", "sawarabi mincho", "tenali ramakrishna",
                        "indie flower", "cormorant garamond", "tangerine", "pinyon script", "marck script",
                        "lato", "noto sans",
                    )
                    // When a colour comes from the list, its index must be between 0 and 9. This
                    // list has "cyan" and no "darkgreen", unlike the AR text colour names above.
                    val existingColors = listOf(
                        "white", "black", "pink", "red", "orange", "yellow", "green", "cyan", "blue", "violet",
                    )
                    // Gravity values: center, start, end
                    val alignments = mapOf(17 to "center", 8388611 to "left", 8388613 to "right")
                    for (prop in properties) {
                        // Colour source ordinal 0 means a list colour, 1 means a gradient, and any
                        // other ordinal is reported as "dropper". The background colour below uses
                        // the same rule.
                        val colorSource = prop.textColorSource.ordinal
                        val textColor = if (colorSource == 0) {
                            existingColors[prop.textColorListIndex]
                        } else if (colorSource == 1) {
                            "gradient"
                        } else {
                            "dropper"
                        }
                        val bgColorSource = prop.textBGColorSource.ordinal
                        val bgColor = if (bgColorSource == 0) {
                            existingColors[prop.textBGColorListIndex]
                        } else if (bgColorSource == 1) {
                            "gradient"
                        } else {
                            "dropper"
                        }
                        // An alignment value outside the three known gravity values is reported as
                        // "center".
                        val alignment = alignments[prop.alignment] ?: "center"
                        val font = existingFonts[prop.fontIndex]
                        // Unlike the other events, this one goes through a single analytics method
                        // instead of the two-sink pattern used above.
                        ServiceLocator.analytics().logImageEditWithText(
                            activity.printId,
                            fn,
                            textColor,
                            bgColor,
                            font,
                            alignment,
                            if (prop.hasShadow) "on" else "off",
                        )
                    }
                }

                // Runs after all per-print events, whether or not a print_success event was sent.
                activity.logEditStats()

                // With kind 0, the target must be an RalneLioStatus, or this cast throws.
                val printStatus = target as RalneLioStatus
                // True only when copies remain and this is an AR print. For example, remaining 2
                // with AR_PRINT gives true, while remaining 0 or any other status gives false.
                val wasCancelled = remaining != 0 && printStatus == RalneLioStatus.AR_PRINT

                // Saving the history images is the last step of the print-finished path, and the
                // callback receives everything it needs to decide the next screen step: status,
                // activity, both flags and the remaining count.
                activity.saveImagesForHistory(
                    printStatus,
                    ActivityTransitionCallback(printStatus, activity, wasCancelled, remaining, shouldFinishIfEmpty),
                )
            }
            // The printer-status path. Here target is the RalneLioStatus passed to the secondary
            // constructor.
            1 -> {
                val printerStatus = p1 as PrinterStatus
                val error = p2 as WeldevikError?
                val copies = p3 as Int
                val activity = screen as ImageEditorActivity
                // target is cast only inside the condition, after copies > 0 has been checked, so
                // with zero copies a non-RalneLioStatus target does not throw.
                val printStatus = target
                // Images are saved only when at least one copy was printed and the print is not
                // AR. The result is then reported through PrintResultAction once the save
                // completes.
                if (copies > 0 && printStatus as RalneLioStatus != RalneLioStatus.AR_PRINT) {
                    activity.saveImagesForHistory(
                        printStatus as RalneLioStatus,
                        PrintResultAction(activity, 2, printerStatus, error),
                    )
                } else {
                    // With no copies, or for an AR print, the result is handled directly without
                    // saving, and the third argument is null.
                    activity.handlePrintResult(printerStatus, error, null)
                }
                // The progress dialog is dismissed and cleared, and isPrinting is reset, after
                // either branch has been started, whatever the result.
                activity.printProgressDialog?.dismiss()
                activity.printProgressDialog = null
                activity.isPrinting = false
            }
            else -> {
                // Any kind other than 0 or 1 expects the sketch collection screen and a
                // PrintRequest target.
                val filepath = p1 as String
                val printFilepath = p2 as String
                val printCount = p3 as Int?
                val activity = screen as MideNiaMyCollectionActivity
                // Both paths are resolved against the activity through FileStore before the null
                // check, so they are resolved even when no print count is given.
                val file = FileStore.resolveFile(activity, filepath)
                val printFile = FileStore.resolveFile(activity, printFilepath)
                // Without a print count, the saved files are not forwarded and nothing else
                // happens.
                if (printCount != null) {
                    val path = file.path
                    val printPath = printFile.path
                    // onFilesSaved receives the resolved paths rather than the raw arguments,
                    // along with the PrintRequest target and the count.
                    activity.onFilesSaved(path, target as PrintRequest, printPath, printCount)
                }
            }
        }
    }
}
