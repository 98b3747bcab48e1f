/*
 * Reads and writes LookupProvidersReqDto as JSON through Moshi and keeps the Kotlin default for
 * continueUri. fromJson tracks in mask1 whether continueUri appeared. If it did, the public
 * constructor is called directly. Otherwise a reflected constructor that takes the mask fills in
 * the default. That constructor is looked up on first need and cached in constructorRef, and
 * toJson writes both fields.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class LookupProvidersReqDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LookupProvidersReqDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("identifier", "continueUri")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "identifier")

    /**
     * Volatile so a constructor cached by one thread is seen by others; concurrent first calls may
     * each look it up, and any stored reference serves.
     */
    @Volatile
    private var constructorRef: Constructor<LookupProvidersReqDto>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("LookupProvidersReqDto").append(')')
    }

    override fun fromJson(reader: JsonReader): LookupProvidersReqDto {
        var identifier: String? = null
        var continueUri: String? = null
        // Bits are cleared for defaulted parameters that were present in the JSON
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // identifier has no default, so it never touches the mask and is only checked for
                // absence after the loop.
                0 -> identifier = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier", "identifier", reader)
                1 -> {
                    continueUri = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("continueUri", "continueUri", reader)
                    // Clears bit 1, the position of continueUri among the constructor parameters:
                    // -1 and not 2 gives -3.
                    mask1 = mask1 and 0x00000002.inv()
                }
            }
        }
        reader.endObject()
        // Equals -3 only when continueUri was read, so the !! below cannot fail; e.g.
        // {"identifier":"a","continueUri":"b"} takes this path.
        if (mask1 == -3) {
            return LookupProvidersReqDto(
                identifier = identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
                continueUri = continueUri!!
            )
        }

        // Reached when continueUri was absent: mask1 is still -1, its set bit 1 makes the
        // constructor apply the default in place of the null passed in that slot, and the trailing
        // null fills the marker parameter.
        val constructorRef = this.constructorRef ?:
        LookupProvidersReqDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return constructorRef.newInstance(
            identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
            continueUri, mask1, null)
    }

    override fun toJson(writer: JsonWriter, value_: LookupProvidersReqDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("identifier")
        this.stringAdapter.toJson(writer, value_.identifier)
        writer.name("continueUri")
        this.stringAdapter.toJson(writer, value_.continueUri)
        writer.endObject()
    }
}
