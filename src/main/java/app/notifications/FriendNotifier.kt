/*
 * Builds and posts the app's Android notifications for friends who are drinking, chat messages and
 * replies, cheers messages, friend requests and e-mail messages, on three notification channels
 * set up once in the constructor. Every notification starts from createNotificationBuilder, which
 * sets a large icon from the friend's glass type and, if given, a venue logo. Each show method
 * then adds its text and intents and posts the notification under a fixed tag, keyed by a friend,
 * request or caller id. Drinking and cheers-message notifications also manage a group summary
 * posted under id Int.MAX_VALUE. For drinking, updateDrinkingGroup decides this from the friends
 * stored in FriendDao, so it must run after each drinking notification is posted.
 */
package app.notifications

import app.analytics.AnalyticsEvents
import app.analytics.Venue2
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import app.converters.Logger
import app.converters.PreferenceStore
import app.friends.db.FriendDao
import app.geocode.AddressWithVenue
import app.location.LocationProvider
import org.joda.time.DateTime
import se.pelnoto.beer.MainActivity
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.common.button.glasses.Glass
import se.pelnoto.beer.common.dto.InboxMessageDto
import se.pelnoto.beer.common.dto.IncomingFriendRequestDto
import app.ui.UiHelper

/**
 * Needs a NotificationManagerCompat for posting and cancelling, a FriendDao to count friends whose
 * drinking notification is showing, and the location provider for the distance shown in drinking
 * notifications.
 */
class FriendNotifier(
    private val context: Context,
    private val friendDao: FriendDao,
    private val notificationManager: NotificationManagerCompat,
    private val appPreferences: PreferenceStore,
    private val firebaseLog: AnalyticsEvents,
    private val locationManager: LocationProvider,
    ) {

    /**
     * Recreating a channel that already exists only updates its name and description, so the
     * sound, vibration and light settings below take effect only under channel ids new to the
     * device.
     */
    init {
        // Remove outdated notification channels
        notificationManager.deleteNotificationChannel("drinking_channel_id")
        notificationManager.deleteNotificationChannel("user_management_channel_id")
        notificationManager.deleteNotificationChannel("bwm_drinking_channel_id")
        notificationManager.deleteNotificationChannel("bwm_user_management_channel_id")
        notificationManager.deleteNotificationChannel("bwm_drinking_channel_id_2")
        notificationManager.deleteNotificationChannel("bwm_user_management_channel_id_2")


        val drinkingSound = Uri.parse(
            "${ContentResolver.SCHEME_ANDROID_RESOURCE}://" +
                    "${context.packageName}/raw/beer_opening"
        )

        // The notification-communication-instant usage is the audio usage for instant messages.
        val audioAttribs = AudioAttributes.Builder().apply {
            setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
            setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
        }.build()

        // Drinking notifications use the only channel with a custom sound, and it is high
        // importance so they can appear as heads-up.
        val drinkingChannel = NotificationChannel(
            DRINKING_CHANNEL_ID_3_BWM,
            context.getString(R.string.notification_channel_name_checkin),
            NotificationManagerCompat.IMPORTANCE_HIGH
        ).also {
            it.description = context.getString(R.string.notification_channel_description_checkin)
            it.lightColor = context.getColor(R.color.colorPrimary)
            // The pattern waits 200 ms, vibrates for 200 ms, then pauses for 200 ms.
            it.vibrationPattern = longArrayOf(200L, 200L, 200L)
            it.enableLights(true)
            it.enableVibration(true)
            it.setSound(drinkingSound, audioAttribs)
        }

        // The friend channel and the chat channel below set no sound, so they play the system
        // default notification sound.
        val friendChannel = NotificationChannel(
            USER_MANAGEMENT_CHANNEL_ID_3_BWM,
            context.getString(R.string.notification_channel_name_user),
            NotificationManagerCompat.IMPORTANCE_HIGH
        ).also {
            it.description = context.getString(R.string.notification_channel_description_user)
            it.lightColor = context.getColor(R.color.colorPrimary)
            it.vibrationPattern = longArrayOf(200L, 200L, 200L)
            it.enableLights(true)
            it.enableVibration(true)
        }

        val chatChannel = NotificationChannel(
            CHAT_CHANNEL_ID,
            context.getString(R.string.notification_channel_name_chat),
            NotificationManagerCompat.IMPORTANCE_HIGH
        ).also {
            it.description = context.getString(R.string.notification_channel_description_chat)
            it.lightColor = context.getColor(R.color.colorPrimary)
            it.vibrationPattern = longArrayOf(200L, 200L, 200L)
            it.enableLights(true)
            it.enableVibration(true)
        }


        // The three channels must exist before any notify call names their ids, and channel setup
        // happens only in this constructor.
        notificationManager.createNotificationChannel(drinkingChannel)
        notificationManager.createNotificationChannel(friendChannel)
        notificationManager.createNotificationChannel(chatChannel)

    }

    /**
     * The group defaults to "default", which drinking notifications and their summary share.
     * Cheers messages and friend requests pass their own groups.
     */
    private fun createNotificationBuilder(
        context: Context,
        channelId: String,
        friend: Friend?,
        group: String = "default",
        venueLogo: Bitmap? = null,
    ): NotificationCompat.Builder {
        // A null friend, as with summaries, requests and e-mail, or a friend with no last glass
        // type, falls back to the beer glass.
        val glassType = friend?.lastGlassType ?: Glass.DrinkType.Beer
        val icon = Glass.fromType(glassType).emptyRes

        // The large icon is the empty-glass drawable of that glass type, decoded to a Bitmap.
        var largeIcon = BitmapFactory.decodeResource(context.resources, icon)

        // If combineIcons returns null, the plain glass bitmap is used, so the notification always
        // has a large icon.
        largeIcon = if (venueLogo != null) {
            NotificationHelper.combineIcons(venueLogo, largeIcon) ?: largeIcon
        } else {
            largeIcon
        }

        return NotificationCompat.Builder(context, channelId).apply {
            setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            setCategory(NotificationCompat.CATEGORY_SOCIAL)
            setAutoCancel(true)
            setShowWhen(true)
            setGroup(group)
            // Callers can override the alert behaviour. showDrinkingNotification changes it to
            // GROUP_ALERT_SUMMARY.
            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
            setLargeIcon(largeIcon)
            setSmallIcon(R.drawable.ic_notification)
        }
    }

    private fun prepareBuilder(
        context: Context,
        builder: NotificationCompat.Builder,
        notifyUser: Boolean,
    ): NotificationCompat.Builder {
        return builder
    }

    /**
     * Removes the one notification that matches both the tag and the id.
     */
    fun cancel(tag: String, id: Int) {
        notificationManager.cancel(tag, id)
    }

    /**
     * Int.MAX_VALUE is the id of the drinking group summary, so this removes only the summary and
     * leaves each friend's drinking notification in place.
     */
    fun cancelDrinkingNotification() {
        notificationManager.cancel("tag_friend_drinking", Int.MAX_VALUE)
    }

    /**
     * Returns without posting unless isFirstRun() reports true or the message is null. Messages
     * are keyed by friend id, so a newer message from the same friend replaces the older one.
     */
    fun showChatMessage(friend: Friend, messageData: InboxMessageDto?) {
        if (!appPreferences.isFirstRun()) return
        if (messageData == null) return

        // The time shown is when the message was sent, not when the notification was posted.
        val builder = createNotificationBuilder(context, CHAT_CHANNEL_ID, friend)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentText(messageData.message)
            .setContentTitle(
                context.resources.getString(
                    R.string.notification_new_message,
                    friend.displayName
                )
            )
            .setContentIntent(NotificationHelper.chatContentIntent(context, friend))
            .setTicker(messageData.message)
            .setWhen(messageData.sentTime.millis)

        // Receives the same tag used to post below, so its actions refer to this notification.
        NotificationHelper.addChatActions(
            builder,
            context,
            friend,
            messageData,
            "tag_chat_message"
        )


        notificationManager.notify(
            "tag_chat_message",
            friend.id,
            builder.build()
        )
    }

    /**
     * Uses the same isFirstRun() check as the other chat and drinking notifications. The expanded
     * text shows the reply followed by a line built from the question.
     */
    fun showChatReply(friend: Friend, reply: String, question: String?) {
        if (!appPreferences.isFirstRun()) return

        val builder = createNotificationBuilder(context, CHAT_CHANNEL_ID, friend)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentText(reply)
            .setTicker(reply)
            .setContentTitle(friend.displayName)
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    reply + "\n" +
                            context.getString(R.string.notification_reply_content, question)
                )
            )
            .setContentIntent(NotificationHelper.chatContentIntent(context, friend))
            .setWhen(DateTime.now().millis)

        // Posted under its own tag, so a friend's reply and their chat message can be shown side
        // by side.
        notificationManager.notify(
            "tag_chat_reply",
            friend.id,
            builder.build()
        )
    }

    /**
     * Returns unless isFirstRun() reports true. It posts the friend's cheers message, then adds or
     * removes a group summary based on how many "tag_message" notifications are active.
     */
    fun showMessageNotification(friend: Friend) {

        if (!appPreferences.isFirstRun()) return

            val contentIntent = Intent().apply {
                setClass(context, MainActivity::class.java)
            }
            // Using the friend id as the request code keeps a separate PendingIntent for each
            // friend. FLAG_CANCEL_CURRENT replaces an older one for the same friend.
            val resultPendingIntent = PendingIntent.getActivity(
                context,
                friend.id,
                contentIntent,
                NotificationHelper.pendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT)
            )

            // The "messages" group ties these notifications to the summary posted below.
            val builder = createNotificationBuilder(
                context,
                USER_MANAGEMENT_CHANNEL_ID_3_BWM,
                friend,
                "messages"
            )
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentText(friend.getCheersSitTightMessage()?.text)
                .setContentTitle(
                    context.resources.getString(
                        R.string.notification_new_message,
                        friend.displayName
                    )
                )
                .setTicker(friend.getCheersSitTightMessage()?.text)
                .setWhen((friend.messageTime ?: DateTime.now()).millis)
                .setContentIntent(resultPendingIntent)

            // If the friend has no cheers message or no message time, the text is null and the
            // current time is used instead.
            notificationManager.notify(
                "tag_message",
                friend.id,
                builder.build()
            )

            // show single to all multiple
            val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)
            // This local platform NotificationManager hides the field of the same name within this
            // block. It is used because it can list active notifications.
            if (notificationManager != null) {

                // Counts every active notification with this tag. That includes a summary already
                // posted under it and any e-mail notification from showEmailNotification, which
                // uses the same tag.
                val barNotifications =
                    notificationManager.activeNotifications.filter { it.tag == "tag_message" }

                // Two or more matches, for example two friends' messages, post or refresh the
                // summary. With one match, the else branch removes the summary.
                if (barNotifications.size > 1) {
                    val contentIntent2 = Intent().apply {
                        setClass(context, MainActivity::class.java)
                    }
                    val resultPendingIntent2 = TaskStackBuilder.create(context)
                        .addNextIntent(contentIntent2)
                        .getPendingIntent(1, NotificationHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))

                    // A null friend gives the summary the beer-glass icon, and setOnlyAlertOnce
                    // stops updates to it from alerting again.
                    val builder2 = createNotificationBuilder(
                        context,
                        USER_MANAGEMENT_CHANNEL_ID_3_BWM,
                        null,
                        group = "messages"
                    )
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setGroupSummary(true)
                        .setContentIntent(resultPendingIntent2)
                        .setOnlyAlertOnce(true)
                        .setContentTitle("")

                    notificationManager.notify(
                        "tag_message",
                        Int.MAX_VALUE,
                        builder2.build()
                    )
                } else {
                    // Removing the summary when there is at most one match stops a lone
                    // notification from showing under a summary.
                    notificationManager.cancel("tag_message", Int.MAX_VALUE)
                }
            }
        }


    /**
     * Location is read only after hasLocationPermission passes, and the suspend modifier is needed
     * because updateDrinkingGroup queries the database.
     */
    @SuppressLint("MissingPermission")
    internal suspend fun showDrinkingNotification(friend: Friend, fromPush: Boolean, venueAddress: AddressWithVenue?) {

        // Analytics and posting both stop here unless isFirstRun() reports true.
        if (!appPreferences.isFirstRun()) return

            // An impression is logged only for notifications that came from a push. A venue is
            // logged whenever the address carries one.
            if (fromPush) {
                firebaseLog.logImpressionNotification(friend.lastGlassType)
            }

            venueAddress?.venue?.also {
                firebaseLog.logVenueInNotification(Venue2(it.id, it.name))
            }

            // Without location permission, fromLocation stays null and the distance subtext is
            // skipped.
            val fromLocation =
                if (!Logger.hasLocationPermission(context)) null else locationManager.getLastKnownLocation()

            // The venue logo, if any, is combined into the large icon. Alert behaviour becomes
            // GROUP_ALERT_SUMMARY, so once grouped only the summary alerts.
            val builder = createNotificationBuilder(
                context,
                DRINKING_CHANNEL_ID_3_BWM,
                friend,
                venueLogo = venueAddress?.logo
            )
                .setContentText(NotificationHelper.drinkingContentText(context, friend))
                .setContentIntent(NotificationHelper.drinkingContentIntent(context, friend))
                .setSortKey(NotificationHelper.drinkingSortKey(context, friend))
                .setContentTitle(friend.getIsDrinkingLabel(context))
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)

            prepareBuilder(context, builder, fromPush)

            NotificationHelper.addDrinkingActions(
                builder,
                context,
                friend,
                "tag_friend_drinking"
            )

            // When drinkTimeStart is null, the shown time stays at the builder's default.
            friend.drinkTimeStart?.also { builder.setWhen(it.millis) }

            val style = NotificationCompat.BigTextStyle()
            // Only notifications that did not come from a push get the address as expanded text
            // and ticker. A missing address falls back to the unknown-location string.
            if (!fromPush) {
                val addressLabel = friend.getAddressLabel()
                    ?: context.getString(R.string.notification_unknown_location, Logger.locationPlaceholder())
                style.bigText(addressLabel)
                builder.setTicker(addressLabel)
            }

            // Distance is shown only when the device location, the friend's location and the
            // friend's location time are all present. Example: 1200 m between them is passed to
            // formatDistance, and its text becomes the subtext.
            val toLocation = friend.getLocation()
            if (fromLocation != null && toLocation != null && friend.locationTime != null) {
                val distanceMeters = toLocation.distanceTo(fromLocation)
                val distanceText = UiHelper.instance.formatDistance(context, distanceMeters)
                builder.setSubText(distanceText)
            }

            builder.setStyle(style)

            // Keyed by friend id under one tag, so each drinking friend has one notification that
            // is replaced on each update.
            notificationManager.notify(
                "tag_friend_drinking",
                friend.id,
                builder.build()
            )

            // show single to all multiple
            updateDrinkingGroup()
        }

    /**
     * An accepted value above zero shows a "new friend" notice. Zero or less shows a pending
     * request with Ignore and Accept actions.
     */
    fun showFriendRequest(friendRequestDto: IncomingFriendRequestDto, accepted: Int) {
        val contentIntent = Intent().apply {
            setClass(context, MainActivity::class.java)
            putExtra("extra_target_fragment", "BeerMatesListFragment")
        }
        // The request id serves both as the PendingIntent request code and as the notification id,
        // so each request gets its own intent and notification.
        val resultPendingIntent = TaskStackBuilder.create(context)
            .addNextIntent(contentIntent)
            .getPendingIntent(friendRequestDto.id, NotificationHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))

        val builder = createNotificationBuilder(
            context,
            USER_MANAGEMENT_CHANNEL_ID_3_BWM,
            null,
            group = "requests"
        )

        val title: String
        val text: String
        // Actions are added only in the pending-request branch and use icon 0, so they show as
        // text only.
        if (accepted > 0) {
            title = context.resources.getString(R.string.notification_new_friend)
            text = context.resources.getString(
                R.string.notification_new_friend_content, friendRequestDto.name
            )
        } else {
            title = context.resources.getString(R.string.notification_new_request)
            text = context.resources.getString(
                R.string.notification_new_request_content, friendRequestDto.name
            )

            // Add actions
            builder.addAction(
                0,
                context.getString(R.string.action_ignore),
                NotificationHelper.ignoreRequestIntent(context, friendRequestDto)
            )
            builder.addAction(
                0,
                context.getString(R.string.action_accept),
                NotificationHelper.acceptRequestIntent(context, friendRequestDto)
            )
        }

        builder
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentText(text)
            .setContentTitle(title)
            .setTicker(text)
            .setContentIntent(resultPendingIntent)

        // Posted in the "requests" group under the user-management channel.
        notificationManager.notify(
            "tag_new_friend",
            friendRequestDto.id,
            builder.build()
        )
    }

    /**
     * Unlike the friend notifications, this has no isFirstRun() check. It posts on the drinking
     * channel with the caller's id under the "tag_message" tag, which showMessageNotification also
     * counts.
     */
    fun showEmailNotification(email: String, message: String, id: Int) {
        // Create notification
        val builder = createNotificationBuilder(context, DRINKING_CHANNEL_ID_3_BWM, null)
        prepareBuilder(context, builder, true)

        builder.setContentText(message)
        builder.setContentTitle(context.resources.getString(R.string.notification_new_message, email))
        builder.setTicker(message)
        builder.setWhen(System.currentTimeMillis())

        // An id equal to a friend id replaces that friend's cheers message, since both use the
        // same tag.
        notificationManager.notify("tag_message", id, builder.build())
    }

    /**
     * Reads all friends from FriendDao and counts those flagged as having a drinking notification
     * showing. That count alone decides what happens to the group summary.
     */
    suspend fun updateDrinkingGroup() {
        val notifyNow = friendDao.getFriends().filter { it.isNotificationShowing }
        // Example: flags on 0 friends cancel the summary, flags on 1 leave everything unchanged,
        // and flags on 3 post or refresh the summary.
        when (notifyNow.size) {
            0 -> cancelDrinkingNotification()
            // With one friend, that friend's own notification is enough and no summary is posted.
            // A summary that already exists is not removed here.
            1 -> Unit // Show it normally
            else -> {
                val contentIntent2 = Intent().apply {
                    action = "se.pelnoto.beer.action.DISMISS_GROUP"
                    setClass(context, MainActivity::class.java)
                    putExtra("extra_target_fragment", "BeerMatesListFragment")
                }

                // Request code 1 is shared with the message summary's PendingIntent, but the
                // intents differ in their action, so they are not treated as the same
                // PendingIntent.
                val resultPendingIntent2 = TaskStackBuilder.create(context)
                    .addNextIntent(contentIntent2)
                    .getPendingIntent(1, NotificationHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))

                val builder2 = createNotificationBuilder(
                    context,
                    DRINKING_CHANNEL_ID_3_BWM,
                    null,
                )
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setSortKey(NotificationHelper.summarySortKey(context))
                    .setGroupSummary(true)
                    .setContentIntent(resultPendingIntent2)
                    .setOnlyAlertOnce(true)
                    .setContentTitle("")

               // The summary is posted in the default group of the drinking notifications, under
               // the id that cancelDrinkingNotification removes.
               notificationManager.notify(
                   "tag_friend_drinking",
                   Int.MAX_VALUE,
                   builder2.build()
               )
            }
        }
    }

    /**
     * The channel ids created in the constructor. The ids deleted there must stay different from
     * these, or the current channels would be removed at every construction.
     */
    companion object {
        private const val DRINKING_CHANNEL_ID_3_BWM = "bwm_drinking_channel_id_3"
        private const val USER_MANAGEMENT_CHANNEL_ID_3_BWM = "bwm_user_management_channel_id_3"
        private const val CHAT_CHANNEL_ID = "bwm_chat_channel_id_1"
    }
}
