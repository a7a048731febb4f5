/*
 * Forwards to the API 30 Context calls that read a context's attribution tag and derive a context
 * with another tag.
 */
package app.jalnetec.ui

import android.content.Context
import androidx.annotation.RequiresApi

/**
 * Attribution tags of contexts (API 30).
 */
@RequiresApi(30)
object AttributionContextHelper {
    @JvmStatic
    fun getAttributionTag(context: Context): String? = context.attributionTag

    @JvmStatic
    fun createAttributionContext(context: Context, tag: String?): Context = context.createAttributionContext(tag)
}
