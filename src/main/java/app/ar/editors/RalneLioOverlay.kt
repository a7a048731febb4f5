/*
 * Sets up and drives the Sceneform scene of an AR card editor. The constructor turns the incoming
 * decoration type value into `selectedFrame`, creates the icon layout manager and then calls
 * `attachFrame`. `attachFrame` detaches the previous node, adds a directional and a point light
 * once per instance, builds the QR card node once from a view layout, and then posts work for the
 * chosen type to the main thread. `setQrPosition` switches which arrow is visible on that card,
 * and `loadPreview` swaps the 3D scene for a flat image preview sized from the card. The lights,
 * `qrNode` and `qrPosition` carry over from one call to the next.
 */
package app.ar.editors

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.ar.ArThreeDimenEntry
import app.ar.QrPosition
import decoration.DecorationType
import app.ralnelio.ArExceptionHandler
import app.ralnelio.ArrowViewFinder
import app.ralnelio.ScreenSize
import app.colorpicker.LayoutCallback
import app.crop.DispatchRunnable
import app.databinding.ArEditBinding
import app.db.entity.FgIconEntity
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.PrintImageHandler
import app.placement.ArPlacementLauncher
import app.overlay.IconItem
import app.overlay.IconLayoutManager
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Color
import com.google.ar.sceneform.rendering.FixedWidthViewSizer
import com.google.ar.sceneform.rendering.Light
import com.google.ar.sceneform.rendering.ViewRenderable
import com.google.ar.sceneform.ux.FootprintSelectionVisualizer
import com.google.ar.sceneform.ux.TransformableNode
import com.google.ar.sceneform.ux.TransformationSystem

class RalneLioOverlay(
    val binding: ArEditBinding,
    val activity: ArEditScreenActivity,
    val imageUri: Uri,
    frameType: Int,
    flag: Boolean
) {

    /**
     * Starts as the CAKE entry, but the init block always replaces it with the entry resolved from
     * frameType.
     */
    var selectedFrame = ArThreeDimenEntry(2131231092, DecorationType.CAKE)
    var defaultFrame: ArThreeDimenEntry? = null
    var overlayLayer: FgIconEntity? = null
    var cardLayer: FgIconEntity? = null
    var frameIndex = 0
    var stickerIndex = 0
    var previewSource: IconItem? = null
    var fallbackSource: IconItem? = null
    var isPreviewLoaded = false
    var isTransformed = false
    var isFrameVisible = false
    /**
     * Built only by the first attachFrame call; later calls reuse it, so the card keeps its scale
     * and position.
     */
    var qrNode: TransformableNode? = null
    /**
     * On each attachFrame call this node is removed from the scene, unparented, and its renderable
     * instance destroyed.
     */
    var previousNode: Node? = null
    // The peek touch listener most recently added for the selected decoration.
    var peekTouchListener: Scene.OnPeekTouchListener? = null
    /**
     * Both lights start null; attachFrame creates each one only while it is still null, so calling
     * it again adds no duplicate light nodes.
     */
    var directionalLight: Light? = null
    var pointLight: Light? = null
    /**
     * qrPosition is exposed as a plain field. It holds the arrow currently shown on the QR card,
     * and setQrPosition reads it to know which arrow to hide.
     */
    @JvmField
    var qrPosition: QrPosition
    /**
     * Assigned once in init; fgIconEditor returns this same object.
     */
    val previewLoader: IconLayoutManager

    // The sticker (sketch) side of the editor: the icons placed on the card, the one being edited
    // and the last pick; and the 3D model side: the model picked and the one applied.
    val fgIconEditor: IconLayoutManager get() = previewLoader
    var currentIcon: IconItem? = null
    var lastSize = 0
    var lastEntity: FgIconEntity? = null
    var overlaySource: IconItem? = null
    var backgroundSource: IconItem? = null
    var foregroundSource: IconItem? = null
    var selectedQrIndex = -1
    var isSketchMode = false
    var isLogoLoaded = false
    var isSketchLoaded = false
    var selectedModel: ArThreeDimenEntry? = null
    var appliedModel: ArThreeDimenEntry? = null
    var selectedModelIndex = -1

    /**
     * previewLoader is a val, so it must be assigned here. attachFrame runs last so it receives
     * the resolved type and the BOTTOM_RIGHT position.
     */
    init {
        isFrameVisible = true
        val position = QrPosition.BOTTOM_RIGHT
        this.qrPosition = position
        // Icon drawable for the decoration type; unknown values fall back to CAKE
        val frame: ArThreeDimenEntry
        // Values are tested in order and the first match wins, so if two types shared a value the
        // earlier branch would be used.
        if (frameType == DecorationType.CAKE.value) {
            frame = ArThreeDimenEntry(2131231092, DecorationType.CAKE)
        } else if (frameType == DecorationType.BEAM.value) {
            frame = ArThreeDimenEntry(2131231093, DecorationType.BEAM)
        } else if (frameType == DecorationType.GLITTER.value) {
            frame = ArThreeDimenEntry(2131231094, DecorationType.GLITTER)
        } else if (frameType == DecorationType.THANK_YOU.value) {
            frame = ArThreeDimenEntry(2131231095, DecorationType.THANK_YOU)
        } else if (frameType == DecorationType.LOVE.value) {
            frame = ArThreeDimenEntry(2131231096, DecorationType.LOVE)
        } else if (frameType == DecorationType.RAINBOW.value) {
            frame = ArThreeDimenEntry(2131231097, DecorationType.RAINBOW)
        } else if (frameType == DecorationType.FLOATING_HEARTS.value) {
            frame = ArThreeDimenEntry(2131231098, DecorationType.FLOATING_HEARTS)
        } else if (frameType == DecorationType.PIXEL_HEARTS.value) {
            frame = ArThreeDimenEntry(2131231099, DecorationType.PIXEL_HEARTS)
        } else if (frameType == DecorationType.RIBBON.value) {
            frame = ArThreeDimenEntry(2131231100, DecorationType.RIBBON)
        } else if (frameType == DecorationType.FLOATING_TEXT.value) {
            frame = ArThreeDimenEntry(2131231101, DecorationType.FLOATING_TEXT)
        } else if (frameType == DecorationType.DEW_DROPS.value) {
            frame = ArThreeDimenEntry(2131231102, DecorationType.DEW_DROPS)
        } else if (frameType == DecorationType.CONGRATS.value) {
            frame = ArThreeDimenEntry(2131231103, DecorationType.CONGRATS)
        } else {
            frame = ArThreeDimenEntry(2131231092, DecorationType.CAKE)
        }
        this.selectedFrame = frame
        this.previewLoader = IconLayoutManager(activity, binding.iconLayout, ArPlacementLauncher(10))
        // Passes the resolved type, not the raw frameType; flag only reaches the PrintImageHandler
        // applied to the card view.
        attachFrame(selectedFrame.modelType, position, flag)
        // Caps scene rendering at 30 frames per second.
        binding.sceneView.setMaxFramesPerSeconds(30)
    }

    fun attachFrame(type: DecorationType, position: QrPosition, flag: Boolean) {
        // The property is copied to a local so the null check and the teardown below act on the
        // same node.
        val node = previousNode
        if (node != null) {
            val scene = binding.sceneView.scene
            if (scene != null) {
                scene.removeChild(node)
            }
            node.setParent(null)
            val instance = node.renderableInstance
            if (instance != null) {
                instance.destroy()
            }
        }
        // The camera's vertical field of view is reset to 60 degrees on every call.
        binding.sceneView.scene.camera.verticalFovDegrees = 60.0f
        val sceneView = binding.sceneView
        // On the first call only, the renderer's indirect and main lights are cleared, so the
        // lights added here are the ones that light the scene.
        if (directionalLight == null) {
            val renderer = sceneView.renderer
            if (renderer != null) {
                renderer.setIndirectLight(null)
            }
            val mainRenderer = sceneView.renderer
            if (mainRenderer != null) {
                mainRenderer.setMainLight(null)
            }

            // White directional light at intensity 80000 with no shadows, placed on a node at z
            // 0.5 under the scene.
            directionalLight = Light.builder(Light.Type.DIRECTIONAL)
                .setColor(Color(android.graphics.Color.WHITE))
                .setFalloffRadius(5.0f)
                .setShadowCastingEnabled(false)
                .setIntensity(80000.0f)
                .build()
            val lightNode = Node().apply {
                setParent(sceneView.scene)
                setLocalPosition(Vector3(0f, 0f, 0.5f))
                setLight(directionalLight)
            }
        }
        if (pointLight == null) {
            // The point light sits at the origin with intensity 0, so as built it adds no light.
            pointLight = Light.builder(Light.Type.POINT)
                .setColor(Color(android.graphics.Color.WHITE))
                .setShadowCastingEnabled(false)
                .setIntensity(0.0f)
                .build()
            val pointLightNode = Node().apply {
                setParent(sceneView.scene)
                setLocalPosition(Vector3(0f, 0f, 0f))
                setLight(pointLight)
                isEnabled
            }
        }
        // A new transformation system is made on every call. An existing qrNode keeps the one it
        // was built with, and the new one goes only to the delayed runnable.
        val footprintSelectionVisualizer = FootprintSelectionVisualizer()
        val transformationSystem =
            TransformationSystem(activity.resources.displayMetrics, footprintSelectionVisualizer)
        if (qrNode == null) {
            val transformableNode = TransformableNode(transformationSystem)
            // All three controllers are off, so gestures cannot rotate, scale or move the card;
            // its pose comes only from the values set below.
            transformableNode.rotationController.isEnabled = false
            transformableNode.scaleController.isEnabled = false
            transformableNode.translationController.isEnabled = false
            val nodeCallback = ActionCallbackDispatcher(transformableNode, 16)
            // The view renderable is built asynchronously, bottom-aligned and fixed to the screen
            // width. The result passes through PrintImageHandler, then to a dispatcher wrapping
            // the node. Failures go to ArExceptionHandler.
            ViewRenderable.builder()
                .setView(activity, 2131558605)
                .setVerticalAlignment(ViewRenderable.VerticalAlignment.BOTTOM)
                .setSizer(FixedWidthViewSizer(
                    ScreenSize.size.width
                ))
                .build()
                .thenApply(com.google.android.material.color.utilities.c_2(
                    PrintImageHandler(position, flag, activity, imageUri), 8))
                .thenAccept(com.google.ar.sceneform.d_2(ActionCallbackDispatcher(nodeCallback, 17), 6))
                .exceptionally(ArExceptionHandler(activity, 1))
            // Scale and position are set before the renderable arrives, so qrNode exists without a
            // renderable for a short time.
            transformableNode.localScale = Vector3(0.58f, 0.58f, 0.58f)
            transformableNode.localPosition = Vector3(0.0f, -0.0614f, -0.1625f)
            qrNode = transformableNode
        }
        // Runs 50 ms later on the main looper with this call's type and transformation system.
        Handler(Looper.getMainLooper())
            .postDelayed(DispatchRunnable(this, 28, type, transformationSystem), 50L)
    }

    /**
     * Visibility 4 and 0 are View.INVISIBLE and View.VISIBLE: the old position's arrow is hidden
     * and the new one shown. With no qrNode, only the position is stored.
     */
    fun setQrPosition(position: QrPosition) {
        val oldPosition = qrPosition
        val currentNode = qrNode
        if (currentNode != null) {
            val renderable = currentNode.renderable as ViewRenderable
            val view = renderable.view
            val arrowView = ArrowViewFinder.findArrowView(view, oldPosition)
            arrowView.visibility = 4
            val newView = renderable.view
            ArrowViewFinder.findArrowView(newView, position).visibility = 0
        }
        qrPosition = position
    }

    /**
     * Hides the scene view, shows previewImage and loads the image for index into it. The image is
     * sized from the card content's measured size times scale. For example, 400 by 500 px at the
     * default 2.18 gives 872 by 1090, truncated by toInt.
     */
    fun loadPreview(index: Int, scale: Float = 2.18f, offset: Float = 0.4571f) {
        binding.previewImage.visibility = 0
        binding.sceneView.visibility = 4
        val imageView = binding.previewImage
        // Clears the old drawable so the previous picture is not shown while the new one loads.
        imageView.setImageDrawable(null)
        val launcher = ArPlacementLauncher(11)
        ArPlacementLauncher.loadInto(activity, index, imageView, launcher)

        val layoutParams = imageView.layoutParams
        val card = binding.cardView
        // Before the card has been measured, its measured sizes are 0, so the preview gets 0 by 0.
        layoutParams.width = (card.contentHolder.measuredWidth * scale).toInt()
        imageView.layoutParams.height = (card.contentHolder.measuredHeight * scale).toInt()
        imageView.invalidate()
        // offset goes to CardLayoutCallback. Every call registers one more global layout listener
        // on the card.
        val callback: LayoutCallback = LayoutCallback(
            card,
            CardLayoutCallback(binding, offset), 1
        )
        card.viewTreeObserver.addOnGlobalLayoutListener(callback)
    }
}
