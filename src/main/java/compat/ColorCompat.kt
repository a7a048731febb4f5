/*
 * Each method forwards to the matching ContextCompat call, which chooses the platform API or a
 * fallback by API level, so callers need no version checks of their own.
 */
package compat

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import java.util.concurrent.Executor

/**
 * Context resource and permission lookups that work the same on every API level.
 */
object ColorCompat {
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    @JvmStatic
    fun getColorStateList(context: Context, id: Int): ColorStateList? = ContextCompat.getColorStateList(context, id)

    /**
     * The result is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)

    /**
     * Tasks given to this executor run on the main thread.
     */
    @JvmStatic
    fun getMainExecutor(context: Context): Executor = ContextCompat.getMainExecutor(context)
}
