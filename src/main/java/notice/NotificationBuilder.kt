/*
 * Builds a platform Notification on the given channel. Callers set the icon, lights and flags on
 * the bare notification field, and the title, intent, colour and an optional long-text style as
 * properties. build then copies all of these into a Notification.Builder.
 */
package notice

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

/**
 * Collects a notification's parts; [notification] carries the icon, lights and flags set directly,
 * the rest goes through [build].
 */
class NotificationBuilder(private val context: Context, private val channelId: String) {
    @JvmField
    val notification = Notification()

    var contentTitle: CharSequence? = null
    var contentIntent: PendingIntent? = null
    var color = 0
    private var style: LongTextStyle? = null

    fun setStyle(style: LongTextStyle) {
        this.style = style
    }

    fun setFlag(flag: Int, on: Boolean) {
        // Sets or clears only the given bits. For example, flags 0x10 with flag 0x2 turned on
        // gives 0x12, and turning it off again gives 0x10.
        notification.flags = if (on) notification.flags or flag else notification.flags and flag.inv()
    }

    @Suppress("DEPRECATION")
    fun build(): Notification {
        val builder = Notification.Builder(context, channelId)
            .setSmallIcon(notification.icon)
            .setContentTitle(contentTitle)
            .setContentIntent(contentIntent)
            .setColor(color)
            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
        // With a style, the long text is also the collapsed content text; without one, no text is
        // set at all.
        style?.let {
            builder.setContentText(it.bigText)
            builder.setStyle(Notification.BigTextStyle().bigText(it.bigText))
        }
        // ORing keeps the flags the builder set itself and adds the ones set through setFlag.
        return builder.build().also { it.flags = it.flags or notification.flags }
    }

    companion object {
        private const val MAX_LENGTH = 5 * 1024

        /** Texts longer than 5120 characters are cut there. */
        @JvmStatic
        fun limitLength(text: CharSequence?): CharSequence? =
            if (text != null && text.length > MAX_LENGTH) text.subSequence(0, MAX_LENGTH) else text
    }
}
