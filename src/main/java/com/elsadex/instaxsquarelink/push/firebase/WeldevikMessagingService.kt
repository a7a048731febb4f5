/*
 * Receives Firebase Cloud Messaging pushes, turns each into a system notification and, for network
 * print requests, queues a local "notification_came" broadcast. onMessageReceived takes title and
 * text from the data payload, falling back to the notification part, and passes them to
 * showNotification with the UpdateType that d_2.l returns for the "type" value. showNotification
 * picks the tap target by type: the store page for version updates, an inbox activity for print
 * requests known to PrintReqModel, a valid redirect URL, or TopScreenActivity otherwise.
 * onNewToken saves a new token to PreferenceStore and sets UPDATE_TOKEN_ON_SERVER to false.
 */
package com.elsadex.instaxsquarelink.push.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log
import android.webkit.URLUtil
import broadcast.LocalBroadcaster
import broadcast.ReceiverEntry
import com.bumptech.glide.d_2
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import compat.ColorCompat
import app.logging.Logger2
import notice.LongTextStyle
import notice.NotificationBuilder
import app.prefs.PreferenceKeys
import app.prefs.PreferenceStore
import printreq.PrintReqModel
import app.push.UpdateType
import queue.PendingBroadcast
import java.util.Random

/**
 * listen incoming message from firebase
 */
class WeldevikMessagingService : FirebaseMessagingService() {

    /**
     * Only a non-empty data payload sets sessionToken and can supply uid or redirect_url; a
     * notification-only message reaches showNotification with no data, so neither the
     * print-request lookup nor the redirect path can use it.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            Logger2.debug("""Message data payload: ${remoteMessage.data}""")
            var title = remoteMessage.data["title"]
            // A data key wins over the notification part; if both are missing, title.toString()
            // below passes the text "null".
            if (title == null) {
                title = remoteMessage.notification?.title
            }

            var desc = remoteMessage.data["desc"]
            if (desc == null) {
                desc = remoteMessage.notification?.body
            }

            val redirectUrl = remoteMessage.data["redirect_url"]

            showNotification(
                title.toString(),
                desc.toString(),
                d_2.l(remoteMessage.data["type"]),
                remoteMessage.data,
                redirectUrl
            )
            // Runs after the notification is built and stores event_type, which may be null, in
            // the application-wide sessionToken.
            WeldevikSquareLinkApplication.sessionToken = remoteMessage.data["event_type"]
        } else {
            // A message with neither data nor a notification part shows nothing, since run is
            // skipped on null.
            remoteMessage.notification?.run {
                showNotification(
                    title.toString(),
                    body.toString(),
                    d_2.l(null),
                    null,
                    null
                )
            }
        }

        // Checked for both branches; a notification-only message has an empty data map, so the
        // lookup passes null to d_2.l here.
        if (d_2.l(remoteMessage.data["type"]) == UpdateType.NETWORK_PRINT) {
            val broadcaster = LocalBroadcaster.getInstance(baseContext)
            val intent = Intent("notification_came")
            /* Hand the intent to every local receiver whose filter matches it */
            synchronized(broadcaster.receivers) {
                // The match inputs are read once from the intent; this bare action intent has no
                // data, scheme, categories or explicit type, so all but action stay null.
                val action = intent.action
                val type = intent.resolveTypeIfNeeded(broadcaster.appContext.contentResolver)
                val uri = intent.data
                val scheme = intent.scheme
                val categories = intent.categories
                // Verbose resolution logging depends on FLAG_DEBUG_LOG_RESOLUTION, which this
                // intent never sets, so debug is false.
                val debug = (intent.flags and Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0
                if (debug) {
                    Log.v("LocalBroadcastManager", "Resolving type $type scheme $scheme of intent $intent")
                }
                // Entries are found by action string; if nothing is registered for
                // "notification_came" the result is null and nothing is queued.
                val entries = broadcaster.actions[intent.action] as ArrayList<ReceiverEntry>?
                if (entries != null) {
                    if (debug) {
                        Log.v("LocalBroadcastManager", "Action list: $entries")
                    }
                    var receivers: ArrayList<ReceiverEntry>? = null
                    for (index in entries.indices) {
                        val entry = entries[index]
                        if (debug) {
                            Log.v("LocalBroadcastManager", "Matching against filter ${entry.filter}")
                        }
                        // The broadcasting flag marks an entry already collected in this pass, so
                        // an entry listed twice under the action is added once.
                        if (entry.broadcasting) {
                            if (debug) {
                                Log.v("LocalBroadcastManager", "  Filter's target already added")
                            }
                        } else {
                            val match = entry.filter.match(action, type, scheme, uri, categories, "LocalBroadcastManager")
                            // IntentFilter.match returns a non-negative code on success and a
                            // negative NO_MATCH_* constant on failure.
                            if (match >= 0) {
                                if (debug) {
                                    Log.v(
                                        "LocalBroadcastManager",
                                        "  Filter matched!  match=0x" + Integer.toHexString(match)
                                    )
                                }
                                if (receivers == null) {
                                    // The list is created lazily, so a pass with no matches
                                    // allocates nothing and queues nothing.
                                    receivers = ArrayList()
                                }
                                receivers.add(entry)
                                entry.broadcasting = true
                            } else if (debug) {
                                val reason = when (match) {
                                    IntentFilter.NO_MATCH_CATEGORY -> "category"
                                    IntentFilter.NO_MATCH_ACTION -> "action"
                                    IntentFilter.NO_MATCH_DATA -> "data"
                                    IntentFilter.NO_MATCH_TYPE -> "type"
                                    else -> "unknown reason"
                                }
                                Log.v("LocalBroadcastManager", "  Filter did not match: $reason")
                            }
                        }
                    }
                    if (receivers != null) {
                        // Flags are reset before queuing so these entries can match the next
                        // broadcast again.
                        for (index in receivers.indices) {
                            receivers[index].broadcasting = false
                        }
                        // The intent and its matched entries join the shared pending queue, and
                        // message 1 is sent only if none is already waiting, so at most one such
                        // message is outstanding.
                        broadcaster.pendingBroadcasts.add(PendingBroadcast(intent, receivers, 11))
                        if (!broadcaster.handler.hasMessages(1)) {
                            broadcaster.handler.sendEmptyMessage(1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Two apply calls on one editor each write asynchronously; the first saves the token, the
     * second the reset UPDATE_TOKEN_ON_SERVER flag.
     */
    override fun onNewToken(token: String) {
        val instancce = PreferenceStore.defaultInstance
        val editor = instancce.preferences.edit()
        editor.putString(PreferenceKeys.FCM_TOKEN, token).apply()
        editor.putBoolean(PreferenceKeys.UPDATE_TOKEN_ON_SERVER, false)
        editor.apply()
    }

    /**
     * Builds one notification, chooses its tap intent by type and posts it; print requests post
     * under a per-request id and only when the request is known.
     */
    fun showNotification(
        title: String,
        desc: String,
        type: UpdateType,
        data: Map<String, String>?,
        redirectUrl: String?
    ) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var contentIntent: PendingIntent

        val notifiColor: Int = ColorCompat.getColor(this, R.color.colorPrimary)

        // Creating a channel whose id already exists only updates it, so calling this on every
        // message adds no extra channels.
        val channel = NotificationChannel("weldevikSquare", "weldevikSquare"
            , NotificationManager.IMPORTANCE_DEFAULT)
        notificationManager.createNotificationChannel(channel)
        var uid: String? = null

        var notificationTitle = title
        var notificationDesc = desc
        // Print requests ignore the pushed title and text and always show the localized
        // print-request strings.
        if (type == UpdateType.NETWORK_PRINT) {
            notificationTitle = getString(R.string.print_request)
            notificationDesc = getString(R.string.print_request_received)
        }

        val builder = NotificationBuilder(
            applicationContext,
            "weldevikSquare"
        ).apply {
            notification.icon = R.drawable.app_icon_48dp
            contentTitle = NotificationBuilder.limitLength(notificationTitle)
            val style = LongTextStyle()
            style.bigText = NotificationBuilder.limitLength(notificationDesc)
            setStyle(style)
            setFlag(Notification.FLAG_AUTO_CANCEL, true)
            this.color = notifiColor
            // -0x1 is 0xFFFFFFFF, opaque white, blinking 3000 ms on and 3000 ms off;
            // FLAG_SHOW_LIGHTS is OR-ed in so the auto-cancel flag set above is kept.
            notification.ledARGB = -0x1
            notification.ledOnMS = 3000
            notification.ledOffMS = 3000
            notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS
        }

        when (type) {
            UpdateType.VERSION_UP -> {
                /* On app update, open the app's page in the store */
                val intent = try {
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.elsadex.weldevikSquareLink")
                    )

                } catch (e: ActivityNotFoundException) {
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.elsadex.weldevikSquareLink")
                    )
                }
                // FLAG_ONE_SHOT lets this pending intent fire once; FLAG_IMMUTABLE stops senders
                // from filling in the intent.
                contentIntent = PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                builder.contentIntent = contentIntent
            }
            UpdateType.NETWORK_PRINT -> {
                val resultIntent =
                    Intent()
                // The inbox activity is addressed by explicit package and class name; SINGLE_TOP
                // with CLEAR_TOP reuses an open instance instead of stacking another.
                resultIntent.setClassName(
                    "com.elsadex.weldevikSquareLink",
                    "com.elsadex.networkprint.ui.inbox.InboxActivity"
                )
                resultIntent.flags =
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

                if (data != null) {
                    uid = data["uid"]
                }

                // With no data or no uid key, the extra is stored as null.
                resultIntent.putExtra("intentParamUID", uid)

                // A null uid falls back to id 1, the same id every other type posts under.
                val inboxNotificationId = if (uid != null) {
                    PrintReqModel.instance.getCounterForNotification(uid)
                } else 1

                var shouldNotify = false
                // A uid PrintReqModel does not contain still builds the notification but never
                // posts it; a known one first has its state updated with true.
                if (PrintReqModel.instance.containsRequest(uid)) {
                    PrintReqModel.instance.updateRequestState(uid ?: "", true)
                    resultIntent.putExtra("intentParamIsFromPushNotification", true)
                    shouldNotify = true
                }
                // A random request code keeps print notifications from sharing one PendingIntent,
                // whose uid extra FLAG_UPDATE_CURRENT would otherwise overwrite.
                contentIntent = PendingIntent.getActivity(
                    applicationContext,
                    Random().nextInt(),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                builder.contentIntent = contentIntent

                /* Show the notification only for a known print request */
                if (shouldNotify) {
                    notificationManager.notify(inboxNotificationId, builder.build())
                }
                // Returning here skips the shared notify with id 1 below.
                return
            }

            else -> {
                // Only a payload with a redirect_url key can open a URL; a key whose value fails
                // URLUtil.isValidUrl, such as "not a url", falls back to the top screen.
                if (data?.keys?.contains("redirect_url") == true) {
                    if (redirectUrl == null || !URLUtil.isValidUrl(redirectUrl)) {
                        setDefaultContentIntent(builder)
                    } else {
                        // ACTION_VIEW lets the system choose any app that handles the URL's
                        // scheme.
                        val resultIntent = Intent(Intent.ACTION_VIEW)
                        resultIntent.data = Uri.parse(redirectUrl.toString())

                        contentIntent =
                            PendingIntent.getActivity(
                                this,
                                0,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                        builder.contentIntent = contentIntent
                    }
                } else {
                    setDefaultContentIntent(builder)

                }
            }
        }

        // All types except NETWORK_PRINT share id 1, so each such notification replaces the
        // previous one.
        notificationManager.notify(1, builder.build())
    }

    /**
     * Sets a tap intent opening TopScreenActivity; the random request code gives each call its own
     * PendingIntent instead of updating a shared one.
     */
    fun setDefaultContentIntent(builder: NotificationBuilder) {
        val resultIntent = Intent(this, TopScreenActivity::class.java)
        val contentIntent = PendingIntent.getActivity(
            applicationContext,
            Random().nextInt(),
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        builder.contentIntent = contentIntent
    }
}
