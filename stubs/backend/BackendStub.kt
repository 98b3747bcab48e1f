/*
 * Stand-in for the app's backend REST API (api/v1: login, me/..., user, venues) and for the
 * Identity Toolkit account endpoints that the REST sign-in calls, for tests and the start; not the
 * real service. All state is kept in memory and lost on stop.
 */
package stubs.backend

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One loopback HTTP server with two parts:
 * - `<base>api/v1/...`: the backend REST API. Both the api and the venues base URL of the app
 *   point at [apiBaseUrl] (the venue service's only path, `venues`, does not clash with the rest).
 *   Every call except `login` and `venues` needs `Authorization: Bearer <token from login>`.
 * - `<base>identitytoolkit/v1/accounts:<op>`: the Identity Toolkit. FirebaseRest's base URL points
 *   at [identityToolkitBaseUrl]; the interface paths `v1/accounts:...` resolve under it. The `key`
 *   query parameter is accepted and ignored.
 * The ID tokens the Identity Toolkit part issues are what `login` takes as `token`.
 */
class BackendStub {
    private val lock = Any()
    private val tokens = TokenSigner()
    private val identity = IdentityToolkit(tokens)
    private val api = BackendApi(tokens, identity)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The server's root URL, e.g. `http://127.0.0.1:40123/`; empty before [start]. */
    var baseUrl: String = ""
        private set
    val apiBaseUrl: String get() = baseUrl + "api/v1/"
    val identityToolkitBaseUrl: String get() = baseUrl + "identitytoolkit/"

    /** Lifetime of newly issued ID tokens and backend tokens; 0 makes them expire at once. */
    var tokenTtlSeconds: Long
        get() = synchronized(lock) { tokens.ttlSeconds }
        set(value) = synchronized(lock) { tokens.ttlSeconds = value }

    /** Starts on the loopback address (port 0 picks a free one) and returns [baseUrl]. */
    fun start(port: Int = 0): String {
        check(server == null) { "already started" }
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** Adds a venue served by `GET venues`; its modified time is now (strictly increasing). */
    fun addVenue(
        name: String, city: String, country: String, longitude: Double, latitude: Double,
        description: String = "", logo: String = "", enabled: Boolean = true
    ): Int = synchronized(lock) { api.addVenue(name, city, country, description, logo, longitude, latitude, enabled) }

    /** Enables or disables a venue and moves its modified time to now. */
    fun setVenueEnabled(id: Int, enabled: Boolean) = synchronized(lock) { api.setVenueEnabled(id, enabled) }

    /** Lets `accounts:signInWithIdp` accept [token] for [providerId] as the given person. */
    fun addIdpUser(providerId: String, token: String, email: String, displayName: String? = null) =
        synchronized(lock) { identity.addIdpUser(providerId, token, email, displayName) }

    /** Verify and reset emails that `accounts:sendOobCode` sent to [email], oldest first. */
    fun sentEmails(email: String): List<SentEmail> = synchronized(lock) { identity.sentTo(email) }

    /** Follows an emailed link: a VERIFY_EMAIL code verifies, a PASSWORD_RESET code sets [newPassword]. */
    fun applyOobCode(oobCode: String, newPassword: String? = null): Boolean =
        synchronized(lock) { identity.applyOobCode(oobCode, newPassword) }

    /** The backend user id of [email], null when there is no such user (never logged in or deleted). */
    fun userId(email: String): Int? = synchronized(lock) { api.userByEmail(email)?.id }

    /** The push token last registered with `PUT me/push`. */
    fun pushToken(email: String): String? = synchronized(lock) { api.userByEmail(email)?.pushId }

    /** The location (latitude, longitude) the backend holds for [email], null when none. */
    fun location(email: String): Pair<Double, Double>? = synchronized(lock) {
        api.userByEmail(email)?.let { u -> u.latitude?.let { lat -> u.longitude?.let { lat to it } } }
    }

    /** Push data messages the backend sent to the user, oldest first (keys as the app's push handler reads them). */
    fun pushes(email: String): List<Map<String, String>> =
        synchronized(lock) { api.userByEmail(email)?.pushes?.toList() ?: emptyList() }

    private fun handle(exchange: HttpExchange) {
        try {
            val (code, body) = try {
                val path = exchange.requestURI.rawPath
                val query = parseQuery(exchange.requestURI.rawQuery)
                val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val method = exchange.requestMethod
                synchronized(lock) {
                    when {
                        path.startsWith(API_PREFIX) -> api.handle(
                            method, path.removePrefix(API_PREFIX).trim('/').split('/'), query,
                            exchange.requestHeaders.getFirst("Authorization"), text
                        )
                        path.startsWith(IDENTITY_PREFIX) ->
                            identity.handle(method, path.removePrefix(IDENTITY_PREFIX), text)
                        else -> throw HttpError(404)
                    }
                }
            } catch (e: HttpError) {
                e.code to e.body
            }
            val bytes = body?.let { Json.write(it).toByteArray(Charsets.UTF_8) }
            if (bytes != null) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(code, bytes?.size?.toLong() ?: -1L)
            bytes?.let { exchange.responseBody.write(it) }
        } catch (e: Exception) {
            runCatching { exchange.sendResponseHeaders(500, -1L) }
        } finally {
            exchange.close()
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val parts = it.split('=', limit = 2)
            URLDecoder.decode(parts[0], Charsets.UTF_8) to URLDecoder.decode(parts.getOrElse(1) { "" }, Charsets.UTF_8)
        }

    private companion object {
        const val API_PREFIX = "/api/v1/"
        const val IDENTITY_PREFIX = "/identitytoolkit/v1/"
    }
}

/** Ends a request with [code] and an optional JSON [body]. */
internal class HttpError(val code: Int, val body: Any? = null) : Exception(null, null, false, false)

/** JSON through Moshi's generic adapter: objects are maps, arrays lists, numbers doubles; nulls are left out. */
internal object Json {
    private val adapter = Moshi.Builder().build().adapter(Any::class.java)

    fun write(value: Any): String = adapter.toJson(value)

    @Suppress("UNCHECKED_CAST")
    fun readObject(text: String): Map<String, Any?>? =
        runCatching { adapter.fromJson(text) as? Map<String, Any?> }.getOrNull()
}

/** Runs the stand-in alone: `[port]` (default 0), prints both base URLs and serves until killed. */
fun main(args: Array<String>) {
    val stub = BackendStub()
    stub.start(args.firstOrNull()?.toInt() ?: 0)
    println("api: ${stub.apiBaseUrl}")
    println("identitytoolkit: ${stub.identityToolkitBaseUrl}")
    System.out.flush()
}
