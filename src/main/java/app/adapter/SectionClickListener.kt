/*
 * Routes a view tap to one of several screens or adapters, chosen by the type code given at
 * construction. The target is cast to the class that code expects, and position picks the element
 * or action. Type 1 drives the guidance screen: it writes first-run flags before it launches the
 * next activity and closes the guidance screen. The other codes pass the position, or the element
 * at it, to a callback held by the target. A type and target that don't match throw
 * ClassCastException when the view is tapped, not when the listener is built.
 */
package app.adapter

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ralnelio.TemplateAdapter
import app.jalnetec.ui.UiUtils
import app.colorpicker2.ImageHistoryAdapter
import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.ThumbnailAdapter
import app.listeners.GuidanceNavigationAction
import app.listeners.MultiActionClickListener
import core.AppContext
import com.elsadex.instaxsquarelink.ui.ralnelio.ARTemplateSelectionActivity
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaPrivacyPolicyActivity
import imagepicker.ui.ImageSelectionListener
import imagepicker.ui.PickerAdapter
import media.file.MediaFile
import fennerio.TaggedResult
import ui.sketch.adapters.TextItemAdapter

class SectionClickListener(
    val position: Int,
    val type: Int,
    val target: Any?
) : View.OnClickListener {

    /**
     * Adapters use this form, so the adapter itself becomes the target that the type code casts.
     */
    constructor(h: RecyclerView.Adapter<*>, position: Int, type: Int) : this(position, type, target = h)

    override fun onClick(view: View?) {
        val i: Int = this.position
        val target: Any? = this.target
        when (this.type) {
            0 -> {
                (target as SectionAdapter).binder.onItemSelected(i)
                return
            }
            1 -> {
                val activity: GuidanceActivity = target as GuidanceActivity
                // Position 0 marks the general guidance as completed and then asks, in a dialog
                // that can't be cancelled, which way to go next.
                if (i == 0) {
                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    AppContext.preferenceStore().preferences.edit()
                        .putBoolean("isFirstGuidanceCompleted", true).apply()
                    val leftNavigation = GuidanceNavigationAction(activity, 1)
                    val rightNavigation = GuidanceNavigationAction(activity, 2)
                    val dialog: Dialog = Dialog(activity)
                    dialog.requestWindowFeature(1)
                    val window: Window? = dialog.window
                    // The transparent background is set only when the dialog has a window.
                    if (window != null) {
                        window.setBackgroundDrawableResource(android.R.color.transparent)
                    }
                    dialog.setCancelable(false)
                    val layoutInflater: LayoutInflater = dialog.layoutInflater
                    val dialogView: View = layoutInflater.inflate(2131558507, null, false)
                    val leftButtonId: Int = 2131362056
                    // Each required view is looked up before the dialog is shown, and a missing
                    // one throws NullPointerException naming its resource, so a changed layout
                    // fails as soon as this branch runs.
                    val leftButton: Button = UiUtils.findChildViewById(leftButtonId, dialogView) as Button?
                        ?: throw NullPointerException(
                            "Missing required view with ID: ".plus(
                                dialogView.resources.getResourceName(leftButtonId)
                            )
                        )
                    val rightButtonId: Int = 2131362058
                    val rightButton: Button = UiUtils.findChildViewById(rightButtonId, dialogView) as Button?
                        ?: throw NullPointerException(
                            "Missing required view with ID: ".plus(
                                dialogView.resources.getResourceName(rightButtonId)
                            )
                        )
                    val firstTextId: Int = 2131363194
                    // The two text views are only checked for presence, and the lookups' results
                    // are discarded.
                    UiUtils.findChildViewById(firstTextId, dialogView) as TextView?
                        ?: throw NullPointerException(
                            "Missing required view with ID: ".plus(
                                dialogView.resources.getResourceName(firstTextId)
                            )
                        )
                    val secondTextId: Int = 2131363195
                    UiUtils.findChildViewById(secondTextId, dialogView) as TextView?
                        ?: throw NullPointerException(
                            "Missing required view with ID: ".plus(
                                dialogView.resources.getResourceName(secondTextId)
                            )
                        )
                    // The inflated root must be a ConstraintLayout or this cast throws.
                    val rootView: ConstraintLayout = dialogView as ConstraintLayout
                    dialog.setContentView(rootView)
                    // The right button gets navigation action 2 and the left one action 1, and
                    // both listeners are also handed the dialog.
                    val retryAction: View.OnClickListener = MultiActionClickListener(rightNavigation, dialog, 15)
                    rightButton.setOnClickListener(retryAction)
                    val defaultAction: View.OnClickListener = MultiActionClickListener(leftNavigation, dialog, 16)
                    leftButton.setOnClickListener(defaultAction)
                    dialog.show()
                } else if (i == 1) {
                    // Positions 1 to 3 clear that feature's first-run flag and then open the
                    // feature and finish the guidance screen. Position 4 opens the privacy policy
                    // without touching any flag, and any other position does nothing.
                    AppContext.preferenceStore().preferences.edit()
                        .putBoolean("isRalneLioFirstRun", false).apply()
                    activity.startActivity(
                        Intent(
                            activity,
                            ARTemplateSelectionActivity::class.java
                        )
                    )
                    activity.finish()
                } else if (i == 2) {
                    // isNetworkPrintFirstRun is the flag InboxRoutingCallback reads to choose
                    // between the guidance screen and the inbox. The inbox is started by explicit
                    // package and class name rather than by a class reference.
                    AppContext.preferenceStore().preferences.edit()
                        .putBoolean("isNetworkPrintFirstRun", false).apply()
                    activity.startActivity(
                        Intent().setClassName(
                            "com.elsadex.weldevikSquareLink",
                            "com.elsadex.networkprint.ui.inbox.InboxActivity"
                        )
                    )
                    activity.finish()
                } else if (i == 3) {
                    AppContext.preferenceStore().preferences.edit()
                        .putBoolean("isPrintHistoryFirstRun", false).apply()
                    activity.startActivity(
                        Intent(
                            activity,
                            ImageHistoryActivity::class.java
                        )
                    )
                    activity.finish()
                } else if (i == 4) {
                    activity.startActivity(
                        Intent(
                            activity,
                            MideNiaPrivacyPolicyActivity::class.java
                        )
                    )
                    activity.finish()
                }
                return
            }
            2 -> {
                (target as ThumbnailAdapter).itemBinder.onItemSelected(i)
                return
            }
            3 -> {
                val pickerAdapter: PickerAdapter = target as PickerAdapter
                // images must hold MediaFile elements and listener must be an
                // ImageSelectionListener, and the element at the tapped position is passed on.
                val selected: MediaFile = (pickerAdapter.images as ArrayList<*>)[i] as MediaFile
                (pickerAdapter.listener as ImageSelectionListener).onImageSelected(selected)
                return
            }
            4 -> {
                // index is the highlighted position, value the list of FrameLayouts and extra the
                // callback. Tapping the selected item does nothing. Example: with index 2, a tap
                // on 5 clears item 2's background (color 0), highlights item 5, sets index to 5
                // and then calls the dispatcher with 5, so the callback already sees the new
                // index.
                val selection: TaggedResult = target as TaggedResult
                val currentIndex: Int = selection.index
                if (i != currentIndex) {
                    val items: ArrayList<*> = selection.value as ArrayList<*>
                    (items[currentIndex] as FrameLayout).setBackgroundColor(0)
                    selection.index = i
                    (items[i] as FrameLayout).setBackgroundResource(2131230996)
                    (selection.extra as ActionCallbackDispatcher).invoke(i)
                }
                return
            }
            5 -> {
                val listBinder: TextItemAdapter = target as TextItemAdapter
                // The listener gets null as its first argument, then the element and its position.
                listBinder.listener.invoke(null, listBinder.items[i], i)
                return
            }
            6 -> {
                (target as ImageHistoryAdapter).source.invoke(i)
                return
            }
            else -> {
                // Every type code other than 0 to 6, negative ones included, ends here, so the
                // target must then be a TemplateAdapter.
                val templateAdapter: TemplateAdapter = target as TemplateAdapter
                templateAdapter.templateHelper.invoke(templateAdapter.templates[i])
                return
            }
        }
    }
}
