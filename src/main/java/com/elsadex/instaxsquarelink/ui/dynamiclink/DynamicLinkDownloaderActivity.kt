package com.elsadex.instaxsquarelink.ui.dynamiclink

import app.bridge.CallbackAdapter
import app.bridge.ActivityRunnable

import app.logging.LogTag

import app.jalnetec.state.DialogActionClickListener

import app.functions.DialogAction

import app.dialog.ActionInvoker

import app.query.ViewInflater

import android.app.AlertDialog
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.constraintlayout.widget.ConstraintLayout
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
            query.bindInt(1, 1)
            val dataBase = inboxDao.database
            dataBase.checkNotInTransaction()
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

    val launcher = registerForActivityResult(Q_2(2), CallbackAdapter(this, 1))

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
