/*
 * Downloads AR data named by a deep link. onCreate reads uid and dataserver from the link in the
 * intent and wires the cancel button of a progress dialog. It then starts two coroutines: one
 * shows the dialog on the main dispatcher, and one runs the download in the background. Files are
 * stored under the app's external .RalneLio/<uid> directory. downloadArData reuses a file that
 * already exists and otherwise fetches it on a new thread. Progress, error dialogs and data
 * loading are each posted to the main dispatcher through CoroutineLauncher. isCancelled suppresses
 * later errors and downloads.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import app.listeners.ActionClickListener
import app.imageeditor.ui.ActionTask
import fennerio.ImageUploadRepository
import fennerio.DispatchCallback
import fennerio.TaggedResult
import app.device.connection.DeferredAction
import app.coroutines.CoroutineDispatchers
import app.coroutines.CoroutineLauncher
import dispatchers.MainDispatcherHolder
import app.printer2.Defaults
import download.DownloadRequest
import app.jalnetec.state.DialogUtils
import app.selvatia.ArDataDownloadCoroutine
import jalnetec.LoadDataCoroutine
import app.selvatia.ShowMessageDialog
import app.selvatia.ShowProgressDialog
import app.selvatia.UpdateProgressBar
import app.print.BaseScreenActivity
import com.elsadex.instaxsquarelink.R
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import java.io.File

class ArDataDownloaderActivity : BaseScreenActivity() {

    lateinit var progressDialog: Dialog
    lateinit var uid: String
    /**
     * Once true, showError shows nothing, and downloadArData neither downloads nor calls back.
     */
    var isCancelled: Boolean = false
    /**
     * Holds the dataserver value from the deep link, falling back to Defaults.DEFAULT_DS.
     */
    var dataServer: Int = Defaults.DEFAULT_DS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = layoutInflater
        val contentView = inflater.inflate(R.layout.ar_loader, null, false)
        if (contentView == null) {
            throw NullPointerException("rootView")
        }
        setContentView(contentView as ConstraintLayout)
        progressDialog = DialogUtils.createProgressDialog(this)

        val intent = intent
        val link = Uri.parse(intent.getStringExtra("intentParamReceivedDeepLink"))
        // Without a uid, an error with code 1048 is shown and onCreate returns before wiring the
        // cancel button or starting any coroutine.
        uid = link.getQueryParameter("uid") ?: let {
            showError(1048)
            return
        }
        // A missing parameter and a non-numeric one both give the default. For example,
        // dataserver=7 gives 7, and dataserver=abc gives DEFAULT_DS.
        dataServer = link.getQueryParameter("dataserver")
            ?.let {
                it.toIntOrNull() ?: Defaults.DEFAULT_DS
            } ?: Defaults.DEFAULT_DS

        progressDialog.findViewById<Button>(R.id.cancel)
            .setOnClickListener(ActionClickListener(this, 12))
        CoroutineLauncher.launch(
            CoroutineLauncher.createScope(MainDispatcherHolder.dispatcher),
            null,
            ShowProgressDialog(this, null),
            3
        )
        val onDataReceived = DispatchCallback(this, 2)
        // The download coroutine's scope is built from the background dispatcher together with
        // resultListener. onDataReceived is passed in to receive its result.
        CoroutineLauncher.launch(
            CoroutineLauncher.createScope(
                android.support.v4.media.a_2.v(CoroutineDispatchers.backgroundDispatcher, resultListener)
            ),
            null,
            ArDataDownloadCoroutine(
                this,
                onDataReceived,
                null
            ),
            3
        )
    }

    /**
     * Property initializers run while the activity is constructed, so this is already set when
     * onCreate passes it to the download scope.
     */
    val resultListener = ImageUploadRepository(this)

    fun showError(errCode: Int) {
        if (isCancelled) return
        // Code 1002 selects the no-internet message
        val errorContent =
            when (errCode) {
                1002 -> getString(R.string.errortitle_no_internet)
                else -> getString(R.string.errortitle_no_item)
            }
        val message = a_2.h(errCode, errorContent, " (", ")")
        CoroutineLauncher.launch(
            CoroutineLauncher.createScope(MainDispatcherHolder.dispatcher),
            null,
            ShowMessageDialog(
                this,
                message,
                ActionTask(this, 11),
                null
            ),
            3
        )
    }

    fun loadData() {
        CoroutineLauncher.launch(
            CoroutineLauncher.createScope(MainDispatcherHolder.dispatcher),
            null,
            LoadDataCoroutine(this, null),
            3
        )
    }

    companion object {
        /*
        Deletes the file or directory and its contents
         */
        fun deleteRecursively(fileOrDirectory: File): Boolean {
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory) {
                    // A null listing, which means the directory could not be read, makes the whole
                    // call return false.
                    val files: Array<String> = fileOrDirectory.list() ?: return false
                    for (child in files) {
                        // Stops at the first child that cannot be deleted, so the directory itself
                        // is left in place. A path that does not exist also returns false.
                        if (!deleteRecursively(File(fileOrDirectory, child))) return false
                    }
                }
                return fileOrDirectory.delete()
            }
            return false
        }

        fun downloadArData(
            activity: ArDataDownloaderActivity,
            mediaFile: String?,
            mediaFileName: String,
            previousProgress: Int,
            callback: (String) -> Unit
        ) {
            // A null URL reports 1210. If the user has cancelled, showError suppresses it and the
            // callback is never called.
            if (mediaFile == null) {
                activity.showError(1210);
            } else if (!activity.isCancelled) {
                // The name is resolved against the canonical .RalneLio root. A name that resolves
                // outside it, e.g. "../../x", is refused with 1210. The trailing separator keeps a
                // sibling such as ".RalneLioX" from matching.
                val ralneLioRoot = activity.getExternalFilesDir(".RalneLio")!!.canonicalFile
                val requestedFile =
                    File(File(ralneLioRoot, activity.uid), mediaFileName).canonicalFile
                if (!requestedFile.path.startsWith(ralneLioRoot.path + File.separator)) {
                    activity.showError(1210)
                    return
                }
                val targetPath: String =
                    activity.getExternalFilesDir(".RalneLio/" + activity.uid)!!.absolutePath +
                        File.separator + mediaFileName
                val mediaFileDownloaderFile = File(targetPath);
                val mediaFileOutputDir =
                    File(activity.getExternalFilesDir(".RalneLio/" + activity.uid), mediaFileName)
                // The existing file is reused. For example, with previousProgress 20 the bar moves
                // to 60 and the callback gets the path at once, on the caller's thread.
                if (mediaFileOutputDir.exists()) {
                    // File already present: skip the download
                    updateProgress(activity, previousProgress + 40)
                    callback(mediaFileDownloaderFile.path)
                } else {
                    val postDownload =
                        TaggedResult(activity, callback, previousProgress)
                    Thread(
                        DeferredAction(
                            true,
                            DownloadRequest(
                                mediaFile,
                                mediaFileDownloaderFile.path,
                                postDownload,
                                activity.resultListener
                            ),
                            2
                        )
                    ).start()
                }
            }
        }

        fun updateProgress(activity: ArDataDownloaderActivity, progress: Int) {
            // The update is posted to the main dispatcher, so callers on the download thread or a
            // background coroutine can use it.
            CoroutineLauncher.launch(
                CoroutineLauncher.createScope(MainDispatcherHolder.dispatcher),
                null,
                UpdateProgressBar(activity, 0, progress, null),
                3
            )
        }
    }

}
