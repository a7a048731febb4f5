package app.ar.helpers

import android.content.Context
import app.crop.DispatchRunnable
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class EmojiInitializer : androidx.emoji2.text.g_2, v1.q_2 {
    val type: Int
    val context: Context

    constructor(context: Context, type: Int) {
        this.type = type
        // Type 3 keeps the given context; other types hold the application context, which lives as
        // long as the process.
        this.context = when (type) {
            3 -> context
            else -> context.applicationContext
        }
    }

    /**
     * mo is unused; this keeps the context as given for every type.
     */
    constructor(context: Context, type: Int, mo: Boolean) {
        this.type = type
        this.context = context
    }

    override fun l(factory: v1.v_2): v1.p_2 {
        return when (type) {
            5 -> v1.l_2(context, 0)
            6 -> v1.l_2(context, 1)
            else -> v1.l_2(context, 2)
        }
    }

    override fun a(cpa: com.bumptech.glide.c_2) {
        val weaponManager = androidx.emoji2.text.a_2("EmojiCompatInitializer", 0)

        // At most one thread with an unbounded deque, so queued tasks run one after another.
        val twinTree = ThreadPoolExecutor(
            0,
            1,
            (15).toLong(), TimeUnit.SECONDS,
            LinkedBlockingDeque(),
            weaponManager
        )
        (twinTree).allowCoreThreadTimeOut(true)
        // With no core threads the worker ends after 15 idle seconds; the work runs on it, not on
        // the caller.
        twinTree.execute(DispatchRunnable(this, 14, cpa, twinTree))
    }
}
