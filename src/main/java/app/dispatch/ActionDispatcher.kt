package app.dispatch

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import okhttp3.ResponseBody
import restclient.Converter

/**
 * Shared callback; [kind] selects the branch, [target] and [extra] are what it works on.
 * kind 27: Gson response-body converter ([target] the Gson, [extra] the TypeAdapter).
 */
class ActionDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val extra: Any?,
    @JvmField val flag: Boolean
) : Converter, confirm.ConfirmListener {
    // Kind 18, the collage editor's view binding: its root layout and its card view.
    val root: Any? get() = target
    val payload: Any? get() = extra


    /**
     * Kind 24, the icon creator's "collection full" dialog ([target] the WideFontgenicActivity,
     * [extra] a Ref holding the chosen action): "delete" opens the collection to delete icons.
     */
    override fun onConfirm() {
        when (kind) {
            24 -> if ((extra as kotlin.jvm.internal.Ref.ObjectRef<*>).element == "delete") {
                (target as jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity)
                    .loadCollectionScreen(navigation.DeleteNavigation.DELETE)
            }
        }
    }

    override fun onCancel() {}

    override fun convert(value: Any?): Any? = when (kind) {
        27 -> (value as ResponseBody).use { body ->
            val reader = (target as Gson).newJsonReader(body.charStream())
            val result = (extra as TypeAdapter<*>).read(reader)
            if (reader.peek() != JsonToken.END_DOCUMENT) throw JsonIOException("JSON document was not fully consumed.")
            result
        }
        else -> throw UnsupportedOperationException("ActionDispatcher kind $kind converts nothing")
    }
}
