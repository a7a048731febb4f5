package app.bridge

/**
 * Holder of the views a screen part works with. The five-view form holds a text-overlay editor's
 * host: its context, the layout the text boxes go in, the guideline view, the content layer and
 * the canvas layer. The empty form is filled as the binding of the privacy-policy screen (root,
 * two buttons, check box and web view).
 */
class ImageCaptureRequester() {
    var context: Any? = null
    var parentGroup: Any? = null
    var guidelineView: Any? = null
    var contentLayer: Any? = null
    var canvasLayer: Any? = null

    var root: Any? = null
    var dispatchSubtitle: Any? = null
    var dispatchAction: Any? = null
    var checkBox: Any? = null
    var webView: Any? = null

    constructor(context: Any?, parentGroup: Any?, guidelineView: Any?, contentLayer: Any?, canvasLayer: Any?) : this() {
        this.context = context
        this.parentGroup = parentGroup
        this.guidelineView = guidelineView
        this.contentLayer = contentLayer
        this.canvasLayer = canvasLayer
    }
}
