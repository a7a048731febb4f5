package app.compat

import android.os.Build
import android.text.StaticLayout
import androidx.annotation.RequiresApi

/** StaticLayout options that need a newer platform. */
object TextLayoutCompat {
    /** Lines take the height of fallback fonts too (API 28+), as a TextView lays them out. */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.P)
    fun setFallbackLineSpacing(builder: StaticLayout.Builder): StaticLayout.Builder =
        builder.setUseLineSpacingFromFallbacks(true)
}
