/*
 * Every list comes from one MediaStore query in queryMedia, and its rows arrive newest first. The
 * album and moment loaders turn those rows into maps through group(), which keeps that order.
 * Every copy function, whatever its name, writes its file through saveResizedCopy into the
 * external cache, or the internal cache when there is none. The object keeps no state, so its
 * calls can come in any order.
 */
package app.sorting

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import media.file.MediaFile
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads the device's photos and videos from the MediaStore, shows their thumbnails and copies a
 * picked file into the app's cache for editing.
 */
object ImageLoader {

    /**
     * Copies the picked file into the cache under [fileName] and returns the copy's file Uri.
     * A max size of 0 keeps the original size.
     */
    @JvmStatic
    fun createOutputImage(context: Context, mediaFile: MediaFile, fileName: String, maxWidth: Int, maxHeight: Int): Uri? =
        saveResizedCopy(context, mediaFile.getUri(), fileName, maxWidth, maxHeight)

    /** Video albums, keyed by album name. */
    @JvmStatic
    fun loadAlbums(context: Context): HashMap<String, ArrayList<MediaFile>> =
        group(queryMedia(context, includeImages = false, includeVideos = true)) { it.file.directory }

    /**
     * dateAdded is the DATE_ADDED column in seconds; it is kept beside the file only so
     * loadMoments can group by day.
     */
    class Entry(val file: MediaFile, val dateAdded: Long)

    /** Photo albums (and video ones with [includeVideos]), keyed by album name, newest first. */
    fun loadMediaAlbums(context: Context, includeVideos: Boolean): HashMap<String, ArrayList<MediaFile>> =
        group(queryMedia(context, includeImages = true, includeVideos = includeVideos)) { it.file.directory }

    /** The same media grouped by the day it was added ("yyyy/MM/dd"), newest day first. */
    fun loadMoments(context: Context, includeImages: Boolean, includeVideos: Boolean): LinkedHashMap<String, ArrayList<MediaFile>> {
        // The day key uses the device's default locale and time zone, so one photo can fall on a
        // different day on another device.
        val format = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        // DATE_ADDED counts seconds and Date wants milliseconds, hence the factor 1000; the
        // newest-first rows make the first key the newest day.
        return group(queryMedia(context, includeImages, includeVideos)) { format.format(Date(it.dateAdded * 1000)) }
    }

    /** All matching media as one list, newest first. */
    fun loadMedia(context: Context, includeImages: Boolean, includeVideos: Boolean): ArrayList<MediaFile> =
        queryMedia(context, includeImages, includeVideos).mapTo(ArrayList()) { it.file }

    /**
     * The rows are in DATE_ADDED descending order; when neither kind is asked for, the result is
     * empty and no query runs.
     */
    fun queryMedia(context: Context, includeImages: Boolean, includeVideos: Boolean): List<Entry> {
        val types = ArrayList<String>()
        if (includeImages) types.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
        if (includeVideos) types.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
        if (types.isEmpty()) return emptyList()
        // There is one "?" per type, bound to the type numbers in types, so asking for both kinds
        // gives "IN (?,?)".
        val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" + types.joinToString(",") { "?" } + ")"
        // The rows are read by column index below (0 id to 7 duration), so this order must not
        // change.
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DURATION,
        )
        val result = ArrayList<Entry>()
        // A null cursor gives the empty list.
        val cursor = context.contentResolver.query(
            MediaStore.Files.getContentUri("external"), projection, selection, types.toTypedArray(),
            MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
        ) ?: return result
        // use closes the cursor even if a row throws.
        cursor.use {
            while (it.moveToNext()) {
                val id = it.getLong(0)
                // A missing DATA column gives an empty path; the name, parent and folder below
                // then fall back to empty strings.
                val path = it.getString(1) ?: ""
                val displayName = it.getString(2) ?: File(path).name
                val mime = it.getString(3)
                val isVideo = it.getInt(4) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                val file = MediaFile()
                file.path = path
                // The picker reports name as the file's type, e.g. "jpg" or "mp4".
                file.name = mime?.substringAfter('/')?.lowercase(Locale.ROOT)?.let { sub -> if (sub == "jpeg") "jpg" else sub }
                    ?: displayName.substringAfterLast('.', "").lowercase(Locale.ROOT)
                file.parentPath = File(path).parent ?: ""
                // When the bucket name is missing, the album is the name of the parent folder.
                file.directory = it.getString(6) ?: File(file.parentPath).name
                // Only videos get a label, their duration as m:ss.
                file.label = if (isVideo) formatDuration(it.getLong(7)) else ""
                val base = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                // The Uri is built on the collection that matches the row's type, with the row's
                // id appended.
                file.uri = ContentUris.withAppendedId(base, id)
                result.add(Entry(file, it.getLong(5)))
            }
        }
        return result
    }

    fun load(context: Context, mediaFile: MediaFile, imageView: ImageView, mode: Int) {
        loadInto(context, mediaFile, imageView, mode)
    }

    /** Shows the file's thumbnail; mode 1 crops it to fill the cell. */
    fun loadInto(context: Context, mediaFile: MediaFile, imageView: ImageView, mode: Int) {
        val request = Glide.with(context).load(mediaFile.getUri())
        // Any mode other than 1 fits the whole image inside the view.
        if (mode == 1) request.centerCrop().into(imageView) else request.fitCenter().into(imageView)
    }

    /**
     * With no size limit the source bytes are copied as they are, so the ".png" name does not
     * convert the image.
     */
    fun resolveImagePath(context: Context, uri: Uri, fileName: String = "imgtoedit.png"): Uri? =
        saveResizedCopy(context, uri, fileName, 0, 0)

    fun copyImage(context: Context, uri: Uri): Uri? =
        saveResizedCopy(context, uri, "copy_" + System.currentTimeMillis() + ".jpg", 0, 0)

    /**
     * Writes the image at [uri] into the cache as [fileName]. Larger images are scaled down to fit
     * [maxWidth] x [maxHeight]; 0 means no limit. Returns null when the source can't be read.
     */
    fun saveResizedCopy(context: Context, uri: Uri, fileName: String, maxWidth: Int = 0, maxHeight: Int = 0): Uri? {
        // When there is no external cache, the file goes to the internal cache.
        val dir = context.externalCacheDir ?: context.cacheDir
        val out = File(dir, fileName)
        return try {
            // A decode of the bounds only reads the size without loading pixels; if it fails the
            // size stays negative, tooBig is false and the bytes are copied raw.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            val tooBig = (maxWidth > 0 && bounds.outWidth > maxWidth) || (maxHeight > 0 && bounds.outHeight > maxHeight)
            if (!tooBig) {
                // The first stream was used up by the bounds decode, so the source is opened
                // again.
                val input = context.contentResolver.openInputStream(uri) ?: return null
                input.use { src -> FileOutputStream(out).use { dst -> src.copyTo(dst) } }
            } else {
                var sample = 1
                // This takes the largest power-of-two sample that keeps both sides at or above the
                // limit: 4000x3000 with 1000x1000 stops at 2 (2000x1500), because 3000/4 is below
                // 1000.
                while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) sample *= 2
                val decoded = context.contentResolver.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
                } ?: return null
                // Scaling is capped at 1, so the image is never enlarged. For 2000x1500 it is
                // min(0.5, 0.667) = 0.5, which gives 1000x750.
                val scale = minOf(
                    if (maxWidth > 0) maxWidth.toFloat() / decoded.width else 1f,
                    if (maxHeight > 0) maxHeight.toFloat() / decoded.height else 1f, 1f
                )
                // maxOf(1, …) keeps each side at least one pixel.
                val scaled = Bitmap.createScaledBitmap(
                    decoded, maxOf(1, (decoded.width * scale).toInt()), maxOf(1, (decoded.height * scale).toInt()), true
                )
                // The name decides the format; PNG is lossless and ignores the quality 95.
                val format = if (fileName.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                FileOutputStream(out).use { scaled.compress(format, 95, it) }
            }
            Uri.fromFile(out)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun formatDuration(millis: Long): String {
        // The duration is rounded to the nearest second, and minutes are not split into hours:
        // 65,400 ms gives "1:05" and 3,725,000 ms gives "62:05".
        val seconds = (millis + 500) / 1000
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
    }
}

/**
 * Keys keep the order of their first entry and files keep the input order, so sorted input stays
 * sorted in every group.
 */
private fun <K> group(entries: List<ImageLoader.Entry>, key: (ImageLoader.Entry) -> K): LinkedHashMap<K, ArrayList<MediaFile>> {
    val map = LinkedHashMap<K, ArrayList<MediaFile>>()
    for (entry in entries) map.getOrPut(key(entry)) { ArrayList() }.add(entry.file)
    return map
}
