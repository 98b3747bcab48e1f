package app.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import se.pelnoto.beer.MainActivity
import se.pelnoto.beer.R
import se.pelnoto.beer.app.friends.Friend
import se.pelnoto.beer.common.dto.InboxMessageDto
import se.pelnoto.beer.common.dto.IncomingFriendRequestDto
import se.pelnoto.beer.notification.NotificationActionBroadcastReceiver

/**
 * The intents, actions and icons of the notifications FriendNotifier posts. Action buttons are
 * broadcasts to NotificationActionBroadcastReceiver. Extras don't count when PendingIntents are
 * matched, so each action gets the friend's (or message's) id after a ':', which the receiver
 * drops.
 */
object NotificationHelper {

    private const val ACTION_CHEERS = "se.pelnoto.beer.action.SEND_MESSAGE_CHEERS"
    private const val ACTION_SIT_TIGHT = "se.pelnoto.beer.action.SEND_MESSAGE_SIT_TIGHT"
    private const val ACTION_DISMISS_DRINKER = "se.pelnoto.beer.action.DISMISS_DRINKER"
    private const val ACTION_ACCEPT = "se.pelnoto.beer.action.ACCEPT"
    private const val ACTION_IGNORE = "se.pelnoto.beer.action.IGNORE"
    private const val ACTION_CHAT_MESSAGE = "se.pelnoto.beer.action.CHAT_MESSAGE"

    /** PendingIntents are immutable: nothing fills them in later. */
    fun pendingIntentFlags(flags: Int): Int = flags or PendingIntent.FLAG_IMMUTABLE

    /**
     * The venue logo filling the icon with the glass in its lower right quarter, or null when
     * either bitmap is missing or empty.
     */
    fun combineIcons(venueLogo: Bitmap, glassIcon: Bitmap?): Bitmap? {
        if (glassIcon == null || venueLogo.width == 0 || venueLogo.height == 0 || glassIcon.width == 0) return null
        val size = maxOf(glassIcon.width, glassIcon.height)
        val combined = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(combined)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(venueLogo, null, Rect(0, 0, size, size), paint)
        val half = size / 2
        canvas.drawBitmap(glassIcon, null, Rect(half, half, size, size), paint)
        return combined
    }

    /**
     * Opens the friend's info, where the chat is. The action only keeps this intent apart from the
     * friend's other content intents (same request code); MainActivity goes by the extras.
     */
    fun chatContentIntent(context: Context, friend: Friend): PendingIntent? =
        mainActivityIntent(context, friend.id, Intent().apply {
            action = "se.pelnoto.beer.action.OPEN_CHAT"
            setClass(context, MainActivity::class.java)
            putExtra("extra_target_fragment", "FriendInfoFragment")
            putExtra("id", friend.id)
        })

    /** Opens the map on the drinking friend. */
    fun drinkingContentIntent(context: Context, friend: Friend): PendingIntent? =
        mainActivityIntent(context, friend.id, Intent().apply {
            action = "se.pelnoto.beer.action.OPEN_MAP"
            setClass(context, MainActivity::class.java)
            putExtra("extra_target_fragment", "BeerMapOverlayFragment")
            putExtra("target_id", friend.id)
        })

    private fun mainActivityIntent(context: Context, requestCode: Int, intent: Intent): PendingIntent? =
        TaskStackBuilder.create(context)
            .addNextIntent(intent)
            .getPendingIntent(requestCode, pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))

    /** The friend's status text, else what they are drinking. */
    fun drinkingContentText(context: Context, friend: Friend): String? =
        friend.statusText?.takeIf { it.isNotBlank() } ?: friend.getDrinkName(context)

    /** The latest start sorts first; keys compare as text, so the number is zero-padded. */
    fun drinkingSortKey(context: Context, friend: Friend): String {
        val start = friend.drinkTimeStart?.millis ?: 0L
        return "1" + (Long.MAX_VALUE - start).toString().padStart(19, '0')
    }

    /** Sorts before every drinking friend's key. */
    fun summarySortKey(context: Context): String = "0"

    /** Cheers and sit-tight buttons; swiping the notification away hides the friend. */
    fun addDrinkingActions(builder: NotificationCompat.Builder, context: Context, friend: Friend, tag: String) {
        builder.addAction(
            0,
            context.getString(R.string.info_cheer),
            broadcast(context, friend.id, ACTION_CHEERS, "${friend.id}") { putExtra("tag_origin_type", tag) }
        )
        builder.addAction(
            0,
            context.getString(R.string.info_sit_tight),
            broadcast(context, friend.id, ACTION_SIT_TIGHT, "${friend.id}") { putExtra("tag_origin_type", tag) }
        )
        builder.setDeleteIntent(broadcast(context, friend.id, ACTION_DISMISS_DRINKER, "${friend.id}") {})
    }

    /** One button per answer option; a message without options gets none. */
    fun addChatActions(
        builder: NotificationCompat.Builder,
        context: Context,
        friend: Friend,
        messageData: InboxMessageDto,
        tag: String
    ) {
        messageData.answerOptions.orEmpty().forEachIndexed { index, option ->
            builder.addAction(
                0,
                option,
                broadcast(context, friend.id, ACTION_CHAT_MESSAGE, "${messageData.id}:$index") {
                    putExtra("reply_id", option)
                    putExtra("message_id", messageData.id)
                    putExtra("tag_origin_type", tag)
                }
            )
        }
    }

    fun acceptRequestIntent(context: Context, request: IncomingFriendRequestDto): PendingIntent =
        broadcast(context, request.id, ACTION_ACCEPT, "${request.id}") {
            putExtra("name", request.name)
            putExtra("email", request.email)
        }

    fun ignoreRequestIntent(context: Context, request: IncomingFriendRequestDto): PendingIntent =
        broadcast(context, request.id, ACTION_IGNORE, "${request.id}") {}

    private fun broadcast(
        context: Context,
        id: Int,
        action: String,
        suffix: String,
        extras: Intent.() -> Unit
    ): PendingIntent {
        val intent = Intent(context, NotificationActionBroadcastReceiver::class.java).apply {
            this.action = "$action:$suffix"
            putExtra("id", id)
            extras()
        }
        return PendingIntent.getBroadcast(context, id, intent, pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))
    }
}
