/*
 * Finds the most frequent pixel color in a fixed band of columns between two rows of a bitmap. It
 * then stores either that color's nearest palette color or the raw color in
 * ColorResultStore.colors at this thread's index. Each thread writes only its own index, so
 * several threads can scan different row ranges of one bitmap.
 */
package image.color

import android.graphics.Bitmap
import android.graphics.Color
import org.json.JSONArray

class DominantColorThread(val startY: Int, val endY: Int, val index: Int, val bitmap:Bitmap,val pallete:JSONArray?) : Thread() {

    /**
     * Columns 200 to 400 inclusive are scanned whatever the bitmap's width.
     */
    val startX = 200
    val endX = 400
    override fun run() {
        val colorMap: MutableMap<Int, Int> = HashMap()
        for (x in startX..endX) {
            // a pixel outside the bitmap ends the scan of this column
            try {
                for (y in startY..endY) {
                    val color = bitmap.getPixel(x, y)
                    val frequency = colorMap[color]
                    colorMap[color] = frequency?.plus(1) ?: 1
                }
            } catch (e: Exception) {

            }
        }
        var mostUsedColor: MutableMap.MutableEntry<Int, Int>? = null
        for (colorFrequency in colorMap.entries) {
            // Strict > keeps the first entry seen among equal counts, and HashMap iteration order
            // decides which entry that is.
            if (mostUsedColor == null || colorFrequency.value > mostUsedColor.value) {
                mostUsedColor = colorFrequency
            }
        }
        if (mostUsedColor!=null){
            val color = mostUsedColor.key
            // Splits the ARGB int into 8-bit channels; alpha is dropped.
            val r = color shr 16 and 0xFF
            val g = color shr 8 and 0xFF
            val b = color shr 0 and 0xFF

           pallete?.let {
               var difference:Int
               // The distance is the sum of absolute channel differences, at most 765, so a start
               // of 10000 makes the first palette entry match. Because of <=, a later tie wins;
               // for example, pixel (100,50,0) against palette (90,60,0) gives 10+10+0=20.
               var resultDifference:Int = 10000
               var dominentColor = 765
               val palleteSize = it.length() - 1
               for (i in 0..palleteSize) {
                   val paletteData =  it.getJSONObject(i)
                   val pr = paletteData.getInt("r")
                   val pg = paletteData.getInt("g")
                   val pb = paletteData.getInt("b")
                   difference = Math.abs(pr-r)+Math.abs(pg-g)+Math.abs(pb-b)
                   if (difference <= resultDifference) {
                       resultDifference = difference
                       dominentColor = Color.rgb(pr, pg, pb)
                   }
               }
               val aVRenderer = (
                       "COLOR: index=" + index +
                               " most used R= " + r +
                               " G= " + g +
                               " B= " + b + " \n")
               println(aVRenderer)
               val infoLog = (
                       "COLOR: index=" + index +
                               " Dominent R= " + (dominentColor shr 16 and 0xFF) +
                               " G= " + (dominentColor shr 8 and 0xFF) +
                               " B= " + (dominentColor shr 0 and 0xFF) + " \n")
               println(infoLog)
               var result = ColorResultStore.colors.set(index, dominentColor)
               // On a non-null return from set, the palette match stays stored; otherwise control
               // falls through and the raw most-used color is written to the same index.
               if (result != null) return
           }
            var result = ColorResultStore.colors.set(index, color)

        }else{
            // When no pixel was counted, for example when the band lies wholly outside the bitmap,
            // 0 is stored.
            ColorResultStore.colors.set(index, 0)
        }

    }
}
