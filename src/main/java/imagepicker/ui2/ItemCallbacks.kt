/*
 * Handles the picker's lists, with kind 0 serving the album list and any other kind the media
 * grid. For albums, selection hands the position to selectAlbum, and binding fills a cell with the
 * album name, item count and a thumbnail of its first entry. In the grid, position 0 is a camera
 * cell. Selecting it returns showCamera=true; selecting any other item returns its resolved image
 * path and name, and then the activity finishes.
 */
package imagepicker.ui2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.adapter.ItemListener
import media.file.MediaFile

import java.io.File

import jp.co.elsadex.imagepickerlibrary.R
import jp.co.elsadex.imagepickerlibrary.v3.ImagePickerV3Activity

/** Item callbacks for ImagePickerV3Activity; [kind] 0 serves the album list, other values the image grid. */
class ItemCallbacks(val activity: ImagePickerV3Activity, val kind: Int) : ItemListener {
    override fun onItemSelected(position: Int) {
        val a = activity
        when (kind) {
            0 -> a.selectAlbum(position)
            else -> {
                // Position 0 is the camera cell (onItemClick draws it with the camera icon), so no
                // media item is read for it.
                if (position == 0) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("showCamera", true)
                    a.setResult(Activity.RESULT_OK, returnIntent)
                    a.finish()
                } else {
                    val item = a.photoItems[position]
                    // Touches are blocked while the path is resolved and the result set, and
                    // cleared just before finishing.
                    a.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    val returnIntent = Intent()
                    returnIntent.putExtra("showCamera", false)
                    returnIntent.putExtra("mimetype", item.name)
                    val contentUri = item.uri
                    // Intent.putExtra returns the intent itself, never null, so the file-path
                    // fallback runs only when the item has no content URI.
                    if (contentUri == null || returnIntent.putExtra("imagepath", com.bumptech.glide.c_2.s().resolveImagePath(a, contentUri).toString()) == null) {
                        // fails if the picker configuration is not set yet
                        a.configuration
                        // The fallback builds a file URI from the item's path and resolves it with
                        // the configured edit file name.
                        val uri = Uri.fromFile(File(item.path))
                        returnIntent.putExtra("imagepath", com.bumptech.glide.c_2.s().resolveImagePath(a, uri, a.configuration.editImageFileName).toString())
                    }
                    a.setResult(Activity.RESULT_OK, returnIntent)
                    a.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    a.finish()
                }
            }
        }
    }

    override fun onItemClick(position: Int, view: View, data: Any?) {
        val a = activity
        when (kind) {
            0 -> {
                // For albums, data is the album key; the cell swaps its first layout for the
                // second and shows image4.
                val key = data as String
                val layout1 = view.findViewById<ConstraintLayout>(R.id.album_list_cell_ly1)
                val layout2 = view.findViewById<ConstraintLayout>(R.id.album_list_cell_ly2)
                val image4 = view.findViewById<ImageView>(R.id.image4)
                layout1.setVisibility(View.GONE)
                layout2.setVisibility(View.VISIBLE)
                // fails if the picker configuration is not set yet
                a.configuration
                image4.setVisibility(View.VISIBLE)
                val imageMain = view.findViewById<ImageView>(R.id.image_main)
                val textName = view.findViewById<TextView>(R.id.text_name)
                val textNum = view.findViewById<TextView>(R.id.text_num)
                textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                textName.setTypeface(null)
                val params = imageMain.getLayoutParams() as ConstraintLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                imageMain.setLayoutParams(params)
                textNum.setVisibility(View.VISIBLE)
                // The count shows "null" when the key has no list, and the thumbnail line then
                // throws on the null list or on an empty one.
                val albumList = a.albums[key]
                textName.setText(key)
                textNum.setText(albumList?.size.toString())
                a.configuration
                com.bumptech.glide.c_2.s().loadInto(a, albumList!![0], imageMain, 1)
            }
            else -> {
                val item = data as MediaFile
                val image = view.findViewById<ImageView>(R.id.image_main)
                val playback = view.findViewById<TextView>(R.id.text_playback_time)
                // The camera cell gets the icon instead of a thumbnail, but the video check below
                // still runs on its item.
                if (position == 0) {
                    image.setImageResource(R.drawable.icon_im_galleria_camera)
                } else {
                    // fails if the picker configuration is not set yet
                    a.configuration
                    com.bumptech.glide.c_2.s().loadInto(a, item, image, 1)
                }
                // The playback label is visible only for items with a video extension and shows
                // the item's label.
                if (item.hasVideoExtension()) {
                    playback.setVisibility(View.VISIBLE)
                    playback.setText(item.label)
                } else {
                    playback.setVisibility(View.GONE)
                }
            }
        }
    }
}
