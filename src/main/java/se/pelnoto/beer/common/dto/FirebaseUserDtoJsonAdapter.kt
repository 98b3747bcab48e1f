/*
 * Converts FirebaseUserDto to and from JSON objects with Moshi, handing each property value to a
 * String, Boolean or ProviderDataDto-list adapter that is obtained from the Moshi instance once,
 * at construction. Reading collects the twelve known names into locals and records in a bitmask
 * which optional properties appeared. The mask then decides whether the primary constructor is
 * called directly or the Kotlin default-argument constructor is used, which is looked up by
 * reflection and cached. Writing emits all twelve names in a fixed order. localId and
 * providerUserInfo are required, and a null or absent value for either fails the read.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util as AdapterUtil

@Suppress("DEPRECATION")
class FirebaseUserDtoJsonAdapter(moshi: Moshi) : JsonAdapter<FirebaseUserDto>() {

    /**
     * The order of these names fixes the indices that selectName returns and that the when
     * branches in fromJson match on, so inserting a name here means renumbering those branches and
     * their mask bits.
     */
    private val options = JsonReader.Options.of(
        "localId",
        "email",
        "emailVerified",
        "displayName",
        "providerUserInfo",
        "photoUrl",
        "passwordHash",
        "validSince",
        "disabled",
        "lastLoginAt",
        "createdAt",
        "customAuth"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "localId"
    )

    /**
     * Uses the same String type as stringAdapter; nullability is decided by the callers, which
     * store a null result here without checking it.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "email"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "emailVerified"
    )

    /**
     * Requests the java.util.List parameterized type so that Moshi returns a collection adapter
     * delegating each element to the ProviderDataDto adapter.
     */
    private val listOfProviderDataDtoAdapter: JsonAdapter<List<ProviderDataDto>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            ProviderDataDto::class.java
        ),
        emptySet(),
        "providerUserInfo"
    )

    /**
     * Caches the reflective default-argument constructor; volatile makes a stored reference
     * visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<FirebaseUserDto>? = null

    override fun fromJson(reader: JsonReader): FirebaseUserDto {
        var localId: String? = null
        var email: String? = null
        // The booleans start at false only so the primitive constructor slots have a value; when a
        // property is absent its mask bit stays set and the constructor's declared default
        // replaces the false.
        var emailVerified: Boolean? = false
        var displayName: String? = null
        var providerUserInfo: List<ProviderDataDto>? = null
        var photoUrl: String? = null
        var passwordHash: String? = null
        var validSince: String? = null
        var disabled: Boolean? = false
        var lastLoginAt: String? = null
        var createdAt: String? = null
        var customAuth: Boolean? = false
        // Each cleared bit marks an optional property that was read
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown name (-1) is skipped together with its value, so extra fields in the
            // input are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    localId = stringAdapter.fromJson(reader)
                    // A JSON null for a required property fails here with unexpectedNull, while an
                    // absent one fails after the loop with missingProperty.
                    if (localId == null) {
                        throw AdapterUtil.unexpectedNull(
                            "localId",
                            "localId",
                            reader
                        )
                    }
                }
                1 -> {
                    email = nullableStringAdapter.fromJson(reader)

                    // Property index n clears bit n (2 is bit 1); indices 0 and 4 are required and
                    // never touch the mask.
                    mask = mask and 2.inv()
                }
                2 -> {
                    emailVerified = booleanAdapter.fromJson(reader)
                    if (emailVerified == null) {
                        throw AdapterUtil.unexpectedNull(
                            "emailVerified",
                            "emailVerified",
                            reader
                        )
                    }

                    mask = mask and 4.inv()
                }
                3 -> {
                    displayName = nullableStringAdapter.fromJson(reader)

                    mask = mask and 8.inv()
                }
                4 -> {
                    providerUserInfo = listOfProviderDataDtoAdapter.fromJson(reader)
                    if (providerUserInfo == null) {
                        throw AdapterUtil.unexpectedNull(
                            "providerUserInfo",
                            "providerUserInfo",
                            reader
                        )
                    }
                }
                5 -> {
                    photoUrl = nullableStringAdapter.fromJson(reader)

                    mask = mask and 32.inv()
                }
                6 -> {
                    passwordHash = nullableStringAdapter.fromJson(reader)

                    mask = mask and 64.inv()
                }
                7 -> {
                    validSince = nullableStringAdapter.fromJson(reader)

                    mask = mask and 128.inv()
                }
                8 -> {
                    disabled = booleanAdapter.fromJson(reader)
                    if (disabled == null) {
                        throw AdapterUtil.unexpectedNull(
                            "disabled",
                            "disabled",
                            reader
                        )
                    }

                    mask = mask and 256.inv()
                }
                9 -> {
                    lastLoginAt = nullableStringAdapter.fromJson(reader)

                    mask = mask and 512.inv()
                }
                10 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)

                    mask = mask and 1024.inv()
                }
                11 -> {
                    customAuth = booleanAdapter.fromJson(reader)
                    if (customAuth == null) {
                        throw AdapterUtil.unexpectedNull(
                            "customAuth",
                            "customAuth",
                            reader
                        )
                    }

                    mask = mask and 2048.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffff011 leaves bits 0 and 4 and everything above bit 11 set, the value reached once
        // all ten optional properties were read; for example, an object with all twelve names
        // lands here, while one with only localId and providerUserInfo leaves the mask at -1 and
        // takes the reflective path.
        if (mask == 0xfffff011.toInt()) {
            if (localId == null) {
                throw AdapterUtil.missingProperty(
                    "localId",
                    "localId",
                    reader
                )
            } else {
                // The !! on the booleans cannot fire here, because each boolean's bit is cleared
                // only after its null check passed.
                return FirebaseUserDto(
                    localId,
                    email,
                    emailVerified!!,
                    displayName,
                    providerUserInfo ?: throw AdapterUtil.missingProperty(
                        "providerUserInfo",
                        "providerUserInfo",
                        reader
                    ),
                    photoUrl,
                    passwordHash,
                    validSince,
                    disabled!!,
                    lastLoginAt,
                    createdAt,
                    customAuth!!
                )
            }
        } else {
            // The parameter list mirrors the primary constructor plus Kotlin's trailing Int mask
            // and marker; MutableList and the primitive boolean classes match the erased JVM
            // signature, and any mismatch makes getDeclaredConstructor throw
            // NoSuchMethodException.
            val localConstructorRef = this.constructorRef
                ?: FirebaseUserDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    MutableList::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    AdapterUtil.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.constructorRef = it }
            // Each mask bit still set makes the constructor use the declared default for that
            // parameter instead of the placeholder passed in; the final null fills the marker
            // slot.
            return localConstructorRef.newInstance(
                localId ?: throw AdapterUtil.missingProperty("localId", "localId", reader),
                email,
                emailVerified,
                displayName,
                providerUserInfo ?: throw AdapterUtil.missingProperty("providerUserInfo", "providerUserInfo", reader),
                photoUrl,
                passwordHash,
                validSince,
                disabled,
                lastLoginAt,
                createdAt,
                customAuth,
                mask,
                null
            )
        }
    }

    /**
     * Throws instead of writing a JSON null; wrapping the adapter with nullSafe() handles nullable
     * values.
     */
    override fun toJson(writer: JsonWriter, value: FirebaseUserDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null strings are passed through as null, so whether those names appear in the output
        // depends on the writer's null settings.
        writer.beginObject()
        writer.name("localId")
        stringAdapter.toJson(writer, value.localId)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("emailVerified")
        booleanAdapter.toJson(writer, value.emailVerified)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value.displayName)
        writer.name("providerUserInfo")
        listOfProviderDataDtoAdapter.toJson(writer, value.providerUserInfo)
        writer.name("photoUrl")
        nullableStringAdapter.toJson(writer, value.photoUrl)
        writer.name("passwordHash")
        nullableStringAdapter.toJson(writer, value.passwordHash)
        writer.name("validSince")
        nullableStringAdapter.toJson(writer, value.validSince)
        writer.name("disabled")
        booleanAdapter.toJson(writer, value.disabled)
        writer.name("lastLoginAt")
        nullableStringAdapter.toJson(writer, value.lastLoginAt)
        writer.name("createdAt")
        nullableStringAdapter.toJson(writer, value.createdAt)
        writer.name("customAuth")
        booleanAdapter.toJson(writer, value.customAuth)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 37 is the exact length of the result: 21 characters of prefix, 15 of type name
        // and 1 closing parenthesis.
        return buildString(37) {
            append("GeneratedJsonAdapter(")
            append("FirebaseUserDto")
            append(')')
        }
    }
}
