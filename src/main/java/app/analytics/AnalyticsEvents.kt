package app.analytics

import android.os.Bundle
import app.converters.LanguageOption
import app.converters.UnitSystem
import se.pelnoto.beer.common.button.config.Drink
import se.pelnoto.beer.common.button.glasses.Glass
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Event names and parameter keys are reported exactly as written here, so renaming any string
 * starts a separate event or parameter in reports.
 */
class AnalyticsEvents(private val analytics: FirebaseAnalytics) {

    /**
     * The logged value is str, not the constant name, so constants can be renamed without changing
     * the data.
     */
    enum class ChatEventType(private val str: String) {
        DELETED("deleted"), SENT("sent"), REPLIED("replied"), MODIFIED("modified");

        override fun toString(): String = this.str
    }

    /**
     * Convert a message type (1 for cheers, 2 for sit tight) to an appropriate analytics string.
     */
    private fun typeLabel(type: Int): String = when (type) {
        1 -> "cheers"
        2 -> "sit_tight"
        else -> "unknown"
    }

    enum class FriendMethod(private val str: String) {
        NEARBY("nearby"), QR("qrcode"), URL("link"), REQUEST_ACCEPTED("request_accepted"), USERNAME("username");

        override fun toString(): String = this.str
    }

    enum class SocialLink(private val str: String) {
        FACEBOOK("facebook"), INSTAGRAM("instagram"), TWITTER("twitter");

        override fun toString(): String = this.str
    }

    enum class MessageSource(private val str: String) {
        LIST_CONTEXT_MENU("context_menu"), APP("app"), NOTIFICATION("notification");

        override fun toString(): String = this.str
    }

    fun logUnmute() {
        // A null bundle logs the event with no parameters.
        analytics.logEvent("unmute", null)
    }

    fun logVenueInNotification(venue: Venue2) {
        analytics.logEvent("venue_in_notification", Bundle().apply {
            putInt("venue_id", venue.venueId)
            putString("venue_name", venue.venueName)
        })
    }

    /**
     * Call when the user selects a venue to drink at; [auto] tells whether it was selected automatically.
     */
    fun logVenueSelected(venue: Venue2, auto: Boolean) {
        analytics.logEvent("venue_selected", Bundle().apply {
            putInt("venue_id", venue.venueId)
            putString("venue_name", venue.venueName)
            putBoolean("venue_auto", auto)
        })
    }

    /**
     * Call when the user does anything in a chat
     */
    fun logChat(chatType: ChatEventType) {
        analytics.logEvent("chat", Bundle().apply {
            putString("type", chatType.toString())
        })
    }

    /**
     * Call when the user contacts somebody.
     */
    fun logContactMethod(contactPath: String) {
        analytics.logEvent("contact_bwm", Bundle().apply {
            putString("method", contactPath)
        })
    }

    /**
     * Call when the user deletes their account.
     */
    fun logAccountDeleted() {
        analytics.logEvent("account_deleted", null)
    }

    fun logHistoryEventDeleted() {
        analytics.logEvent("history_event_deleted", null)
    }

    /**
     * Call when a user creates a drink
     */
    fun logDrinkCreated(drink: Drink) {
        analytics.logEvent("drink_created", Bundle().apply {
            putString("type", drink.glassType.tag)
            putString("drink_name", drink.name)
        })
    }

    fun logDrinkOrderChanged() {
        analytics.logEvent("drink_order_changed", null)
    }

    /**
     * Call when the user fills up
     */
    fun logFilledUp(type: Glass.DrinkType, venue: Venue2?) {
        // filled_up is always logged first; the events below only add to it, so their counts never
        // exceed this one.
        analytics.logEvent("filled_up", Bundle().apply { putString("type", type.tag) })
        when (type) {
            Glass.DrinkType.BrandyVeterano -> {
                analytics.logEvent("veterano_filled_up", null)
            }
            else -> { /* NOOP */
            }
        }
        // With no venue, only the fill-up itself is recorded.
        if (venue != null) {
            analytics.logEvent("venue_in_fill_up", Bundle().apply {
                putInt("venue_id", venue.venueId)
                putString("venue_name", venue.venueName)
            })
        }
    }

    /**
     * Call when the user adds a new friend somehow.
     */
    fun logFriendAdded(method: FriendMethod) {
        analytics.logEvent("friend_added", Bundle().apply {
            putString("method", method.toString())
        })
    }

    /**
     * Call when a user hides a drink
     */
    fun logDrinkHidden(drink: Drink) {
        analytics.logEvent("drink_hidden", Bundle().apply {
            putString("type", drink.glassType.tag)
            putString("drink_name", drink.name)
        })
    }

    /**
     * Call when the user changes the history setting
     */
    fun logSettingsHistory(optIn: Boolean) {
        analytics.logEvent("settings_history", Bundle().apply {
            putBoolean("opt_in", optIn)
        })
    }

    fun logImpressionButton(type: Glass.DrinkType) {
        when (type) {
            Glass.DrinkType.BrandyVeterano -> {
                analytics.logEvent("impression_button_veterano", null)
            }
            else -> {
                /* NOOP */
            }
        }
    }

    /**
     * A null type falls through to the else branch and logs nothing.
     */
    fun logImpressionNotification(type: Glass.DrinkType?) {
        when (type) {
            Glass.DrinkType.BrandyVeterano -> {
                analytics.logEvent("impression_notification_veterano", null)
            }
            else -> {
                /* NOOP */
            }
        }
    }

    /**
     * Call when the user decides to keep a non-firebase user logged in.
     */
    fun logKeepLoggedIn() {
        analytics.logEvent("keep_non_firebase_user_logged_in", null)
    }

    /**
     * Call when the user changes language preference
     */
    fun logLanguageOverride(languageOverride: LanguageOption) {
        analytics.logEvent("language_override", Bundle().apply {
            // This when has no else branch, so adding a LanguageOption stops compilation until it
            // gets a label here.
            putString("language", when (languageOverride) {
                LanguageOption.OFF -> "off"
                LanguageOption.ENGLISH -> "english"
                LanguageOption.GERMAN -> "german"
                LanguageOption.ITALIAN -> "italian"
                LanguageOption.SWISS_GERMAN -> "swiss_german"
                LanguageOption.SPANISH -> "spanish"
            })
        })
    }

    /**
     * Call when the user clicks one of the social media buttons
     */
    fun logLinkClicked(link: SocialLink) {
        analytics.logEvent("link_clicked", Bundle().apply {
            putString("link", link.toString())
        })
    }

    /**
     * Call when the user mutes
     */
    fun logMute() {
        analytics.logEvent("mute", null)
    }

    /**
     * Call when the user logs out of the old login.
     */
    fun logLogoutOldLogin() {
        analytics.logEvent("logout_old_login", null)
    }

    /**
     * Call when the user opts to rate the app in app store
     */
    fun logRateAppStore() {
        analytics.logEvent("rate_app_store", null)
    }

    fun logDrinkingDuration(duration: Int) {
        analytics.logEvent("drinking_duration", Bundle().apply {
            putInt("duration", duration)
        })
    }

    /**
     * Call when the user has trouble signing up and asks for a resend
     */
    fun logSignUpTroubleResend() {
        analytics.logEvent("sign_up_trouble_event", Bundle().apply {
            putString("type", "resend")
        })
    }

    /**
     * Call when a message is sent: type is 1 for cheers and 2 for sit tight
     */
    fun logMessageSent(messageType: Int, source: MessageSource, friendDrinkType: Glass.DrinkType?) {
        // message_sent is logged for every message, whatever the friend's drink type.
        analytics.logEvent("message_sent", Bundle().apply {
            putString("source", source.toString())
            putString("type", this@AnalyticsEvents.typeLabel(messageType))
        })
        // A null friendDrinkType also logs nothing extra. The veterano event repeats the same
        // source and type so both events can be split the same way.
        when (friendDrinkType) {
            Glass.DrinkType.BrandyVeterano -> {
                analytics.logEvent("veterano_message_sent", Bundle().apply {
                    putString("source", source.toString())
                    putString("type", this@AnalyticsEvents.typeLabel(messageType))
                })
            }
            else -> { /* NOOP */
            }
        }
    }

    /**
     * Call when the user sets their username
     */
    fun logUsernameSet() {
        analytics.logEvent("username_set", null)
    }

    /**
     * Call when the user signs out.
     */
    fun logSignOut() {
        analytics.logEvent("sign_out", null)
    }

    /**
     * Call when the user signs up.
     */
    fun logSignUp(method: String) {
        analytics.logEvent("sign_up", Bundle().apply {
            putString("method", method)
        })
    }

    /**
     * Call when the user stops drinking
     */
    fun logStoppedDrinking() {
        analytics.logEvent("stopped_drinking", null)
    }

    /**
     * Call when the user changes their unit system.
     */
    fun logUnitSystem(unitSystem: UnitSystem) {
        // Adding a UnitSystem stops compilation until it is mapped, because this when has no else
        // branch.
        val typeStr = when (unitSystem) {
            UnitSystem.METRIC -> "metric"
            UnitSystem.IMPERIAL_US -> "imperial_us"
        }
        analytics.logEvent("unit_system", Bundle().apply {
            putString("type", typeStr)
        })
    }
}
