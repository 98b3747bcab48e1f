/*
 * Converts ProviderDataDto to and from a JSON object with Moshi. fromJson requires providerId,
 * reads the seven optional strings with nullableStringAdapter and records in a bit mask which of
 * them appeared. If all of them did, it calls the primary constructor; otherwise it calls the
 * Kotlin synthetic default-argument constructor through reflection, so that absent properties get
 * their declared defaults. That constructor is looked up the first time it is needed and cached in
 * constructorRef. toJson always writes all eight keys in declaration order.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class ProviderDataDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ProviderDataDto>() {
    /**
     * Volatile so that a constructor cached by one thread is seen by others; two threads racing on
     * the first lookup each find the same constructor, and the later write simply replaces the
     * earlier.
     */
    @Volatile
    private var constructorRef: Constructor<ProviderDataDto>? = null

    /**
     * The index of each name here is the selectName result handled in fromJson, and for an
     * optional property index n maps to mask bit 1 shl n, so displayName at index 1 clears 0x2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("providerId", "displayName",
            "isEmailVerified", "photoUrl", "federatedId", "email", "rawId", "screenName")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "providerId")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "displayName")

    /**
     * 37 is the exact length: 21 for the prefix, 15 for the class name and 1 for the closing
     * parenthesis.
     */
    public override fun toString(): String =
        buildString(37) {
            append("GeneratedJsonAdapter(").append("ProviderDataDto").append(')')
        }

    public override fun fromJson(reader: JsonReader): ProviderDataDto {
        // Bits cleared here mark the optional properties that were present in the JSON
        var mask0 = -1
        var providerId: String? = null
        var displayName: String? = null
        var isEmailVerified: String? = null
        var photoUrl: String? = null
        var federatedId: String? = null
        var email: String? = null
        var rawId: String? = null
        var screenName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // providerId clears no bit because it has no default; a JSON null for it
                    // throws here, and a missing key throws only when the object is built.
                    providerId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("providerId",
                            "providerId", reader)
                }
                1 -> {
                    displayName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    isEmailVerified = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    photoUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    federatedId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    rawId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    screenName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -255 is -1 with bits 0x2 through 0x80 cleared (0xFFFFFF01), which happens only after
        // each of the seven optional keys has appeared at least once; a duplicate key clears the
        // same bit again and changes nothing.
        if (mask0 == -255) {
            // Every optional property was present, so the primary constructor can be used
            return ProviderDataDto(
                providerId = providerId ?: throw Util.missingProperty("providerId", "providerId", reader),
                displayName = displayName,
                isEmailVerified = isEmailVerified,
                photoUrl = photoUrl,
                federatedId = federatedId,
                email = email,
                rawId = rawId,
                screenName = screenName
            )
        }
        // Otherwise go through the synthetic constructor that fills in the defaults
        val localConstructor: Constructor<ProviderDataDto> = this.constructorRef
            ?: ProviderDataDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The synthetic constructor reads each set bit in the int argument as "use the default for
        // this parameter". With only displayName present, mask0 is -3 and the other six optional
        // properties fall back to null. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            providerId ?: throw Util.missingProperty("providerId", "providerId", reader),
            displayName,
            isEmailVerified,
            photoUrl,
            federatedId,
            email,
            rawId,
            screenName,
            mask0,
            null
        )
    }

    /**
     * Absent and null optional properties both read back as null, so when the writer's
     * serializeNulls is off, a null value leaves its key out and the round trip still gives an
     * equal object.
     */
    public override fun toJson(writer: JsonWriter, value_: ProviderDataDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("providerId")
        stringAdapter.toJson(writer, value_.providerId)
        writer.name("displayName")
        nullableStringAdapter.toJson(writer, value_.displayName)
        writer.name("isEmailVerified")
        nullableStringAdapter.toJson(writer, value_.isEmailVerified)
        writer.name("photoUrl")
        nullableStringAdapter.toJson(writer, value_.photoUrl)
        writer.name("federatedId")
        nullableStringAdapter.toJson(writer, value_.federatedId)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("rawId")
        nullableStringAdapter.toJson(writer, value_.rawId)
        writer.name("screenName")
        nullableStringAdapter.toJson(writer, value_.screenName)
        writer.endObject()
    }
}
