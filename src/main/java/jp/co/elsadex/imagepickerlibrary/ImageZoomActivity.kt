/*
 * Full-screen viewer for one image file. The path and an optional title come from intent extras,
 * and the title defaults to "Image Viewer". If the file exists it is decoded and shown in a
 * ZoomableImageView, and the action bar's up button closes the screen.
 */
package jp.co.elsadex.imagepickerlibrary

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import jp.co.elsadex.imagepickerlibrary.compopnent.ZoomableImageView

class ImageZoomActivity: AppCompatActivity() {
    private var imagePath = ""
    private var title     = "Image Viewer"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_zoom)

        intent?.apply {
            // The template turns a missing extra into the text "null" rather than a null value.
            imagePath = "${this.getStringExtra("imagePath")}"
            title     = this.getStringExtra("title") ?: title
        }

        supportActionBar?.setTitle(title)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val imageFile = File(imagePath)
        // When no file is found, the view is left empty and no error is shown.
        if (imageFile.exists()) {
            val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
            val mImageView: ZoomableImageView = findViewById(R.id.zoomable_image)
            mImageView.setImageBitmap(bitmap)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The up arrow finishes the screen, and the item is then still passed to the
            // superclass.
            android.R.id.home -> {
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
