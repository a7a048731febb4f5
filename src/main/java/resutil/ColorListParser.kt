package resutil

import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.AttributeSet
import androidx.core.content.res.ColorStateListInflaterCompat
import org.xmlpull.v1.XmlPullParser

/** Reads a <selector> colour state list from XML (the parser at its start tag). */
object ColorListParser {
    @JvmStatic
    fun parse(r: Resources, parser: XmlPullParser, attrs: AttributeSet, theme: Resources.Theme?): ColorStateList =
        ColorStateListInflaterCompat.createFromXmlInner(r, parser, attrs, theme)
}
