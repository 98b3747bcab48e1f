/*
 * Stand-in for the Identity Toolkit v1 account endpoints the app's REST sign-in calls (signUp,
 * signInWithPassword, signInWithIdp, sendOobCode, lookup, createAuthUri, update, delete), part of
 * the backend stand-in for tests and the start; not the real service. Also signs the tokens.
 */
package stubs.backend

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** An email `accounts:sendOobCode` sent: [requestType] is VERIFY_EMAIL or PASSWORD_RESET. */
data class SentEmail(val email: String, val requestType: String, val oobCode: String)

/** Issues and checks HS256 JWTs (header.payload.signature, base64url) with a key made per server. */
internal class TokenSigner {
    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    var ttlSeconds = 3600L

    /**
     * Real Firebase ID tokens are RS256-signed by Google and carry the project ID as aud plus an
     * iss claim; these are HS256 with a random per-server key and no iss, so only verify in this
     * class accepts them.
     */
    fun sign(claims: Map<String, Any?>): String {
        val now = System.currentTimeMillis() / 1000
        val header = encode(Json.write(mapOf("alg" to "HS256", "typ" to "JWT")))
        val payload = encode(Json.write(claims + mapOf("iat" to now, "exp" to now + ttlSeconds)))
        return "$header.$payload.${mac("$header.$payload")}"
    }

    /** The claims of a token this signer made for [audience] that has not expired, else null. */
    fun verify(token: String?, audience: String): Map<String, Any?>? {
        val parts = token?.split('.')?.takeIf { it.size == 3 } ?: return null
        val expected = mac("${parts[0]}.${parts[1]}")
        if (!MessageDigest.isEqual(expected.toByteArray(), parts[2].toByteArray())) return null
        val claims = runCatching { Json.readObject(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)) }
            .getOrNull() ?: return null
        val exp = (claims["exp"] as? Number)?.toLong() ?: return null
        return claims.takeIf { it["aud"] == audience && exp > System.currentTimeMillis() / 1000 }
    }

    private fun encode(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray(Charsets.UTF_8))

    private fun mac(data: String): String {
        val hmac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hmac.doFinal(data.toByteArray(Charsets.UTF_8)))
    }
}

internal class Account(val localId: String, var email: String, var password: String?, var displayName: String?) {
    var emailVerified = false
    val createdAt = System.currentTimeMillis()
    var lastLoginAt = createdAt

    /** providerId (password, google.com, facebook.com) to federated id, in the order linked. */
    val providers = LinkedHashMap<String, String>()
}

internal class IdentityToolkit(private val tokens: TokenSigner) {
    private val accounts = LinkedHashMap<String, Account>()
    private val idpUsers = HashMap<Pair<String, String>, Pair<String, String?>>()
    private val emails = mutableListOf<SentEmail>()

    fun byEmail(email: String?): Account? = accounts.values.find { it.email.equals(email, ignoreCase = true) }

    /** The account an unexpired ID token of this server belongs to, null when none. */
    fun accountFor(idToken: String?): Account? = tokens.verify(idToken, AUDIENCE)?.let { accounts[it["sub"]] }

    fun addIdpUser(providerId: String, token: String, email: String, displayName: String?) {
        idpUsers[providerId to token] = email to displayName
    }

    fun sentTo(email: String): List<SentEmail> = emails.filter { it.email.equals(email, ignoreCase = true) }

    fun applyOobCode(oobCode: String, newPassword: String?): Boolean {
        val sent = emails.find { it.oobCode == oobCode } ?: return false
        val account = byEmail(sent.email) ?: return false
        when (sent.requestType) {
            VERIFY_EMAIL -> account.emailVerified = true
            else -> {
                if (newPassword == null || newPassword.length < 6) return false
                account.password = newPassword
                account.providers.putIfAbsent("password", account.email)
            }
        }
        emails.remove(sent)
        return true
    }

    fun handle(method: String, op: String, text: String): Pair<Int, Any?> {
        if (method != "POST") throw HttpError(404)
        val body = Json.readObject(text) ?: fail("INVALID_JSON")
        return 200 to when (op) {
            "accounts:signUp" -> signUp(body)
            "accounts:signInWithPassword" -> signInWithPassword(body)
            "accounts:signInWithIdp" -> signInWithIdp(body)
            "accounts:sendOobCode" -> sendOobCode(body)
            "accounts:lookup" -> mapOf("kind" to "identitytoolkit#GetAccountInfoResponse", "users" to listOf(userJson(account(body))))
            "accounts:createAuthUri" -> createAuthUri(body)
            "accounts:update" -> update(body)
            "accounts:delete" -> {
                accounts.remove(account(body).localId)
                mapOf("kind" to "identitytoolkit#DeleteAccountResponse")
            }
            else -> throw HttpError(404)
        }
    }

    /**
     * The real accounts:signUp creates an anonymous account when the body has no email; this one
     * fails with MISSING_EMAIL instead.
     */
    private fun signUp(body: Map<String, Any?>): Map<String, Any?> {
        val email = (body["email"] as? String)?.trim() ?: fail("MISSING_EMAIL")
        if (!EMAIL.matches(email)) fail("INVALID_EMAIL")
        val password = checkPassword(body["password"] as? String)
        if (byEmail(email) != null) fail("EMAIL_EXISTS")
        val account = Account(UUID.randomUUID().toString().replace("-", "").take(28), email, password, null)
        account.providers["password"] = email
        accounts[account.localId] = account
        return session(account)
    }

    private fun signInWithPassword(body: Map<String, Any?>): Map<String, Any?> {
        val email = (body["email"] as? String)?.trim()
        if (email.isNullOrEmpty() || !EMAIL.matches(email)) fail("INVALID_EMAIL")
        val password = body["password"] as? String
        if (password.isNullOrEmpty()) fail("MISSING_PASSWORD")
        val account = byEmail(email) ?: fail("EMAIL_NOT_FOUND")
        if (account.password != password) fail("INVALID_PASSWORD")
        account.lastLoginAt = System.currentTimeMillis()
        return session(account) + mapOf("registered" to true)
    }

    /** postBody is `id_token=...&providerId=google.com` or `access_token=...&providerId=facebook.com`. */
    private fun signInWithIdp(body: Map<String, Any?>): Map<String, Any?> {
        val form = (body["postBody"] as? String ?: fail("MISSING_POST_BODY")).split('&').associate {
            val parts = it.split('=', limit = 2)
            parts[0] to parts.getOrElse(1) { "" }
        }
        val providerId = form["providerId"] ?: fail("INVALID_PROVIDER_ID")
        val token = form["id_token"] ?: form["access_token"] ?: fail("INVALID_IDP_RESPONSE")
        // The real service checks IdP tokens with the provider itself; here only a provider and
        // token pair registered with addIdpUser is accepted, and any other pair gives
        // INVALID_IDP_RESPONSE.
        val (email, name) = idpUsers[providerId to token] ?: fail("INVALID_IDP_RESPONSE")
        val existing = byEmail(email)
        val account = existing ?: Account(UUID.randomUUID().toString().replace("-", "").take(28), email, null, name)
            .also { accounts[it.localId] = it }
        // Google vouches for its addresses; Facebook's count as unverified.
        if (providerId == "google.com") account.emailVerified = true
        if (account.displayName == null) account.displayName = name
        val federatedId = "https://$providerId/${email.lowercase()}"
        account.providers[providerId] = federatedId
        account.lastLoginAt = System.currentTimeMillis()
        return session(account) + mapOf(
            "providerId" to providerId, "federatedId" to federatedId, "emailVerified" to account.emailVerified,
            "isNewUser" to (existing == null)
        )
    }

    private fun sendOobCode(body: Map<String, Any?>): Map<String, Any?> {
        val type = body["requestType"] as? String ?: fail("MISSING_REQ_TYPE")
        val account = when (type) {
            PASSWORD_RESET -> byEmail(body["email"] as? String) ?: fail("EMAIL_NOT_FOUND")
            VERIFY_EMAIL -> accountFor(body["idToken"] as? String) ?: fail("INVALID_ID_TOKEN")
            else -> fail("INVALID_REQ_TYPE")
        }
        // The real service mails the code; here it is only recorded, read back with sentTo and
        // redeemed with applyOobCode.
        emails += SentEmail(account.email, type, UUID.randomUUID().toString())
        return mapOf("kind" to "identitytoolkit#GetOobConfirmationCodeResponse", "email" to account.email)
    }

    private fun createAuthUri(body: Map<String, Any?>): Map<String, Any?> {
        val identifier = (body["identifier"] as? String)?.trim() ?: fail("MISSING_IDENTIFIER")
        if (!EMAIL.matches(identifier)) fail("INVALID_IDENTIFIER")
        val account = byEmail(identifier)
        return mapOf(
            "kind" to "identitytoolkit#CreateAuthUriResponse", "registered" to (account != null),
            "allProviders" to account?.providers?.keys?.toList(), "sessionId" to UUID.randomUUID().toString()
        )
    }

    private fun update(body: Map<String, Any?>): Map<String, Any?> {
        val account = account(body)
        (body["displayName"] as? String)?.let { account.displayName = it.ifBlank { null } }
        (body["password"] as? String)?.let {
            account.password = checkPassword(it)
            account.providers.putIfAbsent("password", account.email)
        }
        return userJson(account) + if (body["returnSecureToken"] == false) emptyMap() else session(account)
    }

    private fun account(body: Map<String, Any?>): Account {
        val claims = tokens.verify(body["idToken"] as? String, AUDIENCE) ?: fail("INVALID_ID_TOKEN")
        return accounts[claims["sub"]] ?: fail("USER_NOT_FOUND")
    }

    private fun checkPassword(password: String?): String {
        if (password.isNullOrEmpty()) fail("MISSING_PASSWORD")
        if (password.length < 6) fail("WEAK_PASSWORD : Password should be at least 6 characters")
        return password
    }

    private fun session(account: Account): Map<String, Any?> {
        val idToken = tokens.sign(
            mapOf(
                "aud" to AUDIENCE, "sub" to account.localId, "user_id" to account.localId, "email" to account.email,
                "email_verified" to account.emailVerified, "name" to account.displayName
            )
        )
        return mapOf(
            "kind" to "identitytoolkit#VerifyPasswordResponse", "localId" to account.localId, "email" to account.email,
            "displayName" to account.displayName, "idToken" to idToken, "refreshToken" to UUID.randomUUID().toString(),
            "expiresIn" to tokens.ttlSeconds.toString()
        )
    }

    private fun userJson(account: Account): Map<String, Any?> = mapOf(
        "localId" to account.localId, "email" to account.email, "emailVerified" to account.emailVerified,
        "displayName" to account.displayName,
        "providerUserInfo" to account.providers.map { (providerId, federatedId) ->
            mapOf(
                "providerId" to providerId, "federatedId" to federatedId, "rawId" to federatedId, "email" to account.email,
                "displayName" to account.displayName, "isEmailVerified" to account.emailVerified.toString()
            )
        },
        "validSince" to (account.createdAt / 1000).toString(), "disabled" to false,
        "lastLoginAt" to account.lastLoginAt.toString(), "createdAt" to account.createdAt.toString(), "customAuth" to false
    )

    /** The error body the app reads: `{"error": {"code": 400, "message": CODE, ...}}`. */
    private fun fail(message: String): Nothing = throw HttpError(
        400, mapOf(
            "error" to mapOf(
                "code" to 400, "message" to message,
                "errors" to listOf(mapOf("message" to message, "domain" to "global", "reason" to "invalid"))
            )
        )
    )

    companion object {
        const val AUDIENCE = "identitytoolkit"
        private const val VERIFY_EMAIL = "VERIFY_EMAIL"
        private const val PASSWORD_RESET = "PASSWORD_RESET"
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}
