/*
 * Parses the identity API's error body in one pass: fromJson walks the outer object, hands a
 * non-null "error" value to readError, and readError walks the nested object for "message". toJson
 * writes the same two levels back. The "error" key is always written, even when it is null. For
 * repeated names, the last value read wins.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Reads ErrorResponse with its nested error object in one pass. Both levels are optional: a missing
 * or null "error" or "message" leaves the field null. Other names (code, errors) are skipped.
 */
class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("error")

    private val errorOptions: JsonReader.Options = JsonReader.Options.of("message")

    /**
     * The nullable String adapter returns null for a JSON null message instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * The capacity is 35, the length of "GeneratedJsonAdapter(ErrorResponse)": 21 + 13 + 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ErrorResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ErrorResponse {
        var error: ErrorResponse.Error? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is consumed with nextNull before it reaches readError, because
                // readError starts with beginObject and would throw on a null token.
                0 -> error = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else readError(reader)
                -1 -> {
                    // selectName returns -1 without consuming the name, so skipName and then
                    // skipValue are both needed to move past the unknown entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ErrorResponse(error)
    }

    private fun readError(reader: JsonReader): ErrorResponse.Error {
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(errorOptions)) {
                0 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ErrorResponse.Error(message)
    }

    override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        val error = value_.error
        if (error == null) {
            writer.nullValue()
        } else {
            writer.beginObject()
            writer.name("message")
            nullableStringAdapter.toJson(writer, error.message)
            writer.endObject()
        }
        writer.endObject()
    }
}
