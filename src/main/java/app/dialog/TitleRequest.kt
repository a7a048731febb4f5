package app.dialog

/**
 * A title change asked of a screen (DeferredTask kind 1): the new title is stored in [viewModel],
 * then [onResult] gets the task's flag.
 */
class TitleRequest(val viewModel: Model, val onResult: (Boolean) -> Unit) {
    class Model {
        var setTitle: String? = null
    }
}
