package app.services

import analytics.WeldevikAnalytics

/** Gives the editor's print callbacks the analytics facade. */
object ServiceLocator {
    @JvmStatic
    fun analytics(): Analytics = Analytics

    /** The parts of WeldevikAnalytics the print callbacks use. */
    object Analytics {
        /** Firebase gets events only with the user's consent. */
        val isFirebaseEnabled: Boolean
            get() = WeldevikAnalytics.getInstance().analyticsEnabled

        fun logImageEditWithText(
            printId: String,
            function: String?,
            textColor: String,
            backgroundColor: String,
            font: String,
            alignment: String?,
            shadow: String
        ) = WeldevikAnalytics.getInstance().logImageeditWithTextCount(
            printId, function, textColor, backgroundColor, font, alignment, shadow
        )
    }
}
