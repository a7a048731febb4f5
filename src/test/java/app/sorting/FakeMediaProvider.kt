/*
 * An in-memory content provider serves the "media" authority. add writes a real file into the
 * cache and inserts a row with MediaStore Files columns. query, insert, update, openFile and
 * getType all work on the same rows list and match a row by the id at the end of the Uri. Ids come
 * from a counter that starts at 1. query ignores the selection and reads every selection argument
 * as a media type number, and delete never removes a row.
 */
package app.sorting

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store for tests (authority "media"): rows added by the test or inserted by the
 * app, each backed by a file in the cache.
 */
class FakeMediaProvider : ContentProvider() {
    /**
     * Public, so tests can read or change rows directly; it keeps insertion order, and query does
     * the sorting.
     */
    val rows = ArrayList<ContentValues>()
    /**
     * Only insert advances it, so ids are never reused within one provider.
     */
    private var nextId = 1L

    override fun onCreate() = true

    /** Adds a photo (a small PNG) or a video row; returns its id. */
    fun add(name: String, dateAdded: Long, video: Boolean = false, album: String = "Camera"): Long {
        // context!! throws if add runs before the provider is attached, which install does.
        val file = File(context!!.cacheDir, name)
        // Photos become a 40 x 30 PNG; videos get 16 zero bytes, so the file exists but does not
        // decode as an image.
        if (!video) file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        else file.writeBytes(ByteArray(16))
        val values = ContentValues()
        values.put(MediaStore.Files.FileColumns.DATA, file.absolutePath)
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name)
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, if (video) "video/mp4" else "image/png")
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE,
            if (video) MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO else MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, dateAdded)
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, album)
        // Videos get 65,000 ms and photos 0.
        values.put(MediaStore.MediaColumns.DURATION, if (video) 65_000L else 0L)
        // Goes through insert so the row gets its id the same way an app insert does; the id is
        // read back from the Uri, so ".../files/3" gives 3.
        return ContentUris.parseId(insert(MediaStore.Files.getContentUri("external"), values)!!)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        // A null args array means no type filter; an argument that is not a number throws
        // NumberFormatException.
        val types = args?.map { it.toInt() }
        // A row without MEDIA_TYPE gives null, which is never in types, so it is dropped when a
        // filter is set; sorting is newest first, and a missing date counts as 0 and goes last, so
        // dates 100, 300, 200 come out as 300, 200, 100.
        val shown = rows.filter { types == null || it.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE) in types }
            .sortedByDescending { it.getAsLong(MediaStore.Files.FileColumns.DATE_ADDED) ?: 0L }
        // With no projection, the cursor has only the _ID column.
        val columns = projection ?: arrayOf(MediaStore.Files.FileColumns._ID)
        val cursor = MatrixCursor(columns)
        // row.get returns null for a column the row lacks, so that cell is null.
        for (row in shown) cursor.addRow(columns.map { row.get(it) })
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        row.put(MediaStore.Files.FileColumns._ID, nextId++)
        rows.add(row)
        // The returned Uri is the caller's Uri with the id appended, so the caller's Uri shape
        // decides what later lookups parse.
        return ContentUris.withAppendedId(uri, row.getAsLong(MediaStore.Files.FileColumns._ID))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        // An unknown id updates nothing and returns 0; otherwise the given columns overwrite the
        // row's, and 1 is returned whatever the selection.
        val row = row(uri) ?: return 0
        values?.let { row.putAll(it) }
        return 1
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // An unknown id throws NullPointerException.
        val row = row(uri)!!
        // A row the app inserted without DATA gets "media_<id>" in the cache, stored back so later
        // opens reach the same file.
        val path = row.getAsString(MediaStore.Files.FileColumns.DATA)
            ?: File(context!!.cacheDir, "media_" + row.getAsLong(MediaStore.Files.FileColumns._ID)).absolutePath
                .also { row.put(MediaStore.Files.FileColumns.DATA, it) }
        // parseMode turns "r", "w", "rw" and the like into flags; the write modes include create,
        // so a new media_ file comes into being, while "r" on a missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    /**
     * Null for an unknown id.
     */
    override fun getType(uri: Uri): String? = row(uri)?.getAsString(MediaStore.Files.FileColumns.MIME_TYPE)

    private fun row(uri: Uri): ContentValues? {
        // parseId reads the last path segment as a long and throws NumberFormatException when it
        // is not a number.
        val id = ContentUris.parseId(uri)
        return rows.firstOrNull { it.getAsLong(MediaStore.Files.FileColumns._ID) == id }
    }

    companion object {
        fun install(): FakeMediaProvider {
            ApplicationProvider.getApplicationContext<android.content.Context>()
            // setupContentProvider creates the provider, attaches it under "media" and calls
            // onCreate, so content Uris with that authority reach this instance; the returned
            // instance is the one tests call add on.
            return Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        }
    }
}
