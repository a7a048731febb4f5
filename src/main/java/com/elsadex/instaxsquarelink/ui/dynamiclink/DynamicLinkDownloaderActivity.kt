package com.elsadex.instaxsquarelink.ui.dynamiclink

import app.bridge.CallbackAdapter
import app.bridge.BridgeRunnable as ActivityRunnable

import app.logging.LogTag

import app.jalnetec.state.DialogActionClickListener

import app.functions.DialogAction

import app.dialog.ActionInvoker

import query.SqlQuery as ViewInflater

import android.app.AlertDialog
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.constraintlayout.widget.ConstraintLayout
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Q_2

import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase

import app.dispatch.InboxDao

import app.ar.config.WeldevikRepository

import app.provider.RepositoryProvider

import app.print.BaseScreenActivity

class DynamicLinkDownloaderActivity : BaseScreenActivity() {

    companion object {
        const val DEFAULT_CODE = 0

        /** The request code this screen is started for. */
        const val requestCode = 1008

        /**
         * Counts the stored inbox messages whose message type is 1.
         */
        @JvmStatic
        fun countInboxMessages(): Int {
            val logTag: LogTag = WeldevikRepository.logTag
            val weldevikDataBase: WeldevikDataBase = RepositoryProvider.repository().weldevikDataBase
            val inboxDao: InboxDao = weldevikDataBase.inboxDao()
            // Has a single placeholder; bindInt binds the value 1 to it.
            val query = ViewInflater.obtain(1, "SELECT COUNT(uid) FROM InboxTable WHERE message_type = ?")
            query.bindLong(1, 1)
            val dataBase = inboxDao.database
            dataBase.assertNotSuspendingTransaction()
            val cursor: Cursor = dataBase.query(query)
            try {
                // An empty result reads as 0.
                return if (cursor.moveToFirst()) cursor.getInt(0) else 0
            } finally {
                // Runs even when the read throws, so the cursor and query are always released.
                cursor.close()
                query.release()
            }
        }
    }

    var resultPending = false

    val launcher = registerForActivityResult(Q_2<Intent, ActivityResult>(2), CallbackAdapter(this, 1))

    /** Ends the screen, telling the caller the link has been handled. */
    fun finishActivity() {
        resultPending = false
        setResult(RESULT_OK)
        finish()
    }

    /** The screen started for a result (the AR data download) reported success: the link is handled. */
    fun onResultContinue() = finishActivity()

    /** After an error dialog: the screen ends without a result. */
    fun proceed() = finishWithoutResult()

    fun showErrorDialog(msg: String, onOkAction: DialogAction) = showMessageDialog(msg, onOkAction)

    fun finishWithoutResult() {
        // Cleared before finish() so nothing treats the result as still outstanding.
        resultPending = false
        finish()
    }

    /**
     * @param msg message shown
     * @param onOkAction action taken, when OK is pressed on dialog.
     */
    fun showMessageDialog(msg: String, onOkAction: DialogAction) {
        val okLabel = getString(R.string.OK)
        val okInvoker = ActionInvoker(0, onOkAction)

        AlertDialog.Builder(this).apply {
            setTitle("")
            setMessage(msg)
            // Back presses and outside taps do not close the dialog, so OK, and with it
            // onOkAction, is the only way out.
            setCancelable(false)
            setPositiveButton(okLabel, DialogActionClickListener(4, okInvoker))
        }.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = layoutInflater.inflate(R.layout.layout_start, null, false)

        // A null from inflate fails at once with a clear message instead of failing later at the
        // cast.
        if (rootView == null) {
            throw NullPointerException("rootView")
        }

        setContentView(rootView as ConstraintLayout)

        // Posting defers ActivityRunnable until onCreate has returned and the content view is in
        // place.
        Handler(Looper.getMainLooper()).post(ActivityRunnable(this, 5))
    }
}
