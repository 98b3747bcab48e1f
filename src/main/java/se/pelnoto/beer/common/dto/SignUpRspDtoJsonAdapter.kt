/*
 * Converts SignUpRspDto to and from JSON objects with Moshi, reading fields by name in any order
 * and skipping unknown keys. fromJson collects each field into a local and throws if a required
 * string is null or absent. It also records in an integer mask which of email, originalEmail and
 * registered were seen. When all three appeared it calls the plain constructor. Otherwise it calls
 * the Kotlin defaults constructor, found by reflection and cached, and passes the mask so absent
 * ones take their declared defaults. toJson writes all seven keys in a fixed order.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util as JsonUtil

class SignUpRspDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SignUpRspDto>() {
    /**
     * The order of names here fixes the index that selectName returns, so the when branches in
     * fromJson must follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("idToken", "email",
        "originalEmail", "refreshToken", "expiresIn", "localId", "registered")

    /**
     * This one non-null String adapter is shared by idToken, refreshToken, expiresIn and localId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "idToken")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "email")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "registered")

    /**
     * Holds the defaults constructor once it has been looked up. Volatile makes a value stored by
     * one thread visible to others, and if two threads race on first use, each simply does the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SignUpRspDto>? = null

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("SignUpRspDto").append(')')
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): SignUpRspDto {
        var idToken: String? = null
        var email: String? = null
        var originalEmail: String? = null
        var refreshToken: String? = null
        var expiresIn: String? = null
        var localId: String? = null
        // The initial false only fills the primitive boolean slot: if the key is absent, bit 0x40
        // stays set and the defaults constructor ignores this argument.
        var registered: Boolean? = false

        reader.beginObject()
        // Bit mask of optional properties that were present; cleared bits mark read values
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // A key not listed in options is skipped together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    idToken = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required string fails here rather than being
                    // treated as absent.
                    if (idToken == null) {
                        throw JsonUtil.unexpectedNull("idToken", "idToken", reader)
                    }

                }
                1 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    // Clearing bit value 2 records that email was present, even when its value was
                    // null.
                    mask = mask and 2.inv()
                }
                2 -> {
                    originalEmail = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    refreshToken = stringAdapter.fromJson(reader)
                    if (refreshToken == null) {
                        throw JsonUtil.unexpectedNull("refreshToken", "refreshToken", reader)
                    }

                }
                4 -> {
                    expiresIn = stringAdapter.fromJson(reader)
                    if (expiresIn == null) {
                        throw JsonUtil.unexpectedNull("expiresIn", "expiresIn", reader)
                    }

                }
                5 -> {
                    localId = stringAdapter.fromJson(reader)
                    if (localId == null) {
                        throw JsonUtil.unexpectedNull("localId", "localId", reader)
                    }

                }
                6 -> {
                    registered = booleanAdapter.fromJson(reader)
                    if (registered == null) {
                        throw JsonUtil.unexpectedNull("registered", "registered", reader)
                    }

                    // Bit 0x40 is cleared only after a non-null boolean has been read.
                    mask = mask and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // -71 is -1 with the bits 2, 4 and 0x40 cleared (-1 - 70), so all three tracked keys were
        // present. For example, a body with email and registered but no originalEmail leaves mask
        // at -67, and the else branch runs.
        if (mask == -71) {
            if (idToken == null) {
                throw JsonUtil.missingProperty("idToken", "idToken", reader)
            }
            if (refreshToken == null) {
                throw JsonUtil.missingProperty("refreshToken", "refreshToken", reader)
            }
            if (expiresIn == null) {
                throw JsonUtil.missingProperty("expiresIn", "expiresIn", reader)
            }
            if (localId == null) {
                throw JsonUtil.missingProperty("localId", "localId", reader)
            }
            // registered cannot be null here, because bit 0x40 is cleared only after its null
            // check has passed.
            return SignUpRspDto(idToken, email, originalEmail, refreshToken, expiresIn, localId,
                registered!!)
        } else {
            // Some defaulted properties are missing: use the synthetic defaults constructor
            @Suppress("LocalVariableName")
            val localConstructor:
                        Constructor<SignUpRspDto> = this.constructorRef ?:
                            SignUpRspDto::class.java.getDeclaredConstructor(
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                String::class.java,
                                Boolean::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            JsonUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
                                this.constructorRef = it
                            }
            // The trailing mask tells the defaults constructor which parameters to replace with
            // their defaults, and the final null fills the marker parameter. Required fields still
            // throw if they are absent.
            return localConstructor.newInstance(idToken ?: throw JsonUtil.missingProperty("idToken", "idToken", reader),
                email, originalEmail, refreshToken ?: throw JsonUtil.missingProperty("refreshToken", "refreshToken",
                    reader), expiresIn ?: throw JsonUtil.missingProperty("expiresIn", "expiresIn", reader),
                localId ?: throw JsonUtil.missingProperty("localId", "localId", reader), registered, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: SignUpRspDto?) {
        if (value == null) {
            // Nullable values must go through nullSafe(); a bare null is rejected rather than
            // written.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("idToken")
        stringAdapter.toJson(writer, value.idToken)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("originalEmail")
        nullableStringAdapter.toJson(writer, value.originalEmail)
        writer.name("refreshToken")
        stringAdapter.toJson(writer, value.refreshToken)
        writer.name("expiresIn")
        stringAdapter.toJson(writer, value.expiresIn)
        writer.name("localId")
        stringAdapter.toJson(writer, value.localId)
        writer.name("registered")
        booleanAdapter.toJson(writer, value.registered)
        writer.endObject()
    }
}
