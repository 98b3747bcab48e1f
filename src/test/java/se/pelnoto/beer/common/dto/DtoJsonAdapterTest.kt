/*
 * Checks Moshi adapters from a plain Moshi.Builder with no added adapters. FirebaseUserDto fills
 * defaults, ignores unknown keys and drops nulls on write, and it round-trips. Missing or null
 * required fields fail with JsonDataException. IncomingFriendRequestDto writes a null username
 * only with serializeNulls, and ErrorResponse reads a nested error message.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class DtoJsonAdapterTest {
    private val moshi = Moshi.Builder().build()

    @Test
    fun firebaseUserReadWithDefaultsAndWrittenBack() {
        val adapter = moshi.adapter(FirebaseUserDto::class.java)
        // The unknown key "kind" is ignored, displayName is null, and emailVerified is absent, so
        // its default applies.
        val user = adapter.fromJson(
            """{"kind":"x","localId":"u1","displayName":null,
               "providerUserInfo":[{"providerId":"password","email":"a@b.c","isEmailVerified":"true"}]}"""
        )!!

        assertEquals("u1", user.localId)
        // The top-level email stays null even though the provider entry carries one.
        assertNull(user.email)
        assertEquals(false, user.emailVerified)
        // The provider's isEmailVerified stays the string "true" and is not read as a boolean.
        assertEquals(ProviderDataDto("password", isEmailVerified = "true", email = "a@b.c"), user.providerUserInfo.single())

        val json = adapter.toJson(user)
        // Nulls are left out by the writer; the defaulted booleans are written.
        assertEquals(
            """{"localId":"u1","emailVerified":false,"providerUserInfo":[{"providerId":"password",""" +
                """"isEmailVerified":"true","email":"a@b.c"}],"disabled":false,"customAuth":false}""",
            json
        )
        // Reading the written JSON back gives an equal object, so defaults and dropped nulls
        // round-trip.
        assertEquals(user, adapter.fromJson(json))
    }

    @Test
    fun requiredValuesMissingOrNullAreRejected() {
        val adapter = moshi.adapter(FirebaseUserDto::class.java)
        val missing = assertThrows(JsonDataException::class.java) {
            adapter.fromJson("""{"providerUserInfo":[]}""")
        }
        // The message names the missing field and the JSON path of the enclosing object.
        assertEquals("Required value 'localId' missing at $", missing.message)
        val nulled = assertThrows(JsonDataException::class.java) {
            adapter.fromJson("""{"localId":null,"providerUserInfo":[]}""")
        }
        // An explicit null is reported separately from a missing field, with the path of the field
        // itself.
        assertEquals("Non-null value 'localId' was null at $.localId", nulled.message)
    }

    @Test
    fun incomingRequestKeepsNullUsernameOnlyWhenAsked() {
        val adapter = moshi.adapter(IncomingFriendRequestDto::class.java)
        val request = adapter.fromJson("""{"id":7,"name":"Ann","username":null,"email":"ann@x.y","dismissed":0}""")!!
        // The constructor order is id, email, name, username, dismissed, which differs from the
        // key order in the JSON.
        assertEquals(IncomingFriendRequestDto(7, "ann@x.y", "Ann", null, 0), request)
        // By default the null username is left out of the output.
        assertEquals("""{"id":7,"email":"ann@x.y","name":"Ann","dismissed":0}""", adapter.toJson(request))
        assertEquals(
            """{"id":7,"email":"ann@x.y","name":"Ann","username":null,"dismissed":0}""",
            adapter.serializeNulls().toJson(request)
        )
    }

    @Test
    fun errorResponseReadsTheMessageOfTheIdentityErrorBody() {
        val adapter = moshi.adapter(ErrorResponse::class.java)
        val body = """{"error":{"code":400,"message":"EMAIL_EXISTS","errors":[{"message":"EMAIL_EXISTS","reason":"invalid"}]}}"""
        // The message is read from the nested error object. The other keys in the body do not
        // affect the result.
        assertEquals("EMAIL_EXISTS", adapter.fromJson(body)!!.error?.message)
        // A null error object stays null instead of failing.
        assertNull(adapter.fromJson("""{"error":null}""")!!.error)
    }
}
