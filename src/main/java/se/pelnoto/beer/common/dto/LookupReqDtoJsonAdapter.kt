/*
 * Reads and writes LookupReqDto, whose only field idToken is a required non-null string. fromJson
 * skips unknown keys and fails on a null value or a missing key, while toJson writes the single
 * field.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LookupReqDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LookupReqDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("idToken")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "idToken")

    /**
     * Capacity 34 is the exact length of "GeneratedJsonAdapter(LookupReqDto)".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LookupReqDto").append(')')
    }

    override fun fromJson(reader: JsonReader): LookupReqDto {
        var idToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated idToken key keeps the last value read.
                0 -> idToken = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("idToken", "idToken", reader)
            }
        }
        reader.endObject()
        // idToken is still null here only when the key never appeared, e.g. for {}, which throws
        // the missing-property error.
        return LookupReqDto(
            idToken = idToken ?: throw Util.missingProperty("idToken", "idToken", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LookupReqDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("idToken")
        this.stringAdapter.toJson(writer, value_.idToken)
        writer.endObject()
    }
}
