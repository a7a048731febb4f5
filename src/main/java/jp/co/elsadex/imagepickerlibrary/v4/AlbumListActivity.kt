/*
 * Album picker screen: names from the launching intent fill albums, which a SectionAdapter shows
 * with this activity as its item listener; onItemClick writes each row's name, and onItemSelected
 * stores the chosen name as the result before handing on.
 */
package jp.co.elsadex.imagepickerlibrary.v4

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemListener
import app.adapter.SectionAdapter
import app.bridge.DelegatingHandler
import jp.co.elsadex.imagepickerlibrary.R

/**
 * Lists the album names it is started with ("albumNames"). A tap returns that name as
 * "albumName"; the list's click handler then closes the screen.
 */
class AlbumListActivity : AppCompatActivity(), ItemListener {
    val albums = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_list)
        // A missing extra leaves the list empty rather than failing.
        intent.getStringArrayListExtra("albumNames")?.let { albums.addAll(it) }
        val list = findViewById<RecyclerView>(R.id.album_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = SectionAdapter(albums, R.layout.item_album, this)
        findViewById<View>(R.id.album_list_cancel).setOnClickListener { finish() }
    }

    override fun onItemClick(position: Int, view: View, item: Any?) {
        // The cast holds because albums contains only strings.
        view.findViewById<TextView>(R.id.text_name)?.text = item as String
    }

    override fun onItemSelected(position: Int) {
        // The result is set before delegating, so it is already in place when the screen closes.
        setResult(RESULT_OK, Intent().putExtra("albumName", albums[position]))
        DelegatingHandler(this, 0).onItemSelected(position)
    }
}
