/*
 * Turns the stored sign-in user into JSON and back with hand-written Moshi adapters. The factory
 * hands out an adapter only for the two raw types, each wrapped by nullSafe so a JSON null reads
 * as null and a null value writes null. The user adapter gets its list adapter from the same
 * Moshi, which comes back to this factory for each ProviderData element. Both readers walk the
 * object once by name index, skip names they don't know, fill locals with defaults and build the
 * object only after endObject, throwing JsonDataException when a required field stayed null.
 */
package json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import se.pelnoto.beer.app.login.ProviderData
import se.pelnoto.beer.app.login.rest.FirebaseUserData
import java.lang.reflect.Type

/**
 * Moshi adapters for the Kotlin classes that have no generated adapter: the REST sign-in's user as
 * FirebaseAuthRest keeps it in the preferences (FirebaseUserData and its ProviderData list). The
 * JSON names are the property names; absent optional properties take the classes' defaults.
 */
class AdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // A type with qualifier annotations is left to the other factories, so it never gets these
        // plain adapters.
        if (annotations.isNotEmpty()) return null
        // getRawType strips any type arguments; the classes are compared exactly, so a subclass
        // gets no adapter here.
        return when (Types.getRawType(type)) {
            FirebaseUserData::class.java -> FirebaseUserDataAdapter(moshi).nullSafe()
            ProviderData::class.java -> ProviderDataAdapter().nullSafe()
            else -> null
        }
    }
}

private class FirebaseUserDataAdapter(moshi: Moshi) : JsonAdapter<FirebaseUserData>() {
    /**
     * selectName returns the index into this list, so the order must stay in step with branches 0
     * to 6 in fromJson.
     */
    private val options = JsonReader.Options.of(
        "uid", "email", "displayName", "isEmailVerified", "refreshToken", "idToken", "providerData"
    )
    /**
     * Resolved once per adapter; for the element type Moshi calls back into AdapterFactory, which
     * supplies ProviderDataAdapter.
     */
    private val providersAdapter: JsonAdapter<List<ProviderData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ProviderData::class.java))

    override fun fromJson(reader: JsonReader): FirebaseUserData {
        var uid: String? = null
        var email: String? = null
        var displayName: String? = null
        // An absent isEmailVerified reads as false, while uid, refreshToken and idToken have no
        // default and are checked once the object ends.
        var isEmailVerified = false
        var refreshToken: String? = null
        var idToken: String? = null
        var providerData: List<ProviderData> = emptyList()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // nextString throws on a JSON null, so uid, refreshToken and idToken must be
                // strings when present; email and displayName may be null.
                0 -> uid = reader.nextString()
                1 -> email = reader.nextStringOrNull()
                2 -> displayName = reader.nextStringOrNull()
                3 -> isEmailVerified = reader.nextBoolean()
                4 -> refreshToken = reader.nextString()
                5 -> idToken = reader.nextString()
                // A JSON null list becomes an empty list, the same as an absent one.
                6 -> providerData = providersAdapter.fromJson(reader) ?: emptyList()
                else -> {
                    // For an unknown name selectName returns -1 without consuming it, so both the
                    // name and its value are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FirebaseUserData(
            uid = uid ?: throw JsonDataException("Required value 'uid' missing at ${reader.path}"),
            email = email,
            displayName = displayName,
            isEmailVerified = isEmailVerified,
            refreshToken = refreshToken ?: throw JsonDataException("Required value 'refreshToken' missing at ${reader.path}"),
            idToken = idToken ?: throw JsonDataException("Required value 'idToken' missing at ${reader.path}"),
            providerData = providerData
        )
    }

    override fun toJson(writer: JsonWriter, value: FirebaseUserData?) {
        // nullSafe has already dealt with a null value before this is reached.
        requireNotNull(value)
        writer.beginObject()
        writer.name("uid").value(value.uid)
        writer.name("email").value(value.email)
        writer.name("displayName").value(value.displayName)
        writer.name("isEmailVerified").value(value.isEmailVerified)
        writer.name("refreshToken").value(value.refreshToken)
        writer.name("idToken").value(value.idToken)
        // Written by the same list adapter the reader uses, so a round trip keeps the element
        // format.
        writer.name("providerData")
        providersAdapter.toJson(writer, value.providerData)
        writer.endObject()
    }
}

private class ProviderDataAdapter : JsonAdapter<ProviderData>() {
    private val options = JsonReader.Options.of("providerId", "isEmailVerified", "displayName", "email")

    override fun fromJson(reader: JsonReader): ProviderData {
        var providerId: String? = null
        var isEmailVerified = false
        var displayName: String? = null
        var email: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> providerId = reader.nextString()
                1 -> isEmailVerified = reader.nextBoolean()
                // Unlike in FirebaseUserData, displayName is required here: a JSON null fails in
                // nextString.
                2 -> displayName = reader.nextString()
                3 -> email = reader.nextStringOrNull()
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Built by position, so the argument order must match ProviderData's constructor.
        return ProviderData(
            providerId ?: throw JsonDataException("Required value 'providerId' missing at ${reader.path}"),
            isEmailVerified,
            displayName ?: throw JsonDataException("Required value 'displayName' missing at ${reader.path}"),
            email
        )
    }

    override fun toJson(writer: JsonWriter, value: ProviderData?) {
        requireNotNull(value)
        writer.beginObject()
        writer.name("providerId").value(value.providerId)
        writer.name("isEmailVerified").value(value.isEmailVerified)
        writer.name("displayName").value(value.displayName)
        writer.name("email").value(value.email)
        writer.endObject()
    }
}

/**
 * Consumes a JSON null and returns null, else reads a string; any other token throws as nextString
 * does.
 */
private fun JsonReader.nextStringOrNull(): String? =
    if (peek() == JsonReader.Token.NULL) nextNull() else nextString()
