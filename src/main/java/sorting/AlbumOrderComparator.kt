package sorting

import jp.co.elsadex.imagepickerlibrary.v3.ImagePickerV3Activity

/**
 * Orders album names of the picker. Kind 2 orders by the number of files in the album, then by
 * name, so that reversing the sorted list puts the largest album first.
 */
class AlbumOrderComparator(val activity: ImagePickerV3Activity, val kind: Int) : Comparator<String> {
    override fun compare(a: String, b: String): Int {
        val bySize = (activity.albums[a]?.size ?: 0).compareTo(activity.albums[b]?.size ?: 0)
        return if (bySize != 0) bySize else b.compareTo(a)
    }
}
