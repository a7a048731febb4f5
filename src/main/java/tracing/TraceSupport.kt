package tracing

import android.os.Build

object TraceSupport {
    /** API level the trace sections run on; read to set up tracing before a section begins. */
    @JvmField
    val initFlag: Int = Build.VERSION.SDK_INT
}
