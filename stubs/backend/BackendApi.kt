/*
 * Stand-in for the app's backend REST API under api/v1 (login, me/..., user, venues), part of the
 * backend stand-in for tests and the start; not the real service. Keeps users, sessions, friend
 * requests, chat, history, settings and venues in memory; callers hold the server's lock.
 */
package stubs.backend

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import java.util.UUID

internal class User(val id: Int, val email: String, var name: String?) {
    var username: String? = null
    var status = 0
    var statusTime: DateTime? = null
    var endTime: DateTime? = null
    var customDrink: String? = null
    var venueId: Int? = null
    var longitude: Double? = null
    var latitude: Double? = null
    var accuracy: Double? = null
    var positionTime: DateTime? = null
    var pushId: String? = null
    var history = 0
    var version: Int? = null
    val events = mutableListOf<HistoryEvent>()
    val pushes = mutableListOf<Map<String, String>>()

    val drinking: Boolean get() = endTime?.isAfterNow == true
}

internal class HistoryEvent(
    val id: Int, val drinkStatus: Int, val time: DateTime, val longitude: Double?, val latitude: Double?, val accuracy: Double?
)

/** A request from one user to another; two opposite requests make the pair friends. */
internal class FriendRequest(val from: Int, val to: Int, val name: String?) {
    var dismissed = 0
}

internal class Chat(
    val id: Int, val from: Int, val to: Int, val message: String, val sentTime: DateTime, val answerOptions: List<String>?
) {
    var answer: String? = null
    var answerTime: DateTime? = null
}

internal class Venue(
    val id: Int, val name: String, val city: String, val country: String, val description: String, val logo: String,
    val longitude: Double, val latitude: Double, var enabled: Boolean, var modified: Long
)

internal class BackendApi(private val tokens: TokenSigner, private val identity: IdentityToolkit) {
    private val users = LinkedHashMap<Int, User>()
    private val sessions = HashMap<String, Int>()
    private val requests = mutableListOf<FriendRequest>()
    private val aliases = HashMap<Pair<Int, Int>, String>()
    private val lastMessages = HashMap<Pair<Int, Int>, Pair<String, DateTime>>()
    private val chats = mutableListOf<Chat>()
    private val venues = LinkedHashMap<Int, Venue>()
    private var nextUser = 1
    private var nextChat = 1
    private var nextEvent = 1
    private var nextVenue = 1
    private var lastModified = 0L

    fun userByEmail(email: String?): User? = users.values.find { it.email.equals(email, ignoreCase = true) }

    /** The app's invite links (AddFriendFragment's share) name their sender as u<id>@invite.example. */
    private fun invitedUser(email: String): User? =
        Regex("u(\\d+)@invite\\.example", RegexOption.IGNORE_CASE).matchEntire(email)?.let { users[it.groupValues[1].toInt()] }

    fun addVenue(
        name: String, city: String, country: String, description: String, logo: String,
        longitude: Double, latitude: Double, enabled: Boolean
    ): Int {
        val venue = Venue(nextVenue++, name, city, country, description, logo, longitude, latitude, enabled, modifiedNow())
        venues[venue.id] = venue
        return venue.id
    }

    fun setVenueEnabled(id: Int, enabled: Boolean) {
        val venue = venues[id] ?: throw IllegalArgumentException("no venue $id")
        venue.enabled = enabled
        venue.modified = modifiedNow()
    }

    private fun modifiedNow(): Long = maxOf(System.currentTimeMillis(), lastModified + 1).also { lastModified = it }

    /** [segments] is the path under api/v1/ split at '/', without empty ends. */
    fun handle(method: String, segments: List<String>, query: Map<String, String>, auth: String?, text: String): Pair<Int, Any?> {
        val body by lazy { Json.readObject(text) ?: throw HttpError(400) }
        val path = segments.joinToString("/")
        if (method == "POST" && path == "login") return login(body)
        if (method == "GET" && path == "venues") {
            val since = query["since"]?.let { it.toLongOrNull() ?: throw HttpError(400) } ?: 0L
            return ok(venues.values.filter { it.modified > since }.sortedBy { it.modified }.map(::venueJson))
        }
        if (segments.first() != "me" && path != "user") throw HttpError(404)
        val me = authenticate(auth)
        val id = segments.firstNotNullOfOrNull { it.toIntOrNull() } ?: 0
        val route = method + " " + segments.joinToString("/") { if (it.toIntOrNull() != null) "{}" else it }
        return when (route) {
            "POST me/logout" -> {
                sessions.remove(tokens.verify(auth?.removePrefix("Bearer "), API_AUDIENCE)?.get("sid") as? String)
                ok()
            }
            "GET me" -> ok(userJson(me))
            "DELETE me" -> deleteUser(me)
            "POST me/location" -> {
                setLocation(me, body)
                ok()
            }
            "POST me/drink" -> drink(me, body)
            "DELETE me/drink" -> {
                if (me.drinking) me.endTime = now()
                ok(userJson(me))
            }
            "PUT me/push" -> {
                me.pushId = body["pushId"] as? String ?: throw HttpError(400)
                ok()
            }
            "POST me/message" -> {
                push(me, "action" to "message", "id" to me.id, "email" to me.email, "message" to text(body, "data"))
                ok()
            }
            "PUT me/name" -> {
                me.name = text(body, "data").trim().ifEmpty { throw HttpError(400) }
                ok(userJson(me))
            }
            "PUT me/username" -> setUsername(me, text(body, "data"))
            "DELETE me/username" -> {
                me.username = null
                ok(userJson(me))
            }
            "GET user" -> {
                val wanted = query["username"] ?: throw HttpError(400)
                val user = users.values.find { it.username.equals(wanted, ignoreCase = true) } ?: throw HttpError(404)
                ok(mapOf("id" to user.id, "username" to user.username, "name" to (user.name ?: user.username)))
            }
            "GET me/friends" -> {
                val onlyDrinking = query["drinking"] == "true"
                ok(friendsOf(me).filter { !onlyDrinking || it.drinking }.map { friendJson(me, it) })
            }
            "GET me/friends/{}" -> ok(friendJson(me, friend(me, id)))
            "POST me/friends/{}" -> {
                val friend = friend(me, id)
                val alias = body["alias"] as? String ?: throw HttpError(400)
                if (alias.isBlank()) aliases.remove(me.id to id) else aliases[me.id to id] = alias.trim()
                ok(friendJson(me, friend))
            }
            "POST me/friends/{}/message" -> {
                val friend = friend(me, id)
                val message = text(body, "data")
                lastMessages[friend.id to me.id] = message to now()
                push(friend, "action" to "message", "id" to me.id, "email" to me.email, "message" to message, "type" to (body["type"] as? Number)?.toInt())
                ok()
            }
            "POST me/requests/outgoing" -> addRequest(me, body)
            "GET me/requests/outgoing" -> ok(requestsMatching(query) { it.from == me.id }.map {
                val to = users.getValue(it.to)
                mapOf("id" to to.id, "name" to (to.name ?: it.name ?: to.email), "username" to to.username, "email" to to.email)
            })
            "DELETE me/requests/outgoing/{}" -> {
                // Also ends a friendship: both directions go, so neither side sees a leftover request.
                if (request(me.id, id) == null) throw HttpError(404)
                requests.removeAll { (it.from == me.id && it.to == id) || (it.from == id && it.to == me.id) }
                aliases.remove(me.id to id)
                aliases.remove(id to me.id)
                ok()
            }
            "GET me/requests/incoming" -> ok(requestsMatching(query) { it.to == me.id && it.dismissed == 0 }.map {
                val from = users.getValue(it.from)
                mapOf("id" to from.id, "name" to (from.name ?: from.email), "username" to from.username, "email" to from.email, "dismissed" to it.dismissed)
            })
            "POST me/requests/incoming/{}" -> {
                val request = request(id, me.id) ?: throw HttpError(404)
                request.dismissed = (body["dismissed"] as? Number)?.toInt() ?: throw HttpError(400)
                ok()
            }
            "GET me/chat/inbox" -> {
                val from = query["from"]?.let { it.toIntOrNull() ?: throw HttpError(400) }
                ok(chats.filter { it.to == me.id && (from == null || it.from == from) }.sortedByDescending { it.id }.map(::inboxJson))
            }
            "POST me/chat/inbox/{}/reply" -> reply(me, id, text(body, "data"))
            "GET me/chat/outbox" -> {
                val to = query["to"]?.let { it.toIntOrNull() ?: throw HttpError(400) }
                ok(chats.filter { it.from == me.id && (to == null || it.to == to) }.sortedByDescending { it.id }.map(::outboxJson))
            }
            "POST me/chat/outbox" -> sendChat(me, body)
            "GET me/history/events" -> history(me, query)
            "DELETE me/history/events/{}" -> {
                if (!me.events.removeIf { it.id == id }) throw HttpError(404)
                ok()
            }
            "GET me/settings" -> ok(settingsJson(me))
            "POST me/settings" -> {
                // Only the fields sent change, so a version-only update keeps the history opt-in.
                (body["history"] as? Number)?.let { me.history = it.toInt() }
                (body["version"] as? Number)?.let { me.version = it.toInt() }
                ok(settingsJson(me))
            }
            else -> throw HttpError(404)
        }
    }

    /** Either a sign-in ID token (first login creates the user) or an earlier session id with its email. */
    private fun login(body: Map<String, Any?>): Pair<Int, Any?> {
        val token = body["token"] as? String
        val sessionId = body["sessionId"] as? String
        val email = body["email"] as? String
        val user = when {
            token != null -> {
                val account = identity.accountFor(token) ?: throw HttpError(401)
                userByEmail(account.email) ?: User(nextUser++, account.email, account.displayName).also { users[it.id] = it }
            }
            sessionId != null && email != null ->
                sessions[sessionId]?.let { users[it] }?.takeIf { it.email.equals(email, ignoreCase = true) } ?: throw HttpError(401)
            else -> throw HttpError(400)
        }
        val session = if (token != null) UUID.randomUUID().toString() else sessionId!!
        sessions[session] = user.id
        val jwt = tokens.sign(mapOf("aud" to API_AUDIENCE, "sub" to user.id.toString(), "sid" to session, "email" to user.email))
        return ok(mapOf("id" to user.id, "token" to jwt, "email" to user.email, "name" to user.name, "username" to user.username, "sessionId" to session))
    }

    private fun authenticate(auth: String?): User {
        val token = auth?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        val claims = tokens.verify(token, API_AUDIENCE) ?: throw HttpError(401)
        val userId = (claims["sub"] as? String)?.toIntOrNull()
        if (userId == null || sessions[claims["sid"] as? String] != userId) throw HttpError(401)
        return users[userId] ?: throw HttpError(401)
    }

    private fun deleteUser(me: User): Pair<Int, Any?> {
        users.remove(me.id)
        sessions.values.removeAll { it == me.id }
        requests.removeAll { it.from == me.id || it.to == me.id }
        aliases.keys.removeAll { it.first == me.id || it.second == me.id }
        lastMessages.keys.removeAll { it.first == me.id || it.second == me.id }
        chats.removeAll { it.from == me.id || it.to == me.id }
        return ok()
    }

    private fun setLocation(me: User, location: Map<*, *>) {
        me.longitude = number(location, "longitude")
        me.latitude = number(location, "latitude")
        me.accuracy = number(location, "accuracy")
        me.positionTime = now()
    }

    /** Checks in a drink: a session of durationMinutes, history if opted in, a push to each friend. */
    private fun drink(me: User, body: Map<String, Any?>): Pair<Int, Any?> {
        val status = number(body, "drinkStatus").toInt()
        val minutes = number(body, "durationMinutes").toInt()
        val drinkName = text(body, "drinkName")
        if (minutes <= 0) throw HttpError(400)
        (body["location"] as? Map<*, *>)?.let { setLocation(me, it) }
        val start = now()
        me.status = status
        me.statusTime = start
        me.endTime = start.plusMinutes(minutes)
        me.customDrink = drinkName
        me.venueId = (body["venueId"] as? Number)?.toInt()
        if (me.history > 0) {
            me.events += HistoryEvent(nextEvent++, status, start, me.longitude, me.latitude, me.accuracy)
        }
        friendsOf(me).forEach {
            push(
                it, "action" to "drinking", "id" to me.id, "email" to me.email, "displayName" to me.name,
                "status" to status, "statusTime" to iso(start), "endTime" to iso(me.endTime), "drinkName" to drinkName,
                "positionTime" to iso(me.positionTime), "longitude" to me.longitude, "latitude" to me.latitude, "accuracy" to me.accuracy
            )
        }
        return ok(userJson(me))
    }

    private fun setUsername(me: User, username: String): Pair<Int, Any?> {
        if (username.length < 4 || !USERNAME.matches(username)) throw HttpError(400)
        if (users.values.any { it !== me && it.username.equals(username, ignoreCase = true) }) throw HttpError(409)
        me.username = username
        return ok(userJson(me))
    }

    /** By email or username; a request to someone who already asked me makes us friends. */
    private fun addRequest(me: User, body: Map<String, Any?>): Pair<Int, Any?> {
        val email = (body["email"] as? String)?.trim()
        val username = (body["username"] as? String)?.trim()
        val target = when {
            !email.isNullOrEmpty() -> userByEmail(email) ?: invitedUser(email)
            !username.isNullOrEmpty() -> users.values.find { it.username.equals(username, ignoreCase = true) }
            else -> throw HttpError(400)
        } ?: throw HttpError(404)
        if (target === me) throw HttpError(400)
        if (request(me.id, target.id) != null) throw HttpError(409)
        requests += FriendRequest(me.id, target.id, body["name"] as? String)
        val back = request(target.id, me.id)
        // Asking back accepts their request, even one dismissed before.
        back?.dismissed = 0
        val accepted = if (back != null) 1 else 0
        push(
            target, "action" to "new-request", "id" to me.id, "email" to me.email, "username" to me.username,
            "displayName" to me.name, "accepted" to accepted
        )
        return ok()
    }

    private fun sendChat(me: User, body: Map<String, Any?>): Pair<Int, Any?> {
        val to = friend(me, number(body, "to").toInt())
        val options = (body["answerOptions"] as? List<*>)?.map { it as? String ?: throw HttpError(400) }
        val chat = Chat(nextChat++, me.id, to.id, text(body, "message"), now(), options)
        chats += chat
        push(to, "action" to "chat_message", "id" to me.id, "messageData" to Json.write(inboxJson(chat)))
        return ok(outboxJson(chat))
    }

    private fun reply(me: User, messageId: Int, answer: String): Pair<Int, Any?> {
        val chat = chats.find { it.id == messageId && it.to == me.id } ?: throw HttpError(404)
        chat.answer = answer
        chat.answerTime = now()
        users[chat.from]?.let {
            push(it, "action" to "chat_reply", "id" to me.id, "messageId" to chat.id, "question" to chat.message, "reply" to answer)
        }
        return ok(inboxJson(chat))
    }

    /** Events with from <= time <= to, oldest first, paged by offset and limit (default 100). */
    private fun history(me: User, query: Map<String, String>): Pair<Int, Any?> {
        val from = query["from"]?.let(::parseTime)
        val to = query["to"]?.let(::parseTime)
        val limit = query["limit"]?.let { it.toIntOrNull() ?: throw HttpError(400) } ?: 100
        val offset = query["offset"]?.let { it.toIntOrNull() ?: throw HttpError(400) } ?: 0
        if (limit < 0 || offset < 0) throw HttpError(400)
        val events = me.events
            .filter { (from == null || !it.time.isBefore(from)) && (to == null || !it.time.isAfter(to)) }
            .sortedWith(compareBy({ it.time }, { it.id }))
            .drop(offset).take(limit)
        return ok(events.map {
            mapOf("id" to it.id, "drinkStatus" to it.drinkStatus, "time" to iso(it.time), "longitude" to it.longitude, "latitude" to it.latitude, "accuracy" to it.accuracy)
        })
    }

    private fun friendsOf(me: User): List<User> = users.values.filter { isFriend(me.id, it.id) }

    private fun friend(me: User, id: Int): User = users[id]?.takeIf { isFriend(me.id, id) } ?: throw HttpError(404)

    private fun isFriend(a: Int, b: Int) = a != b && request(a, b) != null && request(b, a) != null

    private fun request(from: Int, to: Int) = requests.find { it.from == from && it.to == to }

    /** accepted=0 keeps pending requests, accepted=1 those answered by a request back, none keeps all. */
    private fun requestsMatching(query: Map<String, String>, filter: (FriendRequest) -> Boolean): List<FriendRequest> {
        val accepted = query["accepted"]?.let { it == "1" || it == "true" }
        return requests.filter { filter(it) && (accepted == null || accepted == (request(it.to, it.from) != null)) }
    }

    private fun push(user: User, vararg data: Pair<String, Any?>) {
        user.pushes += data.filter { it.second != null }.associate { it.first to it.second.toString() }
    }

    private fun userJson(u: User) = mapOf(
        "id" to u.id, "email" to u.email, "name" to u.name, "username" to u.username, "statusTime" to iso(u.statusTime),
        "endTime" to iso(u.endTime), "status" to u.status, "pushId" to u.pushId, "customDrink" to u.customDrink
    )

    /** [friend] as [viewer] sees it: with the viewer's alias and the last message the friend sent the viewer. */
    private fun friendJson(viewer: User, friend: User): Map<String, Any?> {
        val message = lastMessages[viewer.id to friend.id]
        return mapOf(
            "id" to friend.id, "name" to friend.name, "email" to friend.email, "username" to friend.username,
            "alias" to aliases[viewer.id to friend.id], "status" to friend.status, "statusTime" to iso(friend.statusTime),
            "endTime" to iso(friend.endTime), "positionTime" to iso(friend.positionTime), "longitude" to friend.longitude,
            "latitude" to friend.latitude, "accuracy" to friend.accuracy, "messageTime" to iso(message?.second),
            "message" to message?.first, "customDrink" to friend.customDrink, "venueId" to friend.venueId
        )
    }

    private fun inboxJson(c: Chat) = mapOf(
        "id" to c.id, "fromId" to c.from, "message" to c.message, "sentTime" to iso(c.sentTime), "answer" to c.answer,
        "answerTime" to iso(c.answerTime), "answerOptions" to c.answerOptions
    )

    private fun outboxJson(c: Chat) = mapOf(
        "id" to c.id, "toId" to c.to, "message" to c.message, "sentTime" to iso(c.sentTime), "answer" to c.answer,
        "answerTime" to iso(c.answerTime), "answerOptions" to c.answerOptions
    )

    private fun settingsJson(u: User) = mapOf("history" to u.history, "version" to u.version)

    private fun venueJson(v: Venue) = mapOf(
        "id" to v.id, "name" to v.name, "city" to v.city, "country" to v.country, "description" to v.description,
        "modified" to v.modified, "logo" to v.logo, "location" to mapOf("longitude" to v.longitude, "latitude" to v.latitude),
        "enabled" to v.enabled
    )

    private fun ok(body: Any? = null): Pair<Int, Any?> = 200 to body

    private fun text(body: Map<*, *>, key: String): String = body[key] as? String ?: throw HttpError(400)

    private fun number(body: Map<*, *>, key: String): Double = (body[key] as? Number)?.toDouble() ?: throw HttpError(400)

    private fun now(): DateTime = DateTime.now(DateTimeZone.UTC)

    private fun iso(time: DateTime?): String? = time?.let { FORMAT.print(it) }

    private fun parseTime(text: String): DateTime =
        runCatching { ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text) }.getOrNull() ?: throw HttpError(400)

    private companion object {
        const val API_AUDIENCE = "api"
        val USERNAME = Regex("[A-Za-z0-9_]+")
        val FORMAT = ISODateTimeFormat.dateTime().withZoneUTC()
    }
}
