package fennerio

import android.view.View
import app.imageeditor.ui.ActionRunnable
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity

/**
 * A callback shared by several screens; [kind] picks what it does with its arguments. Kind 1 (the
 * icon collection's emoji grid, called with the tapped emoji and its position): the emoji is put in
 * the screen's emoji text view, which is drawn into the picked image once it has been laid out.
 */
class DispatchCallback(@JvmField val target: Any?, @JvmField val kind: Int) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            1 -> {
                val activity = target as MideNiaMyCollectionActivity
                val textView = activity.emojiTextView ?: return
                textView.text = p2 as CharSequence
                // Posted, so the view has measured the new text before it is drawn.
                textView.post(ActionRunnable(p3 as Int, 3, activity))
            }
            // Kind 2 (the AR data download, called with the AR content read from the server, or
            // null when there is none): DispatchTask 8 then ends the download screen and opens the
            // scanner, on the main thread.
            2 -> {
                val content = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
                content.element = p1
                android.os.Handler(android.os.Looper.getMainLooper()).post(app.ar.tools.DispatchTask(content, target, 8))
            }
        }
    }
}
