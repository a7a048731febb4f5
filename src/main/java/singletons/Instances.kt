package singletons

import analytics.WeldevikAnalytics
import app.ar.config.WeldevikRepository

/** The print history and inbox as the home screen reads them, and the analytics. */
object Instances {
    class Record(val printType: Int, val imagePath: String?)

    class LatestPrint(val record: Record)

    /** An inbox message; isNew while a reaction to it is still to be shown. */
    class Message(val isNew: Boolean?)

    object PrintHistory {
        fun latestPrint(): LatestPrint? = WeldevikRepository.getInstance().historyEntitiesFromDb?.let {
            LatestPrint(Record(it.imageHistoryEntity.imageType, it.imageHistoryEntity.imagePath))
        }

        fun allPrints(): List<Message> =
            WeldevikRepository.getInstance().getAllInboxMessages().map { Message(it.reactionNotificationFlag) }
    }

    @JvmStatic
    fun printHistory(): PrintHistory = PrintHistory

    @JvmStatic
    fun analytics(): WeldevikAnalytics = WeldevikAnalytics.instance
}
