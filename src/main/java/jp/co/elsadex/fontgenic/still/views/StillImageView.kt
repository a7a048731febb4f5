/*
 * An ImageView with no added behaviour, built from a context and layout attributes.
 */
package jp.co.elsadex.fontgenic.still.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class StillImageView(context: Context, attrs: AttributeSet) : ImageView(context, attrs) {

}
