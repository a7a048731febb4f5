/*
 * Runs one of several editor actions on ImageEditorActivity as a no-argument function, so one
 * class can be handed to dialogs, handlers and setup calls as a deferred action. Kind 1 chains to
 * kind 4 through the password dialog, so print setup with the network password waits until that
 * dialog calls back; without a password it goes straight to setup with a null password. Kind 0
 * changes the inbox database and files first and only then posts ActivityRunnable to the main
 * thread. Kinds 2 and 5 run the same code under request code 1002, so their results cannot be told
 * apart by that code.
 */
package app.imageeditor.ui

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import android.support.v4.media.AppUtils
import app.vision.MlKitAnalyzer
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import java.io.File

// Editor actions picked by kind; kind 7 returns a new MlKitAnalyzer, the others Unit.
class ImageEditorTask(val activity: ImageEditorActivity, val kind: Int) : Function0<Any?> {
    /**
     * The return type is Any? only because kind 7 returns an analyzer; every other kind returns
     * Unit.
     */
    override fun invoke(): Any? {
        when (kind) {
        0 -> { // delete the inbox row of the recipient's server uid and its files
                // With no recipient or no server uid, no row or file is deleted and no follow-up
                // is posted.
                val itemServerUid = activity.recipientInfo?.serverUid

                if (itemServerUid != null) {
                    val roomManager = AppUtils.databaseManager()
                    val inboxDao = roomManager.weldevikDataBase.inboxDao()

                    // Room's guard throws if a suspending transaction is open on this thread,
                    // where this blocking statement must not run.
                    val db = inboxDao.database
                    db.assertNotSuspendingTransaction()
                    val role = inboxDao.deleteInboxByServerUid
                    // The statement comes from the DAO's shared pool; the uid is bound to its
                    // single placeholder, index 1.
                    val stmt = role.acquire()
                    stmt.bindString(1, itemServerUid)

                    // setTransactionSuccessful is reached only if the delete did not throw, so a
                    // failure lets endTransaction roll the change back.
                    db.beginTransaction()

                    try {
                        stmt.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        // The finally block ends the transaction and returns the statement to the
                        // pool even when the delete throws.
                        db.endTransaction()
                        role.release(stmt)
                    }

                    // Files are removed only after the row delete has committed; the result of
                    // delete() is not checked.
                    val reactionFile = File(activity.recipientInfo?.reactionOverlayPath ?: "")
                    if (reactionFile.exists()) {
                        reactionFile.delete()
                    }

                    val restorePath = activity.recipientInfo?.imagePath ?: ""
                    val restoreFile = File(restorePath)
                    if (restoreFile.exists()) {
                        restoreFile.delete()
                    }

                    // run the follow-up on the main thread after 500 ms
                    val looper = Looper.getMainLooper()
                    val handler = Handler(looper)
                    val runnable = ActivityRunnable(activity, 0)
                    handler.postDelayed(runnable, 500L)
                }
            }
        1 -> { // hide the resize and close handles, then ask for the password or set up printing
                val speechBubble = activity.speechBubbleEditor
                // Each entry is a bubble view holding the four handle views looked up by id below.
                val viewList = speechBubble.viewList as ArrayList<View>

                for (view in viewList) {
                    android.support.v4.media.a_2.r(
                        view.findViewById<View>(R.id.leftResizeImage)
                    )
                    android.support.v4.media.a_2.r(
                        view.findViewById<View>(R.id.rightResizeImage)
                    )
                    android.support.v4.media.a_2.r(
                        view.findViewById<View>(R.id.closeImage)
                    )
                    android.support.v4.media.a_2.r(
                        view.findViewById<View>(R.id.bottomResizeImage)
                    )
                }

                // hasPassword picks the route; kind 3 sets it, so after a password is set later
                // prints go through the dialog.
                if (activity.hasPassword) {
                    activity.showPasswordDialog(true, ImageEditorTask(activity, 4))
                } else {
                    // A null password is passed on this path, while kind 4 passes
                    // networkPrintPassword.
                    activity.printFragment.setupEditor(PrintCallback(activity, null))
                }
            }
        2 -> { // start BluetoothConnectionActivity
                val intent =
                    Intent(activity, BluetoothConnectionActivity::class.java)

                activity.startActivityForResult(intent, 1002)
            }
        3 -> { // mark the password as set and show the lock icon
                // Both flags are set together, so the next print through kind 1 takes the
                // password-dialog route.
                activity.passwordVerified = true
                activity.hasPassword = true

                val binding = activity.binding
                val res = activity.getResources()
                // The drawable is loaded with no theme and replaces the button's background.
                val icon = ResourcesCompat.getDrawable(res, R.drawable.lock, null)
                binding.lockButton.setBackground(icon)
            }
        4 -> { // set up printing with the network print password
                val networkPrintPassword = activity.networkPrintPassword
                activity.printFragment.setupEditor(PrintCallback(activity, networkPrintPassword))
            }
        5 -> { // start BluetoothConnectionActivity
                val intent =
                    Intent(activity, BluetoothConnectionActivity::class.java)

                activity.startActivityForResult(intent, 1002)
            }
        6 -> { // make the window touchable again
                // While FLAG_NOT_TOUCHABLE is set the window lets no touch through; clearing it
                // restores input.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        7 -> {
                // A fresh analyzer bound to the activity is built on each call; this is the only
                // kind with a non-Unit result.
                return MlKitAnalyzer(activity)
            }
        else -> { // remove the selected foreground icon
                // Any kind not handled above, negative values included, falls through to this
                // removal.
                val fgIconEditor = activity.fgIconEditor
                fgIconEditor.removeSelected()
            }
        }
        return Unit
    }
}
