/*
 * UploadStream plays one of two roles, set by its constructor, and its untyped fields hold
 * different types in each. Built from a TaggedResult, it loads one image history row with its
 * print entities into buffer. It then uses that model to write upload flags and to start upload
 * coroutines through its ImageUploadRepository. Built from a StreamBase, headers and a
 * TraceContext, it is a PayloadWriter that takes exactly one payload via writePayload and sends
 * headers and payload together on close. buffer holds the PrintHistoryModel in the first role and
 * the payload bytes in the second.
 */
package app.core

import android.content.Context
import androidx.fragment.app.Y_2
import app.jalnetec.state.DialogUtils
import app.collection.LongMap
import app.cursor.CursorUtils
import app.db.entity.ImageHistoryEntity
import app.db.entity.PrintEntitiesModel
import app.db.entity.PrintHistoryModel
import app.jalnetec.util.WeldevikUtils
import query.SqlQuery as RoomQuery
import app.rpc.RequestHeaders
import app.rpc.StreamOption
import app.settings.AppHelper
import app.stream.MessageStream
import app.transport.TransportStream
import app.util.CommonUtils
import bratalix.network.BatchRequestCoroutine
import bratalix.network.ImageUploadCoroutine
import bratalix.network.NetworkCheckCoroutine
import com.google.common.base.Preconditions
import com.google.common.io.ByteStreams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import fennerio.ImageUploadRepository
import fennerio.TaggedResult
import java.io.IOException
import java.io.Serializable

class UploadStream : PayloadWriter {

    /**
     * close sets this before checking for a payload, so isClosed reports true even when that check
     * throws.
     */
    var closed = false
    val requestTask: Any
    var headerData: Any?
    val traceCtx: Any?
    var buffer: Serializable? = null

    constructor(metaData: TaggedResult) {
        headerData = metaData
        requestTask = ImageUploadRepository(this)
        // The TaggedResult's value must be a Context, and its index is the uid looked up below.
        traceCtx = DialogUtils.getInstance(metaData.value as Context)

        var printHistory: PrintHistoryModel? = null
        val dao = AppHelper.getPoolInstance().weldevikDataBase.imageHistoryDao()
        // The query has one bind argument, filled with the uid, and LIMIT 1 keeps at most one row.
        val query = RoomQuery.acquire(1, "SELECT * FROM ImageHistory WHERE uid=? LIMIT 1")
        query.bindLong(1, metaData.index.toLong())
        val database = dao.database
        database.assertNotSuspendingTransaction()
        val cursor = CommonUtils.query(database, query)
        try {
            val uidColumn = CursorUtils.getColumnIndexOrThrow(cursor, "uid")
            val imagePathColumn = CursorUtils.getColumnIndexOrThrow(cursor, "image_path")
            val imageWithoutQrPathColumn = CursorUtils.getColumnIndexOrThrow(cursor, "image_without_qr_path")
            val printedDateColumn = CursorUtils.getColumnIndexOrThrow(cursor, "printed_date")
            val appRegionColumn = CursorUtils.getColumnIndexOrThrow(cursor, "app_region")
            val imageTypeColumn = CursorUtils.getColumnIndexOrThrow(cursor, "image_type")
            val printEntities = LongMap<PrintEntitiesModel>()
            // This first pass only collects uids as keys with null values; the cursor is then
            // rewound to before the first row so moveToFirst can read it again after the map goes
            // to loadPrintEntities.
            while (cursor.moveToNext()) {
                printEntities.put(cursor.getLong(uidColumn), null)
            }
            cursor.moveToPosition(-1)
            dao.loadPrintEntities(printEntities)
            if (cursor.moveToFirst()) {
                // A row whose six columns are all null gives no history, so printHistory stays
                // null.
                val history: ImageHistoryEntity?
                if (cursor.isNull(uidColumn) && cursor.isNull(imagePathColumn) && cursor.isNull(imageWithoutQrPathColumn) &&
                    cursor.isNull(printedDateColumn) && cursor.isNull(appRegionColumn) && cursor.isNull(imageTypeColumn)
                ) {
                    history = null
                } else {
                    val uid = cursor.getInt(uidColumn)
                    val imagePath = if (cursor.isNull(imagePathColumn)) null else cursor.getString(imagePathColumn)
                    val imageWithoutQrPath =
                        if (cursor.isNull(imageWithoutQrPathColumn)) null else cursor.getString(imageWithoutQrPathColumn)
                    val printedDate =
                        Y_2.o(if (cursor.isNull(printedDateColumn)) null else cursor.getString(printedDateColumn))
                    val appRegion = cursor.getInt(appRegionColumn)
                    val imageType = cursor.getInt(imageTypeColumn)
                    history = ImageHistoryEntity(uid, imagePath, imageWithoutQrPath, printedDate, appRegion, imageType)
                }
                // The print entities are looked up by the row's uid and may be null; printHistory
                // is also null when no row matched.
                val entities = printEntities.getOrDefault(null, cursor.getLong(uidColumn)) as PrintEntitiesModel?
                printHistory = history?.let { PrintHistoryModel(it, entities) }
            }
        } finally {
            cursor.close()
            query.release()
        }
        // With no matching row buffer is null, and each of the two calls below reports the error
        // instead of writing.
        buffer = printHistory
        // The first call only updates the reaction notification with false and returns; the second
        // stores upload flag 0 in the table for the entity's model type.
        updateUploadSuccessFlagInDB(true, false)
        updateUploadSuccessFlagInDB(false, false)
    }

    constructor(requestTask: StreamBase, metaData: RequestHeaders, traceCtx: TraceContext) {
        this.requestTask = requestTask
        // A null argument throws NullPointerException carrying the given name.
        headerData = Preconditions.checkNotNull(metaData, "headers")
        this.traceCtx = Preconditions.checkNotNull(traceCtx, "statsTraceCtx")
    }

    override fun setMaxSize(maxSize: Int) {
    }

    override fun writePayload(message: MessageStream) {
        // buffer must still be empty, so a second writePayload throws IllegalStateException.
        Preconditions.checkState((buffer as ByteArray?) == null, "writePayload should not be called multiple times")
        try {
            // The whole message is read into memory, and an IOException is rethrown unchecked.
            buffer = ByteStreams.toByteArray(message)
        } catch (ex: IOException) {
            throw RuntimeException(ex)
        }

        val traceContext = traceCtx as TraceContext
        val size = (buffer as ByteArray).size.toLong()
        // Each tracer records the same size, for example 512 for a 512-byte message.
        for (tracer in traceContext.tracers) {
            tracer.recordSize(size)
        }
    }

    override fun flush() = Unit

    override fun close() {
        closed = true
        Preconditions.checkState(
            (buffer as ByteArray?) != null, "Lack of request message. GET request is only supported for unary requests"
        )
        (requestTask as TransportStream).sink.writeHeaders(headerData as RequestHeaders?, buffer as ByteArray)
        // Clearing the payload and headers after the write makes a second close fail the payload
        // check above.
        buffer = null
        headerData = null
    }

    override fun setOption(option: StreamOption): PayloadWriter = this

    override fun isClosed(): Boolean = closed

    fun requestBatch(count: Int) {
        // This call and requestMessages each build a new main-dispatcher scope and keep no handle
        // to the job they launch.
        CoroutineScope(Dispatchers.Main).launch(block = BatchRequestCoroutine(this, count, null))
    }

    fun requestMessages(count: Int) {
        CoroutineScope(Dispatchers.Main).launch(block = NetworkCheckCoroutine(this, count, null))
    }

    /** Same as [updateUploadSuccessFlagInDB] (the name MultiActionTask calls). */
    fun updateUploadSuccessFlag(uploaded: Boolean, isFromFileUpload: Boolean) =
        updateUploadSuccessFlagInDB(uploaded, isFromFileUpload)

    /**
     * store print uploaded flag to db
     */
    fun updateUploadSuccessFlagInDB(uploaded: Boolean, isFromFileUpload: Boolean) {
        // buffer must hold a PrintHistoryModel or null; a missing model or entity skips every
        // write and falls through to the error report.
        val printEntity = (buffer as PrintHistoryModel?)?.ralneLioEntitiesModel?.ralneLioEntity
        if (printEntity != null) {
            // An uploaded result only updates the reaction notification for this uid and writes no
            // upload flag.
            if (uploaded) {
                AppHelper.getPoolInstance().setReactionNotificationActive(printEntity.uid, isFromFileUpload)
                return
            }
            val appHelper = AppHelper.getPoolInstance()
            val uid = printEntity.uid
            // arModelType picks the DAO: 1 print files, 5 artifacts, 3 history files; any other
            // value writes nothing and returns without an error report.
            when (printEntity.arModelType) {
                1 -> {
                    val dao = appHelper.weldevikDataBase.printFileDao()
                    val database = dao.database
                    database.assertNotSuspendingTransaction()
                    val statement = dao.updateUploadFlag
                    val sqlStatement = statement.acquire()
                    // Argument 1 is the flag, 1 for a file upload and 0 otherwise, and argument 2
                    // is the entity uid.
                    sqlStatement.bindLong(1, if (isFromFileUpload) 1L else 0L)
                    sqlStatement.bindLong(2, uid.toLong())
                    database.beginTransaction()
                    try {
                        sqlStatement.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        // endTransaction commits only if setTransactionSuccessful ran, so a failed
                        // update is rolled back; the statement is released either way.
                        database.endTransaction()
                        statement.release(sqlStatement)
                    }
                }
                5 -> {
                    val dao = appHelper.weldevikDataBase.artifactDao()
                    val database = dao.database
                    database.assertNotSuspendingTransaction()
                    val statement = dao.updateUploadFlag
                    val sqlStatement = statement.acquire()
                    sqlStatement.bindLong(1, if (isFromFileUpload) 1L else 0L)
                    sqlStatement.bindLong(2, uid.toLong())
                    database.beginTransaction()
                    try {
                        sqlStatement.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                        statement.release(sqlStatement)
                    }
                }
                3 -> {
                    val dao = appHelper.weldevikDataBase.historyFileDao()
                    val database = dao.database
                    database.assertNotSuspendingTransaction()
                    val statement = dao.updateUploadFlag
                    val sqlStatement = statement.acquire()
                    sqlStatement.bindLong(1, if (isFromFileUpload) 1L else 0L)
                    sqlStatement.bindLong(2, uid.toLong())
                    database.beginTransaction()
                    try {
                        sqlStatement.executeUpdateDelete()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                        statement.release(sqlStatement)
                    }
                }
            }
            return
        }
        WeldevikUtils.reportError(
            2512,
            "Ar upload handler updateFileUploadSuccessFlagInDB() : ralneLioEntity null"
        )
    }

    companion object {
        /**
         * call ar upload api
         */
        @JvmStatic
        fun launchUpload(
            retryCount: Int,
            mask: Int,
            stream: UploadStream,
            callback: () -> Any?,
            data: String,
            placeId: String?
        ) {
            // bit 4 of the mask marks the retry count as not given
            val retry = if ((mask and 4) != 0) 0 else retryCount
            // Mask 4 with retryCount 3 gives retry 0, and mask 0 keeps 3. The repository joins the
            // IO dispatcher as a context element, so stream must come from the TaggedResult
            // constructor. A null placeId becomes an empty string.
            CoroutineScope(Dispatchers.IO + (stream.requestTask as ImageUploadRepository)).launch(
                block = ImageUploadCoroutine(data, placeId.orEmpty(), callback, 2, retry, stream, null)
            )
        }
    }
}
