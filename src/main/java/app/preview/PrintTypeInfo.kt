package app.preview

import android.os.Parcel
import android.os.Parcelable
import app.jalnetec.display.PrintMode

/**
 * What the picked photo or video is for: the print mode, the name of the file the picked image is
 * saved under, and for template prints the chosen template.
 */
class PrintTypeInfo @JvmOverloads constructor(
    val printMode: PrintMode,
    val fileName: String? = null,
    val templateIndex: Int? = null,
    val imageCount: Int = 1,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(printMode.name)
        dest.writeString(fileName)
        dest.writeValue(templateIndex)
        dest.writeInt(imageCount)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PrintTypeInfo> {
            override fun createFromParcel(source: Parcel): PrintTypeInfo = PrintTypeInfo(
                PrintMode.valueOf(source.readString()!!),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readInt(),
            )

            override fun newArray(size: Int): Array<PrintTypeInfo?> = arrayOfNulls(size)
        }
    }
}
